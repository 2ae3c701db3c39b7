package zenvatia.da.ldap.admin;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * The policy uses flags to provide extra functionality. These flags are
 * stored in the "ctscResourceKeywords" attribute.
 */
public class LDAPResource {

    /**
     * This keyword is also used with the "ctscResourceKeywords" attribute, which holds the policy
     * flags.
     */
    static final String ALLOW_BEFORE_DENY_KEYWORD = "AllowBeforeDeny";

    /**
     * This static method returns the 'allow before deny' state of the object
     * based on the keywords attribute.
     *
     * @param  connection  LDAPConnection of the caller
     * @param  entry  LDAPEntry whose keywords are examined
     * @exception  DataStoreException
     */
    public static boolean getPolicyAllowBeforeDeny(LDAPConnection connection, LDAPEntry entry)
                                                   throws DataStoreException {
        // The connection parameter is not used; the answer comes from the entry as already read.
        LDAPAttribute keywords = entry.getAttribute("ctscResourceKeywords");
        return LDAPStore.attributeContainsValue(keywords, ALLOW_BEFORE_DENY_KEYWORD);
    }

    /**
     * This method builds the keywords attribute holding the allow before
     * deny flag.
     *
     * @param  allowBeforeDeny  the allow before deny flag
     * @return  the keywords attribute, empty when the flag is not set
     */
    private static LDAPAttribute getPolicyAllowBeforeDenyAttribute(boolean allowBeforeDeny) {
        LDAPAttribute keywords = new LDAPAttribute("ctscResourceKeywords");
        // Set allow before deny
        if (allowBeforeDeny) {
            // When the flag is false the attribute has no values. Callers must check its size
            // before writing it.
            keywords.addValue(ALLOW_BEFORE_DENY_KEYWORD);
        }
        return keywords;
    }

    /**
     * This method adds the keywords attribute to the given attribute set
     * if any keyword is set.
     *
     * @param  entries  the LDAPAttributeSet to which to add the attribute
     * @param  allowBeforeDeny  the allow before deny flag
     */
    public static void add(LDAPAttributeSet entries, boolean allowBeforeDeny) {
        LDAPAttribute keywords = getPolicyAllowBeforeDenyAttribute(allowBeforeDeny);
        // New entries store no keywords attribute at all when the flag is off, since an attribute
        // with no values cannot be added.
        if (keywords.size() > 0) {
            entries.add(keywords);
        }
    }

    /**
     * This method adds the modification of the keywords attribute to the
     * given modification set.
     *
     * @param  existing  the entry as currently stored
     * @param  modifications  the LDAPModificationSet to which to add the change
     * @param  allowBeforeDeny  the allow before deny flag
     */
    public static void update(LDAPEntry existing, LDAPModificationSet modifications, boolean allowBeforeDeny) {
        // Set the keywords.
        LDAPAttribute keywords = getPolicyAllowBeforeDenyAttribute(allowBeforeDeny);
        if (keywords.size() > 0) {
            // When the flag is off, the attribute is deleted only if the stored entry has it.
            // Deleting an absent attribute would make the whole modify fail.
            modifications.add(LDAPModification.REPLACE, keywords);
        } else if (existing.getAttribute("ctscResourceKeywords") != null) {
            modifications.add(LDAPModification.DELETE, keywords);
        }
    }

    /**
     * This method links a Resource to its parent ResourceGroup.
     *
     * @param  connection  an LDAPConnection to the policy store
     * @param  resourceDN  the Distinguished Name of the Resource to connect
     * @param  resourceGroupDN  the Distinguished Name of the parent
     * ResourceGroup
     * @param  isNew  flag indicating if the resource is new
     * @exception  DataStoreException
     */
    public static synchronized void addResource(LDAPFactory ldapFactory,
				     LDAPConnection connection,
                                     String resourceDN,
                                     String resourceGroupDN,
                                     boolean isNew)
                                     throws DataStoreException {
        // Existing resources are already linked, so nothing is done for them.
        if (isNew) {
	    LDAPEntry resourcesGroup = null;
            try {
            	// The method is synchronized on the class, so this read-modify-write of the list
            	// is serialized within this process only.
            	resourcesGroup = connection.read(resourceGroupDN);
            } catch (NoSuchEntryException e) {
                throw new DataStoreException(e.getLocalizedMessage());
            }
	    LDAPAttribute resourceList = resourcesGroup.getAttribute("ctscResourceList");
	    if (resourceList == null) {
		// A group with no resources yet has no list attribute, so one is started here.
		resourceList = new LDAPAttribute("ctscResourceList");
	    }
	    resourceList.addValue(resourceDN);
	    LDAPModificationSet modifications = new LDAPModificationSet();
	    // The whole list is replaced with the list as read plus the new DN.
	    modifications.add(LDAPModification.REPLACE, resourceList);
	    connection.modify(resourceGroupDN, modifications);
        }
    }

    /**
     * This method removes the Resource with the given UniqueIdentifier
     * from the LDAPFactory.
     *
     * @param  resourceUID  the UniqueIdentifier of the Resource to remove
     * @exception  DataStoreException
     * @see  zenvatia.da.ldap.common.LDAPUniqueIdentifier
     */
    public static synchronized void removeFromStore(LDAPFactory ldapFactory, UniqueIdentifier resourceUID) throws DataStoreException {
        String resourceDN = ((LDAPUniqueIdentifier) resourceUID).getDN();
        // Remove ResourceDN from the resource lists of all ResourceGroups
        // referencing it.
        LDAPConnection searchConnection = null;
        LDAPConnection updateConnection = null;
        LDAPSearchResults results = null;
        // Two connections are used because modifications are made while the search results are
        // still being read.
        searchConnection = ldapFactory.getApplicationDataConnection();
        updateConnection = ldapFactory.getApplicationDataConnection();
        try {
            StringBuffer query = new StringBuffer();
            query.append("(&(objectclass=ctscResourceGroup)(ctscResourceList=");
            query.append(LDAPStore.escapeSearchString(resourceDN));
            query.append("))");
            // Only the resource list is requested, which is all the loop needs.
            String[] param = { "ctscResourceList" };
            try {
                results = searchConnection.search(query.toString(), param, false);
            } catch (NoSuchEntryException e) {
                // The CTSC Repositories may not have been installed.
                throw new DataStoreException(e.getLocalizedMessage() + "(CTSC repositories may not exist)");
            }
            while (results.hasNext()) {
                LDAPEntry nextEntry = results.next();
                String parentDN = nextEntry.getDN();
                if (Debug.isActive()) {
                    Debug.println("LDAPPolicy.removeFromStore: Removing Resource DN=\"" + resourceDN + "\" from ResourceGroup DN =\"" + parentDN + "\"");
                }
                LDAPAttribute resourceList = nextEntry.getAttribute("ctscResourceList");
                if (resourceList != null) {
                    // Update the attribute to remove the Resource DN.
                    LDAPStore.removeAttributeDNValue(resourceList, resourceDN);
                    // Perform the actual modification.
                    LDAPModificationSet modifications = new LDAPModificationSet();
                    // If the list becomes empty, the attribute is deleted instead of being
                    // replaced.
                    if (resourceList.size() < 1) {
                        modifications.add(LDAPModification.DELETE, resourceList);
                    } else {
                        modifications.add(LDAPModification.REPLACE, resourceList);
                    }
                    updateConnection.modify(parentDN, modifications);
                }
            }
        } finally {
            // All three are released in the finally block even if a modify fails. In that case the
            // resource entry itself is not removed.
            if (null != results) {
                results.abandon();
            }
            if (null != updateConnection) {
                updateConnection.free();
            }
            if (null != searchConnection) {
                searchConnection.free();
            }
        }
        // Now remove the entry (the resource) itself.
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        try {
            LDAPPersistentObject.removeFromStore(ldapFactory, connection, resourceUID);
        } finally {
            connection.free();
        }
    }
}

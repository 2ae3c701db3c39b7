package zenvatia.da.ldap.admin;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/**
 *   This class provides the ownership (ctscProtectionKeywords and ctscOwner)
 *   properties for all non-user entities.
 */
public class LDAPOwnableObject
{
    /**
     * Keyword value that marks an object visible outside its owning administrative group. The
     * search filters below match it literally.
     */
    public static final String PUBLIC_KEYWORD = "Public";

    /**
     *   This method is used to by the calling object to determine the calling
     *   objects visibility state.
     *
     *   @param connection the LDAPConnection.
     *   @param entry the LDAPEntry for the object looking to determine the
     *                 public viisbility status.
     *   @return "true" if this object enabled for "Public" visibility; otherwise,
     *            "false".
     */
    static boolean getPublicState(LDAPConnection connection, LDAPEntry entry)
        throws zenvatia.da.exception.DataStoreException
    {
        LDAPAttribute ctscProtectionKeywords =
            entry.getAttribute("ctscProtectionKeywords");

        // True only when ctscProtectionKeywords holds "Public"; other keyword values do not affect
        // the result.
        return LDAPStore.attributeContainsValue(ctscProtectionKeywords,
                PUBLIC_KEYWORD);
    }

    /**
     *   This method is used to return the LDAPAttribute associated with the
     *   "ctscProtectionKeywords" attribute (only if set for Public).
     *
     *   @param publicState "true" if this object is to be publicy visible.
     */
    private static LDAPAttribute getPublicStateAttribute(boolean publicState)
    {
        LDAPAttribute ctscProtectionKeywords =
            new LDAPAttribute("ctscProtectionKeywords");

        // A non-public object gets an attribute with no values.
        if (publicState)
            ctscProtectionKeywords.addValue(PUBLIC_KEYWORD);
        return ctscProtectionKeywords;
    }


    /**
     *   This method is used to by the calling object to add the ownership
     *   attributes to the object being added to the LDAP store.
     *
     *   @param attributes the attributes associated with the object being added.
     *   @param publicState "true" if this object is to be publicy visible.
     */
    static void add(LDAPAttributeSet attributes, boolean publicState)
    {
        LDAPAttribute ctscProtectionKeywords =
            getPublicStateAttribute(publicState);

        // An LDAP add cannot carry an attribute without values, so non-public objects get no
        // keywords attribute at all.
        if (ctscProtectionKeywords.size() > 0)
            attributes.add(ctscProtectionKeywords);
    }

    /**
     *   This method is used to by the calling object to update the ownership
     *   attributes for an object that has already existing in the LDAP store.
     *
     *   @param entry the LDAPEntry for the object being updated.
     *   @param mods the LDAPModficationSet being created for the object update.
     *   @param publicState "true" if this object is to be publicy visible.
     */
    static void update(LDAPEntry entry, LDAPModificationSet mods, boolean publicState)
    {
        LDAPAttribute ctscProtectionKeywords =
            getPublicStateAttribute(publicState);

        // REPLACE leaves "Public" as the only keyword value and drops any others.
        if (ctscProtectionKeywords.size() > 0)
            mods.add(LDAPModification.REPLACE, ctscProtectionKeywords);
        else
        {
            // The attribute is deleted only when the entry has it, since deleting an absent
            // attribute makes the server report no such attribute.
            if (entry.getAttribute("ctscProtectionKeywords") != null)
                mods.add(LDAPModification.DELETE, ctscProtectionKeywords);
        }
    }

    /**
     *   This method is used to by the calling object to create an LDAP search
     *   filter from the subFilter and the AdminstrativeGroup visibility
     *   (of the "clientUser" making the request).
     *
     *   @param subFilter the original filter.
     *   @param clientUser the ClientUser making the request.
     */
    public static String getVisbilitySearchFilter(String subFilter, ClientUser clientUser)
        throws zenvatia.da.exception.DataStoreException
    {
        // System and super users see everything, so the caller's filter is returned unchanged.
        if (clientUser.isSystemUser() ||
            clientUser.getAdministrativeUser().isSuperUser())
            return subFilter;

        // variable need for filter manipulation
        String clientAdminGroupDN =
            ((LDAPUniqueIdentifier)clientUser.getAdministrativeGroup().
                getUniqueIdentifier()).getDN();

        // Example: subFilter "(cn=x)" becomes
        // (&(cn=x)(|(ctscOwner=DN)(ctscProtectionKeywords=Public))). subFilter must be a complete
        // parenthesized filter; only the DN is escaped here.
        StringBuffer filter = new StringBuffer();

        // add the "&" for AND
        filter.append("(&");

        // add the original filter
        filter.append(subFilter);

        // add the "|" for OR
        filter.append("(|(");
        filter.append("ctscOwner=");
        filter.append(LDAPStore.escapeSearchString(clientAdminGroupDN));
        filter.append(")(ctscProtectionKeywords=Public))");

        // matches the original "&"
        filter.append(")");

        return filter.toString();
    }

    /**
     *   This method is used to by the calling object to create an LDAP search
     *   filter from the subFilter and the administrativeGroupUID
     *   (of the ancester "administrativeGroup" being searched).  The administrativeGroup
     *   visibility is also taked into account.
     *
     *   @param subFilter the original filter.
     *   @param administrativeGroup the AdministrativeGroup for the ancestor being searched.
     *   @param clientUser the ClientUser making the request.
     */
    public static String getVisbilitySearchFilter(String subFilter,
            AdministrativeGroup administrativeGroup, ClientUser clientUser)
        throws zenvatia.da.exception.DataStoreException
    {
        String escapedAdministrativeGroupDN =
            LDAPStore.escapeSearchString(
                ((LDAPUniqueIdentifier) administrativeGroup.getUniqueIdentifier()).getDN());

        // Example: for privileged users or an ancestor group, "(cn=x)" becomes
        // (&(cn=x)(ctscOwner=DN)).
        if (clientUser.isSystemUser()
            || clientUser.getAdministrativeUser().isSuperUser()
            || clientUser.isAncestorOf(administrativeGroup) )
        {
            // if the user is a system or super user or if the
            // administrativeGroup is the ancestor of the ClientUser, then only
            // restrict the original filter to the owning administrativeGroup

            StringBuffer filter = new StringBuffer();

            // add the "&" for AND
            filter.append("(&");

            // add the original filter
            filter.append(subFilter);

            // add the "ctscOwner" filter for the desired administrativeGroup
            filter.append("(ctscOwner=");
            filter.append(escapedAdministrativeGroupDN);
            filter.append("))");

            return filter.toString();
        }
        else
        {
            // Everyone else sees only the public objects of that group:
            // (&(cn=x)(&(ctscOwner=DN)(ctscProtectionKeywords=Public))).
            StringBuffer filter = new StringBuffer();

            // add the "&" for AND
            filter.append("(&");

            // add the original filter
            filter.append(subFilter);

            // add the "ctscOwner" and "Public" keyword filters joined by AND
            filter.append("(&(ctscOwner=");
            filter.append(escapedAdministrativeGroupDN);
            filter.append(")(ctscProtectionKeywords=Public))");

            // matches the original "&"
            filter.append(")");

            return filter.toString();
        }
    }
}

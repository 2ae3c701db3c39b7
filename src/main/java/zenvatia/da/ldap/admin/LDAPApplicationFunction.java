package zenvatia.da.ldap.admin;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPApplicationFunctionFactory;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/**
 * LDAPApplicationFunction provides the implementation of the ApplicationFunction
 * interface provided by the ZENVATIA Data Abstraction Layer.
 */
public class LDAPApplicationFunction extends ApplicationFunction {

    /**
     * Object classes written only when a new entry is created in persistToStore; existing entries
     * are never given these values again on update.
     */
    private String[] objectClass = { "top",
                                     "dlm1ManagedElement",
                                     "ctscResource",
                                     "ctscApplicationFunction"
                                   };

    /**
     * The factory that creates Application Functions.
     */
    protected LDAPFactory ldapFactory = null;


    /**
     * Constructs a new LDAPApplicationFunction. 
     *
     * @param ldapFactory The factory that creates resources.
     */
    protected LDAPApplicationFunction(LDAPFactory ldapFactory,
                                      boolean isNewApplicationFunction) {
        // Every other constructor starts here. isNew decides whether persistToStore adds a new
        // entry (and fails if one exists) or modifies an existing one (and fails if none exists).
        this.ldapFactory = ldapFactory;
        this.isNew = isNewApplicationFunction;
    }


    /**
     * Constructs a new LDAPApplicationFunction. It is assumed that this
     * ApplicationFunction does not exist in the application data.
     *
     * @param ldapFactory The factory that creates Application Functions.
     * @param resourceGroup The resource group to which the new Application
     *                      Function belongs.
     * @param functionName The name of the new Application Function.
     * @param uid The UniqueIdentifier for the new Application Function.
     *
     * @throws DataStoreException if a database access error occurs
     */
    public LDAPApplicationFunction(LDAPFactory ldapFactory,
                                   ResourceGroup resourceGroup,
                                   String functionName,
                                   UniqueIdentifier uid)
    throws DataStoreException {
        // Marked new, so persistToStore will raise DuplicateEntryException if an entry already
        // exists at this uid's DN.
        this(ldapFactory, true);
        this.uid = uid;
        this.resourceGroup = resourceGroup;
        // resourceGroup must not be null. Its identifier must be an LDAPUniqueIdentifier, because
        // persistToStore casts it to read the group DN.
        this.resourceGroupUID = resourceGroup.getUniqueIdentifier();
        name.setInitialValue(functionName);
    }


    /**
     * Constructs a new LDAPApplicationFunction. 
     *
     * @param ldapFactory The factory that creates Application Functions.
     * @param connection The connection to perform any lookups
     * @param applicationFunctionEntry The LDAPEntry that contains this
     *                                 Application Functions's properties.
     * @param resourceGroup The resource group to which this Application 
     *                      Function belongs.
     *
     * @throws NoSuchEntryException if an entry with a given DN cannot be found
     * @throws DataStoreException if a database access error occurs
     */
    public LDAPApplicationFunction(LDAPFactory ldapFactory,
                                   LDAPConnection connection,
                                   LDAPEntry applicationFunctionEntry,
                                   ResourceGroup resourceGroup)
    throws DataStoreException, NoSuchEntryException {
        // Built from an entry that already exists, so isNew is false and persistToStore will
        // modify rather than add. The uid is derived from the entry's own DN.
        this(ldapFactory, false);
        String applicationFunctionDN = applicationFunctionEntry.getDN();
        this.uid = ldapFactory.createUniqueIdentifier(
                                   UniqueIdentifier.APPLICATION_FUNCTION,
                                   applicationFunctionDN);
        // The caller's ResourceGroup object is kept, so toString prints the group itself rather
        // than only its identifier.
        this.resourceGroup = resourceGroup;
        resourceGroupUID = resourceGroup.getUniqueIdentifier();
        getPropertiesFromEntry(connection, applicationFunctionEntry);
    }


    /**
     * Constructs a new LDAPApplicationFunction. 
     *
     * @param ldapFactory The factory that creates Application Functions.
     * @param connection The connection to perform any lookups
     * @param applicationFunctionEntry The LDAPEntry that contains this
     *                                 Application Function's properties.
     *
     * @throws NoSuchEntryException if an entry with a given DN cannot be found
     * @throws DataStoreException if a database access error occurs
     */
    public LDAPApplicationFunction(LDAPFactory ldapFactory,
                                   LDAPConnection connection,
                                   LDAPEntry applicationFunctionEntry)
    throws DataStoreException, NoSuchEntryException {
        // No ResourceGroup object is available here, so resourceGroup stays null. Only
        // resourceGroupUID is rebuilt, from the DN stored in the entry.
        this(ldapFactory, false);
        String applicationFunctionDN = applicationFunctionEntry.getDN();
        this.uid = ldapFactory.createUniqueIdentifier(
                                   UniqueIdentifier.APPLICATION_FUNCTION,
                                   applicationFunctionDN);
        // ctscResourceGroupRef holds the DN of the owning resource group.
        String resourceGroupDN = LDAPStore.getAttributeValue(
                                             applicationFunctionEntry,
                                             "ctscResourceGroupRef");
        // APPLICATION is the resource group identifier type
        resourceGroupUID =
                    ldapFactory.createUniqueIdentifier(
                                        UniqueIdentifier.APPLICATION,
                                        resourceGroupDN);
        // Runs after uid and resourceGroupUID are set, so the identifiers are complete before any
        // property lookup.
        getPropertiesFromEntry(connection, applicationFunctionEntry);
    }


    /**
     * Initializes this object's properties using those found in the given 
     * LDAPEntry.
     * 
     * @param connection The connection to perform any lookups
     * @param applicationFunctionEntry The LDAPEntry that contains this
     *                                 Application Function's properties.
     *
     * @throws DataStoreException if a database access error occurs
     */
    protected void getPropertiesFromEntry(
                                LDAPConnection connection,
                                LDAPEntry applicationFunctionEntry)
    throws DataStoreException {
        // Stored values are loaded with setInitialValue. For an existing entry, persistToStore reruns
        // its duplicate-name search only when name.hasChanged() reports a change.
        name.setInitialValue(LDAPStore.getAttributeValue(
                                           applicationFunctionEntry,
                                           "ctscFunction"));
        description.setInitialValue(LDAPStore.getAttributeValue(
                   applicationFunctionEntry,
                   "dlmDescription"));
        // Unlike name and description, the policy flag is read through LDAPResource. It is passed
        // the connection so that it can perform lookups.
        policyAllowBeforeDeny = LDAPResource.getPolicyAllowBeforeDeny(
                                                    connection,
                                                    applicationFunctionEntry);
    }


    /**
     * Persists this ApplicationFunction to the backing store of this factory.
     *
     * @throws IncompleteDataException if the object does not have sufficient
     *                                 properties to meet set requirements
     * @throws DuplicateEntryException if an ApplicationFunction with the same
     *                                 DN already exists.
     * @throws DataStoreException if a database access error occurs
     */
    public synchronized void persistToStore()
    throws DataStoreException, DuplicateEntryException {

        // Both identifiers must be LDAPUniqueIdentifier. Any other implementation fails with
        // ClassCastException before the store is touched.
        String applicationFunctionDN =
                   ((LDAPUniqueIdentifier)uid).getDN();
        String resourceGroupDN =
                   ((LDAPUniqueIdentifier)resourceGroupUID).getDN();
        String applicationFunctionName = null;

        // Ensure that all required properties have been set.

        // =======================
        // Application Function's
        // =======================
        if (name.isSet() == false) {
            throw new IncompleteDataException(
                          "The name is required for ApplicationFunction's.");
        }
        else {
            applicationFunctionName = name.getStringValue();
        }


        // If this application function is new or its name has been modified, attempt 
        // to find another application function with the same name.
        if (isNew || name.hasChanged()) {
            // The search is scoped to the resource group DN, so the same name may exist under
            // different groups. A move to another group without a rename is caught later, in the
            // update branch.
            if (LDAPApplicationFunctionFactory.doesApplicationFunctionExist(
                                                   ldapFactory,
                                                   resourceGroupDN,
                                                   applicationFunctionName)) {
                throw new DuplicateEntryException(
                              ApplicationFunction.getNameString() +
                              " \"" + applicationFunctionName + "\" belonging" +
                              " to " + ResourceGroup.getNameString() +
                              " \"" + resourceGroupDN + "\"" +
                              " already exists.");
            }
        }

        // ==================
        // Persist this DOTS
        // ==================

        LDAPConnection connection = ldapFactory.getApplicationDataConnection();

        LDAPEntry applicationFunctionEntry = null;
        // The read doubles as the existence check. Success means the entry exists and
        // NoSuchEntryException means it does not. Each error path frees the connection itself,
        // because these throws sit outside the try/finally below.
        try {
            applicationFunctionEntry = connection.read(applicationFunctionDN);

            // The object already exists
            if (isNew) {
                // If it is a new Application Function, exit with an error as the persist
                // operation will fail.
                connection.free();
                throw new DuplicateEntryException(
                              ApplicationFunction.getNameString() +
                              " DN=\"" + applicationFunctionDN + "\"" +
                              " already exists.");
            }
        }
        catch (zenvatia.da.exception.NoSuchEntryException nsee) {
            // The object does not yet exist
            if (!isNew) {
                // If it is not a new object and it does not exist, something
                // must be amiss.  Exit with an error.
                connection.free();
                throw new zenvatia.da.exception.DataStoreException(
                              "Attempting to update " +
                              ApplicationFunction.getNameString() +
                              " DN=\"" + applicationFunctionDN + "\"" +
                              " but it does not exist.");
            }
        }
        catch (DataStoreException dse) {
            connection.free();
            throw dse;
        }

        // From here on, the finally block frees the connection on every path, including a
        // DuplicateEntryException raised in the update branch.
        try {

            if (isNew) {
                LDAPAttributeSet attributeSet = new LDAPAttributeSet();
                attributeSet.add(
                                 new LDAPAttribute("objectclass", objectClass));
                attributeSet.add(
                                 new LDAPAttribute("ctscResourceGroupRef",
                                 resourceGroupDN));
                attributeSet.add(
                                 new LDAPAttribute("ctscFunction",
                                 applicationFunctionName));

                // An unset description is left out of the new entry rather than written as an
                // empty value.
                if (description.isSet()) {
                    attributeSet.add(new LDAPAttribute("dlmDescription",
                                                       description.getStringValue()));
                }

                try {
                    // The cn attribute is taken from the entry's own DN, so cn always agrees with
                    // the DN being added. Failure to extract it is rethrown as DataStoreException,
                    // keeping only the message.
                    attributeSet.add(new LDAPAttribute("cn", LDAPStore.getDNAttributeValue(applicationFunctionDN, "cn")));
                }
                catch (NoSuchEntryException nsee) {
                    throw new DataStoreException(nsee.getLocalizedMessage());
                }

                // Policy attributes go into the same set, so the entry is created complete in a
                // single add.
                LDAPResource.add(attributeSet, policyAllowBeforeDeny);

                applicationFunctionEntry = new LDAPEntry(applicationFunctionDN, attributeSet);
                connection.add(applicationFunctionEntry);
            }
            else {

                // The stored reference comes from the entry read above. Comparing it with
                // resourceGroupDN detects a move to another group. Only a move triggers the
                // duplicate-name search here; an unmoved function is not searched again unless its
                // name changed.
                LDAPAttribute resourceGroupAttribute =
                              applicationFunctionEntry.getAttribute("ctscResourceGroupRef");

                // If this application function has been moved to another resource group,
                // attempt to find another application function with the same name that
                // belongs to the new resource group.
                if (LDAPStore.attributeContainsDNValue(resourceGroupAttribute,
                                                       resourceGroupDN)==false &&
                    LDAPApplicationFunctionFactory.doesApplicationFunctionExist(
                                                   ldapFactory,
                                                   resourceGroupDN,
                                                   applicationFunctionName)) {
                    throw new DuplicateEntryException(
                                  ApplicationFunction.getNameString() +
                                  " \"" + applicationFunctionName + "\" belonging" +
                                  " to ResourceGroup \"" + resourceGroupDN + "\"" +
                                  " already exists.");
                }

                // All changes are collected into one modification set and sent in a single modify.
                // The group reference and the name are always replaced, even when unchanged.
                LDAPModificationSet modificationSet = new LDAPModificationSet();

                modificationSet.add(LDAPModification.REPLACE,
                                    new LDAPAttribute("ctscResourceGroupRef",
                                    resourceGroupDN));

                modificationSet.add(LDAPModification.REPLACE,
                                    new LDAPAttribute("ctscFunction",
                                    applicationFunctionName));

                // Description does not get an unconditional REPLACE. LDAPStore.updateAttribute
                // receives the stored entry and the property so it can add to this set.
                LDAPStore.updateAttribute(applicationFunctionEntry,
                                          modificationSet,
                                          new LDAPAttribute("dlmDescription"),
                                          description);

                // Policy changes are added to the same set, so they reach the store in the same
                // modify as the other attributes.
                LDAPResource.update(applicationFunctionEntry,
                                    modificationSet,
                                    policyAllowBeforeDeny);

                connection.modify(applicationFunctionDN, modificationSet);
            }

            // If the parent resource group and this application function's resource group are 
            // different or a new application function then add this application function to the new
            // parent resource group.
            LDAPResource.addResource(ldapFactory,
                                     connection,
                                     applicationFunctionDN,
                                     resourceGroupDN,
                                     isNew);

        }
        finally {
            connection.free();
        }

    }


    /**
     * Removes this ApplicationFunction from the backing store of this factory.
     *
     * @throws DataStoreException if a database access error occurs
     */
    public synchronized void removeFromStore() 
    throws DataStoreException {
        LDAPResource.removeFromStore(ldapFactory, uid);
    }


    /**
     * Returns a String that represents this LDAPApplicationFunction.
     *
     * @returns A String that represents this LDAPApplicationFunction.
     */
    public String toString() {
        // resourceGroup is null when the object was built from an entry alone. In that case only
        // the group's identifier is printed.
        String ret = "ApplicationFunction: ";

        if (resourceGroup == null) {
            ret += "Application=[" + resourceGroupUID + "]";
        }
        else {
            ret += "Application=[" + resourceGroup + "]";
        }
        // Unset properties print as the text null instead of throwing.
        ret += " Name=[" + (name.isSet() ? name.getStringValue() : "null") + "]";
        ret += " Description=[" +
               (description.isSet() ? description.getStringValue() : "null")
               + "]";
        ret += " PolicyAllowBeforeDeny=[" + policyAllowBeforeDeny + "]";
        return ret;
    }

}

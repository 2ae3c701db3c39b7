package zenvatia.da.ldap.admin;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPApplicationURLFactory;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

/**
 * LDAPApplicationURL provides the implementation of the ApplicationURL
 * interface provided by the ZENVATIA Data Abstraction Layer.
 */
public class LDAPApplicationURL extends ApplicationURL {

    /**
     * Object classes written only when a new entry is created in persistToStore; updates never
     * rewrite them.
     */
    private String[] objectClass = { "top",
                                     "dlm1ManagedElement",
                                     "ctscResource",
                                     "ctscApplicationUrl"
                                   };

    /**
     * The factory that creates application URL's.
     */
    protected LDAPFactory ldapFactory = null;


    /**
     * Constructs a new LDAPApplicationURL. 
     *
     * @param ldapFactory The factory that creates resources.
     */
    protected LDAPApplicationURL(LDAPFactory ldapFactory,
                                 boolean isNewApplicationURL) {
        // Every other constructor starts here. isNew decides whether persistToStore adds a new
        // entry or modifies an existing one, and which of the two existence errors applies.
        this.ldapFactory = ldapFactory;
        this.isNew = isNewApplicationURL;
    }


    /**
     * Constructs a new LDAPApplicationURL. It is assumed that this
     * ApplicationURL does not exist in the application data.
     *
     * @param ldapFactory The factory that creates application URL's.
     * @param resourceGroup The resource group to which this Application URL
     *                      belongs.
     * @param webServer The web server to which this Application URL belongs.
     * @param appUniformResourceIdentifier The uniform resource identifier of
     *                                     the new Application URL.
     * @param uid The UniqueIdentifier for the new Application URL.
     *
     * @throws DataStoreException if a database access error occurs
     */
    public LDAPApplicationURL(LDAPFactory ldapFactory,
                              ResourceGroup resourceGroup,
                              WebServer webServer,
                              String appUniformResourceIdentifier,
                              UniqueIdentifier uid)
    throws DataStoreException {
        // Marked new, so persistToStore fails with DuplicateEntryException if an entry already
        // exists at this uid's DN.
        this(ldapFactory, true);
        this.uid = uid;
        this.resourceGroup = resourceGroup;
        // Both resourceGroup and webServer must not be null. Their identifiers must be
        // LDAPUniqueIdentifier, because persistToStore casts them to read the DNs it writes.
        this.resourceGroupUID = resourceGroup.getUniqueIdentifier();
        this.webserver = webServer;
        this.webserverUID = webServer.getUniqueIdentifier();
        // The URI is stored in ctscUri. It plays the role of the name: it is required and must be
        // unique per web server.
        this.uri.setInitialValue(appUniformResourceIdentifier);
    }


    /**
     * Constructs a LDAPApplicationURL from an existing entry.
     *
     * @param ldapFactory The factory that creates application URL's.
     * @param connection The connection to perform any lookups
     * @param appUrlEntry The LDAPEntry that contains this ApplicationURL's
     *                    properties.
     * @param resourceGroup The ResourceGroup to which the ApplicationURL
     *                      belongs.
     *
     * @throws NoSuchEntryException if an entry with a given DN cannot be found
     * @throws DataStoreException if a database access error occurs
     */
    public LDAPApplicationURL(LDAPFactory ldapFactory,
                              LDAPConnection connection,
                              LDAPEntry appUrlEntry,
                              ResourceGroup resourceGroup)
    throws DataStoreException, NoSuchEntryException {
        // The ResourceGroup is supplied but the web server is not. webserver stays null, and only
        // webserverUID is rebuilt from ctscPolicyEnforcementPointRef.
        this(ldapFactory, false);
        String appUrlDN = appUrlEntry.getDN();
        this.uid = ldapFactory.createUniqueIdentifier(
                                    UniqueIdentifier.APPLICATION_URL,
                                    appUrlDN);

        this.resourceGroup = resourceGroup;
        resourceGroupUID = resourceGroup.getUniqueIdentifier();
        webserverUID = ldapFactory.createUniqueIdentifier(
                                         UniqueIdentifier.WEBSERVER,
                                         LDAPStore.getAttributeValue(
                                               appUrlEntry,
                                               "ctscPolicyEnforcementPointRef"));
        getPropertiesFromEntry(connection, appUrlEntry);
    }


    /**
     * Constructs a LDAPApplicationURL from an existing entry.
     *
     * @param ldapFactory The factory that creates application URL's.
     * @param connection The connection to perform any lookups
     * @param appUrlEntry The LDAPEntry that contains this ApplicationURL's
     *                    properties.
     * @param webServer The WebServer to which the ApplicationURL belongs.
     *
     * @throws NoSuchEntryException if an entry with a given DN cannot be found
     * @throws DataStoreException if a database access error occurs
     */
    public LDAPApplicationURL(LDAPFactory ldapFactory,
                              LDAPConnection connection,
                              LDAPEntry appUrlEntry,
                              WebServer webServer)
    throws DataStoreException, NoSuchEntryException {
        // Mirror of the constructor above: the web server is supplied, and the resource group is
        // rebuilt as an identifier from ctscResourceGroupRef, leaving resourceGroup null.
        this(ldapFactory, false);
        String appUrlDN = appUrlEntry.getDN();
        this.uid = ldapFactory.createUniqueIdentifier(
                                    UniqueIdentifier.APPLICATION_URL,
                                    appUrlDN);
        String resourceGroupDN = LDAPStore.getAttributeValue(
                                               appUrlEntry,
                                               "ctscResourceGroupRef");
        // APPLICATION is the resource group identifier type
        resourceGroupUID =
                    ldapFactory.createUniqueIdentifier(
                                       UniqueIdentifier.APPLICATION,
                                       resourceGroupDN);

        this.webserver = webServer;
        this.webserverUID = webServer.getUniqueIdentifier();
        getPropertiesFromEntry(connection, appUrlEntry);
    }


    /**
     * Constructs a LDAPApplicationURL from an existing entry.
     *
     * @param ldapFactory The factory that creates application URL's.
     * @param appUrlEntry The LDAPEntry that contains this ApplicationURL's
     *                    properties.
     * @param connection The connection to perform any lookups
     * @param resourceGroup The ResourceGroup to which the ApplicationURL
     *                      belongs.
     * @param webServer The WebServer to which the ApplicationURL belongs.
     *
     * @throws NoSuchEntryException if an entry with a given DN cannot be found
     * @throws DataStoreException if a database access error occurs
     */
    public LDAPApplicationURL(LDAPFactory ldapFactory,
                              LDAPEntry appUrlEntry,
                              LDAPConnection connection,
                              ResourceGroup resourceGroup,
                              WebServer webServer)
    throws DataStoreException, NoSuchEntryException {
        // Takes the entry before the connection, unlike the other constructors. Both owners are
        // supplied, so no reference attribute is read from the entry.
        this(ldapFactory, false);
        String appUrlDN = appUrlEntry.getDN();
        this.uid = ldapFactory.createUniqueIdentifier(
                                     UniqueIdentifier.APPLICATION_URL,
                                     appUrlDN);
        this.resourceGroup = resourceGroup;
        resourceGroupUID = resourceGroup.getUniqueIdentifier();
        this.webserver = webServer;
        this.webserverUID = webServer.getUniqueIdentifier();
        getPropertiesFromEntry(connection, appUrlEntry);
    }


    /**
     * Constructs a LDAPApplicationURL from an existing entry.
     *
     * @param ldapFactory The factory that creates application URL's.
     * @param connection The connection to perform any lookups
     * @param appUrlEntry The LDAPEntry that contains this ApplicationURL's
     *                    properties.
     *
     * @throws NoSuchEntryException if an entry with a given DN cannot be found
     * @throws DataStoreException if a database access error occurs
     */
    public LDAPApplicationURL(LDAPFactory ldapFactory,
                              LDAPConnection connection,
                              LDAPEntry appUrlEntry)
    throws DataStoreException, NoSuchEntryException {
        // Neither owner object is supplied. resourceGroup and webserver stay null, and both
        // identifiers come from the reference attributes in the entry.
        this(ldapFactory, false);
        String appUrlDN = appUrlEntry.getDN();

        uid = ldapFactory.createUniqueIdentifier(
                             UniqueIdentifier.APPLICATION_URL,
                             appUrlDN);

        resourceGroupUID = ldapFactory.createUniqueIdentifier(
                                  UniqueIdentifier.APPLICATION,
                                  LDAPStore.getAttributeValue(
                                            appUrlEntry,
                                            "ctscResourceGroupRef"));

        webserverUID = ldapFactory.createUniqueIdentifier(
                                         UniqueIdentifier.WEBSERVER,
                                         LDAPStore.getAttributeValue(
                                             appUrlEntry,
                                             "ctscPolicyEnforcementPointRef"));
        getPropertiesFromEntry(connection, appUrlEntry);
    }


    /**
     * Initializes this object's properties using those found in the given 
     * LDAPEntry.
     * 
     * @param connection The connection to perform any lookups
     * @param appUrlEntry The LDAPEntry that contains this ApplicationURL's
     *                    properties.
     *
     * @throws DataStoreException if a database access error occurs
     */
    protected void getPropertiesFromEntry(LDAPConnection connection,
                                          LDAPEntry appUrlEntry)
    throws DataStoreException {

        // Stored values are loaded with setInitialValue. persistToStore reruns its duplicate-URI
        // search only when uri.hasChanged() reports a change.
        uri.setInitialValue(
                LDAPStore.getAttributeValue(appUrlEntry, "ctscUri"));
        description.setInitialValue(
                LDAPStore.getAttributeValue(appUrlEntry, "dlmDescription"));
        // The policy flag is read through LDAPResource, which is passed the connection so that it
        // can perform lookups.
        policyAllowBeforeDeny = LDAPResource.getPolicyAllowBeforeDeny(
                                                    connection,
                                                    appUrlEntry);
    }


    /**
     * Persists this ApplicationURL to the backing store of this factory.
     *
     * @throws IncompleteDataException if the object does not have sufficient
     *                                 properties to meet set requirements
     * @throws DuplicateEntryException if an ApplicationURL with the same
     *                                 DN already exists.
     * @throws DataStoreException if a database access error occurs
     */
    public synchronized void persistToStore()
    throws DataStoreException, DuplicateEntryException {

        // All three identifiers must be LDAPUniqueIdentifier. Anything else fails with
        // ClassCastException before the store is touched.
        String applicationURLDN =
                   ((LDAPUniqueIdentifier)uid).getDN();
        String resourceGroupDN =
                   ((LDAPUniqueIdentifier)resourceGroupUID).getDN();
        String webServerDN =
                   ((LDAPUniqueIdentifier)webserverUID).getDN();
        String applicationURLName = null;

        // Ensure that all required properties have been set.

        // =======================
        // Application URL's
        // =======================
        if (uri.isSet() == false) {
            throw new IncompleteDataException(
                          "The uri is required for ApplicationURL's.");
        }
        else {
            applicationURLName = uri.getStringValue();
        }

        // If this application URL is new or its name has been modified, attempt 
        // to find another application URL with the same name.
        if (isNew || uri.hasChanged()) {
            // The search is scoped to the web server DN only. The same URI may exist under another
            // web server, and the resource group plays no part in the search. A move to another
            // web server without a URI change is caught in the update branch.
            if (LDAPApplicationURLFactory.doesApplicationURLExist(
                                             ldapFactory,
                                             webServerDN,
                                             applicationURLName)) {
                throw new DuplicateEntryException(
                              ApplicationURL.getNameString() +
                              " \"" + applicationURLName + "\" belonging" +
                              " to " + ResourceGroup.getNameString() +
                              " \"" + resourceGroupDN + "\"" +
                              " and " + WebServer.getNameString() +
                              " \"" + webServerDN + "\"" +
                              " already exists.");
            }
        }

        // ==================
        // Persist this DOTS
        // ==================

        LDAPConnection connection = ldapFactory.getApplicationDataConnection();

        LDAPEntry applicationURLEntry = null;
        // The read doubles as the existence check. An existing entry is an error only for a new
        // object, and a missing one only for an existing object. Each error path frees the
        // connection itself, because these throws sit outside the try/finally below.
        try {
            applicationURLEntry = connection.read(applicationURLDN);

            if (isNew) {
                // The object already exists.  If it is a new object, exit
                // with an error as the persist operation will fail.
                connection.free();
                throw new DuplicateEntryException(
                              ApplicationURL.getNameString() +
                              " DN=\"" + applicationURLDN + "\"" +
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
                              ApplicationURL.getNameString() +
                              " DN=\"" + applicationURLDN + "\"" +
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
                                   new LDAPAttribute(
                                          "objectclass", objectClass));
                attributeSet.add(new LDAPAttribute(
                                       "ctscResourceGroupRef", resourceGroupDN));
                attributeSet.add(new LDAPAttribute(
                                       "ctscPolicyEnforcementPointRef",
                                       webServerDN));
                attributeSet.add(new LDAPAttribute(
                                      "ctscUri", applicationURLName));

                // An unset description is left out of the new entry rather than written as an
                // empty value.
                if (description.isSet()) {
                    attributeSet.add(
                              new LDAPAttribute(
                                      "dlmDescription",
                                      description.getStringValue()));
                }

                try {
                    // The cn attribute is taken from the entry's own DN, so cn always agrees with
                    // the DN being added. Failure to extract it is rethrown as DataStoreException,
                    // keeping only the message.
                    attributeSet.add(
                                     new LDAPAttribute(
                                         "cn",
                                         LDAPStore.getDNAttributeValue(
                                                       applicationURLDN,
                                                       "cn")));
                }
                catch (NoSuchEntryException e) {
                    throw new DataStoreException(e.getLocalizedMessage());
                }

                // Policy attributes go into the same set, so the entry is created complete in a
                // single add.
                LDAPResource.add(attributeSet, policyAllowBeforeDeny);

                applicationURLEntry = new LDAPEntry(
                                                    applicationURLDN,
                                                    attributeSet);
                connection.add(applicationURLEntry);
            }
            else {
                // Only the web server reference is compared, because URI uniqueness is scoped to
                // the web server. Moving the URL to another resource group alone triggers no
                // duplicate search.
                LDAPAttribute webServerAttribute =  applicationURLEntry.getAttribute("ctscPolicyEnforcementPointRef");

                // If this application URL's web server has been changed, attempt
                // to find another application URL with the same name that
                // belongs to the new web server.
                if (LDAPStore.attributeContainsDNValue(webServerAttribute,
                                                       webServerDN)==false &&
                    LDAPApplicationURLFactory.doesApplicationURLExist(
                                                       ldapFactory,
                                                       webServerDN,
                                                       applicationURLName)) {
                    throw new DuplicateEntryException(
                                  ApplicationURL.getNameString() +
                                  " \"" + applicationURLName + "\" belonging" +
                                  " to " + ResourceGroup.getNameString() +
                                  " \"" + resourceGroupDN + "\"" +
                                  " and " + WebServer.getNameString() +
                                  " \"" + webServerDN + "\"" +
                                  " already exists.");
                }

                // All changes go into one set sent with a single modify. Both references and the
                // URI are always replaced, even when unchanged.
                LDAPModificationSet modificationSet = new LDAPModificationSet();

                modificationSet.add(LDAPModification.REPLACE,
                                    new LDAPAttribute("ctscResourceGroupRef",
                                    resourceGroupDN));
                modificationSet.add(LDAPModification.REPLACE,
                                    new LDAPAttribute(
                                          "ctscPolicyEnforcementPointRef",
                                          webServerDN));

                modificationSet.add(LDAPModification.REPLACE,
                                    new LDAPAttribute("ctscUri",
                                    applicationURLName));

                // Description does not get an unconditional REPLACE. LDAPStore.updateAttribute
                // receives the stored entry and the property so it can add to this set.
                LDAPStore.updateAttribute(applicationURLEntry,
                                          modificationSet,
                                          new LDAPAttribute("dlmDescription"),
                                          description);

                // Policy changes are added to the same set, so they reach the store in the same
                // modify.
                LDAPResource.update(applicationURLEntry,
                                    modificationSet,
                                    policyAllowBeforeDeny);

                connection.modify(applicationURLDN, modificationSet);
            }

            // If the parent resource group and this application URL's resource group are 
            // different or a new application URL then add this application URL to the new
            // parent resource group.
            LDAPResource.addResource(ldapFactory,
                                     connection,
                                     applicationURLDN,
                                     resourceGroupDN,
                                     isNew);

        }
        finally {
            connection.free();
        }

    }


    /**
     * Removes this ApplicationURL from the backing store of this factory.
     *
     * @throws DataStoreException if a database access error occurs
     */
    public synchronized void removeFromStore() 
    throws DataStoreException {
        LDAPResource.removeFromStore(ldapFactory, uid);
    }


    /**
     * Returns a String that represents this LDAPApplicationURL.
     *
     * @returns A String that represents this LDAPApplicationURL.
     */
    public String toString() {
        String ret = ApplicationURL.getNameString() + ": ";

        // Owner objects are null when they were rebuilt from the entry. In that case only their
        // identifiers are printed.
        if (resourceGroup == null) {
            ret += " " + ResourceGroup.getNameString() +
                   "=[" + resourceGroupUID + "]";
        }
        else {
            ret += " " + ResourceGroup.getNameString() +
                   "=[" + resourceGroup + "]";
        }
        if (webserver == null) {
            ret += " " + WebServer.getNameString() +
                   "=[" + webserverUID + "]";
        }
        else {
            ret += " " + WebServer.getNameString() +
                   "=[" + webserver + "]";
        }
        // Unset properties print as the text null instead of throwing.
        ret += " URI=[" + (uri.isSet() ? uri.getStringValue() : "null") + "]";
        ret += " Description=[" +
               (description.isSet() ? description.getStringValue() : "null")
               + "]";
        ret += " PolicyAllowBeforeDeny=[" + policyAllowBeforeDeny + "]";
        return ret;
    }

}

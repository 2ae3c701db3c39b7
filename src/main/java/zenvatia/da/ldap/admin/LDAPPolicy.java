/*
 * Links policy entries to resource entries in the directory through the multi-valued
 * policyRulesAuxContainedSet attribute, and undoes that link. addPolicy appends a policy DN to one
 * resource, either directly or, when the factory uses dynamic auxiliary classes, after making sure
 * the resource's objectclass holds policyRuleContainmentAuxClass. removeFromStore strips the DN
 * from every ctscResource that holds it, drops the attribute (and, in dynamic mode, the aux class)
 * once empty, then deletes the policy object. getResource maps a policy DN back to the single
 * resource holding it. The two mutating methods are static synchronized, so calls to them within
 * one JVM run one at a time on the class lock.
 */
package zenvatia.da.ldap.admin;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

public class LDAPPolicy {

    /**
     * Does nothing unless isNew is true. The caller owns the connection, which is never freed
     * here.
     */
    public static synchronized void addPolicy(LDAPFactory ldapFactory,
            LDAPConnection connection, String policyDN, String resourceDN,
            boolean isNew) throws DataStoreException {
        if (!isNew) {
            return;
        }
        // The factory's setting picks the path: static mode assumes the schema already allows the
        // attribute on the resource, while dynamic mode may have to add the aux class first.
        if (!ldapFactory.useDynamicAuxClasses()) {
            //
            // use static aux class
            //
            LDAPModificationSet mods = new LDAPModificationSet();
            // A single ADD modification adds only this value and leaves any existing values of the
            // attribute in place.
            mods.add(LDAPModification.ADD, new LDAPAttribute(
                    "policyRulesAuxContainedSet", policyDN));
            try {
                connection.modify(resourceDN, mods);
            } catch (DataStoreException dse) {
                // The exception is printed and rethrown unchanged, so the caller still sees the
                // failure.
                System.out.println("Exception: " + dse.toString());
                throw dse;
            }
        } else {
            //
            // use DynamicAux class
            //
            if (!connection.attributeContainsValue(resourceDN,
                    new LDAPAttribute("objectclass",
                            "policyRuleContainmentAuxClass"))) {
                //
                // entry does not contain the aux class. Add it and add
                // the value
                //
                if (ldapFactory.useDynamicAuxClasses()) {
                    // The whole entry is read so that its current objectclass values can be
                    // written back; a missing entry becomes a DataStoreException.
                    LDAPEntry resourceEntry = null;
                    try {
                        resourceEntry = connection.read(resourceDN);
                    } catch (NoSuchEntryException e) {
                        //
                        // This should never happen because the connection read
                        // is expecting DN to exist
                        //
                        throw new DataStoreException(e.getLocalizedMessage());
                    }
                    LDAPAttribute objectclassAttrib = resourceEntry
                            .getAttribute("objectclass");
                    // The aux class is added to the local copy of objectclass, and that copy
                    // replaces the stored values. Both changes go in one modify call, so the
                    // attribute is not sent without the class that permits it.
                    objectclassAttrib.addValue("policyRuleContainmentAuxClass");
                    LDAPModificationSet mods = new LDAPModificationSet();
                    mods.add(LDAPModification.ADD, new LDAPAttribute(
                            "policyRulesAuxContainedSet", policyDN));
                    mods.add(LDAPModification.REPLACE, objectclassAttrib);
                    connection.modify(resourceDN, mods);
                }
            } else {
                //
                // Entry already contains the aux class. Simply add the
                // policyRulesAuxContainedSet value. Must do a replace because
                // the attribute may already exist
                //
                if (isNew) {
                    LDAPEntry resourceEntry = null;
                    try {
                        resourceEntry = connection.read(resourceDN);
                    } catch (NoSuchEntryException e) {
                        //
                        // This should never happen because the connection read
                        // is expecting DN to exist
                        //
                        throw new DataStoreException(e.getLocalizedMessage());
                    }
                    // Existing values are kept by reading them and replacing the full set.
                    // Example: stored {A,B} plus C writes {A,B,C}.
                    LDAPAttribute policyRulesAttrib = resourceEntry
                            .getAttribute("policyRulesAuxContainedSet");
                    // When the resource has the class but no value yet, an empty attribute is
                    // built, so the write becomes {C}.
                    if (policyRulesAttrib == null) {
                        policyRulesAttrib = new LDAPAttribute(
                                "policyRulesAuxContainedSet");
                    }
                    policyRulesAttrib.addValue(policyDN);
                    LDAPModificationSet mods = new LDAPModificationSet();
                    mods.add(LDAPModification.REPLACE, policyRulesAttrib);
                    connection.modify(resourceDN, mods);
                }
            }
        }
    }

    /**
     * policyID must be an LDAPUniqueIdentifier, since it is cast to read the DN.
     */
    public static synchronized void removeFromStore(LDAPFactory ldapFactory,
            UniqueIdentifier policyID) throws DataStoreException {

        //
        // Need to remove the policyDN value from the resource that contains it
        //
        String policyDN = ((LDAPUniqueIdentifier) policyID).getDN();
        LDAPConnection searchConnection = null;
        LDAPConnection updateConnection = null;
        LDAPSearchResults results = null;

        searchConnection = ldapFactory.getApplicationDataConnection();
        // Updates run on a second connection, separate from the one still iterating the search
        // results.
        updateConnection = ldapFactory.getApplicationDataConnection();

        try {
            //
            // Find all resources that contain this policy
            //
            StringBuffer filter = new StringBuffer();
            filter.append("(&(objectclass=ctscResource)(policyRulesAuxContainedSet=");
            // The DN is escaped so that filter special characters inside it cannot change the
            // filter's structure.
            filter.append(LDAPStore.escapeSearchString(policyDN));
            filter.append("))");
            // Only the two attributes that the update rewrites are requested.
            String[] attribs = new String[] { "policyRulesAuxContainedSet",
                    "objectclass" };
            try {
                results = searchConnection.search(filter.toString(), attribs,
                        false);
            } catch (NoSuchEntryException e) {
                // A missing search base is reported as a DataStoreException with a hint appended.
                throw new DataStoreException(e.getLocalizedMessage()
                        + "(CTSC repositories may not exist)");
            }
            while (results.hasNext()) {
                LDAPEntry resourceEntry = results.next();
                String resourceDN = resourceEntry.getDN();
                if (Debug.isActive()) {
                    Debug
                            .println("LDAPPolicy.removeFromStore: Removing policy from Resource DN =\""
                                    + resourceDN + "\"");
                }
                LDAPAttribute policyRulesAttrib = resourceEntry
                        .getAttribute("policyRulesAuxContainedSet");
                // Entries returned without the attribute are skipped.
                if (policyRulesAttrib == null) {
                    continue;
                }
                // The outcome is judged by the attribute's size afterwards, so this call must
                // shrink the in-memory attribute.
                LDAPStore.removeAttributeDNValue(policyRulesAttrib, policyDN);
                LDAPModificationSet mods = new LDAPModificationSet();
                // Example: {P} minus P leaves 0 values, so the attribute is deleted; {P,Q} leaves
                // {Q}, which is written with REPLACE.
                if (policyRulesAttrib.size() < 1) {
                    // Remove attribute when we remove the last DN
                    mods.add(LDAPModification.DELETE, policyRulesAttrib);
                    //
                    // Must also remove auxiliary class if using DynamicAux
                    //
                    if (ldapFactory.useDynamicAuxClasses()) {
                        LDAPAttribute objectclass = resourceEntry
                                .getAttribute("objectclass");
                        if (objectclass != null) {
                            // In dynamic mode the aux class is dropped in the same modify as the
                            // last value, so the entry never keeps the class without the
                            // attribute.
                            objectclass
                                    .removeValue("policyRuleContainmentAuxClass");
                            mods.add(LDAPModification.REPLACE, objectclass);
                        } else {
                            // Throwing here still runs the finally block, but resources already
                            // updated stay updated.
                            throw new DataStoreException(
                                    "Could not obtain objectclass");
                        }
                    }
                } else {
                    mods.add(LDAPModification.REPLACE, policyRulesAttrib);
                }
                updateConnection.modify(resourceDN, mods);
            }
        } finally {
            // The search is abandoned and both connections are freed whether the loop finishes or
            // fails.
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
        //
        // Remove the LDAPPersistentObject
        //
        LDAPConnection policyConnection = ldapFactory.getPolicyConnection();
        try {
            // The policy object is deleted only after every resource reference is gone; if any
            // earlier step throws, the policy entry remains.
            LDAPPersistentObject.removeFromStore(ldapFactory,
                    policyConnection, policyID);
        } finally {
            policyConnection.free();
        }
    }

    /**
     * Returns the identifier of the one ctscResource that lists policyDN. More than one match
     * becomes a DataStoreException, and NoSuchEntryException is declared and passes through
     * uncaught.
     */
    public static UniqueIdentifier getResource(LDAPFactory ldapFactory,
            String policyDN) throws DataStoreException, NoSuchEntryException {
        if (Debug.isActive()) {
            Debug.println("LDAPPolicyStore.getResource: Policy DN=\""
                    + policyDN + "\"");
        }
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        UniqueIdentifier id = null;
        try {
            String search = "(&(objectclass=ctscResource)(policyRulesAuxContainedSet="
                    + LDAPStore.escapeSearchString(policyDN) + "))";
            LDAPEntry ctscResource = connection.getSingleEntry(search, null,
                    true);
            // The found DN is wrapped as a RESOURCE identifier through the factory.
            id = ldapFactory.createUniqueIdentifier(UniqueIdentifier.RESOURCE,
                    ctscResource.getDN());
        } catch (MultipleResultsException mre) {
            throw new DataStoreException("The Policy with DN \"" + policyDN
                    + "\" represents multiple entries.");
        } finally {
            // The connection is freed on success and on every exception.
            connection.free();
        }
        return id;
    }
}

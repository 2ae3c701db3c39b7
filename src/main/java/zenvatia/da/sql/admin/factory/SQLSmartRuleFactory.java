package zenvatia.da.sql.admin.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.factory.SmartRuleFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLSmartRule;
import zenvatia.da.sql.admin.util.SQLSmartRuleSearchResultList;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

/**
 * SQLSmartRuleFactory
 *
 * This is the SQL SmartRuleFactory.  It contains methods needed
 * to create a new SmartRule, retrieve an existing SmartRule and
 * retrieve a list of SmartRules associated with a specified Resource.
 */
public class SQLSmartRuleFactory implements SmartRuleFactory {
    private SQLFactory sqlFactory = null;

    /**
     * Creates a SmartRule factory.
     */
    public SQLSmartRuleFactory(SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Creates a new SmartRule.
     *
     * @param resource The Resource that owns the SmartRule.
     * @param propertyDefinition The PropertyDefinition controlled by the SmartRule.
     * @returns A new SmartRule object, but the object has not been written to the repository.
     */
    public SmartRule createSmartRule(Resource resource,
                                     PropertyDefinition propertyDefinition)
        throws DataStoreException, DuplicateEntryException
    {
        UniqueIdentifier id = sqlFactory.createUniqueIdentifier(UniqueIdentifier.SMART_RULE);
        if (Debug.isActive())
            Debug.println("SQLSmartRuleFactory.createSmartRule: " + id);

        // Nothing is written to the repository here. A DuplicateEntryException can only come from
        // identifier creation.
        return new SQLSmartRule(sqlFactory, resource, propertyDefinition, id);
    }

    /**
     * Retrieves an existing SmartRule.
     *
     * @param id A SQLUniqueIdentifier identifying a SmartRule.
     * @returns A SmartRule represented by the identifier.
     */
    public SmartRule getSmartRuleByUniqueIdentifier(UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException
    {
        if (null == id || !(id instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException("SmartRule UniqueIdentifier not of type SQLUniqueIdentifier");
        }

        HashMap query = new HashMap();
        query.put("ID", id);

        // This connection is not scoped to any client user. Any visibility checks happen on the
        // built rule.
        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            SQLEntry entry = connection.get(UniqueIdentifier.SMART_RULE, query);
            // The rule is built while the connection is still open. The finally block frees the
            // connection after it returns or throws.
            return new SQLSmartRule(sqlFactory, connection, entry);
        } finally {
            connection.free();
        }
    }

    /**
     * Retrieves all SmartRules associated with the specified Resource.
     *
     * @param resource The Resource that we want to retrieve SmartRules for.
     * @returns A list of SmartRule objects associated with the specified Resource.
     */
    public List getSmartRulesForResource(Resource resource, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // convert the UniqueIdentifier to a SQLUniqueIdentifier identifying the Resource
        SQLUniqueIdentifier resourceUID =
            (SQLUniqueIdentifier) resource.getUniqueIdentifier();

        SQLSearchResults rs = null;
        HashMap query = new HashMap();
        LinkedList ruleList = null;

        query.put("RESOURCE_ID", resourceUID);

        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            // The search runs without a client scope, but it is sorted by the client user's sort
            // control.
            rs = connection.search(UniqueIdentifier.SMART_RULE, query, clientUser.getSortControl());
            // No stored rules at all throws NoSuchEntryException. Stored rules that the client may
            // not view give an empty list instead.
            if (!rs.hasNext())
                throw new NoSuchEntryException
                    ("The Resource (\"" + resourceUID.toString()
                    + "\") does not have any SmartRules.");

            ruleList = new LinkedList();

            while (rs.hasNext()) {
                SQLEntry entry = rs.next();
                SmartRule rule = new SQLSmartRule(sqlFactory, connection, entry);
                // The client user is set on each rule before the visibility check, and every rule
                // returned carries it.
                rule.setClientUser(clientUser);
                if (SQLSmartRule.canView(rule, clientUser))
                    ruleList.add(rule);
            }
        } finally {
            // Results are abandoned before the connection is freed. Every entry has already been
            // turned into a rule, so nothing reads the results later.
            if (null != rs) rs.abandon();
            connection.free();
        }

        return ruleList;
    }

    /**
     * Retrieves all SmartRules associated with the specified PropertyDefinition.
     *
     * @param propertyDefinition The PropertyDefinition that we want to retrieve SmartRules for.
     * @returns A list of SmartRule objects associated with the specified PropertyDefinition.
     */
    public List getSmartRulesForPropertyDefinition(PropertyDefinition propertyDefinition, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        SQLUniqueIdentifier propDefUid = (SQLUniqueIdentifier) propertyDefinition.getUniqueIdentifier();
        HashMap query = new HashMap();

        SQLSearchResults rs = null;

        query.put("PROPERTY_DEF_ID", propDefUid);

        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            // No sort control is passed here, so the order is whatever the search returns.
            rs = connection.search(UniqueIdentifier.SMART_RULE, query);
        } catch (DataStoreException e) {
            //  free the connection on error and rethrow exception
            connection.free();
            throw e;
        }

        // Filtering happens inside the returned list, through checkVisibility, rather than up
        // front as in getSmartRulesForResource.
        class SQLSmartRuleVList extends SQLSmartRuleSearchResultList {
            public SQLSmartRuleVList(SQLFactory f, SQLConnection c, SQLSearchResults r, ClientUser u)
                throws DataStoreException, NoSuchEntryException {
                super(f, c, r, u);
            }

            protected boolean checkVisibility(PersistentObject po) throws DataStoreException {
                return SmartRule.canView(((SmartRule) po), this.clientUser);
            }
        }

        // On success the returned list owns the connection. It is freed above only when the search
        // throws.
        return
            new SQLSmartRuleVList(sqlFactory, connection, rs, clientUser);
    }
}

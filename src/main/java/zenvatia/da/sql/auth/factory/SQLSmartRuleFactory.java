package zenvatia.da.sql.auth.factory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.auth.Resource;
import zenvatia.da.auth.SmartRule;
import zenvatia.da.auth.factory.SmartRuleFactory;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.SQLSmartRule;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * The SQL implemenation of the Smart Rule Factory.
 *
 */
public class SQLSmartRuleFactory implements SmartRuleFactory {
    /**
     * Shared by every SQLSmartRule this factory creates; each one is handed the same SQLFactory.
     */
    private SQLFactory sqlFactory = null;

    /**
     * Constructor.
     *
     * @param sqlFactory SQLFactory object
     */
    public SQLSmartRuleFactory(final SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;

    }

    /**
     * Return the SmartRule for the given UniqueIdentifier.
     *
     * @param uid the key identifying the SmartRule
     *
     * @return the SmartRule
     *
     * @exception DataStoreException if any errors occur
     * @exception NoSuchEntryException if no data with the given UniqueIdentifier exists
     */
    public SmartRule getSmartRuleByUniqueIdentifier(final UniqueIdentifier uid)
        throws DataStoreException, NoSuchEntryException {
        // A null uid fails this check too, so null is reported as the wrong store type rather than
        // as a missing entry.
        if (!(uid instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException("SmartRule UniqueIdentifier not of type SQLUniqueIdentifier");
        }

        HashMap query = new HashMap(2);
        query.put("ID", uid);

        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            // The same code, SMART_RULE, is used for the single lookup and for the search below, so
            // both read the same kind of entry.
            SQLEntry entry = connection.get(UniqueIdentifier.SMART_RULE, query);

            // The rule is built while the connection is still held. The finally block frees the
            // connection on return and on failure alike.
            return new SQLSmartRule(this.sqlFactory, connection, entry);
        } finally {
            connection.free();
        }
    }

    /**
     * Return all SmartRules for the given Resource.
     *
     * @param category the SmartRuleCategory to retrieve, or null for all
     * @param resource the Resource for which to search
     *
     * @return a list of SmartRules
     *
     * @exception DataStoreException if any errors occur
     * @exception NoSuchEntryException if no data matching the query were found
     */
    public List getSmartRulesForResource(final SmartRuleCategory category, final Resource resource)
        throws DataStoreException, NoSuchEntryException {
        // Unlike the lookup by id, there is no type check here. A resource whose identifier is not
        // an SQLUniqueIdentifier fails with a ClassCastException.
        SQLUniqueIdentifier resourceId = (SQLUniqueIdentifier) resource.getUniqueIdentifier();
        HashMap query = new HashMap(4);
        query.put("RESOURCE_ID", resourceId);

        // A null category adds no CATEGORY filter, so rules of every category are returned.
        if (category != null) {
            query.put("CATEGORY", SmartRuleCategory.getSmartRuleCategoryName(category));
        }

        SQLEntry entry        = null;
        SmartRule smartRule         = null;
        SQLSearchResults results = null;
        LinkedList l          = new LinkedList();
        SQLConnection connection = sqlFactory.getSQLConnection();

        try {
            results = connection.search(UniqueIdentifier.SMART_RULE, query);

            while (results.hasNext()) {
                entry = results.next();
                smartRule = new SQLSmartRule(this.sqlFactory, connection, entry);
                l.add(smartRule);
            }
        } finally {
            // The results stay null if search() throws, so abandon only what was opened.
            if (null != results) {
                results.abandon();
            }

            connection.free();
        }

        // The empty check runs after the connection is freed, so throwing here holds no resources.
        if (l.size() < 1) {
            throw new NoSuchEntryException(new StringBuffer().append("The Resource (\"").append(resourceId.getSeqNum())
                                                             .append("\") does not have any SmartRules.").toString());
        }

        return l;
    }
}

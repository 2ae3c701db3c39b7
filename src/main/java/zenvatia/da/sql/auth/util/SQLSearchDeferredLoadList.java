package zenvatia.da.sql.auth.util;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLAbstractSearchDeferredLoadList;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * Special implementation of the SQLAbstractSearchDeferredLoadList.  Should not be used
 * directly, but through its subclasses, one per object type.
 *
 */
public abstract class SQLSearchDeferredLoadList extends SQLAbstractSearchDeferredLoadList {
    /**
     * Set in the constructor before bufferData() runs, because subclasses read it in
     * sqlEntryToObject.
     */
    protected SQLFactory sqlFactory = null;

    /**
     * Constructor.
     *
     * @param factory
     * @param connection
     * @param results
     *
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLSearchDeferredLoadList(final SQLFactory factory, final SQLConnection connection,
                                     final SQLSearchResults results) throws DataStoreException, NoSuchEntryException {
        super(connection, results);

        // Must come before bufferData() so converted entries see a non-null factory.
        sqlFactory = factory;

        try {
            bufferData();
        } catch (NoSuchEntryException e) {
            // The caller gave up the connection and results when it created this list, so a failed
            // buffer must release both here before the exception is rethrown.
            if (null != results) {
                results.abandon();
            }

            connection.free();

            throw e;
        } catch (DataStoreException e) {
            // Same cleanup as above. Without it, a failed load would leave the connection held,
            // since no list object reaches the caller.
            if (null != results) {
                results.abandon();
            }

            connection.free();

            throw e;
        }
    }
}

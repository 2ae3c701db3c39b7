package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLAbstractSearchDeferredLoadList;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLSearchResults;

/**
 * A SQLSearchDeferredLoadList is the base SQL implementation of a class which
 * presents persistent objects as a
 * search result list.
 */
public abstract class SQLSearchDeferredLoadList
    extends SQLAbstractSearchDeferredLoadList
{
    /**
     * The SQLFactory which was used to create this list.
     */
    protected SQLFactory sqlFactory = null;

    /**
     * The ClientUser from which this list originated.
     */
    protected ClientUser clientUser = null;

    /**
     * Constructs a new list of SQL information as SQL results.
     *
     * @param sqlRs The SQL results to use.
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLSearchDeferredLoadList (
        SQLFactory factory,
        SQLConnection connection,
        SQLSearchResults sqlRs,
        ClientUser clientUser
    ) throws DataStoreException, NoSuchEntryException {
        super(connection, sqlRs);
        // These are assigned before bufferData() runs, so any subclass hook it reaches sees them
        // set.
        this.clientUser = clientUser;
        this.sqlFactory = factory;

        try {
            // On success the list keeps the connection. On failure this constructor abandons the
            // results and frees the connection, then rethrows, so the caller owns neither.
            bufferData();
        }
        catch (NoSuchEntryException nsee) {
            // sqlRs may be null, in which case there is nothing to abandon.
            if (null != sqlRs) {
                sqlRs.abandon();
            }
            connection.free();
            throw nsee;
        }
        catch (DataStoreException dse) {
            if (null != sqlRs) {
                sqlRs.abandon();
            }
            connection.free();
            throw dse;
        }
    }

    /**
     * Checks the visibility of the given object.
     *
     * @param object The object to check.
     * @return True if visible.
     * @throws DataStoreException
     */
    protected boolean checkVisibility (PersistentObject object)
        throws DataStoreException {
        // By default every object counts as visible. Subclasses override this to filter.
        return true;
    }

    protected boolean initializeLoadedObject (Object object)
        throws DataStoreException {
        // Anything that is not a PersistentObject is rejected with false.
        if (object instanceof PersistentObject) {
            PersistentObject persistentObject
                = (PersistentObject) object;

            // The client user is set before the visibility check, so an override can rely on it.
            persistentObject.setClientUser(clientUser);

            return checkVisibility(persistentObject);
        }
        return false;
    }
}

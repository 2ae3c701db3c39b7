package zenvatia.da.sql.admin.factory;

import java.util.HashMap;

import zenvatia.da.admin.Resource;
import zenvatia.da.admin.factory.ResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLApplication;
import zenvatia.da.sql.admin.SQLApplicationFunction;
import zenvatia.da.sql.admin.SQLApplicationURL;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

/**
 * SQLResourceFactory
 *
 * This is the SQL ResourceFactory.  It contains methods to retrieve
 * an existing Resource, whose identifier is known.
 */
public class SQLResourceFactory implements ResourceFactory
{
    private SQLFactory sqlFactory = null;

    /**
     * Creates a Resource factory.
     */
    public SQLResourceFactory(SQLFactory sqlFactory)
        throws DataStoreException
    {
        this.sqlFactory = sqlFactory;
    }

    /**
     * Retrieves an existing Resource.
     *
     * @param id A SQLUniqueIdentifier identifying a Resource.
     * @returns A Resource represented by the identifier.
     */
    public Resource getResourceByUID(SQLUniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException
    {
        Resource result;

        SQLConnection connection = sqlFactory.getSQLConnection();
        try {
            SQLEntry entry = null;
            HashMap query = new HashMap();

            // The lookup uses the class stored in the identifier, but the type of Resource built
            // below comes from the class on the entry that was read.
            int objClassID = id.getObjectClassIdentifier();
            query.put("ID", id);
            entry = connection.get(objClassID, query);
            // Only classes APPLICATION, APPLICATION_FUNCTION and APPLICATION_URL produce a
            // Resource. Any other stored class ends in NoSuchEntryException, not a cast or a null
            // result.
            int classID = entry.getUniqueIdentifier().getObjectClassIdentifier();

            if (classID == UniqueIdentifier.APPLICATION) {
                result = new SQLApplication(sqlFactory, connection, entry);
            }
            else if (classID == UniqueIdentifier.APPLICATION_FUNCTION) {
                result = new SQLApplicationFunction(sqlFactory, connection, entry);
            }
            else if (classID == UniqueIdentifier.APPLICATION_URL) {
                result = new SQLApplicationURL(sqlFactory, connection, entry);
            }
            else {
                throw new NoSuchEntryException("Resource can either be of type Application, ApplicationFunction or ApplicationURL");
            }
        } finally {
            // The connection is always freed here, whether the read succeeds, fails, or finds a
            // class that is not a Resource.
            connection.free();
        }

        return result;
    }

    public Resource getResourceByUniqueIdentifier(UniqueIdentifier id)
        throws DataStoreException, NoSuchEntryException
    {
        // A null identifier is rejected with the same InvalidStoreTypeException as an identifier
        // of the wrong store type.
        if (null == id || !(id instanceof SQLUniqueIdentifier)) {
            throw new InvalidStoreTypeException("Resource UniqueIdentifier not of type SQLUniqueIdentifier");
        }
        // Known resource classes go to their own typed factories.
        if (id.getObjectClassIdentifier() == UniqueIdentifier.APPLICATION) {
            return sqlFactory.getApplicationFactory().getApplicationByUniqueIdentifier(id);
        } else if (id.getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_FUNCTION) {
            return sqlFactory.getApplicationFunctionFactory().getApplicationFunctionByUniqueIdentifier(id);
        } else if (id.getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_URL) {
            return sqlFactory.getApplicationURLFactory().getApplicationURLByUniqueIdentifier(id);
        } else {
            // Any other class falls back to a generic lookup. It still returns a Resource only if
            // the stored entry's class turns out to be APPLICATION, APPLICATION_FUNCTION or
            // APPLICATION_URL.
            return getResourceByUID((SQLUniqueIdentifier) id);
        }
    }
}

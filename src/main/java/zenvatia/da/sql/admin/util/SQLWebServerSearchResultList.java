/*
 * Search-result list that hands its arguments to SQLSearchDeferredLoadList and turns each SQLEntry
 * it converts into an SQLWebServer.
 */
package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLWebServer;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

public class SQLWebServerSearchResultList extends SQLSearchDeferredLoadList {

    public
    SQLWebServerSearchResultList(SQLFactory sqlFactory, SQLConnection connection, SQLSearchResults results, ClientUser user) throws DataStoreException,
            NoSuchEntryException {
        super(sqlFactory, connection, results, user);
    }


    protected
    Object sqlEntryToObject(SQLEntry entry) throws DataStoreException, NoSuchEntryException {
        // Unlike the user list, this passes the base list's connection to SQLWebServer along with
        // the factory and the entry.
        return (new SQLWebServer(sqlFactory, connection, entry));
    }

}

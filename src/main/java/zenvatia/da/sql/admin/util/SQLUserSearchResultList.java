/*
 * Search-result list that hands its arguments to SQLSearchDeferredLoadList and turns each SQLEntry
 * it converts into an SQLUser.
 */
package zenvatia.da.sql.admin.util;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLUser;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;

public class SQLUserSearchResultList extends SQLSearchDeferredLoadList {

    public
    SQLUserSearchResultList(SQLFactory sqlFactory, SQLConnection connection, SQLSearchResults results, ClientUser user) throws DataStoreException,
            NoSuchEntryException {
        super(sqlFactory, connection, results, user);
    }


    protected
    Object sqlEntryToObject(SQLEntry entry) throws DataStoreException, NoSuchEntryException {
        // Only the factory and the entry are passed; the list's connection is not given to
        // SQLUser.
        return (new SQLUser(sqlFactory, entry));
    }

}

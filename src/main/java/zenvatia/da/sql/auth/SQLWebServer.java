package zenvatia.da.sql.auth;

import zenvatia.da.auth.WebServer;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

public class SQLWebServer extends WebServer {
    protected SQLFactory sqlFactory = null;

    /**
     * Only stores the factory. The public constructor chains here before reading its fields from
     * the entry.
     */
    protected SQLWebServer(SQLFactory factory) {
	sqlFactory = factory;
    }

    /**
     * Constructs a WebServer object using the data from the entry
     * object provided, which the SQLWebServer takes ownership for.
     */
    public SQLWebServer(SQLFactory factory, SQLConnection connection,
			    SQLEntry entry) 
	throws DataStoreException, NoSuchEntryException {
	this(factory);
	uid = entry.getUniqueIdentifier();
        name = (String)entry.getAttributeValue("NAME");
    }
}

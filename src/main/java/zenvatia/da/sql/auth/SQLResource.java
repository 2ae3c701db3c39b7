/*
 * Holds one static helper that reads a resource row's ALLOW_BEFORE_DENY flag, shared by the
 * function, URL and resource-group builders.
 */
package zenvatia.da.sql.auth;

import zenvatia.da.auth.Resource;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

public class SQLResource extends Resource {

public static
boolean
getPolicyAllowBeforeDeny( SQLConnection connection, SQLEntry entry ) throws DataStoreException {

	return ( ((Boolean) entry.getAttributeValue("ALLOW_BEFORE_DENY")).booleanValue() ) ;
}

}

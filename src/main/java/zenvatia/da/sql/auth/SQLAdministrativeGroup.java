/*
 * Builds an AdministrativeGroup from one SQL row by copying the row's unique identifier and its
 * password policy reference.
 */
package zenvatia.da.sql.auth;

import zenvatia.da.auth.AdministrativeGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

public class SQLAdministrativeGroup extends AdministrativeGroup {

    public
    SQLAdministrativeGroup(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry) throws DataStoreException, NoSuchEntryException {
        super();

        this.uid                =   (UniqueIdentifier)entry.getUniqueIdentifier();
        // Only the policy's identifier is stored; no password policy row is loaded here.
        this.passwordPolicyUID  =   (UniqueIdentifier)entry.getAttributeValue( "PASSWORD_POLICY_ID" );
    }

}

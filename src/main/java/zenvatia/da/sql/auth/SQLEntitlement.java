package zenvatia.da.sql.auth;

import zenvatia.da.auth.Entitlement;
import zenvatia.da.common.UniqueIdentifier;

/**
 * Entitlement based on JDBC SQL.
 */
public class SQLEntitlement extends Entitlement {

    /**
     * Constructs a <code>SQLEntitlement</code> with the
     * specified uid.
     * @param id a <code>UniqueIdentifier</code>.
     * @param allow whether the entitlement allows access.
     */
    public
    SQLEntitlement(UniqueIdentifier id, boolean allow) {
        // Both values are stored as given, with no lookup or check against the store.
        uid						= id;
		this.allowEntitlement	= allow;
    }

}

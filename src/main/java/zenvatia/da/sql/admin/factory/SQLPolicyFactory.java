package zenvatia.da.sql.admin.factory;

import java.util.HashMap;

import zenvatia.da.admin.Policy;
import zenvatia.da.admin.factory.PolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.SQLEntitlement;
import zenvatia.da.sql.admin.SQLSmartRule;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

/**
 * Policies based on the SQL database.
 */
public class SQLPolicyFactory implements PolicyFactory {

	private SQLFactory sqlFactory = null;
	
	public SQLPolicyFactory(SQLFactory sqlFactory) throws DataStoreException {
		this.sqlFactory = sqlFactory;
	}

        // Loads an Entitlement (ENTITLEMENT) or SmartRule (SMART_RULE) directly from the database.
        public Policy getPolicyByUID(SQLUniqueIdentifier uid) 
        throws DataStoreException, NoSuchEntryException {
		
		// The branch below compares uid's class identifier with the value passed to
		// connection.get. The query therefore always targets the class the identifier names.
		HashMap query = new HashMap();
		query.put("ID", uid);
		
		SQLConnection connection = sqlFactory.getSQLConnection();
		try {
			// This retrieves an entry from the database or throws
			// an exception which we allow to propagate upwards.
			if(uid.getObjectClassIdentifier() ==  UniqueIdentifier.ENTITLEMENT){
				SQLEntry entry = connection.get(UniqueIdentifier.ENTITLEMENT, query);
				return new SQLEntitlement(sqlFactory, connection, entry);
			}
			else if(uid.getObjectClassIdentifier() ==  UniqueIdentifier.SMART_RULE){
				SQLEntry entry = connection.get(UniqueIdentifier.SMART_RULE, query);
				return new SQLSmartRule(sqlFactory, connection, entry);
			}
			else
				throw new NoSuchEntryException("Policy can either be of type SmartRule or Entitlement.");
		} finally {
			connection.free();
		}
        
        } 
	
        /**
        * This function retrieves a Policy from the data store with its unique identifier.
        * @param uniqueIdentifier A UniqueIdentifier for the target Policy.
        * @return A Policy object from the data store.
        * @throws NoSuchEntryException If there is no Policy in the datastore
        *                              that matches the specified uid.
        * @throws DataStoreException General datastore error.
        * @see zenvatia.da.admin.Policy#getUniqueIdentifier
        */
	public Policy getPolicyByUniqueIdentifier(UniqueIdentifier uniqueIdentifier)
		throws DataStoreException, NoSuchEntryException {

		// Null also fails instanceof and gets InvalidStoreTypeException.
		if (! (uniqueIdentifier instanceof SQLUniqueIdentifier)) {
			throw new InvalidStoreTypeException("Policy UniqueIdentifier not of type SQLUniqueIdentifier");
		}
		// Entitlement and SmartRule identifiers are loaded through their own factories here, not
		// through the direct load in getPolicyByUID.
		if(uniqueIdentifier.getObjectClassIdentifier() == UniqueIdentifier.ENTITLEMENT){
			return sqlFactory.getEntitlementFactory().getEntitlementByUniqueIdentifier(uniqueIdentifier);
		}
		else if(uniqueIdentifier.getObjectClassIdentifier() == UniqueIdentifier.SMART_RULE){
			return sqlFactory.getSmartRuleFactory().getSmartRuleByUniqueIdentifier(uniqueIdentifier);
		}
		else{
			// Any other class identifier ends up in getPolicyByUID, which throws
			// NoSuchEntryException for every value except ENTITLEMENT and SMART_RULE.
			return getPolicyByUID((SQLUniqueIdentifier)uniqueIdentifier);
		}
	}
}

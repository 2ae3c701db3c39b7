/*
 * Declares the data-access contract for smart rules, each linking a Resource to a
 * PropertyDefinition. Rules are created for that pair, fetched by UniqueIdentifier, and listed
 * from either side with a ClientUser. Unlike entitlements, smart rules have no lookup by the pair
 * itself.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

/**
* An interface defining factory creator methods for SmartRules.
*/
public interface SmartRuleFactory {

  public SmartRule createSmartRule(Resource r, PropertyDefinition pd) throws DataStoreException, DuplicateEntryException;

  public SmartRule getSmartRuleByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;
  
  public List getSmartRulesForPropertyDefinition(PropertyDefinition pd, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  public List getSmartRulesForResource(Resource r, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}

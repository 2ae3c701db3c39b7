package zenvatia.da.auth.factory;

import java.util.List;

import zenvatia.da.auth.Resource;
import zenvatia.da.auth.SmartRule;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Manages {@link SmartRule SmartRules}
 */
public interface SmartRuleFactory
{
    /**
     * Gets a {@link SmartRule} with the specified {@link UniqueIdentifier uid}
     * 
     * @param uid A SmartRule's {@link UniqueIdentifier}
     * 
     * @return A SmartRule with the specified {@link UniqueIdentifier uid}
     * 
     * @throws DataStoreException
     */
	public SmartRule getSmartRuleByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;
    
    /**
     * Gets all of the {@link SmartRule SmartRules} associated with a given {@link Resource}.
     * 
     * Example:  Get all of the {@link SmartRule SmartRules} of type 'Security' associated with the 
     * special folder 'All Documents'.
     * 
     * @param category A {@link SmartRuleCategory} to restrict the types of returned {@link SmartRule SmartRules}
     * @param resource A {@link Resource}
     * 
     * @return A <code>List</code> of {@link SmartRule SmartRules}
     * 
     * @throws DataStoreException
     */
	public List getSmartRulesForResource(SmartRuleCategory category, Resource resource) throws DataStoreException, NoSuchEntryException;
    
}

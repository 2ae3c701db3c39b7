/*
 * Wraps a smart rule factory so that the rules of a resource can be reordered in memory for the
 * client user. Creation, lookup by identifier and the per-property-definition listing are
 * forwarded unchanged to the delegate.
 */
package zenvatia.da.admin.factory.sort;

import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.factory.SmartRuleFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public class SortingSmartRuleFactory extends SortingFactory implements SmartRuleFactory {

  /**
   * Wrapped factory; every method in this class calls it.
   */
  private SmartRuleFactory delegate;

  public SortingSmartRuleFactory(final SmartRuleFactory delegate) {
    this.delegate = delegate;
  }

  public SmartRule createSmartRule(final Resource resource, final PropertyDefinition propertyDefinition) throws DataStoreException, DuplicateEntryException {
    return delegate.createSmartRule(resource, propertyDefinition);
  }

  public SmartRule getSmartRuleByUniqueIdentifier(final UniqueIdentifier id) throws DataStoreException, NoSuchEntryException {
    return delegate.getSmartRuleByUniqueIdentifier(id);
  }

  public List getSmartRulesForPropertyDefinition(final PropertyDefinition propertyDefinition, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    // Returned in the delegate's order; this listing is never sorted here.
    return delegate.getSmartRulesForPropertyDefinition(propertyDefinition, clientUser);
  }

  public List getSmartRulesForResource(final Resource resource, final ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
    final List smartRules = delegate.getSmartRulesForResource(resource, clientUser);
    // When sorting applies, the result is a new linked list; if the rule count exceeds the sort
    // size limit, ResultSetThresholdException is thrown instead.
    return sortIfNeeded(smartRules, clientUser, ComparatorFactory.getSmartRuleComparator(clientUser));
  }

}

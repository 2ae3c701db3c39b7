package zenvatia.api.client.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationFunction;
import zenvatia.api.client.IApplicationURL;
import zenvatia.api.client.ISmartRule;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.IUserPropertyDefinition;
import zenvatia.api.client.criteria.AbstractCriterion;

/**
 * <p>Description: A utility for simplifying viewing, updating and replication
 *      of smart rules.
 *
 *      </p>
 */

public class SmartRuleUpdateHelper {

  /** The resource (application, application function, or app. URL) */
  IAPIObject resource;

  /** A holding place for the current rule values. */
  List rules;
  
  /**
   * Get a list of smart rules for a particular application resource.
   *
   * @param application IApplication
   * @return List
   */
  public List getRulesList(IApplication application)
    throws APIException, IOException {
    ISparseData data = application.getSmartRules();
    // Remembered so saveRulesList can check ownership and clone rules against it; a later
    // getRulesList call replaces both this and the snapshot.
    resource = application;
    return getList(data);
  }

  /**
   * Get a list of smart rules for a particular application resource.
   *
   * @param appFunc IApplicationFunction
   * @return List
   */
  public List getRulesList(IApplicationFunction appFunc)
    throws APIException, IOException {
    ISparseData data = appFunc.getSmartRules();
    resource = appFunc;
    return getList(data);
  }

  /**
   * Get a list of smart rules for a particular application resource.
   *
   * @param appURL IApplicationURL
   * @return List
   */
  public List getRulesList(IApplicationURL appURL)
    throws APIException, IOException {
    ISparseData data = appURL.getSmartRules();
    resource = appURL;
    return getList(data);
  }

  /**
   * Save a list of (possibly updated) rules associated with a particular
   *   application resource.
   *
   * @param updatedRules might be null
   */
  public void saveRulesList(List updatedRules)
    throws APIException, IOException {
    // rules is null before any getRulesList call and again after each successful save, so a second
    // save needs a fresh get.
    if (rules == null) {
      throw new BadArgumentException("missing call to getRulesList()");
    } else if (updatedRules == null) {
      // A null list is treated as empty, so every rule retrieved earlier is deleted.
      updatedRules = new ArrayList(0);
    } else {
      // just to sanity check we have a list of smart rules
      for (Iterator i = updatedRules.iterator(); i.hasNext(); ) {
        // Any null rule, any rule from another resource, or any non-ISmartRule entry fails here,
        // before anything is saved or deleted.
        checkSmartRuleResource((ISmartRule) i.next());
      }
    }
    List toBeSaved = new ArrayList();
    List toBeDeleted = new ArrayList();
    sortOps(updatedRules, toBeSaved, toBeDeleted);
    // save and delete
    for (Iterator i = toBeSaved.iterator(); i.hasNext(); ) {
      ((ISmartRule) i.next()).save();
    }
    // All saves run before any delete. If either loop throws, rules and resource are not cleared.
    for (Iterator i = toBeDeleted.iterator(); i.hasNext(); ) {
      ((ISmartRule) i.next()).delete();
    }
    // clean up
    rules = null;
    resource = null;
  }

  /**
   * Helper method.
   * 
   * @param data ISparseData
   * @return List
   */
  private List getList(ISparseData data)
    throws APIException, IOException {
    // A range of 0 to Integer.MAX_VALUE fetches every rule of the resource in one call.
    IAPIObject[] objs = data.getByRange(0, Integer.MAX_VALUE);
    List result = new ArrayList();
    rules = new ArrayList(); // new list each time we get a list of rules
    for (int i = 0; i < objs.length; i++) {
      ISmartRule rule = (ISmartRule) objs[i];
      // save original rules in and return the rules in the result
      result.add(rule);
      // Values are copied now, so later edits to the returned rule objects can be found by
      // comparison.
      rules.add(new RuleValues(rule));
    }
    return result;
  }

  /**
   * Helper method.
   *
   * @param updatedRules List
   * @param saveOps List
   * @param deleteOps List
   */
  private void sortOps(List updatedRules, List saveOps, List deleteOps)
    throws APIException, IOException {
    // Walks the snapshot and the updated list in step, so updatedRules must keep the retrieved
    // order. Example: retrieved A, B, C and updated A, C, with C edited. A is unchanged and
    // skipped, B is deleted, and C is saved.
    Iterator ei = rules.iterator();
    Iterator ui = updatedRules.iterator();
    ISmartRule u = (ui.hasNext() ? (ISmartRule) ui.next() : null);
    while (ei.hasNext()) {
      RuleValues e = (RuleValues) ei.next();
      boolean sameValues = e.sameValues(u);
      // An entry with identical values also consumes the original at this position, even when it
      // is a different object; nothing is saved for it.
      if (e.sameOrigin(u) || sameValues) {
        if (!sameValues) {
          saveOps.add(e.getRule());
        }
        u = (ui.hasNext() ? (ISmartRule) ui.next() : null);
      } else {
        deleteOps.add(e.getRule()); // it's not in "updated" so delete it
      }
    }
    // any other updates are assumed to be clones
    for (; u != null; u = (ui.hasNext() ? (ISmartRule) ui.next() : null)) {
      for (ei = rules.iterator(); ei.hasNext(); ) {
        RuleValues e = (RuleValues) ei.next();
        if (e.sameOrigin(u)) {
          u = newRule(u); // must be a clone, "create")
          break;
        }
      }
      saveOps.add(u);
    }
  }

  /**
   * Helper method.
   *
   * @param rule ISmartRule
   */
  private void checkSmartRuleResource(ISmartRule rule)
    throws APIException, IOException {
    IUniqueIdentifier rid = resource.getUniqueIdentifier();
    if (rule == null) {
      throw new BadArgumentException("null rule");
    } else {
      IAPIObject rsrc;
      if (resource instanceof IApplication) {
        rsrc = rule.getApplication();
      } else if (resource instanceof IApplicationFunction) {
        rsrc = rule.getApplicationFunction();
      } else {  // an IApplicationURL
        rsrc = rule.getApplicationURL();
      }
      // Ownership is compared by unique identifier, not by reference.
      if (!rsrc.getUniqueIdentifier().equals(rid)) {
        throw new BadArgumentException("wrong resource for rule");
      }
    }
  }

  /**
   * Helper method. Create a new rule for the current resource.
   *
   * @param original ISmartRule
   * @return ISmartRule
   */
  private ISmartRule newRule(ISmartRule original)
    throws APIException, IOException {
    ISmartRule newRule;
    // The copy takes the property definition, category and criterion, and is created on the
    // current resource.
    IUserPropertyDefinition propDef = original.getUserPropertyDefinition();
    if (resource instanceof IApplication) {
      newRule = ((IApplication)resource).createSmartRule(propDef);
    } else if (resource instanceof IApplicationFunction) {
      newRule = ((IApplicationFunction)resource).createSmartRule(propDef);
    } else {  // an IApplicationURL
      newRule = ((IApplicationURL)resource).createSmartRule(propDef);
    }
    newRule.setCategory(original.getCategory());
    newRule.setSmartRuleCriterion(original.getSmartRuleCriterion());
    return newRule;
  }


  /*****************
   * Inner Classes *
   *****************/

  /**
   * Helper class for holding the value of current rules.
   */
  private class RuleValues {

    // the actual smart rule
    ISmartRule original;

    // smart rule values
    String category;
    IUserPropertyDefinition propDef;
    String objectType;
    int operator;
    Object value;

    RuleValues(ISmartRule rule) throws APIException, IOException {
      init(rule);
    }

    void init(ISmartRule rule)
      throws APIException, IOException {
      original = rule;
      category = rule.getCategory();
      propDef = rule.getUserPropertyDefinition();
      AbstractCriterion c = rule.getSmartRuleCriterion();
      objectType = c.getObjectType();
      operator = c.getOperator();
      value = c.getValueObject();
    }

    // same (updated) value
    boolean sameValues(ISmartRule rule)
      throws APIException, IOException {
      // A null rule never matches. Otherwise category, property definition name, operator, object
      // type and value must all be equal.
      if (rule != null && category.equals(rule.getCategory())) {
        IUserPropertyDefinition pd = rule.getUserPropertyDefinition();
        if (!propDef.getName().equals(pd.getName())) {
          return false;
        } else {
          AbstractCriterion c = rule.getSmartRuleCriterion();
          if (operator == c.getOperator() &&
              objectType.equals(c.getObjectType()) &&
              value.equals(c.getValueObject())) {
            return true;
          }
        }
      }
      return false;
    }

    // compare by identity with the originally retrieved rule
    boolean sameOrigin(ISmartRule rule) {
      // Reference identity: a rule with equal values that was not the retrieved object does not
      // count.
      return (rule == original);
    }

    // the rule that was initially retreived by the user
    ISmartRule getRule() { return original; }

  }

}

/*
 * Models a policy that ties one resource to one property definition through a category, an
 * operator and a value, each held in a RequiredProperty. The static methods fetch the
 * SmartRuleFactory from the AdminDA singleton and pass creation and lookups to it. Every setter
 * first checks modify rights, then validates the new value, and only then stores it. The property
 * definition is loaded on first use from its identifier. The display name is built once from the
 * resource, category, definition, operator and value, then cached.
 */
package zenvatia.da.admin;

import java.util.Date;
import java.util.List;

import zenvatia.da.admin.factory.SmartRuleFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.common.SmartRuleOperator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;

/** 
 *<p>This is the base class for SmartRules. A SmartRule is a policy that
 *relates a resource to a property definition through a category, an
 *operator and a value.</p>
 *
 *<p>Concrete SmartRules are created through the SmartRuleFactory.</p>
 */
public abstract class SmartRule extends Policy {
  private static final String NAME_STRING = "Smart Rule";

  public static String getNameString() {
    return NAME_STRING;
  }

  /**
   * Each lookup reaches the factory through the AdminDA singleton, so the concrete SmartRule
   * subclass comes from whatever factory that instance holds.
   */
  private static SmartRuleFactory getFactory() {
    return AdminDA.getInstance().getSmartRuleFactory();
  }

  /**
   * The permission check runs before the factory is called, so nothing is created when canCreate
   * fails. The caller's ClientUser is attached to the new rule so that later canModify checks on
   * it use the creator's rights.
   */
  public static SmartRule create(Resource resource, PropertyDefinition prop,
      ClientUser clientUser) throws DataStoreException,
      DuplicateEntryException, PermissionDeniedException {
    SmartRule newItem;
    if (canCreate(resource, prop, clientUser)) {
      newItem = getFactory().createSmartRule(resource, prop);
      newItem.setClientUser(clientUser);
    } else {
      throw new PermissionDeniedException("Insufficient permissions to create policy");
    }
    return newItem;
  }

  public static List getForResource(Resource resource, ClientUser clientUser) throws NoSuchEntryException, DataStoreException {
    return getFactory().getSmartRulesForResource(resource, clientUser);
  }

  public static List getForPropertyDefinition(PropertyDefinition prop, ClientUser clientUser) throws NoSuchEntryException, DataStoreException {
    return getFactory().getSmartRulesForPropertyDefinition(prop, clientUser);
  }

  /**
   * System and super users see every rule. Any other user must be able to view both the property
   * definition and the resource; note that the two canView methods take their arguments in
   * opposite order.
   */
  public static boolean canView(SmartRule smartRule, ClientUser clientUser) throws DataStoreException {
    boolean flag = false;
    if (clientUser.isSystemUser() || clientUser.getAdministrativeUser().isSuperUser()) {
      flag = true;
    } else {
      PropertyDefinition pd = smartRule.getPropertyDefinition();
      Resource res = smartRule.getResource();
      flag = PropertyDefinition.canView(pd, clientUser) && Resource.canView(clientUser, res);
    }
    return flag;
  }

  /**
   * The result depends only on resource.canModify(); the property definition and client arguments
   * do not change it.
   */
  public static boolean canCreate(Resource resource,
      PropertyDefinition definition, ClientUser client)
      throws DataStoreException {
    if (resource.canModify()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * A rule is public only when both its property definition and its resource are public, and it
   * loads the definition if it is not yet loaded.
   */
  public boolean isPublic() throws DataStoreException {
    return getPropertyDefinition().isPublic() && getResource().isPublic();
  }

  public String[] getAllCategories() throws DataStoreException {
    return SmartRuleCategory.getSmartRuleCategoryNames();
  }

  public boolean validCategory(String category) throws DataStoreException {
    return SmartRuleCategory.isSmartRuleCategory(category);
  }

  protected RequiredProperty category = new RequiredProperty("category");

  public String getCategory() throws DataStoreException {
    return category.getStringValue();
  }

  public String getOriginalCategory() throws DataStoreException {
    return category.getOriginalValue().toString();
  }

  /**
   * The permission check comes before validation, so a caller without modify rights gets
   * PermissionDeniedException even for an unknown category name. An unknown name reaches the
   * stored property only if validCategory accepts it.
   */
  public void setCategory(String aCategory) throws DataStoreException,
      PermissionDeniedException, InvalidTypeException {
    if (canModify() || category.equals(aCategory)) {
      if (validCategory(aCategory)) {
        category.setValue(aCategory);
      } else {
        throw new InvalidTypeException("Invalid category name: "+aCategory);
      }
    } else {
      throw new PermissionDeniedException("Insufficient permission to modify policy");
    }
  }

  /**
   * Validity is tested by attempting the lookup: an InvalidTypeException from SmartRuleOperator
   * means the operator is rejected, and any other outcome means it is accepted.
   */
  public boolean validOperator(String operator) throws DataStoreException {
    try {
      SmartRuleOperator.getSmartRuleOperator(operator);
      return true;
    } catch (InvalidTypeException i) {
      return false;
    }
  }

  protected RequiredProperty operator = new RequiredProperty("operator");

  public String getOperator() throws DataStoreException {
    return operator.getStringValue();
  }

  public String getOriginalOperator() throws DataStoreException {
    return operator.getOriginalValue().toString();
  }

  public void setOperator(String anOperator) throws DataStoreException,
      PermissionDeniedException, InvalidTypeException {
    if (canModify() || operator.equals(anOperator)) {
      if (validOperator(anOperator)) {
        operator.setValue(anOperator);
      } else {
        throw new InvalidTypeException("Invalid operator: "+anOperator);
      }
    } else {
      throw new PermissionDeniedException("Insufficient permission to modify policy");
    }
  }

  protected boolean hasType() {
    return value.isSet();
  }

  /**
   * Classes are compared exactly, so subclasses fail: a java.sql.Timestamp, being a subclass of
   * Date, is rejected here, as are Long and Double.
   */
  protected boolean validType(Object objValue) {
    boolean result;
    if (objValue == null) {
      result = false;
    } else {
      result = ((objValue.getClass() == String.class)
          || (objValue.getClass() == Integer.class)
          || (objValue.getClass() == Float.class)
          || (objValue.getClass() == Date.class)
          || (objValue.getClass() == Boolean.class));
    }
    return result;
  }

  protected RequiredProperty value = new RequiredProperty("value");

  public Object getValue() throws DataStoreException {
    return value.getValue();
  }

  public Object getOriginalValue() throws DataStoreException {
    return value.getOriginalValue();
  }

  /**
   * A value passes either when validType accepts its class, or when a value is already set and the
   * new one has exactly the same class. For example, with an Integer stored, a new Long is
   * rejected; with a Timestamp stored, another Timestamp is accepted through the second branch.
   */
  public void setValue(Object objValue) throws DataStoreException,
      InvalidTypeException, PermissionDeniedException {
    if (canModify() || value.equals(objValue)) {
      Object objectValue = value.getValue();
      if (validType(objValue)
          || (hasType() && objValue != null && (objectValue.getClass() == objValue.getClass()))) {
        value.setValue(objValue);
        objectValue = objValue;
      } else {
        // The message shows the current value, or the text null when no value is set, beside the
        // rejected one.
        throw new InvalidTypeException("Attempt to assign invalid value to property (value is \""
            + (value.isSet() ? value.getValue().toString() : "null")
            + "\", new value was \"" + objValue + "\".");
      }
    } else {
      throw new PermissionDeniedException("Insufficient permission to modify policy");
    }

  }
  
  /**
   * Cache for getName; once built it is never reset, so later changes to category, operator or
   * value do not show in the returned name.
   */
  private String name = null;

  protected PropertyDefinition propertyDefinition = null;

  /**
   * Identifier used by getPropertyDefinition to load the definition on first use.
   */
  protected UniqueIdentifier propertyDefinitionUID;

  public PropertyDefinition getPropertyDefinition() throws DataStoreException {
    if (propertyDefinition == null) {
      try {
        // The lookup runs with this rule's client user; any DAException is rethrown as a
        // DataStoreException carrying only its localized message.
        propertyDefinition = PropertyDefinition.getByUniqueIdentifier(propertyDefinitionUID, getClientUser());
      } catch (DAException e) {
        throw new DataStoreException(e.getLocalizedMessage());
      }
    }
    // Set on every call, including cached ones, so the definition always carries this rule's
    // current client user.
    propertyDefinition.setClientUser(getClientUser());
    return propertyDefinition;
  }
  
  public String getPolicyType() {
    return "smartrule";
  }
  
  /**
   * Builds the type, resource name, category, definition name, operator and value, for example
   * smartrule::res1::cat1 size gt 5, and caches the result after the first call.
   */
  public String getName() throws DataStoreException {
     if(name == null) {
       StringBuffer buf = new StringBuffer();
       Resource resource = getResource();
       
       
       buf.append(getPolicyType()).append("::");
       buf.append(resource.getResourceName()).append("::");
       buf.append(getCategory()).append(" ");
       buf.append(getPropertyDefinition().getName()).append(" ");
       buf.append(getOperator()).append(" ");
       buf.append(value.getValue().toString());
       name = buf.toString();
     }
     return name;
  }

}

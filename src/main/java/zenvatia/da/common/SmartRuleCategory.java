package zenvatia.da.common;

import java.util.HashMap;

import zenvatia.da.exception.InvalidTypeException;

/**
 * SmartRuleCategory is an enumeration detailing the possible categories of
 * a SmartRule object with the ClearTrust data model. SmartRuleCategory can take
 * on the values ALLOW, DENY and REQUIRE.
 *
 * @see SmartRule
 * @see zenvatia.da.xml.XMLDataStore 
 * @see SmartRuleOperator
 */
public class SmartRuleCategory
{
  /**
   * Error message to be used in case of exception
   * caused by miss-specification of category.
   */
  private static final String INVALID_CATEGORY = "Invalid category value ";

  /**
   * The allowed category of SmartRule
   */
  public static final SmartRuleCategory ALLOW = new SmartRuleCategory();
  /**
   * The denied category of SmartRule
   */
  public static final SmartRuleCategory DENY = new SmartRuleCategory();
  /**
   * The required category of SmartRule
   */
  public static final SmartRuleCategory REQUIRE = new SmartRuleCategory();

  /**
   * Category string values
   */
  protected static final String[] STRING_CATEGORIES = new String[]{"ALLOW", "DENY", "REQUIRE"};
  /**
   * Category object constants
   */
  protected static final SmartRuleCategory[] OBJECT_CATEGORIES = new SmartRuleCategory[]{
          SmartRuleCategory.ALLOW, SmartRuleCategory.DENY, SmartRuleCategory.REQUIRE};


  /** Map to convert from String representation to SmartRuleCategory type */
  protected static final HashMap STRING_TO_CATEGORY = new HashMap();
  /** Map to convert from SmartRuleCategory representation to String type */
  protected static final HashMap CATEGORY_TO_STRING = new HashMap();

  /**
   * Populates object->String maps to allow for reverse lookup
   */
  static {
    //String to Category Map
    STRING_TO_CATEGORY.put("ALLOW", ALLOW);
    // Instances compare by identity. All three constants must be declared above this block, or
    // null would be stored in the maps.
    CATEGORY_TO_STRING.put(ALLOW, "ALLOW");
    //String to Category Map
    STRING_TO_CATEGORY.put("DENY", DENY);
    CATEGORY_TO_STRING.put(DENY, "DENY");
    //String to Category Map
    STRING_TO_CATEGORY.put("REQUIRE", REQUIRE);
    CATEGORY_TO_STRING.put(REQUIRE, "REQUIRE");
  }

  /**
   * Constructor is private as a means of enforcing the enumeration property of SmartRuleCategory.
   */
  private SmartRuleCategory()
  {
    // Private, so ALLOW, DENY and REQUIRE are the only instances and identity comparison is
    // enough.
    super(); //empty constructor
  }

  /**
   * Get the set of strings representing SmartRuleCategory values
   *
   * @return An array containing the SmartRuleCategory Strings.
   */
  public static String[] getSmartRuleCategoryNames()
  {
    // Returns the shared static array itself, so a caller that writes into it changes what every
    // later caller sees. Its order matches getSmartRuleCategories index for index.
    return STRING_CATEGORIES;
  }

  /**
   * Get the set of SmartRuleCategory objects
   * @return An array containing the SmartRuleCategory objects.
   *
   */
  public static SmartRuleCategory[] getSmartRuleCategories()
  {
    // Also the shared array, in the same ALLOW, DENY, REQUIRE order as the names.
    return OBJECT_CATEGORIES;
  }

  /**
   * "Get Method" for the SmartRuleCategory class...used to construct instances
   *
   * @param stringCategory The Category as a string value
   * @return the SmartRuleCategory associated to the given string
   * @throws InvalidTypeException is a bad category is requested.
   */
  public static SmartRuleCategory getSmartRuleCategory(String stringCategory)
          throws InvalidTypeException
  {
    //Do a lookup to retrieve the SmartRuleCategory
    SmartRuleCategory category = (SmartRuleCategory) STRING_TO_CATEGORY.get(stringCategory);
    //Verify that the entry actually existed, if not an exception is thrown
    if (category == null)
      throw new InvalidTypeException(INVALID_CATEGORY + stringCategory);

    // Matching is exact, so "allow" fails. Null also fails, with "null" in the message.
    return category;
  }

  /**
   * Performs a reverse operator that determines the String name of a given SmartRuleCategory object.
   *
   *@param smartRuleCategory the SmartRuleCategory to find the string representation for.
   * @return The category string corresponding to the given Category
   */
  public static String getSmartRuleCategoryName(SmartRuleCategory smartRuleCategory)
  {
    return (String) CATEGORY_TO_STRING.get(smartRuleCategory);
  }

  /**
   * Performs a fast lookup to determine if a given string would be converted
   * successfully into an SmartRuleCategory Object.
   *
   * @param stringCategory The potential category as a string type
   * @return True/False which determines if the given string was found as
   * an allowed category
   */
  public static boolean isSmartRuleCategory(String stringCategory)
  {
    // True exactly when getSmartRuleCategory would succeed.
    return (STRING_TO_CATEGORY.get(stringCategory) != null);
  }

  /**
   * Return the String representation of the SmartRuleCategory at hand.
   *
   * @return the String 
   */
  public String toString()
  {
    // Gives the same text that getSmartRuleCategory accepts, so each instance round-trips through
    // its name.
    return getSmartRuleCategoryName(this);
  }
}

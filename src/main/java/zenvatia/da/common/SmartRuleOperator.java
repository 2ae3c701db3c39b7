package zenvatia.da.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import zenvatia.da.exception.InvalidTypeException;

/**
 * SmartRuleOperator is an enumeration detailing the possible operators within a
 * SmartRule of the ClearTrust data model.
 *
 * @see SmartRuleCategory
 * @see SmartRule
 * @see zenvatia.da.xml.XMLDataStore 
 */
public class SmartRuleOperator
{
  /**
   * Error message to be used in case of exception
   * caused by miss-specification of operator.
   */
  private static final String INVALID_OPERATOR = "Invalid operator value ";

  /**
   * Equals SmartRuleOperator
   */
  public static final SmartRuleOperator EQUALS = new SmartRuleOperator();
  /**
   * Less than SmartRuleOperator
   */
  public static final SmartRuleOperator LESS_THAN = new SmartRuleOperator();
  /**
   * Less than or equal SmartRuleOperator
   */
  public static final SmartRuleOperator LESS_THAN_OR_EQUAL = new SmartRuleOperator();
  /**
   * Greater than SmartRuleOperator
   */
  public static final SmartRuleOperator GREATER_THAN = new SmartRuleOperator();
  /**
   * Greater than or equal SmartRuleOperator
   */
  public static final SmartRuleOperator GREATER_THAN_OR_EQUAL = new SmartRuleOperator();
  /**
   * Contains SmartRuleOperator
   */
  public static final SmartRuleOperator CONTAINS = new SmartRuleOperator();
  /**
   * Does not contain SmartRuleOperator
   */
  public static final SmartRuleOperator DOES_NOT_CONTAIN = new SmartRuleOperator();
  /**
   * Starts With SmartRuleOperator
   */
  public static final SmartRuleOperator STARTS_WITH = new SmartRuleOperator();
  /**
   * Ends With SmartRuleOperator
   */
  public static final SmartRuleOperator ENDS_WITH = new SmartRuleOperator();
  /**
   * Not equals SmartRuleOperator
   */
  public static final SmartRuleOperator NOT_EQUALS = new SmartRuleOperator();

  /**
   * The list of all string String operators understood by ClearTrust.
   */
  public static String[] stringOperators = new String[]{
    "DOES_NOT_CONTAIN", "CONTAINS", "STARTS_WITH", "ENDS_WITH",
    "EQUALS", "DOES_NOT_EQUAL", "IS_GREATER_THAN", "IS_GREATER_THAN_OR_EQUAL_TO",
    "IS_LESS_THAN", "IS_LESS_THAN_OR_EQUAL_TO"
  };

  /**
   * The list of all string number (integer/float/etc) operators understood by ClearTrust.
   */
  public static String[] numberOperators = new String[]{
    "=", "!=", "<", ">", "<=", ">="
  };

  /**
   * The list of all string date operators understood by ClearTrust.
   */
  public static String[] dateOperators = new String[]{
    "BEFORE", "AFTER", "EQUALS"
  };

  /**
   * The list of all string boolean operators understood by ClearTrust.
   */
  public static String[] booleanOperators = new String[]{
    "IS", "IS_NOT"
  };

  /** All the "equals" operators */
  protected static HashSet equalsOperators = new HashSet();
  /** All the "not equals" operators */
  protected static HashSet notEqualsOperators = new HashSet();
  /** All the "less than" operators */
  protected static HashSet lessThanOperators = new HashSet();
  /** All the "less than or equal to" operators */
  protected static HashSet leqOperators = new HashSet();
  /** All the "greater than" operators */
  protected static HashSet greaterThanOperators = new HashSet();
  /** All the "greater than or equal to" operators */
  protected static HashSet geqOperators = new HashSet();
  /** All the "other" string operators operators */
  protected static HashSet otherStringOperators = new HashSet();
  /** Maps enumerated operators to string representations */
  protected static HashMap operatorStrings = new HashMap();

  /**
   * Initializes HashSets.
   */
  static {
    // - Build the equalsOperators.
    equalsOperators.addAll(Arrays.asList(
            new String[]{"=", "EQUALS", "IS"}));
    // - Build the notEqualsOperators.
    notEqualsOperators.addAll(Arrays.asList(
            new String[]{"!=", "DOES_NOT_EQUAL", "IS_NOT"}));
    // - Build the lessThanOperators.
    lessThanOperators.addAll(Arrays.asList(
            new String[]{"IS_LESS_THAN", "<", "BEFORE"}));
    // - Build the leqOperators.
    leqOperators.addAll(Arrays.asList(
            new String[]{"IS_LESS_THAN_OR_EQUAL_TO", "<="}));
    // - Build the greaterThanOperators.
    greaterThanOperators.addAll(Arrays.asList(
            new String[]{">", "IS_GREATER_THAN", "AFTER"}));
    // - Build the geqOperators.
    geqOperators.addAll(Arrays.asList(
            new String[]{">=", "IS_GREATER_THAN_OR_EQUAL_TO"}));
    // - Build the otherStringOperators.
    otherStringOperators.addAll(Arrays.asList(
            new String[]{"CONTAINS", "STARTS_WITH", "ENDS_WITH"}));

    // - Generate operator strings mapping
    operatorStrings.put(EQUALS, "=");
    // toString gives the symbolic form for comparisons, so a name read as "IS_LESS_THAN" or
    // "BEFORE" is written back as "<". Every string in this map parses back to the same instance
    // through getSmartRuleOperator.
    operatorStrings.put(LESS_THAN, "<");
    operatorStrings.put(LESS_THAN_OR_EQUAL, "<=");
    operatorStrings.put(GREATER_THAN, ">");
    operatorStrings.put(GREATER_THAN_OR_EQUAL, ">=");
    // The text operators keep their own names, since the number lists have no symbol for them.
    operatorStrings.put(CONTAINS, "CONTAINS");
    operatorStrings.put(DOES_NOT_CONTAIN, "DOES_NOT_CONTAIN");
    operatorStrings.put(STARTS_WITH, "STARTS_WITH");
    operatorStrings.put(ENDS_WITH, "ENDS_WITH");
    // "!=" is accepted by the parser, along with "DOES_NOT_EQUAL" and "IS_NOT".
    operatorStrings.put(NOT_EQUALS, "!=");
  }

  /**
   * Protected Constructor.
   */
  protected SmartRuleOperator()
  {
  }

  /**
   * Creates an operator instane from the given String name of the operator.
   *
   * @param stringOperator String name of the operator.
   * @return An instance representing the given string operator.
   * @throws InvalidTypeException The operator is invalid.
   */
  public static SmartRuleOperator getSmartRuleOperator(String stringOperator)
          throws InvalidTypeException
  {
    // The sets are disjoint, so the order of tests does not change the result. Aliases from the
    // different type lists collapse: "IS" and "EQUALS" give EQUALS, "BEFORE" gives LESS_THAN and
    // "AFTER" gives GREATER_THAN. Matching is case sensitive. A null name passes every set test
    // and then throws NullPointerException at the first equals call.
    if (equalsOperators.contains(stringOperator))
      return EQUALS;
    else if (notEqualsOperators.contains(stringOperator))
      return NOT_EQUALS;
    else if (lessThanOperators.contains(stringOperator))
      return LESS_THAN;
    else if (leqOperators.contains(stringOperator))
      return LESS_THAN_OR_EQUAL;
    else if (greaterThanOperators.contains(stringOperator))
      return GREATER_THAN;
    else if (geqOperators.contains(stringOperator))
      return GREATER_THAN_OR_EQUAL;
    else if (stringOperator.equals("CONTAINS"))
      return CONTAINS;
    else if (stringOperator.equals("DOES_NOT_CONTAIN"))
      return DOES_NOT_CONTAIN;
    else if (stringOperator.equals("STARTS_WITH"))
      return STARTS_WITH;
    else if (stringOperator.equals("ENDS_WITH"))
      return ENDS_WITH;
    //It is an invalid operator
    throw new InvalidTypeException(INVALID_OPERATOR + stringOperator);
  }

  /**
   * Returns the string representation of this operator.
   *
   * @return A String value of this operator.
   */
  public String toString()
  {
    // An instance made by a subclass through the protected constructor has no entry here and
    // returns null.
    return (String) operatorStrings.get(this);
  }
}

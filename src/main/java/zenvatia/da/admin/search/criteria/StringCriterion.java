package zenvatia.da.admin.search.criteria;

/**
 * Represents a criterion over a string value
 *
 */

public class StringCriterion extends AbstractCriterion {

    /**
     * An indication that the string does not contain a given value
     */
    public final static int DOES_NOT_CONTAIN = 6;

    /**
     * An indication that the string ends with a given value
     */
    public final static int ENDS_WITH = 7;

    /**
     * An indication that the string starts with a value
     */
    public final static int STARTS_WITH = 8;

    /**
     * An indication that the string contains a value
     */
    public final static int CONTAINS = 9;

    /**
     * The actual string value
     */
    private String myStringValue = null;

    /**
     * Used to copy object
     */
    public Object clone() {
        // The copy's string value passes through setStringValue, so it is trimmed again; a value
        // that is already trimmed comes out the same.
        StringCriterion sc = (StringCriterion) super.clone();
        if (getStringValue() != null)
            sc.setStringValue(new String(getStringValue()));
        return sc;
    }

    /**
     * Default constructor. Simply sets the operator to EQUALS
     */
    public StringCriterion() {
        // The string value stays null here, so isSatisfied(null) returns true for every operator
        // until a value is set.
        super(AbstractCriterion.EQUALS);
    }

    /**
     * Constructs an instance of this class with the two necessary parameters
     * @param operator the operation to be performed
     * @param stringValue the string value to use within the criterion
     */
    public StringCriterion(int operator, String stringValue) {
        super(operator);
        // The value goes through the setter, so " abc " is stored as "abc".
        setStringValue(stringValue);
    }

    /**
     * Returns the value of the string.
     * @return the associated string value
     */
    public String getStringValue() {
        return myStringValue;
    }

    /**
     * Sets the string value to be used with the criterion.
     * @param stringValue the string value to use with
     */
    public void setStringValue(String stringValue) {
        // Leading and trailing whitespace never takes part in matching: STARTS_WITH " a" behaves
        // like STARTS_WITH "a". A null value is kept as null.
        if (stringValue != null)
            myStringValue = stringValue.trim();
        else
            myStringValue = stringValue;
    }

    /**
     * Returns the comparable object based on what has been defined
     * @return the appropriate comparable object
     */
    public Comparable getValue() {
        // The same string as getStringValue, exposed as a Comparable for the base class
        // comparisons.
        return myStringValue;
    }

    /**
     * Compares to determine if two string criterion objects are equal
     * @param otherObject the other string criterion
     * @return true if this criterion instance is equal to the other criterion, false otherwise
     */
    public boolean equals(Object otherObject) {
        if (otherObject != null && otherObject instanceof StringCriterion) {
            StringCriterion sc = (StringCriterion) otherObject;
            // The string values are compared first, and then the base class equality is checked.
            return (this.myStringValue == null ? sc.myStringValue == null : this.myStringValue.equals(sc.myStringValue)) && super.equals(otherObject);
        }
        return false;
    }

    /**
     * Returns a hash code
     * @return hash code
     */
    public int hashCode() {
        // The operator code is added to the string hash, so the same value under different
        // operators usually hashes differently.
        return (this.myStringValue == null ? 0 : this.myStringValue.hashCode()) + this.getOperator();
    }

    /**
     * For debugging purposes convert the object to a string
     * @return the object in a string representation
     */
    public String toString() {
        return new StringBuffer().append("String Criterion: Operator ").append(
            this.operator).append(" value: ").append(this.myStringValue).toString();
    }

    /**
     * Apply this criterion to a data element
     */
    public boolean isSatisfied(Comparable value) {
        // Two nulls count as a match for every operator, including the negated ones.
        if (value == null && myStringValue == null)
            return true;
        // When exactly one side is null, only the negating operators match. A null value against
        // CONTAINS "x" is false, and against DOES_NOT_CONTAIN "x" it is true.
        if (value == null || myStringValue == null)
            return this.operator == AbstractCriterion.NOT_EQUALS || this.operator == StringCriterion.DOES_NOT_CONTAIN;

        int operator = getOperator();
        // The value must be a String; any other Comparable throws ClassCastException here.
        String otherValue = (String) value;
        if (operator == ENDS_WITH)
            return otherValue.endsWith(myStringValue);
        if (operator == STARTS_WITH)
            return otherValue.startsWith(myStringValue);
        // An empty criterion string matches every non-null value, because indexOf("") is 0.
        if (operator == CONTAINS)
            return otherValue.indexOf(myStringValue) != -1;
        if (operator == DOES_NOT_CONTAIN)
            return otherValue.indexOf(myStringValue) == -1;
        // EQUAL and the ordering operators fall through to the base class, and the comparison
        // there is case-sensitive.
        return super.isSatisfied(value);
    }

    /**
     * Apply this criterion to a data element, comparing both strings in lower case
     */
    public boolean isSatisfiedIgnoreCase(Comparable value) {
        // The null rules are the same as in isSatisfied.
        if (value == null && myStringValue == null)
            return true;
        if (value == null || myStringValue == null)
            return this.operator == AbstractCriterion.NOT_EQUALS || this.operator == StringCriterion.DOES_NOT_CONTAIN;

        int operator = getOperator();
        // toLowerCase() with no argument uses the default locale, so the result can vary with the
        // platform locale.
        String otherValue = ((String) value).toLowerCase();
        String myValue = myStringValue.toLowerCase();
        if (operator == ENDS_WITH)
            return otherValue.endsWith(myValue);
        if (operator == STARTS_WITH)
            return otherValue.startsWith(myValue);
        if (operator == CONTAINS)
            return otherValue.indexOf(myValue) != -1;
        if (operator == DOES_NOT_CONTAIN)
            return otherValue.indexOf(myValue) == -1;

        // The comparison is lexicographic on the lowered strings: "abc" < "abd", and "ab" < "abc".
        int comparison = otherValue.compareTo(myValue);
        if (operator == EQUALS)
            return comparison == 0;

        if (operator == NOT_EQUALS)
            return comparison != 0;

        if (operator == LESS_THAN)
            return comparison < 0;

        if (operator == LESS_THAN_OR_EQUAL)
            return comparison <= 0;

        if (operator == GREATER_THAN)
            return comparison > 0;

        if (operator == GREATER_THAN_OR_EQUAL)
            return comparison >= 0;

        // This is only reached by operator codes that none of the checks above handle.
        return super.isSatisfied(value);
    }

    /**
     * Returns the underlying operator as a string value (uses Search Conditions type of convension)
     * @return the underlying operator as a string
     */
    public static String operatorToQueryString(int operator) {

        String operatorString = null;

        // Comparison operators map to symbols and string operators to their constant names. Any
        // other code throws Error, which a catch of Exception does not intercept.
        switch (operator) {
            case AbstractCriterion.EQUALS:
                operatorString = "=";
                break;
            case AbstractCriterion.NOT_EQUALS:
                operatorString = "!=";
                break;
            case AbstractCriterion.LESS_THAN:
                operatorString = "<";
                break;
            case AbstractCriterion.LESS_THAN_OR_EQUAL:
                operatorString = "<=";
                break;
            case AbstractCriterion.GREATER_THAN:
                operatorString = ">";
                break;
            case AbstractCriterion.GREATER_THAN_OR_EQUAL:
                operatorString = ">=";
                break;
            case StringCriterion.DOES_NOT_CONTAIN:
                operatorString = "DOES_NOT_CONTAIN";
                break;
            case StringCriterion.ENDS_WITH:
                operatorString = "ENDS_WITH";
                break;
            case StringCriterion.STARTS_WITH:
                operatorString = "STARTS_WITH";
                break;
            case StringCriterion.CONTAINS:
                operatorString = "CONTAINS";
                break;
            default:
                throw new Error(new StringBuffer().append("Invalid Operator Type ").append(operator).toString());
        }
        return operatorString;
    }


    /**
     * Returns the underlying operator as a string value (uses Smart Rules type of convension)
     * @return the underlying operator as a string
     */
    public static String operatorToSmartRuleString(int operator) {

        String operatorString = null;

        // This maps the same codes as operatorToQueryString, but to word forms. The four string
        // operators are spelled the same in both forms.
        switch (operator) {
            case AbstractCriterion.EQUALS:
                operatorString = "EQUALS";
                break;
            case AbstractCriterion.NOT_EQUALS:
                operatorString = "DOES_NOT_EQUAL";
                break;
            case AbstractCriterion.LESS_THAN:
                operatorString = "IS_LESS_THAN";
                break;
            case AbstractCriterion.LESS_THAN_OR_EQUAL:
                operatorString = "IS_LESS_THAN_OR_EQUAL_TO";
                break;
            case AbstractCriterion.GREATER_THAN:
                operatorString = "IS_GREATER_THAN";
                break;
            case AbstractCriterion.GREATER_THAN_OR_EQUAL:
                operatorString = "IS_GREATER_THAN_OR_EQUAL_TO";
                break;
            case StringCriterion.DOES_NOT_CONTAIN:
                operatorString = "DOES_NOT_CONTAIN";
                break;
            case StringCriterion.ENDS_WITH:
                operatorString = "ENDS_WITH";
                break;
            case StringCriterion.STARTS_WITH:
                operatorString = "STARTS_WITH";
                break;
            case StringCriterion.CONTAINS:
                operatorString = "CONTAINS";
                break;
            default:
                throw new Error(new StringBuffer().append("Invalid Operator Type ").append(operator).toString());
        }
        return operatorString;
    }

    /**
     * Retrieves the operator type associated with the string rep.
     * @param operStr the operator expressed as a string
     * @return the operator as a SR integer
     */
    public static int stringToOperator(String operStr) {
        // Both the symbol form and the word form are accepted, so either output maps back to the
        // same code: "<=" and "IS_LESS_THAN_OR_EQUAL_TO" both give LESS_THAN_OR_EQUAL. Matching is
        // case-sensitive, and null or an unknown string throws Error.
        if ("=".equals(operStr)) {
            return AbstractCriterion.EQUALS;
        } else if ("!=".equals(operStr)) {
            return AbstractCriterion.NOT_EQUALS;
        } else if ("EQUALS".equals(operStr)) {
            return AbstractCriterion.EQUALS;
        } else if ("DOES_NOT_EQUAL".equals(operStr)) {
            return AbstractCriterion.NOT_EQUALS;
        } else if ("<".equals(operStr)) {
            return AbstractCriterion.LESS_THAN;
        } else if (">".equals(operStr)) {
            return AbstractCriterion.GREATER_THAN;
        } else if (">=".equals(operStr)) {
            return AbstractCriterion.GREATER_THAN_OR_EQUAL;
        } else if ("<=".equals(operStr)) {
            return AbstractCriterion.LESS_THAN_OR_EQUAL;
        } else if ("IS_LESS_THAN".equals(operStr)) {
            return AbstractCriterion.LESS_THAN;
        } else if ("IS_GREATER_THAN".equals(operStr)) {
            return AbstractCriterion.GREATER_THAN;
        } else if ("IS_GREATER_THAN_OR_EQUAL_TO".equals(operStr)) {
            return AbstractCriterion.GREATER_THAN_OR_EQUAL;
        } else if ("IS_LESS_THAN_OR_EQUAL_TO".equals(operStr)) {
            return AbstractCriterion.LESS_THAN_OR_EQUAL;
        } else if ("DOES_NOT_CONTAIN".equals(operStr)) {
            return StringCriterion.DOES_NOT_CONTAIN;
        } else if ("ENDS_WITH".equals(operStr)) {
            return StringCriterion.ENDS_WITH;
        } else if ("STARTS_WITH".equals(operStr)) {
            return StringCriterion.STARTS_WITH;
        } else if ("CONTAINS".equals(operStr)) {
            return StringCriterion.CONTAINS;
        }
        else {
            throw new Error(new StringBuffer().append("Invalid Operator String ").append(operStr).toString());
        }
    }

    /**
     * Returns a string representation of the operator
     * @return operator display string
     */
    public String getOperatorAsString() {
        // This is the display form only. The wildcard shape is added by getValueAsString, so
        // STARTS_WITH "ab" shows as == ab*.
        switch (getOperator()) {
            case (DOES_NOT_CONTAIN):
                return "!=";
            case (STARTS_WITH):
            case (ENDS_WITH):
            case (CONTAINS):
                return "==";
            default:
                return super.getOperatorAsString();
        }
    }
    /**
     * Returns a string version of the value
     * @return value as string
     */
    public String getValueAsString() {
        String value = (String) getValue();
        if (value != null) {
            switch (getOperator()) {
                case (DOES_NOT_CONTAIN):
                case (CONTAINS):
                    // CONTAINS and DOES_NOT_CONTAIN produce the same *x* text; only the operator
                    // string ("==" or "!=") tells them apart.
                    return new StringBuffer().append('*').append(getStringValue()).append('*').toString();
                case (STARTS_WITH):
                    return new StringBuffer().append(getStringValue()).append('*').toString();
                case (ENDS_WITH):
                    return new StringBuffer().append('*').append(getStringValue()).toString();
                default:
                    return value;
            }
        }

        // This is returned whenever the string value is null, whatever the operator.
        return "<no-value>";
    }

}

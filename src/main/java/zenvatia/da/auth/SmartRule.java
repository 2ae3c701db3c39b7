package zenvatia.da.auth;

import java.util.Iterator;
import java.util.List;

import zenvatia.da.auth.factory.SmartRuleFactory;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.common.SmartRuleOperator;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.debug.Debug;

/**
 * This class is used to retrieve information from the
 * <code>SmartRule</code> objects that comprise policies.
 *
 */
public class SmartRule extends UniqueObject {
    private static SmartRuleFactory getFactory() {
        return AuthDA.getInstance().getSmartRuleFactory();
    }

    public static List getForResource(SmartRuleCategory smartRuleCategory, Resource resource)
            throws NoSuchEntryException, DataStoreException {
        return getFactory().getSmartRulesForResource(smartRuleCategory, resource);
    }

    /**
     * Evaluates the rule against every value of a multi-valued property; each element must be a
     * Comparable. For non-negated operators, one passing value makes the rule pass. For NOT_EQUALS
     * and DOES_NOT_CONTAIN every value must pass, so a single failure decides. An empty list
     * always yields false. For example, NOT_EQUALS "a" over ["b", "a"] passes on "b", then fails
     * on "a", giving false.
     */
    public boolean isRulePassed(List propertyValues) throws DataStoreException {
        boolean result = false;
        
        for (Iterator iterator = propertyValues.iterator(); iterator.hasNext(); ) {
            // now that we have the value of the mapped item(s),
            // evaluate if this SmartRule is passed.
            Comparable singleValue = (Comparable) iterator.next();

            if (isRulePassed(singleValue)) {
                result = true;
                // if operator is not negated, any one property value passing is ok.
                if (!operatorIsNegated()) {
                    break;
                }
            } else {
                // if operator is negated, any one property value failing is not ok.
                if (operatorIsNegated()) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Evaluates whether a given property value evaluates SmartRule to
     * <code>true</code>.
     *
     * @return <code>true</code> if the SmartRule passes one way or
     * another, <code>false</code> otherwise
     */
    public boolean isRulePassed(Comparable propertyValue) throws DataStoreException {
        if (Debug.isActive())
            Debug.println("SmartRule.isRulePassed: " +
                    "Operator is \"" + operator + "\" " +
                    "value is \"" + value + "\" " +
                    "propertyValue is \"" + propertyValue + "\"");

        // A null property value is never compared. It passes only NOT_EQUALS against a non-null
        // value, EQUALS against a null value, and DOES_NOT_CONTAIN against a String value; every
        // other case fails.
        if (propertyValue == null) {
            boolean result;
            if ((operator == SmartRuleOperator.NOT_EQUALS && value != null) ||
                    (operator == SmartRuleOperator.EQUALS && value == null) ||
                    (operator == SmartRuleOperator.DOES_NOT_CONTAIN && value != null && value instanceof String)) {
                result = true;
            }
            else {
                result = false;
            }

            return result;
        }

        // compareTo runs for every operator, including the string operators below, so value must
        // be comparable with the property value even for CONTAINS.
        int comparedValue = propertyValue.compareTo(value);

        if (operator == SmartRuleOperator.EQUALS && comparedValue == 0)
            return true;

        if (operator == SmartRuleOperator.NOT_EQUALS && comparedValue != 0)
            return true;

        if (operator == SmartRuleOperator.LESS_THAN && comparedValue < 0)
            return true;

        if (operator == SmartRuleOperator.LESS_THAN_OR_EQUAL && comparedValue <= 0)
            return true;

        if (operator == SmartRuleOperator.GREATER_THAN && comparedValue > 0)
            return true;

        if (operator == SmartRuleOperator.GREATER_THAN_OR_EQUAL && comparedValue >= 0)
            return true;

        // The string operators are tried only when no ordering operator matched. Both sides are
        // cast to String, so value must be a String here.
        if (propertyValue instanceof String) {
            String propertyStringValue = (String) propertyValue;
            String ourStringValue = (String) value;

            if (operator == SmartRuleOperator.CONTAINS) {
                return (propertyStringValue.indexOf(ourStringValue) != -1);
            }

            if (operator == SmartRuleOperator.DOES_NOT_CONTAIN) {
                return (propertyStringValue.indexOf(ourStringValue) == -1);
            }

            if (operator == SmartRuleOperator.STARTS_WITH) {
                return propertyStringValue.startsWith(ourStringValue);
            }

            if (operator == SmartRuleOperator.ENDS_WITH) {
                return propertyStringValue.endsWith(ourStringValue);
            }
        }

        // Unknown operators, and ordering operators whose comparison does not hold, fall through
        // to false.
        return false;
    }

    public SmartRuleCategory getCategory() {
        return category;
    }

    /** The value of the <code>propertyDefinitionName</code> property. */
    protected String propertyDefinitionName = null;

    /** The value of the <code>value</code> property. */
    protected Comparable value = null;

    /** The value of the <code>operator</code> property. */
    protected SmartRuleOperator operator = null;

    /** The value of the <code>category</code> property. */
    protected SmartRuleCategory category = null;

    /**
     * Returns the value of the <code>propertyDefinitionName</code>
     * property.
     *
     * @return the value of the <code>propertyDefinitionName</code>
     * property
     */
    public String getPropertyDefinitionName() {
        return propertyDefinitionName;
    }

    /**
     * Returns the value of the <code>operator</code> constant.
     *
     * @return the value of the <code>operator</code> constant
     */
    public SmartRuleOperator getOperator() {
        return operator;
    }

    /**
     * Returns the value of the <code>value</code> property.
     *
     * @return the value of the <code>value</code> property
     */
    public Comparable getValue() {
        return value;
    }

    /**
     * These two operators invert the multi-value rule in isRulePassed(List), so all values must
     * pass instead of any one.
     */
    private boolean operatorIsNegated() {
        return (operator == SmartRuleOperator.DOES_NOT_CONTAIN || operator == SmartRuleOperator.NOT_EQUALS);
    }

    /**
     * Returns a <code>String</code> representation of this object.
     *
     * @return a <code>String</code> representation of this object
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("SmartRule: ");
        stringBuffer.append("PropertyDefinitionName = ");
        stringBuffer.append(propertyDefinitionName);
        stringBuffer.append(", value = ");
        stringBuffer.append(value);
        return stringBuffer.toString();
    }
}

package zenvatia.authserver.property.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.Resource;
import zenvatia.da.auth.SmartRule;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.common.SmartRuleOperator;
import zenvatia.util.property.SmartRuleInfo;

/**
 * Presents a SmartRule as Strings:
 *
 * Category:     getCategory() returns A, D or R for the
 *               SmartRuleCategory values
 * Operator:     getOp() returns =, !=, <, <=, >, >=, <>, ><, ^ or $
 *               for the SmartRuleOperator values
 * Type:         obtained by looking up the user property definition
 *               with the rule's property name
 * Value:        String value of the rule's value
 * User values:  String values of the user's matching property values
 */

public class
SmartRuleInfoImpl implements SmartRuleInfo {

    private String              propName;
    private String              operator;
    private String              propType;
    private Comparable          compValue;
    private String              value = null;
    private String              category;
    private List                compValues;
    private String              rsrcDesc;

    private List                values = null;
    private String              result = null;
    private StringBuffer        resultBuf = null;
    private boolean             saved = false;

    /**
     * Maps SmartRule categories and operators to their short String forms.
     */
    private static Map           stringMap = new HashMap();


    static {

        stringMap.put(SmartRuleCategory.ALLOW,                "A");
        stringMap.put(SmartRuleCategory.DENY,                 "D");
        stringMap.put(SmartRuleCategory.REQUIRE,              "R");
        stringMap.put(SmartRuleOperator.EQUALS,               "=");
        stringMap.put(SmartRuleOperator.NOT_EQUALS,           "!=");
        stringMap.put(SmartRuleOperator.LESS_THAN,            "<");
        stringMap.put(SmartRuleOperator.LESS_THAN_OR_EQUAL,   "<=");
        stringMap.put(SmartRuleOperator.GREATER_THAN,         ">");
        stringMap.put(SmartRuleOperator.GREATER_THAN_OR_EQUAL, ">=");
        stringMap.put(SmartRuleOperator.CONTAINS,             "<>");
        stringMap.put(SmartRuleOperator.DOES_NOT_CONTAIN,     "><");
        stringMap.put(SmartRuleOperator.STARTS_WITH,          "^");
        stringMap.put(SmartRuleOperator.ENDS_WITH,            "$");

    } // static initializer


    public
    SmartRuleInfoImpl() {

        // the state is set by init()

    } //SmartRuleInfoImpl


    /*
     * Converts the contents of the given rule to Strings.
     */
    public void
    init(SmartRule rule, Resource rsrc) {

        // init fully resets the cached state, so one instance can be reused for rule after rule
        // without stale strings.
        value     = null;
        values    = null;
        result    = null;
        resultBuf = null;
        compValues = null;
        saved = false;

        propName = rule.getPropertyDefinitionName();

        // get property type ...
        propType = null;
        try {
            // On failure, propType stays null, and every
            // conversion uses it.
            propType = PropertyDefinition.getPropertyDefinitionByName(EntityClass.USER, propName).
                getDefinitionType();
        }
        catch (Exception noDammit) {
            noDammit.printStackTrace();
        }

        // A category or operator not in stringMap gives null, which defaultFormat prints as
        // "null".
        category = (String) stringMap.get(rule.getCategory());
        operator = (String) stringMap.get(rule.getOperator());
        rsrcDesc = rsrc.getDescription();
        compValue = rule.getValue();

    } // init


    /**
     * Sets the matching user values for this rule, to be translated into
     * Strings by getUserValues().
     *
     * @param  compValues the user's matching values, or null
     */
    public void
    setValues(List compValues) {

        this.compValues = compValues;

    } // setValues


    public String
    getResourceDescription() {

        return rsrcDesc;

    } // getResourceDescription


    /**
     * setStr discards appended text, and appendStr discards a set string, so the most recent call
     * style wins.
     */
    public void
    setStr(String str) {

        resultBuf = null;
        result    = str;

    } // setStr


    public void
    appendStr(String str, boolean verbatim) {

        if (resultBuf == null)
            resultBuf = new StringBuffer(128);
        if (verbatim)
            resultBuf.append(str);
        else
            appendEscaped(resultBuf, str);
        result = null;

    } // appendStr


    public String
    getStr() {

        return getStr(true);

    } // getStr


    /**
     * @return the str built with setStr() or appendStr(), or
     *         the default representation if none was set
     */
    public String
    getStr(boolean defaultFormatWithValues) {

        // Appended text overrides everything. A default format is cached in result, so a later
        // call with the other flag returns the first format.
        if (resultBuf != null)
            result = resultBuf.toString();
        if (result == null)
            result = defaultFormat(defaultFormatWithValues);

        return result;

    } // getStr


    public String
    getCategory() {

        return category;

    } // getCategory


    public String
    getPropertyName() {

        return propName;

    } // getPropertyName


    public String
    getOp() {

        return operator;

    } // getOp


    public String
    getValue() {

        // Converted lazily. A null conversion is retried on every call.
        if ((value == null))
            value = convertValue(compValue);

        return value;

    } // getValue


    public List
    getUserValues() {

        // Cached after the first conversion. A later setValues has no effect until init clears the
        // cache.
        if (values == null && compValues != null) {
            values = new ArrayList(compValues.size());

            Iterator it = compValues.iterator();
            while(it.hasNext())
            {
                values.add(convertValue((Comparable) it.next()));
            }
        }

        return values;

    } // getUserValues


    public void
    save() {

        saved = true;

    } // save


    public boolean
    saved() {

        return saved;

    } // saved


    private String
    convertValue(Comparable compValue) {

        try {
            // Any translation failure yields null, so callers receive null strings.
            return PropertyValueTranslator.getStringValueByDefinitionType(propType, compValue);
        }
        catch (Exception wontHappen) {
            wontHappen.printStackTrace();
        }

        return null;
    } // convertValue


    public String
    defaultFormat(boolean withValues) {

        StringBuffer sb = new StringBuffer(128);

        sb.append(category).append(':');
        sb.append(propName);
        sb.append(getOp());
        // Produces category:name, operator, value, then ":userValue" for each user value, e.g.
        // A:age>=21:30.
        appendEscaped(sb, convertValue(compValue));

        if (withValues && getUserValues() != null) {
            Iterator i = getUserValues().iterator();
            while (i.hasNext()) {
                sb.append(':');
                appendEscaped(sb, (String) i.next());
            }
        }
        return sb.toString();
    } // defaultFormat


    private void
    appendEscaped(StringBuffer sb, String s) {

        // Null appends nothing.
        if (s == null)
            return;

        char c;
        int i;
        int len = s.length();
        for (i=0; i<len; i++) {
            c = s.charAt(i);
            // Scans for the first character outside ASCII letters, digits, '-' and '_'.
            if (!((c >= '0' && c <= '9')
                  || (c >= 'a' && c <= 'z')
                  || (c >= 'A' && c <= 'Z')
                  || (c == '-')
                  || (c == '_')))
                break;
        }
        if (i >= len) {
            // only valid characters
            sb.append(s);
            return;
        }

        // one or more invalid chars

        sb.append('"');
        for (i=0; i<len; i++) {
            c = s.charAt(i);
            if (c == '\\' || c == '"')
                sb.append('\\');
            sb.append(c);
        }
        sb.append('"');

    } // appendEscaped

} // class SmartRuleInfoImpl

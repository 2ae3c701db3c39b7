/*
 * Constants give one-letter category codes for allow, deny and require, the comparison operator
 * tokens and a colon delimiter. The methods expose a rule's category, property name, operator,
 * value and user values, plus its text through getStr, setStr and appendStr.
 */
package zenvatia.util.property;

import java.util.List;

public interface SmartRuleInfo {
    static final String ALLOW = "A";
    static final String DENY = "D";
    static final String REQUIRE = "R";
    
    static final String LT = "<";
    static final String GT = ">";
    static final String LTEQ = "<=";
    static final String GTEQ = ">=";
    static final String EQ = "=";
    static final String NEQ = "!=";
    static final String CONT = "<>";
    static final String NCONT = "><";
    static final String BEGINS = "^";
    static final String ENDS = "$";
    
    static final char DELIMITER = ':';
    
    String getResourceDescription();

    String getStr();
    void setStr(String str);
    void appendStr(String str, boolean useReplace);
    String getCategory();
    String getPropertyName();
    String getOp();
    String getValue();
    
    List getUserValues();
}

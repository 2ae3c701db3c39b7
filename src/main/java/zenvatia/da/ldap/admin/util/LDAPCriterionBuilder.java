package zenvatia.da.ldap.admin.util;

import java.util.Date;

import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.User;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * Criterion builder utility class. This class contains code for converting interface-level
 * search criteria to a string representation that is usable in an LDAP search filter.
 * There is also logic here for converting a boolean DAL criterion to a string
 * criterion as necessary.
 */
public class LDAPCriterionBuilder {

    /**
     * Attribute translator.
     */
    protected AttributeTranslator attributeTranslator;
    

    /**
     * Builder constructor.
     * @param transl the attribute translator in effect for this context.
     */
    public LDAPCriterionBuilder(AttributeTranslator transl) {
        // The translator maps internal names to LDAP attribute names for every clause this builder
        // writes. Its IllegalArgumentException is rethrown as DataStoreException.
        attributeTranslator = transl;
    }
    
    
    /**
     * Convert a BooleanCriterion to a StringCriterion on the given String.
     * EQUALITY to "true" or NON-EQUALITY to "false" yields a positive criterion,
     * any other combination yields a NON-EQUALITY criterion.
     *
     * @param BooleanCriterion the boolean criterion to be converted
     * @param containedString the string to search for within the attribute
     * @return StringCriterion the converted string-based criterion
     */
     public StringCriterion booleanToContainmentCriterion(BooleanCriterion c, String containedString) {
         
        // Equality to true and non-equality to false both mean "contains". Equality to false,
        // non-equality to true and any other operator code all give a non-equality criterion.
        int operator = c.getOperator();
        boolean targetValue = c.getBooleanValue();
        
        // for either EQUALS to "true" or NOT_EQUALS to "false", return a positive criterion
        if ( (operator == AbstractCriterion.EQUALS && targetValue == true) || 
             (operator == AbstractCriterion.NOT_EQUALS && targetValue == false)) {
            
            return new StringCriterion(StringCriterion.EQUALS, containedString);
            
        } else { // for "not true" or "not false", return a NON-EQUALITY criterion
                
            return new StringCriterion(StringCriterion.NOT_EQUALS, containedString);

        }
    }
    
    

    /**
     * Utility method to build the "AND" component of LDAP search filters. The resulting
     * string contains the object class filter specified at instantiation time, plus
     * any optional criteria supplied by the caller. Note that criteria in the parameter
     * list are optional, and can be null (which is the same as not having been specified).
     *
     * @param ocFilter String object class filter
     * @param nameAttribute String name of attribute to which criteria apply.
     * @param nameCriteria the StringCriterion to be applied to the attribute.
     * @param secondaryNameCriteria the secondary StringCriterion to be applied to the attribute.
     * @param secondaryNameAttribute String secondary name of attribute to which criteria apply.
     * @exception DataStoreException the IllegalArgumentException from AttributeTranslator will be wrapped in this exception
     * @return String version of the filter
     */
    public String applyCriteriaToAttribute(String ocFilter, String nameAttribute, StringCriterion nameCriteria,
                                           StringCriterion secondaryNameCriteria, String secondaryNameAttribute) 
                                           throws DataStoreException
    {
        StringBuffer buff = new StringBuffer();
        
        try {
            // If there are no optional attributes specified in the filter, we
            // can just return the object class filter as is.
            if(nameCriteria == null && secondaryNameCriteria == null) {
                // With no criteria, the object class filter is returned as given, not wrapped in
                // "(&...)".
                return ocFilter;
            }        
            // Example: ocFilter "(objectclass=person)" with an equality criterion "ann" on an
            // attribute mapped to "cn" gives "(&(objectclass=person)(cn=ann))".
            buff.append("(&");
            buff.append(ocFilter);
            if(nameCriteria != null) {
                buff.append(criterionToFilterClause(attributeTranslator.translateAttribute(nameAttribute), nameCriteria, LDAPStore.escapeSearchString(nameCriteria.getStringValue())));
            }
            if(secondaryNameCriteria != null) {
                // The secondary criterion is translated separately and ANDed after the first.
                buff.append(criterionToFilterClause(attributeTranslator.translateAttribute(secondaryNameAttribute), secondaryNameCriteria, 
                    LDAPStore.escapeSearchString(secondaryNameCriteria.getStringValue())));
            }
            buff.append(")");
        }    
        catch( IllegalArgumentException ive ) {
            DataStoreException dse = new DataStoreException(ive.getMessage());
            dse.fillInStackTrace();
            throw dse;
        }

        return buff.toString();
    }

    
    /**
     * Utility method to build the "AND" component of LDAP search filters. The resulting
     * string contains the object class filter specified at instantiation time, plus
     * any optional criteria supplied by the caller. Note that criteria in the parameter
     * list are optional, and can be null (which is the same as not having been specified).
     *
     * @param ocFilter String object class filter
     * @param nameAttribute String name of attribute to which criteria apply.
     * @param nameCriteria the StringCriterion to be applied to the attribute.
     * @param secondaryNameCriteria the secondary StringCriterion to be applied to the attribute.
     * @return String version of the filter
     */
     public String applyCriteriaToAttribute(String ocFilter, String nameAttribute, StringCriterion nameCriteria,
                                           StringCriterion secondaryNameCriteria) 
                                           throws DataStoreException {
                                               // The secondary criterion applies to the same
                                               // attribute as the first, for instance to bound a
                                               // range from both sides.
                                               return applyCriteriaToAttribute( ocFilter, nameAttribute, nameCriteria,
                                               secondaryNameCriteria, nameAttribute );
                                           }
    
    
    /**
     * Convenience method to append an ldap formatted criterion to a string buffer
     * @param internalAttributeName the internal name of the attribute against which the criterion will be applied.
     * @param criterion the criterion from which the information is to be taken.
     * @param buffer the StringBuffer to which the criterion will be appended.
     * @param ldapFactory the current ldap factory instance.
     * @throws DataStoreException
     */
    public void appendCriterionToBuffer( String internalAttributeName, AbstractCriterion criterion, StringBuffer buffer, LDAPFactory ldapFactory) 
    throws DataStoreException 
    {
           // A null criterion leaves the buffer unchanged and only writes a debug line.
           // Translation comes first, so an unmapped name fails before the value is read.
           if (criterion != null) {
               // translate this internal attribute name into a external one
               String externalAttributeName = null;
            try {
                externalAttributeName = attributeTranslator.translateAttribute( internalAttributeName );
            }
            catch( IllegalArgumentException iae ) {
               DataStoreException dse = new DataStoreException(iae.getMessage());
               dse.fillInStackTrace();
               throw dse;
             }

               // Dates are converted before the type checks, so both the boolean and the string
               // paths see the converted form.
               Comparable value = criterion.getValue();
               // if the value is a date, translate it to its storable form
               if (value instanceof Date) {
                    value = PropertyValueTranslator.getStorableValueByDefinitionType(ldapFactory, PropertyValueTranslator.DATE_TYPE, (Date) value, externalAttributeName);                           
               }

               String filter = null;
               // BooleanCriteria are treated differently.
               if (criterion instanceof BooleanCriterion) {
                if (ldapFactory.getUserConfigData().isWindowsUser()) {
                    // the filter value is either ("TRUE" or "FALSE")
                    // Active Directory stores Booleans this way
                    filter = booleanToFilterClause(externalAttributeName, value, criterion, ldapFactory);
                } else {
                    // Get the property definition for this property
                    String strVal = null;
                    PropertyDefinition propDef;
                    try {
                        propDef = ldapFactory.getPropertyDefinitionFactory().getPropertyDefinitionByName( EntityClass.USER, externalAttributeName );
                    }
                    catch( NoSuchEntryException nsee ) {
                        // A property with no definition is treated as non-native, and its value is
                        // escaped as text.
                        propDef = null;
                    }
                    if (null!=propDef && propDef.getNativeDataType() == LDAPSchemaHelper.BOOLEAN_TYPE) {
                        strVal = (value.toString().equalsIgnoreCase("0") || value.toString().equalsIgnoreCase("false")) ? "false" : "true";
                        // the query is converted to a string query
                        filter = criterionToFilterClause(externalAttributeName, criterion, strVal);
                    } else {
                        strVal = LDAPStore.escapeSearchString( value.toString() );
                        filter = criterionToFilterClause(externalAttributeName, criterion, strVal);
                    }
                }
               } else {
                // Otherwise, just use the value's toString method.
                // We need to quote the incoming values to match the way the fields get stored in the LDAP database:
                String stringValue = null;
                // The internal name is compared ignoring case. Normalization happens only when the
                // configuration enables it, and it runs before escaping so the escaped text is the
                // normalized DN.
                if (internalAttributeName.equalsIgnoreCase("certdn") && ldapFactory.getUserConfigData().normalizeCertDN()) {
                    stringValue = LDAPStore.escapeSearchString( User.normalizeCertDN(value.toString()) );
                }
                else {
                    stringValue = LDAPStore.escapeSearchString( value.toString() );
                }
                filter = criterionToFilterClause(externalAttributeName, criterion, stringValue);
               }

               if (Debug.isActive())
                   Debug.println("dal_admin_search", "Append filter: name = "+externalAttributeName+", value = "+filter);
               // Clauses are appended back to back with no operator, so the caller must enclose
               // the buffer in an AND or OR.
               buffer.append(filter);
           }
           else {
               if (Debug.isActive())
                   Debug.println("dal_admin_search", "Search criterion for attribute "+internalAttributeName+" is null");
           }
   } 
    
    
    /**
     * Convenience method for creating a simple filter clause given an attribute name, 
     * comparison operator, and a value.
     * Example '(objectclass=user)'
     * 
     * @param attrName the attribute name.
     * @param comparisonOp the comparison operator.
     * @param value the value that the comparison will occur against.
     * @return the new filter.
     */
    
    protected StringBuffer createFilter(String attrName, String comparisonOp, String value) {
        // Example: ("cn", "=", "ann") gives "(cn=ann)". Nothing is escaped here, so the value must
        // arrive escaped.
        StringBuffer filter = new StringBuffer();
        filter.append("(");
        filter.append(attrName);
        filter.append(comparisonOp);
        filter.append(value);
        filter.append(")");
        return filter;
    }

        
    /**
     * Convenience method for creating a simple NOT filter clause
     * @param attrName the attribute name.
     * @param comparisonOp the comparison operator.
     * @param value the value that the comparison will occur against.
     * @return the new negated filter
     */
    protected StringBuffer createNotFilter(String attrName, String comparisonOp, String value) {
        // Example: ("cn", "=", "ann") gives "(!(cn=ann))".
        StringBuffer filter = new StringBuffer();
        filter.append("(!");
        filter.append(createFilter(attrName, comparisonOp, value));
        filter.append(")");
        return filter;
    }

    
    /**
     * Convenience method for creating a compound filter clause,
     * given an attribute name, two comparison operators, and a value.
     *
     * @param attrName the attribute name.
     * @param firstOp the operator of the first clause.
     * @param secondOp the operator of the negated second clause.
     * @param value the value that the comparisons will occur against.
     * @return the new filter.
     */
    protected StringBuffer createCompoundFilter(String attrName, String firstOp, String secondOp, String value) {
        // LDAP filters have no strict less-than or greater-than, so a strict comparison is the
        // inclusive one ANDed with not-equal. ("age", "<=", "=", "5") gives
        // "(&(age<=5)(!(age=5)))".
        StringBuffer filter = new StringBuffer();
        filter.append("(&");
        filter.append(createFilter(attrName, firstOp, value));
        filter.append(createNotFilter(attrName, secondOp, value));
        filter.append(")");
        return filter;
    }

    
    /**
     * Converts a search criterion into a filter clause that can be used in an LDAP search string.
     * @param attributeName a logical name of the LDAP attribute.
     * @param c the criterion on which the filter clause is based.
     * @param value the string representation of the criterion's value.
     * @return String the filter clause
     */
    protected String criterionToFilterClause(String attributeName, AbstractCriterion c, String value) {

        // Wildcards are added here after the caller has escaped the value. Example: contains "ab"
        // on cn gives "(cn=*ab*)". Any operator code not listed, such as 5, throws Error, which
        // the callers' DataStoreException and IllegalArgumentException handlers do not catch.
        int op = c.getOperator();
        String result=null;
        
        if(op == AbstractCriterion.EQUALS) {
            // equal
            result = createFilter(attributeName, "=", value).toString();
        } else if(op == AbstractCriterion.NOT_EQUALS) {
            // not equal
            result = createNotFilter(attributeName, "=", value).toString();
        } else if(op == AbstractCriterion.LESS_THAN) {
            // less or equal, but not equal
            result = createCompoundFilter(attributeName, "<=", "=", value).toString();
        } else if(op == AbstractCriterion.LESS_THAN_OR_EQUAL) {
            // less or equal
            result = createFilter(attributeName, "<=", value).toString();
        } else if(op == AbstractCriterion.GREATER_THAN_OR_EQUAL) {
            // greater or equal
            result = createFilter(attributeName, ">=", value).toString();
        } else if(op == AbstractCriterion.GREATER_THAN) {
            // greater or equal, but not equal
            result = createCompoundFilter(attributeName, ">=", "=", value).toString();
        } else if (op == StringCriterion.CONTAINS) {
            // contains
            result = createFilter(attributeName, "=", "*" + value + "*").toString();
        } else if (op == StringCriterion.DOES_NOT_CONTAIN) {
            // does not contain
            result = createNotFilter(attributeName, "=", "*" + value + "*").toString();
        } else if (op == StringCriterion.STARTS_WITH) {
            // begins with
            result = createFilter(attributeName, "=", value + "*").toString();
        } else if (op == StringCriterion.ENDS_WITH) {
            // ends with
            result = createFilter(attributeName, "=", "*" + value).toString();
        } else {
            throw new Error("Invalid criterion operator: "+op);
        }
        
        return result;
    }

    
    /**
     * Converts a boolean search criterion into a filter clause that can be used in an LDAP search string.
     * Determines whether any boolean values need special handling, i.e. they are NOT stored as native Booleans,
     * and if so creates an OR'ed search for "TRUE" or "FALSE".
     *
     * @param attributeName a logical name of the LDAP attribute.
     * @param value the value of the criterion.
     * @param criterion the criterion on which the filter clause is based.
     * @param ldapFactory the current ldap factory instance.
     * @return String the filter clause
     * @exception DataStoreException an exception was thrown
     */
    protected String booleanToFilterClause(String attributeName, Comparable value,
                                           AbstractCriterion criterion, LDAPFactory ldapFactory) 
                                           throws DataStoreException {
        // The boolean text is upper-cased before escaping, so "true" is searched as "TRUE".
        String booleanAttributeValue = null;
        try {
            booleanAttributeValue = PropertyValueTranslator.getStringValueByDefinitionType("BOOLEAN", value);
            // The logical boolean dal models sometimes use "true" or "false" -- be sure to translate, so that
            // the query is valid.
            booleanAttributeValue = LDAPStore.escapeSearchString(booleanAttributeValue.toUpperCase());
        }
        catch (InvalidTypeException ite) {
            throw new DataStoreException(ite.getLocalizedMessage());
        }
        
        // A failed schema lookup counts as non-native, so the OR form below is used and matches
        // either spelling.
        if (LDAPSchemaHelper.isNativeBoolean(ldapFactory, attributeName)) {
            return criterionToFilterClause(attributeName, criterion, booleanAttributeValue);
        }
        
        // Both spellings are ORed. For example, equality on a value whose text is "true" gives
        // "(|(attr=TRUE)(attr=true))".
        StringBuffer filter = new StringBuffer();
        filter.append("(|");
        // Consider "TRUE" first:
        filter.append(criterionToFilterClause(attributeName, criterion, booleanAttributeValue));
        // Next, represent this thing as a String ("true" or "false"):
        filter.append(criterionToFilterClause(attributeName, criterion, LDAPStore.escapeSearchString(value.toString())));
        filter.append(")");
        return filter.toString();
    }
    
}

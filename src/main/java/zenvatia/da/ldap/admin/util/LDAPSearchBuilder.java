/*
 * Builds LDAP filter strings from search criteria objects, with one overloaded filterForSearch for
 * each kind of search. Each overload makes an LDAPCriterionBuilder around an attribute translator.
 * The translator is either a passthrough or one built from the LDAPFactory's configuration.
 * Criteria are then fed to the builder, which writes clauses into a shared StringBuffer, and the
 * clauses are wrapped with an object class filter inside "(&...)". The Set and List UserSearch
 * overloads first build the plain user filter, then AND it with an OR of RDN terms or memberOf
 * terms.
 */
package zenvatia.da.ldap.admin.util;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import zenvatia.da.admin.search.AbstractUserSearch;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.da.admin.search.ApplicationSearch;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.UserPropDefSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.WebServerSearch;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.admin.search.criteria.UserPropertyCriterion;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.da.ldap.util.LDAPStore;

/**
 * Utility class for generating LDAP search filters.
 */
public class LDAPSearchBuilder
{
    /**
     * Generates a search filter for the specified WebServerSearch object.
     */
    public static String filterForSearch(WebServerSearch search, LDAPFactory ldapFactory)
      throws DataStoreException
    {
        // Passthru means attribute names such as ctscpepname reach the filter exactly as written
        // here; the builder joins the object class filter with the name and secondary name
        // criteria.
        LDAPCriterionBuilder builder = new LDAPCriterionBuilder(new PassthruAttributeTranslator());
        
        return (builder.applyCriteriaToAttribute("(objectclass=ctscpolicyenforcementpoint)", "ctscpepname", 
                                          search.getNameCriterion(), search.getSecondaryNameCriterion()));
    }
    
    /**
     * Generates a search filter for the specified ApplicationSearch object.
     */
    public static String filterForSearch(ApplicationSearch search, LDAPFactory ldapFactory)
      throws DataStoreException
    {
        LDAPCriterionBuilder builder = new LDAPCriterionBuilder(new PassthruAttributeTranslator());


        return (builder.applyCriteriaToAttribute("(objectclass=ctscresourcegroup)", "ctscresourcename", 
                                          search.getNameCriterion(), search.getSecondaryNameCriterion()));
    }

    /**
     * Generates a search filter for the specified AdministrativeGroupSearch object.
     */
    public static String filterForSearch(AdministrativeGroupSearch search, LDAPFactory ldapFactory)
        throws DataStoreException
    {
        // Unlike the passthru overloads, attribute names here go through a translator built from
        // the factory, so "name" need not be the LDAP attribute that is searched.
        LDAPCriterionBuilder builder = new LDAPCriterionBuilder(new AdministrativeGroupAttributeTranslator(ldapFactory));
        StringBuffer filter = new StringBuffer();

        builder.appendCriterionToBuffer("name", search.getNameCriterion(), filter, ldapFactory);
        // Only one criterion is applied to the qualified name attribute: a secondary name
        // criterion wins, and the qualified name criterion is used only when it is null.
        if (search.getSecondaryNameCriterion() != null)
            builder.appendCriterionToBuffer("ctscAdministrativeGroupQualifiedName", search.getSecondaryNameCriterion(), filter, ldapFactory);
        else
            builder.appendCriterionToBuffer("ctscAdministrativeGroupQualifiedName", search.getQualifiedNameCriterion(), filter, ldapFactory);

        // The object class part comes from the administrative group configuration, not from a
        // literal filter.
        return (appendObjectClassFilter(filter, ldapFactory.getAdministrativeGroupConfigData().getFilter()));
    }
        
    /**
     * Generates a search filter for the specified UserPropDefSearch object.
     */
    public static String filterForSearch(UserPropDefSearch search, LDAPFactory ldapFactory)
      throws DataStoreException
    {
        LDAPCriterionBuilder builder = new LDAPCriterionBuilder(new PassthruAttributeTranslator());

        return (builder.applyCriteriaToAttribute("(objectclass=ctscpropertydefinition)", "ctscpropertyname", 
                                        search.getNameCriterion(), search.getSecondaryNameCriterion()));
    }

    /**
     * Generates a search filter for the specified GroupSearch object.
     */
    public static String filterForSearch(GroupSearch search, LDAPFactory ldapFactory)
      throws DataStoreException
    {
        StringBuffer clauseStringBuffer;
        LDAPCriterionBuilder builder = new LDAPCriterionBuilder(new GroupAttributeTranslator(ldapFactory));
        StringBuffer returnStringBuffer;
        String clauseString;
        
        clauseStringBuffer = new StringBuffer();
        
        builder.appendCriterionToBuffer("name", search.getNameCriterion(), clauseStringBuffer, ldapFactory);
        // Both criteria target "name", so when both are set the filter holds two name clauses, and
        // the surrounding "(&...)" requires both to match.
        builder.appendCriterionToBuffer("name", search.getSecondaryNameCriterion(), clauseStringBuffer, ldapFactory);
        returnStringBuffer = new StringBuffer();
        clauseString = clauseStringBuffer.toString();
        
        // Same wrapping as appendObjectClassFilter: with no clauses the configured group filter is
        // returned alone rather than as a one-term AND.
        if (clauseString.length() == 0)
        {
            returnStringBuffer.append(ldapFactory.getGroupConfigData().getFilter());
        }
        else
        {
            returnStringBuffer.append("(&");
            returnStringBuffer.append(ldapFactory.getGroupConfigData().getFilter());
            returnStringBuffer.append(clauseString);
            returnStringBuffer.append(")");
        }

        return (returnStringBuffer.toString());
    }
    
    /**
     * Builds the filter clauses for the basic user attributes of the specified search.
     */
    protected static String buildBasicUserAttributeSearch(AbstractUserSearch search, LDAPCriterionBuilder builder, LDAPFactory ldapFactory)
      throws DataStoreException
    {
        StringBuffer clauseStringBuffer;

        clauseStringBuffer = new StringBuffer();
        // The clauses go into the buffer in this fixed order, and the user ID and secondary name
        // both target "name". The result is bare clause text with no object class wrapper, which
        // callers add.
        builder.appendCriterionToBuffer("firstname", search.getFirstNameCriterion(), clauseStringBuffer, ldapFactory);
        builder.appendCriterionToBuffer("lastname", search.getLastNameCriterion(), clauseStringBuffer, ldapFactory);
        builder.appendCriterionToBuffer("name", search.getUserIDCriterion(), clauseStringBuffer, ldapFactory);
        builder.appendCriterionToBuffer("name", search.getSecondaryNameCriterion(), clauseStringBuffer, ldapFactory);
        builder.appendCriterionToBuffer("email", search.getEmailAddressCriterion(), clauseStringBuffer, ldapFactory);
        builder.appendCriterionToBuffer("certdn", search.getDNCriterion(), clauseStringBuffer, ldapFactory);
        // A date criterion contributes a clause only when the configuration marks its attribute as
        // string comparable; otherwise it is left out without error.
        addDateCriterionIfStringComparible(search.getAccountStartCriterion(), "accountstartdate", clauseStringBuffer, search, builder, ldapFactory);
        addDateCriterionIfStringComparible(search.getAccountEndCriterion(), "accountenddate", clauseStringBuffer, search, builder, ldapFactory);
        // The boolean lockout criterion is turned into a containment criterion for the "LockedOut"
        // value before it is applied to the lockedout attribute.
        if (search.getUserLockoutCriterion() != null)
            builder.appendCriterionToBuffer("lockedout", builder.booleanToContainmentCriterion(search.getUserLockoutCriterion(), "LockedOut"), clauseStringBuffer, ldapFactory);
        
        return (clauseStringBuffer.toString());
    }
    
    /**
     * Does nothing for a null criterion. Otherwise it reads the user configuration for the
     * attribute's date format and time zone, formats the date as text, and appends it through the
     * builder as a StringCriterion.
     */
    private static void addDateCriterionIfStringComparible(DateCriterion dateCriterion, String attributeName,
            StringBuffer clauseStringBuffer, AbstractUserSearch search, LDAPCriterionBuilder builder, LDAPFactory ldapFactory)
            throws DataStoreException
    {
        if (dateCriterion != null)
        {
            LDAPEntityConfigurationData config = ldapFactory.getUserConfigData();
            if (config.isStringComparable(attributeName))
            {
                try
                {
                    // Convert the Date criterion to a String criterion based on the String format from the configuration
                    DateFormat dateFormat = config.mapDateFormat(attributeName);
                    TimeZone timezone = config.mapTimezone(attributeName);
                    // Setting the calendar makes the formatter use the configured zone instead of
                    // the JVM default. For example, midnight UTC on a given day formats as the
                    // previous day in a zone five hours behind UTC.
                    dateFormat.setCalendar(new GregorianCalendar(timezone));
                    String dateString = dateFormat.format(dateCriterion.getDateValue());
                    // The original comparison operator is kept, so only the value changes from a
                    // Date to its formatted string.
                    StringCriterion dateCriterionAsStringCriterion = new StringCriterion(dateCriterion.getOperator(), dateString);
                    builder.appendCriterionToBuffer(attributeName, dateCriterionAsStringCriterion, clauseStringBuffer, ldapFactory);
                }
                catch (NoSuchEntryException nsee)
                {
                    // A missing date format or time zone mapping surfaces as a DataStoreException
                    // that carries only the message, not the original exception.
                    throw new DataStoreException(nsee.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Example: partial "(cn=a)" with "(objectclass=x)" gives "(&(objectclass=x)(cn=a))", while an
     * empty partial filter returns "(objectclass=x)" unchanged.
     */
    protected static String appendObjectClassFilter(StringBuffer partialFilter, String ocFilter)
    {
        StringBuffer returnStringBuffer;
        String clauseString;

        returnStringBuffer = new StringBuffer();
        clauseString = partialFilter.toString();
        
        if (clauseString.length() == 0)
        {
            returnStringBuffer.append(ocFilter);
        }
        else
        {
            returnStringBuffer.append("(&");
            returnStringBuffer.append(ocFilter);
            returnStringBuffer.append(clauseString);
            returnStringBuffer.append(")");
        }

        return (returnStringBuffer.toString());
    }
   
    /**
     * Generates a search filter for the specified AdministrativeUserSearch object.
     */
    public static String filterForSearch(AdministrativeUserSearch search, LDAPFactory ldapFactory)
      throws DataStoreException
    {
        String sAdminUserFilter = "(objectclass=ctscAdministrativeUserContainer)";
        StringBuffer clauseStringBuffer;
        LDAPCriterionBuilder builder;

        clauseStringBuffer = new StringBuffer();
        builder = new LDAPCriterionBuilder(new PassthruAttributeTranslator());
        
        // Both flags are checked against the same keywords attribute, so when both criteria are
        // set a user must satisfy both clauses.
        if (search.getSuperUserCriterion() != null)
            builder.appendCriterionToBuffer("ctscAdministrativeUserKeywords", builder.booleanToContainmentCriterion(search.getSuperUserCriterion(), "SuperUser"), clauseStringBuffer, ldapFactory);
        if (search.getSuperHelpDeskCriterion() != null)
            builder.appendCriterionToBuffer("ctscAdministrativeUserKeywords", builder.booleanToContainmentCriterion(search.getSuperHelpDeskCriterion(), "SuperHelpDesk"), clauseStringBuffer, ldapFactory);

        return (appendObjectClassFilter(clauseStringBuffer, sAdminUserFilter));
    }
    
    /**
     * Generates a search filter for the specified UserSearch object.
     */
    public static String filterForSearch(UserSearch search, LDAPFactory ldapFactory)
      throws DataStoreException
    {
        LDAPCriterionBuilder builder;
        StringBuffer clauseStringBuffer;
        
        // The user translator maps the basic attribute names, such as firstname, through the user
        // configuration.
        builder = new LDAPCriterionBuilder(new UserAttributeTranslator(ldapFactory));
        clauseStringBuffer = new StringBuffer();

        clauseStringBuffer.append(buildBasicUserAttributeSearch(search, builder, ldapFactory));
        
        // switch to use a non-translated builder since the property criterion are transformed before this search is built
        builder = new LDAPCriterionBuilder(new PassthruAttributeTranslator());
        for (Iterator it = search.getAllUserPropertyCriterion().iterator(); it.hasNext(); )
        {
            UserPropertyCriterion criterion = (UserPropertyCriterion)it.next();

            // Property clauses are appended after the basic clauses, in the collection's iteration
            // order, and share the same AND wrapper.
            builder.appendCriterionToBuffer(criterion.getUserPropertyName(), criterion.getCriterion(), clauseStringBuffer, ldapFactory);
        }
        
        return (appendObjectClassFilter(clauseStringBuffer, ldapFactory.getUserConfigData().getFilter()));
    }

    /**
     * Generates a search filter for the specified UserSearch object but only within a set of DNs to search
     * @param search - the user search criteria
     * @param ldapFactory - the LDAP factory
     * @param users - the list of users to search
     * @return - search string
     * @throws DataStoreException
     */
    public static String filterForSearch(UserSearch search, LDAPFactory ldapFactory, Set users)
                throws DataStoreException
    {
        // Build the search filter
        String searchFilter = LDAPSearchBuilder.filterForSearch(search, ldapFactory);
    
        // Build the user filter
        StringBuffer userFilter = new StringBuffer("(&");
        userFilter.append(searchFilter);
        userFilter.append("(|");
        users.size();
        // Each element is cast to String and parsed as a DN. The result has the form
        // "(&userfilter(|(rdn1)(rdn2)...))", so a user must match the search and any one listed
        // RDN.
        for (Iterator usersIt = users.iterator(); usersIt.hasNext();)
        {
            // Convert the DN to the first piece of the DN needed for searching
            String dn = (String)usersIt.next();
            // The leftmost RDN of the DN, e.g. "cn=a" from "cn=a,ou=b", becomes one OR term.
            LdapName name;
            try
            {
                name = new LdapName(dn);
            }
            catch (InvalidNameException ine)
            {
                // A DN that LdapName cannot parse aborts the whole filter build as a
                // DataStoreException.
                throw new DataStoreException(ine.getLocalizedMessage());
            }
            // LdapName numbers RDNs from right to left, so index size-1 is the leftmost one. For
            // "cn=a,ou=b", size is 2 and index 1 is "cn=a".
            Rdn rdn = name.getRdn(name.size() - 1);
            Object value = rdn.getValue();
            // An RDN value that is not a String, such as a binary value, is turned back into its
            // escaped string form before use.
            String dnValue = (value instanceof String) ? (String)value : Rdn.escapeValue(value);

            // Convert the dn to an LDAP filter for the search
            userFilter.append("(");
            userFilter.append(rdn.getType());
            userFilter.append("=");
            // The value is escaped for filter syntax, so characters such as parentheses or
            // asterisks in a name cannot alter the filter's structure.
            userFilter.append(LDAPStore.escapeSearchString(dnValue));
            userFilter.append(")");
        }
        // The first parenthesis closes the OR group and the second closes the outer AND opened
        // with the user filter.
        userFilter.append("))");
        return userFilter.toString();
    }

    /**
     * Generates a search filter for the specified UserSearch object but only for members of the given groups
     * @param search - the user search criteria
     * @param ldapFactory - the LDAP factory
     * @param groups - the list of group DNs the users must be members of
     * @return - search string
     * @throws DataStoreException
     */
  public static String filterForSearch(UserSearch search, LDAPFactory ldapFactory, List groups)
    throws DataStoreException
  {
    // Build the search filter
    String searchFilter = LDAPSearchBuilder.filterForSearch(search, ldapFactory);
    StringBuffer userMemberOfFilter = new StringBuffer("(&");

    userMemberOfFilter.append(searchFilter);
    userMemberOfFilter.append("(|");
    int iTotalGroups = groups.size();
    // Each group DN becomes a memberOf equality term, and the OR means membership in any one
    // listed group is enough. The result is "(&userfilter(|(memberOf=g1)(memberOf=g2)))".
    for (Iterator groupListIt = groups.iterator(); groupListIt.hasNext();)
    {
      String group = (String)groupListIt.next();
      userMemberOfFilter.append("(memberOf=");
      userMemberOfFilter.append(LDAPStore.escapeSearchString(group));
      userMemberOfFilter.append(")");
    }
    // Closes the OR of memberOf terms and then the outer AND around the user filter.
    userMemberOfFilter.append("))");
    return userMemberOfFilter.toString();
  }
    
    
}

package zenvatia.da.ldap.admin.util;

import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;

/**
 * Translates user attribute names used by the interface classes into the
 * LDAP attribute names from the user configuration data.
 */
public class UserAttributeTranslator implements AttributeTranslator
{

    /**
     * The LDAPFactory used by the calling clients
     */
    protected LDAPFactory ldapFactory;

    /**
     * Constructs a new UserAttributeTranslator with the specified LDAPFactory.
     * 
     * @param factory -
     *            the LDAPfactory being used by the clients
     */
    public UserAttributeTranslator(LDAPFactory factory)
    {
        this.ldapFactory = factory;
    }

    /**
     * Translates the given attribute used by the interface elements.
     * 
     * @param internal -
     *            the attribute name of the interface element
     * @return the translated attribute name of the field to search
     */
    public String translateAttribute(String internal)
            throws IllegalArgumentException
    {
        try
        {
            // The interface name is mapped through the user configuration data on every call, not
            // cached here.
            return (ldapFactory.getUserConfigData().mapAttribute(internal));
        }
        catch (NoSuchEntryException nse)
        {
            // The NoSuchEntryException becomes an unchecked IllegalArgumentException, since
            // translateAttribute declares only that exception. The message is kept, but the
            // original is not attached as the cause.
            IllegalArgumentException ex = new IllegalArgumentException(nse
                    .getMessage());
            ex.fillInStackTrace();
            throw ex;
        }
    }
}

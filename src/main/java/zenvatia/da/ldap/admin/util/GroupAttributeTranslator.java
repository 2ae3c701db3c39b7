package zenvatia.da.ldap.admin.util;

import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;

/**
 * Utility class to translate internal group attribute names into external LDAP attribute names.
 * This version simply returns the external name retrieved from the group configuration.
 */
public class GroupAttributeTranslator implements AttributeTranslator {
    
    /**
     * Reference to the LDAPFactory
     */
    protected LDAPFactory ldapFactory;
    
    /**
     * Construct a translator.
     *
     * @param factory the LDAPFactory.
     */
    public GroupAttributeTranslator( LDAPFactory factory ) {
        ldapFactory = factory;
    }
    
    
	/**
	 * Translate the name of an attribute from the internal model to the external LDAP name.
	 *
	 * @param internal the String with the internal model name of the attribute.
	 * @return the String with the LDAP directory name of the attribute.
	 * @exception IllegalArgumentException if the attribute name is not mapped into the LDAP repository.
	 */
	public String translateAttribute(String internal)
	    throws IllegalArgumentException {
		try {
			// Unlike the administrative group translator, there is no pass-through name. Every
			// attribute must have a mapping in the group configuration.
			return ldapFactory.getGroupConfigData().mapAttribute( internal );
		} catch(NoSuchEntryException nse) {
			// A missing mapping becomes the unchecked IllegalArgumentException the interface
			// declares, keeping the original message.
			IllegalArgumentException ex = new IllegalArgumentException(nse.getMessage());
			ex.fillInStackTrace();
			throw ex;
		}
	}
}

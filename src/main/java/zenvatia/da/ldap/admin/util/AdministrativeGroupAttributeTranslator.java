package zenvatia.da.ldap.admin.util;

import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;

/**
 * Utility class to translate internal admin group attribute names into external LDAP attribute names.
 * This version simply returns the external name retrieved from the administrative group configuration.
 */
public class AdministrativeGroupAttributeTranslator implements AttributeTranslator {
    /**
     * Reference to the LDAPFactory
     */
    protected LDAPFactory ldapFactory;
    
    /**
     * Construct a translator.
     *
     * @param factory the LDAPFactory.
     */
    public AdministrativeGroupAttributeTranslator( LDAPFactory factory ) {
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
        // The qualified name is returned unchanged without consulting the configuration, so it
        // needs no mapping entry.
        try {
        	// the qualified name attribute is used unmapped
        	if( "ctscAdministrativeGroupQualifiedName".equals( internal )) {
        		return internal;
        	}
        	return ldapFactory.getAdministrativeGroupConfigData().mapAttribute( internal );
        } catch(NoSuchEntryException nse) {
            // The interface allows only IllegalArgumentException, so a missing mapping becomes
            // one. LDAPCriterionBuilder rewraps it as DataStoreException.
            IllegalArgumentException ex = new IllegalArgumentException(nse.getMessage());
            ex.fillInStackTrace();
            throw ex;
        }
    }
}

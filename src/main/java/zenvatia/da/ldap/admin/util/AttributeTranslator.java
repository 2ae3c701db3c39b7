package zenvatia.da.ldap.admin.util;

/**
 * Interface for translating logical attribute names to physical (i.e. ldap-based) attribute names.
 * Provides a generic mechanism by which the mapping between attributes as represented by User objects and the
 * underlying repository can be resolved.
 *
 */
public interface AttributeTranslator {
    /**
     * Returns the mapped external (LDAP) attribute of the given internal (User) attribute.
     * 
     * @param internal the internal attribute name.
     * @return the external attribute name.
     * @exception IllegalArgumentException if the attribute is not mapped.
     */
    public String translateAttribute(String internal) throws IllegalArgumentException;
}

package zenvatia.da.ldap.admin.util;

/**
 * An AttributeTranslator that passes attribute names through unchanged.
 */
public class PassthruAttributeTranslator implements AttributeTranslator
{

    /**
     * Returns the given attribute name unchanged.
     * 
     * @param internal -
     *            the attribute name of the interface element
     * @return the same attribute name
     */
    public String translateAttribute(String internal)
            throws IllegalArgumentException
    {
        // This never throws, and a null name comes back as null.
        return internal;
    }
}

package zenvatia.da.auth;

import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This class is used to retrieve information from the Property Definition
 * objects that administrators configure for policy entitlement and
 * information assignment.
 *
 */
public abstract class PropertyDefinition extends UniqueObject {
    private static PropertyDefinitionFactory getFactory() {
        return AuthDA.getInstance().getPropertyDefinitionFactory();
    }

    /**
     * Looks up a definition by entity class and name together. A missing entry is reported as
     * NoSuchEntryException, not null.
     */
    public static PropertyDefinition getPropertyDefinitionByName(EntityClass entityClass, String propertyDefinitionName)
            throws DataStoreException, NoSuchEntryException {
        return getFactory().getPropertyDefinitionByName(entityClass, propertyDefinitionName);
    }

    /** The value of the <code>name</code> property. */
    protected String name = null;
    /**
     * These fields keep their initial values, null or false, until a subclass assigns them, since
     * this class has no setters.
     */
    protected String definitionType = null;
    protected EntityClass entityClass = null;
    protected boolean isExportable = false;
    protected boolean isExternal = false;
    protected String providerName = null;
    protected boolean isMultiValued = false;

    /**
     * Returns the value of the <code>name</code> property.
     * 
     * @return the value of the <code>name</code> property
     */
    public String getName() {
        return name;
    }

    /**
     * Returns null unless a subclass has assigned entityClass.
     */
    public EntityClass getEntityClass() {
        return entityClass;
    }

    /**
     * Returns the value of the <code>definitionType</code> property.
     *
     * @return the value of the <code>definitionType</code> property
     */
    public String getDefinitionType() {
        return definitionType;
    }

    /**
     * Returns the value of the <code>isExportable</code> property.
     *
     * @return the value of the <code>isExportable</code> property
     */
    public boolean isExportable() {
        return isExportable;
    }
    
    /**
     * Returns the value of the <code>isExternal</code> property.
     *
     * @return the value of the <code>isExternal</code> property
     */
    public boolean isExternal() {
        return isExternal;
    }
    
    /**
     * Returns the value of the <code>isMultiValued</code> property.
     *
     * @return the value of the <code>isMultiValued</code> property
     */
    public boolean isMultiValued() {
        return isMultiValued;
    }

    /**
     * Returns the value of the <code>providerName</code> property.
     *
     * @return the value of the <code>providerName</code> property
     */
    public String getProviderName() {
        return providerName;
    }


    /**
     * Returns a <code>String</code> representation of this object.
     * 
     * @return a <code>String</code> representation of this object
     */
    public String toString() {
        // Only the name is printed, so definitions with the same name under different entity
        // classes print identically.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Property Definition");
        stringBuffer.append(" / Name = ");
        stringBuffer.append(name);
        return stringBuffer.toString();
    }
}

package zenvatia.da.auth;

import java.util.List;

import zenvatia.da.auth.factory.ResourceGroupFactory;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This class is used to retrieve information from the Resource Group objects
 * that the policies apply to.
 *
 */
public abstract class ResourceGroup extends Resource
{
    private static ResourceGroupFactory getFactory() {
	return AuthDA.getInstance().getResourceGroupFactory();
    }

    public static ResourceGroup getByName(String name)
	throws DataStoreException, NoSuchEntryException
    {
	return getFactory().getResourceGroupByName(name);
    }

    /**
     * Returns the group that contains the given resource. Absence is reported as
     * NoSuchEntryException.
     */
    public static ResourceGroup getForResource(Resource resource)
	throws DataStoreException, NoSuchEntryException
    {
	return getFactory().getResourceGroupForResource(resource);
    }

    /**
     * Returns all resource groups held by the store.
     */
    public static List getResourceGroups()
    throws DataStoreException, NoSuchEntryException 
    {
        return getFactory().getResourceGroups();
    }

    /** The value of the <code>name</code> property. */
    protected String name = null;

    /**
     * Returns the value of the <code>name</code> property.
     *
     * @return the value of the <code>name</code> property
     */
    public String getName() { return name; }

    /**
     * Returns a <code>String</code> representation of this object.
     *
     * @return a <code>String</code> representation of this object
     */
    public String toString() {
	StringBuffer stringBuffer = new StringBuffer();
	stringBuffer.append("ResourceGroup: ");
	stringBuffer.append("name = ");
	stringBuffer.append(name);
	return stringBuffer.toString();
    }

    protected List propDefList = null;
    /**
     * Returns the field as held, not a copy, and null until a subclass assigns it. The declared
     * exceptions leave room for overriding subclasses.
     */
    public List getPropertyDefinitions() throws DataStoreException, NoSuchEntryException {
    	return propDefList;
    }
}

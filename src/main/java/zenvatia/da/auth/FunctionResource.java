package zenvatia.da.auth;

import java.util.List;

import zenvatia.da.auth.factory.FunctionResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This class is used to retrieve information from the Function Resource
 * objects that comprise policy resources.
 *
 */
public abstract class FunctionResource extends Resource
{
    private static FunctionResourceFactory getFactory() {
	return AuthDA.getInstance().getFunctionResourceFactory();
    }

    /**
     * The result is typed as Resource, so callers must cast it to reach getFunctionName.
     */
    public static Resource getByUniqueIdentifier(UniqueIdentifier uid)
	throws DataStoreException, NoSuchEntryException
    {
	return getFactory().getFunctionResourceByUniqueIdentifier(uid);
    }

    /**
     * Looks up a function by name within the given resource group. A missing entry is reported as
     * NoSuchEntryException.
     */
    public static Resource getByName(ResourceGroup resourceGroup,
				     String functionName)
	throws DataStoreException, NoSuchEntryException
    {
	return getFactory().getFunctionResourceByName(resourceGroup,
						      functionName);
    }

    /**
     * Returns all function resources that belong to the group.
     */
    public static List getForResourceGroup(ResourceGroup resourceGroup)
	throws DataStoreException, NoSuchEntryException
    {
	return getFactory().getFunctionResourcesForResourceGroup(resourceGroup);
    }

    /** The value of the <code>functionName</code> property. */
    protected String functionName = null;

    /** The value of the <code>applicationName</code> property. */
    protected String applicationName = null;

    /**
     * Returns the value of the <code>functionName</code> property.
     *
     * @return the value of the <code>functionName</code> property
     */
    public String getFunctionName() {
	return functionName;
    }

    /**
     * Returns a <code>String</code> representation of this object.
     *
     * @return a <code>String</code> representation of this object
     */
    public String toString() {
	// applicationName has no getter; toString is the only place in this class that reads it.
	StringBuffer stringBuffer = new StringBuffer();
	stringBuffer.append("Function Resource: application = ");
	stringBuffer.append(applicationName);
	stringBuffer.append(", function name = ");
	stringBuffer.append(functionName);
	return stringBuffer.toString();
    }
}

package zenvatia.da.auth;

import java.util.List;

import zenvatia.da.auth.factory.EntitlementFactory;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This class is used to retrieve information from the
 * <code>Entitlement</code> objects that comprise policies.
 *
 */
public abstract class Entitlement extends UniqueObject
{
    private static EntitlementFactory getFactory() {
	return AuthDA.getInstance().getEntitlementFactory();
    }

    /**
     * Returns the entitlement the store holds for this entity on this resource. When there is
     * none, NoSuchEntryException is thrown rather than null returned.
     */
    public static Entitlement getForResource(Entity entity,
					     Resource resource)
	throws NoSuchEntryException, DataStoreException 
    {
	return getFactory().getEntitlementForResource(entity, resource);
    }
    
    /**
     * Returns the entitlements reached through the entity's parent groups. expandCutoffLevel is
     * passed unchanged to the factory. Unlike getForResource, this declares only
     * DataStoreException.
     */
    public static List getForParentGroups(Entity entity,Resource resource,int expandCutoffLevel) 
        throws DataStoreException {
        return getFactory().getForParentGroups(entity,resource,expandCutoffLevel);
    }

    /** The value of the <code>allowEntitlement</code> property. */
    protected boolean allowEntitlement;

    /**
     * Returns <code>true</code> if this <code>Entitlement</code> is the
     * <code>allowEntitlement</code> type, <code>false</code> if
     * it is the <code>denyEntitlement</code> type.
     *
     * @return the value of the <code>allowEntitlement</code> property
     */
    public boolean isAllowEntitlement() { return allowEntitlement; }

    /**
     * Returns a <code>String</code> representation of this object.
     *
     * @return a <code>String</code> representation of this object
     */
    public String toString() {
	// Only the allow/deny flag is printed; the uid is left out.
	StringBuffer stringBuffer = new StringBuffer();
	stringBuffer.append("Entitlement: isAllowEntitlement = ");
	stringBuffer.append(allowEntitlement);
	return stringBuffer.toString();
    }
}

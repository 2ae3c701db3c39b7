/*
 * Answers every EntitlementFactory query for virtual users without consulting any store: the four
 * identifier and entity-resource lookups throw NoSuchEntryException with one shared message, the
 * entitlement check reports false, and the parent-group query yields an empty list. The only state
 * is that message, so one instance can serve any number of callers.
 */
package zenvatia.da.auth.factory;

import java.util.ArrayList;
import java.util.List;

import zenvatia.da.auth.Entitlement;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Returns uncommittable Entitlements for {@link VirtualUser VirtualUsers}
 * 
 * @see {@link VirtualUser}
 */
public class VirtualEntitlementFactory implements EntitlementFactory
{
    /**
     * Shared by all four throwing lookups, so a caller catching NoSuchEntryException sees the same
     * text whatever it asked for.
     */
    private final String EXCEPTION_MSG = "virtual users cannot use explicit entitlements";
    
    /**
     * @see zenvatia.da.auth.factory.EntitlementFactory#getEntitlementByUniqueIdentifier(zenvatia.da.common.UniqueIdentifier)
     */
    public Entitlement getEntitlementByUniqueIdentifier(UniqueIdentifier uid) throws NoSuchEntryException
    {
        // The uid is never read; no identifier, null included, resolves to an entitlement here.
        throw new NoSuchEntryException(EXCEPTION_MSG);
    }

    /**
     * @see zenvatia.da.auth.factory.EntitlementFactory#getEntitlementForResource(zenvatia.da.auth.Entity, zenvatia.da.auth.Resource)
     */
    public Entitlement getEntitlementForResource(Entity entity, Resource resource) throws NoSuchEntryException
    {
        // Throws instead of returning null, so callers must catch NoSuchEntryException for every
        // entity and resource pair.
        throw new NoSuchEntryException(EXCEPTION_MSG);
    }

    /**
     * @see zenvatia.da.auth.factory.EntitlementFactory#getEntityUIDForEntitlementUID(zenvatia.da.common.UniqueIdentifier)
     */
    public UniqueIdentifier getEntityUIDForEntitlementUID(UniqueIdentifier entitlementUID) throws NoSuchEntryException
    {
        throw new NoSuchEntryException(EXCEPTION_MSG);
    }

    /**
     * @see zenvatia.da.auth.factory.EntitlementFactory#getResourceUIDForEntitlementUID(zenvatia.da.common.UniqueIdentifier)
     */
    public UniqueIdentifier getResourceUIDForEntitlementUID(UniqueIdentifier entitlementUID) throws NoSuchEntryException
    {
        throw new NoSuchEntryException(EXCEPTION_MSG);
    }

    /**
     * @see zenvatia.da.auth.factory.EntitlementFactory#doesEntityHaveEntitlements(zenvatia.da.auth.Entity)
     */
    public boolean doesEntityHaveEntitlements(Entity entity)
    {
    	return false; // virtual users cannot have entitlements
    }

    /**
     * @see zenvatia.da.auth.factory.EntitlementFactory#getForParentGroups(zenvatia.da.auth.Entity, zenvatia.da.auth.Resource, int)
     */
    public List getForParentGroups(Entity entity, Resource resource, int level)
    {
        // A new list on each call, so a caller adding to it changes no other caller's result; the
        // level is not read.
        return new ArrayList();
    }
}

package zenvatia.da.admin;

import java.util.List;

import zenvatia.da.admin.factory.EntitlementFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;

/**
 * This is the base class for all entitlements. An entitlement is defined by
 * an entity (subject), the resource (object) and an allow flag.
 */
public abstract class Entitlement
    extends Policy
{
    public Entitlement()
    {
    }

    private static EntitlementFactory getFactory()
    {
        return AdminDA.getInstance().getEntitlementFactory();
    }

    private String name = null;

    /**
     * Create a new entitlement
     * @param resource
     * @param entity
     * @return
     * @throws DataStoreException
     * @throws DuplicateEntryException
     * @throws PermissionDeniedException
     */
    public static Entitlement create(Resource resource,
                                     Entity entity,
                                     ClientUser clientUser)
        throws DataStoreException, DuplicateEntryException, PermissionDeniedException
    {
        if(canCreate(resource, entity, clientUser))
        {
            Entitlement entitlement = getFactory().createEntitlement(resource, entity);
            entitlement.setClientUser(clientUser);
            return entitlement;
        }
        else
        {
            throw new PermissionDeniedException("Insufficient permissions to create policy");
        }
    }

    /**
     * Get the Entitlement by Resource and Entity
     * @param resource
     * @param entity
     * @return
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public static Entitlement getEntitlement(Resource resource, Entity entity, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        Entitlement entitlement =  getFactory().getEntitlement(resource, entity);
        entitlement.setClientUser(clientUser);
        if(canView(entitlement, clientUser))
        {
            return entitlement;
        }
        else
        {
            throw new NoSuchEntryException("No entry for policy");
        }
    }

    /**
     * Return the Entitlements for a given entity
     * @param entity
     * @return
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public static List getForEntity(Entity entity, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getEntitlementsForEntity(entity, clientUser);
    }

    /**
     * Return the Entitlements for a given Resource
     * @param resource
     * @return
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public static List getForResource(Resource resource, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getEntitlementsForResource(resource, clientUser);
    }


    /**
     * Static check for create
     * @param resource
     * @param entity
     * @throws DataStoreException
     * @return
     */
    public static boolean canCreate( Resource resource,
                                     Entity entity,
                                     ClientUser clientUser)
      throws DataStoreException
    {
       // Only ownership of the resource is checked; the entity's administrative group plays no
       // part in create permission.
       return clientUser.isSystemUser() ||
          clientUser.getAdministrativeUser().isSuperUser() ||
          (clientUser.isAncestorOf(resource) &&
          clientUser.getAdministrativeRole().getModifyApplication());
    }

    public static boolean canView( Entitlement entitlement, ClientUser clientUser)
        throws DataStoreException
    {
        if(clientUser.isSystemUser() || clientUser.getAdministrativeUser().isSuperUser())
        {
            return true;
        }

        Entity entity = null;
        Resource resource = null;
        ResourceGroup resourceGroup = null;
        try
        {
            // Entity and resource are loaded as SYSTEM_USER so the lookup is not blocked by the
            // caller's own view rights. Visibility is decided explicitly afterwards.
            entitlement.setClientUser(ClientUser.SYSTEM_USER);
            entity = entitlement.getEntity();
            resource = entitlement.getResource();
            try
            {
                // A failure to load the resource group is ignored, and visibility is still decided
                // from the entity and resource.
                resourceGroup = resource.getResourceGroup();
            }
            catch(DataStoreException dse){}
        }
        catch (DataStoreException dse)
        {
            throw dse;
        }
        finally
        {
            // This runs on every path, returning the entitlement and whatever was loaded to the
            // caller's identity. getEntity caches the entity without rebinding it, so without this
            // step it would keep acting as SYSTEM_USER.
            entitlement.setClientUser(clientUser);
            if(entity != null)
            {
                entity.setClientUser(clientUser);
            }
            if(resource != null)
            {
                resource.setClientUser(clientUser);
            }
            if(resourceGroup != null)
            {
                resourceGroup.setClientUser(clientUser);
            }
        }


        // Public entitlements are visible to everyone. Otherwise the caller must be able to view
        // the entity and must be an ancestor of the resource's group. getEntity returns the entity
        // cached above.
        return entitlement.isPublic() ||
            (Entity.canView(entitlement.getEntity(), clientUser) &&
             clientUser.isAncestorOf(entitlement.getResource()));
    }

    public boolean isPublic()
        throws DataStoreException
    {
        // An entitlement is public only when both its resource and its entity are public.
        return getResource().isPublic() && getEntity().isPublic();
    }

    public boolean inAdministrativeGroup(AdministrativeGroup adminGroup)
        throws DataStoreException
    {
        try
        {
            // This is true only when entity and resource both belong to adminGroup. A missing
            // group on either side gives false.
            return getEntity().getAdministrativeGroup().equals(adminGroup) &&
                   getResource().getAdministrativeGroup().equals(adminGroup);
        }
        catch (NoSuchEntryException nse)
        {
            return false;
        }
    }

    protected Entity entity = null;
    protected UniqueIdentifier entityUID = null;
    /**
     * Gets the entity of this Entitlement. This is specified when the entitlement is created.
     * @throws DataStoreException   If a datastore error occurs.
     * @return The entity of this Entitlement.
     */
    public Entity getEntity()
        throws DataStoreException
    {
        if(entity == null)
        {
            try
            {
                // The entity is loaded once from entityUID, and a missing entity surfaces as
                // DataStoreException. Unlike ApplicationURL.getWebServer, the cached entity is not
                // rebound to the current client user here.
                entity = Entity.getByUniqueIdentifier(entityUID, getClientUser());
            }
            catch(NoSuchEntryException e)
            {
                throw new DataStoreException(e.getLocalizedMessage());
            }
        }


        return entity;
    }

    protected boolean allowEntitlement = true;
    /**
     * Gets the allow flag of this Entitlement. This is specified by the administrator
     * or resource allocator when creating an Entitlement for an entity.
     * @throws DataStoreException   If a datastore error occurs.
     * @return The allow flag of this Entitlement;
     */
    public boolean isAllowEntitlement()
        throws DataStoreException
    {
        return allowEntitlement;
    }
    /**
     * Sets the allow flag for this Entitlement.
     * @throws DataStoreException   If a datastore error occurs.
     * @throws PermissionDeniedException    If the user isn't authorized.
     */
    public void setAllowEntitlement(boolean allow)
        throws DataStoreException, PermissionDeniedException
    {
        // Passing the current value is allowed without modify rights; only an actual change is
        // refused.
        if(!canModify() && allow != allowEntitlement)
        {
            //User attempted to change the value
            throw new PermissionDeniedException("Insufficient permission to modify policy");
        }

        allowEntitlement = allow;
    }

    /**
     * Return "entitlement"
     * @return
     */
    public String getPolicyType()
    {
        return "entitlement";
    }
    /**
     * Gets the "name" of this Policy. This is not a stored name, but is provided for display.
     * The name consists of the policy type, entity type, entity name, resource type,
     * resource name and allow flag.
     * @throws DataStoreException   If a datastore error occurs.
     * @return The "name".
     */
    public String getName()
        throws DataStoreException
    {
        // The name is built once and cached, so a later setAllowEntitlement does not change the
        // returned string. For example, entity type "user", name "ops", resource type "url",
        // resource name "P/docs" and allow true give "entitlement::user::ops url::P/docs::true".
        // With no resource, each of the two resource parts becomes "*::" followed by "::".
        if(name == null)
        {
            StringBuffer buf = new StringBuffer(256);
            Resource resource = getResource();

            buf.append(getPolicyType()).append("::");
            buf.append(getEntity().getType()).append("::");
            buf.append(getEntity().getName()).append(" ");
            buf.append(resource == null ? "*::" : resource.getResourceType()).append("::");
            buf.append(resource == null ? "*::" : resource.getResourceName()).append("::");
            buf.append(allowEntitlement ? "true" : "false");

            name = buf.toString();
        }
        return name;
    }
};

package zenvatia.api.adaptors.objects;

import zenvatia.api.client.impl.EntityChangeImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * An entity adaptor, which is nearly the same as a user
 * adaptor... (these two classes should reuse more code?)
 */

public class APIEntityAdaptor extends APIOwnableAdaptor {

    private Entity entity;

    /**
     * The primary key of this entity
    */
    protected byte[] uniqueIDBytes;

    /**
     * The name of this entity
     */
    protected String name;

    /**
     * The base class records the object before it is cast to Entity here, so both hold the same
     * reference.
     */
    public void setAdaptedObject(Object o)
    {
        super.setAdaptedObject(o);
        entity = (Entity) o;
    }

    /**
     * A no-arg constructor
     */
    public APIEntityAdaptor()
    {
    }

    /**
     * A constructor
     */
    public APIEntityAdaptor(Entity anEntity)
    {
        // This goes through the overridable setter, so subclasses such as the group adaptor apply
        // their own type check here.
        setAdaptedObject(anEntity);
    }

    /**
     * Get the primary key of this entity
     */
    public byte[] getUniqueIdentifierBytes()
    {
        return uniqueIDBytes;
    }

    /**
     * Get the name of this entity
     */
    public String getName()
    {
        return name;
    }

    /**
     * Read this object in from the client.
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // The key's position depends on isVersionSafeToFlush: after the base fields when true,
        // before them otherwise. writeObject uses the same test, so both sides must agree.
        if ( isVersionSafeToFlush() )
        {
            super.readObject(inStream);
            uniqueIDBytes = inStream.readBytes();
        }
        else
        {
            uniqueIDBytes = inStream.readBytes();
            super.readObject(inStream);
        }
        name = inStream.readString();

        // An entity name is required; null or empty is rejected with RC_BAD_ARGS.
        if ((name == null) || name.length() == 0)
            throw new APICommandException(APICommandException.RC_BAD_ARGS, "Entity name cannot be null or of zero length.");
    }

    /**
     * Send this entity back to the client
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        	try
	        {
            // Same ordering rule as readObject; changing one branch without the matching one in
            // readObject breaks the stream.
            if ( isVersionSafeToFlush() )
            {
                super.writeObject(outStream);
                outStream.writeBytes(entity.getUniqueIdentifier().toByteArray());
            }
            else
            {
                outStream.writeBytes(entity.getUniqueIdentifier().toByteArray());
                super.writeObject(outStream);
            }
	          outStream.writeString(entity.getName());
        	}
        	catch (DataStoreException dse)
        	{
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                                          "Failed to fetch entity attributes in writeObject()");
          }
    }

    /**
     * Get the adapted object.
     */
    public Object getAdaptedObject()
    {
        return entity;
    }

    /**
     * Apply entity change information (the user has changed something)
     */

    public void modifyEntityData(Entity entity, EntityChangeImpl entityChange,
        ClientUser clientUser) throws DataStoreException, PermissionDeniedException,
            InvalidTypeException
    {
        // public state change
        if (entityChange.getPublic() != null)
            entity.setPublic(entityChange.getPublic().booleanValue());

        // administrative group change from null to non-null
        if (entityChange.getAdministrativeGroup() != null)
        {
            try
            {
                // The group is resolved as the given client user; a group that cannot be found is
                // reported as a permission failure.
                UniqueIdentifier dalID = UniqueIdentifier.fromClientUID(entityChange.getAdministrativeGroup());
                AdministrativeGroup adminGroup = AdministrativeGroup.getByUniqueIdentifier(dalID, clientUser);
                entity.setAdministrativeGroup(adminGroup);
            }
            catch (NoSuchEntryException nse)
            {
                throw new PermissionDeniedException("No permissions for administrative group");
            }
        }
    }

}

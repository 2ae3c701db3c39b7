package zenvatia.api.adaptors.objects;

import zenvatia.api.client.impl.ExplicitEntitlementImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Resource;
import zenvatia.da.exception.DataStoreException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * An Explicit entitlement adaptor
 */

public class APIExplicitEntitlementAdaptor extends APIAdaptor {

    /**
     * Set by the constructor or setAdaptedObject; writeObject dereferences it directly, so it must
     * be non-null before writing.
     */
    protected Entitlement adaptedEntitlement;
    
    /**
     * The strategy key for this adaptor.
     */
    public static final String STRATEGY_KEY = "ExplicitEntitlement";

    /**
     * The primary key of this explicit entitlement
    */
    protected byte[] uniqueIDBytes;

    /**
     * Entitlement Allow attr
     */
    protected boolean isAllow;

    /**
     * Simple no-arg constructor
     */
    public APIExplicitEntitlementAdaptor()
    {
        super();
    }

    /**
     * A constructor
     */
    public APIExplicitEntitlementAdaptor(Entitlement anExplicitEntitlement)
    {
        adaptedEntitlement = anExplicitEntitlement;
    }

    /**
     * Set the adaptedObject
     *
     */
    public void setAdaptedObject(Object o)
    {
        if (o instanceof Entitlement)
            adaptedEntitlement = (Entitlement) o;
        else
            throw new APICommandException(APICommandException.RC_INVALID_TYPE,
                                          "Attempt to return " + o.getClass() + " as an entitlement");
    }

    /**
     * Get the primary key of this explicit entitlement
     */
    public byte[] getUniqueIdentifierBytes()
    {
        return uniqueIDBytes;
    }

	/**
	 * Get the allow attribute of this entitlement
	 */
	public boolean getAllow() {
        return isAllow;
	}


    /**
     * Read this object in from the client.
     */
    public void readObject(ISerializedInputStream inStream)
    {
		super.readObject(inStream);
        // Stream order is key, allow flag, then an int resource type, the same order writeObject
        // emits.
        uniqueIDBytes = inStream.readBytes();
        isAllow = inStream.readBoolean();
        // entitlement type, not used here
        inStream.readInt();
	}

	/**
  	 * Send this entitlement back to the client.
	 */
	public void writeObject(ISerializedOutputStream outStream)
	{
		super.writeObject(outStream);
		try {
			outStream.writeBytes(adaptedEntitlement.getUniqueIdentifier().toByteArray());
			outStream.writeBoolean(adaptedEntitlement.isAllowEntitlement());
			// The type int is chosen by the resource's class: function, URL or application
			// entitlement.
			Resource protectedResource = adaptedEntitlement.getResource();
			// write the resource type
			if (protectedResource instanceof ApplicationFunction)
			{
				outStream.writeInt(ExplicitEntitlementImpl.FUNCTION_ENTITLEMENT);
			}
			if (protectedResource instanceof ApplicationURL)
			{
				outStream.writeInt(ExplicitEntitlementImpl.URL_ENTITLEMENT);
			}
			if (protectedResource instanceof Application)
			{
				outStream.writeInt(ExplicitEntitlementImpl.APPLICATION_ENTITLEMENT);
			}
		} catch (DataStoreException dse) {
			// Any data store failure while reading the entitlement becomes RC_TRANSPORT_ERROR.
			throw new APICommandException(
				APICommandException.RC_TRANSPORT_ERROR,
				dse.toString());
		}
	}

    /**
     * Get the adapted object.
     */
    public Object getAdaptedObject()
    {
        return adaptedEntitlement;
    }
}

package zenvatia.api.adaptors.objects;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * APIAdaptor for a ServerTree object. There is a vector adaptor for this object.
 *
 * Tree ID
 * URI
 * Description
 */
public class APIServerTreeAdaptor extends APIOwnableAdaptor
{

    /**
     * Strategy key returned by getStrategykey.
     */
    public static final String STRATEGY_KEY = "ServerTree";

    /**
     * Dummy constructor.
     *
     *@param aServerTree The ServerTree to use for the adaptor.
     *@return None
     */
	public APIServerTreeAdaptor( OwnedURL aServerTree )
	{
		// Goes through setAdaptedObject so that both this class and APIOwnableAdaptor hold the
		// OwnedURL. writeObject needs both.
		this.setAdaptedObject(aServerTree);
	}

    /**
     * Another dummy constructor.
     *
     *@param None
     *@return None
     */
	public APIServerTreeAdaptor()
	{

	}
	
	/**
     * Sets the adapted object.
     *
     *@param o The Object adaptor to set as the adapted object.
     *@return None
     */
	public void setAdaptedObject( Object o )
	{
        // Must run so the inherited writeObject can reach the ownable fields.
        super.setAdaptedObject( o );
		serverTree = (OwnedURL) o;
	}
	
	/**
     * Gets the URI of this ServerTree.
     *
     *@param None
     *@return String. The URI.
     */	
	public String getURI()
	{
		return uri;
	}

    /**
     * Gets the unique ID for this ServerTree as a bytestream.
     *
     *@param None
     *@return byte[]
     */
	public byte[] getUniqueIdentifierBytes()
	{
		return uniqueIDBytes;
	}

    /**
     * Gets the description of this ServerTree.
     *
     *@param None
     *@return String. Description
     */
	public String getDescription()
	{
		return description;
	}

    /**
     * Reads the ServerTree object from the stream.
     * @param inStream Input Stream
     * @throws APICommandException
     * return None
     */
	public void readObject(ISerializedInputStream inStream)
	{
        // Have to handle the different versions differently depending upon whether an API flush
        // occurred between the version of the server and the version of the client.
        if( isVersionSafeToFlush() )
        {
            // In this branch the inherited fields come before the ID. writeObject applies the same
            // isVersionSafeToFlush test, so both ends agree on the order.
            super.readObject(inStream);
            // Read the ServerTree's ID.
            uniqueIDBytes = inStream.readBytes();
        }
        else
        {
            // Otherwise the ID comes before the inherited fields. Swapping these two calls
            // misreads the stream.
            uniqueIDBytes = inStream.readBytes();
            super.readObject(inStream);
        }

        // Read the ServerTree's URI.
        uri = inStream.readString();
        // If the URI is null, then throw an API Command Exception because
        // the URI cannot be null.
        if( uri == null || uri.length() == 0 )
        {
            // Code 13 rejects an absent or empty URI, and the description is then never read.
            throw new APICommandException(APICommandException.RC_BAD_ARGS,
                            "Server Tree URI cannot be null or of zero length.");
        }

        // Read the description.  The flush is not dependent upon the optionality
        // of the attribute itself.
        description = inStream.readString();
	}

    /**
     * Writes the ServerTree object to the stream.
     * @param outStream Output Stream
     * throws APICommandException
     * return None
     */
	public void writeObject(ISerializedOutputStream outStream)
	{
		try
		{
            // Have to handle the different versions differently depending upon whether an API flush
			// occurred between the version of the server and the version of the client.
			if( isVersionSafeToFlush() )
			{
				super.writeObject(outStream);
				// Write the ServerTree's ID.
				outStream.writeBytes(serverTree.getUniqueIdentifier().toByteArray());
			}
			else
			{
				// Mirrors the ID-first order that readObject expects when the version is not safe
				// to flush.
				outStream.writeBytes(serverTree.getUniqueIdentifier().toByteArray());
			   super.writeObject(outStream);
			}   

            // Write the ServerTree's URI.
			outStream.writeString(serverTree.getURI());

            // Write the description.
			try
			{
                // Write out the description.  The flush is not dependent upon the optionality
                // of the attribute itself.
                outStream.writeString(serverTree.getDescription());
			}
			catch(NoSuchEntryException nse)
			{
                // There is no description.
				outStream.writeString("");
			}
		}
        // Throw an API Command Exception if there is some problem with the data store.
		catch (DataStoreException dse)
		{
			// Data store errors from any write above, including the inherited one, surface as code
			// 5.
			throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, dse.toString());
		}
	}

    /**
     * Gets the object that is being adapted.
     * @param None
     * return Object.
     */
	public Object getAdaptedObject()
	{
		return (Object) serverTree;
	}
    
    
    /**
     * Strategy key for this adaptor.
     *
     *@param None
     *@return String. Keyword STRATEGY_KEY
     */
    public String getStrategykey()
    {
        return STRATEGY_KEY;
    }

	/** Holder variable for the adapted object. */
    private OwnedURL serverTree;

    /** URI of the server tree. */
	protected String uri;
	
	/** Unique ID. */
	protected byte[] uniqueIDBytes;

    /** Description of the object. */
	protected String description;
}

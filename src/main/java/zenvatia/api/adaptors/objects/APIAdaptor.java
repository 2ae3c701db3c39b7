package zenvatia.api.adaptors.objects;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.api.adaptors.APIWithOptionsAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.command.APICommandException;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * The superclass for all API object adaptors.
 */
	public class APIAdaptor extends APIWithOptionsAdaptor 
	implements IAPIAdaptor {

	/**
	 * Null until setClientProxy() is called or getClientProxy() fills it in on first use.
	 */
	protected APIClientProxy clientProxy;
			
	public void setClientProxy(APIClientProxy proxy) {
		clientProxy = proxy;
	}	
				
	/**
	 * Get the APIClientProxy instance that is managing the adaptor's current read/write operation.
	 * If none has been set, APIClientProxy.getLocal() is called to obtain the
	 * currently active APIClientProxy, which is then kept in this adaptor.
	 *  @see zenvatia.api.server.APIClientProxy#getLocal()
	 */
	public APIClientProxy getClientProxy() {
		if (clientProxy == null) {
			clientProxy = APIClientProxy.getLocal();
		}
		return clientProxy;
	}

	/**
	 * sets the adapted object
	 * @throws APICommandException
	 */
	public void setAdaptedObject(Object o) {
				
		// Subclasses must override this; the base adaptor holds no object, so any call here fails
		// with RC_INVALID_TYPE.
		throw new APICommandException(APICommandException.RC_INVALID_TYPE,
			"Can't serialize abstract object!");
	}

	/**
	 * gets the adapted object
	 * @throws APICommandException
	 */
	public Object getAdaptedObject() {
		
		throw new APICommandException(APICommandException.RC_INVALID_TYPE,
			"Can't serialize abstract object!");
	}

	/**
	 * Stays 0 unless readObject() reads a value, which only happens when isVersionSafeToFlush() is
	 * true.
	 */
	protected int flushMode = 0;
	
	public int getFlushMode() {
		return flushMode;
	}
	
	public void fillInPersistent(PersistentObject obj) {

		obj.setFlushMode(getFlushMode());
	}
								
	public void readObject(ISerializedInputStream inStream) {

		// The flush mode comes first in the stream, so subclasses must call super.readObject()
		// before reading their own fields.
		if (isVersionSafeToFlush())
			flushMode = inStream.readInt();
	}	
	
	/**
	 * Writes nothing, so subclasses calling super.writeObject() add no bytes to the stream.
	 */
	public void writeObject(ISerializedOutputStream outStream) {
		// intentionally left blank
	}
	
	public boolean isVersionSafeToFlush() {
	
		// For example, versions 1-4 and 6 and later return true, while version 0 and version 5
		// return false.
		APIClientProxy proxy = getClientProxy();
		
		// The flush mode is exchanged with protocol version 1 and later, except version 5
	    if ( (proxy.versionAtLeast(ProtocolVersion.ADMIN_FLUSHAWARE_501) 
	    		&& !proxy.versionEquals(ProtocolVersion.BASE_55)) )
	    	return true;
	    else
	    	return false;
	}

	public void validate(APIClientProxy proxy) {
	}
		
	/**
	 * called on the server after de-serializing and filling out
	 * a PersistentObject
	 */
	public void save(APIClientProxy proxy) 
		throws DataStoreException, PermissionDeniedException, 
					DuplicateEntryException
	{
		// The adapted object must be a PersistentObject. The client user is set before save() so
		// the save runs as that user.
		PersistentObject po = (PersistentObject)getAdaptedObject();
		po.setClientUser(proxy.getClientUser());
		po.save();
	}

	/**
	 * Read a count followed by that many byte arrays.
	 */
	protected LinkedList readByteArray(ISerializedInputStream inStream) {
		LinkedList byteArrayList = new LinkedList();
		
		// Read the number of arrays
		int byteArrayCount = inStream.readInt();		        
        // A count of zero or less gives an empty list.
        for ( int i = 0; i < byteArrayCount; i++ ) {
        	byte[] byteArray = inStream.readBytes();
        	byteArrayList.add(byteArray);
        }
        
        // Return the list
        return byteArrayList;
	}
	
	
	/** 
	 * Creates UIDs out of byte[]s, such as the list returned by readByteArray
	 */
	protected List uidListFromByteArrayList(List byteArrayList) 
			throws InvalidTypeException
	{
		LinkedList uids = new LinkedList();
			Iterator i = byteArrayList.iterator();
			while (i.hasNext()) {			
				// Order is kept. One unparseable array throws InvalidTypeException and the partial
				// list is dropped.
				UniqueIdentifier uid = UniqueIdentifier.fromByteArray( (byte[])i.next() );	
				uids.add(uid);
			}	
		return uids;
	}
	
}

package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.DuplicateObjectException;
import zenvatia.api.client.IAdministrativeGroup;
import zenvatia.api.client.IOwnable;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.command.read.specific.GetObjAdminGroupRelClientCmd;
import zenvatia.api.client.command.write.PutObjectInAdminGroupClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * APIObject must mix-in ownable functionality. To this end,
 * this abstract class accomplishes this, extending APIObjectImpl
 * and implementing the IOwnable interface
 *
 * @see zenvatia.api.client.impl.APIObjectImpl
 * @see zenvatia.api.client.impl.EntityImpl
 */
public abstract class OwnableImpl
    extends APIObjectImpl
    implements IOwnable
{
	/**
	 * Starts as an empty array so writeObject has bytes to write before any group is known.
	 */
	protected byte[]  adminGroupPK_ = new byte[0];
    protected boolean isPublic_;

    private IAdministrativeGroup myAdminGroup_ = null;

    /**
     * Constructor to use when reading an object from a stream.
     */
    public OwnableImpl()
    {
        super();
    } // OwnableImpl()

    /**
     * Constructor to use when reading an object from a stream.
     *
     * @param aSocket the socket on which this object resides
     */
    public OwnableImpl(Socket aSocket)
    {
        super(aSocket);
    } // OwnableImpl(Socket)

    /**
     * Constructor to be used when specifying values for an object that
     * has not been saved as yet.
     *
     * @param aSocket the socket on which this object exists
     * @param aName the name of this object
     * @param isPublic <CODE>true</CODE> if this object is publicly visible
     */
    public OwnableImpl(Socket aSocket, String aName, boolean isPublic)
    {
        super(aSocket, (byte[]) null, aName);

        isPublic_ = isPublic;
    } // OwnableImpl(Socket, String, boolean)

    /**
     * Constructor to be used when specifying values for an object that
     * is in the process of being created.
     *
     * @param aSocket the socket on which this object exists
     * @param primaryKey the primary key of this object (usually set null)
     * @param aName the name of this object
     * @param isPublic <CODE>true</CODE> if this object is publicly visible
     */
    public OwnableImpl(Socket aSocket,
                       byte[] primaryKey, String aName, boolean isPublic)
    {
        super(aSocket, primaryKey, aName);

        isPublic_ = isPublic;
    } // OwnableImpl(Socket, byte[], String, boolean)

    /**
     * Returns the public status of this ownable object.
     *
     * @return <CODE>true</CODE> if this object is publicly visible
     */
    public boolean isPublic()
    {
        return isPublic_;
    } // isPublic()

    /**
     * Set the public status of this ownable object.
     *
     * @param isPublic <CODE>true</CODE> to set as publicly visible
     */
    public void setPublic(boolean isPublic)
    {
        isPublic_ = isPublic;
    } // setPublic(boolean)

    /**
     * Retrieve this ownable object's administration group name.
     *
     * @exception IOException A communications failure occurs.
     * @exception ObjectNotFoundException An object was missing.
     * @exception TransportException Occurs if a protocol violation is found.
     *
     * @return user administration group name
     *
     * @see IAdministrationGroup#getName
     */
    public String getAdministrativeGroupName()
      throws IOException, ObjectNotFoundException, TransportException
    {
    	// if version >= 10 call aGroup.getQualifiedName() else call aGroup.getName
    	String qName = null;
    	// Peers at version 10 or later supply the qualified name, older ones the plain name. On
    	// the newer path any APIException is reported as a TransportException with the cause kept.
    	if (ConnectionState.versionAtLeast(ProtocolVersion.ADMIN_60)) {
    		try {
    			qName = getAdministrativeGroup().getQualifiedName();
    		} catch (APIException e) { // getAdministrativeGroup() or getQualifiedName() failed
    			throw new TransportException(
					"API call failed unexpectedly: the connection may no longer be valid.",
					e);
    		}
    	} else {
    		qName = getAdministrativeGroup().getName();
    	}
    	return qName;
    } // getAdministrativeGroupName()

    /**
     * Retrieve this ownable object's administration group.
     *
     * @exception IOException A communications failure occurs.
     * @exception ObjectNotFoundException An object was missing.
     * @exception TransportException Occurs if a protocol violation is found.
     *
     * @return user administration group
     *
     * @see IAdministrationGroup
     * @see zenvatia.api.client.impl.EntityImpl#getAdministrativeGroup
     */
    public IAdministrativeGroup getAdministrativeGroup()
      throws IOException, ObjectNotFoundException, TransportException
    {
        // The lazy fetch and the cache update run under the socket's monitor, so two callers on
        // the same connection do not both fetch or see a half-updated state.
        synchronized (getSocket())
        {
            // Last ditch retrieval
            if (myAdminGroup_ == null)
            {
                // Fetched from the server only while nothing is cached. Afterwards the cached
                // group is reused, and its key is copied back into adminGroupPK_ on every call.
                myAdminGroup_ = sendGetAdminGroupCmd();
            }

            // Now adjust objects state
            adminGroupPK_ = ((APIObjectImpl) myAdminGroup_).getPrimaryKeyBytes();

            return myAdminGroup_;
        } // synchronized (getSocket())
    } // getAdministrativeGroup()

    /**
     * Set this ownable object's associated administration group.
     *
     * @exception IOException A communications failure occurs.
     * @exception ObjectNotFoundException An object was missing.
     * @exception TransportException Occurs if a protocol violation is found.
     * @param anAdministrativeGroup user association administration group
     *
     * @see IAdministrationGroup
     * @see zenvatia.api.client.impl.EntityImpl#getAdministrativeGroup
     */
    public void setAdministrativeGroup(IAdministrativeGroup anAdministrativeGroup)
      throws IOException, ObjectNotFoundException, TransportException
    {
        // Changes only the local fields; nothing is sent to the server here.
        synchronized (getSocket())
        {
            // Adjust local state only
            myAdminGroup_ = anAdministrativeGroup;
            adminGroupPK_ = ((APIObjectImpl) anAdministrativeGroup).getPrimaryKeyBytes();
        } // synchronized (getSocket())
    } // setAdministrativeGroup

    /**
     * Use to send a obtain an administration group associated to a
     * ownable object.
     *
     * @exception IOException A communications failure occurs.
     * @exception ObjectNotFoundException An object was missing.
     * @exception TransportException Occurs if a protocol violation is found.
     *
     * @return user administration group
     *
     * @see IAdministrationGroup
     * @see zenvatia.api.client.impl.EntityImpl#getAdministrativeGroup
     */
    private IAdministrativeGroup sendGetAdminGroupCmd()
      throws IOException, ObjectNotFoundException, TransportException
    {
        IAdministrativeGroup myAdminGroup = null;

        try
        {
            // The reply is stored under the name given here and read back with the same name
            // below.
            execute(new GetObjAdminGroupRelClientCmd(getPrimaryKeyBytes(),
                                                     getObjectType()),
                    "AdministrativeGroup");

            myAdminGroup = (IAdministrativeGroup) getRetObj("AdministrativeGroup");

            return myAdminGroup;
        } // try
        catch (TransportException e)
        {
            // The narrower catches come before APIException so these types pass through unchanged.
            // Any other APIException becomes a TransportException with the cause kept.
            throw e;
        } // catch (TransportException e)
        catch (ObjectNotFoundException e)
        {
            throw e;
        } // catch (ObjectNotFoundException e)
        catch (APIException e) 
        {
			throw new TransportException(
				"API call failed unexpectedly: the connection may no longer be valid.",
				e);			
        }
    } // sendGetAdminGroupCmd()

    /**
     * Command to use to put a object within an administration group.
     *
     * @exception IOException A communications failure occurs.
     * @exception ObjectNotFoundException An object was missing.
     * @exception DuplicateObjectException An object is not unique.
     * @exception TransportException Occurs if a protocol violation is found.
     * @param anAdministrativeGroup user association administration group
     *
     * @see IAdministrationGroup
     * @see zenvatia.api.client.impl.EntityImpl#getAdministrativeGroup
     */
    private void sendSetAdminGroupCmd(IAdministrativeGroup anAdministrativeGroup)
      throws IOException, ObjectNotFoundException, TransportException,
      DuplicateObjectException
    {
        try
        {
      		// Sends the group's key together with this object's type and key. Exception handling
      		// follows the same pass-through-then-wrap order as sendGetAdminGroupCmd.
      		execute(new PutObjectInAdminGroupClientCmd(
      			((APIObjectImpl) anAdministrativeGroup).getPrimaryKeyBytes(),
      			getObjectType(),
      			getPrimaryKeyBytes()));
        } // try
        catch (TransportException e)
        {
            throw e;
        } // catch (TransportException e)
        catch (ObjectNotFoundException e)
        {
            throw e;
        } // catch (ObjectNotFoundException e)
        catch (DuplicateObjectException e)
        {
            throw e;
        } // catch (DuplicateObjectException e)
        catch (APIException e) 
        {
			throw new TransportException(
				"API call failed unexpectedly: the connection may no longer be valid.",
				e);			
        }
    } // sendSetAdminGroupCmd()

    public void readObject(ISerializedInputStream inStream)
    {
        // Read order must match writeObject: superclass fields first, then the admin group key,
        // then the public flag.
        super.readObject(inStream);

        adminGroupPK_ = inStream.readBytes();
        isPublic_ = inStream.readBoolean();
    } // readObject(ISerializedInputStream)

    /**
     * Using the passed in <CODE>ISerializedOutputStream</CODE> this method
     * writes the current state of this <CODE>IAPIObject</CODE> to disk
     * so that it can be re-instantiated (or persisted to disk if the end point
     * is a file?). It is expected that all implementors will
     * call <CODE>super.writeObject</CODE> first so that all fields of the
     * parents of the object inserting itself are written.
     *
     * @param outStream The <CODE>ISerializedOutputStream</CODE> used to write
     * the state of <CODE>IAPIObject</CODE>.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        super.writeObject(outStream);

        outStream.writeBytes(adminGroupPK_);
        outStream.writeBoolean(isPublic_);
    } // writeObject(ISerializedOutputStream)
} // OwnableImpl

package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.DuplicateObjectException;
import zenvatia.api.client.IChild;
import zenvatia.api.client.IGroup;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.InvalidTypeException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.write.CreateGroupClientCmd;
import zenvatia.api.client.command.write.DeleteEntityClientCmd;
import zenvatia.api.client.command.write.SaveGroupClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * Client-side Group. Child additions and removals are queued locally as primary keys and go out
 * only with the next write. The readonly flag blocks a save only after the name or description
 * actually changed.
 */
public class GroupImpl extends EntityImpl implements IGroup
{
    /**
     * Byte-array primary keys waiting for the next write. writeObject sends both lists and then
     * empties them.
     */
    protected Vector addedChildren = new Vector();
    protected Vector removedChildren = new Vector();

    /**
     * Set only by readObject, and only when the peer is at protocol version 5 or later; otherwise
     * it stays false.
     */
    private boolean isGroupReadonly = false;
    /**
     * True once setName or setDescription has changed a value. Reset after every construction,
     * read and write.
     */
    private boolean fieldsModified = false;


    public GroupImpl()
    {
        super();

        fieldsModified = false;
    } // GroupImpl()

     /**
     * Constructor to use when reading a Group from a stream or when creating
     * a Group. Creating it in an unsaved state with this constructor, then
     * calling the relationship creation methods before saving it may result
     * in an invalid state and an exception when you try to save the Group.
     *
     * @param   aSocket        the socket on which this Group resides
     */
    public GroupImpl(Socket aSocket)
    {
        super(aSocket);

        fieldsModified = false;
    } // GroupImpl(Socket)

    /**
     * Constructor used specify values for an unsaved Group
     *
     * @param aSocket the socket on which this object exists
     * @param aName the name of this Group
     * @param isPublic <CODE>true</CODE> if this object is publicly visible
     * @param aDescription a description of this Group
     */
    public GroupImpl(Socket aSocket, String aName, boolean isPublic,
                     String aDescription)
    {
        super(aSocket, null, aName, isPublic);
        setDescription(aDescription);

        // setDescription above marks the group modified when the value differs, so the flag is
        // cleared here and a newly built group starts unmodified.
        fieldsModified = false;
    } // GroupImpl(Socket, String, boolean, String)


    /**
     * Used to get the representation of the Java object type.
     *
     * @return the representation of the Java object type
     */
    public String getObjectType()
    {
        return "Group";
    } // getObjectType()

    /**
     * Used to get the representation of the Java object Vector type.
     *
     * @return the representation of the Java object Vector type
     */
    public String getVectorType()
    {
        return "GroupVector";
    } // getVectorType()

    /**
     * A Group may have child relationships with Users and Groups. These
     * objects can be obtained using the get methods appropriate to each one.
     *
     * @see IGroup#getUserChildren
     * @see IGroup#getGroupChildren
     */
    public String getChildType()
    {
        return "User";
    } // getChildType()

    /**
     * A Group may be a child of Groups. These objects can be obtained using
     * the getParents() method.
     *
     * @see IGroup#getParents
     */
    public String getParentType()
    {
        return "Group";
    } // getParentType()

    public String getChildVectorType()
    {
        return "UserVector";
    } // getChildVectorType()

    public String getParentVectorType()
    {
        return "GroupVector";
    } // getParentVectorType()

    /**
      * Adds a User or Group to this Group.
      *
      * <p>
      * Note that the addition of the child is not complete until the save
      * method is called again. No validation of the added child occurs
      * prior to the save() call.
      *
      * @param aChild User or Group to add.
      *
      * @exception IOException
      * @exception TransportException
      * @exception ObjectNotFoundException
      * @exception DuplicateObjectException
      * @exception InvalidTypeException
      *
      * @see IEntity#getChildType
      * @see IEntity#addChild
      */
    public void addChild(IChild aChild)
    throws IOException, TransportException, ObjectNotFoundException,
        DuplicateObjectException, InvalidTypeException
    {
        // The cast requires an EntityImpl; any other IChild implementation fails with
        // ClassCastException.
        EntityImpl entityImpl = (EntityImpl) aChild;

        byte[] key = entityImpl.getPrimaryKeyBytes();

        // A pending removal of the same child (matched by the key's contents) is only withdrawn;
        // otherwise the key is queued.
        if (!removeKey(removedChildren, key))
            addedChildren.addElement(key);
    } // addChild(IChild)

    /**
      * Removes a User or Group from this Group.
      *
      * <p>
      * Note that the removal of the child is not complete until the save
      * method is called again. No validation of the removed child
      * occurs prior to the save() call.
      *
      * @param aChild User or Group to remove.
      *
      * @exception IOException
      * @exception TransportException
      * @exception ObjectNotFoundException
      * @exception InvalidTypeException
      *
      * @see IEntity#getChildType
      * @see IEntity#removeChild
      */
     public void removeChild(IChild aChild)
     throws IOException, TransportException, ObjectNotFoundException,
     	InvalidTypeException
     {
         EntityImpl entityImpl = (EntityImpl) aChild;

         byte[] key = entityImpl.getPrimaryKeyBytes();

         // Mirror of addChild: a pending addition (matched by the key's contents) is only
         // withdrawn; otherwise the key is queued for removal.
         if (!removeKey(addedChildren, key))
             removedChildren.addElement(key);
     } // removeChild(IChild)

    /**
     * Returns an ISparseData object that can be used to obtain this Group's
     * parent Groups.
     *
     * @see IEntity#getParents
     */
    public ISparseData getParents()
    {
        // The three relationship views differ only in strategy name and element type strings. Each
        // command is bound to this group's object type and primary key.
        return new SparseDataImpl
            (getSocket(),
             "Group",
             "GroupVector",
             new GetNumOfRelObjsClientCmd("getChildParentSDStrategy",
                                          getObjectType(),
                                          getPrimaryKeyBytes()),
             new GetObjByRelIndexClientCmd("getChildParentSDStrategy",
                                           getObjectType(),
                                           getPrimaryKeyBytes(),
                                           -1),
             new GetObjsByRelRangeClientCmd("getChildParentSDStrategy",
                                            getObjectType(),
                                            getPrimaryKeyBytes(),
                                            -1, -1),
             new GetByRelNameClientCmd("getChildParentSDStrategy",
                                       getObjectType(),
                                       getPrimaryKeyBytes(),
                                       null),
             new GetByRelNamesClientCmd("getChildParentSDStrategy",
                                        getObjectType(),
                                        getPrimaryKeyBytes(),
                                        null)
                              );
    } // getParents()

    /**
     * Returns an ISparseData object that can be used to obtain this Group's
     * child Users.
     *
     * @see IEntity#getChildren
     * @see zenvatia.api.IGroup#getUserChildren
     * @see zenvatia.api.IGroup#getGroupChildren
     */
    public ISparseData getUserChildren()
    {
        return new SparseDataImpl
            (getSocket(),
             "User",
             "UserVector",
             new GetNumOfRelObjsClientCmd("getUsersInGroupSDStrategy",
                                          getObjectType(),
                                          getPrimaryKeyBytes()),
             new GetObjByRelIndexClientCmd("getUsersInGroupSDStrategy",
                                           getObjectType(),
                                           getPrimaryKeyBytes(),
                                           -1),
             new GetObjsByRelRangeClientCmd("getUsersInGroupSDStrategy",
                                            getObjectType(),
                                            getPrimaryKeyBytes(),
                                            -1, -1),
             new GetByRelNameClientCmd("getUsersInGroupSDStrategy",
                                       getObjectType(),
                                       getPrimaryKeyBytes(),
                                       null),
             new GetByRelNamesClientCmd("getUsersInGroupSDStrategy",
                                        getObjectType(),
                                        getPrimaryKeyBytes(),
                                        null)
                              );
    } // getUserChildren()

    /**
     * Returns an ISparseData object that can be used to obtain this Group's
     * child Groups.
     *
     * @see IEntity#getChildren
     * @see zenvatia.api.IGroup#getUserChildren
     * @see zenvatia.api.IGroup#getGroupChildren
     */

    public ISparseData getGroupChildren()
    {
        return new SparseDataImpl
            (getSocket(),
             "Group",
             "GroupVector",
             new GetNumOfRelObjsClientCmd("getGroupsInGroupSDStrategy",
                                          getObjectType(),
                                          getPrimaryKeyBytes()),
             new GetObjByRelIndexClientCmd("getGroupsInGroupSDStrategy",
                                           getObjectType(),
                                           getPrimaryKeyBytes(),
                                           -1),
             new GetObjsByRelRangeClientCmd("getGroupsInGroupSDStrategy",
                                            getObjectType(),
                                            getPrimaryKeyBytes(),
                                            -1, -1),
             new GetByRelNameClientCmd("getGroupsInGroupSDStrategy",
                                       getObjectType(),
                                       getPrimaryKeyBytes(),
                                       null),
             new GetByRelNamesClientCmd("getGroupsInGroupSDStrategy",
                                        getObjectType(),
                                        getPrimaryKeyBytes(),
                                        null)
                              );
    } // getGroupChildren()

    /**
     * return a command to cause the creation of the entity
     */
    protected IAPIClientCommand getCreateCmd()
    {
        // Creation carries only the name.
        return new CreateGroupClientCmd(getName());
    } // getCreateCmd()

    /**
     * Called by the save() method to get a command that will cause this object to be save.
     *
     * @return the IAPIClientCommand to cause this object to be saved
     */
    protected IAPIClientCommand getSaveCmd()
    {
        return new SaveGroupClientCmd(getName(), getPrimaryKeyBytes());
    } // getSaveCmd()

    /**
     * Used to get a command that can be used for deleting an object from
     * persistence.
     *
     * @return  IAPIClientCommand to cause this objects deletion
     */
    protected IAPIClientCommand getDeleteCmd()
    {
        return new DeleteEntityClientCmd(getPrimaryKeyBytes());
    } // getDeleteCmd()


    /**
     * Validates the Group information to be saved on the back end.
     *
     * @exception APIException the group object is readonly
     * @exception BadArgumentException group name is null
     */
    protected void validate() throws APIException
    {
        // A readonly group can still be saved while name and description are unchanged, for
        // example to send queued child changes.
        if (isGroupReadonly && fieldsModified)
        {
            throw new APIException("Groups are read-only.");
        }

        if ((getName() == null) || getName().length() == 0)
        {
            throw new BadArgumentException
                ("Group name cannot be null or of zero length.");
        }
    } // validate()


    /**
     * Writes primary keys of entities from <CODE>keyVector</CODE> to <CODE>outStream</CODE>.
     *
     * @param outStream The <CODE>ISerializedOutputStream</CODE> to which to write.
     * @param keyVector A <CODE>Vector</CODE> of primary keys of entities to be
     * written to disk.
     */
	protected void writePrimaryKeys(ISerializedOutputStream outStream,
									Vector keyVector)
	{
		// Layout is an int count followed by each key; an empty vector writes just the count 0.
		outStream.writeInt(keyVector.size());

        for (int i = 0; i < keyVector.size(); i++)
        {
            byte[] byteArray = (byte[]) keyVector.elementAt(i);
			outStream.writeBytes(byteArray);
        } // for (int i = 0; i < keyVector.size(); i++)
	} // writePrimaryKeys(ISerializedOutputStream, Vector)


    /**
     * Reads this objects information from an object stream.
     *
     * @param inStream stream encapsulating the contents of this object
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // Read order must match what the server sends: superclass fields, description, then the
        // readonly flag on version 5 and later.
        super.readObject(inStream);

        setDescription(inStream.readString());

        // Older peers do not send the flag, so it keeps its current value.
        if (ConnectionState.versionAtLeast(ProtocolVersion.BASE_55))
        {
            isGroupReadonly = inStream.readBoolean();
        }

        // setDescription above marks the group modified, but loading from the stream is not a
        // modification.
        fieldsModified = false;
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

        // After the superclass fields come the description, then the added keys, then the removed
        // keys; readers depend on this order.
        outStream.writeString(getDescription());

        writePrimaryKeys(outStream, addedChildren);
        writePrimaryKeys(outStream, removedChildren);

        // Queued child changes are sent once. After clearing, a second write carries no child
        // changes.
        addedChildren.clear();
        removedChildren.clear();

        fieldsModified = false;
    } // writeObject(ISerializedOutputStream)


    /**
     * Set group state to be modified.
     */
    private void setGroupModified()
    {
    	if (! fieldsModified)
    	{
        	fieldsModified = true;
    	}
    } // setGroupModified()

    /**
     * Sets the name of this object. The name of this obect must follow certain rules about character composition.
     * The name must be a unique value within the name space defined by the object tree on which it resides.
     * Failure to specify a valid name will prohibit this object from being saved using the <CODE>save()</CODE>
     * method resulting in an <CODE>APIException to be thrown.
     *
     * @param aName The ZENVATIA friendly name of this object.
     */
    public void setName(String aName)
    {
    	// The old value is read before super.setName so that the flag is set only when the name
    	// really changes; assigning the same name leaves the group unmodified.
    	String myName = super.getName();

        if (isNewValue(myName, aName))
        {
        	setGroupModified();
		}

        super.setName(aName);
    } // setName(String)

    /**
     * Sets the description of this object. There are currently no rules on the composition of the value of the
     * <CODE>String</CODE> passed in.
     *
     * @param aDescription String containing a description of this object.
     */
    public void setDescription(String aDescription)
    {
        String myDescription = super.getDescription();

        // Same rule as setName: an unchanged description does not mark the group modified.
        if (isNewValue(myDescription, aDescription))
        {
        	setGroupModified();
    	}

        super.setDescription(aDescription);
    } // setDescription(String)
} // GroupImpl

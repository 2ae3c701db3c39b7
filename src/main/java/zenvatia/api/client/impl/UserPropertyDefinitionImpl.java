package zenvatia.api.client.impl;

import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IUserPropertyDefinition;
import zenvatia.api.client.OperationNotApplicableException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.write.CreateUserPropertyDefinitionClientCmd;
import zenvatia.api.client.command.write.DeleteUserPropertyDefinitionClientCmd;
import zenvatia.api.client.command.write.SaveUserPropertyDefinitionClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * Implement IUserPropertyDefinition interface.
 */
public class UserPropertyDefinitionImpl extends OwnableImpl implements IUserPropertyDefinition {

	/**
	 * Integer property type.
	 */
	private int myType_;

	/**
	 * Definition source.
	 */
	private String mySource_ = "LOCAL";

	/**
	 * Whether this property can be read-only.
	 */
	private boolean readOnly_ = false;

	/**
	 * Whether this property can be helpdeskaccessible.
	 */
	private boolean helpDeskAccessible_ = false;

	/**
	 * Whether this property can be exportable.
	 */
	private boolean exportable_ = false;
	/**
	 * These three fields travel only on protocol version 5 or later. On older connections they are
	 * reset to defaults by readObject.
	 */
	private boolean multiValued = false;
	private boolean external = false;
	private String providerName = null;

	/**
	 * Default constructor.
	 */
	public UserPropertyDefinitionImpl() {

	}

	/**
	 * Constructor.
	 */
	public UserPropertyDefinitionImpl(Socket aSocket) {

		super(aSocket);
	}

	/**
	 * Constructor.
	 * 
	 * @param aSocket
	 *            Socket.
	 * @param aType
	 *            Definition Type.
	 * @param aName
	 *            Definition Name.
	 * @param aDescription
	 *            Definition Description.
	 * @param isPublic
	 *            Indicates whether or not definition can be seen by users.
	 * @param isHelpDeskAccessible
	 *            Indicates whether or not definition can be seen by help desk personnel.
	 * @param isExportable
	 *            Indicates whether or not definition can be exported
	 * @param readOnly
	 *            Indicates whether or not definition can be used by administrators only.
	 */
	public UserPropertyDefinitionImpl(Socket aSocket, int aType, String aName, String aDescription,
			boolean isPublic, boolean isHelpDeskAccessible, boolean isExportable, boolean readOnly) {

		// Defaults to a single-valued definition.
		this(aSocket, aType, aName, aDescription, isPublic, isHelpDeskAccessible, isExportable,
				readOnly, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param aSocket
	 *            Socket.
	 * @param aType
	 *            Definition Type.
	 * @param aName
	 *            Definition Name.
	 * @param aDescription
	 *            Definition Description.
	 * @param isPublic
	 *            Indicates whether or not definition can be seen by users.
	 * @param isHelpDeskAccessible
	 *            Indicates whether or not definition can be seen by help desk personnel.
	 * @param isExportable
	 *            Indicates whether or not definition can be exported
	 * @param readOnly
	 *            Indicates whether or not definition can be used by administrators only.
	 * @param isMultiValued
	 *            Indicates whether multi values are allowed.
	 */
	public UserPropertyDefinitionImpl(Socket aSocket, int aType, String aName, String aDescription,
			boolean isPublic, boolean isHelpDeskAccessible, boolean isExportable, boolean readOnly,
			boolean isMultiValued) {

		// Defaults to a non-external definition with no provider name.
		this(aSocket, aType, aName, aDescription, isPublic, isHelpDeskAccessible, isExportable,
				readOnly, isMultiValued, false, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param aSocket
	 *            Socket.
	 * @param aType
	 *            Definition Type.
	 * @param aName
	 *            Definition Name.
	 * @param aDescription
	 *            Definition Description.
	 * @param isPublic
	 *            Indicates whether or not definition can be seen by users.
	 * @param isHelpDeskAccessible
	 *            Indicates whether or not definition can be seen by help desk personnel.
	 * @param isExportable
	 *            Indicates whether or not definition can be exported
	 * @param readOnly
	 *            Indicates whether or not definition can be used by administrators only.
	 * @param isMultiValued
	 *            Indicates whether multi values are allowed.
	 * @param isExternal
	 *            Indicates whether or not this is external.
	 * @param providerName
	 *            The provider name.
	 */
	public UserPropertyDefinitionImpl(Socket aSocket, int aType, String aName, String aDescription,
			boolean isPublic, boolean isHelpDeskAccessible, boolean isExportable, boolean readOnly,
			boolean isMultiValued, boolean isExternal, String providerName) {

		super(aSocket);
		// Assigned directly, bypassing the created-state check in setValueType.
		myType_ = aType;
		setName(aName);
		setDescription(aDescription);
		setPublic(isPublic);
		setHelpDeskAccessible(isHelpDeskAccessible);
		setReadOnly(readOnly);
		setExportable(isExportable);
		multiValued = isMultiValued;
		external = isExternal;
		this.providerName = providerName;
	}

	/**
	 * @return Returns whether multi values are allowed.
	 */
	public boolean isMultiValued() {

		return multiValued;
	}

	/**
	 * Sets whether multi values are allowed.
	 * 
	 * @param multiValued
	 *            allows multi values.
	 */
	public void setMultiValued(boolean multiValued) {

		this.multiValued = multiValued;
	}

	/**
	 * Get the Resource type.
	 * 
	 * @return Resource type.
	 */
	public String getObjectType() {

		return "UserPropertyDefinition";
	}

	/**
	 * Get the Resource vector type.
	 * 
	 * @return Resource vector type.
	 */
	public String getVectorType() {

		return "UserPropertyDefinitionVector";
	}

	/**
	 * @return Returns the value type for this property.
	 */
	public int getValueType() {
		return myType_;
	}

	/**
	 * Set the value type of value.
	 */
	public void setValueType(int aType) {
		// Only allowed while notCreated() holds. Afterwards it throws
		// OperationNotApplicableException.
		if ( !notCreated() )
			throw new OperationNotApplicableException ("The ValueType cannot be set after the Definition has been created.");
		myType_ = aType;
	}
	
	/**
	 * Get Definition source.
	 */
	public String getSource() {

		return mySource_;
	}

	/**
	 * Set Definition source.
	 */
	public void setSource(String aSource) {

		mySource_ = aSource;
	}

	/**
	 * Whether or not this property can be Help desk accessible.
	 */
	public boolean isHelpDeskAccessible() {

		return helpDeskAccessible_;
	}

	/**
	 * Set whether or not this prperty can be Help desk Accessible.
	 */
	public void setHelpDeskAccessible(boolean helpDeskAccessible) {

		helpDeskAccessible_ = helpDeskAccessible;
	}

	/**
	 * Whether or not this property can be read only.
	 */
	public boolean isReadOnly() {

		return readOnly_;
	}

	/**
	 * Set whether or not this property can be read only.
	 */
	public void setReadOnly(boolean readOnly) {

		readOnly_ = readOnly;
	}

	/**
	 * Whether or not this property can be exportable.
	 */
	public boolean isExportable() {

		return exportable_;
	}

	/**
	 * Set whether or not this prperty can be Exportable.
	 */
	public void setExportable(boolean exportable) {

		exportable_ = exportable;
	}

	/**
	 * @return Returns if it is external userproperty.
	 */
	public boolean isExternal() {

		return external;
	}

	/**
	 * Sets the external.
	 * 
	 * @param external
	 *            is external definition.
	 */
	public void setExternal(boolean external) {

		this.external = external;
	}

	/**
	 * @return Returns the provider name.
	 */
	public String getProviderName() {

		return providerName;
	}

	/**
	 * Sets the provider name.
	 * 
	 * @param providerName
	 *            Provider name.
	 */
	public void setProviderName(String providerName) {

		this.providerName = providerName;
	}

	/**
	 * @see zenvatia.api.client.impl.APIObjectImpl#getCreateCmd()
	 */
	protected IAPIClientCommand getCreateCmd() {

		return new CreateUserPropertyDefinitionClientCmd(getName());
	}

	/**
	 * @see zenvatia.api.client.impl.APIObjectImpl#getSaveCmd()
	 */
	protected IAPIClientCommand getSaveCmd() {

		return new SaveUserPropertyDefinitionClientCmd(getName(), getPrimaryKeyBytes());
	}

	/**
	 * @see zenvatia.api.client.impl.APIObjectImpl#getDeleteCmd()
	 */
	protected IAPIClientCommand getDeleteCmd() {

		return new DeleteUserPropertyDefinitionClientCmd(getPrimaryKeyBytes());
	}

	/*
	 * Checks that the definition has a name.
	 */
	protected void validate() throws APIException {
		// Null and empty names are rejected. A name of only spaces passes.
		if (getName() == null || getName().length() == 0) {
			throw new BadArgumentException(
					"User Property Definition name cannot be null or of zero length.");
		}
	}

	/**
	 * Method for populating data in the instantiated object.
	 */
	public void readObject(ISerializedInputStream inStream) {

		// Whether the primary key comes before or after the superclass fields depends on the
		// connection. writeObject must take the same branch, or every later field is misread.
		if (ConnectionState.isVersionSafeToFlush()) {
			super.readObject(inStream);
			this.setPrimaryKey(inStream.readBytes());
		}
		else {
			this.setPrimaryKey(inStream.readBytes());
			super.readObject(inStream);
		}
		// The order must match writeObject exactly: name, type, description, source, read-only,
		// exportable, help-desk-accessible.
		this.setName(inStream.readString());
		myType_ = inStream.readInt();
		this.setDescription(inStream.readString());
		this.setSource(inStream.readString());
		this.setReadOnly(inStream.readBoolean());
		this.setExportable(inStream.readBoolean());
		this.setHelpDeskAccessible(inStream.readBoolean());

		// Read multivalued, external and provider for versions 5 and after.
		if (ConnectionState.versionAtLeast(ProtocolVersion.BASE_55)) {
			multiValued = inStream.readBoolean();
			external = inStream.readBoolean();
			providerName = inStream.readString();
		}
		else {
			// Reset explicitly so an object that is read again does not keep values from an
			// earlier version 5 read.
			multiValued = false;
			external = false;
			providerName = null;
		}

	}

	/**
	 * Method for writing data in the instantiated object to the output stream.
	 */
	public void writeObject(ISerializedOutputStream outStream) {

		if (ConnectionState.isVersionSafeToFlush()) {
			super.writeObject(outStream);
			outStream.writeBytes(this.getPrimaryKeyBytes());
		}
		else {
			outStream.writeBytes(this.getPrimaryKeyBytes());
			super.writeObject(outStream);
		}

		outStream.writeString(getName());
		outStream.writeInt(this.getValueType());
		outStream.writeString(getDescription());
		outStream.writeString(this.getSource());
		outStream.writeBoolean(this.isReadOnly());
		outStream.writeBoolean(this.isExportable());
		outStream.writeBoolean(this.isHelpDeskAccessible());

		// Write multivalued, external and provider for versions 5 and after.
		if (ConnectionState.versionAtLeast(ProtocolVersion.BASE_55)) {
			// Omitted before version 5, so older peers receive exactly the fields they read.
			outStream.writeBoolean(multiValued);
			outStream.writeBoolean(external);
			// providerName may be null here.
			outStream.writeString(providerName);
		}
	}
}

/*
 * Holds one administrative role on the client: its name, description, parent group key and name,
 * and 22 privilege flags, each exposed through a getter and setter pair. readObject and
 * writeObject move the full state across the server stream in one fixed field order, so the two
 * must always change together. The create, save and delete command factories hand the role to the
 * inherited persistence logic. Users are attached through the user object, which queues the change
 * and is then saved, while getAdministrativeUsers reads the reverse relation lazily through a
 * sparse data set.
 */
package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IAdministrativeGroup;
import zenvatia.api.client.IAdministrativeUser;
import zenvatia.api.client.IAdministrator;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.write.CreateAdminRoleClientCmd;
import zenvatia.api.client.command.write.DeleteAdminRoleClientCmd;
import zenvatia.api.client.command.write.SaveAdminRoleClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
	Concrete implementation behind <code>IAdministrator</code>, the
	Administrative Role and its privileges.
*/
public class AdministratorImpl extends APIObjectImpl implements IAdministrator {
	/**
	 * Primary key of the parent Administrative Group; getCreateCmd sends it with the new role and
	 * both stream methods carry it.
	 */
	private byte[] adminGroupPK;
	/**
	 * Set by the constructor from the parent group or by readObject from the stream; stays null
	 * when the qualified name lookup fails.
	 */
	private String strAdminGroupName;
	/**
	 * Privilege flags start false as plain Java booleans; several accessor names differ from the
	 * field they back, such as Server for WebServer and ResetPassword for changePassword.
	 */
	private boolean addUserPrivilege;
	private boolean modUserPrivilege;
	private boolean delUserPrivilege;
	private boolean addAdministrativeUserPrivilege;
	private boolean modAdministrativeUserPrivilege;
	private boolean delAdministrativeUserPrivilege;
	private boolean addGroupPrivilege;
	private boolean modGroupPrivilege;
	private boolean delGroupPrivilege;
	private boolean addApplicationPrivilege;
	private boolean modApplicationPrivilege;
	private boolean delApplicationPrivilege;
	private boolean addAdministrativeRolePrivilege;
	private boolean modAdministrativeRolePrivilege;
	private boolean delAdministrativeRolePrivilege;
	private boolean addUserPropertyDefinitionPrivilege;
	private boolean modUserPropertyDefinitionPrivilege;
	private boolean delUserPropertyDefinitionPrivilege;
	private boolean addWebServerPrivilege;
	private boolean modWebServerPrivilege;
	private boolean delWebServerPrivilege;
	private boolean changePasswordPrivilege;
/**
	Constructor.
*/
public AdministratorImpl() {
	super();
}
/**
	Constructor taking the socket, the parent Administrative Group, and the
	name and description strings of the Administrative Role.
*/
public AdministratorImpl(	Socket aSocket, 
							IAdministrativeGroup theParentAdminGroup,
							String theName, 
							String theDescription) {
	super(aSocket);
	// The parent must be an APIObjectImpl, or this cast throws ClassCastException; only its key
	// bytes are kept, not the group object.
	adminGroupPK = ((APIObjectImpl)theParentAdminGroup).getPrimaryKeyBytes();
	setName(theName);
	setDescription(theDescription);
	// Servers at ADMIN_60 or later get the fully qualified group name, older ones the plain name.
	if( ConnectionState.versionAtLeast(ProtocolVersion.ADMIN_60) ){
		try {
			// If getQualifiedName throws APIException the exception is dropped, so
			// strAdminGroupName stays null and getAdminGroupName returns null.
			strAdminGroupName = theParentAdminGroup.getQualifiedName();
		} catch (APIException e) {
			// ignored; the group name stays unset
		}
	} else {
		strAdminGroupName = theParentAdminGroup.getName();
	}
}
/**
	Gets the <code>AdministrativeUsers</code> who 
	have this <code>AdministrativeRole</code> assigned to them.
*/
public ISparseData getAdministrativeUsers() {
	// Nothing is fetched here; the five commands share one relation strategy name plus this role's
	// type and key, and the index, range and name arguments are fixed at construction.
	return new SparseDataImpl(getSocket(),
		  			  		"AdministrativeUser",
							"AdministrativeUserVector",
							new GetNumOfRelObjsClientCmd(
								"getAdministratorUsersSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes()),
							new GetObjByRelIndexClientCmd(
								"getAdministratorUsersSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1),
							new GetObjsByRelRangeClientCmd(
								"getAdministratorUsersSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1,
								-1),
							new GetByRelNameClientCmd("getAdministratorUsersSDStrategy",
										getObjectType(),
										getPrimaryKeyBytes(),
										null),
							new GetByRelNamesClientCmd("getAdministratorUsersSDStrategy",
                                getObjectType(),
                                getPrimaryKeyBytes(),
								null));
}
/**
	Adds the <code>AdministrativeUser</code> to this
	<code>AdministrativeRole</code> and saves the user.
*/
public void addAdministrativeUser(IAdministrativeUser aUser) throws IOException, APIException {	
	// The change is queued on the user, not on this role; for an AdministrativeUserImpl, adding a
	// role whose removal is still pending only cancels that removal.
	aUser.addAdministrativeRole(this);
	// Saving the user sends the queued role change to the server, so each call costs a server
	// round trip and may throw IOException.
	aUser.save();
}
/**
	Removes the <code>AdministrativeUser</code> from this
	<code>AdministrativeRole</code> and saves the user.
*/
public void removeAdministrativeUser(IAdministrativeUser aUser) throws IOException, APIException {	
	// For an AdministrativeUserImpl, removing a role whose addition is still pending only cancels
	// that addition, so save then sends no change for it.
	aUser.removeAdministrativeRole(this);
	aUser.save();
}
/**
	If this is set to <code>true</code> this role has privileges to
	add another <code>AdministrativeRole</code>.  By default this is
	not set.
*/
public boolean getCreateAdministrativeRole() {
	return addAdministrativeRolePrivilege;
}
/**
	Set the <i>create_administrative_role</i> privilege for this role.
	<code>aBoolean</code> to <code>true</code> indicates that 
	this role has the <i>create_administrative_role</i> privilege.
*/
public void setCreateAdministrativeRole(boolean aBoolean) {
	this.addAdministrativeRolePrivilege = aBoolean;
}
/**
	If this is set to <code>true</code> this role has privileges to
	modify an <code>AdministrativeRole</code>.  By default this is
	not set.
*/
public boolean getModifyAdministrativeRole() {
	return modAdministrativeRolePrivilege;
}
public void setModifyAdministrativeRole(boolean aBoolean) {
	this.modAdministrativeRolePrivilege = aBoolean;
}
public boolean getDeleteAdministrativeRole() {
	return delAdministrativeRolePrivilege;
}
public void setDeleteAdministrativeRole(boolean aBoolean) {
	this.delAdministrativeRolePrivilege = aBoolean;
}
public boolean getCreateAdministrativeUser() {
	return addAdministrativeUserPrivilege;
}
public void setCreateAdministrativeUser(boolean aBoolean) {
	this.addAdministrativeUserPrivilege = aBoolean;
}
public boolean getModifyAdministrativeUser() {
	return modAdministrativeUserPrivilege;
}
public void setModifyAdministrativeUser(boolean aBoolean) {
	this.modAdministrativeUserPrivilege = aBoolean;
}
public boolean getDeleteAdministrativeUser() {
	return delAdministrativeUserPrivilege;
}
public void setDeleteAdministrativeUser(boolean aBoolean) {
	this.delAdministrativeUserPrivilege = aBoolean;
}
public boolean getCreateUser() {
	return addUserPrivilege;	
}
public void setCreateUser(boolean aBoolean) {
	this.addUserPrivilege = aBoolean;
}
public boolean getModifyUser() {
	return modUserPrivilege;	
}
public void setModifyUser(boolean aBoolean) {
	this.modUserPrivilege = aBoolean;
}
public boolean getDeleteUser() {
	return delUserPrivilege;	
}
public void setDeleteUser(boolean aBoolean) {
	this.delUserPrivilege = aBoolean;
}
public boolean getCreateGroup() {
	return addGroupPrivilege;
}
public void setCreateGroup(boolean aBoolean) {
	this.addGroupPrivilege = aBoolean;
}
public boolean getModifyGroup() {
	return modGroupPrivilege;
}
public void setModifyGroup(boolean aBoolean) {
	this.modGroupPrivilege = aBoolean;
}
public boolean getDeleteGroup() {
	return delGroupPrivilege;
}
public void setDeleteGroup(boolean aBoolean) {
	this.delGroupPrivilege = aBoolean;
}
public boolean getCreateApplication() {
	return addApplicationPrivilege;
}
public void setCreateApplication(boolean aBoolean) {
	this.addApplicationPrivilege = aBoolean;
}
public boolean getModifyApplication() {
	return modApplicationPrivilege;
}
public void setModifyApplication(boolean aBoolean) {
	this.modApplicationPrivilege = aBoolean;
}
public boolean getDeleteApplication() {
	return delApplicationPrivilege;
}
public void setDeleteApplication(boolean aBoolean) {
	this.delApplicationPrivilege = aBoolean;
}
/**
 * The Server accessors read and write the web server privilege fields.
 */
public boolean getCreateServer() {
	return addWebServerPrivilege;
}
public void setCreateServer(boolean aBoolean) {
	this.addWebServerPrivilege = aBoolean;
}
public boolean getModifyServer() {
	return modWebServerPrivilege;
}
public void setModifyServer(boolean aBoolean) {
	this.modWebServerPrivilege = aBoolean;
}
public boolean getDeleteServer() {
	return delWebServerPrivilege;
}
public void setDeleteServer(boolean aBoolean) {
	this.delWebServerPrivilege = aBoolean;
}
public boolean getCreateUserPropertyDefinition() {
	return addUserPropertyDefinitionPrivilege;
}
public void setCreateUserPropertyDefinition(boolean aBoolean) {
	this.addUserPropertyDefinitionPrivilege = aBoolean;
}
public boolean getModifyUserPropertyDefinition() {
	return modUserPropertyDefinitionPrivilege;
}
public void setModifyUserPropertyDefinition(boolean aBoolean) {
	this.modUserPropertyDefinitionPrivilege = aBoolean;
}
public boolean getDeleteUserPropertyDefinition() {
	return delUserPropertyDefinitionPrivilege;
}
public void setDeleteUserPropertyDefinition(boolean aBoolean) {
	this.delUserPropertyDefinitionPrivilege = aBoolean;
}
/**
	Gets the the privilege of resetting other Administrative Users' passwords
	@return <code>boolean</code>
*/
public boolean getResetPassword() {
	// Backed by changePasswordPrivilege, which is serialized last among the flags.
	return changePasswordPrivilege;
}
/**
	Set the <i>reset_user_password</i> privilege for this role.
	<code>aBoolean</code> to <code>true</code> indicates that 
	this role has the <i>reset_user_password</i> privilege.
*/
public void setResetPassword(boolean aBoolean){
	this.changePasswordPrivilege = aBoolean;
}

/**
	Get the object type.
	@return <code>String</code> object name.
*/
public String getObjectType() {
	return "Administrator";
}
/**
	Get the vector type.
	@return <code>String</code> object name.
*/
public String getVectorType() {
	return "AdministratorVector";
}
protected void validate() throws APIException{
       // A null or empty name is rejected with BadArgumentException; the other fields are not
       // checked.
       if( getName()==null || getName().length()==0 ){ throw new BadArgumentException("Administrative Role name cannot be null or of zero length."); }
}
public void readObject(ISerializedInputStream inStream) {
	// Superclass state comes first, then the primary key, unlike AdministrativeUserImpl, which
	// swaps this order by connection state.
	super.readObject(inStream);
	setPrimaryKey(inStream.readBytes());
	setName(inStream.readString());
	setDescription(inStream.readString());
	// Overwrites any key set by the constructor with the server's value.
	adminGroupPK = inStream.readBytes();
	addUserPrivilege = inStream.readBoolean();
	modUserPrivilege = inStream.readBoolean();
	delUserPrivilege = inStream.readBoolean();
	addAdministrativeUserPrivilege = inStream.readBoolean();
	modAdministrativeUserPrivilege = inStream.readBoolean();
	delAdministrativeUserPrivilege = inStream.readBoolean();
	addGroupPrivilege = inStream.readBoolean();
	modGroupPrivilege = inStream.readBoolean();
	delGroupPrivilege = inStream.readBoolean();
	addApplicationPrivilege = inStream.readBoolean();
	modApplicationPrivilege = inStream.readBoolean();
	delApplicationPrivilege = inStream.readBoolean();
	// Wire order differs from declaration order: web server flags come before user property
	// definition flags, then administrative role flags, then the password flag.
	addWebServerPrivilege = inStream.readBoolean();
	modWebServerPrivilege = inStream.readBoolean();
	delWebServerPrivilege = inStream.readBoolean();
	addUserPropertyDefinitionPrivilege = inStream.readBoolean();
	modUserPropertyDefinitionPrivilege = inStream.readBoolean();
	delUserPropertyDefinitionPrivilege = inStream.readBoolean();
	addAdministrativeRolePrivilege = inStream.readBoolean();
	modAdministrativeRolePrivilege = inStream.readBoolean();
	delAdministrativeRolePrivilege = inStream.readBoolean();
	changePasswordPrivilege = inStream.readBoolean();
	// The group name is the last field; writeObject must end with it too.
	strAdminGroupName = inStream.readString();
}
public void writeObject(ISerializedOutputStream outStream) {
	// Mirrors readObject field for field; adding, removing or reordering any write without the
	// matching read misaligns every later value.
	super.writeObject(outStream);
	outStream.writeBytes(getPrimaryKeyBytes());
	outStream.writeString(getName());
	outStream.writeString(getDescription());
	outStream.writeBytes(adminGroupPK);
	outStream.writeBoolean(addUserPrivilege);
	outStream.writeBoolean(modUserPrivilege);
	outStream.writeBoolean(delUserPrivilege);
	outStream.writeBoolean(addAdministrativeUserPrivilege);
	outStream.writeBoolean(modAdministrativeUserPrivilege);
	outStream.writeBoolean(delAdministrativeUserPrivilege);
	outStream.writeBoolean(addGroupPrivilege);
	outStream.writeBoolean(modGroupPrivilege);
	outStream.writeBoolean(delGroupPrivilege);
	outStream.writeBoolean(addApplicationPrivilege);
	outStream.writeBoolean(modApplicationPrivilege);
	outStream.writeBoolean(delApplicationPrivilege);
	outStream.writeBoolean(addWebServerPrivilege);
	outStream.writeBoolean(modWebServerPrivilege);
	outStream.writeBoolean(delWebServerPrivilege);
	outStream.writeBoolean(addUserPropertyDefinitionPrivilege);
	outStream.writeBoolean(modUserPropertyDefinitionPrivilege);
	outStream.writeBoolean(delUserPropertyDefinitionPrivilege);
	outStream.writeBoolean(addAdministrativeRolePrivilege);
	outStream.writeBoolean(modAdministrativeRolePrivilege);
	outStream.writeBoolean(delAdministrativeRolePrivilege);
	outStream.writeBoolean(changePasswordPrivilege);
	outStream.writeString(strAdminGroupName);
}
protected IAPIClientCommand getCreateCmd(){
	// Creation needs the name and parent group key because the role has no primary key of its own
	// yet.
	return new CreateAdminRoleClientCmd(getName(), adminGroupPK);
}
protected IAPIClientCommand getSaveCmd(){
	// Save identifies the role by its primary key and also sends the current name.
	return new SaveAdminRoleClientCmd(getName(), getPrimaryKeyBytes());
}
protected IAPIClientCommand getDeleteCmd(){
	return new DeleteAdminRoleClientCmd(getPrimaryKeyBytes());
}
/**
 * Returns whichever name was set last: the constructor's qualified or plain name, or the value
 * read from the stream.
 */
public String getAdminGroupName(){
	return strAdminGroupName;
}

}

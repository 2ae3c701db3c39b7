package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IAdministrativeUser;
import zenvatia.api.client.IAdministrator;
import zenvatia.api.client.ICreatable;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.objects.GetObjByPKClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.write.CreateAdministrativeUserClientCmd;
import zenvatia.api.client.command.write.DeleteEntityClientCmd;
import zenvatia.api.client.command.write.SaveAdministrativeUserClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
	AdministrativeUserImpl, the concrete implementation behind the interface,
	<code>IAdministrativeUser</code>.
*/
public class AdministrativeUserImpl extends OwnableImpl 
									implements IAdministrativeUser {
	protected String userName;
	protected String firstName;
	protected String lastName;
	protected boolean superUser;
	protected boolean superHelpDesk;
	/**
	 * Held only from setPassword until the next save. readObject discards the password it
	 * receives, and save clears this field once it has been sent.
	 */
	protected String password;
	protected Date startDate;
	protected Date endDate;
	protected String emailAddress;
	protected boolean administrativeLockout = false;
	/**
	 * Keys of roles assigned since the last write. The next save sends them, and writeObject then
	 * empties the list. Every element must be a byte[], or the cast in writeByteArrays throws.
	 */
	protected Vector addedAdministrativeRoles = new Vector();
	/**
	 * Keys of roles withdrawn since the last write. These are written after the added keys and
	 * emptied together with them.
	 */
	protected Vector removedAdministrativeRoles = new Vector();
	protected Date passwordExpirationDate;
/**
	AdministrativeUserImpl Constructor.
*/
public AdministrativeUserImpl() {
	super();
}
/**
	AdministrativeUserImpl Constructor.
*/
public AdministrativeUserImpl(Socket aSocket, byte[] primaryKey, String aName, boolean isPublic, Date startDate,
			Date endDate, String password, boolean superUser, boolean superHelpDesk) {
	super(aSocket, primaryKey, aName, isPublic);
	// The name goes to super and is also kept here, because getName and setName are overridden to
	// use userName.
	userName = aName;
	this.startDate = startDate;
	this.endDate = endDate;
	this.password = password;
	this.superUser = superUser;
	this.superHelpDesk = superHelpDesk;
}
/**
	Write this class to the stream.
*/
public void writeObject(ISerializedOutputStream outStream) {
	// Whether the inherited state or the primary key comes first depends on the connection
	// version. readObject tests the same flag and must keep the same order.
	if ( ConnectionState.isVersionSafeToFlush() ){
		super.writeObject(outStream);
		outStream.writeBytes(getPrimaryKeyBytes());
	} else {
		outStream.writeBytes(getPrimaryKeyBytes());
		super.writeObject(outStream);
	}
	// The field order from here on must match readObject up to passwordExpirationDate. The two
	// role lists come only after that and only in this direction; readObject stops at the
	// expiration date.
	outStream.writeString(userName);
	outStream.writeString(firstName);
	outStream.writeString(lastName);
	outStream.writeString(emailAddress);
	outStream.writeBoolean(superUser);
	outStream.writeBoolean(superHelpDesk);
	outStream.writeString(password);
	outStream.writeBoolean(administrativeLockout);
	outStream.writeDate(startDate);
	outStream.writeDate(endDate);
	outStream.writeDate(passwordExpirationDate);
	// the added roles are written before the removed roles
	writeByteArrays(addedAdministrativeRoles, outStream);
	writeByteArrays(removedAdministrativeRoles, outStream);
	
	// The vectors are reset (just sent to be saved)
	addedAdministrativeRoles.removeAllElements();
	removedAdministrativeRoles.removeAllElements();
}
/**
	Write the byte arrays.
*/
protected void writeByteArrays(Vector roles, ISerializedOutputStream outputStream) {
	// The format is the count followed by each key in list order. An empty list writes just 0.
	int size = roles.size();
	outputStream.writeInt(size);
	for( Iterator e = roles.iterator(); e.hasNext(); ){
		byte[] primaryKey = (byte[]) e.next();
		outputStream.writeBytes(primaryKey);
	}
}
/**
	Read this class off of the stream.
*/
public void readObject(ISerializedInputStream inStream) {
	// For the same flag value, this must mirror the order in writeObject.
	if ( ConnectionState.isVersionSafeToFlush() ){
		super.readObject(inStream);
		setPrimaryKey(inStream.readBytes());
	} else {
		// read and set the primary key first
		setPrimaryKey(inStream.readBytes());
		super.readObject(inStream);
	}
	setName(inStream.readString());
	setFirstName(inStream.readString());
	setLastName(inStream.readString());
	setEmailAddress(inStream.readString());
	setSuperUser(inStream.readBoolean());
	setSuperHelpDesk(inStream.readBoolean());
	// the password is not kept on the client
	inStream.readString();
	setAdministrativeLockout(inStream.readBoolean());
	setStartDate(inStream.readDate());
	setEndDate(inStream.readDate());
	setPasswordExpirationDate(inStream.readDate());
}
/**
	Persist this object's state in the database, if it has
	been modified.  If one is created then its state must be 
	persisted before relationships can be established with 
	another object.
	
	@exception IOException if the socket operation fails.
	@exception APIException if the object fails client side validation.
 */
public void save() throws IOException, APIException {
	// Delegates with a cache mode of 0.
	save(ICreatable.AUTO_FLUSH);
}
/**
	Persist this object's state in the database, if it has
	been modified.  If one is created then its state must be persisted
	before relationships can be established with another object.
		
	@exception IOException if the socket operation fails.
	@exception APIException if the object fails client side validation.
*/
public void save(int cacheMode) throws IOException, APIException {
	// super.save runs first, so the password has already been sent before it is cleared below.
	super.save(cacheMode);
	if ( password!=null ){
		// the password was just set
		// refresh this object from the server
		password = null;
			// The lock covers both the request and the read of its result. Another thread that
			// also locks this socket cannot run a command in between.
			synchronized( getSocket() ){
				APIServerComm.execute(getSocket(), 
										new GetObjByPKClientCmd("AdministrativeUser",
															getPrimaryKeyBytes()), 
										"AdministrativeUser");
				IAdministrativeUser user = (IAdministrativeUser) APIServerComm.getRetObj(
															"AdministrativeUser", 
															getSocket() );
				// Only the expiration date is copied from the fetched user. All other local fields
				// keep their current values.
				passwordExpirationDate = user.getPasswordExpirationDate();
			}
	}
}
public IAPIClientCommand getCreateCmd(){
	return new CreateAdministrativeUserClientCmd();
}
public IAPIClientCommand getSaveCmd(){
	return new SaveAdministrativeUserClientCmd(getPrimaryKeyBytes());
}
public IAPIClientCommand getDeleteCmd(){
	return new DeleteEntityClientCmd(getPrimaryKeyBytes());
}
/**
	Get the object type.
	@return <code>String</code> object name.
*/
public String getObjectType() {
	return "AdministrativeUser";
}
/**
	Get the vector type.
	@return <code>String</code> object name.
*/
public String getVectorType() {
	return "AdministrativeUserVector";
}
/**
	Assigns a new <code>AdministrativeRole</code> to this user.
	@param AdministrativeRole to add to this user.  
*/
public void addAdministrativeRole(IAdministrator administrativeRole) {
	// The role must be an APIObjectImpl, or this cast throws ClassCastException.
	byte[] primaryKey = ((APIObjectImpl)administrativeRole).getPrimaryKeyBytes();
	// A pending removal of the same role is only cancelled; nothing is queued for it.
	if( removeKey(removedAdministrativeRoles, primaryKey) ){
		return;
	}
	// There is no duplicate check. Adding the same role twice puts its key in the list twice, and
	// both copies are written.
	addedAdministrativeRoles.addElement(primaryKey);
}
/**
	Removes the <code>AdministrativeRole</code> assigned to this user.
*/
public void removeAdministrativeRole(IAdministrator administrativeRole) {
	// The role must be an APIObjectImpl, or this cast throws ClassCastException.
	byte[] primaryKey = ((APIObjectImpl)administrativeRole).getPrimaryKeyBytes();
	// A pending assignment of the same role is only cancelled; nothing is queued for it.
	if( removeKey(addedAdministrativeRoles, primaryKey) ){
		return;
	}
	removedAdministrativeRoles.addElement(primaryKey);
}
public String getName() {
    return userName;
}
public void setName(String n) {
    userName = n;
}
/**
	Get the Administrative users's first name.
	@return <code>String</code> first name.
*/
public String getFirstName() {
	return firstName;
}
/**
	Set the Administrative users's first name.
	@param <code>String</code> first name.
*/
public void setFirstName(String n) {
	firstName = n;
}
/**
	Get the Administrative users's last name.
	@return <code>String</code> last name.
*/
public String getLastName() {
	return lastName;
}
/**
	Set the Administrative users's last name.
	@param <code>String</code> last name.
*/
public void setLastName(String n) {
	lastName = n;
}
/**
	Get the <i>superUser</i> status.  If this is set to <code>true</code> then
	this user has administrative rights.
	@return <code>superUser</code> status.
*/
public boolean isSuperUser() {
	return superUser;
}
/**
	Set the <i>superUser</i> status.
	@param <code>superUser</code> status.
*/
public void setSuperUser(boolean s) {
	superUser = s;
}
public boolean isSuperHelpDesk(){
	return superHelpDesk;
}
public void setSuperHelpDesk(boolean s){
	superHelpDesk = s;
}
/**
	Set the date on which this users access to the system automatically
	expires.	
	@param <code>Date</code> after which this user can no longer access
		the system.
*/
public void setEndDate(Date date) {
	endDate = date;
}
/**
	Get the date on which this users access to the system automatically
	expires.
	@return <code>Date</code> after which this user can no longer access
		the system.
*/
public Date getEndDate() {
	return endDate;
}
/**
	Set the date on which the account for this user becomes active.
	@param <code>Date</code> before which this user cannot login.
*/
public void setStartDate(Date date) {
	startDate = date;
}
/**
	Get the date on which the account for this user becomes active.
	@return <code>Date</code> before which this user cannot login.
*/
public Date getStartDate() {
	return startDate;
}
/**
	Sets this Administrative User's password.
	@param <code>String</code> a string to set the user's password to.
*/
public void setPassword(String pw) {
	password = pw;
}
/**
	Set this Administrative user's email address.
	@param <code>String</code> email address.
*/
public void setEmailAddress(String e) {
	emailAddress = e;
}
/**
	Get this Administrative user's email address.
	@return <code>String</code> email address.
*/
public String getEmailAddress() {
	return emailAddress;
}
/**
	Set the administrative lockout status.  If set to <code>true</code>
	this user cannot login into the system, even if their login date range
	includes the current time.
	@param <code>boolean</code> 
*/
public void setAdministrativeLockout(boolean lock) {
	administrativeLockout = lock;
}
/**
	Get the administrative lockout status
	@return <code>boolean</code>.
*/
public boolean getAdministrativeLockout() {
	return administrativeLockout;
}
/**
     Get the date when this user's password will no longer be valid
     @return <code>passwordExpiration</code>
*/
public Date getPasswordExpirationDate(){
    return passwordExpirationDate;
}
public void setPasswordExpirationDate(Date date){
	passwordExpirationDate = date;
}
/**
	Get the <code>AdministrativeRoles</code> that are assigned to this 
	Administrative User.
*/
public ISparseData getRoles() {
	// All five commands must carry the same strategy name and this object's type and primary key.
	return new SparseDataImpl(getSocket(),
		  			  		"Administrator",
							"AdministratorVector",
							new GetNumOfRelObjsClientCmd(
								"getRolesForAdministrativeUserStrategy",
								getObjectType(),
								getPrimaryKeyBytes()),
							new GetObjByRelIndexClientCmd(
								"getRolesForAdministrativeUserStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1),
							new GetObjsByRelRangeClientCmd(
								"getRolesForAdministrativeUserStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1,
								-1),
							new GetByRelNameClientCmd("getRolesForAdministrativeUserStrategy",
										getObjectType(),
										getPrimaryKeyBytes(),
										null),
							new GetByRelNamesClientCmd("getRolesForAdministrativeUserStrategy",
                                getObjectType(),
                                getPrimaryKeyBytes(),
								null));

}

}

/*
 * Client-side model of an administrative group: it keeps the group's settings in fields and
 * reaches the server by running command objects through the socket and execute methods inherited
 * from APIObjectImpl. Each relation getter returns a SparseDataImpl built from five relation
 * commands that share one strategy name plus this group's type and primary key. The password
 * policy is looked up by name when set and by stored UID when read, and the fetched policy object
 * is cached. Child additions and removals are staged in two sets, written out by writeObject when
 * the protocol is ADMIN_60 or later, and cleared after a save. readObject and writeObject must
 * keep their field order in step with the server's stream format.
 */
package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IAdministrativeGroup;
import zenvatia.api.client.IAdministrator;
import zenvatia.api.client.ICreatable;
import zenvatia.api.client.IPasswordPolicy;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.objects.GetObjByPKClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.read.specific.GetAdminGroupChildrenClientCmd;
import zenvatia.api.client.command.read.specific.GetPasswordPolicyByNameClientCmd;
import zenvatia.api.client.command.write.CreateAdminGroupClientCmd;
import zenvatia.api.client.command.write.DeleteAdminGroupClientCmd;
import zenvatia.api.client.command.write.SaveAdminGroupClientCmd;
import zenvatia.api.client.command.write.TransferOwnershipClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * Supplies the type names and the create, save and delete commands that the inherited persistence
 * code uses, and adds password-policy, parent and child handling on top of the inherited name,
 * description and primary key.
 */
public class AdminGroupImpl extends APIObjectImpl implements IAdministrativeGroup {
	private boolean forcedPasswordExpiry;
	private boolean defaultPrivate;
	/**
	 * Primary key of the chosen policy, set by setPasswordPolicy or readObject; getPasswordPolicy
	 * fetches the policy with it when nothing is cached.
	 */
	private byte[] passwordPolicyUID;
	/**
	 * Only read from the stream and written back unchanged; no other method here reads or changes
	 * it.
	 */
	private byte[] originalPasswordPolicyUID;
	/**
	 * Cached policy object, filled by setPasswordPolicy or by the first getPasswordPolicy call;
	 * readObject replaces passwordPolicyUID but leaves this cache as it is.
	 */
	private IPasswordPolicy passwordPolicy;
	/**
	 * Pending child changes for the next save; addChild and removeChild each take the child out of
	 * the other set, so a child is never in both sets.
	 */
	private HashSet childrenToAdd = new HashSet();
	private HashSet childrenToRemove = new HashSet();
	/**
	 * A null value means no parent, and getParent then returns null without a server call.
	 */
	private byte[] parentUID;
	/**
	 * Stays null unless readObject ran while the protocol was ADMIN_60 or later.
	 */
	private String qualifiedName; // assigned in readObject

	public AdminGroupImpl() {
		super();
	}

	public AdminGroupImpl(Socket aSocket) {
		super(aSocket);
	}

	public AdminGroupImpl(Socket aSocket, String name, String description,
			boolean aDefaultPrivate, boolean aForcePasswordExpiry, String aPasswordPolicyName)
	throws ObjectNotFoundException, TransportException, java.io.IOException {
		// Delegates with a null parent UID, so the new group has no parent.
		this(aSocket, name, null, description, aDefaultPrivate, aForcePasswordExpiry, aPasswordPolicyName);
	}

	public AdminGroupImpl(Socket aSocket, String name, byte[] pUID, String description,
			boolean aDefaultPrivate, boolean aForcePasswordExpiry, String aPasswordPolicyName)
	throws ObjectNotFoundException, TransportException, java.io.IOException {
		// Sets the plain fields first and resolves the policy last, because setPasswordPolicy goes
		// to the server; an unknown policy name makes the constructor throw
		// ObjectNotFoundException.
		super(aSocket, null);
		setName(name);
		setParentUID(pUID);
		setDescription(description);
		setDefaultPrivate(aDefaultPrivate);
		setForcedPasswordExpiry(aForcePasswordExpiry);
		setPasswordPolicy(aPasswordPolicyName);
	}

	public byte[] getParentUID() {
		return parentUID;
	}

	public void setParentUID(byte[] pUID) {
		parentUID = pUID;
	}

	/**
	 * Nothing is sent here: the commands are only stored in the SparseDataImpl, and the primary
	 * key is read when this method runs, so the result is tied to the key the group has at that
	 * moment. The six relation getters differ only in element type, vector type and strategy name.
	 */
	public ISparseData getAdministrators() {
		return 	new SparseDataImpl(
				getSocket(),
				"Administrator",
				"AdministratorVector",
				new GetNumOfRelObjsClientCmd(
						"getAdminGroupAdminsSDStrategy",
						getObjectType(),
						getPrimaryKeyBytes()),
						new GetObjByRelIndexClientCmd(
								"getAdminGroupAdminsSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1),
								new GetObjsByRelRangeClientCmd(
										"getAdminGroupAdminsSDStrategy",
										getObjectType(),
										getPrimaryKeyBytes(),
										-1,
										-1),
										new GetByRelNameClientCmd(
												"getAdminGroupAdminsSDStrategy",
												getObjectType(),
												getPrimaryKeyBytes(),
												null),
												new GetByRelNamesClientCmd(
														"getAdminGroupAdminsSDStrategy",
														getObjectType(),
														getPrimaryKeyBytes(),
														null));
	}

	/**
	 * Same construction as getAdministrators, with User elements and the users strategy name.
	 */
	public ISparseData getUsers() {
		return 	new SparseDataImpl(
				getSocket(),
				"User",
				"UserVector",
				new GetNumOfRelObjsClientCmd(
						"getAdminGroupUsersSDStrategy",
						getObjectType(),
						getPrimaryKeyBytes()),
						new GetObjByRelIndexClientCmd(
								"getAdminGroupUsersSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1),
								new GetObjsByRelRangeClientCmd(
										"getAdminGroupUsersSDStrategy",
										getObjectType(),
										getPrimaryKeyBytes(),
										-1,
										-1),
										new GetByRelNameClientCmd(
												"getAdminGroupUsersSDStrategy",
												getObjectType(),
												getPrimaryKeyBytes(),
												null),
												new GetByRelNamesClientCmd(
														"getAdminGroupUsersSDStrategy",
														getObjectType(),
														getPrimaryKeyBytes(),
														null));
	}

	/**
	 * Same construction, for AdministrativeUser elements.
	 */
	public ISparseData getAdministrativeUsers() {
		return 	new SparseDataImpl(
				getSocket(),
				"AdministrativeUser",
				"AdministrativeUserVector",
				new GetNumOfRelObjsClientCmd(
						"getAdminGroupAdministrativeUsersSDStrategy",
						getObjectType(),
						getPrimaryKeyBytes()),
						new GetObjByRelIndexClientCmd(
								"getAdminGroupAdministrativeUsersSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1),
								new GetObjsByRelRangeClientCmd(
										"getAdminGroupAdministrativeUsersSDStrategy",
										getObjectType(),
										getPrimaryKeyBytes(),
										-1,
										-1),
										new GetByRelNameClientCmd(
												"getAdminGroupAdministrativeUsersSDStrategy",
												getObjectType(),
												getPrimaryKeyBytes(),
												null),
												new GetByRelNamesClientCmd(
														"getAdminGroupAdministrativeUsersSDStrategy",
														getObjectType(),
														getPrimaryKeyBytes(),
														null));
	}

	/**
	 * Same construction, for Group elements.
	 */
	public ISparseData getGroups() {
		return 	new SparseDataImpl(
				getSocket(),
				"Group",
				"GroupVector",
				new GetNumOfRelObjsClientCmd(
						"getAdminGroupGroupsSDStrategy",
						getObjectType(),
						getPrimaryKeyBytes()),
						new GetObjByRelIndexClientCmd(
								"getAdminGroupGroupsSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1),
								new GetObjsByRelRangeClientCmd(
										"getAdminGroupGroupsSDStrategy",
										getObjectType(),
										getPrimaryKeyBytes(),
										-1,
										-1),
										new GetByRelNameClientCmd(
												"getAdminGroupGroupsSDStrategy",
												getObjectType(),
												getPrimaryKeyBytes(),
												null),
												new GetByRelNamesClientCmd(
														"getAdminGroupGroupsSDStrategy",
														getObjectType(),
														getPrimaryKeyBytes(),
														null));
	}

	/**
	 * Same construction; elements are WebApplication objects.
	 */
	public ISparseData getApplications() {
		return 	new SparseDataImpl(
				getSocket(),
				"WebApplication",
				"WebApplicationVector",
				new GetNumOfRelObjsClientCmd(
						"getAdminGroupWebAppsSDStrategy",
						getObjectType(),
						getPrimaryKeyBytes()),
						new GetObjByRelIndexClientCmd(
								"getAdminGroupWebAppsSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1),
								new GetObjsByRelRangeClientCmd(
										"getAdminGroupWebAppsSDStrategy",
										getObjectType(),
										getPrimaryKeyBytes(),
										-1,
										-1),
										new GetByRelNameClientCmd(
												"getAdminGroupWebAppsSDStrategy",
												getObjectType(),
												getPrimaryKeyBytes(),
												null),
												new GetByRelNamesClientCmd(
														"getAdminGroupWebAppsSDStrategy",
														getObjectType(),
														getPrimaryKeyBytes(),
														null));
	}

	/**
	 * Same construction, for WebServer elements.
	 */
	public ISparseData getWebServers() {
		return 	new SparseDataImpl(
				getSocket(),
				"WebServer",
				"WebServerVector",
				new GetNumOfRelObjsClientCmd(
						"getAdminGroupWebServersSDStrategy",
						getObjectType(),
						getPrimaryKeyBytes()),
						new GetObjByRelIndexClientCmd(
								"getAdminGroupWebServersSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1),
								new GetObjsByRelRangeClientCmd(
										"getAdminGroupWebServersSDStrategy",
										getObjectType(),
										getPrimaryKeyBytes(),
										-1,
										-1),
										new GetByRelNameClientCmd(
												"getAdminGroupWebServersSDStrategy",
												getObjectType(),
												getPrimaryKeyBytes(),
												null),
												new GetByRelNamesClientCmd(
														"getAdminGroupWebServersSDStrategy",
														getObjectType(),
														getPrimaryKeyBytes(),
														null));
	}

	/**
	 * Same construction, for UserPropertyDefinition elements.
	 */
	public ISparseData getUserPropertyDefinitions() {
		return 	new SparseDataImpl(
				getSocket(),
				"UserPropertyDefinition",
				"UserPropertyDefinitionVector",
				new GetNumOfRelObjsClientCmd(
						"getAdminGroupUserPropDefsSDStrategy",
						getObjectType(),
						getPrimaryKeyBytes()),
						new GetObjByRelIndexClientCmd(
								"getAdminGroupUserPropDefsSDStrategy",
								getObjectType(),
								getPrimaryKeyBytes(),
								-1),
								new GetObjsByRelRangeClientCmd(
										"getAdminGroupUserPropDefsSDStrategy",
										getObjectType(),
										getPrimaryKeyBytes(),
										-1,
										-1),
										new GetByRelNameClientCmd(
												"getAdminGroupUserPropDefsSDStrategy",
												getObjectType(),
												getPrimaryKeyBytes(),
												null),
												new GetByRelNamesClientCmd(
														"getAdminGroupUserPropDefsSDStrategy",
														getObjectType(),
														getPrimaryKeyBytes(),
														null));
	}

	/**
	 * Passed as the owner type in every relation command built above.
	 */
	public String getObjectType() {
		return "AdministrativeGroup";
	}

	public String getVectorType() {
		return "AdministrativeGroupVector";
	}

	/**
	 * Creation sends only the name; the key is not yet known at this point.
	 */
	protected IAPIClientCommand getCreateCmd() {
		return new CreateAdminGroupClientCmd(getName());
	}

	/**
	 * Saving sends both the name and the primary key, while deleting sends only the key.
	 */
	protected IAPIClientCommand getSaveCmd() {
		return new SaveAdminGroupClientCmd(getName(), getPrimaryKeyBytes());
	}

	protected IAPIClientCommand getDeleteCmd() {
		return new DeleteAdminGroupClientCmd(getPrimaryKeyBytes());
	}

	public boolean isDefaultPrivate() {
		return defaultPrivate;
	}

	public void setDefaultPrivate(boolean isDefaultPrivate) {
		defaultPrivate = isDefaultPrivate;
	}

	public boolean isForcedPasswordExpiry() {
		return forcedPasswordExpiry;
	}

	public void setForcedPasswordExpiry(boolean isForcedPasswordExpiry) {
		forcedPasswordExpiry = isForcedPasswordExpiry;
	}

	/**
	 * Fetches the policy once by passwordPolicyUID and caches it, so later calls return the name
	 * without a round trip. ObjectNotFoundException and TransportException pass through unchanged,
	 * and any other APIException is wrapped as a TransportException.
	 */
	public String getPasswordPolicy() throws ObjectNotFoundException,
	TransportException, java.io.IOException {
		if (passwordPolicy == null) {
			try {
				GetObjByPKClientCmd cmd = new GetObjByPKClientCmd(
						"PasswordPolicy", passwordPolicyUID);
				execute(cmd, "PasswordPolicy");
				passwordPolicy = (IPasswordPolicy) getRetObj("PasswordPolicy");
			} catch (ObjectNotFoundException ex) {
				throw ex;
			} catch (TransportException ex) {
				throw ex;
			} catch (APIException ex) {
				throw new TransportException(
						"API call failed unexpectedly: the connection may no longer be valid.",
						ex);
			}
		}
		return passwordPolicy.getName();
	}

	public void setPasswordPolicy(String newPasswordPolicyName)
	throws TransportException, ObjectNotFoundException,
	java.io.IOException {
		// Since this method is called from the constructor and throws an
		// exception then it should verify that the policy exists.
		try {
			// The result is cast to APIObjectImpl to get its primary key, which is what
			// writeObject later sends for the policy.
			GetPasswordPolicyByNameClientCmd cmd = new GetPasswordPolicyByNameClientCmd(
					newPasswordPolicyName);
			execute(cmd, "PasswordPolicy");
			passwordPolicy = (IPasswordPolicy) getRetObj("PasswordPolicy");
			passwordPolicyUID = ((APIObjectImpl) passwordPolicy)
			.getPrimaryKeyBytes();
		} catch (ObjectNotFoundException ex) {
			throw ex;
		} catch (TransportException ex) {
			throw ex;
		} catch (APIException ex) {
			throw new TransportException(
					"API call failed unexpectedly: the connection may no longer be valid.",
					ex);
		}
	}

	public IAdministrator createAdministrator(String adminRoleName,
			String adminRoleDescription) {
		// Builds the administrator locally, bound to this group and its socket; no command is sent
		// here.
		return new AdministratorImpl(getSocket(), this, adminRoleName,
				adminRoleDescription);
	}

	public void transferOwnership(IAdministrativeGroup adminGroup) throws java.io.IOException,
	ObjectNotFoundException, UserNotAuthorizedException, TransportException {
		// Holding the socket's lock keeps the command and its reply from mixing with those of
		// other threads that lock the same socket.
		synchronized (getSocket()) {
			sendTransferOwnershipCmd(adminGroup);
		}
	}

	protected void validate() throws APIException {
		// For example, a name of "" or null fails and throws BadArgumentException; any name with
		// at least one character passes.
		if (getName() != null && getName().length() != 0) {
			return;
		}
		throw new BadArgumentException(
		"Administrative Group name cannot be null or of zero length.");
	}

	/**
	 * Reads fields in the exact order the server writes them. Below ADMIN_60 the parent UID and
	 * qualified name are absent from the stream, so those fields keep their previous values. The
	 * staged child sets are not touched.
	 */
	public void readObject(ISerializedInputStream inStream) {
		super.readObject(inStream);
		setPrimaryKey(inStream.readBytes());
		setName(inStream.readString());
		setDescription(inStream.readString());
		passwordPolicyUID = inStream.readBytes();
		originalPasswordPolicyUID = inStream.readBytes();
		setDefaultPrivate(inStream.readBoolean());
		setForcedPasswordExpiry(inStream.readBoolean());
		if (ConnectionState.versionAtLeast(ProtocolVersion.ADMIN_60)) {
			parentUID = inStream.readBytes();
			qualifiedName = inStream.readString();
		}
	}

	/**
	 * For ADMIN_60 and later, the body writes the add set and then the remove set (each as a count
	 * followed by keys), and then the parent UID, with null written when there is no parent. The
	 * qualified name is never written.
	 */
	public void writeObject(ISerializedOutputStream outStream) {
		super.writeObject(outStream);
		outStream.writeBytes(getPrimaryKeyBytes());
		outStream.writeString(getName());
		outStream.writeString(getDescription());
		outStream.writeBytes(passwordPolicyUID);
		outStream.writeBytes(originalPasswordPolicyUID);
		outStream.writeBoolean(isDefaultPrivate());
		outStream.writeBoolean(isForcedPasswordExpiry());

		if( ConnectionState.versionAtLeast(ProtocolVersion.ADMIN_60) ) {
			writeChildren(childrenToAdd, outStream);
			writeChildren(childrenToRemove, outStream);

			if( parentUID != null ) {
				outStream.writeBytes(parentUID);
			}
			else {
				outStream.writeBytes(null);
			}
		}
	}

	public void save() throws java.io.IOException, APIException {
		// The no-argument form saves with AUTO_FLUSH.
		save(ICreatable.AUTO_FLUSH);
	}

	public void save(int cacheMode) throws java.io.IOException, APIException {
		// The sets are cleared only after super.save returns. If it throws, the staged children
		// remain, so a retried save sends them again.
		super.save(cacheMode);
		childrenToAdd.clear(); 
		childrenToRemove.clear();
	}

	private void sendTransferOwnershipCmd(IAdministrativeGroup toAdminGroup)
	throws java.io.IOException, ObjectNotFoundException,
	UserNotAuthorizedException, TransportException {

		try {
			// The target group is cast to APIObjectImpl to obtain its key, so it must be an
			// instance of that class.
			execute(new TransferOwnershipClientCmd(getPrimaryKeyBytes(),
					((APIObjectImpl) toAdminGroup).getPrimaryKeyBytes()));
		} catch (TransportException e) {
			throw e;
		} catch (ObjectNotFoundException e) {
			throw e;
		} catch (UserNotAuthorizedException e) {
			throw e;
		} catch (APIException e) {
			throw new TransportException(
					"API call failed unexpectedly: the connection may no longer be valid.",
					e);
		}
	}

	public void addChild(IAdministrativeGroup child) throws APIException {
		// The version check comes first, so an older server rejects the call before anything is
		// staged; a null child is ignored.
		checkServerCompatibility(ProtocolVersion.ADMIN_60);
		if(child != null) {
			// Example: addChild(A) then removeChild(A) leaves add={} and remove={A}, so the later
			// call wins.
			childrenToAdd.add(child);
			childrenToRemove.remove(child);
		}
	}

	public void removeChild(IAdministrativeGroup child) throws APIException {
		checkServerCompatibility(ProtocolVersion.ADMIN_60);
		if(child != null) {
			childrenToRemove.add(child);
			childrenToAdd.remove(child);
		}
	}

	public IAPIObject[] getChildren() throws IOException,
	ObjectNotFoundException, TransportException, APIException {
		checkServerCompatibility(ProtocolVersion.ADMIN_60);

		// The lock is held across execute and getRetArray so that the array read is the reply to
		// this command.
		synchronized (getAndCheckSocket()) {
			IAPIObject[] results = null;
			IAPIClientCommand getAdminGroupChildrenCmd = new GetAdminGroupChildrenClientCmd(
					getPrimaryKeyBytes());
			execute(getAdminGroupChildrenCmd, "AdministrativeGroupVector");
			results = APIServerComm.getRetArray("AdministrativeGroup", getAndCheckSocket());
			return results;
		}
	}

	public IAdministrativeGroup getParent() throws TransportException, IOException, APIException {
		checkServerCompatibility(ProtocolVersion.ADMIN_60);
		// The parent is fetched again on every call; nothing is cached.
		if(parentUID != null) {
			try {
				GetObjByPKClientCmd cmd = new GetObjByPKClientCmd(
						"AdministrativeGroup", parentUID);
				execute(cmd, "AdministrativeGroup");
				return (IAdministrativeGroup) getRetObj("AdministrativeGroup");
			} catch (ObjectNotFoundException e) {
				// A parent that no longer exists is reported as null instead of an exception.
				return null;	 
			} catch (APIException e) {
				throw new TransportException(
				"API call failed unexpectedly: the connection may no longer be valid.",
				e);
			}
		}
		return null;
	}

	/**
	 * Writes the count and then each child's primary key; an empty set writes only 0. HashSet
	 * order is unspecified, so the key order on the wire can vary, and each element must be an
	 * APIObjectImpl.
	 */
	private void writeChildren(HashSet children, ISerializedOutputStream outputStream) {
		int size = children.size();
		outputStream.writeInt(size);
		Iterator iterator = children.iterator();
		// Write out each child's primary key bytes
		while(iterator.hasNext()) {
			APIObjectImpl group = (APIObjectImpl) iterator.next();
			byte[] primaryKey = group.getPrimaryKeyBytes();
			outputStream.writeBytes(primaryKey);
		}
	}

	public String getQualifiedName() throws APIException {
		// Throws on servers older than ADMIN_60. Otherwise it returns the value from the last
		// readObject, or null if none was read.
		checkServerCompatibility(ProtocolVersion.ADMIN_60);
		return qualifiedName;
	}
}

/*
 * Client-side web application object that holds a version, a policy flag and a holder for user
 * property definitions, and builds the objects related to it. Each getter for URLs, functions,
 * smart rules and explicit entitlements returns a new sparse data object whose commands share one
 * strategy name, this object's type and its primary key. The create methods build child objects on
 * this object's socket with this application as their parent. readObject and writeObject use the
 * same field order, and the ConnectionState protocol checks decide where the primary key goes and
 * whether property definitions are included.
 */
package zenvatia.api.client.impl;

import java.net.Socket;
import java.util.List;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationFunction;
import zenvatia.api.client.IApplicationURL;
import zenvatia.api.client.ISmartRule;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.IUserPropertyDefinition;
import zenvatia.api.client.IWebServer;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.read.specific.GetApplicationFunctionByNameClientCmd;
import zenvatia.api.client.command.read.specific.GetApplicationFunctionsByNameClientCmd;
import zenvatia.api.client.command.write.CreateApplicationClientCmd;
import zenvatia.api.client.command.write.DeleteResourceClientCmd;
import zenvatia.api.client.command.write.SaveApplicationClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * Implementation of the IApplication interface.
 */
public class WebAppImpl extends OwnableImpl implements IApplication {

	/**
	 * The application's version.
	 */
	private String myVersion_ = "";
	/**
	 * Starts as true for new objects; readObject replaces it with the value from the stream.
	 */
	private boolean policyAllowBeforeDeny = true;
	/**
	 * Created lazily by getPropertyDefinitions, setPropertyDefinitions or a BASE_55 readObject, so
	 * it can still be null when writeObject runs.
	 */
	private UserPropDefsSDImpl userPropDefsSD;

	/**
	 * default constructor.
	 */
	public WebAppImpl() {

	}

	/**
	 * Initializing constructor.
	 * 
	 * @param aSocket
	 *            Socket to use to connect to server.
	 */
	public WebAppImpl(Socket aSocket) {

		super(aSocket);
	}

	/**
	 * Constructor.
	 * 
	 * @param aSocket
	 *            Socket to use to connect to server.
	 */
	public WebAppImpl(Socket aSocket, String name, String aDescription, String aVersion) {

		super(aSocket);

		setDescription(aDescription);
		myVersion_ = aVersion;
		setName(name);
	}

	/**
	 * Returns the sparse data containing the application's URL.
	 * 
	 * @return the application's URL.
	 */
	public ISparseData getApplicationURLs() {

		// Nothing is cached: each call builds a new sparse data object. All three commands use the
		// strategy "getWebAppURLSDStrategy" with this object's type and primary key, so they
		// address the same relation. The key is read now, so calling this before the object has a
		// key passes whatever key it holds at that moment.
		return new WebAppURLSDImpl(this, getSocket(), getURLType(), getURLVectorType(),
				new GetNumOfRelObjsClientCmd("getWebAppURLSDStrategy", this.getObjectType(), getPrimaryKeyBytes()), new GetObjByRelIndexClientCmd(
						"getWebAppURLSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), -1), new GetObjsByRelRangeClientCmd(
						"getWebAppURLSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), -1, -1));
	}

	/**
	 * Return AppFuncSDImpl.
	 * 
	 * @see zenvatia.api.client.IApplication#getApplicationFunctions
	 */
	public ISparseData getApplicationFunctions() {

		// Same pattern as the URL sparse data, plus the by-name and by-names function commands.
		// Both of those are keyed by this application's primary key and start with a null name.
		return new AppFuncSDImpl(this, getSocket(), getAppFuncType(), getAppFuncVectorType(),
				new GetNumOfRelObjsClientCmd("getAppFuncSDStrategy", this.getObjectType(), getPrimaryKeyBytes()), new GetObjByRelIndexClientCmd(
						"getAppFuncSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), -1), new GetObjsByRelRangeClientCmd(
						"getAppFuncSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), -1, -1), new GetApplicationFunctionByNameClientCmd(this
						.getPrimaryKeyBytes(), null), new GetApplicationFunctionsByNameClientCmd(this.getPrimaryKeyBytes(), null));
	}

	/**
	 * Create an application URL object based on the URL string passed in and relate it.
	 */
	public IApplicationURL createApplicationURL(IWebServer aWebServer, String url, String desc) {

		// The new URL uses this application's socket and gets this object as its parent, together
		// with the given web server.
		return new WebAppURLImpl(getSocket(), this, aWebServer, url, desc);
	}

	/**
	 * Create an application function object and relate it.
	 */
	public IApplicationFunction createApplicationFunction(String name, String description) {

		// The new function shares this object's socket and names this application as its parent.
		return new AppFuncImpl(getSocket(), this, name, description);
	}

	/**
	 * Create a smart rule to be related to this application.
	 * 
	 * @param definition
	 *            The user property definition to be used by the smart rule to drive its bahaviour.
	 * @return A smart rule object.
	 */
	public ISmartRule createSmartRule(IUserPropertyDefinition definition) {

		// The rule is tied both to the given definition and to this application.
		return new SmartRuleImpl(getSocket(), definition, this);
	}

	/**
	 * Get the sparse data containing the application's smart rules.
	 * 
	 * @return the application's smart rules.
	 */
	public ISparseData getSmartRules() {

		// Uses the generic SparseDataImpl with literal type keys. All five commands share the
		// "getSmartRuleFromAppSDStrategy" strategy, so count, index, range and name lookups read
		// the same relation.
		return new SparseDataImpl(getSocket(), "SmartRule", "SmartRuleVector",
				new GetNumOfRelObjsClientCmd("getSmartRuleFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes()),
				new GetObjByRelIndexClientCmd("getSmartRuleFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), -1),
				new GetObjsByRelRangeClientCmd("getSmartRuleFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), -1, -1),
				new GetByRelNameClientCmd("getSmartRuleFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), null), new GetByRelNamesClientCmd(
						"getSmartRuleFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), null));
	}

	/**
	 * @return explicit entitlements related to this application.
	 */
	public ISparseData getExplicitEntitlements() {

		// Same construction as the smart rules, with the explicit-entitlement strategy and type
		// keys.
		return new SparseDataImpl(getSocket(), "ExplicitEntitlement", "ExplicitEntitlementVector",
				new GetNumOfRelObjsClientCmd("getExplicitEntitlementFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes()),
				new GetObjByRelIndexClientCmd("getExplicitEntitlementFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), -1),
				new GetObjsByRelRangeClientCmd("getExplicitEntitlementFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), -1, -1),
				new GetByRelNameClientCmd("getExplicitEntitlementFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), null),
				new GetByRelNamesClientCmd("getExplicitEntitlementFromAppSDStrategy", this.getObjectType(), getPrimaryKeyBytes(), null));
	}

	/**
	 * @see zenvatia.api.client.IAPIObject#getObjectType
	 */
	public String getObjectType() {

		return "WebApplication";
	}

	/**
	 * @see zenvatia.api.client.IAPIObject#getVectorType
	 */
	public String getVectorType() {

		return "WebApplicationVector";
	}

	/**
	 * @see zenvatia.api.client.IApplication#getVersion
	 */
	public String getVersion() {

		return myVersion_;
	}

	/**
	 * @see zenvatia.api.client.IApplication#setVersion
	 */
	public void setVersion(String aVersion) {

		myVersion_ = aVersion;
	}

	/**
	 * @see zenvatia.api.client.impl.APIObjectImpl#getCreateCmd()
	 */
	protected IAPIClientCommand getCreateCmd() {

		// The create command carries only the name, which is why validate requires a non-empty
		// one.
		return new CreateApplicationClientCmd(getName());
	}

	/**
	 * @see zenvatia.api.client.impl.APIObjectImpl#getSaveCmd()
	 */
	protected IAPIClientCommand getSaveCmd() {

		return new SaveApplicationClientCmd(getName(), getPrimaryKeyBytes());
	}

	/**
	 * @see zenvatia.api.client.impl.APIObjectImpl#getDeleteCmd()
	 */
	protected IAPIClientCommand getDeleteCmd() {

		// Deleting uses the generic resource delete command, keyed only by the primary key.
		return new DeleteResourceClientCmd(getPrimaryKeyBytes());
	}

	/*
	 * Checks that the application has a name.
	 */
	protected void validate() throws APIException {

		// Both a null name and an empty name such as "" are rejected with BadArgumentException.
		if (getName() == null || getName().length() == 0) {
			throw new BadArgumentException("Application name cannot be null or of zero length.");
		}
	}

	/**
	 * @see zenvatia.util.serialization.ISerializable#readObject
	 */
	public void readObject(ISerializedInputStream inStream) {

		// Whether the primary key comes before or after the superclass fields depends on
		// isVersionSafeToFlush. writeObject makes the same choice, so a stream written by one side
		// can be read by the other.
		if (ConnectionState.isVersionSafeToFlush()) {
			super.readObject(inStream);
			this.setPrimaryKey(inStream.readBytes());
		}
		else {
			this.setPrimaryKey(inStream.readBytes());
			super.readObject(inStream);
		}
		// Name, version, description and policy flag are read in exactly the order writeObject
		// writes them; reordering either side misaligns every later field.
		this.setName(inStream.readString());
		this.setVersion(inStream.readString());
		this.setDescription(inStream.readString());
		this.setPolicyAllowBeforeDeny(inStream.readBoolean());
		// Only BASE_55 or later streams carry the property definition block. For older streams the
		// existing userPropDefsSD is left untouched, including null.
		if (ConnectionState.versionAtLeast(ProtocolVersion.BASE_55)) {
			// An existing holder is reused rather than replaced, and is given this object's
			// current socket so its later reads use the same connection.
			if (userPropDefsSD == null) {
				userPropDefsSD = new UserPropDefsSDImpl(getSocket());
			}
			else {
				userPropDefsSD.setSocket(getSocket());
			}
			userPropDefsSD.readObject(inStream);
		}
	}

	/**
	 * @see zenvatia.util.serialization.ISerializable#writeObject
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
		outStream.writeString(getVersion());
		outStream.writeString(getDescription());
		outStream.writeBoolean(isPolicyAllowBeforeDeny());
		if (ConnectionState.versionAtLeast(ProtocolVersion.BASE_55)) {
			// Written as a nested object through outStream.writeObject, while reading calls the
			// holder's own readObject. The field is passed as it stands, so it is null if no
			// definitions were ever read or set.
			outStream.writeObject(userPropDefsSD);
		}
	}

	/**
	 * Get the WebApplicationURL type.
	 * 
	 * @return Resource type.
	 */
	private String getURLType() {

		// Type key handed to WebAppURLSDImpl in getApplicationURLs, naming the object type that
		// sparse data returns.
		return "WebApplicationURL";
	}

	/**
	 * Get the WebApplicationURL vector type.
	 * 
	 * @return Resource vector type.
	 */
	private String getURLVectorType() {

		return "WebApplicationURLVector";
	}

	/**
	 * Function used to get the application function object type.
	 */
	private String getAppFuncType() {

		// Type key handed to AppFuncSDImpl in getApplicationFunctions.
		return "ApplicationFunction";
	}

	/**
	 * Function used to get the application function vector type.
	 */
	private String getAppFuncVectorType() {

		return "ApplicationFunctionVector";
	}

	public boolean isPolicyAllowBeforeDeny() {
		return policyAllowBeforeDeny;
	}

	public void setPolicyAllowBeforeDeny(boolean allowBeforeDeny) {
		this.policyAllowBeforeDeny = allowBeforeDeny;
	}

	/**
	 * Creates the holder on first use with this object's socket, so the method never dereferences
	 * null. Later calls return definitions from the same holder.
	 */
	public ISparseData getPropertyDefinitions() {
		if (userPropDefsSD == null) {
			userPropDefsSD = new UserPropDefsSDImpl(getSocket());
		}
		return userPropDefsSD.getUserPropertyDefs();
	}

	/**
	 * Lazily creates the holder the same way, so setting definitions before any read works;
	 * writeObject then sends them on BASE_55 connections.
	 */
	public void setPropertyDefinitions(List propertyDefs) {
		if (userPropDefsSD == null) {
			userPropDefsSD = new UserPropDefsSDImpl(getSocket());
		}
		userPropDefsSD.setUserPropertyDefs(propertyDefs);
	}

}

package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationFunction;
import zenvatia.api.client.ISmartRule;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.IUserPropertyDefinition;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.read.specific.GetResourceGroupForResourceClientCmd;
import zenvatia.api.client.command.write.CreateAppFuncClientCmd;
import zenvatia.api.client.command.write.DeleteResourceClientCmd;
import zenvatia.api.client.command.write.SaveApplicationFunctionClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Implementation of a Zenvatia application function.
 * 
 */
public class AppFuncImpl extends APIObjectImpl implements IApplicationFunction
{
	/**
	 * No-arg constructor leaves name, description and application unset; getApplication will then
	 * ask the server for the application on first use.
	 */
	public AppFuncImpl()
	{ super(); }

	/** takes a socket plus all the other attributes of an application function */
	public AppFuncImpl(Socket aSocket, IApplication anApp, String name, String desc)
	{
		super(aSocket);
		setName(name);
		setDescription(desc);
		// With a non-null application cached here, getApplication never has to contact the server.
		myApplication_ = anApp;
	}

	/**
	 * Returns an APIObject type name
	 * @return an APIObject type name
	 */
	public String getObjectType()
	{ return "ApplicationFunction"; }

	/**
	 * Returns a vector type name
	 * @return a vector type name
	 */
	public String getVectorType()
	{ return "ApplicationFunctionVector"; }

	/**
	 * The allow-before-deny policy flag lives in smartRule_; writeObject sends it and readObject
	 * reads it back as the last field.
	 */
	public boolean isPolicyAllowBeforeDeny() 
	{ return smartRule_; }

	public void setPolicyAllowBeforeDeny(boolean filter) 
	{ smartRule_ = filter; }

	/**
	 * Gets the application this function belongs to.  If unknown, this
	 * method will retrieve it from the server.
	 * 
	 * @pre			none
	 * @post		none
	 * @return		the application this function belongs to
	 * @exception	IOException				if there is a communications error
	 * @exception	TransportException		if the server rejects this command,
	 * 										or if there is a communications error
	 * @exception	UserNotAuthorizedException	if the user does not have the appropriate
	 * 											entitlement
	 */
	public IApplication getApplication() throws IOException, TransportException, UserNotAuthorizedException
	{
		// The first call with nothing cached makes a server round trip; a null reply leaves the
		// cache empty, so the next call asks again.
		if (myApplication_ == null)
			myApplication_ = sendGetApplicationCmd();
		return myApplication_;
	}

	public ISmartRule createSmartRule(IUserPropertyDefinition theUserPropertyDefinition)
	{
		// The rule is built on this function's socket and is handed this function.
		return new SmartRuleImpl(getSocket(), theUserPropertyDefinition, this);
	}

	/**
	 * Returns a ISparseData collection of the smart rules associated
	 * with this application function.
	 * @return a sparse data collection of the smart rules associated
	 * with this application function
	 * @pre			none
	 * @post		none
	 */
	public ISparseData getSmartRules()
	{
		// All five commands share one strategy name plus this function's type and primary key, so
		// the collection covers only rules related to this function. The key is read now, so it
		// must be set before this is called.
		return new SparseDataImpl(getSocket(),
			"SmartRule",
			"SmartRuleVector",
			new GetNumOfRelObjsClientCmd("getSmartRuleFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes()),
			new GetObjByRelIndexClientCmd("getSmartRuleFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes(), -1),
			new GetObjsByRelRangeClientCmd("getSmartRuleFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes(), -1, -1),
			new GetByRelNameClientCmd("getSmartRuleFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes(), null),
			new GetByRelNamesClientCmd("getSmartRuleFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes(), null)
		);
	}

	/**
	 * Returns a ISparseData collection of the explicit entitlements associated
	 * with this application function.
	 * @return a sparse data collection of the explicit entitlements associated
	 * with this application function
	 * @pre			none
	 * @post		none
	 */
	public ISparseData getExplicitEntitlements()
	{
		// Same layout as getSmartRules; only the strategy name and the returned type names differ.
		return new SparseDataImpl(getSocket(),
			"ExplicitEntitlement",
			"ExplicitEntitlementVector",
			new GetNumOfRelObjsClientCmd("getExplicitEntitlementFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes()),
			new GetObjByRelIndexClientCmd("getExplicitEntitlementFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes(), -1),
			new GetObjsByRelRangeClientCmd("getExplicitEntitlementFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes(), -1, -1),
			new GetByRelNameClientCmd("getExplicitEntitlementFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes(), null),
			new GetByRelNamesClientCmd("getExplicitEntitlementFromAppFuncSDStrategy", getObjectType(), getPrimaryKeyBytes(), null)
		);
	}

	/**
	 * Method for reading objects from input stream
	 * @param inStream the input stream to read the object from
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		// Field order must match writeObject exactly: base fields, primary key, name, description,
		// policy flag. Changing one side alone breaks the stream.
		super.readObject(inStream);
		setPrimaryKey(inStream.readBytes());
		setName(inStream.readString());
		setDescription(inStream.readString());
		setPolicyAllowBeforeDeny(inStream.readBoolean());
	}

	/**
	 * Method for writing objects to the output stream
	 * @param outStream the stream to write the object to
	 */
	public void writeObject(ISerializedOutputStream outStream)
	{
		// Write order mirrors readObject; keep the two in step.
		super.writeObject(outStream);
		outStream.writeBytes(getPrimaryKeyBytes());
		outStream.writeString(getName());
		outStream.writeString(getDescription());
		outStream.writeBoolean(isPolicyAllowBeforeDeny());
	}

	protected void validate() throws APIException
	{
		// Only the name is checked; a null or empty description is accepted.
		if ( (getName() == null) || (getName().length() == 0) )
		  throw new BadArgumentException("Application Function name cannot be null or of zero length.");
	}
	
	/**
	 * The create command carries the parent application's key, which may cost a server call
	 * through getApplication.
	 */
	protected IAPIClientCommand getCreateCmd()
	{
		byte[] primaryKeyBytes = null;
		try
		{
			// If fetching the application throws, no create command is built.
			primaryKeyBytes = ((APIObjectImpl)getApplication()).getPrimaryKeyBytes();
		}
		catch (Exception e)
			{ throw new IllegalStateException("Unable to get the application for this function.", e); }
		return new CreateAppFuncClientCmd(primaryKeyBytes);
	}
	
	protected IAPIClientCommand getSaveCmd()
	{
		// Save sends only the name and primary key; the description and policy flag are not part
		// of this command.
		return new SaveApplicationFunctionClientCmd(getName(), getPrimaryKeyBytes());
	}
	
	protected IAPIClientCommand getDeleteCmd()
	{
		// An application function is deleted with the generic resource delete command, by primary
		// key alone.
		return new DeleteResourceClientCmd(getPrimaryKeyBytes());
	}

	/**
	 * Send a command to the server to get the application that contains this function.
	 * Unlike getApplication(), this always sends a message to the server.
	 * @return the application that contains this function
	 * @pre		this instance must have a valid primary key.
	 * @post	none
	 * @exception	IOException				if there is a communications error
	 * @exception	TransportException		if the server rejects this command,
	 * 										or if there is a communications error
	 * @exception	UserNotAuthorizedException	if the user does not have the appropriate
	 * 											entitlement.
	 */
	protected IApplication sendGetApplicationCmd() 
				throws IOException, TransportException, UserNotAuthorizedException
	{
		// TransportException and UserNotAuthorizedException pass through unchanged; any other
		// APIException is wrapped as a TransportException, so callers see only the declared types.
		try
		{
			IAPIClientCommand aCmd = getGetApplicationCmd();
			// The reply is stored under "WebApplication" and read back under the same key on the
			// next line; the two must match.
			execute(aCmd, "WebApplication");
			return (IApplication)getRetObj("WebApplication");
		}
		catch (TransportException e)
			{ throw e; }
		catch (UserNotAuthorizedException e)
			{ throw e; }
		catch (APIException e)
			{ throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e); }
	}

	protected IAPIClientCommand getGetApplicationCmd()
	{
		// The application is fetched as the resource group that contains this resource, looked up
		// by this function's primary key.
		return new GetResourceGroupForResourceClientCmd(getPrimaryKeyBytes());
	}
	
	private IApplication myApplication_ = null;

	private boolean smartRule_ = false;

	private boolean filter_ = false;
}

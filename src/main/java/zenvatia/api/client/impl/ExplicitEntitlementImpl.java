/*
 * Represents one explicit entitlement record and fetches the objects at its two ends from the
 * server only when asked. The entitlementType field, set by the int constructor or read from the
 * stream, decides which of the three resource getters may contact the server. Each getter locks on
 * the connection socket, sends the resource command once and caches the result. The entity end is
 * looked up as a User first and as a Group second. Saving and deleting go through the command
 * builders at the end, while the create builder refuses to run.
 */
package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationFunction;
import zenvatia.api.client.IApplicationURL;
import zenvatia.api.client.IEntity;
import zenvatia.api.client.IExplicitEntitlement;
import zenvatia.api.client.InvalidTypeException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.command.APIClientCommandException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.specific.GetEntityForExplicitEntitlementClientCmd;
import zenvatia.api.client.command.read.specific.GetResourceForPolicyClientCmd;
import zenvatia.api.client.command.write.DeletePolicyClientCmd;
import zenvatia.api.client.command.write.SaveExplicitEntitlementClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * An explicit entitlement between an entity (user or group) and an
 * application, application function or application URL. The related objects
 * are fetched lazily from the server.
 *
 *
 */
public class ExplicitEntitlementImpl extends APIObjectImpl implements IExplicitEntitlement {
	/**
	 * Codes kept in entitlementType and written to the stream as an int; for example, a value of 0
	 * read from the stream lets only getApplicationURL fetch its resource.
	 */
	public static int URL_ENTITLEMENT = 0;
	public static int FUNCTION_ENTITLEMENT = 1;
	public static int APPLICATION_ENTITLEMENT = 2;
	/**
	 * Local allow/deny flag; setAccessible changes only this field, and the flag travels through
	 * writeObject and readObject.
	 */
	private boolean isAccessible_;

	/**
	 * This and the three cached related objects below start null and are filled on the first
	 * successful lookup; once set, the value is returned on later calls without another round
	 * trip.
	 */
	private IApplicationFunction myAppFunction_ = null;

	private IApplicationURL myAppUrl_ = null;

	private IApplication application = null;

	private IEntity myEntity_ = null;

	/**
	 * Defaults to a function entitlement, so objects built by the no-arg or socket constructor
	 * count as function-related until readObject overwrites the value.
	 */
	private int entitlementType = FUNCTION_ENTITLEMENT;

	public ExplicitEntitlementImpl(int type) {
		// Delegating to the no-arg constructor keeps the hasBeenCreated call before the type is
		// assigned.
		this();
		this.entitlementType = type;
	}

	public ExplicitEntitlementImpl() {
		super();
		hasBeenCreated();
	}

	public ExplicitEntitlementImpl(Socket skt) {
		super(skt);
		hasBeenCreated();
	}

	/**
	 * Returns the Function on the other end of the entitlement;
	 * IApplicationFunction
	 */
	public IApplicationFunction getApplicationFunction()
			throws IOException, TransportException, UserNotAuthorizedException, InvalidTypeException {
		// Holding the socket lock keeps the cache check, the command's request and its reply
		// together, so they do not interleave with other calls that lock the same socket.
		synchronized (getSocket()) {
			if (myAppFunction_ == null) {

				// The type check runs only while the cache is empty; a mismatched type raises
				// InvalidTypeException before any command is sent.
				if (!(entitlementType == FUNCTION_ENTITLEMENT)) {

					throw new InvalidTypeException("Entitlement is not related to an Application Function");
				}

				myAppFunction_ = sendGetAppFunctionCmd();
			}
			return myAppFunction_;
		}
	}

	/**
	 * Returns the URL on the other end of the entitlement; IApplicationURL
	 */
	public IApplicationURL getApplicationURL()
			throws IOException, TransportException, UserNotAuthorizedException, InvalidTypeException {
		synchronized (getSocket()) {
			if (myAppUrl_ == null) {

				if (!(entitlementType == URL_ENTITLEMENT)) {

					throw new InvalidTypeException("Entitlement is not related to an Application URL");
				}

				myAppUrl_ = sendGetAppURLCmd();
			}
			return myAppUrl_;
		}
	}

	/**
	 * Returns the Application on the other end of the entitlement;
	 * IApplication
	 */
	public IApplication getApplication()
			throws IOException, TransportException, UserNotAuthorizedException, InvalidTypeException {
		synchronized (getSocket()) {
			if (application == null) {

				if (!(entitlementType == APPLICATION_ENTITLEMENT)) {

					throw new InvalidTypeException("Entitlement is not related to an Application");
				}

				// Uses the same resource command as the other two getters and only asks for a
				// WebApplication result.
				application = sendGetApplicationCmd();
			}
			return application;
		}
	}

	/**
	 * Returns the User or Group on the other end of the entitlement; IEntity
	 */
	public IEntity getEntity() throws IOException, TransportException, UserNotAuthorizedException, ObjectNotFoundException {
		synchronized (getSocket()) {
			if (myEntity_ == null) {
				try {
					IAPIClientCommand aCmd = null;
					// One command built from this entitlement's key is reused for both attempts
					// below.
					aCmd = new GetEntityForExplicitEntitlementClientCmd(getPrimaryKeyBytes());

					try {
						// The first attempt expects a User result; if execute raises
						// InvalidTypeException, the same command is sent again expecting a Group.
						execute(aCmd, "User");
						myEntity_ = (IEntity) getRetObj("User");

						return myEntity_;
					} catch (InvalidTypeException ite) {
						// not a user, so retry as a group
						execute(aCmd, "Group");
						myEntity_ = (IEntity) getRetObj("Group");

						return myEntity_;
					}
				} catch (TransportException te) {
					throw te;
				} catch (UserNotAuthorizedException unae) {
					throw unae;
				} catch (ObjectNotFoundException obnfe) {
					throw obnfe;
				} catch (APIException e) {
					throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.",
							e);
				}
			}

			return myEntity_;
		}
	}

	/**
	 * Sets whether the resource is explicitly allowed (true) or denied (false).
	 */
	public void setAccessible(boolean isAccessible) {
		isAccessible_ = isAccessible;
	}

	/**
	 * Is the resource explicitly allowed (true) or denied (false).
	 */
	public boolean isAccessible() {
		return isAccessible_;
	}

	/**
	 * Return the type of object
	 */
	public String getObjectType() {
		return "ExplicitEntitlement";
	}

	/**
	 * Return the type of vector for object
	 */
	public String getVectorType() {
		return "ExplicitEntitlementVector";
	}

	/**
	 * Reads this entitlement from the stream
	 */
	public void readObject(ISerializedInputStream inStream) {
		// Field order must mirror writeObject: inherited fields, primary key, accessible flag,
		// then the type code, which decides which resource getter works afterwards.
		super.readObject(inStream);
		setPrimaryKey(inStream.readBytes());
		setAccessible(inStream.readBoolean());
		entitlementType = inStream.readInt();
	}

	/**
	 * Writes this entitlement to the stream
	 */
	public void writeObject(ISerializedOutputStream outStream) {
		super.writeObject(outStream);
		outStream.writeBytes(getPrimaryKeyBytes());
		outStream.writeBoolean(isAccessible());
		outStream.writeInt(entitlementType);
	}

	/**
	 * All three send methods build the same resource command from this entitlement's key and
	 * differ only in the result type name given to execute and getRetObj.
	 */
	protected IApplicationFunction sendGetAppFunctionCmd()
			throws IOException, TransportException, UserNotAuthorizedException, InvalidTypeException {
		try {
			IAPIClientCommand aCmd = null;
			aCmd = getGetApplicationFunctionCmd();

			execute(aCmd, "ApplicationFunction");
			return (IApplicationFunction) getRetObj("ApplicationFunction");
		} catch (TransportException te) {
			throw te;
		} catch (UserNotAuthorizedException unae) {
			throw unae;
		} catch (InvalidTypeException ite) {
			throw ite;
		} catch (APIException e) {
			throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e);
		}
	}

	protected IApplication sendGetApplicationCmd()
			throws IOException, TransportException, UserNotAuthorizedException, InvalidTypeException {
		try {
			IAPIClientCommand aCmd = null;
			aCmd = getGetApplicationFunctionCmd();

			execute(aCmd, "WebApplication");
			return (IApplication) getRetObj("WebApplication");
		} catch (TransportException te) {
			throw te;
		} catch (UserNotAuthorizedException unae) {
			throw unae;
		} catch (InvalidTypeException ite) {
			throw ite;
		} catch (APIException e) {
			throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e);
		}
	}

	protected IApplicationURL sendGetAppURLCmd()
			throws IOException, TransportException, UserNotAuthorizedException, InvalidTypeException {
		try {
			IAPIClientCommand aCmd = null;
			aCmd = getGetApplicationFunctionCmd();

			execute(aCmd, "WebApplicationURL");
			return (IApplicationURL) getRetObj("WebApplicationURL");
		} catch (TransportException te) {
			throw te;
		} catch (UserNotAuthorizedException unae) {
			throw unae;
		} catch (InvalidTypeException ite) {
			throw ite;
		} catch (APIException e) {
			throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e);
		}
	}

	/**
	 * Builds the command that fetches the resource this entitlement refers to
	 */
	protected IAPIClientCommand getGetApplicationFunctionCmd() {
		return new GetResourceForPolicyClientCmd(getPrimaryKeyBytes());
	}

	/**
	 * Entitlements are created through EntityImpl.createExplicitEntitlement, which builds its own
	 * create command, so reaching this builder raises an APIClientCommandException with the
	 * transport error code.
	 */
	protected IAPIClientCommand getCreateCmd() {
		throw (new APIClientCommandException(APIClientCommandException.RC_TRANSPORT_ERROR,
				"this method should never be called"));
	}

	/**
	 * Builds the command that saves this entitlement
	 */
	protected IAPIClientCommand getSaveCmd() {
		return new SaveExplicitEntitlementClientCmd(getPrimaryKeyBytes());
	}

	/**
	 * Deletion is keyed by this entitlement's primary key and uses the policy delete command.
	 */
	protected IAPIClientCommand getDeleteCmd() {
		return new DeletePolicyClientCmd(getPrimaryKeyBytes());
	}

}

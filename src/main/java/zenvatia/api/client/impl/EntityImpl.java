package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.DuplicateObjectException;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationURL;
import zenvatia.api.client.ICreatable;
import zenvatia.api.client.IEntity;
import zenvatia.api.client.IExplicitEntitlement;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetByRelNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetNumOfRelObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjByRelIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.relations.GetObjsByRelRangeClientCmd;
import zenvatia.api.client.command.read.specific.GetEntitlementClientCmd;
import zenvatia.api.client.command.read.specific.GetURLEntitlementClientCmd;
import zenvatia.api.client.command.write.CreateExplicitEntitlementsClientCmd;
import zenvatia.api.client.command.write.CreateURLExplicitEntitlementsClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Since users and groups do not have a lot in common beyond explicit
 * entitlements, this is kind of it. This abstract class is here just to handle
 * the explicit entitlement methods that are needed by IEntity. The serializable
 * methods are here for explicit entitlements. The name is for group and user
 * lookup.
 * 
 * 
 */
public abstract class EntityImpl extends OwnableImpl implements IEntity {

	public EntityImpl() {
		super();
	}

	/**
	 * The socket is the connection that later commands and the per-call locks use.
	 */
	public EntityImpl(Socket skt) {
		super(skt);
	}

	public EntityImpl(Socket skt, byte[] pk, String name, boolean isPublic) {
		super(skt, pk, name, isPublic);
	}

	/**
	 * All five commands share the same strategy name, this entity's object type and its primary
	 * key. Each is built with -1 or null for its index, range or name arguments.
	 */
	public ISparseData getExplicitEntitlements() {
		return new SparseDataImpl(getSocket(), "ExplicitEntitlement", "ExplicitEntitlementVector",
				new GetNumOfRelObjsClientCmd("getEntityExpEntSDStrategy", getObjectType(), getPrimaryKeyBytes()),
				new GetObjByRelIndexClientCmd("getEntityExpEntSDStrategy", getObjectType(), getPrimaryKeyBytes(), -1),
				new GetObjsByRelRangeClientCmd("getEntityExpEntSDStrategy", getObjectType(), getPrimaryKeyBytes(), -1,
						-1),
				new GetByRelNameClientCmd("getEntityExpEntSDStrategy", getObjectType(), getPrimaryKeyBytes(), null),
				new GetByRelNamesClientCmd("getEntityExpEntSDStrategy", getObjectType(), getPrimaryKeyBytes(), null));
	}

	/**
	 * Gets the explicit entitlement between the entity and the named function
	 * of the application.
	 */
	public IExplicitEntitlement getExplicitEntitlement(IApplication anApplication, String anApplicationFunctionName)
			throws IOException, TransportException, UserNotAuthorizedException, ObjectNotFoundException {
		// The argument must be an APIObjectImpl, or the cast throws ClassCastException. The three
		// specific exceptions are rethrown unchanged, so only the remaining APIException kinds are
		// wrapped in a TransportException.
		try {
			return getExplicitEntitlement(((APIObjectImpl) anApplication).getPrimaryKeyBytes(),
					anApplicationFunctionName);
		} catch (TransportException te) {
			throw te;
		} catch (UserNotAuthorizedException unae) {
			throw unae;
		} catch (ObjectNotFoundException obnfe) {
			throw obnfe;
		} catch (APIException e) {
			throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e);
		}
	}

	/**
	 * Gets the explicit entitlement between the entity and the given
	 * IApplicationURL.
	 */
	public IExplicitEntitlement getExplicitEntitlement(IApplicationURL url)
			throws IOException, TransportException, UserNotAuthorizedException, ObjectNotFoundException {
		try {
			// Same cast rule as above: a URL from any other implementation fails with
			// ClassCastException.
			return getExplicitEntitlement(((APIObjectImpl) url).getPrimaryKeyBytes());
		} catch (TransportException te) {
			throw te;
		} catch (UserNotAuthorizedException unae) {
			throw unae;
		} catch (ObjectNotFoundException obnfe) {
			throw obnfe;
		} catch (APIException e) {
			throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e);
		}
	}

	/**
	 * Gets the explicit entitlement between the entity and the given
	 * IApplication.
	 */
	public IExplicitEntitlement getExplicitEntitlement(IApplication app)
			throws IOException, TransportException, UserNotAuthorizedException, ObjectNotFoundException {
		try {
			return getExplicitEntitlement(((APIObjectImpl) app).getPrimaryKeyBytes());
		} catch (TransportException te) {
			throw te;
		} catch (UserNotAuthorizedException unae) {
			throw unae;
		} catch (ObjectNotFoundException obnfe) {
			throw obnfe;
		} catch (APIException e) {
			throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e);
		}
	}

	/**
	 * Creates the explicit entitlement between the entity and the application
	 * as well as giving it a value of accessible or not.
	 * 
	 * @param app
	 *            The application serves as one of the two parts in the
	 *            explicit entitlement to create.
	 * @param isAccessible
	 *            The boolean that indicates if the application can be accessed
	 *            by this entity or not.
	 * @return The IExplicitEntitlement that is created for this entity and
	 *         application.
	 * 
	 * @exception IOException
	 *                invalid connection to remote host
	 * @exception TransportException
	 *                the API call failed
	 * @exception ObjectNotFoundException
	 *                a referenced object does not exist in the remote database
	 * @exception UserNotAuthorizedException
	 *                the user is not authorized for this call
	 * @exception DuplicateObjectException
	 *                the entitlement already exists in the remote database
	 */
	public IExplicitEntitlement createExplicitEntitlement(IApplication app, boolean isAccessible)
			throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
			UserNotAuthorizedException {

		// AUTO_FLUSH is the default for every overload that does not take one.
		return createExplicitEntitlement(app, isAccessible, ICreatable.AUTO_FLUSH);
	}

	/**
	 * Creates the explicit entitlement between the entity and the application
	 * as well as giving it a value of accessible or not.
	 * 
	 * @param app
	 *            The application serves as one of the two parts in the
	 *            explicit entitlement to create.
	 * @param isAccessible
	 *            The boolean that indicates if the application can be accessed
	 *            by this entity or not.
	 * @param cachingMode
	 *            The cache mode for the created entitlement.
	 * @return The IExplicitEntitlement that is created for this entity and
	 *         application.
	 * 
	 * @exception IOException
	 *                invalid connection to remote host
	 * @exception TransportException
	 *                the API call failed
	 * @exception ObjectNotFoundException
	 *                a referenced object does not exist in the remote database
	 * @exception UserNotAuthorizedException
	 *                the user is not authorized for this call
	 * @exception DuplicateObjectException
	 *                the entitlement already exists in the remote database
	 */
	public IExplicitEntitlement createExplicitEntitlement(IApplication app, boolean isAccessible, int cachingMode)
			throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
			UserNotAuthorizedException {

		// A null function name makes createCreateExpEntCmd choose the URL create command.
		// Whole-application entitlements are therefore created through the same command as URL
		// entitlements.
		return createExpEntInternal((APIObjectImpl) app, isAccessible, null, cachingMode);
	}

	/**
	 * Creates the explicit entitlement between the entity and the named
	 * function of the application as well as giving it a value of accessible
	 * or not.
	 * 
	 * @param app
	 *            The application that owns the function.
	 * @param isAccessible
	 *            The boolean that indicates if this function can be accessed by
	 *            this entity or not.
	 * @param functionName
	 *            The name of the function; must not be null.
	 * @return The IExplicitEntitlement that is created for this entity and
	 *         function.
	 * 
	 * @exception IOException
	 *                invalid connection to remote host
	 * @exception TransportException
	 *                the function name is null or the API call failed
	 * @exception ObjectNotFoundException
	 *                a referenced object does not exist in the remote database
	 * @exception DuplicateObjectException
	 *                the entitlement already exists in the remote database
	 * @exception UserNotAuthorizedException
	 *                the user is not authorized for this call
	 */
	public IExplicitEntitlement createExplicitEntitlement(IApplication app, boolean isAccessible, String functionName)
			throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
			UserNotAuthorizedException {
		return createExplicitEntitlement(app, isAccessible, functionName, ICreatable.AUTO_FLUSH);
	}

	/**
	 * Creates the explicit entitlement between the entity and the named
	 * function of the application as well as giving it a value of accessible
	 * or not.
	 * 
	 * @param app
	 *            The application that owns the function.
	 * @param isAccessible
	 *            The boolean that indicates if this function can be accessed by
	 *            this entity or not.
	 * @param functionName
	 *            The name of the function; must not be null.
	 * @param cachingMode
	 *            The cache mode for the created entitlement.
	 * @return The IExplicitEntitlement that is created for this entity and
	 *         function.
	 * 
	 * @exception IOException
	 *                invalid connection to remote host
	 * @exception TransportException
	 *                the function name is null or the API call failed
	 * @exception ObjectNotFoundException
	 *                a referenced object does not exist in the remote database
	 * @exception DuplicateObjectException
	 *                the entitlement already exists in the remote database
	 * @exception UserNotAuthorizedException
	 *                the user is not authorized for this call
	 */
	public IExplicitEntitlement createExplicitEntitlement(IApplication app, boolean isAccessible, String functionName,
			int cachingMode) throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
			UserNotAuthorizedException {
		// This check is required because a null name would otherwise be sent as an application or
		// URL entitlement rather than a function entitlement.
		if (functionName == null) {
			throw new TransportException("Function name can not be null");
		}
		return createExpEntInternal((APIObjectImpl) app, isAccessible, functionName, cachingMode);
	}

	/**
	 * Creates the explicit entitlement between the entity and the
	 * IApplicationURL as well as giving it a value of accessible or not.
	 * 
	 * @param appUrlId
	 *            The IApplicationURL that serves as one of the two parts in the
	 *            explicit entitlement to create.
	 * @param isAccessible
	 *            The boolean that indicates if this URL can be accessed by this
	 *            entity or not.
	 * 
	 * @return The IExplicitEntitlement that is created for this entity and URL.
	 * 
	 * @exception IOException
	 *                invalid connection to remote host
	 * @exception TransportException
	 *                the API call failed
	 * @exception ObjectNotFoundException
	 *                a referenced object does not exist in the remote database
	 * @exception UserNotAuthorizedException
	 *                the user is not authorized for this call
	 * @exception DuplicateObjectException
	 *                the entitlement already exists in the remote database
	 */
	public IExplicitEntitlement createExplicitEntitlement(IApplicationURL appUrlId, boolean isAccessible)
			throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
			UserNotAuthorizedException {
		return createExplicitEntitlement(appUrlId, isAccessible, ICreatable.AUTO_FLUSH);
	}

	/**
	 * Creates the explicit entitlement between the entity and the
	 * IApplicationURL as well as giving it a value of accessible or not.
	 * 
	 * @param appUrlId
	 *            The IApplicationURL that serves as one of the two parts in the
	 *            explicit entitlement to create.
	 * @param isAccessible
	 *            The boolean that indicates if this URL can be accessed by this
	 *            entity or not.
	 * @param cachingMode
	 *            The cache mode for the created entitlement.
	 * 
	 * @return The IExplicitEntitlement that is created for this entity and URL.
	 * 
	 * @exception IOException
	 *                invalid connection to remote host
	 * @exception TransportException
	 *                the API call failed
	 * @exception ObjectNotFoundException
	 *                a referenced object does not exist in the remote database
	 * @exception UserNotAuthorizedException
	 *                the user is not authorized for this call
	 * @exception DuplicateObjectException
	 *                the entitlement already exists in the remote database
	 */
	public IExplicitEntitlement createExplicitEntitlement(IApplicationURL appUrlId, boolean isAccessible, int cachingMode)
			throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
			UserNotAuthorizedException {
		return createExpEntInternal((APIObjectImpl) appUrlId, isAccessible, null, cachingMode);
	}

	/**
	 * Shared by every create overload. A non-null functionName means a function entitlement, and
	 * null means an application or URL one.
	 */
	private IExplicitEntitlement createExpEntInternal(APIObjectImpl resource, boolean isAccessible, String functionName,
			int cachingMode) throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
			UserNotAuthorizedException {
		// The socket lock is held across building, execute and getRetObj. Another thread's command
		// therefore cannot run between sending this one and reading its result.
		synchronized (getSocket()) {
			try {
				IAPIClientCommand createExpEnt = createCreateExpEntCmd(getObjectType(), getPrimaryKeyBytes(),
						resource.getPrimaryKeyBytes(), isAccessible, functionName);

				// Only newer protocol versions carry the caching mode, through a placeholder
				// object. On older connections cachingMode is silently not sent.
				if (ConnectionState.isVersionSafeToFlush()) {
					FakeExplicitEntitlementImpl fakeObj = new FakeExplicitEntitlementImpl(cachingMode);
					execute(createExpEnt, "ExplicitEntitlement", fakeObj);
				} else {
					execute(createExpEnt, "ExplicitEntitlement");
				}

				// The result is read under the same key that was passed to execute. The two must
				// stay identical.
				return (IExplicitEntitlement) getRetObj("ExplicitEntitlement");

			} catch (TransportException te) {
				throw te;
			} catch (ObjectNotFoundException onfe) {
				throw onfe;
			} catch (DuplicateObjectException doe) {
				throw doe;
			} catch (UserNotAuthorizedException unae) {
				throw unae;
			} catch (APIException e) {
				throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", e);
			}
		}
	}

	/**
	 * Reads this entity from the stream
	 */
	public void readObject(ISerializedInputStream inStream) {

		// the field order depends on the connection's protocol version
		if (ConnectionState.isVersionSafeToFlush()) {
			// The primary key comes after the superclass fields on newer protocol versions and
			// before them on older ones. This branch must mirror writeObject exactly, or every
			// later field is misread.
			super.readObject(inStream);
			setPrimaryKey(inStream.readBytes());
		} else {
			setPrimaryKey(inStream.readBytes());
			super.readObject(inStream);
		}

		// The name is always last, whatever the version.
		setName(inStream.readString());
	}

	/**
	 * Writes this entity to the stream
	 */
	public void writeObject(ISerializedOutputStream outStream) {
		// the field order depends on the connection's protocol version
		if (ConnectionState.isVersionSafeToFlush()) {
			// Must stay the exact mirror of readObject's branches for the same version.
			super.writeObject(outStream);
			outStream.writeBytes(getPrimaryKeyBytes());
		} else {
			outStream.writeBytes(getPrimaryKeyBytes());
			super.writeObject(outStream);
		}

		outStream.writeString(getName());
	}

	private IAPIClientCommand createCreateExpEntCmd(String entityType, byte[] entityPk, byte[] resourcePk,
			boolean isAccessible, String functionName) {
		// Non-null selects the function command. Null selects the URL command, which is also used
		// for whole-application entitlements.
		if (functionName != null) {
			return new CreateExplicitEntitlementsClientCmd(entityType, entityPk, resourcePk, isAccessible, functionName);
		} else {
			return new CreateURLExplicitEntitlementsClientCmd(entityType, entityPk, resourcePk, isAccessible);
		}

	}

	/**
	 * Overloads are told apart by arity: this one takes a function name, the next one a URL key.
	 */
	private IAPIClientCommand createGetEntitlementCmd(String entityType, byte[] entityPK, byte[] webAppPK,
			String funcName) {
		return new GetEntitlementClientCmd(entityType, entityPK, webAppPK, funcName);
	}

	private IAPIClientCommand createGetEntitlementCmd(String entityType, byte[] entityPK, byte[] urlPK) {
		return new GetURLEntitlementClientCmd(entityType, entityPK, urlPK);
	}

	/**
	 * Callers see APIException and translate it into the public exception types.
	 */
	private IExplicitEntitlement getExplicitEntitlement(byte[] webAppPk, String funcName)
			throws IOException, APIException {

		IExplicitEntitlement myExpEnt = null;

		// Lock the socket for the same reason as in createExpEntInternal.
		synchronized (getSocket()) {
			IAPIClientCommand getExpEnt = createGetEntitlementCmd(getObjectType(), getPrimaryKeyBytes(), webAppPk,
					funcName);
			execute(getExpEnt, "ExplicitEntitlement");
			myExpEnt = (IExplicitEntitlement) getRetObj("ExplicitEntitlement");
		}

		return myExpEnt;
	}

	private IExplicitEntitlement getExplicitEntitlement(byte[] urlPK) throws IOException, APIException {

		IExplicitEntitlement myExpEnt = null;

		synchronized (getSocket()) {
			IAPIClientCommand getExpEnt = createGetEntitlementCmd(getObjectType(), getPrimaryKeyBytes(), urlPK);
			execute(getExpEnt, "ExplicitEntitlement");
			myExpEnt = (IExplicitEntitlement) getRetObj("ExplicitEntitlement");
		}

		return myExpEnt;
	}

	/**
	 * Tells whether the replacement differs from the original, treating null
	 * and blank as equal and ignoring surrounding whitespace.
	 */
	protected boolean isNewValue(String originalVal, String replaceVal) {
		// null is treated like blank, and the trimmed values are compared. For example, (null, "
		// ") and (" a", "a ") give false, while (null, "a") and ("a", "b") give true.
		if ((originalVal == null) && (replaceVal == null)) {
			return false;
		} else if ((originalVal == null) && (replaceVal.trim().length() == 0)) {
			return false;
		} else if ((replaceVal == null) && (originalVal.trim().length() == 0)) {
			return false;
		} else if ((originalVal != null) && (replaceVal != null)) {
			if (originalVal.trim().equals(replaceVal.trim())) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
}

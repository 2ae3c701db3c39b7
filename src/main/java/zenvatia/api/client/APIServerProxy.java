package zenvatia.api.client;

import java.io.IOException;
import java.net.SocketException;
import java.util.Date;
import java.util.HashMap;

import zenvatia.api.client.APIException;
import zenvatia.api.client.AdminRoleId;
import zenvatia.api.client.BulkOptions;
import zenvatia.api.client.ExpiredPasswordException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IAdministrativePermissionChecker;
import zenvatia.api.client.IAdministrativeGroup;
import zenvatia.api.client.IAdministrativeUser;
import zenvatia.api.client.IAdministrator;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationFunction;
import zenvatia.api.client.IApplicationURL;
import zenvatia.api.client.IBulkAPI;
import zenvatia.api.client.IEntity;
import zenvatia.api.client.IExplicitEntitlement;
import zenvatia.api.client.IGroup;
import zenvatia.api.client.ILibertyFedMapping;
import zenvatia.api.client.IPasswordPolicy;
import zenvatia.api.client.ISmartRule;
import zenvatia.api.client.IServerTree;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.IUser;
import zenvatia.api.client.IUserMapping;
import zenvatia.api.client.IUserPropertyDefinition;
import zenvatia.api.client.IWebServer;
import zenvatia.api.client.IllegalPasswordException;
import zenvatia.api.client.InvalidTypeException;
import zenvatia.api.client.LoginFailureExceededException;
import zenvatia.api.client.NotConnectedException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.DuplicateObjectException;
import zenvatia.api.client.ServerTimeoutException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.generic.objects.GetObjByPKClientCmd;
import zenvatia.api.client.command.read.generic.objects.GetObjectByNameClientCmd;
import zenvatia.api.client.command.read.generic.objects.GetObjectsByNameClientCmd;
import zenvatia.api.client.command.read.generic.sparse.objects.GetNumOfObjsClientCmd;
import zenvatia.api.client.command.read.generic.sparse.objects.GetObjByIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.objects.GetRangeOfObjsClientCmd;
import zenvatia.api.client.command.read.specific.GetAdminGroupByNameClientCmd;
import zenvatia.api.client.command.read.specific.GetAllAdministrativeRolesClientCmd;
import zenvatia.api.client.command.read.specific.GetAppsForUserClientCmd;
import zenvatia.api.client.command.read.specific.GetDefaultAccountLifetimeClientCmd;
import zenvatia.api.client.command.read.specific.GetDefaultPasswordLifetimeClientCmd;
import zenvatia.api.client.command.read.specific.GetDefaultPasswordPolicyClientCmd;
import zenvatia.api.client.command.read.specific.GetPasswordExpiryDateClientCmd;
import zenvatia.api.client.command.read.specific.GetPasswordPolicyByNameClientCmd;
import zenvatia.api.client.command.read.specific.GetUserByDNClientCmd;
import zenvatia.api.client.command.read.specific.IsAdministrativeUserClientCmd;
import zenvatia.api.client.command.read.specific.IsPasswordExpirationDateOverriddenClientCmd;
import zenvatia.api.client.command.read.specific.TestServerClientCmd;
import zenvatia.api.client.command.server.APISetClientsUserClientCmd;
import zenvatia.api.client.command.server.GetAdminRoleIdsForUserClientCmd;
import zenvatia.api.client.command.server.GetSessionAdministrativeGroupClientCmd;
import zenvatia.api.client.command.server.GetSessionAdministrativeRoleClientCmd;
import zenvatia.api.client.command.server.GetSessionUserClientCmd;
import zenvatia.api.client.command.write.ForcePasswordExpirationClientCmd;
import zenvatia.api.client.command.write.ResetAdministrativeUserPasswordClientCmd;
import zenvatia.api.client.command.write.ResetUserPasswordClientCmd;
import zenvatia.api.client.command.write.RevertAdministrativeUserPasswordExpiryDateClientCmd;
import zenvatia.api.client.command.write.RevertPasswordExpiryDateClientCmd;
import zenvatia.api.client.command.write.SetDefaultPasswordPolicyClientCmd;
import zenvatia.api.client.command.write.SetUserPasswordClientCmd;
import zenvatia.api.client.impl.APIObjectImpl;
import zenvatia.api.client.impl.APIServerComm;
import zenvatia.api.client.impl.AdminGroupImpl;
import zenvatia.api.client.impl.AdministrativePermissionCheckerImpl;
import zenvatia.api.client.impl.AdministrativeUserImpl;
import zenvatia.api.client.impl.BulkAPIImpl;
import zenvatia.api.client.impl.GroupImpl;
import zenvatia.api.client.impl.LibertyFedMappingImpl;
import zenvatia.api.client.impl.PasswordPolicyImpl;
import zenvatia.api.client.impl.ServerProxy;
import zenvatia.api.client.impl.SparseDataImpl;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.api.client.impl.UserImpl;
import zenvatia.api.client.impl.UserMappingImpl;
import zenvatia.api.client.impl.UserPropertyDefinitionImpl;
import zenvatia.api.client.impl.WebAppImpl;
import zenvatia.api.client.impl.WebAppURLImpl;
import zenvatia.api.client.impl.WebServerImpl;
import zenvatia.api.client.impl.search.AdministrativeGroupSearchImpl;
import zenvatia.api.client.impl.search.AdministrativeUserSearchImpl;
import zenvatia.api.client.impl.search.ApplicationSearchImpl;
import zenvatia.api.client.impl.search.GroupSearchImpl;
import zenvatia.api.client.impl.search.UserPropDefSearchImpl;
import zenvatia.api.client.impl.search.UserSearchImpl;
import zenvatia.api.client.impl.search.WebServerSearchImpl;
import zenvatia.api.client.search.IAdministrativeGroupSearch;
import zenvatia.api.client.search.IAdministrativeUserSearch;
import zenvatia.api.client.search.IApplicationSearch;
import zenvatia.api.client.search.IGroupSearch;
import zenvatia.api.client.search.IUserPropDefSearch;
import zenvatia.api.client.search.IUserSearch;
import zenvatia.api.client.search.IWebServerSearch;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.util.version.ClearTrustComponent;
import zenvatia.util.version.ProtocolVersion;

/**
 * This class is an abstraction of a ClearTrust server. Through this interface, clients of the class can retrieve
 * information about ClearTrust objects like users, groups, web servers, etc.
 */
public class APIServerProxy extends ServerProxy
{
    /** Implementation of the IPermissionChecker interface. */
    private IAdministrativePermissionChecker permissionChecker;

    /** This is the exception msg that gets returned if an unexpected APIException occurs */
    private static final String API_EXCEPTION_MSG = "API call failed unexpectedly: the connection may no longer be valid.";
    /** This is the exception msg that gets returned if an object is not of the expected type. */
    private static final String TYPE_EXCEPTION_MSG = "Supplied ID does not refer to an object of the expected type.";
    /** Default setting for whether or not to load UserProperties when iterating through all users */
    private boolean defaultUserPropertyLoadOption = true;
    /** Map used to contain setting for whether to load UserProperties when iterating through all users */
    private HashMap userPropertyLoadOptionMap = new HashMap();

    /**
     * Retrieves the product name and version number of the ClearTrust Java API.
     *
     * @return the version info of the ClearTrust Java API
     */
    public static String getClearTrustVersion()
    {
        // Joins the product name and the full version with a single space; a name "P" and a
        // version "V" give "P V".
        return new StringBuffer().append(getComponent().getProductName()).append(" ").append(
            getComponent().getFullVersion()).toString();
    }

    /**
     * Retrieves the ClearTrust product name. This is retrieved only for information purposes.
     *
     * @return the ClearTrust product name.
     */
    public static String getClearTrustProductName()
    {
        return getComponent().getProductName();
    }

    /**
     * Retrieves the version number of the ClearTrust Java API.
     *
     * @return the version number of the ClearTrust Java API.
     */
    public static String getClearTrustVersionNumber()
    {
        return getComponent().getFullVersion();
    }

    /** Returns the ClearTrustComponent for the Java API, or null if it cannot be obtained */
    private static ClearTrustComponent getComponent()
    {
        try
        {
            // Any failure here, checked or unchecked, is swallowed and becomes a null result.
            return ClearTrustComponent.getInstance(ClearTrustComponent.ADMINAPI);
        } catch (Exception e)
        {
            return null;
        }
    }

    /** Subclasses can use this constructor when a TCP/IP connection is not immediately available. */
    public APIServerProxy()
    {
        super();
        // Each proxy gets its own checker, bound to this instance.
        permissionChecker = new AdministrativePermissionCheckerImpl(this);
        // Seeds the one option entry with the current default (true). This way getUsers and
        // searchUserObjects find a value even if setDefaultUserPropertyLoadOption is never called.
        userPropertyLoadOptionMap.put("PROPERTIES_OPTION", new Boolean(
            defaultUserPropertyLoadOption));
    }

    /**
     * Subclasses can use this constructor when a TCP/IP connection is immediately available.
     *
     * Pre-condition: TCP/IP connection is present.
     *
     * @param aHostInfo
     *            a descriptor of the ClearTrust server
     * @exception TransportException
     *                thrown if the connection to the host fails.
     */
    public APIServerProxy(ConnectionDescriptor aHostInfo) throws TransportException
    {
        super(aHostInfo);
        // Same setup as the no-argument constructor. If super(aHostInfo) throws, the object is
        // never created.
        permissionChecker = new AdministrativePermissionCheckerImpl(this);
        // Same seeding of the load option entry as in the no-argument constructor.
        userPropertyLoadOptionMap.put("PROPERTIES_OPTION", new Boolean(
            defaultUserPropertyLoadOption));
    }

    /**
     * Sets up the host information in a {@link ConnectionDescriptor}
     *
     * @param aHostInfo
     *            the ConnectionDescriptor that holds the host name, port, and other necessary information for
     *            establishing a connection
     * @exception TransportException
     *                thrown if the connection to the host fails.
     */
    public void setHostInfo(ConnectionDescriptor aHostInfo) throws TransportException
    {
        super.setHostInfo(aHostInfo);
    }

    /**
     * Connects to the server without a user name or password.
     *
     * @exception IOException
     *                thrown if the socket connection was closed or is otherwise invalid
     * @exception APIException
     *                thrown if some API server problem occurs
     */
    public void connect() throws IOException, APIException
    {
        // Passing four nulls means no user name, password, administrative group or role is
        // supplied.
        connect(null, null, null, null);

    }

    /**
     * Connects the user to the server with the given administrative user, password, and optional administrative
     * group and role.
     *
     * @param aUserName
     *            a valid administrative user name
     * @param aPassword
     *            the administrative user's password
     * @param anAdminGroup
     *            optional administrative group name
     * @param anAdminRole
     *            optional administrative role name
     * @exception IOException
     *                thrown if the socket connection was closed or is otherwise invalid
     * @exception APIException
     *                thrown if the user name and password do not match, or some other API server problem occurs
     */
    public void connect(String aUserName, String aPassword, String anAdminGroup, String anAdminRole)
        throws IOException, APIException
    {
        super.connect(aUserName, aPassword, anAdminGroup, anAdminRole);
    }

    /**
     * This call is necessary to change users on the same connection.
     *
     * @param aUserName
     *            a valid administrative user name
     * @param aPassword
     *            the administrative user's password
     * @param anAdminGroup
     *            optional administrative group name
     * @param anAdminRole
     *            optional administrative role name
     * @exception IOException
     *                thrown if the socket connection was closed or is otherwise invalid
     * @exception APIException
     *                thrown if the user name and password do not match, or some other API server problem occurs
     */
    public void login(String aUserName, String aPassword, String anAdminGroup, String anAdminRole)
        throws IOException, APIException
    {
        // authenticate user on the API server
        IAPIClientCommand connectCmd = new APISetClientsUserClientCmd(aUserName, aPassword, anAdminGroup, anAdminRole);
        // Runs on the existing connection. No reply value is read afterwards, and exceptions from
        // execute reach the caller unwrapped.
        execute(connectCmd);
    }

    /**
     * Sets the timeout for socket reads.
     *
     * @param timoutInMillis
     *            the timeout interval, in milliseconds
     */
    public void setTimeout(int timoutInMillis) throws SocketException
    {
        super.setTimeout(timoutInMillis);
    }

    /**
     * Disconnects from the server and frees up the socket connection.
     *
     * @exception IOException
     *                is thrown if the socket disconnection has failed
     * @exception NotConnectedException
     *                is thrown if a disconnect is performed on an unconnected APIServerProxy
     */
    public void disconnect() throws IOException, NotConnectedException
    {
        super.disconnect();
    }

    /**
     * Returns the {@link AdminRoleId}s for a correctly authenticated user name/password combination. This involves
     * executing the {@link GetAdminRoleIdsForUserClientCmd} client command.
     *
     * @param aUserName
     *            a valid administrative user name
     * @param aPassword
     *            the administrative user's password
     * @exception IOException
     *                thrown if network connection is bad
     * @exception UserNotAuthorizedException
     *                thrown if the user/password are invalid in some way
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     * @exception ExpiredPasswordException
     *                thrown if the user's password has expired
     * @exception LoginFailureExceededException
     *                thrown if the user has exceeded the maximum login failures
     * @return {@link AdminRoleId}[], all the roles the user has
     */
    public AdminRoleId[] getAdminRoleIdsForUser(String aUserName, String aPassword) throws IOException,
        UserNotAuthorizedException, TransportException, ExpiredPasswordException, LoginFailureExceededException
    {
        AdminRoleId[] retRoleIdArray = null;

        try
        {
            // The request write and the reply read both happen under one lock on the socket. Other
            // callers that also synchronize on this socket cannot slip a request in between and
            // consume this reply. The same pattern is used by every method below that locks on
            // getAndCheckSocket().
            synchronized (getAndCheckSocket())
            {
                IAPIClientCommand getUserAdminRolesCmd = new GetAdminRoleIdsForUserClientCmd(aUserName, aPassword);
                // The type name given to execute must describe the reply that the read below
                // expects. Here "AdminRoleIdVector" is read back as AdminRoleId[]. The roles are
                // those of the user named in the arguments, who need not be the session user.
                execute(getUserAdminRolesCmd, "AdminRoleIdVector");

                // STEP 2: perform post cod processing (i.e. read from the
                // socket...)
                retRoleIdArray = APIServerComm.getRetAdminRoleIdArray(getAndCheckSocket());
            }
        }
        catch (UserNotAuthorizedException e)
        {
            // These three are rethrown unchanged so callers can tell bad credentials, transport
            // failure and an expired password apart. They must stay ahead of the APIException
            // catch.
            throw e;
        }
        catch (TransportException e)
        {
            throw e;
        }
        catch (ExpiredPasswordException e)
        {
            throw e;
        }
        catch (APIException e)
        {
            // Every other APIException leaves as a TransportException carrying the fixed message,
            // with the original exception as cause.
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

        return (retRoleIdArray);
    }

    /**
     * This method returns the authenticated user of the APIServerProxy session, or null if there is none.
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     * @return {@link IAdministrativeUser}, the current user logged on to the API
     */
    public IAdministrativeUser getUser() throws IOException, TransportException
    {
        // The whole method runs under the socket lock, including setting the null default.
        synchronized (getAndCheckSocket())
        {
            IAdministrativeUser retUser = null;
            try
            {
                IAPIClientCommand getSessionUserCmd = new GetSessionUserClientCmd();
                execute(getSessionUserCmd, "AdministrativeUser");

                // STEP 2: perform post cod processing (i.e. read from the
                // socket...)
                retUser = (IAdministrativeUser) APIServerComm.getRetObj("AdministrativeUser",
                    getAndCheckSocket());
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (ServerTimeoutException e)
            {
                // A timeout is turned into a TransportException instead of being read as "no
                // user", so a slow server is not mistaken for a session without a user.
                throw new TransportException(e);
            }
            catch (APIException e)
            {
                // Any other server-side error is reported as a null user rather than thrown. A
                // null return therefore does not prove that the session is unauthenticated.
                retUser = null;
            }
            return retUser;
        }
    }

    /**
     * This method returns the active administrative group of the APIServerProxy session, or null if there is none.
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     * @return {@link IAdministrativeGroup}, the active group of the API
     */
    public IAdministrativeGroup getAdministrativeGroup() throws IOException, TransportException
    {
        synchronized (getAndCheckSocket())
        {
            IAdministrativeGroup retAdministrativeGroup = null;
            try
            {
                IAPIClientCommand getSessionAdministrativeGroupCmd = new GetSessionAdministrativeGroupClientCmd();
                execute(getSessionAdministrativeGroupCmd, "AdministrativeGroup");

                retAdministrativeGroup = (IAdministrativeGroup) APIServerComm.getRetObj(
                    "AdministrativeGroup", getAndCheckSocket());
            }
            catch (ObjectNotFoundException e)
            {
                // A session with no active administrative group is a normal outcome and gives
                // null.
                retAdministrativeGroup = null;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (ServerTimeoutException e)
            {
                throw new TransportException(e);
            }
            catch (APIException e)
            {
                // As in getUser, any other server error also gives null instead of an exception.
                // Only transport failures and timeouts reach the caller.
                retAdministrativeGroup = null;
            }
            return retAdministrativeGroup;
        }
    }

    /**
     * This method returns the active administrator of the APIServerProxy session, or null if there is none.
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     * @return {@link IAdministrator}, the currently active administrative role the API user is in
     */
    public IAdministrator getAdministrativeRole() throws IOException, TransportException
    {
        synchronized (getAndCheckSocket())
        {
            IAdministrator retAdministrativeRole = null;
            try
            {
                IAPIClientCommand getSessionAdministrativeRoleCmd = new GetSessionAdministrativeRoleClientCmd();
                execute(getSessionAdministrativeRoleCmd, "Administrator");

                // STEP 2: perform post cod processing (i.e. read from the
                // socket...)
                retAdministrativeRole = (IAdministrator) APIServerComm.getRetObj("Administrator",
                    getAndCheckSocket());
            }
            catch (ObjectNotFoundException e)
            {
                // A session with no active administrative role gives null.
                retAdministrativeRole = null;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (ServerTimeoutException e)
            {
                throw new TransportException(e);
            }
            catch (APIException e)
            {
                // Other server errors also give null here; only transport failures and timeouts
                // are thrown.
                retAdministrativeRole = null;
            }
            return retAdministrativeRole;
        }
    }

    /**
     * This method returns all the administrative roles.
     *
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     * @exception APIException
     *                api exception
     * @return {@link IAPIObject} array of administrative roles
     */
    public IAPIObject[] getAllAdministrativeRoles() throws IOException, TransportException, APIException,
        ObjectNotFoundException
    {
        synchronized (getAndCheckSocket())
        {
            IAPIObject[] aArray = null;
            try
            {
                IAPIClientCommand getAllAdministrativeRolesCmd = new GetAllAdministrativeRolesClientCmd();
                // The request names the list type "AdministratorVector" and the read names the
                // element type "Administrator". Both must refer to the same object type.
                execute(getAllAdministrativeRolesCmd, "AdministratorVector");

                // STEP 2: perform post cod processing (i.e. read from the
                // socket...)
                aArray = APIServerComm.getRetArray("Administrator",
                    getAndCheckSocket());
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                // Unlike most methods in this class, other APIExceptions pass through unchanged
                // instead of being wrapped, which is why APIException is in the throws clause.
                throw e;
            }

            return aArray;
        }
    }

    /**
     * Returns the server's default account lifetime.
     *
     * @exception IOException
     *                thrown if network connection is bad
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     * @return String, the default account lifetime.
     */
    public String getDefaultAccountLifetime() throws IOException, TransportException
    {
        synchronized (getAndCheckSocket())
        {
            String retString = null;
            try
            {
                // STEP 1: perform precode processing (i.e. write to the
                // socket...)
                IAPIClientCommand getDefaultAccountLifetimeCmd = new GetDefaultAccountLifetimeClientCmd();
                // The lifetime comes back as the server's string, with no parsing done here.
                execute(getDefaultAccountLifetimeCmd, "String");

                // STEP 2: perform post processing processing (i.e. read from
                // the socket)
                retString = APIServerComm.getRetString(getAndCheckSocket());
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }

            return retString;
        }
    }

    /**
     * This method tests the connection to the ClearTrust server.
     *
     * @return the integer returned by the server, or 0 if the server has no testServer strategy
     * @exception IOException
     *                thrown if network connection is bad
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     */
    public int testServer() throws IOException, TransportException
    {
        synchronized (getAndCheckSocket())
        {
            // This value stays 0 when the no-strategy error below is absorbed. Callers cannot tell
            // that case apart from a server that really returned 0.
            int retInt = 0;
            try
            {
                // STEP 1: perform precode processing (i.e. write to the
                // socket...)
                IAPIClientCommand testServerCmd = new TestServerClientCmd(ProtocolVersion.get(ProtocolVersion.ADMIN_API_PROTOCOL));
                execute(testServerCmd, "Integer");
                // STEP 2: perform post processing processing (i.e. read from
                // the socket)
                retInt = APIServerComm.getRetInt(getAndCheckSocket());
            }
            catch (TransportException e)
            {
                // a server without a testServer strategy still counts as reachable
                String msg = e.getMessage();
                // A null message leaves pos at -1, so the exception is rethrown rather than
                // absorbed.
                int pos = -1;
                if (msg != null)
                {
                    // Only a TransportException whose message contains this exact text is
                    // absorbed. This text is what marks a server that has no testServer strategy,
                    // so changing it on either side turns every such server into a failure here.
                    pos = msg.indexOf("No strategy for target: testServer");
                }
                if (pos < 0)
                {
                    throw e;
                }
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }

            return retInt;
        }
    }

    /**
     * This method returns the server's default password lifetime.
     *
     * @return String
     * @exception IOException
     *                thrown if network connection is bad
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     * @exception UserNotAuthorizedException
     *                thrown if this user is not authorized to perform this function
     */
    public String getDefaultPasswordLifetime() throws IOException, TransportException, UserNotAuthorizedException
    {
        synchronized (getAndCheckSocket())
        {
            String retString = null;
            try
            {
                // STEP 1: perform precode processing (i.e. write to the
                // socket...)
                IAPIClientCommand getDefaultPasswordLifetimeCmd = new GetDefaultPasswordLifetimeClientCmd();
                // The reply is read as a String, just as in getDefaultAccountLifetime.
                execute(getDefaultPasswordLifetimeCmd, "String");

                // STEP 2: perform post processing processing (i.e. read from
                // the socket)
                retString = APIServerComm.getRetString(getAndCheckSocket());
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (UserNotAuthorizedException e)
            {
                // Authorization failures reach the caller unchanged; only the remaining
                // APIExceptions are wrapped as TransportException.
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }

            return retString;
        }
    }

    /**
     * Gets the permission checker implementation tied to this particular instance of APIServerProxy.
     *
     * @return the {@link IAdministrativePermissionChecker}
     */
    public IAdministrativePermissionChecker getPermissionChecker()
    {
        // This is the same checker instance for the lifetime of the proxy.
        return permissionChecker;
    }

    /**
     * Create a new IUser and initialize it with the passed in values
     *
     * @param aName
     *            new IUser's name
     * @param isPublic
     *            flag indicating the accessibility of this IUser
     * @param startDate
     *            start date for this IUser
     * @param endDate
     *            end date for this IUser
     * @param firstName
     *            first name of this user
     * @param lastName
     *            last name of this user
     * @param emailAddr
     *            email address of this user
     * @param password
     *            the new user's password
     * @param isLockedOut
     *            whether or not the user is locked out
     *
     * @return the new IUser
     */
    public IUser createUser(String aName, boolean isPublic, Date startDate, Date endDate, String firstName,
        String lastName, String emailAddr, String password, boolean isLockedOut)
    {
        // Only constructs the object around the current socket. Nothing in this method calls
        // execute.
        return new UserImpl(getSocket(), null, aName, isPublic, startDate, endDate, firstName, lastName,
            emailAddr, password, isLockedOut);
    }

    /**
     * Create a new IUser and initialize it with the passed in values
     *
     * @param aName
     *            new IUser's name
     * @param isPublic
     *            flag indicating the accessibility of this IUser
     * @param startDate
     *            start date for this IUser
     * @param endDate
     *            end date for this IUser
     * @param firstName
     *            first name of this user
     * @param lastName
     *            last name of this user
     * @param emailAddr
     *            email address of this user
     * @param password
     *            the new user's password
     *
     * @return the new IUser
     */
    public IUser createUser(String aName, boolean isPublic, Date startDate, Date endDate, String firstName,
        String lastName, String emailAddr, String password)
    {
        // by default, when creating a new user, 'Is Locked Out' is false.
        return new UserImpl(getSocket(), null, aName, isPublic, startDate, endDate, firstName, lastName,
            emailAddr, password, false);
    }

    /**
     * Create a new IAdministrativeUser and initialize it with the passed in values
     *
     * @param aName
     *            new IUser's name
     * @param isPublic
     *            flag indicating the accessibility of this IUser
     * @param startDate
     *            start date for this IUser
     * @param endDate
     *            end date for this IUser
     * @param password
     *            the new user's password
     * @param superUser
     *            the new administrative user's super user privilege
     * @param superHelpDesk
     *            the new administrative user's super help desk privilege
     *
     * @return the new IAdministrativeUser
     */
    public IAdministrativeUser createAdministrativeUser(String aName, boolean isPublic, Date startDate, Date endDate,
        String password, boolean superUser, boolean superHelpDesk)
    {
        // Like createUser, this only constructs the object around the current socket and does not
        // call execute.
        return new AdministrativeUserImpl(getSocket(), null, aName, isPublic, startDate, endDate,
            password, superUser, superHelpDesk);
    }

    /**
     * Create a new IUserPropertyDefinition with the given values. Help desk accessible and exportable are both
     * false.
     *
     * @param aName
     *            name of this IUserPropertyDefinition
     * @param aType
     *            type flag for this IUserPropertyDefinition
     * @param aDescription
     *            description for this IUserPropertyDefinition
     * @param isPublic
     *            public flag for this IUserPropertyDefinition
     * @param readOnly
     *            if true, this property is read only
     *
     * @return the new IUserPropertyDefinition
     */
    public IUserPropertyDefinition createUserPropertyDefinition(String aName, int aType, String aDescription,
        boolean isPublic, boolean readOnly)
    {
        // The help desk accessible and exportable flags are both fixed to false.
        return new UserPropertyDefinitionImpl(getSocket(), aType, aName,
            aDescription, isPublic, false, false, readOnly);
    }

    /**
     * Create a new IUserPropertyDefinition with the given values. Exportable is false.
     *
     * @param aName
     *            name of this IUserPropertyDefinition
     * @param aType
     *            type flag for this IUserPropertyDefinition
     * @param aDescription
     *            description for this IUserPropertyDefinition
     * @param isPublic
     *            public flag for this IUserPropertyDefinition
     * @param isHelpDeskAccessible
     *            help desk accessible flag for this IUserPropertyDefinition
     * @param readOnly
     *            if true, this property is read only
     *
     * @return the new IUserPropertyDefinition
     */
    public IUserPropertyDefinition createUserPropertyDefinition(String aName, int aType, String aDescription,
        boolean isPublic, boolean isHelpDeskAccessible, boolean readOnly)
    {
        // The exportable flag is fixed to false; the other flags come from the caller.
        return new UserPropertyDefinitionImpl(getSocket(), aType, aName,
            aDescription, isPublic, isHelpDeskAccessible, false, readOnly);
    }

    /**
     * Create a new IUserPropertyDefinition with the given values.
     *
     * @param aName
     *            name of this IUserPropertyDefinition
     * @param aType
     *            type flag for this IUserPropertyDefinition
     * @param aDescription
     *            description for this IUserPropertyDefinition
     * @param isPublic
     *            public flag for this IUserPropertyDefinition
     * @param isHelpDeskAccessible
     *            help desk accessible flag for this IUserPropertyDefinition
     * @param isExportable
     *            exportable flag for this IUserPropertyDefinition
     * @param readOnly
     *            if true, this property is read only
     *
     * @return the new IUserPropertyDefinition
     */
    public IUserPropertyDefinition createUserPropertyDefinition(String aName, int aType, String aDescription,
        boolean isPublic, boolean isHelpDeskAccessible, boolean isExportable, boolean readOnly)
    {
        return new UserPropertyDefinitionImpl(getSocket(), aType, aName,
            aDescription, isPublic, isHelpDeskAccessible, isExportable, readOnly);
    }

    /**
     * Create a new IUserPropertyDefinition with the given values.
     *
     * @param aName
     *            name of this IUserPropertyDefinition
     * @param aType
     *            type flag for this IUserPropertyDefinition
     * @param aDescription
     *            description for this IUserPropertyDefinition
     * @param isPublic
     *            public flag for this IUserPropertyDefinition
     * @param isHelpDeskAccessible
     *            help desk accessible flag for this IUserPropertyDefinition
     * @param isExportable
     *            exportable flag for this IUserPropertyDefinition
     * @param readOnly
     *            if true, this property is read only
     * @param multiValued
     *            if true, this UserProp has multiple values
     *
     * @return the new IUserPropertyDefinition
     */
    public IUserPropertyDefinition createUserPropertyDefinition(String aName, int aType, String aDescription,
        boolean isPublic, boolean isHelpDeskAccessible, boolean isExportable, boolean readOnly, boolean multiValued)
    {
        return new UserPropertyDefinitionImpl(getSocket(), aType, aName,
            aDescription, isPublic, isHelpDeskAccessible, isExportable, readOnly, multiValued);
    }

    /**
     * Create a new IUserPropertyDefinition with the given values.
     *
     * @param aName
     *            name of this IUserPropertyDefinition
     * @param aType
     *            type flag for this IUserPropertyDefinition
     * @param aDescription
     *            description for this IUserPropertyDefinition
     * @param isPublic
     *            public flag for this IUserPropertyDefinition
     * @param isHelpDeskAccessible
     *            help desk accessible flag for this IUserPropertyDefinition
     * @param isExportable
     *            exportable flag for this IUserPropertyDefinition
     * @param readOnly
     *            if true, this property is read only
     * @param multiValued
     *            if true, this UserProp has multiple values
     * @param isExternal
     * 		      if true, this UserProp is external
     * @param providerName
     * 		      if this is an external attribute, then the name of the external provider
     *
     * @return the new IUserPropertyDefinition
     */
    public IUserPropertyDefinition createUserPropertyDefinition(String aName, int aType, String aDescription,
        boolean isPublic, boolean isHelpDeskAccessible, boolean isExportable, boolean readOnly, boolean multiValued,
        boolean isExternal, String providerName)
    {
        // providerName goes through unchanged whether or not isExternal is set.
        return new UserPropertyDefinitionImpl(getSocket(), aType, aName,
            aDescription, isPublic, isHelpDeskAccessible, isExportable, readOnly, multiValued, isExternal, providerName);
    }

    /**
     * Create a new IGroup with the passed in name, public status, and description
     *
     * @param aName
     *            name of this IGroup
     * @param isPublic
     *            if true, this IGroup is publicly accessible
     * @param aDescription
     *            description for this IGroup
     *
     * @return the new IGroup
     */
    public IGroup createGroup(String aName, boolean isPublic, String aDescription)
    {
        return new GroupImpl(getSocket(), aName, isPublic, aDescription);
    }

    /**
     * Create a new IWebServer with the passed in values
     *
     * @param aName
     *            name of this IWebServer
     * @param aDescription
     *            description of this IWebServer
     * @param aManufacturer
     *            manufacturer of this IWebServer
     * @param aHostName
     *            fully qualified host name of this IWebServer
     * @param aPort
     *            port of this IWebServer
     * @param isPublic
     *            public flag of this IWebServer
     *
     * @return the new IWebServer
     */
    public IWebServer createWebServer(String aName, String aDescription, String aManufacturer, String aHostName,
        int aPort, boolean isPublic)
    {
        return new WebServerImpl(getSocket(), aName, aDescription, aManufacturer, aHostName, aPort, isPublic);
    }

    /**
     * Create a new IApplication with the passed in values
     *
     * @param aName
     *            name of this IApplication
     * @param aDescription
     *            description of this IApplication
     * @param aVersion
     *            version of this IApplication
     *
     * @return the new IApplication
     */
    public IApplication createApplication(String aName, String aDescription, String aVersion)
    {
        return new WebAppImpl(getSocket(), aName, aDescription, aVersion);
    }

    /**
     * Create a new IApplicationURL with the passed in values
     *
     * @param anApp
     *            IApplication that this IApplicationURL will belong to
     * @param aWebServer
     *            IWebServer that this IApplicationURL will belong to
     * @param URI
     *            The URI for this IApplicationURL
     * @param aDescription
     *            Description of this IApplicationURL
     *
     * @return the new IApplicationURL
     */
    public IApplicationURL createAppURL(IApplication anApp, IWebServer aWebServer, String URI, String aDescription)
    {
        // anApp must actually be a WebAppImpl, as createApplication returns; any other
        // IApplication implementation fails with ClassCastException.
        return new WebAppURLImpl(getSocket(), (WebAppImpl) anApp, aWebServer, URI, aDescription);
    }

    /**
     * Create a new IAdministrativeGroup with the passed in values
     *
     * @param aName
     *            name of this IAdministrativeGroup
     * @param aDescription
     *            description of this IAdministrativeGroup
     * @param defaultPrivate
     *            default  private flag of this IAdministrativeGroup
     * @param forcedPasswordExpiry
     *            true if password expiry is forced
     * @param passwordPolicyName
     *            name of password policy to associate with this group
     *
     * @return the new IAdministrativeGroup
     * @exception TransportException
     *                thrown if a server/client or protocol error has occured
     * @exception ObjectNotFoundException
     *                thrown if no default password policy can be found
     * @exception IOException
     *                thrown if an I/O error occurred while communicating with the server.
     */
    public IAdministrativeGroup createAdministrativeGroup(String aName, String aDescription, boolean defaultPrivate,
        boolean forcedPasswordExpiry, String passwordPolicyName) throws TransportException, ObjectNotFoundException,
        IOException
    {

        // A null policy name costs a server round trip to look up the name of the default password
        // policy.
        if (passwordPolicyName == null)
        {
            try
            {
                // ObjectNotFoundException, TransportException and IOException from this lookup
                // propagate as declared. Only the policy's name is kept.
                passwordPolicyName = getDefaultPasswordPolicy().getName();
            }
            catch (UserNotAuthorizedException unae)
            {
                // convert to object not found exception
                throw new ObjectNotFoundException(unae.getMessage());
            }
        }
        // The group holds the policy by name only, whether that name was given or looked up.
        return new AdminGroupImpl(getSocket(), aName, aDescription, defaultPrivate,
            forcedPasswordExpiry, passwordPolicyName);
    }

    /**
     * Create a new IAdministrativeGroup with the passed in values
     *
     * @param aName
     *            name of this IAdministrativeGroup
     * @param parentUID
     *            unique identifier of the parent administrative group
     * @param aDescription
     *            description of this IAdministrativeGroup
     * @param defaultPrivate
     *            default  private flag of this IAdministrativeGroup
     * @param forcedPasswordExpiry
     *            true if password expiry is forced
     * @param passwordPolicyName
     *            name of password policy to associate with this group
     *
     * @return the new IAdministrativeGroup
     * @exception TransportException
     *                thrown if a server/client or protocol error has occured
     * @exception ObjectNotFoundException
     *                thrown if no default password policy can be found
     * @exception IOException
     *                thrown if an I/O error occurred while communicating with the server.
     */
    public IAdministrativeGroup createAdministrativeGroup(String aName, IUniqueIdentifier parentUID,
        String aDescription, boolean defaultPrivate, boolean forcedPasswordExpiry, String passwordPolicyName)
        throws TransportException, ObjectNotFoundException, IOException
    {

        // Same null-name fallback as the other createAdministrativeGroup, including its round
        // trip.
        if (passwordPolicyName == null)
        {
            try
            {
                passwordPolicyName = getDefaultPasswordPolicy().getName();
            }
            catch (UserNotAuthorizedException unae)
            {
                // convert to object not found exception
                throw new ObjectNotFoundException(unae.getMessage());
            }
        }
        // A null parentUID is passed on as a null key. Any other value must be a
        // UniqueIdentifierImpl, or the cast throws ClassCastException.
        return new AdminGroupImpl(getSocket(), aName, (parentUID == null ? null
            : ((UniqueIdentifierImpl) parentUID).getPrimaryKey()), aDescription, defaultPrivate, forcedPasswordExpiry,
            passwordPolicyName);
    }

    /**
     * This method returns a new {@link IPasswordPolicy} initialized from the default password policy, with the given
     * name and description.
     *
     * @param aName
     *            name of this IPasswordPolicy
     * @param aDescription
     *            description of this IPasswordPolicy
     * @exception IOException
     *                thrown if an I/O error occurred while communicating with the server.
     * @exception TransportException
     *                thrown if a server/client or protocol error has occured
     * @exception ObjectNotFoundException
     *                thrown if no default password policy can be found
     * @exception UserNotAuthorizedException
     *                thrown if permission is denied
     * @return IPasswordPolicy, the new password policy
     */
    public IPasswordPolicy createPasswordPolicy(String aName, String aDescription) throws IOException,
        TransportException, ObjectNotFoundException, UserNotAuthorizedException
    {
        // The policy is initialised from the server's current default policy, which takes one
        // round trip. Only the name and description are replaced afterwards, so every other
        // setting follows the default at call time.
        IPasswordPolicy thePolicy = new PasswordPolicyImpl(getSocket(), getDefaultPasswordPolicy());
        thePolicy.setName(aName);
        thePolicy.setDescription(aDescription);
        return thePolicy;
    }

    /**
     * This method gets the default password policy
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid.
     * @exception ObjectNotFoundException
     *                thrown if no default password policy can be found.
     * @exception UserNotAuthorizedException
     *                thrown if permission is denied.
     * @return IPasswordPolicy, the default password policy
     */
    public IPasswordPolicy getDefaultPasswordPolicy() throws IOException, TransportException, ObjectNotFoundException,
        UserNotAuthorizedException
    {
        // createAdministrativeGroup and createPasswordPolicy call this method. The socket lock is
        // taken and released inside each call.
        synchronized (getAndCheckSocket())
        {
            IPasswordPolicy retPasswordPolicy = null;
            try
            {
                // STEP 1: perform precod processing (i.e. write to the socket.)
                IAPIClientCommand getDefaultPasswordPolicyCmd = new GetDefaultPasswordPolicyClientCmd();
                // The reply is read back as a "PasswordPolicy" object.
                execute(getDefaultPasswordPolicyCmd, "PasswordPolicy");

                // STEP 2: perform post cod processing (i.e. read from the
                // socket...)
                retPasswordPolicy = (IPasswordPolicy) APIServerComm.getRetObj("PasswordPolicy",
                    getAndCheckSocket());
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (UserNotAuthorizedException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }

            return retPasswordPolicy;
        }
    }

    /**
     * This method sets the passed in password policy to be the default
     *
     * @param theNewDefaultPolicy
     *            this becomes the new default password policy. No action is taken if null is specified for this
     *            parameter.
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     * @exception ObjectNotFoundException
     *                thrown if no default password policy can be found
     * @exception UserNotAuthorizedException
     *                thrown if permission is denied
     */
    public void setDefaultPasswordPolicy(IPasswordPolicy theNewDefaultPolicy) throws IOException, TransportException,
        ObjectNotFoundException, UserNotAuthorizedException
    {
        // A null argument is a silent no-op: no request is sent and no lock is taken.
        if (theNewDefaultPolicy == null)
        {
            return;
        }
        // theNewDefaultPolicy must be an APIObjectImpl, or the cast below throws
        // ClassCastException.
        synchronized (getAndCheckSocket())
        {
            try
            {
                // STEP 1: perform precod processing (i.e. write to the socket)
                IAPIClientCommand setPasswordPolicyCmd = new SetDefaultPasswordPolicyClientCmd(theNewDefaultPolicy
                    .getName(), ((APIObjectImpl) theNewDefaultPolicy).getPrimaryKeyBytes());
                // The policy is identified by both its name and its primary key bytes. No reply
                // value is read; success is simply the absence of an exception.
                execute(setPasswordPolicyCmd);
            }
            catch (UserNotAuthorizedException e)
            {
                throw e;
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }
        }
    }

    /**
     * Returns a ISparseData with handle to all of the IUser objects in ClearTrust
     *
     * @return ISparseData for all IUser objects
     */
    public ISparseData getUsers()
    {
        // This is the proxy's own option map, not one built here, so the user property load option
        // travels with every User command below. The other sparse sets in this class pass no
        // options at all.
        HashMap options = userPropertyLoadOptionMap;
        // The sparse set gets the type name "User" for single objects and "UserVector" for lists.
        // It also gets one command per access pattern, in this order: count, by index, by range,
        // by name, by names.
        return new SparseDataImpl(mySocket_, "User", "UserVector",
            new GetNumOfObjsClientCmd("User"),
            new GetObjByIndexClientCmd("User", 0, options),
            new GetRangeOfObjsClientCmd("User", -1, -1, options), new GetObjectByNameClientCmd("User", null,
                options), new GetObjectsByNameClientCmd("User", null, options));
    }

    /**
     * Returns a ISparseData with handle to all of the IAdministrativeUser objects
     *
     * @return ISparseData for all IAdministrativeUser objects
     */
    public ISparseData getAdministrativeUsers()
    {
        // Same shape as getUsers, but the commands carry no user property option map.
        return new SparseDataImpl(mySocket_, "AdministrativeUser",
            "AdministrativeUserVector", new GetNumOfObjsClientCmd(
                "AdministrativeUser"), new GetObjByIndexClientCmd(
                "AdministrativeUser", 0), new GetRangeOfObjsClientCmd(
                "AdministrativeUser", -1, -1), new GetObjectByNameClientCmd("AdministrativeUser",
                null), new GetObjectsByNameClientCmd("AdministrativeUser", null));
    }

    /**
     * This method returns an array of WebApplications that are allowed by the function and user name given.
     *
     * @param aUserName
     *            the given user name
     * @param aFuncName
     *            the given function name
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @return an array of IAPIObjects that encapsulate WebApplications
     */
    public IAPIObject[] getAppsForUser(String aUserName, String aFuncName) throws IOException, TransportException,
        ObjectNotFoundException
    {
        synchronized (getAndCheckSocket())
        {
            IAPIObject[] aArray = null;
            try
            {
                // STEP 1: perform pre code processing (i.e. write to the
                // socket...)
                IAPIClientCommand getAppsForUserCmd = new GetAppsForUserClientCmd(aUserName, aFuncName);
                // The request names "WebApplicationVector" and the read names "WebApplication";
                // both must refer to the same type.
                execute(getAppsForUserCmd, "WebApplicationVector");

                // STEP 2: perform post cod processing (i.e. read from the
                // socket...)
                aArray = APIServerComm.getRetArray("WebApplication",
                    getAndCheckSocket());
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }

            return aArray;
        }
    }

    /**
     * Retrieves the IUser with the provided distinguished name
     *
     * @param aDN
     *            the DN of the User you wish to retrieve
     *
     * @return the IUser corresponding to the provided DN
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     */
    public IUser getUserByDN(String aDN) throws IOException, TransportException, ObjectNotFoundException
    {
        synchronized (getAndCheckSocket())
        {
            IUser retUser = null;
            try
            {
                // STEP 1: perform pre code processing (i.e. write to the
                // socket...)
                IAPIClientCommand getUserByDNCmd = new GetUserByDNClientCmd(aDN);
                // The reply is read as a single "User" object. An unknown DN surfaces as
                // ObjectNotFoundException.
                execute(getUserByDNCmd, "User");

                // STEP 2: perform post cod processing (i.e. read from the
                // socket...)
                retUser = (IUser) APIServerComm.getRetObj("User", getAndCheckSocket());
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }

            return retUser;
        }
    }

    /**
     * Sets the user's password
     *
     * @param aUserName
     *            the user's name
     * @param aNewPassword
     *            the new password
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception IllegalPasswordException
     *                thrown if password violates password policy
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception UserNotAuthorizedException
     *                thrown if permission is denied
     */
    public void setPassword(String aUserName, String aNewPassword) throws ObjectNotFoundException, TransportException,
        IOException, IllegalPasswordException, UserNotAuthorizedException
    {
        // Unlike resetPassword, no current password is sent here. UserNotAuthorizedException is
        // passed through for callers who lack permission.
        synchronized (getAndCheckSocket())
        {
            try
            {
                // STEP 1: perform pre code processing (i.e. write to the
                // socket...)
                IAPIClientCommand setUserPasswordCmd = new SetUserPasswordClientCmd(aUserName, aNewPassword);
                // No reply value is read; success is the absence of an exception.
                execute(setUserPasswordCmd);
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (IllegalPasswordException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (UserNotAuthorizedException e)
            {
                // STEP 2: throw users not authorized exception back up to
                // calling code
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }
        }
    }

    /**
     * Returns a ISparseData with handle to all of the IGroup objects in ClearTrust
     *
     * @return ISparseData for all IGroup objects
     */
    public ISparseData getGroups()
    {
        // Same shape as getUsers, without the option map.
        return new SparseDataImpl(mySocket_, "Group", "GroupVector",
            new GetNumOfObjsClientCmd("Group"), new GetObjByIndexClientCmd("Group",
                0), new GetRangeOfObjsClientCmd("Group",
                -1, -1), new GetObjectByNameClientCmd(
                "Group", null), new GetObjectsByNameClientCmd("Group", null));
    }

    /**
     * Returns a ISparseData with handle to all of the IUserPropertyDefinition objects in ClearTrust
     *
     * @return ISparseData for all IUserPropertyDefinition objects
     */
    public ISparseData getUserPropertyDefinitions()
    {
        // Same shape as getUsers, without the option map.
        return new SparseDataImpl(mySocket_, "UserPropertyDefinition",
            "UserPropertyDefinitionVector", new GetNumOfObjsClientCmd(
                "UserPropertyDefinition"), new GetObjByIndexClientCmd(
                "UserPropertyDefinition", 0),
            new GetRangeOfObjsClientCmd("UserPropertyDefinition", -1,
                -1), new GetObjectByNameClientCmd(
                "UserPropertyDefinition", null), new GetObjectsByNameClientCmd(
                "UserPropertyDefinition", null));
    }

    /**
     * Returns a ISparseData of all the IUserPropertyDefinition objects marked as exportable
     *
     * @return the matching IUserPropertyDefinitions
     */
    public ISparseData getExportableUserPropertyDefinitions()
    {
        // Counts and single lookups use the "ExportableUserPropertyDefinition" key, but lists are
        // read as "UserPropertyDefinitionVector". The results therefore come back as ordinary user
        // property definitions.
        return new SparseDataImpl(mySocket_, "ExportableUserPropertyDefinition",
            "UserPropertyDefinitionVector", new GetNumOfObjsClientCmd(
                "ExportableUserPropertyDefinition"), new GetObjByIndexClientCmd(
                "ExportableUserPropertyDefinition", 0), new GetRangeOfObjsClientCmd(
                "ExportableUserPropertyDefinition", -1,
                -1), new GetObjectByNameClientCmd(
                "ExportableUserPropertyDefinition", null), new GetObjectsByNameClientCmd(
                "ExportableUserPropertyDefinition", null));
    }

    /**
     * Returns a ISparseData with handle to all of the IApplication objects in ClearTrust
     *
     * @return ISparseData for all IApplication objects
     */
    public ISparseData getApplications()
    {
        // Applications are addressed on the server as "WebApplication".
        return new SparseDataImpl(mySocket_, "WebApplication",
            "WebApplicationVector", new GetNumOfObjsClientCmd("WebApplication"),
            new GetObjByIndexClientCmd("WebApplication", 0),
            new GetRangeOfObjsClientCmd("WebApplication", -1,
                -1), new GetObjectByNameClientCmd("WebApplication", null),
            new GetObjectsByNameClientCmd("WebApplication", null));
    }

    /**
     * Returns a ISparseData with handle to all of the IAdministrativeGroup objects in ClearTrust
     *
     * @return ISparseData for all IAdministrativeGroup objects
     */
    public ISparseData getAdminGroups()
    {
        // The by-name lookup uses the dedicated GetAdminGroupByNameClientCmd instead of the
        // generic command. The lookup by several names still uses the generic command.
        return new SparseDataImpl(mySocket_, "AdministrativeGroup",
            "AdministrativeGroupVector", new GetNumOfObjsClientCmd(
                "AdministrativeGroup"), new GetObjByIndexClientCmd(
                "AdministrativeGroup", 0),
            new GetRangeOfObjsClientCmd("AdministrativeGroup", -1,
                -1), new GetAdminGroupByNameClientCmd(), new GetObjectsByNameClientCmd(
                "AdministrativeGroup", null));
    }

    /**
     * This method returns a ISparseData with handle to all of the IPasswordPolicy objects in ClearTrust
     *
     * @return ISparseData with handle to all of the IPasswordPolicy objects
     */
    public ISparseData getPasswordPolicies()
    {
        // The by-name lookup uses the dedicated GetPasswordPolicyByNameClientCmd. The lookup by
        // several names still uses the generic command.
        return new SparseDataImpl(mySocket_, "PasswordPolicy",
            "PasswordPolicyVector", new GetNumOfObjsClientCmd("PasswordPolicy"),
            new GetObjByIndexClientCmd("PasswordPolicy", 0),
            new GetRangeOfObjsClientCmd("PasswordPolicy", -1,
                -1), new GetPasswordPolicyByNameClientCmd(), new GetObjectsByNameClientCmd(
                "PasswordPolicy", null));
    }

    /**
     * Returns a ISparseData with handle to all of the IWebServer objects in ClearTrust
     *
     * @return ISparseData for all IWebServer objects
     */
    public ISparseData getWebServers()
    {
        // Same shape as getUsers, without the option map.
        return new SparseDataImpl(mySocket_, "WebServer", "WebServerVector",
            new GetNumOfObjsClientCmd("WebServer"), new GetObjByIndexClientCmd(
                "WebServer", 0),
            new GetRangeOfObjsClientCmd("WebServer", -1,
                -1), new GetObjectByNameClientCmd("WebServer", null),
            new GetObjectsByNameClientCmd("WebServer", null));
    }

    /**
     * Create a new ExplicitEntitlement
     *
     * @param anEntity
     *            entity to create ExplicitEntitlements for
     * @param anApp
     *            application that the entity will have the entitlement for
     * @param isAccessible
     *            if TRUE, the entity will have the entitlement, otherwise the entity does not
     * @param funcName
     *            only applications with this function will be entitled to this entity
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception DuplicateObjectException
     *                thrown if an entitlement already exists.
     * @exception UserNotAuthorizedException
     *                thrown if not authorized
     *
     * @return an IExplicitEntitlement
     */
    public IExplicitEntitlement createExplicitEntitlement(IEntity anEntity, IApplication anApp, boolean isAccessible,
        String funcName) throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
        UserNotAuthorizedException
    {
        // anEntity must not be null. The entity does the work itself, and this proxy adds no
        // locking or exception mapping.
        return (anEntity.createExplicitEntitlement(anApp, isAccessible, funcName));
    }

    /**
     * Create a new ExplicitEntitlement
     *
     * @param anEntity
     *            entity to create ExplicitEntitlements for
     * @param anApp
     *            application that the entity will have the entitlement for
     * @param isAccessible
     *            if TRUE, the entity will have the entitlement, otherwise the entity does not
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception DuplicateObjectException
     *                thrown if an entitlement already exists.
     * @exception UserNotAuthorizedException
     *                thrown if not authorized
     *
     * @return an IExplicitEntitlement
     */
    public IExplicitEntitlement createExplicitEntitlement(IEntity anEntity, IApplication anApp, boolean isAccessible)
        throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
        UserNotAuthorizedException
    {
        // Delegates to the entity in the same way, with no function name.
        return (anEntity.createExplicitEntitlement(anApp, isAccessible));
    }

    /**
     * Create a new ExplicitEntitlement
     *
     * @param anEntity
     *            entity to create ExplicitEntitlements for
     * @param url
     *            url that the entity will have the entitlement for
     * @param isAccessible
     *            if TRUE, the entity will have the entitlement, otherwise the entity does not
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception DuplicateObjectException
     *                thrown if an entitlement already exists.
     * @exception UserNotAuthorizedException
     *                thrown if not authorized
     *
     * @return an IExplicitEntitlement
     */
    public IExplicitEntitlement createExplicitEntitlement(IEntity anEntity, IApplicationURL url, boolean isAccessible)
        throws IOException, TransportException, ObjectNotFoundException, DuplicateObjectException,
        UserNotAuthorizedException
    {
        // Delegates to the entity for a URL entitlement instead of an application.
        return (anEntity.createExplicitEntitlement(url, isAccessible));
    }

    /**
     * Get the entitlement for the given url
     *
     * @param anEntity
     *            entity to get the ExplicitEntitlement for
     * @param url
     *            the url that the entitlement refers to
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     *
     * @return an IExplicitEntitlement
     */
    public IExplicitEntitlement getExplicitEntitlement(IEntity anEntity, IApplicationURL url) throws IOException,
        TransportException, ObjectNotFoundException
    {
        IExplicitEntitlement expEnt = null;

        try
        {
            // Unlike the create methods, the lookup wraps any remaining APIExceptions as
            // TransportException.
            expEnt = anEntity.getExplicitEntitlement(url);
        }
        catch (TransportException e)
        {
            throw e;
        }
        catch (ObjectNotFoundException e)
        {
            throw e;
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }
        return expEnt;
    }

    /**
     * Get the entitlement for the given application
     *
     * @param anEntity
     *            entity to get the ExplicitEntitlement for
     * @param anApp
     *            the app that the entitlement refers to
     * @param funcName
     *            the function that is granted by the entitlement
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     *
     * @return an IExplicitEntitlement
     */
    public IExplicitEntitlement getExplicitEntitlement(IEntity anEntity, IApplication anApp, String funcName)
        throws IOException, TransportException, ObjectNotFoundException
    {
        IExplicitEntitlement expEnt = null;

        try
        {
            // Same wrapping as the URL lookup above.
            expEnt = anEntity.getExplicitEntitlement(anApp, funcName);
        }
        catch (TransportException e)
        {
            throw e;
        }
        catch (ObjectNotFoundException e)
        {
            throw e;
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }
        return expEnt;
    }

    /**
     * Resets a user's password
     *
     * @param aUserName
     *            the user's name
     * @param aCurrentPassword
     *            the user's current password
     * @param aNewPassword
     *            the user's new password
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception IllegalPasswordException
     *                thrown if password violates policy
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     */
    public void resetPassword(String aUserName, String aCurrentPassword, String aNewPassword) throws IOException,
        TransportException, ObjectNotFoundException, IllegalPasswordException
    {
        synchronized (getAndCheckSocket())
        {
            try
            {
                // STEP 1: perform pre code processing (i.e. write to the
                // socket...)
                IAPIClientCommand resetPassword = new ResetUserPasswordClientCmd(aUserName, aCurrentPassword,
                    aNewPassword);
                // The user's current password goes with the request, unlike setPassword.
                execute(resetPassword);
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (IllegalPasswordException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }
        }
    }

    /**
     * Resets a administrative user's password
     *
     * @param aUserName
     *            the user's name
     * @param aCurrentPassword
     *            the user's current password
     * @param aNewPassword
     *            the user's new password
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception IllegalPasswordException
     *                thrown if password violates policy
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     */
    public void resetAdministrativeUserPassword(String aUserName, String aCurrentPassword, String aNewPassword)
        throws IOException, TransportException, ObjectNotFoundException, IllegalPasswordException
    {
        synchronized (getAndCheckSocket())
        {
            try
            {
                // STEP 1: perform pre code processing (i.e. write to the
                // socket...)
                IAPIClientCommand resetPassword = new ResetAdministrativeUserPasswordClientCmd(aUserName,
                    aCurrentPassword, aNewPassword);
                // This is the administrative-user counterpart of resetPassword and uses its own
                // command.
                execute(resetPassword);
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (IllegalPasswordException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }
        }
    }

    /**
     * This method forces a password change for the given user/administrative user.
     *
     * @param aUserName
     *            name of the user
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid.
     * @exception UserNotAuthorizedException
     *                thrown if permission is denied.
     */
    public void forcePasswordExpiration(String aUserName) throws IOException, ObjectNotFoundException,
        TransportException, UserNotAuthorizedException
    {
        synchronized (getAndCheckSocket())
        {
            try
            {
                // STEP 1: perform pre-code processing(write request to socket)
                IAPIClientCommand forcedPWExpiration = new ForcePasswordExpirationClientCmd(aUserName);
                // This is a one-way command and no reply value is read.
                execute(forcedPWExpiration);
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (UserNotAuthorizedException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }
        }
    }

    /**
     * This method returns whether or not the user's password expiry date is manually overriden or set by the password
     * policy.
     *
     * @param aUserName
     *            name of the user
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid.
     * @return boolean, true if the password's expiry date is overridden
     */
    public boolean isPWExpirationDateOverridden(String aUserName) throws IOException, ObjectNotFoundException,
        TransportException
    {
        synchronized (getAndCheckSocket())
        {
            // retBoolean has no default. Every catch below throws, so the value is only returned
            // after a successful read.
            boolean retBoolean;
            try
            {
                // STEP 1: perform precode processing(write request to socket)
                IAPIClientCommand isPWExpiryDateOverridden = new IsPasswordExpirationDateOverriddenClientCmd(aUserName);
                // The reply is read back as a "Boolean".
                execute(isPWExpiryDateOverridden, "Boolean");

                retBoolean = APIServerComm.getRetBoolean(getAndCheckSocket());
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }
            return retBoolean;
        }
    }

    /**
     * This method returns the user's password expiry date.
     *
     * @param aUserName
     *            name of the user
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid.
     * @return the user's password expiry date
     */
    public Date getPWExpirationDate(String aUserName) throws IOException, ObjectNotFoundException, TransportException
    {
        synchronized (getAndCheckSocket())
        {
            // retDate has no default. Every catch below throws, so the value is only returned
            // after a successful read.
            Date retDate;
            try
            {
                // STEP 1: perform precode processing(write request to socket)
                IAPIClientCommand getPWExpiryDate = new GetPasswordExpiryDateClientCmd(aUserName);
                // The reply is read back as a "Date".
                execute(getPWExpiryDate, "Date");

                retDate = APIServerComm.getRetDate(getAndCheckSocket());
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }
            return retDate;
        }
    }

    /**
     * This method sets the user's password expiry date equal to the value determined by its password policy.
     *
     * @param aUserName
     *            name of the user
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid.
     * @exception UserNotAuthorizedException
     *                thrown if permission is denied.
     */
    public void revertPasswordExpirationDate(String aUserName) throws IOException, ObjectNotFoundException,
        TransportException, UserNotAuthorizedException
    {
        synchronized (getAndCheckSocket())
        {
            try
            {
                // STEP 1: perform pre-code processing(write request to socket)
                IAPIClientCommand revertPWExpiration = new RevertPasswordExpiryDateClientCmd(aUserName);
                // Sets the expiry back to the value given by the password policy. This is the date
                // that isPWExpirationDateOverridden compares against.
                execute(revertPWExpiration);
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (UserNotAuthorizedException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }
        }
    }

    /**
     * This method sets the administrative user's password expiry date equal to the value determined by its password
     * policy.
     *
     * @param aUserName
     *            name of the user
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     * @exception TransportException
     *                thrown if the communication channel to the server is invalid.
     * @exception UserNotAuthorizedException
     *                thrown if permission is denied.
     */
    public void revertAdministrativeUserPasswordExpirationDate(String aUserName) throws IOException,
        ObjectNotFoundException, TransportException, UserNotAuthorizedException
    {
        synchronized (getAndCheckSocket())
        {
            try
            {
                // STEP 1: perform pre-code processing(write request to socket)
                IAPIClientCommand revertPWExpiration = new RevertAdministrativeUserPasswordExpiryDateClientCmd(
                    aUserName);
                // This is the administrative-user counterpart of revertPasswordExpirationDate and
                // uses its own command.
                execute(revertPWExpiration);
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (UserNotAuthorizedException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }
        }
    }

    /**
     * This method returns and {@link IAdministrativeGroupSearch} implementation of AdminGroup server objects.
     *
     * @return an ISearchObjects instance.
     */
    public IAdministrativeGroupSearch searchAdministrativeGroupObjects()
    {
        return new AdministrativeGroupSearchImpl(getSocket());
    }

    /**
     * This method returns and {@link IGroupSearch} implementation of Group server objects.
     *
     * @return an ISearchObjects instance.
     */
    public IGroupSearch searchGroupObjects()
    {
        return new GroupSearchImpl(getSocket());
    }

    /**
     * This method returns and {@link IApplicationSearch} implementation of Application server objects.
     *
     * @return an ISearchObjects instance.
     */
    public IApplicationSearch searchApplicationObjects()
    {
        return new ApplicationSearchImpl(getSocket());
    }

    /**
     * This method returns and {@link IWebServerSearch} implementation of WebServer server objects.
     *
     * @return an ISearchObjects instance.
     */
    public IWebServerSearch searchWebServerObjects()
    {
        return new WebServerSearchImpl(getSocket());
    }

    /**
     * This method returns and {@link IUserPropDefSearch} implementation of UserPropertyDefinition server objects.
     *
     * @return an ISearchObjects instance.
     */
    public IUserPropDefSearch searchUserPropDefObjects()
    {
        return new UserPropDefSearchImpl(getSocket());
    }

    /**
     * This method returns and {@link IUserSearch} implementation of User server objects.
     *
     * @return an ISearchObjects instance.
     */
    public IUserSearch searchUserObjects()
    {
        // The search gets this proxy's option map, so users it loads follow the current property
        // load option.
        return new UserSearchImpl(getSocket(), userPropertyLoadOptionMap);
    }

    /**
     * This method returns and {@link IAdministrativeUserSearch} implementation of AdministrativeUser server objects.
     *
     * @return an ISearchObjects instance.
     */
    public IAdministrativeUserSearch searchAdministrativeUserObjects()
    {
        return new AdministrativeUserSearchImpl(getSocket());
    }

    /**
     * Returns the User with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the User you want
     *
     * @return a User
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IUser getUserByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException, TransportException,
        IOException
    {

        try
        {
            // id must be a UniqueIdentifierImpl; a null id or another implementation fails before
            // any request is sent. The same type name must be given to GetObjByPKClientCmd, to
            // execute and to getRetObj, and the cast below must match it.
            execute(new GetObjByPKClientCmd("User", ((UniqueIdentifierImpl) id).getPrimaryKey()),
                "User");
            return (IUser) getRetObj("User");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            // A reply of the wrong type becomes an IOException with TYPE_EXCEPTION_MSG. The
            // InvalidTypeException itself is not attached as cause.
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            // Any other APIException leaves as a TransportException with the fixed message and the
            // original as cause.
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the ServerTree with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the ServerTree object you want
     *
     * @return a ServerTree
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IServerTree getServerTreeByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException,
        TransportException, IOException
    {

        try
        {
            // Same lookup pattern as getUserByUniqueIdentifier, with the type name "ServerTree".
            execute(new GetObjByPKClientCmd("ServerTree", ((UniqueIdentifierImpl) id).getPrimaryKey()),
                "ServerTree");
            return (IServerTree) getRetObj("ServerTree");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }
    }

    /**
     * Returns the AdministrativeUser with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the AdministrativeUser you want
     *
     * @return a AdministrativeUser
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IAdministrativeUser getAdministrativeUserByUniqueIdentifier(IUniqueIdentifier id)
        throws ObjectNotFoundException, TransportException, IOException
    {

        try
        {
            // Same lookup pattern, with the type name "AdministrativeUser".
            execute(new GetObjByPKClientCmd("AdministrativeUser", ((UniqueIdentifierImpl) id)
                .getPrimaryKey()), "AdministrativeUser");
            return (IAdministrativeUser) getRetObj("AdministrativeUser");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the AdministrativeGroup with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the AdministrativeGroup you want
     *
     * @return a AdministrativeGroup
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IAdministrativeGroup getAdministrativeGroupByUniqueIdentifier(IUniqueIdentifier id)
        throws ObjectNotFoundException, TransportException, IOException
    {

        try
        {
            // Same lookup pattern, with the type name "AdministrativeGroup".
            execute(new GetObjByPKClientCmd("AdministrativeGroup", ((UniqueIdentifierImpl) id)
                .getPrimaryKey()), "AdministrativeGroup");
            return (IAdministrativeGroup) getRetObj("AdministrativeGroup");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the Administrator with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the Administrator you want
     *
     * @return a Administrator
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IAdministrator getAdministratorByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException,
        TransportException, IOException
    {

        try
        {
            // Same lookup pattern, with the type name "Administrator".
            execute(new GetObjByPKClientCmd("Administrator", ((UniqueIdentifierImpl) id)
                .getPrimaryKey()), "Administrator");
            return (IAdministrator) getRetObj("Administrator");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the Group with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the Group you want
     *
     * @return a Group
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IGroup getGroupByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException, TransportException,
        IOException
    {

        try
        {
            // Same lookup pattern, with the type name "Group".
            execute(new GetObjByPKClientCmd("Group", ((UniqueIdentifierImpl) id).getPrimaryKey()),
                "Group");
            return (IGroup) getRetObj("Group");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the WebApplication with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the WebApplication you want
     *
     * @return a WebApplication
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IApplication getApplicationByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException,
        TransportException, IOException
    {

        try
        {
            // On the server an IApplication is addressed as "WebApplication", so that name is used
            // in all three places.
            execute(new GetObjByPKClientCmd("WebApplication",
                ((UniqueIdentifierImpl) id).getPrimaryKey()), "WebApplication");
            return (IApplication) getRetObj("WebApplication");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the ApplicationFunction with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the ApplicationFunction you want
     *
     * @return a ApplicationFunction
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IApplicationFunction getApplicationFunctionByUniqueIdentifier(IUniqueIdentifier id)
        throws ObjectNotFoundException, TransportException, IOException
    {

        try
        {
            // Same lookup pattern, with the type name "ApplicationFunction".
            execute(new GetObjByPKClientCmd("ApplicationFunction", ((UniqueIdentifierImpl) id)
                .getPrimaryKey()), "ApplicationFunction");
            return (IApplicationFunction) getRetObj("ApplicationFunction");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the ApplicationURL with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the ApplicationURL you want
     *
     * @return a ApplicationURL
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IApplicationURL getApplicationURLByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException,
        TransportException, IOException
    {

        try
        {
            // On the server an IApplicationURL is addressed as "WebApplicationURL", so that name
            // is used in all three places.
            execute(new GetObjByPKClientCmd("WebApplicationURL",
                ((UniqueIdentifierImpl) id).getPrimaryKey()), "WebApplicationURL");
            return (IApplicationURL) getRetObj("WebApplicationURL");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the ExplicitEntitlement with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the ExplicitEntitlement you want
     *
     * @return a ExplicitEntitlement
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IExplicitEntitlement getEntitlementByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException,
        TransportException, IOException
    {

        try
        {
            // Same lookup pattern, with the type name "ExplicitEntitlement".
            execute(new GetObjByPKClientCmd("ExplicitEntitlement",
                ((UniqueIdentifierImpl) id).getPrimaryKey()), "ExplicitEntitlement");
            return (IExplicitEntitlement) getRetObj("ExplicitEntitlement");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the PasswordPolicy with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the PasswordPolicy you want
     *
     * @return a PasswordPolicy
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IPasswordPolicy getPasswordPolicyByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException,
        TransportException, IOException
    {

        try
        {
            // Same lookup pattern, with the type name "PasswordPolicy".
            execute(new GetObjByPKClientCmd("PasswordPolicy", ((UniqueIdentifierImpl) id)
                .getPrimaryKey()), "PasswordPolicy");
            return (IPasswordPolicy) getRetObj("PasswordPolicy");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the UserPropertyDefinition with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the UserPropertyDefinition you want
     *
     * @return a UserPropertyDefinition
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IUserPropertyDefinition getUserPropertyDefinitionByUniqueIdentifier(IUniqueIdentifier id)
        throws ObjectNotFoundException, TransportException, IOException
    {

        try
        {
            // Same lookup pattern, with the type name "UserPropertyDefinition".
            execute(new GetObjByPKClientCmd("UserPropertyDefinition",
                ((UniqueIdentifierImpl) id).getPrimaryKey()), "UserPropertyDefinition");
            return (IUserPropertyDefinition) getRetObj("UserPropertyDefinition");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the ISmartRule with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the ISmartRule you want
     *
     * @return a ISmartRule
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public ISmartRule getSmartRuleByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException,
        TransportException, IOException
    {

        try
        {
            // Same lookup pattern, with the type name "SmartRule".
            execute(new GetObjByPKClientCmd("SmartRule", ((UniqueIdentifierImpl) id).getPrimaryKey()),
                "SmartRule");
            return (ISmartRule) getRetObj("SmartRule");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Returns the WebServer with the passed in IUniqueIdentifier
     *
     * @param id
     *            ID of the WebServer you want
     *
     * @return a WebServer
     *
     * @exception IOException
     *                thrown if something went wrong writing to the socket
     * @exception TransportException
     *                thrown if network connection is bad
     * @exception ObjectNotFoundException
     *                thrown if a server object was not found
     */
    public IWebServer getWebServerByUniqueIdentifier(IUniqueIdentifier id) throws ObjectNotFoundException,
        TransportException, IOException
    {

        try
        {
            // Same lookup pattern, with the type name "WebServer".
            execute(new GetObjByPKClientCmd("WebServer", ((UniqueIdentifierImpl) id).getPrimaryKey()),
                "WebServer");
            return (IWebServer) getRetObj("WebServer");
        }
        catch (ObjectNotFoundException ex)
        {
            throw ex;
        }
        catch (TransportException ex)
        {
            throw ex;
        }
        catch (InvalidTypeException e)
        {
            throw new IOException(TYPE_EXCEPTION_MSG);
        }
        catch (APIException e)
        {
            throw new TransportException(API_EXCEPTION_MSG, e);
        }

    }

    /**
     * Creates an IBulkAPI with default BulkOptions
     *
     * @return the new IBulkAPI
     */
    public IBulkAPI getBulkAPI()
    {
        // Each call returns a new bulk API built with fresh default BulkOptions and bound to this
        // proxy.
        return new BulkAPIImpl(new BulkOptions(), this);
    }

    /**
     * Creates an IBulkAPI using the given BulkOptions
     *
     * @param options
     *            BulkOptions that the new IBulkAPI should have
     *
     * @return the new IBulkAPI
     */
    public IBulkAPI getBulkAPI(BulkOptions options)
    {
        // options is passed on exactly as given, with no null check here.
        return new BulkAPIImpl(options, this);
    }

    /**
     * Creates a new ILibertyFedMapping API instance
     *
     * @return a new ILibertyFedMapping implementation
     */
    public ILibertyFedMapping getLibertyFedMappingAPI()
    {
        // Each call creates a new instance bound to this proxy.
        return new LibertyFedMappingImpl(this);
    }

    /** Returns a new implementation of the IUserMapping interface. */
    public IUserMapping getUserMappingAPI()
    {
        // Each call creates a new instance bound to this proxy.
        return new UserMappingImpl(this);
    }

    /**
     * Determines whether or not the given user has administrative user privliges.
     *
     * @param aName
     *            the user name
     *
     * @return true if the user is an administrative user, false otherwise
     *
     * @exception IOException
     *                thrown if network connection is bad.
     * @exception TransportException
     *                thrown if serialization failure
     * @exception ObjectNotFoundException
     *                thrown if object not found.
     *
     */
    public boolean isAdministrativeUser(String aName) throws IOException, TransportException, ObjectNotFoundException
    {
        synchronized (getAndCheckSocket())
        {
            boolean retBoolean = false;
            try
            {// STEP 1: perform pre-code processing(write request to socket)

                IAPIClientCommand isAdministrativeUser = new IsAdministrativeUserClientCmd(aName);
                // The reply is read back as a "Boolean". An unknown name surfaces as
                // ObjectNotFoundException, not as false.
                execute(isAdministrativeUser, "Boolean");

                // STEP 2: perform post processing (read response from socket)
                retBoolean = APIServerComm.getRetBoolean(getAndCheckSocket());
            }
            catch (TransportException e)
            {
                throw e;
            }
            catch (ObjectNotFoundException e)
            {
                throw e;
            }
            catch (APIException e)
            {
                throw new TransportException(API_EXCEPTION_MSG, e);
            }

            return retBoolean;
        }
    }

    /**
     * Sets the default load option for whether or not to load the User Properties when searching Users.
     *
     * @param loadProperties
     *            - if true, user props will be included with the User objects when realizing objects from an iterator.
     *            If false, User props are excluded when loading User objects.
     */
    public void setDefaultUserPropertyLoadOption(boolean loadProperties)
    {
        // The field and the map entry are kept equal. getDefaultUserPropertyLoadOption reads only
        // the field, while the commands and searches get only the map.
        this.defaultUserPropertyLoadOption = loadProperties;
        // The map is updated in place rather than replaced. getUsers and searchUserObjects hand
        // out this same instance, so anything that kept a reference to it from them refers to the
        // updated map.
        userPropertyLoadOptionMap.remove("PROPERTIES_OPTION");
        userPropertyLoadOptionMap.put("PROPERTIES_OPTION", new Boolean(
            defaultUserPropertyLoadOption));
    }

    /**
     * Returns the value of the default property load option (determines whether or not to load the User Properties when
     * searching users)
     *
     * @return the value of the default property load option - true or false.
     */
    public boolean getDefaultUserPropertyLoadOption()
    {
        return defaultUserPropertyLoadOption;
    }
}

package zenvatia.api.client.impl;

import java.io.IOException;

import zenvatia.api.client.APIException;
import zenvatia.api.client.APIServerProxy;
import zenvatia.api.client.NoAuthorizersAvailableException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.specific.CheckAccessibleClientCmd;
import zenvatia.api.client.command.read.specific.CheckFunctionClientCmd;
import zenvatia.api.client.command.read.specific.FlushCacheClientCmd;
import zenvatia.api.client.command.read.specific.ValidateUserClientCmd;

/**
 * Runs boolean access checks and cache flushes through an APIServerProxy, holding the proxy's
 * socket lock for each full request and reply.
 */
public class ServerProxyRuntimeUtils {

	private APIServerProxy proxy;
	private static final String API_EXCEPTION_MSG = "API call failed unexpectedly: the connection may no longer be valid.";

	/**
	 * Private so that every instance has a proxy.
	 */
	private ServerProxyRuntimeUtils() {
	}

	public ServerProxyRuntimeUtils(APIServerProxy aProxy) {
		// Throws NotConnectedException when the proxy has no socket, so instances exist only for a
		// connected proxy.
		synchronized (aProxy.getAndCheckSocket()) {
			proxy = aProxy;
		}
	}

	public boolean checkPassword(String userName, String password)
		throws IOException, TransportException, UserNotAuthorizedException, ObjectNotFoundException
	{
		boolean retVal = true;
		// Here a missing authorizer yields false. checkAccess and checkFunction instead let that
		// exception propagate and map not-found and not-authorized to false.
		synchronized (proxy.getAndCheckSocket()) {
			try {
				IAPIClientCommand command = new ValidateUserClientCmd(userName, password, false);
				retVal = this.executeCommand(command);
			}
			catch (NoAuthorizersAvailableException naae) {
				// No authorizer could validate the password: returning false
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Determines if user has access to resource defined by the specified arguments.
	 *
	 * @param userName
	 * @param password
	 * @param webServerName
	 * @param uri
	 * @return True if user has access, false otherwise.
	 */
	public boolean checkAccess(String userName, String password, String webServerName, String uri)
		throws IOException, NoAuthorizersAvailableException, TransportException
	{
		boolean retVal = true;

		synchronized (proxy.getAndCheckSocket()) {
			try {
				IAPIClientCommand command = new CheckAccessibleClientCmd(userName, password, webServerName, uri);
				retVal = this.executeCommand(command);
			}
			catch (ObjectNotFoundException onfe) {
				// Returning false
				retVal = false;
			}
			catch (UserNotAuthorizedException unae) {
				// Returning false
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Returns true if the authorizers define the user has access, otherwise false is returned.
	 * An exception may be thrown otherwise if there is an error in the command.
	 *
	 * @param userName            The login id of the user.
	 * @param password            The password of the user.
	 * @param applicationName     The name of the application
	 * @param applicationFunction The name of the function
	 * @return boolean True if admitted, false otherwise.
	 */
	public boolean checkFunction(String userName, String password, String applicationName, String applicationFunction)
		throws IOException, NoAuthorizersAvailableException, TransportException
	{
		boolean retVal = true;

		synchronized (proxy.getAndCheckSocket()) {
			try {
				IAPIClientCommand command = new CheckFunctionClientCmd(userName, password, applicationName, applicationFunction);
				retVal = this.executeCommand(command);
			}
			catch (ObjectNotFoundException onfe) {
				// Returning false
				retVal = false;
			}
			catch (UserNotAuthorizedException unae) {
				// Returning false
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Tells the server proxy to force a cache flush on the server.
	 *
	 * @throws IOException if an I/O error occurs while executing the command
	 * @throws NoAuthorizersAvailableException
	 * @throws TransportException if the command fails due to some other, transport-level problem
	 */
	public void flushCache()
		throws IOException, NoAuthorizersAvailableException, TransportException
	{
		synchronized (proxy.getAndCheckSocket()) {
			try {
				IAPIClientCommand flushCacheCmd = new FlushCacheClientCmd();
				// No reply object is read, so no return key is passed.
				proxy.execute(flushCacheCmd);
			}
			catch (NoAuthorizersAvailableException naae) { throw naae; }
			catch (APIException ae) {
				throw new TransportException(API_EXCEPTION_MSG, ae);
			}
		}
	}

	/**
	 * Callers must hold the socket lock, because the command and the Boolean reply read afterwards
	 * are two separate socket operations.
	 */
	private boolean executeCommand(IAPIClientCommand command)
		throws IOException, NoAuthorizersAvailableException, TransportException,
			   UserNotAuthorizedException, ObjectNotFoundException
	{
		boolean retBoolean = true;

		try {
			proxy.execute(command, "Boolean");
			retBoolean = APIServerComm.getRetBoolean(proxy.getAndCheckSocket());
		}
		catch (UserNotAuthorizedException unae) { throw unae; }
		catch (NoAuthorizersAvailableException naae) { throw naae; }
		catch (ObjectNotFoundException onfe) { throw onfe; }
		catch (TransportException te) { throw te; }
		catch (APIException ae) {
			// Every other APIException becomes a TransportException carrying the original as its
			// cause.
			throw new TransportException(API_EXCEPTION_MSG, ae);
		}

		return retBoolean;
	}
}

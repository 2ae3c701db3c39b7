/*
 * Sends user-mapping create and delete commands to the API server through an APIServerProxy. Each
 * public method first checks its arguments with verifyUser or verifyDomain, which throw
 * BadArgumentException before any socket work. It then builds one client command and executes it
 * while holding the monitor of the socket returned by getAndCheckSocket. Calls from other threads
 * that lock the same socket object therefore cannot interleave their commands with it.
 */
package zenvatia.api.client.impl;

import java.io.IOException;
import java.util.Map;

import zenvatia.api.client.APIException;
import zenvatia.api.client.APIServerProxy;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IUserMapping;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.write.mapping.CreateUserMappingClientCmd;
import zenvatia.api.client.command.write.mapping.DeleteUserDomainMappingsClientCmd;
import zenvatia.api.client.command.write.mapping.DeleteUserMappingClientCmd;
import zenvatia.api.client.command.write.mapping.DeleteUserMappingsClientCmd;

/**
 * This class implements the IUserMapping interface. 
 */
public class UserMappingImpl implements IUserMapping {

	/** Contains a reference to the Proxy */
	private APIServerProxy myServerProxy;

	/**
	 * Constructor.
	 * 
	 * @param proxy
	 *            Reference to the proxy.
	 */
	public UserMappingImpl(APIServerProxy proxy) {
		myServerProxy = proxy;
	}

	/**
	 * @see zenvatia.api.client.IUserMapping#createUserMapping(String,
	 *      Map)
	 */
	public void createUserMapping(String ctUser, Map mappedIdentity)
			throws IOException, APIException {
		verifyUser(ctUser);
		if (mappedIdentity == null) {
			throw new BadArgumentException("mappedIdentity cannot be null");
		}

		// Only the presence of both keys is checked, not their values, so a null value still
		// passes. A map holding only MAPPED_DOMAIN is rejected.
		if(!mappedIdentity.containsKey("MAPPED_DOMAIN") ||
		   !mappedIdentity.containsKey("MAPPED_NAME")) {
			throw new BadArgumentException("mappedIdentity missing required values");				
		}
		
		// The command is built and executed inside the lock, so the request and the execute call's
		// exchange with the server stay together on the shared socket.
		synchronized (myServerProxy.getAndCheckSocket()) {
			IAPIClientCommand cmd = new CreateUserMappingClientCmd(ctUser, mappedIdentity);
			myServerProxy.execute(cmd);
		}
	}
	
	/**
	 * @see zenvatia.api.client.IUserMapping#deleteUserMapping(String,
	 *      String)
	 */
	public void deleteUserMapping(String ctUser, String mappedDomain)
			throws IOException, APIException {
		verifyUser(ctUser);
		// Both arguments are checked before the socket is fetched, so a bad argument never reaches
		// the server.
		verifyDomain(mappedDomain);
		synchronized (myServerProxy.getAndCheckSocket()) {
			IAPIClientCommand cmd = new DeleteUserMappingClientCmd(ctUser, mappedDomain);
			myServerProxy.execute(cmd);
		}
	}

	/**
	 * @see zenvatia.api.client.IUserMapping#deleteUserMappings(String)
	 */
	public void deleteUserMappings(String ctUser) throws IOException,
			APIException {
		verifyUser(ctUser);
		synchronized (myServerProxy.getAndCheckSocket()) {
			IAPIClientCommand cmd = new DeleteUserMappingsClientCmd(ctUser);
			myServerProxy.execute(cmd);
		}
	}

	/**
	 * @see zenvatia.api.client.IUserMapping#deleteDomainMappings(String)
	 */
	public void deleteDomainMappings(String mappedDomain) throws IOException,
			APIException {
		// No user is involved here, so only the domain is checked before the command is sent.
		verifyDomain(mappedDomain);
		synchronized (myServerProxy.getAndCheckSocket()) {
			IAPIClientCommand cmd = new DeleteUserDomainMappingsClientCmd(mappedDomain);
			myServerProxy.execute(cmd);
		}
	}

	/**
	 * Only null is rejected. An empty string passes through to the command unchanged.
	 */
	private void verifyUser(String ctUser) throws APIException {
		if (ctUser == null) {
			throw new BadArgumentException("ctUser cannot be null");
		}
	}

	private void verifyDomain(String mappedDomain) throws APIException {
		if (mappedDomain == null) {
			throw new BadArgumentException("mappedDomain cannot be null");
		}
	}
}

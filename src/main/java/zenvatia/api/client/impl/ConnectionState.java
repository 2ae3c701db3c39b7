package zenvatia.api.client.impl;

import java.io.IOException;

import zenvatia.api.client.TransportException;
import zenvatia.util.debug.Debug;
import zenvatia.util.version.ProtocolVersion;

/**
 * A container for socket-dependent state information.
 *
 */
public class ConnectionState
{
	/**
	 * Private no-op constructor; this is just a container.
	 */
	private ConnectionState()
	{
	}
	
	
	/**
	 * Run the handshake and store the version the server answers with.
	 */
	public static void initialize(ServerProxy proxy) throws IOException, TransportException
	{
		// This value is only logged; the version actually used is whatever testServer returns.
		int targetVersion = ProtocolVersion.get(ProtocolVersion.ADMIN_API_PROTOCOL);
		Debug.println("Protocol handshake, requesting v" + targetVersion + ".");
		int peerVersion = proxy.testServer();
		// An unknown server version throws IllegalArgumentException and leaves the previous
		// version in place.
		ConnectionState.setVersion(peerVersion);
		Debug.println("Handshake succeeded, using v" + peerVersion + ".");
	}
	
	
	/**
	 * Get the protocol version used in the command socket's connection.
	 *
	 * @return	the protocol version used in the command socket's connection
	 */
	public static int getVersion()
	{
		// The version is static, so one value is shared by every connection in the JVM.
		return ConnectionState.protocolVersion;
	}
	
	/**
	 * Set the protocol version used in the command socket's connection.
	 *
	 * @throws  IllegalArgumentException if the version specified is unknown
	 *          to the client
	 */
	public static void setVersion(int version) throws IllegalArgumentException
	{
		if (ProtocolVersion.isValidForClients(ProtocolVersion.ADMIN_API_PROTOCOL, version))
			ConnectionState.protocolVersion = version;
		else
			throw new IllegalArgumentException("Unknown protocol version: " + version);
	}

	/**
	 * Is the protocol version used in the command socket's connection at
	 * least the value passed?
	 *
	 * @return	whether the protocol version used in the command socket's
	 *          connection is at least the value passed
	 */
	public static boolean versionAtLeast(int version)
	{
		return ConnectionState.protocolVersion >= version;
	}
	
	/**
	 * Is the protocol version used in the command socket's connection
	 * equal to the value passed?
	 *
	 * @return	whether the protocol version used in the command socket's
	 *          connection is equal to the value passed
	 */
	public static boolean versionEquals(int version)
	{
		return ConnectionState.protocolVersion == version;
	}
	
	/**
	 * Is the protocol version used in the command socket's connection greater
	 * than to the value passed?
	 *
	 * @return	whether the protocol version used in the command socket's
	 *          connection is greater than the value passed
	 */
	public static boolean versionGreaterThan(int version)
	{
		return ConnectionState.protocolVersion > version;
	}
	
	
	/**
	 * Is the protocol version used in the command socket's connection less
	 * than to the value passed?
	 *
	 * @return	whether the protocol version used in the command socket's
	 *          connection is less than the value passed
	 */
	public static boolean versionLessThan(int version)
	{
		return ConnectionState.protocolVersion < version;
	}
	
	
	/**
	 * Whether it is safe to rely on flush semantics.  Unlike
	 * versionAtLeast, describes a subset which is safe to flush AND whose
	 * wire format supports the feature to be implemented: v1 and above,
	 * except v5.
	 *
	 * @return	whether it is safe to rely on inter-op flush semantics for
	 *          the current protocol version.
	 */
	public static boolean isVersionSafeToFlush()
	{
		// Example: versions 0 and 5 give false; 1 to 4 and 6 upward give true.
		return ((ConnectionState.protocolVersion >= ProtocolVersion.ADMIN_FLUSHAWARE_501) &&
				(ConnectionState.protocolVersion != ProtocolVersion.BASE_55));
	}
	
	
	/**
	 * Stays 0 until a handshake or setVersion succeeds, so versionAtLeast(1) is false before
	 * initialize runs.
	 */
	private static int protocolVersion = 0;
	
}

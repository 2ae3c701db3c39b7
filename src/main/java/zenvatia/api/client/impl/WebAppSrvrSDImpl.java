package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IWebServer;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPIIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPINumberClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPIRangeClientCmd;

/**
 * Extension of SparseDataImpl to be used by the WebServer for
 * application URLs.
 */
public class WebAppSrvrSDImpl extends SparseDataImpl {

	/**
	 * Constructor.
	 * @param aWebSrvr Web server that is a parent to this.
	 * @param aSocket Socket.
	 * @param returnObjKey String indicating type of object in vector.
	 * @param returnArrayKey String indicating type of vector.
	 */
	public WebAppSrvrSDImpl(IWebServer aWebSrvr, Socket aSocket, 
							String returnObjKey, 
							String returnArrayKey,
							IAPINumberClientCmd getNumCmd,
							IAPIIndexClientCmd getByIndexCmd,
							IAPIRangeClientCmd getByRangeCmd,
							IAPIByNameClientCmd getByNameCmd,
							IAPIByNamesClientCmd getByNamesCmd)
	{
		super(aSocket, returnObjKey, returnArrayKey, getNumCmd, getByIndexCmd, getByRangeCmd, getByNameCmd, getByNamesCmd);
		// The field's null initializer runs as soon as super returns, so it does not overwrite
		// this assignment.
		myWebSrvr_ = aWebSrvr;
	}

	/** Web server that hierarchically relates to this object. */
	private IWebServer myWebSrvr_ = null;
	
	/**
	 * Reads a WebAppURLImpl object from the server.
	 */
	protected IAPIObject getRetObj() throws IOException, APIException {
		
		// Always requests "WebApplicationURL", whatever returnObjKey was given. The cast throws
		// ClassCastException if the server returns another type.
		WebAppURLImpl aURL = (WebAppURLImpl)APIServerComm.getRetObj("WebApplicationURL", getSocket());
		
		return aURL;
	}

	/**
	 * Get object array w/o parent.
	 */
	protected IAPIObject[] getRetArray() throws IOException, APIException {
		
		IAPIObject[] urls;
		// Uses the fixed "WebApplicationURL" type rather than returnArrayKey. The parent web
		// server is not set on the results.
		urls = APIServerComm.getRetArray("WebApplicationURL", getSocket());
		
		return urls;
	}
}

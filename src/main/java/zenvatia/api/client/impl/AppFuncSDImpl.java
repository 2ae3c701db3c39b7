/*
 * Sparse data collection over application functions: the socket, return keys and five query
 * commands go unchanged to SparseDataImpl, while the two readers below are overridden to read
 * under the fixed "ApplicationFunction" key whatever keys were passed in.
 */
package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPIIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPINumberClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPIRangeClientCmd;

/**
 * Specialized sparse data collection.
 * 
 */
public class AppFuncSDImpl extends SparseDataImpl
{
	public AppFuncSDImpl(IApplication anApplication,
		Socket aSocket,
		String returnObjKey,
		String returnArrayKey,
		IAPINumberClientCmd getNumCmd,
		IAPIIndexClientCmd getByIndexCmd,
		IAPIRangeClientCmd getByRangeCmd,
		IAPIByNameClientCmd getByNameCmd,
		IAPIByNamesClientCmd getByNamesCmd)
	{
		super(aSocket, returnObjKey, returnArrayKey, getNumCmd, getByIndexCmd, getByRangeCmd, getByNameCmd, getByNamesCmd);

		// The cast requires the application to be a WebAppImpl; any other IApplication makes the
		// constructor throw ClassCastException.
		myApplication_ = (WebAppImpl)anApplication;
	}

	protected IAPIObject getRetObj() throws IOException, APIException
	{
		// The single object read from the socket is cast to AppFuncImpl, so a reply of another
		// type throws ClassCastException.
		AppFuncImpl anAppFunc = (AppFuncImpl)APIServerComm.getRetObj("ApplicationFunction", getSocket());

		return anAppFunc;
	}

	protected IAPIObject[] getRetArray() throws IOException, APIException
	{
		IAPIObject[] appFuncs = APIServerComm.getRetArray("ApplicationFunction", getSocket());

		return appFuncs;
	}

	WebAppImpl myApplication_ = null;
}

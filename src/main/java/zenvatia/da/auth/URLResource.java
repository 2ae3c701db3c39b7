package zenvatia.da.auth;

import java.util.Date;
import java.util.List;

import zenvatia.da.auth.factory.URLResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * This class is used to retrieve information from the URL Resource objects
 * that comprise policy resources.
 *
 */
public abstract class URLResource extends Resource
{
	private static URLResourceFactory getFactory() {
		return AuthDA.getInstance().getURLResourceFactory();
	}

	/**
	 * Returns the result typed as URLResource, unlike getByURI, which returns Resource.
	 */
	public static URLResource getByUniqueIdentifier(UniqueIdentifier id)
	throws DataStoreException, NoSuchEntryException
	{
		return getFactory().getURLResourceByUniqueIdentifier(id);
	}

	/**
	 * Looks up a resource by URI within one web server. A missing match is reported as
	 * NoSuchEntryException.
	 */
	public static Resource getByURI(WebServer webServer, String uri)
	throws DataStoreException, NoSuchEntryException
	{
		return getFactory().getURLResourceByURI(webServer,uri);
	}

	public static List getForWebServer(WebServer webServer)
	throws DataStoreException, NoSuchEntryException
	{
		return getFactory().getURLResourcesForWebServer(webServer);
	}

	/** The value of the <code>webServer</code> property. */
	protected WebServer webServer = null;
	/**
	 * toString reads this as milliseconds since the epoch through java.util.Date. It stays 0 until
	 * setCreationTimeInCache is called.
	 */
	protected long creationTimeInCache;

	/**
	 * Returns the value of the <code>webServer</code> property.
	 *
	 * @return the value of the <code>webServer</code> property
	 */
	public WebServer getWebServer() {
		return webServer;
	}

	public long getCreationTimeInCache() { return creationTimeInCache; }
	public void setCreationTimeInCache(long ct) { creationTimeInCache = ct; }

	/** The value of the <code>uri</code> property. */
	protected String uri = null;

	/**
	 * Returns the value of the <code>uri</code> property.
	 *
	 * @return the value of the <code>uri</code> property
	 */
	public String getURI() throws DataStoreException {
		return uri;
	}

	/**
	 * Returns a <code>String</code> representation of this object.
	 *
	 * @return a <code>String</code> representation of this object
	 */
	public String toString() {
		// Dereferences webServer, so webServer must be set before toString is called.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("URL Resource: ");
		stringBuffer.append("name = ");
		stringBuffer.append(webServer.getName());
		stringBuffer.append(", ");
		stringBuffer.append("uri = ");
		stringBuffer.append(uri);
		Date dateObj = new Date(creationTimeInCache);
		stringBuffer.append(", (" + dateObj + ")");
		return stringBuffer.toString();
	}
}

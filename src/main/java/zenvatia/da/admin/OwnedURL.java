/*
 * Represents a URI on a web server that is owned by an administrative group, backed by the
 * OwnedURLFactory from AdminDA. Only the system user or a superuser may create one. Each fetch
 * binds the caller and applies this class's own canView, which lacks the help desk case of Entity.
 * The URI also serves as the name, and the owning web server is resolved lazily from its
 * identifier with the current client user.
 */
package zenvatia.da.admin;

import java.util.List;

import zenvatia.da.admin.factory.OwnedURLFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;

public abstract class OwnedURL extends OwnableObject
{
    private static final String VIEW_PERMISSION_DENIED = "No entry for OwnedURL ";
    private static final String CREATE_PERMISSION_DENIED = "Insufficient permissions to create OwnedURL ";
    private static final String MODIFY_PERMISSION_DENIED = "Insufficient permissions to modify OwnedURL ";
    private static final String DELETE_PERMISSION_DENIED = "Insufficient permissions to delete OwnedURL ";
    private static final String NAME_STRING = "Owned URL"; 
    
    public static String getNameString()
    {
    	return NAME_STRING;
    }

    private static OwnedURLFactory getFactory()
    {
        return AdminDA.getInstance().getOwnedURLFactory();
    }

    public static OwnedURL create(
        AdministrativeGroup administrativeGroup,
        WebServer webserver, 
        String uri, 
        ClientUser clientUser)
    throws DataStoreException, DuplicateEntryException, PermissionDeniedException
    {
        // The administrative group argument plays no part in the check: creation depends only on
        // the caller being the system user or a superuser.
        if (canCreate(clientUser))
        {
            OwnedURL url =
                    getFactory().createOwnedURL(administrativeGroup, webserver, uri);
            url.setClientUser(clientUser);
            return url;
        }
        else 
        {
            // This message has no URI appended, unlike the setters and the Entity messages.
            throw new PermissionDeniedException(CREATE_PERMISSION_DENIED);
        }
    }

    public static OwnedURL getByURI(
            WebServer webserver, String uri, ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException
    {
        OwnedURL url = getFactory().getOwnedURLByURI(webserver, uri);
        url.setClientUser(clientUser);
        // This is the static OwnedURL.canView declared below, not the Entity version.
        if (canView(url, clientUser))
        {
            return url;
        }
        else
        {
            throw new NoSuchEntryException(VIEW_PERMISSION_DENIED);
        }
    }

    public static OwnedURL getByUniqueIdentifier(
        UniqueIdentifier id, ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException
    {
        OwnedURL url = getFactory().getOwnedURLByUniqueIdentifier(id);
        // Binding happens before the view check, as in getByURI, so later setter checks use this
        // caller.
        url.setClientUser(clientUser);
        if (canView(url, clientUser))
        {
            return url;
        }
        else
        {
            throw new NoSuchEntryException(VIEW_PERMISSION_DENIED);
        }
    }

    public static List getForWebServer(WebServer webServer, ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException
    {
        // Both list queries pass the client user to the factory and do no canView filtering here.
        return getFactory().getOwnedURLsForWebServer(webServer, clientUser);
    }

    public static List getForAdministrativeGroup(
        AdministrativeGroup adminGroup, ClientUser clientUser)
    throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getOwnedURLsForAdministrativeGroup(adminGroup, clientUser);
    }

    public static boolean canView(OwnedURL url, ClientUser clientUser)
    throws DataStoreException
    {
        // The rules match Entity.canViewInternal except that there is no super help desk case.
        return clientUser.isSystemUser() ||
        clientUser.getAdministrativeUser().isSuperUser() ||
        url.isPublic() || 
        clientUser.isAncestorOf(url);
    }
    
    public static boolean canCreate(ClientUser clientUser)
    throws DataStoreException
    {
    	return clientUser.isSystemUser() ||
    		clientUser.getAdministrativeUser().isSuperUser();
    }

    protected RequiredProperty uri;
    {
        // Each instance gets its own uri property from this initializer.
        uri = new RequiredProperty("uri");
    }

    public String getURI()
    throws DataStoreException
    {
        return uri.getStringValue();
    }
    
    public String getName()
    throws DataStoreException
    {
        // getName returns a single space while uri is still null, which can only be before this
        // class's initializer has run.
        return uri == null ? " " : uri.getStringValue();
    }
    
    /**
     * Does not save change
     */
    public void setURI(String uri)
    throws DataStoreException, PermissionDeniedException
    {
        // canModify() is evaluated first, so the permission query always runs. Only a caller
        // without modify rights depends on the equality test.
        if (!canModify() && !this.uri.equals(uri))
        {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
        }
        this.uri.setValue(uri);
    }

    protected RequiredProperty description;
    {
        description = new RequiredProperty("description");
    }

    public String getDescription()
    throws DataStoreException, NoSuchEntryException
    {
        return description.getStringValue();
    }

    /**
    * Does not save change
     */
    public void setDescription(String desc)
    throws DataStoreException,
        PermissionDeniedException
    {
        if (!canModify() && !description.equals(desc))
        {
            // Unlike setURI, this message includes the current URI.
            throw new PermissionDeniedException( MODIFY_PERMISSION_DENIED + getURI());
        }
        description.setValue(desc);
    }    
    
    protected WebServer webServer = null;
    /**
     * The stored reference to the owning web server. getWebServer resolves it into webServer on
     * first call.
     */
    protected UniqueIdentifier webServerUID = null;
    
    public WebServer getWebServer()
    throws DataStoreException
    {
    	if (webServer == null)
    	{
            try
            {
                // The lookup uses this object's client user, so a web server that user cannot view
                // fails here.
                webServer = WebServer.getByUniqueIdentifier(webServerUID, getClientUser());
            }
            catch (NoSuchEntryException e)
            {
                // A missing or hidden web server is turned into a DataStoreException that keeps
                // only the localized message.
                throw new DataStoreException(e.getLocalizedMessage());
            }
    	}
    	return webServer;
    }    
}

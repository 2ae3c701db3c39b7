package zenvatia.da.admin;

import java.util.Iterator;
import java.util.List;

import zenvatia.authserver.ProtectedURIGenerator;
import zenvatia.da.admin.factory.ApplicationURLFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.util.debug.Debug;

/**
 * A base class for application URL resources, a URI on a web server that
 * belongs to a ResourceGroup.
 *
 */
public abstract class ApplicationURL
    extends Resource
{
    public ApplicationURL(){}

    private static final String NAME_STRING = "Application URL";

    /**
     * Return the display name for the resource. The first letter should be capitalized
     */
    public static String getNameString()
    {
        return NAME_STRING;
    }

    private static ApplicationURLFactory getFactory()
    {
        return AdminDA.getInstance().getApplicationURLFactory();
    }

    /**
     * Factory create method, creates a new ApplicationURL within this
     * ResourceGroup object and associated database.
     * @param resourceGroup  The ResourceGroup to be associated with.
     * @param webServer         The webserver associated with the url
     * @param uri            The url for the ApplicationURL instance. This is what
     *                       will get checked for secure permissions.
     * @throws DataStoreException   If a database error occures.
     * @return The newly created ApplicationURL object.
     */
    public static ApplicationURL create(ResourceGroup resourceGroup,
                                        WebServer webServer,
                                        String uri,
                                        ClientUser clientUser)
        throws DataStoreException, DuplicateEntryException, PermissionDeniedException
    {
        // The URI is lowercased before both the permission check and the factory call, so stored
        // URIs are lowercase. getByURI, setURI and getSubtreeOwner also lowercase, so "/App/Docs"
        // is stored and found as "/app/docs".
        if(canCreate(clientUser, resourceGroup, webServer, uri.toLowerCase()))
        {
            ApplicationURL resource = getFactory().createApplicationURL(resourceGroup, webServer, uri.toLowerCase());
            resource.setClientUser(clientUser);
            return resource;
        }
        else
        {
            throw new PermissionDeniedException("Insufficient permission to create resource ");
        }
    }

    /**
     * Get an Application URI by the web server and the URI
     * @param uri
     * @return
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public static ApplicationURL getByURI(WebServer webServer,
                                          String uri,
                                          ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // Lowercased to match the lowercase form written by create and setURI.
        ApplicationURL url = getFactory().getApplicationURLByURI(webServer, uri.toLowerCase());
        url.setClientUser(clientUser);
        if(canView(clientUser, url))
        {
            return url;
        }
        else
        {
            // Hidden URLs are reported as missing, the same as absent ones.
            throw new NoSuchEntryException("No entry for resource ");
        }
    }

    /**
     * Get the set of ApplicationURL for a given resource group
     * @return
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public static List getForResourceGroup(ResourceGroup resourceGroup,
                                           ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
       // The visibility rule is the same as ApplicationFunction.getForResourceGroup. A caller who
       // fails every check gets NoSuchEntryException rather than an empty list.
       if(!clientUser.isSystemUser() &&
          !clientUser.getAdministrativeUser().isSuperUser() &&
          !resourceGroup.isPublic() &&
          !clientUser.isAncestorOf(resourceGroup))
       {
           throw new NoSuchEntryException(
               "There are no " + ApplicationURL.class.getSimpleName() +
               "'s visible to the given ResourceGroup.");
       }

       return getFactory().getApplicationURLsForResourceGroup(resourceGroup, clientUser);
    }

    public boolean isPublic()
        throws DataStoreException
    {
        // A URL is public only when both its resource group and its web server are public. Either
        // one being private makes it non-public.
        return getResourceGroup().isPublic() && getWebServer().isPublic();
    }

    /**
     * Get the set of ApplicationURL for a webserver
     * @return
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public static List getForWebServer(WebServer webServer,
                                       ClientUser clientUser)
       throws DataStoreException, NoSuchEntryException
    {
      // Unlike getForResourceGroup, no visibility check is made here; clientUser is only passed on
      // to the factory.
      return getFactory().getApplicationURLsForWebServer(webServer, clientUser);
    }




    /**
     * Static determination of if a user can create a ApplicationURL object
     * @param client
     * @param resourceGroup the ResourceGroup intended to contain the new resource
     * @throws DataStoreException
     * @return
     */
    public static boolean canCreate(ClientUser client,
                                    ResourceGroup resourceGroup,
                                    WebServer webServer,
                                    String uri)
        throws DataStoreException
    {
       // Beyond group ancestry and the role flag, a non-privileged caller must also own the URI's
       // subtree on the web server. The system and super user checks come first and skip those
       // datastore lookups.
       return client.isSystemUser() ||
              client.getAdministrativeUser().isSuperUser() ||
              (client.isAncestorOf(resourceGroup) &&
               validateSubtreeOwnership(webServer, uri, client) &&
               client.getAdministrativeRole().getModifyApplication());
    }

    /**
     * Return the AdministrativeGroup that owns a subtree containing the URI
     * in <code>uri</code> on the given web server.
     * @param webServer
     * @param uri
     * @param clientUser
     * @throws NoSuchEntryException if no owned URL covers the uri
     * @return
     * @throws DataStoreException
     */
    private static AdministrativeGroup getSubtreeOwner(WebServer webServer,
                                                       String uri,
                                                       ClientUser clientUser)
        throws NoSuchEntryException, DataStoreException
    {
       List ownedURLs = null;
       try
       {
          // Owned URLs are read as SYSTEM_USER, so the owner is resolved against every owned URL
          // on the server, not only those the caller may view.
          ownedURLs = OwnedURL.getForWebServer(webServer, ClientUser.SYSTEM_USER);
          Iterator it = ownedURLs.iterator();
          // Each owned URI is tested for exact membership in the candidate list. The first owned
          // URL in list order that matches decides the owner.
          List protections = ProtectedURIGenerator.getPossibleProtections(uri.toLowerCase());
          if(Debug.isActive()) Debug.println("Possible protectections are: " + protections);
          while(it.hasNext())
          {
             OwnedURL url = (OwnedURL) it.next();
             if(Debug.isActive()) Debug.println("URI for url is " + url.getURI());
             if(protections.contains(url.getURI()))
             {
                return url.getAdministrativeGroup();
             }
          }
       }
       finally
       {
          // This also runs on the early return inside the loop, so the list is disposed whether or
          // not an owner is found.
          DisposeUtils.disposeObject(ownedURLs);
       }
       // This is reached only when no owned URL matches. validateSubtreeOwnership treats it as the
       // URI having no subtree owner.
       throw new NoSuchEntryException("No owner for uri");
    }

    /**
     * Determine if the ClientUser has permission for the given URI
     * @param webServer
     * @param uri
     * @param client
     * @throws DataStoreException
     * @return
     */
    private static boolean validateSubtreeOwnership(WebServer webServer,
                                                    String uri,
                                                    ClientUser client)
        throws DataStoreException
    {
        try
        {
           // The URI is lowercased here too, so the check holds for any caller regardless of how
           // the URI was cased.
           AdministrativeGroup subTreeGroup = getSubtreeOwner(webServer, uri.toLowerCase(), client);
           return client.isAncestorOf(subTreeGroup);
        }
        catch (NoSuchEntryException nse)
        {
           // The uri has no subtree owner, fall back to the webserver ownership
           return client.isAncestorOf(webServer);
        }
    }


    /**
     * Dynamic function based on real data
     * @throws DataStoreException
     * @return
     */
    public boolean canModify()
        throws DataStoreException
    {
        try
        {
            // The isNew branch lets the creator set fields on an unsaved URL with only create
            // permission. A NoSuchEntryException from any lookup counts as no permission.
            return clientUser.isSystemUser() ||
                   clientUser.getAdministrativeUser().isSuperUser() ||
                   (validateSubtreeOwnership(getWebServer(), getURI(), getClientUser()) &&
                    getClientUser().isAncestorOf(getAdministrativeGroup()) &&
                    getClientUser().getAdministrativeRole().getModifyApplication()) ||
                   (isNew &&
                    canCreate(getClientUser(),
                              getResourceGroup(),
                              getWebServer(),
                              getURI()));
        }
        catch(NoSuchEntryException nse)
        {
           return false;
        }
    }

    /**
     * Determine if an ApplicationURL instance can be deleted.
     * @throws DataStoreException
     * @return
     */
    public boolean canDelete()
        throws DataStoreException
    {
        try
        {
          // These are the same rules as canModify without the isNew branch, so create permission
          // alone gives no delete right on an unsaved URL.
          return clientUser.isSystemUser() ||
                 clientUser.getAdministrativeUser().isSuperUser() ||
                 (validateSubtreeOwnership(getWebServer(), getURI(), getClientUser()) &&
                 getClientUser().isAncestorOf(getAdministrativeGroup()) &&
                  getClientUser().getAdministrativeRole().getModifyApplication());
        }
        catch(NoSuchEntryException nse)
        {
           return false;
        }
    }

    protected RequiredProperty uri = new RequiredProperty("uri");
    /**
     * Gets the uri of this ApplicationURL. This is specified by the administrator
     * and resource allocator when creating the object for a Resource Group.
     * @throws DataStoreException   If a datastore error occurs.
     * @return The uri of this ApplicationURL.
     */
    public String getURI()
        throws DataStoreException
    {
        return uri.getStringValue();
    }

    /**
     * To make it easy to use the generic methods, we have a getName too
     * but it will always be the same string as the URI
     * @throws DataStoreException
     * @return
     */
    public String getName()
        throws DataStoreException
    {
        // getName and getURI return the same stored, lowercase value.
        return uri.getStringValue();
    }

    /**
     * Sets the uri of this ApplicationURL. This should always be called before
     * any other save operations.
     * @throws DataStoreException    If a datastore error occurs.
     * @throws PermissionDeniedException    If the user isn't authorized.
     */
    public void setURI(String uri)
        throws DataStoreException, PermissionDeniedException
    {
       // The argument is lowercased before comparing because the stored value is lowercase.
       // Passing "/App" over a stored "/app" counts as unchanged and is allowed without modify
       // rights.
       if(!canModify() && !uri.toLowerCase().equals(getURI()))
       {
           //User attempted to change the value
           throw new PermissionDeniedException("Insufficient permission to modify resource " + getURI());
       }

       this.uri.setValue(uri.toLowerCase());
    }

    protected WebServer webserver = null;
    protected UniqueIdentifier webserverUID = null;
    /**
     * Gets the webserver of this ApplicationURL. This is specified by the administrator
     * and resource allocator when creating the object for a Resource Group.
     * @throws DataStoreException   If a datastore error occurs.
     * @return The webserver of this ApplicationURL.
     */
    public WebServer getWebServer()
    throws DataStoreException
    {
        // The web server is loaded lazily from webserverUID on first use. A missing server
        // surfaces as DataStoreException.
        if(webserver == null)
        {
            try {
                webserver = WebServer.getByUniqueIdentifier(webserverUID, getClientUser());
            }  catch (NoSuchEntryException e) {
                throw new DataStoreException(e.getLocalizedMessage());
            }
        }
        // The server is rebound on every call, so a cached server carries the current client user
        // even if setClientUser changed since it was loaded.
        webserver.setClientUser(getClientUser());
        return webserver;
    }

    /**
     * Sets the webserver of this ApplicationURL.
     * @throws DataStoreException    If a datastore error occurs.
     * @throws PermissionDeniedException    If the user isn't authorized.
     */
    public void setWebServer(WebServer webserver)
    throws DataStoreException, PermissionDeniedException
    {
        if(canModify())
        {
            if(Debug.isActive()) Debug.println("Application url: set webserver to " + webserver);
            // The object and its UID are set together so the cached server and the stored UID stay
            // in agreement.
            this.webserver = webserver;
            this.webserverUID = webserver.getUniqueIdentifier();
        }
        else
        {
            throw new PermissionDeniedException("Insufficient permission to modify resource " + toString());
        }
    }

    /**
     * Returns the resource type, "url".
     * @throws DataStoreException
     * @return
     */
    public String getResourceType()
        throws DataStoreException
    {
        return "url";
    }

    /**
     * The resource name is the web server URL prefix and the ApplicationURL
     * URI.
     * @throws DataStoreException
     * @return
     */
    public String getResourceName()
        throws DataStoreException
    {
        StringBuffer resourceName = new StringBuffer();
        // The result is the web server's URL prefix, then '/', then the stored lowercase URI.
        resourceName.append(getWebServer().getUrlPrefix());
        resourceName.append('/');
        resourceName.append(getURI());

        return resourceName.toString();
    }

};

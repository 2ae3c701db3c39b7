package zenvatia.api.adaptors.objects;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * An application URL adaptor, which is nearly the same as an application
 * function adaptor...
*/

public class APIApplicationURLAdaptor extends APIAdaptor {

    /**
     * The application URL we're adapting.
     */
    protected ApplicationURL applicationURL;
    
    /**
     * The strategy key for this adaptor.
     */
    public static final String STRATEGY_KEY = "WebApplicationURL";

    /**
     * The primary key of this application resource url.
     */
    protected byte[] urlIDBytes;
    /**
     * The primary key of this application resource url's parent application.
     */
    protected byte[] applicationIDBytes;
    /**
     * The primary key of this application resource url's web server.
     */
    protected byte[] webServerIDBytes;
    /**
     * The application resource url data.
     */
    protected String description;
    protected String uri;
    protected boolean policyAllowBeforeDeny;

    /**
     * Set the adaptedObject
     *
     */
    public void setAdaptedObject(Object o)
    {
        // Only ApplicationURL instances are accepted; anything else fails with command error code
        // 3.
        if (o instanceof ApplicationURL)
            applicationURL = (ApplicationURL) o;
        else
            throw new APICommandException(APICommandException.RC_INVALID_TYPE,
                                          "Attempt to return " + o.getClass() + " as an application");
    }
    
    /**
     * Return the adapted application URL.
     */
    public Object getAdaptedObject()
    {
        return applicationURL;
    }

    /**
     * A constructor
     */
    public APIApplicationURLAdaptor(ApplicationURL aApplicationURL)
    {
        applicationURL = aApplicationURL;
    }

    /**
     * A no-arg constructor
     */
    public APIApplicationURLAdaptor()
    {
    }

    /**
     * Get the primary key of this application resource url.
     */
    public byte[] getApplicationURLUniqueIdentifierBytes()
    {
        return urlIDBytes;
    }

    /**
     * Get the primary key of this application resource url's parent application.
     */
    public byte[] getApplicationUniqueIdentifierBytes()
    {
        return applicationIDBytes;
    }
    /**
     * Get the primary key of this application resource url's web server.
     */
    public byte[] getWebServerUniqueIdentifierBytes()
    {
        return webServerIDBytes;
    }
    public String getDescription()
    {
        return description;
    }
    public String getURI()
    {
        return uri;
    }

    /**
     * get the allow before deny attribute
     */
    public boolean getPolicyAllowBeforeDeny()
    {
        return policyAllowBeforeDeny;
    }

    /**
     * set the allow before deny attribute
*/
    public void setPolicyAllowBeforeDeny(boolean abd)
    {
        policyAllowBeforeDeny = abd;
    }

    /**
     * Read this object in from the client.
     */
    public void readObject(ISerializedInputStream inStream)
    {
        super.readObject(inStream);
        // Field order must match writeObject: URL key, parent key, web server key, description,
        // URI, then the allow-before-deny flag.
        urlIDBytes = inStream.readBytes();
        applicationIDBytes = inStream.readBytes();
        webServerIDBytes = inStream.readBytes();
        description = inStream.readString();
        uri = inStream.readString();

        // A null or empty URI aborts the read with RC_BAD_ARGS before the policy flag is consumed.
        if ((uri == null) || uri.length() == 0)
            throw new APICommandException(APICommandException.RC_BAD_ARGS, "Application Resource URI cannot be null or of zero length.");

        policyAllowBeforeDeny = inStream.readBoolean();
    }


    /**
     * Fill in application URL information from the data object.
     *
     * @exception DAException
     */
    public void fillInApplicationURL(ApplicationURL applicationURL)
        throws DAException
    {
        // Base persistent fields are applied first; the URL-specific fields below are then set on
        // the same object.
        fillInPersistent(applicationURL);

        // fill in web server if given
        Debug.println("objadaptors", this.getClass().getName()+": WebServerIDBytes = " + webServerIDBytes);
        // The web server is changed only when a key was sent; without one the current server
        // stays. The lookup runs as the URL's client user.
        if (webServerIDBytes != null)
        {
            UniqueIdentifier webServerID = UniqueIdentifier.fromByteArray(webServerIDBytes);
            WebServer webServer = WebServer.getByUniqueIdentifier(webServerID, applicationURL.getClientUser());
            Debug.println("objadaptors", this.getClass().getName()+": WebServer is  = " + webServer.getName());
            applicationURL.setWebServer(webServer);
        }

        Debug.println("objadaptors", this.getClass().getName()+": description = " + getDescription());
        // The description is always applied, so a null from the client is passed straight through,
        // whereas a null URI leaves the existing URI alone.
        applicationURL.setDescription(getDescription());

        Debug.println("objadaptors", this.getClass().getName()+": uri = " + getURI());
        if (getURI() != null)
            applicationURL.setURI(getURI());
        Debug.println("objadaptors", this.getClass().getName()+": app url is " + applicationURL);

        // The policy flag is always applied; there is no way to leave it unchanged.
        applicationURL.setPolicyAllowBeforeDeny(getPolicyAllowBeforeDeny());
    }

    /**
     * Send this application resource url back to the client.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        super.writeObject(outStream);

        try
        {
            // Both related objects are fetched up front; a DataStoreException anywhere in this
            // block becomes RC_TRANSPORT_ERROR.
            ResourceGroup resourceGroup = applicationURL.getResourceGroup();
            WebServer       webServer      = applicationURL.getWebServer();

            // write primary keys
            outStream.writeBytes(applicationURL.getUniqueIdentifier().toByteArray());
            // The resource group's key fills the slot that readObject stores as the parent
            // application key.
            outStream.writeBytes(resourceGroup .getUniqueIdentifier().toByteArray());
            outStream.writeBytes(webServer .getUniqueIdentifier().toByteArray());
            
            try
            {
                // Only the description may be absent; a NoSuchEntryException here yields an empty
                // string instead of failing the write.
                outStream.writeString(applicationURL.getDescription());
            }
            catch (NoSuchEntryException nse)
            {
                // just write empty string
                outStream.writeString("");
            }
            outStream.writeString(applicationURL.getURI());
            outStream.writeBoolean(applicationURL.isPolicyAllowBeforeDeny());
        }
        catch (DataStoreException e)
        {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
                                         e.toString());
        }

    }

    public String getStrategyKey()
    {
        return APIApplicationURLAdaptor.STRATEGY_KEY;
    }
 
}

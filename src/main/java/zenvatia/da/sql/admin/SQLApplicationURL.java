package zenvatia.da.sql.admin;

import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

/**
 * The static description of valid URL that match a URL to a operating codepart of an application.
 * <H3>Attribute Names</H3>
 * <PRE>
  <B>APP_ID                   </B>SQLUniqueIdentifier
  <B>WEB_SERVER_ID            </B>SQLUniqueIdentifier
  <B>URI                      </B>String
 *
 */
public class SQLApplicationURL extends ApplicationURL
{

    /**
     * Supplies the connections used by persistToStore and removeFromStore.
     */
    protected SQLFactory sqlFactory = null;

    /**
     * Default constructor.
     * 
     * @param factory
     * @param isNew
     */
    protected SQLApplicationURL(SQLFactory factory, boolean isNew)
    {
        this.sqlFactory = factory;
        this.isNew = isNew;
    }

    /**
     * Creates a new SQLApplicationURL with the required attributes set.
     * 
     * @param factory
     * @param resourceGroup
     * @param webserver
     * @param uri
     * @param uniqueID
     * @throws DataStoreException
     */
    public SQLApplicationURL(SQLFactory factory, ResourceGroup resourceGroup, WebServer webserver, String uri,
            UniqueIdentifier uniqueID) throws DataStoreException
    {
        // Both the group and the web server must be non-null, because their UIDs are read here.
        this(factory, true);
        this.uid = uniqueID;
        this.resourceGroup = resourceGroup;
        this.resourceGroupUID = resourceGroup.getUniqueIdentifier();
        this.webserver = webserver;
        this.webserverUID = webserver.getUniqueIdentifier();
        this.uri.setInitialValue(uri);
    }

    /**
     * Creates a new SQLApplicationURL from an SQLEntry.
     * 
     * @param factory
     * @param dsc
     * @param entry
     * @param resourceGroup
     * @throws DataStoreException
     */
    public SQLApplicationURL(SQLFactory factory, SQLConnection dsc, SQLEntry entry, ResourceGroup resourceGroup)
            throws DataStoreException, NoSuchEntryException
    {
        // The group is supplied. The web server is known only by its WEB_SERVER_ID UID, and
        // webserver stays null.
        this(factory, false);
        this.uid = entry.getUniqueIdentifier();
        this.resourceGroup = resourceGroup;
        this.resourceGroupUID = resourceGroup.getUniqueIdentifier();
        this.webserverUID = (SQLUniqueIdentifier) entry.getAttributeValue("WEB_SERVER_ID");

        getPropertiesFromEntry(dsc, entry);
    }

    /**
     * Creates a new SQLApplicationURL from an SQLEntry.
     * 
     * @param factory
     * @param dsc
     * @param entry
     * @param webserver
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLApplicationURL(SQLFactory factory, SQLConnection dsc, SQLEntry entry, WebServer webserver)
            throws DataStoreException, NoSuchEntryException
    {
        // The web server is supplied. The group is known only by its APP_ID UID, so error messages
        // omit the group name.
        this(factory, false);
        this.uid = entry.getUniqueIdentifier();
        this.resourceGroupUID = (SQLUniqueIdentifier) entry.getAttributeValue("APP_ID");
        this.webserver = webserver;
        this.webserverUID = webserver.getUniqueIdentifier();

        getPropertiesFromEntry(dsc, entry);
    }

    /**
     * Creates a new SQLApplicationURL from an SQLEntry.
     * 
     * @param factory
     * @param entry
     * @param dsc
     * @param resourceGroup
     * @param webserver
     * @throws DataStoreException
     */
    public SQLApplicationURL(SQLFactory factory, SQLEntry entry, SQLConnection dsc, ResourceGroup resourceGroup,
            WebServer webserver) throws DataStoreException, NoSuchEntryException
    {
        // Both objects are supplied. In this overload the entry comes before the connection.
        this(factory, false);
        this.uid = entry.getUniqueIdentifier();
        this.resourceGroup = resourceGroup;
        this.resourceGroupUID = resourceGroup.getUniqueIdentifier();
        this.webserver = webserver;
        this.webserverUID = webserver.getUniqueIdentifier();

        getPropertiesFromEntry(dsc, entry);
    }

    /**
     * Creates a new SQLApplicationURL from an SQLEntry.
     * 
     * @param factory
     * @param dsc
     * @param entry
     * @throws DataStoreException
     * @throws NoSuchEntryException
     */
    public SQLApplicationURL(SQLFactory factory, SQLConnection dsc, SQLEntry entry) throws DataStoreException,
            NoSuchEntryException
    {
        // Only UIDs are loaded. Both resourceGroup and webserver stay null.
        this(factory, false);
        this.uid = entry.getUniqueIdentifier();
        this.resourceGroupUID = (SQLUniqueIdentifier) entry.getAttributeValue("APP_ID");
        this.webserverUID = (SQLUniqueIdentifier) entry.getAttributeValue("WEB_SERVER_ID");

        getPropertiesFromEntry(dsc, entry);
    }

    /**
     * Sets the properties on this class from an SQLEntry.
     * 
     * @param dsc
     * @param entry
     * @throws DataStoreException
     */
    protected void getPropertiesFromEntry(SQLConnection dsc, SQLEntry entry) throws DataStoreException
    {
        // Shared by all four load constructors. The group and web server fields are set by each
        // constructor.
        this.uri.setInitialValue((String) entry.getAttributeValue("URI"));
        this.description.setInitialValue((String) entry.getAttributeValue("DESCRIPTION"));
        this.policyAllowBeforeDeny = SQLResource.getPolicyAllowBeforeDeny(dsc, entry);
    }

    /**
     * Persists the information stored in this object to the data store. If this object was created new and already exists in the
     * data store a DuplicateEntryException is thrown. If this object was merely modified, then the information is updated in the
     * data store.
     * 
     * @throws DataStoreException
     * @throws DuplicateEntryException
     */
    public synchronized void persistToStore() throws DataStoreException, DuplicateEntryException
    {
        // The URI, not a name, is the required field. It is checked before a connection is taken.
        if (!this.uri.isSet())
            throw new IncompleteDataException("The uri is required for ApplicationURL's.");
        // Read once so that both error messages use the same URI.
        String uriString = this.uri.getStringValue();

        SQLEntry entry = new SQLEntry((SQLUniqueIdentifier) this.uid);
        SQLConnection dsc = this.sqlFactory.getSQLConnection();
        try
        {
            entry.addAttributeValue("APP_ID", this.resourceGroupUID);
            // Both owning UIDs are written on every persist, whether it creates or updates.
            entry.addAttributeValue("WEB_SERVER_ID", this.webserverUID);
            entry.addAttributeValue("URI", uriString);

            if (this.description.isSet())
                entry.addAttributeValue("DESCRIPTION", this.description.getStringValue());

            SQLResource.addPolicyAllowBeforeDeny(entry, this.policyAllowBeforeDeny);

            if (this.isNew)
            {
                dsc.create(entry);
            }
            else
            {
                dsc.update(entry);
            }
        }
        catch (DuplicateEntryException dee)
        {
            // The group name appears only when the group object is held.
            StringBuffer errBuffer = new StringBuffer("ApplicationURL \"");
            errBuffer.append(uriString);
            if (null != this.resourceGroup)
            {
                errBuffer.append("\" belonging to ResourceGroup \"");
                errBuffer.append(this.resourceGroup.getName());
            }
            errBuffer.append("\" already exists.");
            throw new DuplicateEntryException(errBuffer.toString());
        }
        catch (NoSuchEntryException nsee)
        {
            // For a new URL a missing entry is ignored and the method returns normally.
            if (!this.isNew)
            {
                StringBuffer errBuffer = new StringBuffer("Attempting to Modify ApplicationURL \"");
                errBuffer.append(uriString);
                if (null != this.resourceGroup)
                {
                    errBuffer.append("\" belonging to ResourceGroup \"");
                    errBuffer.append(this.resourceGroup.getName());
                }
                errBuffer.append("\" but it does not exist");
                throw new DataStoreException(errBuffer.toString());
            }
        }
        finally
        {
            // Runs on success and on every exception, so the connection is always returned.
            dsc.free();
        }
    }

    /**
     * Removes this object from the data store.
     * 
     * @throws DataStoreException
     */
    public synchronized void removeFromStore() throws DataStoreException
    {
        SQLConnection dsc = this.sqlFactory.getSQLConnection();
        try
        {
            SQLPersistentObject.removeFromStore(this.sqlFactory, dsc, this.uid);
        }
        finally
        {
            dsc.free();
        }
    }

    public String toString()
    {
        String string = "ApplicationURL: ";

        // A URL loaded by UID alone prints the stored UIDs in place of the objects.
        if (this.resourceGroup == null)
            string = string + " ResourceGroup=[" + this.resourceGroupUID + "]";
        else
            string = string + " ResourceGroup=[" + this.resourceGroup + "]";

        if (this.webserver == null)
            string = string + " WebServer=[" + this.webserverUID + "]";
        else
            string = string + " WebServer=[" + this.webserver + "]";

        string = string + (" URI=[" + (this.uri.isSet() ? this.uri.getStringValue() : "null") + "]");
        string = string
                + (" Description=[" + (this.description.isSet() ? this.description.getStringValue() : "null") + "]");
        string = string + " PolicyAllowBeforeDeny=[" + this.policyAllowBeforeDeny + "]";
        return string;
    }
}

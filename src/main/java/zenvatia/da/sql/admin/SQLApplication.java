/*
 * SQLApplication maps an application record to and from an SQLEntry keyed by its unique
 * identifier. An object is either built new (isNew true, creation date set to now, public state
 * taken from the group's default-private flag) or loaded from a stored entry. persistToStore then
 * issues a create or an update on a connection taken from the factory and freed in finally.
 * Property definitions are loaded lazily by readPropertyDefs and cached in propertyDefinitions.
 * When propDefListDirty is set, persistToStore sends the list with a changed flag, plus the stored
 * list for existing records, then clears the cache so the next getPropertyDefinitions call rereads
 * it.
 */
package zenvatia.da.sql.admin;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.da.sql.util.SQLSearchResults;
import zenvatia.util.debug.Debug;

/**
 * An individual piece of software that makes use of the da  packages.
 * 
 * <H3>Attribute Names</H3>
 * <PRE>
 *   <B>NAME        </B> String
 *   <B>CREATION_DATE</B> Date
 *   <B>DESCRIPTION </B> String
 *   <B>VERSION_NUM </B> String
 *   <B>PROPERTY_DEF</B> List(SQLPropertyDefinition)
 *   <B>PROPERTY_DEF_CHANGED</B> Boolean
 *   <B>PROPERTY_DEF_ORIG</B>    List(SQLPropertyDefinition)
 * </PRE>
 * 
 */
public class SQLApplication extends Application
{

    /**
     * Source of every connection this object uses for persisting, removing and reading property
     * definitions.
     */
    protected SQLFactory sqlFactory = null;

    /**
     * Set to the current time for new objects and read from CREATION_DATE for loaded ones;
     * persistToStore writes it on every create and update.
     */
    protected java.util.Date creationDate = null;

    /**
     * Default constructor.
     * 
     * @param SQLFactory factory
     * @param boolean isNew
     */
    protected SQLApplication(SQLFactory factory, boolean isNew)
    {
        this.sqlFactory = factory;
        // isNew alone decides whether persistToStore calls create or update, and whether a missing
        // entry is an error.
        this.isNew = isNew;
    }

    /**
     * Creates a new SQLApplication with required attributes set.
     * 
     * @param SQLFactory factory
     * @param AdministrativeGroup adminGroup
     * @param String name
     * @param UniqueIdentifier uniqueID
     * @throws DataStoreException
     */
    public SQLApplication(SQLFactory factory, AdministrativeGroup adminGroup, String name, UniqueIdentifier uniqueID)
            throws DataStoreException
    {
        this(factory, true);
        this.uid = uniqueID;
        this.administrativeGroup = adminGroup;
        // Only the UID is written by persistToStore, so it must be captured here even though the
        // group object is also kept.
        this.administrativeGroupUID = adminGroup.getUniqueIdentifier();
        this.name.setInitialValue(name);
        // A new application is public unless its group defaults to private; for example,
        // isDefaultPrivate() returning true gives publicState false.
        this.publicState = !adminGroup.isDefaultPrivate();
        this.creationDate = new java.util.Date();
    }

    /**
     * Creates a new SQLApplication from an SQLEntry.
     * 
     * @param SQLFactory factory
     * @param SQLConnection dsc
     * @param SQLEntry entry
     * @throws DataStoreException
     */
    public SQLApplication(SQLFactory factory, SQLConnection dsc, SQLEntry entry) throws DataStoreException
    {
        // Loaded objects start with isNew false, so a later persistToStore updates the existing
        // row; the group object stays null and only its UID is known.
        this(factory, false);
        this.uid = entry.getUniqueIdentifier();
        this.name.setInitialValue((String) entry.getAttributeValue("NAME"));
        this.description.setInitialValue((String) entry.getAttributeValue("DESCRIPTION"));
        this.version.setInitialValue(entry.getAttributeValue("VERSION_NUM"));
        // Unlike the plain attributes, the policy flag is resolved through the connection as well
        // as the entry.
        this.policyAllowBeforeDeny = SQLResource.getPolicyAllowBeforeDeny(dsc, entry);
        this.publicState = SQLOwnableObject.getPublicState(entry);
        this.administrativeGroupUID = SQLOwnableObject.getAdminUID(entry);
        this.creationDate = (java.util.Date) entry.getAttributeValue("CREATION_DATE");
        // The guard avoids building the debug string when debugging is off.
        if (Debug.isActive())
            Debug.println("SQLApplication: Application (user=\"" + this.name.getStringValue()
                    + "\") AdministrativeGroupID: " + this.administrativeGroupUID.toString());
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
        // NAME is the only required field; the check runs before a connection is taken, so nothing
        // needs freeing when it fails.
        if (!this.name.isSet())
            throw new IncompleteDataException("A required field was not specified for the Application.");

        SQLConnection dsc = this.sqlFactory.getSQLConnection();
        try
        {
            // The cast requires the identifier to be an SQLUniqueIdentifier, otherwise a
            // ClassCastException is thrown, and the finally block still frees the connection.
            SQLEntry entry = new SQLEntry((SQLUniqueIdentifier) this.uid);
            SQLOwnableObject.setAdminUID(entry, this.administrativeGroupUID);
            SQLOwnableObject.setPublicState(entry, this.publicState);
            entry.addAttributeValue("NAME", this.name.getStringValue());
            entry.addAttributeValue("CREATION_DATE", this.creationDate);

            // Optional attributes are added only when set, so an unset description or version is
            // absent from the entry rather than written as null.
            if (this.description.isSet())
                entry.addAttributeValue("DESCRIPTION", this.description.getStringValue());

            if (this.version.isSet())
                entry.addAttributeValue("VERSION_NUM", this.version.getStringValue());

            SQLResource.addPolicyAllowBeforeDeny(entry, this.policyAllowBeforeDeny);

            // Property definitions are sent only when the cached list was marked changed.
            if (this.propDefListDirty)
            {
                entry.addAttributeValue("PROPERTY_DEF", this.propertyDefinitions);
                entry.addAttributeValue("PROPERTY_DEF_CHANGED", Boolean.TRUE);
                if (!this.isNew)
                {
                    // For an update, the currently stored definitions are read before the write,
                    // on a separate connection opened by readPropertyDefs, so the entry carries
                    // both the new and the stored list.
                    List currList = this.readPropertyDefs();
                    entry.addAttributeValue("PROPERTY_DEF_ORIG", currList);
                }
            }

            if (this.isNew)
            {
                dsc.create(entry);
            }
            else
            {
                dsc.update(entry);
            }
            // These lines are reached only after a successful create or update. Clearing the cache
            // makes getPropertyDefinitions reload from the store instead of returning the list
            // just written.
            this.propDefListDirty = false;
            this.propertyDefinitions = null;
        }
        catch (NoSuchEntryException nsee)
        {
            // For a new object this exception is ignored and the method returns normally, leaving
            // the dirty flag and cache untouched.
            if (!this.isNew)
                throw new DataStoreException("Attempting to update Application name=\"" + this.name.getStringValue()
                        + "\" but it does not exist");
        }
        catch (DuplicateEntryException dee)
        {
            // The duplicate is rethrown with a message naming the application.
            throw new DuplicateEntryException("Application name=\"" + this.name.getStringValue()
                    + "\" already exists");
        }
        finally
        {
            // The connection is freed on every path, including the validation failures raised
            // inside the try.
            dsc.free();
        }
    }

    /**
     * Removes the SQLApplication from the store.
     * 
     */
    public synchronized void removeFromStore() throws DataStoreException
    {
        SQLConnection dsc = this.sqlFactory.getSQLConnection();
        try
        {
            // Deletion by identifier is delegated to the shared helper.
            SQLPersistentObject.removeFromStore(this.sqlFactory, dsc, this.uid);
        }
        finally
        {
            dsc.free();
        }
    }

    /**
     * Get the PropertyDefinitions in SQL.
     * 
     */
    private List readPropertyDefs() throws DataStoreException
    {
        SQLUniqueIdentifier appUID = (SQLUniqueIdentifier) getUniqueIdentifier();
        ClientUser user = getClientUser();
        SQLConnection dsc = null;
        SQLSearchResults rs = null;
        List propList = new LinkedList();
        SQLEntry entry = null;

        // Client users whose administrative user is a super help desk read through the SYSTEM_USER
        // connection; everyone else reads under their own client user. getClientUser() must not
        // return null here.
        if ((null != user.getAdministrativeUser()) && user.getAdministrativeUser().isSuperHelpDesk())
            dsc = this.sqlFactory.getSQLConnection(ClientUser.SYSTEM_USER);
        else
            dsc = this.sqlFactory.getSQLConnection(user);

        try
        {
            rs = dsc.getPropertyDefinitionForApplication(appUID, null);
            while (rs.hasNext())
            {
                entry = rs.next();
                // Each definition is built on the same open connection and given the reading
                // client user.
                SQLPropertyDefinition propertyDef = new SQLPropertyDefinition(this.sqlFactory, dsc, entry);
                propertyDef.setClientUser(user);
                propList.add(propertyDef);
            }
        }
        catch (NoSuchEntryException nsee)
        {
            // No results, we'll continue
        }
        finally
        {
            // rs is still null if the query threw. Otherwise the results are abandoned before the
            // connection is freed; an empty result (NoSuchEntryException) yields an empty list.
            if (null != rs)
                rs.abandon();
            dsc.free();
        }
        return propList;
    }

    /**
     * Gets the property definitions.
     * 
     * 
     * @return List PropertyDefinitions
     * @throws DataStoreException
     */
    public List getPropertyDefinitions() throws DataStoreException
    {
        // The store is read only when nothing is cached and the list is not dirty. While dirty,
        // the in-memory list is returned as is, so unsaved edits are never replaced by stored
        // data.
        if (this.propertyDefinitions == null && !this.propDefListDirty)
        {
            this.propertyDefinitions = this.readPropertyDefs();
        }
        return this.propertyDefinitions;
    }

    /**
     * Returns string representation of object (user friendly).
     * 
     * @return String
     */
    public String toString()
    {
        String string = "Application: ";

        // Loaded objects have no group object, so the UID is shown instead.
        if (this.administrativeGroup == null)
            string = string + "AdministrativeGroup=[" + this.administrativeGroupUID + "]";
        else
            string = string + "AdministrativeGroup=[" + this.administrativeGroup + "]";

        string = string + " Name=[" + this.name.getStringValue() + "]";
        string = string
                + " Description=[" + (this.description.isSet() ? this.description.getStringValue() : "null") + "]";
        string = string
                + " Version=[" + (this.version.isSet() ? this.version.getStringValue() : "null") + "]";
        string = string + " PublicState=[" + this.publicState + "]";
        string = string + " PolicyAllowBeforeDeny=[" + this.policyAllowBeforeDeny + "]";
        return string;
    }

}

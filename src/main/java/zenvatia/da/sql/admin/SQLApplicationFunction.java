/*
 * SQLApplicationFunction persists a named function that belongs to a resource group, storing the
 * group's UID as APP_ID. Instances are created new with a group object, loaded with a
 * caller-supplied group, or loaded with only the APP_ID read from the entry. Both loading paths
 * share getPropertiesFromEntry. persistToStore builds an entry and creates or updates it on a
 * factory connection, rewording duplicate and missing-entry errors to name the function and, when
 * the group object is known, its group.
 */
package zenvatia.da.sql.admin;

import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ResourceGroup;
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
 * Represents static data about a function of an application.
 * <H3>Attribute Names</H3>
<PRE>
  <B>APP_ID                 </B>   SQLUniqueIdentifier
  <B>NAME                   </B>   String
  <B>DESCRIPTION            </B>   String
 *
 */
public class SQLApplicationFunction extends ApplicationFunction
{

    /**
     * Supplies the connections for persisting and removing this function.
     */
    protected SQLFactory sqlFactory = null;

    /**
     * Default Constructor.
     * 
     * @param factory
     * @param isNew
     */
    protected SQLApplicationFunction(SQLFactory factory, boolean isNew)
    {
        this.sqlFactory = factory;
        // isNew selects between create and update in persistToStore.
        this.isNew = isNew;
    }

    /**
     * Creates a new SQLApplicationFunction with the required attributes set.
     * 
     * @param factory
     * @param resourceGroup
     * @param name
     * @param uniqueID
     * @throws DataStoreException
     */
    public SQLApplicationFunction(SQLFactory factory, ResourceGroup resourceGroup, String name, UniqueIdentifier uniqueID)
            throws DataStoreException
    {
        this(factory, true);
        this.uid = uniqueID;
        this.resourceGroup = resourceGroup;
        // persistToStore writes only this UID as APP_ID, so it is taken from the group up front.
        this.resourceGroupUID = resourceGroup.getUniqueIdentifier();
        this.name.setInitialValue(name);
    }

    /**
     * Creates a new SQLApplicationFunction from an SQLEntry.
     * 
     * @param factory
     * @param dsc
     * @param entry
     * @param resourceGroup
     * @throws DataStoreException
     */
    public SQLApplicationFunction(SQLFactory factory, SQLConnection dsc, SQLEntry entry, ResourceGroup resourceGroup)
            throws DataStoreException, NoSuchEntryException
    {
        this(factory, false);
        this.uid = entry.getUniqueIdentifier();
        this.resourceGroup = resourceGroup;
        // The caller's group is used; the entry's APP_ID is not read on this path.
        this.resourceGroupUID = resourceGroup.getUniqueIdentifier();

        getPropertiesFromEntry(dsc, entry);
    }

    /**
     * Creates a new SQLApplicationFunction from an SQLEntry.
     * 
     * @param factory
     * @param dsc
     * @param entry
     * @throws DataStoreException
     */
    public SQLApplicationFunction(SQLFactory factory, SQLConnection dsc, SQLEntry entry) throws DataStoreException,
            NoSuchEntryException
    {
        this(factory, false);
        this.uid = entry.getUniqueIdentifier();
        // Only the UID is known here, so resourceGroup stays null and error messages and toString
        // fall back to the UID or omit the group.
        this.resourceGroupUID = (SQLUniqueIdentifier) entry.getAttributeValue("APP_ID");

        getPropertiesFromEntry(dsc, entry);
    }

    /**
     * Sets the properties on this class from the entry.
     * 
     * @param dsc
     * @param entry
     * @throws DataStoreException
     */
    protected void getPropertiesFromEntry(SQLConnection dsc, SQLEntry entry) throws DataStoreException
    {
        // NAME and DESCRIPTION come straight from the entry; the policy flag also needs the
        // connection.
        this.name.setInitialValue((String) entry.getAttributeValue("NAME"));
        this.description.setInitialValue((String) entry.getAttributeValue("DESCRIPTION"));
        this.policyAllowBeforeDeny = SQLResource.getPolicyAllowBeforeDeny(dsc, entry);
    }

    /**
     * Stored the data element in the data store.
     * 
     * @throws DataStoreException
     * @throws DuplicateEntryException
     */
    public synchronized void persistToStore() throws DataStoreException, DuplicateEntryException
    {
        // The name is validated before any connection is taken, so a failure leaves nothing to
        // free.
        if (!this.name.isSet())
            throw new IncompleteDataException("The name is required for ApplicationFunction's.");
        // The name is captured once so both error messages report the value that was written.
        String nameString = this.name.getStringValue();

        // Building the entry before taking the connection means a failing cast cannot leave a
        // connection unfreed.
        SQLEntry entry = new SQLEntry((SQLUniqueIdentifier) this.uid);
        SQLConnection dsc = this.sqlFactory.getSQLConnection();
        try
        {
            // APP_ID holds the owning resource group's UID, matching what the entry-only
            // constructor reads back.
            entry.addAttributeValue("APP_ID", this.resourceGroupUID);
            entry.addAttributeValue("NAME", nameString);

            // An unset description is left out of the entry entirely.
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
            // Example message: ApplicationFunction "Export" belonging to ResourceGroup "Billing"
            // already exists.; without a group object it reads ApplicationFunction "Export"
            // already exists.
            StringBuffer errBuffer = new StringBuffer("ApplicationFunction \"");
            errBuffer.append(nameString);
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
            // For a new object a missing-entry error is ignored and the method returns normally.
            if (!this.isNew)
            {
                StringBuffer errBuffer = new StringBuffer("Attempting to Modify ApplicationFunction \"");
                errBuffer.append(nameString);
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
            // The connection is freed whether the write succeeded, failed or was rethrown.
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
            // Deletion by identifier is delegated to the shared helper.
            SQLPersistentObject.removeFromStore(this.sqlFactory, dsc, this.uid);
        }
        finally
        {
            dsc.free();
        }
    }

    public String toString()
    {
        String string = "ApplicationFunction: ";

        // The group is printed under the label Application, as the object when known and otherwise
        // as its UID.
        if (this.resourceGroup == null)
            string = string + "Application=[" + this.resourceGroupUID + "]";
        else
            string = string + "Application=[" + this.resourceGroup + "]";

        // An unset name or description is printed as the text null.
        string = string + (" Name=[" + (this.name.isSet() ? this.name.getStringValue() : "null") + "]");
        string = string
                + (" Description=[" + (this.description.isSet() ? this.description.getStringValue() : "null") + "]");
        string = string + " PolicyAllowBeforeDeny=[" + this.policyAllowBeforeDeny + "]";
        return string;
    }
}

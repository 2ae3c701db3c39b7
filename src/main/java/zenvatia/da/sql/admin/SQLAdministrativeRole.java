package zenvatia.da.sql.admin;

import java.util.ArrayList;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;
import zenvatia.util.debug.Debug;

/**
 *
 * SQLAdministrativeRole is an extension of the AdministrativeRole
 * class which implements traditional SQL table storage.
 *
 */
public class SQLAdministrativeRole
  extends AdministrativeRole
{
  /**
   * Our SQLFactory reference is established at construction time.
   */
  protected SQLFactory sqlFactory = null;

  // Ordering is important in this list because of its double use:
  //   1.) List indexed by permission order position
  //   2.) Attribute Name mapping
  protected static List sqlPermissionBitList = new ArrayList();

  /**
   * A list index is a permission bit number, and the entry at that index is the column name for
   * that bit. There are 22 entries: indices 0 to 20 are create/modify/delete triples
   * (ADMINUSER_CREATE is bit 3, USER_DELETE is bit 17), and RESET_PASSWORD is bit 21. Reordering
   * or inserting entries remaps every later bit to a different column; appending keeps existing
   * bits where they are.
   */
  static
  {
    sqlPermissionBitList.add("ADMINROLE_CREATE");
    sqlPermissionBitList.add("ADMINROLE_MODIFY");
    sqlPermissionBitList.add("ADMINROLE_DELETE");

    sqlPermissionBitList.add("ADMINUSER_CREATE");
    sqlPermissionBitList.add("ADMINUSER_MODIFY");
    sqlPermissionBitList.add("ADMINUSER_DELETE");

    sqlPermissionBitList.add("APP_CREATE");
    sqlPermissionBitList.add("APP_MODIFY");
    sqlPermissionBitList.add("APP_DELETE");

    sqlPermissionBitList.add("GROUP_CREATE");
    sqlPermissionBitList.add("GROUP_MODIFY");
    sqlPermissionBitList.add("GROUP_DELETE");

    sqlPermissionBitList.add("PROP_DEF_CREATE");
    sqlPermissionBitList.add("PROP_DEF_MODIFY");
    sqlPermissionBitList.add("PROP_DEF_DELETE");

    sqlPermissionBitList.add("USER_CREATE");
    sqlPermissionBitList.add("USER_MODIFY");
    sqlPermissionBitList.add("USER_DELETE");

    sqlPermissionBitList.add("SERVER_CREATE");
    sqlPermissionBitList.add("SERVER_MODIFY");
    sqlPermissionBitList.add("SERVER_DELETE");

    sqlPermissionBitList.add("RESET_PASSWORD");
  }

  /**
   * Constructor used for internal creation tasks.
   */
  protected SQLAdministrativeRole(SQLFactory sqlFactory, boolean isNew)
  {
    this.sqlFactory = sqlFactory;
    this.isNew = isNew;
  }

  /**
   * Constructor used when creating new entries.
   *
   * NOTE: We do not set the value for description because we will
   * only set it when (and if) the new value for the entry is actually
   * set
   */
  public SQLAdministrativeRole(
    SQLFactory sqlFactory,
    AdministrativeGroup administrativeGroup,
    String name,
    UniqueIdentifier uid)
    throws DataStoreException
  {
    this(sqlFactory, true);
    this.uid = uid;

    // Lock in the new adminGroup that this role belongs to now.
    this.administrativeGroup = administrativeGroup;
    this.administrativeGroupUID =
      administrativeGroup.getUniqueIdentifier();

    // Set the name
    this.name.setInitialValue(name);
  }

  /**
   * Constructor used when returning entries already stored in the
   * database.
   */
  public SQLAdministrativeRole(
    SQLFactory sqlFactory,
    SQLConnection connection,
    SQLEntry entry)
    throws DataStoreException, NoSuchEntryException
  {
    this(sqlFactory, false);
    this.uid = entry.getUniqueIdentifier();

    // Set the owner AdminUID.
    this.administrativeGroupUID =
      SQLOwnableObject.getAdminUID(entry);

    // toString is called on administrativeGroupUID here, so getAdminUID must return non-null for a
    // stored entry.
    Debug.println("SQLAdministrativeRole: AdministrativeRole " +
      "(Name=\"" + ((String)entry.getAttributeValue("NAME")) + "\")" +
      " AdministrativeGroupID: " + administrativeGroupUID.toString());

    // We should finish construction with our new object by initializing
    // all local attributes
    this.name.setInitialValue((String)
      entry.getAttributeValue("NAME"));
    this.description.setInitialValue((String)
      entry.getAttributeValue("DESCRIPTION"));

    // Convert permissions over to our Java equivalent.
    int size = sqlPermissionBitList.size();
    // Every column in the list must hold a non-null Boolean. A missing value fails when
    // booleanValue() is called on null, and any other type fails the cast. Bits are only set here
    // and never cleared.
    for(int i = 0; i < size; i++)
    {
      // Set the permission bit if its value is set
      if(((Boolean)entry.getAttributeValue( (String)sqlPermissionBitList.get(i) )).booleanValue())
        this.permissions.set(i);
    }
  }


  /**
   * persistToStore
   * Writes out an SQLEntry based on internal data.
   */
  public synchronized void persistToStore()
    throws DataStoreException, DuplicateEntryException
  {
    // Check to see if we have all of the items that we need.
    if(!name.isSet())
    {
      throw new IncompleteDataException("The name field was not specified for" +
        " the AdministrativeRole.");
    }

    SQLEntry entry = new SQLEntry((SQLUniqueIdentifier)uid);

    // Get a connection
    SQLConnection connection = sqlFactory.getSQLConnection();

    try
    {
      // Required fields
      SQLOwnableObject.setAdminUID(entry, administrativeGroupUID);
      entry.addAttributeValue("NAME", name.getStringValue());

      // Optional fields
      if(description.isSet())
      {
        // An unset description is omitted, so an update leaves this column out of the entry.
        entry.addAttributeValue("DESCRIPTION", description.getStringValue());
      }

      // Convert permissions over to their SQL form.
      int i;
      int size = sqlPermissionBitList.size();

      // For each bit, assign the TRUE/FALSE appropriate.
      for(i = 0; i < size; i++)
      {

        // Both TRUE and FALSE are written, so every permission column is present in the entry, not
        // just the granted ones.
        if(permissions.get(i))
        {
          entry.addAttributeValue( (String)sqlPermissionBitList.get(i), Boolean.TRUE);
        }
        else
        {
          entry.addAttributeValue( (String)sqlPermissionBitList.get(i), Boolean.FALSE);
        }
      }

      if(isNew)
      {
        connection.create(entry);
      }
      else
      {
        connection.update(entry);
      }
    }
    catch(NoSuchEntryException e)
    {
      // If this is an update and no item exists, then throw an exception.
      if(!isNew)
      {
        throw new DataStoreException("Attempting to update " +
          AdministrativeRole.getNameString() + " Name=\"" +
          name.getStringValue() + "\" but it does not exist.");
      }
    }
    catch(DuplicateEntryException e)
    {
      // The store's exception is replaced by one that names the role.
      throw new DuplicateEntryException("An " +
        AdministrativeRole.getNameString() +
        " with the name " +
        "\"" + name.getStringValue() + "\" " +
        "already exists.");
    }
    finally
    {
      connection.free();
    }
  }

  /**
   * removeFromStore
   * this operation removes an entry from the store.
   *
   * @exception DataStoreException if the store operation fails
   */
  public synchronized void removeFromStore()
    throws DataStoreException
  {
    SQLConnection connection = sqlFactory.getSQLConnection();
    try
    {
      SQLPersistentObject.removeFromStore(sqlFactory, connection, this.uid);
    }
    finally
    {
      connection.free();
    }
  }

  /**
   * toString
   */
  public String toString()
  {
    int i;
    int size;
    String string = "AdministrativeRole: ";
    // Roles loaded from the store have only the group UID, so that is printed when no group object
    // is held.
    if(administrativeGroup == null)
      string += "AdministrativeGroup=[" + administrativeGroupUID + "]";
    else
      string += "AdministrativeGroup=[" + administrativeGroup + "]";

    string += " Name=[" +
      ((name.isSet())? name.getStringValue() : "null") + "]";
    string += " Description=[" +
      ((description.isSet())? description.getStringValue() : "null") + "]";
    string += " Permissions=[";
    size = sqlPermissionBitList.size();
    for(i = 0; i < size; i++)
    {
      // The names of the granted bits are listed in bit order, each followed by a space, for
      // example "Permissions=[APP_CREATE USER_DELETE ]".
      if(permissions.get(i))
      {
        string += (String)sqlPermissionBitList.get(i) + " ";
      }
    }
    string += "]";
    return string;
  }
}

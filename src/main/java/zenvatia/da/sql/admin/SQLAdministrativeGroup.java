package zenvatia.da.sql.admin;

import java.util.ArrayList;
import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLEntry;

/**
 *
 * SQLAdministrativeGroup is an extension of the AdministrativeGroup
 * class which implements traditional SQL table storage.
 *
 */
public class SQLAdministrativeGroup extends AdministrativeGroup
{
  /**
   * Our SQLFactory reference is established at construction time.
   */
  protected SQLFactory sqlFactory = null;

  /**
   * List of owned members.
   */
  protected ArrayList ownedMembers = null;
  
  /**
   * List of publicly owned members.
   */
  protected ArrayList publicOwnedMembers = null;
  
  /**
   * Constructor used for internal creation tasks.
   */
  protected SQLAdministrativeGroup(SQLFactory sqlFactory, boolean isNew)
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
  public SQLAdministrativeGroup(
    SQLFactory sqlFactory,
    String name,
    UniqueIdentifier uid)
    throws DataStoreException
  {
    this(sqlFactory, true);
    this.uid = uid;

    // Set the name and qualified name
    this.name.setInitialValue(name);
    qualifiedName.setInitialValue(name);

    // Set the appropriate default password policy
    PasswordPolicy passwordPolicy = sqlFactory.getPasswordPolicyFactory()
      .getDefaultPasswordPolicy();
    // A new group always starts with the factory's default password policy, so the policy check in
    // persistToStore passes unless the field is cleared later.
    passwordPolicyUID = passwordPolicy.getUniqueIdentifier();
  }

  /**
   * Constructor used when returning entries already stored in the
   * database.
   */
  public SQLAdministrativeGroup(
    SQLFactory sqlFactory,
    SQLConnection connection,
    SQLEntry entry)
    throws DataStoreException, NoSuchEntryException
  {
    this(sqlFactory, false);

    this.uid = entry.getUniqueIdentifier();

    this.name.setInitialValue(
      (String)entry.getAttributeValue("NAME"));

    String qName =
      (String)entry.getAttributeValue("QUALIFIED_NAME");
    // A stored row without a qualified name falls back to the plain name read just above, so NAME
    // must already be applied.
    if(qName == null)
      qualifiedName.setValue(name.getStringValue());
    else
      qualifiedName.setInitialValue(qName);

    currentChildren = 
      (List)entry.getAttributeValue("CHILDREN");
    defaultPrivate = (Boolean)entry.getAttributeValue(
      "DEFAULT_PRIVATE");
    forcedPasswordExpiry = (Boolean)entry.getAttributeValue(
      "FORCE_PASSWORD_EXPIRY");
    passwordPolicyUID = (SQLUniqueIdentifier)entry.getAttributeValue(
      "PASSWORD_POLICY_ID");
    parentUID.setInitialValue(
      entry.getAttributeValue("PARENT_ID"));
    
    // Set the description when it has been set
    try
    {
      // The description column name comes from the configuration mapping. If the mapping or the
      // value is absent, the NoSuchEntryException is dropped and description stays unset.
      description.setInitialValue(
        (String)entry.getAttributeValue(
          sqlFactory.getAdministrativeGroupConfigData().
            mapAttribute("description")));
    }
    catch(NoSuchEntryException e)
    {
    }
  }


  /**
   * persistToStore
   * Writes out an SQLEntry based on internal data.
   * @exception DataStoreException if required fields are missing or
   *  the store operation fails
   */
  public synchronized void persistToStore()
    throws DataStoreException, DuplicateEntryException
  {
    // Both required-field checks run before a connection is taken, so a rejected call leaves no
    // connection to free.
    if(!name.isSet())
    {
      throw new IncompleteDataException("The name field was not specified for" +
        " the AdministrativeGroup.");
    }
    if(passwordPolicyUID == null)
    {
      throw new IncompleteDataException("A PasswordPolicy must be specified " +
        "for the AdministrativeGroup.");
    }

    SQLEntry entry = new SQLEntry((SQLUniqueIdentifier)uid);
    // Required fields
    entry.addAttributeValue("NAME", name.getStringValue());
    entry.addAttributeValue("QUALIFIED_NAME",
      qualifiedName.getStringValue());
    entry.addAttributeValue("PARENT_ID", parentUID.getValue());
    
    entry.addAttributeValue("PASSWORD_POLICY_ID",
      passwordPolicyUID);
    // Optional fields
    entry.addAttributeValue("DEFAULT_PRIVATE", defaultPrivate);
    entry.addAttributeValue("FORCE_PASSWORD_EXPIRY",
      forcedPasswordExpiry);

    // Special hidden updates parameter:
    entry.addAttributeValue("CHILDREN_TO_ADD", 
      childrenToAdd);
    entry.addAttributeValue("CHILDREN_TO_REMOVE", 
      childrenToRemove);
    
    try
    {
      if(description.isSet())
      {
        // An unset description is left out of the entry, so an update does not write this column.
        entry.addAttributeValue(
          sqlFactory.getAdministrativeGroupConfigData().
          mapAttribute("description"),
          description.getStringValue());
      }
    }
    catch(NoSuchEntryException e)
    {
    }
    // The connection is taken only after the entry is fully built, and the finally block frees it
    // on every exit path.
    SQLConnection connection = sqlFactory.getSQLConnection();
    try
    {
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
          AdministrativeGroup.getNameString() + " name=\"" +
          name.getStringValue() + "\" but it does not exist");
      }
    }
    catch(DuplicateEntryException e)
    {
      // The store's exception is replaced by one that names the group.
      throw new DuplicateEntryException(AdministrativeGroup.getNameString() +
        " name=\"" + name.getStringValue() + "\" already exists");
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
      // Removal is keyed only by uid; the name and other fields are not consulted.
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
    String string = AdministrativeGroup.getNameString() + ": ";
    string += PasswordPolicy.getNameString() + "=[" +
      passwordPolicyUID + "]";
    // Unset fields print as the text "null"; passwordPolicyUID prints "null" through string
    // concatenation when it is absent.
    string += " Name=[" + ((name.isSet())? name.getStringValue() : "null") + "]";
    string += " Description=[" +
      ((description.isSet())? description.getStringValue() : "null") + "]";
    string += " Default Private=[" + defaultPrivate + "]";
    string += " Forced Password Expiry=[" + forcedPasswordExpiry + "]";
    return string;
  }

  /**
   * Transfers ownership of this group's objects to the given
   * administrative group through the SQL connection.
   */
  public void transferOwnership(AdministrativeGroup anAdminGroup)
    throws DataStoreException, PermissionDeniedException
  {
    // Has to be done by a superuser
    if(!getClientUser().isSystemUser() &&
      !getClientUser().getAdministrativeUser().isSuperUser())
    {
      // System users are exempt. Any other client must have a superuser administrative user. The
      // && short-circuits, so getAdministrativeUser is called only for non-system clients. The
      // check runs before a connection is opened, so a denial never holds one.
      throw new PermissionDeniedException(
        "Insuffcient permission for ownership transfer, must be superuser");
    }
    
    SQLConnection connection = sqlFactory.getSQLConnection();
    try
    {
      connection.transferOwnership(this, anAdminGroup);
    }
    catch(DuplicateEntryException dee)
    {
      // If there's a duplicate entry problem during the move, we will just
      // ignore it.
      return;
    }
    finally
    {
      // The connection is freed on success and on the ignored duplicate case alike.
      if(null != connection)
      {
        connection.free();
      }
    }
  }
}

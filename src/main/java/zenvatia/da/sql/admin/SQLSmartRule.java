package zenvatia.da.sql.admin;

import java.util.HashMap;

import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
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
 * SQL implementation of a smart rule.
**/
public class SQLSmartRule extends SmartRule
{
  protected SQLFactory sqlFactory = null;
  private String valueType;
  
  /**
   * Utility constructor to set factory and isNew
   */
  protected SQLSmartRule(SQLFactory sqlFactory, boolean isNew) {
    this.sqlFactory = sqlFactory;
    // isNew decides whether persistToStore creates a row or updates an existing one.
    this.isNew = isNew;
  }
  
  /**
   * Creates a new unpersisted smart rule
   * 
   * @param sqlFactory the factory creating the smart rule
   * @param resource the resource that will associated with this smart rule, after the smart rule 
   *  is persisted. If the smartrule is not persisted, then the changes are lost.
   * @param propertyDefinition the property definition for which the smart rule is to be created
   * @param uid the uid of the smart rule.
   */
  public SQLSmartRule(SQLFactory sqlFactory, Resource resource, PropertyDefinition propertyDefinition, UniqueIdentifier uid)
    throws DataStoreException
  {
    this(sqlFactory, true);
    this.uid = uid;
    this.resource = resource;
    // The resource must not be null, since its identifier is read here.
    resourceUID = resource.getUniqueIdentifier();
    this.propertyDefinition = propertyDefinition;
    propertyDefinitionUID = propertyDefinition.getUniqueIdentifier();
    // The column the value is written to is named after the definition type plus "_VALUE". Rules
    // loaded from the store take the column name from the row instead.
    valueType = propertyDefinition.getDefinitionType() + "_VALUE";
  }

  /**
   * Constructs a smart rule by looking up the uid in the database and assigning the attributes.
   * 
   * @param sqlFactory the factory that created the smart rule
   * @param connection the connection to the sql database that hold the smart rules.
   * @param resourceUID the uid of the resource for the smart rule. Can be null.
   * @param propertyDefUID the uid of the property definition. If null, it is read from the entry.
   * @param uid the uid of the smart rule
   */
  public SQLSmartRule(SQLFactory sqlFactory, SQLConnection connection, SQLUniqueIdentifier resourceUID,
                      SQLUniqueIdentifier propertyDefUID, SQLUniqueIdentifier uid)
    throws DataStoreException, NoSuchEntryException
  {
    this(sqlFactory, false);

    // Fetch the values
    HashMap map = new HashMap(1);
    map.put("ID", uid);
    // The table is chosen by the uid's object class identifier, and the row is matched on its ID
    // column.
    SQLEntry entry = connection.get(uid.getObjectClassIdentifier(), map);
    
    // An explicit propertyDefUID takes precedence over the PROPERTY_DEF_ID stored in the row.
    if(propertyDefUID == null) propertyDefUID = (SQLUniqueIdentifier)entry.getAttributeValue("PROPERTY_DEF_ID");
    propertyDefinitionUID = propertyDefUID;
    if(resourceUID == null) resourceUID = (SQLUniqueIdentifier)entry.getAttributeValue("RESOURCE_ID");
    this.resourceUID = resourceUID;

    this.uid = uid;
    getPropertiesFromEntry(connection, entry);
  }

  public SQLSmartRule(SQLFactory sqlFactory, SQLConnection connection, SQLEntry entry)
    throws DataStoreException, NoSuchEntryException {
    
    this(sqlFactory, false);
    this.uid = entry.getUniqueIdentifier();
    resourceUID = (SQLUniqueIdentifier)entry.getAttributeValue("RESOURCE_ID");
    propertyDefinitionUID = (SQLUniqueIdentifier)entry.getAttributeValue("PROPERTY_DEF_ID");
    getPropertiesFromEntry(connection, entry);
  }

  /**
   * Get properties from entry and assign.
   */
  protected void getPropertiesFromEntry(SQLConnection connection, SQLEntry entry)
    throws DataStoreException
  {
    // Set the primitive types
    description.setInitialValue((String)entry.getAttributeValue("DESCRIPTION"));
    category.setInitialValue((String)entry.getAttributeValue("CATEGORY"));
    operator.setInitialValue((String)entry.getAttributeValue("OPERATOR"));

    // Look up the property definition for this rule
    if(propertyDefinition == null) {
      try
      {
        // The definition is looked up only when not already set. A missing definition is reported
        // as a DataStoreException carrying just the original message.
        propertyDefinition = sqlFactory.getPropertyDefinitionFactory().getPropertyDefinitionByUniqueIdentifier(propertyDefinitionUID);
      }
      catch (NoSuchEntryException e)
      {
        throw new DataStoreException(e.getLocalizedMessage());
      }
    }

    // Use the last value column, from the end of the list, that holds a value
    for(int i=SQLEntity.PROPERTY_COLUMN_NAMES.length-1; i>=0; --i) {
      // Columns are scanned from the end, and the first non-null one wins. So if a row holds
      // several values, the one latest in PROPERTY_COLUMN_NAMES is used.
      Object value = entry.getAttributeValue(SQLEntity.PROPERTY_COLUMN_NAMES[i]);
      if(value == null) {
        // No value column set at all
        if (i <= 0)
          throw new DataStoreException("Missing value for smart rule. Database may be corrupt");
        continue;
      }

      // Convert booleans to numbers
      if(value instanceof Boolean) {
        // Boolean values are stored as Integer 1 for true and 0 for false, so the rule's value is
        // never a Boolean after loading.
        boolean bvalue = (Boolean.TRUE.equals(value));
        value = new Integer((bvalue) ? 1 : 0);
      }

      this.value.setInitialValue(value);
      // Remembering the matched column makes persistToStore write the value back to the column it
      // was read from.
      valueType = SQLEntity.PROPERTY_COLUMN_NAMES[i];
      break;
    }
  }
  
  /**
   * Persists the smart rule. Either creates or updates a database table entry for the
   * smart rule.
   * 
   * @throw DataStoreException If the the smart rule does not exist in the database but 
   *  is targeted for an update operation, or if any other database operation fails,
   * @throw DuplicateEntryException If the smart rule already exists, but the smart rule 
   *  is in the process of being created
   */
  public synchronized void persistToStore()
    throws DataStoreException, DuplicateEntryException
  {
    // Check for completeness
    if(!category.isSet() || !operator.isSet() || !value.isSet())
      throw new IncompleteDataException("A required field was not specified for the SmartRule.");
    
    SQLConnection sqlConn = sqlFactory.getSQLConnection();
    SQLEntry entry = new SQLEntry((SQLUniqueIdentifier)uid);
    try {
      // Add the attributes
      entry.addAttributeValue("CATEGORY", category.getStringValue());
      entry.addAttributeValue("OPERATOR", operator.getStringValue());
      // valueType must already hold a column name, set either by the creating constructor or by
      // loading from an entry.
      entry.addAttributeValue(valueType, value.getValue());
      entry.addAttributeValue("PROPERTY_DEF_ID", propertyDefinitionUID);
      entry.addAttributeValue("RESOURCE_ID", resourceUID);
      // The description is optional and is left out of the row when unset.
      if (description.isSet())
        entry.addAttributeValue("DESCRIPTION", description.getStringValue());

      // Add attributes required by the data model.
      entry.addAttributeValue("NAME", "SmartRule");
      entry.addAttributeValue("CONDITION_NAME", "SmartRule");
      entry.addAttributeValue("STATUS", new Short((short)1));
      entry.addAttributeValue("CONDITION_GROUP", new Short((short)0));
      entry.addAttributeValue("CONDITION_NEGATED", Boolean.FALSE);

      if(isNew) {
        sqlConn.create(entry);
      } else {
        sqlConn.update(entry);
      }
    } catch (NoSuchEntryException e) {
      if (!isNew)
        throw new DataStoreException("Attempting to update " + SmartRule.getNameString() +
                                     " UID=\"" + uid + "\"but it does not exist");
    } catch (DuplicateEntryException e) {
      // The rethrown exception keeps only the type name, not the original message.
      throw new DuplicateEntryException(SmartRule.getNameString() + " already exists");
    } finally {
      // The connection is released on every path, including when create or update throws.
      sqlConn.free();
    }
  }
    
  /**
   * Removes the smart rule from the database.
   */
  public synchronized void removeFromStore()
    throws DataStoreException
  {
    SQLConnection sqlConn = sqlFactory.getSQLConnection();
    try {
      SQLPersistentObject.removeFromStore(sqlFactory, sqlConn, uid);
    } finally {
      // The connection is released even if the removal fails.
      sqlConn.free();
    }
  }

  /**
   * A utility method to return a String representation of a smart rule object.
   * 
   * @return a String representation of the smart rule attributes.
   */
  public String toString() {
    String string = SmartRule.getNameString() + ":";

    // Add resourceUID & name or resource
    if (resource == null)
      string += " Resource=[" + resourceUID.toString() + "]";
    else
      string += " Resource=[" + resource.toString() + "]";

    // Add definition
    if (propertyDefinition == null)
      string += " " +  PropertyDefinition.getNameString() + "=[" + propertyDefinitionUID + "]";
    else
      string += " " +  PropertyDefinition.getNameString() + "=[" + propertyDefinition + "]";
    
    // Unset fields print as "null" instead of failing on an absent value.
    string += " Description=[" + (description.isSet() ? description.getStringValue() : "null") + "]";
    string += " Category=[" + (category.isSet() ? category.getStringValue() : "null") + "]";
    string += " Operator=[" + (operator.isSet() ? operator.getStringValue() : "null") + "]";
    string += " Value=[" + (value.isSet() ? value.getValue().toString() : "null") + "]";

    return string;
  }
}

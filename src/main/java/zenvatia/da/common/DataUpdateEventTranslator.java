package zenvatia.da.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import zenvatia.da.exception.InvalidTypeException;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.encoding.Base64;

/**
 * This object is used to internally hold the values needed to effectively produce a Map
 * for Data Update type events. This object also serves as a container for static 
 * parsing code for such event maps.
 */
public class DataUpdateEventTranslator
{
  /** Error message for invalid UID */
  protected static final String BAD_UID = "Bad/Unknown value for unique identifier: ";
  /** Error message for invalid Operation */
  protected static final String BAD_OPERATION = "Bad/Unknown value for event operation: ";
  /** Key string for Unique Identifier Map entry */
  protected static final String UNIQUE_IDENTIFIER = "UniqueIdentifier";
  /** Key string for Operation Type value */  
  protected static final String OPERATION_TYPE = "OperationType";
  /** Operation code for Update */
  protected static final String UPDATE_OPERATION = "UpdateOperation";
  /** Operation code for Add */
  protected static final String ADD_OPERATION = "AddOperation";
  /** Operation code for Remove */
  protected static final String REMOVE_OPERATION = "DeleteOperation";
  /** Operation code for Clear */
  protected static final String CLEAR_OPERATION = "ClearOperation";
  /** Set of valid operations */
  protected static final Set VALID_OPERATORS = new HashSet();
  /** Map to convert from String to Integer representations */
  protected static final Map STRING_TO_INTEGER;
  /** Map to convert from Integer to string representations */
  protected static final Map INTEGER_TO_STRING;

  /**
   * Initialization of Maps & Sets.
   */  
  static {
    //Construct our conversion data structures

    //Construct the valid operator set
    VALID_OPERATORS.add(ADD_OPERATION);
    VALID_OPERATORS.add(REMOVE_OPERATION);
    VALID_OPERATORS.add(UPDATE_OPERATION);
    VALID_OPERATORS.add(CLEAR_OPERATION);

    //Construct Map to convert from String operator to int operator
    STRING_TO_INTEGER = new HashMap();
    // INTEGER_TO_STRING below must be the exact inverse, and every name in VALID_OPERATORS must be
    // a key here, or the lookups return null.
    STRING_TO_INTEGER.put(ADD_OPERATION, new Integer(DataUpdateEvent.DATA_ADD));
    STRING_TO_INTEGER.put(REMOVE_OPERATION, new Integer(DataUpdateEvent.DATA_REMOVE));
    STRING_TO_INTEGER.put(UPDATE_OPERATION, new Integer(DataUpdateEvent.DATA_UPDATE));
    STRING_TO_INTEGER.put(CLEAR_OPERATION, new Integer(DataUpdateEvent.DATA_CLEAR));

    //Construct Map to convert from int operator to String operator
    INTEGER_TO_STRING = new HashMap();
    INTEGER_TO_STRING.put(new Integer(DataUpdateEvent.DATA_ADD), ADD_OPERATION);
    INTEGER_TO_STRING.put(new Integer(DataUpdateEvent.DATA_REMOVE), REMOVE_OPERATION);
    INTEGER_TO_STRING.put(new Integer(DataUpdateEvent.DATA_UPDATE), UPDATE_OPERATION);
    INTEGER_TO_STRING.put(new Integer(DataUpdateEvent.DATA_CLEAR), CLEAR_OPERATION);
  }


  /**
   * Provides a mechanism to transform a map into a DataUpdateEvent.
   * The map must have the OPERATION_TYPE set, and also the UNIQUE_IDENTIFIER
   * unless the operation is a clear operation.
   *
   * @param map the Map containing the event fields
   * @returns the data update event
   * @throws InvalidTypeException if either one of the operation or the UniqueIdentifier keys are missing or invalid.
   */
  public static DataUpdateEvent getFromMap(Map map) throws InvalidTypeException
  {
    //Determine the operator, and its integer correlary
    String operationString = (String)map.get(OPERATION_TYPE);
    // A missing or null operation fails here because the HashSet holds no null, and this check is
    // what makes the equals call below safe. A non-String value fails earlier, with a
    // ClassCastException from the cast.
    if(!VALID_OPERATORS.contains(operationString)) {
      throw new InvalidTypeException(BAD_OPERATION);
    }
    UniqueIdentifier uid = null;
    // Never null once the check above passes, since the set and this map hold the same four names.
    Integer operatorInteger = (Integer)STRING_TO_INTEGER.get(operationString);

    //Get the UID as a byte array, from it's string representation
    if(!operationString.equals(CLEAR_OPERATION)) {
      //Get the event, and its Object
      String uidString = (String)map.get(UNIQUE_IDENTIFIER);
      //Ensure uniqueIdentifiesr value is valid
      if(uidString == null)
        throw new InvalidTypeException(BAD_UID + uidString);
      // Only reached for add, remove and update. A clear event always carries a null identifier.
      byte[] uidBytes = Base64.decode(uidString);
      uid = UniqueIdentifier.fromByteArray(uidBytes);
    }
    
    //Construct the Data Event using the required info
    return new DataUpdateEvent(operatorInteger, uid);
  }

  /**
   * Returns the Map representation for a given data update event.
   *
   * @param event A data update event to encode
   */
  public static Map getAsMap(DataUpdateEvent event)
  {
    //Get string value for operator
    String operatorString = (String)INTEGER_TO_STRING.get(new Integer(event.getEventType()));
    // The event type must be add, remove, update or clear. Any other value leaves operatorString
    // null, and the equals call below then throws NullPointerException.
    HashMap returnMap = new HashMap();

    //UID string
    String uidString = null;
    
    //Compute UID string if needed
    if(!operatorString.equals(CLEAR_OPERATION)) {
      // Non-clear events must target a UniqueIdentifier, or this cast throws. Clear maps get no
      // UniqueIdentifier entry, which matches what getFromMap accepts.
      byte[] uidBytes = ((UniqueIdentifier)event.getTargetObject()).toByteArray();
      uidString = Base64.encode(uidBytes);
    }
    
    //Set UID field, if its not null
    if(uidString != null)
      returnMap.put(UNIQUE_IDENTIFIER, uidString);
    //Map operator type
    returnMap.put(OPERATION_TYPE, operatorString);
      
    //return the map
    return returnMap;
  }
}

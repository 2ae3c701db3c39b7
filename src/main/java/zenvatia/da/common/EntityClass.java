package zenvatia.da.common;

import java.util.HashMap;

import zenvatia.da.exception.InvalidTypeException;

/**
 * EntityClass is a manager/container for an enumeration detailing possible classes of an 
 * entity within the ClearTrust data model. The class itself is opaque - only named instances
 * of it can be instantiated, and those instances are treated as "enumerated" types
 *
 * As per the way ClearTrust works, these types include both users and groups.
 *
 * @see ApplicationFunction
 * @see ResourceGroup
 * @see URLResource
 * @see WebServer
 * @see zenvatia.da.xml.XMLDataStore 
 */
public class EntityClass
{
  /** Error message used in problem reports */
  private static final String INVALID_ENTITY_CLASS = "Invalid Entity class ";

  /**
   * Group Class - corresponds to a Group Admin object
   */
  public static final EntityClass GROUP = new EntityClass();
  /**
   * User Class - corresponds to a User Admin object
   */
  public static final EntityClass USER = new EntityClass();

  /** Map to convert from String representation to object type */
  protected static final HashMap STRING_TO_ENTITY = new HashMap();
  /** Map to convert from object type to String representation */
  protected static final HashMap ENTITY_TO_STRING = new HashMap();

  //Populates object->String maps to allow for reverse lookup
  static {
    //Populate Group Map
    STRING_TO_ENTITY.put("Group", GROUP);
    // This class overrides neither equals nor hashCode, so the map keys compare by identity. GROUP
    // and USER must be declared above this block, or null would be stored.
    ENTITY_TO_STRING.put(GROUP, "Group");

    //Populate User Map
    STRING_TO_ENTITY.put("User", USER);
    ENTITY_TO_STRING.put(USER, "User");
  }

  /**
   * Constructor is private as a means of enforcing the EntityClass enumeration.
   */
  private EntityClass() {
  }

  /**
   * "Get Method" for the EntityClass class - used to construct instances
   *
   * @param string The string representation of the entity type
   * @return The EntityClass object representation of the string
   * @throws InvalidTypeException - if a bad EntityClass is requested
   */
  public static EntityClass getEntityClass(String string) throws InvalidTypeException 
  {
    //Do a lookup to retrieve the EntityClass
    EntityClass entityClass = (EntityClass)STRING_TO_ENTITY.get(string);
    //Verify that the entry actually existed, if not an exception is thrown
    if(entityClass == null) 
      throw new InvalidTypeException(INVALID_ENTITY_CLASS + string);

    // Lookup is case sensitive, so "user" fails. A null name also throws, with "null" in the
    // message.
    return entityClass;
  }

  /**
   * Performs a reverse operator that determines the String name of 
   * a given EntityClass object.
   *
   * @param entityClass the EntityClass to use
   * @returns the String name associated to entityClass
   */
  public static String getEntityClassName(EntityClass entityClass) 
  {
    // Returns null for a null or unmapped argument rather than throwing.
    return (String)ENTITY_TO_STRING.get(entityClass);
  }

  /**
   * Performs a fast lookup to determine if a given string would be converted
   * successfully into an EntityClass Object.
   *
   * @param string The string to check
   * @return If the string would be properly resolved as an EntityClass object.
   */
  public static boolean isEntityClass(String string) 
  {
    // True exactly when getEntityClass would return without throwing.
    return (STRING_TO_ENTITY.get(string) != null);
  }

}

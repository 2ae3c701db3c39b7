package zenvatia.da.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;

/**
 * PropertyValueTranslator is a container for
 * useful constants, conversion functions and static fields related to the
 * translation of User, Group and Property Values within ClearTrust
 *
 */
public class PropertyValueTranslator
{
  /**
   * Constant used to specify a User Property is of type string.
   */
  public static final int STRING_TYPE = 1;
  /**
   * Constant used to specify a User Property is of type date.
   */
  public static final int DATE_TYPE = 2;
  /**
   * Constant used to specify a User Property is of type boolean.
   */
  public static final int BOOL_TYPE = 3;
  /**
   * Constant used to specify a User Property is of type integer.
   */
  public static final int INT_TYPE = 4;
  /**
   * Constant used to specify a User Property is of type signed floating point.
   */
  public static final int FLOAT_TYPE = 5;

  /**
   * Constant used to specify a User Property is of type string.
   */
  public static final String STRING_VALUE = "STRING";
  /**
   * Constant used to specify a User Property is of type date, as a string.
   */
  public static final String DATE_VALUE = "DATE";
  /**
   * Constant used to specify a User Property is of type boolean, as a string.
   */
  public static final String BOOL_VALUE = "BOOLEAN";
  /**
   * Constant used to specify a User Property is of type integer, as a string.
   */
  public static final String INT_VALUE = "INT";
  /**
   * Constant used to specify a User Property is of type floating point (a real value), as a string.
   */
  public static final String FLOAT_VALUE = "FLOAT";


  /**
   * SimpleDateFormat object for date format used internally.
   */
  public static final SimpleDateFormat comparableDateFormat =
          new SimpleDateFormat("yyyyMMddHHmmss'Z'");
  /**
   * SimpleDateFormat object for external date format.
   */
  public static final SimpleDateFormat externalDateFormat =
          new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");

  static {
    //Make the SimpleDateFormat objects use GMT time zone.
    comparableDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    // The internal pattern ends in a quoted literal Z, so no zone is read from the text. Setting
    // GMT on both formats makes them parse and print in GMT, not in the JVM default zone.
    externalDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Booleans are held as these shared Integer values, 0 for false and 1 for true, so they compare
   * like integers.
   */
  private final static Integer zeroValue = new Integer(0);
  private final static Integer oneValue = new Integer(1);

  /**
   * Gets String constant for a specified integer constant,
   * for a property type. Throws an Error if the type is unknown.
   *
   * @param type The integer type of the property
   * @return The string representation of the type
   */
  public static String mapTypeToString(int type)
  {
    // Unknown types throw Error rather than a checked exception, so callers that catch only
    // Exception will not catch it.
    switch (type) {
      case (STRING_TYPE):
        return STRING_VALUE;
      case (DATE_TYPE):
        return DATE_VALUE;
      case (BOOL_TYPE):
        return BOOL_VALUE;
      case (INT_TYPE):
        return INT_VALUE;
      case (FLOAT_TYPE):
        return FLOAT_VALUE;
    }
    //Else... Invalid type!!!
    throw new Error("Unknown property integer type: " + type);
  }

  /**
   * Gets integer constant for a specified string constant,
   * for a property type. Throws an Error if the string is unknown.
   *
   * @param type The string type of the property
   * @return The integer representation of the type
   */
  public static int mapTypeToInt(String type)
  {
    // Matching is exact and case sensitive. A null type throws NullPointerException, and an
    // unknown one throws Error.
    if (type.equals(STRING_VALUE))
      return STRING_TYPE;
    if (type.equals(DATE_VALUE))
      return DATE_TYPE;
    if (type.equals(BOOL_VALUE))
      return BOOL_TYPE;
    if (type.equals(INT_VALUE))
      return INT_TYPE;
    if (type.equals(FLOAT_VALUE))
      return FLOAT_TYPE;

    //Else... Invalid type!!!
    throw new Error("Unknown property string type: \"" + type + "\"");
  }

  /**
   * Gets the correct comparable for a specific definition type
   * (retrieves type as a string).
   *
   * @param definitionType one of the possible valid strings (type string) 
   * representing the internal type of the property.
   * @param  stringValue A string representation of the value in question.
   * @return  A Comparable object of proper type.
   * @throws InvalidTypeException an illegal/unknown type was passed in.
   */
  public static Comparable getValueByDefinitionType(String definitionType, String stringValue)
          throws InvalidTypeException
  {
    // An unknown type name throws Error from mapTypeToInt, before the declared
    // InvalidTypeException can apply.
    return getValueByDefinitionType(mapTypeToInt(definitionType), stringValue);
  }

  /**
   * Parses stringValue into the Comparable for an integer type code: an interned String, a Date,
   * an Integer 0 or 1 for booleans, an Integer, or a Float. Unparsable values and unknown codes
   * throw InvalidTypeException.
   */
  public static Comparable getValueByDefinitionType(int definitionType, String stringValue)
          throws InvalidTypeException
  {
    Comparable typedValue = null;
    //Use the PropertyDefinition type to
    //correctly determine the type/value of the property assignment
    switch (definitionType) {
      // Interning makes equal strings share one instance. A null value throws
      // NullPointerException.
      case PropertyValueTranslator.STRING_TYPE:
        //Explicitly declare the string intern version
        typedValue = stringValue.intern();
        break;
      case PropertyValueTranslator.DATE_TYPE:
        try {
          // The internal pattern is tried first, then the external one. DateFormat.parse reads
          // from the start of the text, can leave trailing characters unread, and is lenient by
          // default.
          synchronized (PropertyValueTranslator.comparableDateFormat) {
            typedValue = PropertyValueTranslator.comparableDateFormat.parse(stringValue);
          }
        } catch (ParseException pe) {
          //The first parse failed. Try another format.
          try {
            synchronized (PropertyValueTranslator.externalDateFormat) {
              typedValue = PropertyValueTranslator.externalDateFormat.parse(stringValue);
            }
          } catch (ParseException pae) {
            throw new InvalidTypeException("The date failed to parse value: " + stringValue);
          }
        }
        break;
      case PropertyValueTranslator.BOOL_TYPE:
        //There are multiple mechanisims to denote the representation
        //of a boolean value.
        //First we try "1" and "0" without trimming.
        if (stringValue.equals("1")) {
          typedValue = PropertyValueTranslator.oneValue;
          break;
        } else if (stringValue.equals("0")) {
          typedValue = PropertyValueTranslator.zeroValue;
          break;
        }
        //Next, we try and parse the input as "true" or "false" (ignoring case)
        String s = stringValue.trim();
        // Only this test uses the trimmed text, so " TRUE " gives 1.
        if (s.equalsIgnoreCase("true")) {
          typedValue = PropertyValueTranslator.oneValue;
          break;
        } else if (s.equalsIgnoreCase("false")) {
          typedValue = PropertyValueTranslator.zeroValue;
          break;
        }
        //Still haven't been able to set it. As an absolute last resort,
        //try and parse the input as a integer.
        try {
          // Last resort, on the untrimmed text. Any integer other than 0 counts as true, so "5"
          // and "-2" give 1 and "00" gives 0. " 1" fails every step and throws
          // InvalidTypeException.
          if (Integer.parseInt(stringValue) == 0)
            typedValue = PropertyValueTranslator.zeroValue;
          else
            typedValue = PropertyValueTranslator.oneValue;
          break;
        } catch (NumberFormatException nfe) {
          throw new InvalidTypeException("The boolean PropertyDefinition "
                  + "could not parse value: " + stringValue);
        }
      case PropertyValueTranslator.INT_TYPE:
        try {
          // Integer.valueOf does not trim and rejects values outside the int range, so " 7" and
          // "2147483648" both throw InvalidTypeException.
          typedValue = Integer.valueOf(stringValue);
        } catch (NumberFormatException nfe) {
          throw new InvalidTypeException("The integer PropertyDefinition "
                  + "could not parse value: " + stringValue);
        }
        break;
      case PropertyValueTranslator.FLOAT_TYPE:
        //Float objects can be stored/treated as Comparable
        try {
          // Float.valueOf trims whitespace and also accepts forms such as "NaN", "Infinity" and
          // "1.5f".
          typedValue = Float.valueOf(stringValue);
        } catch (NumberFormatException nfe) {
          throw new InvalidTypeException("The float PropertyDefinition "
                  + "could not parse value: " + stringValue);
        }
        break;
      default:
      //Unknown type
      throw new InvalidTypeException("Invalid PropertyDefintion type.");
    }
    //Everything parsed properly (because we made it here without an error)
    return typedValue;
  }


  /**
   * Gets the correct string representation of a comparable for a specific definition type.
   *
   * @param definitionType one of the possible valid strings (type string) representing the
   *                       internal type of the property.
   * @param  compValue The Comparable object that represents the current value of an object
   * @return  the printable String equivalent of the value in question.
   * @throws InvalidTypeException an illegal/unknown type was passed in.
   */
  public static String getStringValueByDefinitionType(String definitionType, Comparable compValue)
          throws InvalidTypeException
  {
    int i = PropertyValueTranslator.mapTypeToInt(definitionType);

    return getStringValueByDefinitionInt(i, compValue);
  }

  /**
   * Gets the correct string representation of a comparable for a specific definition type.
   *
   * @param definitionType the integer representatio of the property
   * @param  compValue The Comparable object that represents the current value of an object
   * @return  the printable String equivalent of the value in question.
   * @throws InvalidTypeException an illegal/unknown type was passed in.
   */
  public static String getStringValueByDefinitionInt(int definitionType, Comparable compValue)
          throws InvalidTypeException
  {

    String out = null;
    switch (definitionType) {
      case PropertyValueTranslator.STRING_TYPE:
      // A Date prints through Date.toString, in the JVM default time zone, not through either
      // formatter above.
      case PropertyValueTranslator.DATE_TYPE:
      case PropertyValueTranslator.FLOAT_TYPE:
        //The default representation can simply be treated as a string
        //No conversions need to take place
        out = compValue.toString();
        break;

      case PropertyValueTranslator.BOOL_TYPE:
        //Boolean values are held as an Integer (0 or 1)
        int tmp = 0;
        // Expects the Integer form that getValueByDefinitionType produces. Any non-zero value
        // prints "true", and a Boolean here throws ClassCastException.
        tmp = ((Integer) compValue).intValue();
        out = tmp == 0 ? "false" : "true";
        break;

      case PropertyValueTranslator.INT_TYPE:
        /* Increased performance/space by "caching" these strings */
        switch (((Integer) compValue).intValue()) {
          // Gives the same text as compValue.toString(), just without building a new string for 0
          // and 1.
          case 0:
            out = "0";
            break;
          case 1:
            out = "1";
            break;
          default:
            out = compValue.toString(); //Default behavior
        }
        break; //done
      default:
        //Unknown type
        throw new InvalidTypeException("Invalid PropertyDefintion type.");
    }
    return out;
  }

  /**
   * Gets the correct string representation of an object for its use
   * with the ClearTrust datastore according to a given definition type.
   *
   * @param lf LDAPFactory, used for obtaining PropertyDefnition to determine PropertyDefinition
   * @param definitionType one of the possible valid strings (type string)
   *        representing the internal type of the property.
   * @param  propVal The Object that represents the current value of an object
   * @param attributeName name of the attribute, this is used in trying to determine if we are trying to store a boolean
   * used to determine the correct True/False String to use, defaulting to "1" or "0".
   * @return the string equivalent of the value in question for storage in the ClearTrust datastore.
   * @throws zenvatia.da.exception.DataStoreException A problem occured while finding the correct type.
   */
  public static String getStorableValueByDefinitionType(LDAPFactory lf, String definitionType,
          Object propVal, String attributeName)
          throws DataStoreException
  {
    return getStorableValueByDefinitionType(lf, mapTypeToInt(definitionType), propVal, attributeName);
  }

  /**
   * Gets the correct string representation of an object for its use
   * with the ClearTrust datastore according to a given definition type.
   *
   * @param lf LDAPFactory, used for obtaining PropertyDefnition to determine PropertyDefinition
   * @param definitionType the integer representation type of the property
   * @param  propValue The Object that represents the current value of an object
   * @param attributeName name of the attribute, this is used in trying to determine if we are trying to store a boolean
   * used to determine the correct True/False String to use, defaulting to "1" or "0".
   * @return  the printable String equivalent of the value in question for storage in the ClearTrust datastore.
   * @throws DataStoreException An illegal/unknown type was passed in.
   */
  public static String getStorableValueByDefinitionType(LDAPFactory lf, int definitionType,
          Object propValue, String attributeName)
          throws DataStoreException
  {
    String storeString = null;
    switch (definitionType) {
      case PropertyValueTranslator.STRING_TYPE:
        storeString = (String) propValue;
        break;
      // Returns directly, in the internal GMT pattern. DateFormat.format accepts a Date or a
      // Number of milliseconds and throws IllegalArgumentException for anything else.
      case PropertyValueTranslator.DATE_TYPE:
        //Change the date into the ClearTrust datastore's preferred date format
        synchronized (PropertyValueTranslator.comparableDateFormat) {
          return PropertyValueTranslator.comparableDateFormat.format(propValue);
        }
      case PropertyValueTranslator.BOOL_TYPE:
        //Boolean values are stored as "1"/"0" by default, or as
        //"true"/"false" if the user PropertyDefinition for this attribute
        //has native data type 1.

        //Set default "truth value"
        String trueStr = "1";
        String falseStr = "0";
        if (lf != null) {
          //Try and find the PropertyDefinition
          PropertyDefinition propDef;
          try {
            // The definition is always looked up under EntityClass.USER, whatever entity the value
            // belongs to. A missing definition, or a null factory, keeps the "1"/"0" default.
            propDef = lf.getPropertyDefinitionFactory().
                    getPropertyDefinitionByName(EntityClass.USER, attributeName);
          } catch (NoSuchEntryException nsee) {
            propDef = null;
          }
          if (propDef != null) {
            //We were able to find the PropertyDefinition
            if (propDef.getNativeDataType() == 1) {
              trueStr = "true";
              falseStr = "false";
            } else {
              trueStr = "1";
              falseStr = "0";
            }
          }
        }

        //Accept Boolean values as well as numbers
        if (propValue instanceof Boolean) {
          storeString = (((Boolean) propValue).booleanValue() ? (trueStr) : (falseStr));
          break;
        } else {
          // Any other value must be a Number. intValue truncates, so a Float of 0.5 stores the
          // false string and 2 stores the true string.
          storeString = (((Number) propValue).intValue() != 0 ? (trueStr) : (falseStr));
          break;
        }
      case PropertyValueTranslator.INT_TYPE:
      case PropertyValueTranslator.FLOAT_TYPE:
        //Numbers are stored in their default string representation
        storeString = propValue.toString();
        break;
      default:
        // Reached only through the int overload. An unknown name passed to the String overload
        // throws Error from mapTypeToInt first.
        throw new DataStoreException("Invalid PropertyDefintion type: \"" + definitionType + "\"");
    }
    return storeString;
  }
}

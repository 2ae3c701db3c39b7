package zenvatia.api.adaptors.objects;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.Property;
import zenvatia.da.admin.User;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.exception.DataStoreException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 *  This class handles the marshalling and unmarshalling of the User properties
 *  of the User objects that the APIUserAdaptor may potentially not create in a
 *  collection object.
 *
 * @see User
 * @see APIUserAdaptor
 * @see Property
 */
public class APIUserPropertyAdaptor extends APIAdaptor
{
  //========================================================================
  // Fields
  //========================================================================

  /** Strategy Key for this adaptor. */
  public final static String	STRATEGY_KEY = "UserProperty";

  /** The user that is referenced in the property. */
  protected User			user;

  /** The property to marshal. */
  protected Property		property;

  // User unique identifier in byte array form.
  protected byte[]		userUniqueIDBytes;

  // Property definition type.
  protected String		definitionType;

  // Property definition name.
  protected String		definitionName;

  // Property definition intType
  protected int definitionIntType;


  // Property value  single value as an object
  protected Object		propertyValue;

  /** Collection of values as an object. */
  protected Vector      propertyValues = null;

  /** The is set flag. */
  protected boolean		isSet;
  
  /**
   * The list must hold the user at index 0 and the property at index 1, as built by
   * convertToSingleValuedProperties.
   */
  public void setAdaptedObject(Object o)
  {
    List userPropList = (List)o;
    user = (User) userPropList.get(0);
    property = (Property) userPropList.get(1);
  }
  
  /**
   * Only the property is returned, not the user and property list passed in.
   */
  public Object getAdaptedObject()
  {
    return this.property;
  }
  //========================================================================
  // Mutators
  //========================================================================

  /**
   * Class constructor.
   * @param user the user that contains this property
   * @param property the property that is in this adaptor
   *
   */

  public APIUserPropertyAdaptor(User user, Property property)
  {
    this.user = user;
    this.property = property;
  }

  /**
   * Same list layout as setAdaptedObject: user first, property second.
   */
  public APIUserPropertyAdaptor(List list)
  {
    this.user = (User) list.get(0);
    this.property = (Property) list.get(1);
  }

  /**
   * Class constructor.
   */
  public APIUserPropertyAdaptor()
  {
  }

  //========================================================================
  // Accessors
  //========================================================================

  /**
   * Get the value of the userUniqueIdntifierBytes field.
   * @return byte[] array of the userUniqueIdentifier
   *
   */
  public byte[] getUserUniqueIdentifierBytes()
  { return userUniqueIDBytes; }

  /**
   * Get the value of the definitionType field of the User object.
   * This method allows retrieval of the userPropertyType.
   * eg, 'Integer' or 'String', etc.
   * @return String the definitionType
   * @see PropertyDefinition#getDefinitionType()
   *
   */
  public String getDefinitionType()
  { return definitionType; }

  /**
   * Get the value of the definitionName field of the User object,
   * which is the name of the property of that User
   * @return String the property Name
   * @see  PropertyDefinition#getName()
   * @see Property#getPropertyDefinition()
   *
   */
  public String getDefinitionName()
  { return definitionName; }

  /**
   * Get the value of the definitionIntType field of the User object.
   * This method is used for limited type safety in the transfer of
   * data over the wire.
   * @return int the definitionIntType
   * @see PropertyDefinition#getDefinitionType()
   * @see  #readUserPropertyDefinitionValue(int, ISerializedInputStream)
   *
   */
  public int getDefinitionIntType()
  { return definitionIntType; }

  /**
   * Get the value of the propertyValue field of the User object.
   * This method allows retrieval of a Property Value.
   * Typeof value is Object - should be one of the standard wrapper classes
   * for base types (Float, Integer, String, Boolean) or a Date
   * @see PropertyValueTranslator
   * @return Object the propertyValue
   * @see Property#getValue()
   *
   */
  public Object getPropertyValue()
  { return propertyValue; }

  /**
   * Get the value of the propertyValues field of the Property object.
   * This method allows retrieval of a collection of Property Values.
   * @return Object[] the propertyValues, or null if there are none
   * @see Property#getValue()
   *
   */
  public Object[] getPropertyValues()
  { 
         
    // Null both when nothing was read and when every value was dropped, so callers cannot tell the
    // two apart.
    if( propertyValues != null && propertyValues.size() > 0)
      return propertyValues.toArray();
    else
      return null;  
  }
  /**
   * Get the isSet flag.
   * This is used to determine whether the property is set.
   * Used in both readObject and writeObject.
   *
   * @return boolean True means that the property is set.
   */
  public boolean isSet()
    { return isSet; }

//------ readUserPropertyDefinitionValues
  /**
   *  A switch mechanism that reads a collection of values of the given
   *  type (String, Date, Boolean, Integer, Float) from the stream
   */
  void readUserPropertyDefinitionValues(int type, ISerializedInputStream inStream)
  {
    // The count comes first and drives how many values of the type are read.
    int size = inStream.readInt();
	propertyValues = new Vector();

    // Type codes are the PropertyValueTranslator type constants, as produced by
    // PropertyValueTranslator.mapTypeToInt on the writing side.
    switch(type)
    {


    case PropertyValueTranslator.STRING_TYPE:
    {
      for(int i = 0; i < size; i++)
      {
        String val = inStream.readString();
        // Null and empty strings are dropped, so the vector can hold fewer values than the count;
        // if none remain a set property is rejected later.
        if(val != null && val.length() > 0)
        {
          propertyValues.add(val);
        }
      }
      break;
    }
    case PropertyValueTranslator.DATE_TYPE:
    {
      for(int i = 0; i < size; i++)
        propertyValues.add(inStream.readDate());
      break;
    }
    case PropertyValueTranslator.BOOL_TYPE:
    {
      for(int i = 0; i < size; i++)
        propertyValues.add(Boolean.valueOf(inStream.readBoolean()));
      break;
    }
    case PropertyValueTranslator.INT_TYPE:
    {
      for(int i = 0; i < size; i++)
        propertyValues.add(new Integer(inStream.readInt()));
      break;
    }


    case PropertyValueTranslator.FLOAT_TYPE:
    {
      for(int i = 0; i < size; i++)
        propertyValues.add(new Float(inStream.readFloat()));
      break;
    }
    default:
    {
      // An unknown type code stops reading, because the size of each value depends on the type.
      throw new RuntimeException(type +  "is not a valid type for this " +
                                 "value");
    }
    }
    
  }
  
  /**
   * Single-value form for clients before version 5; exactly one value of the type is read.
   */
  void readUserPropertyDefinitionValue(int type, ISerializedInputStream inStream)
  {
    switch(type)
    {
      case PropertyValueTranslator.STRING_TYPE:
      {
        String stringVal = inStream.readString();
        propertyValue = stringVal;
        break;
      }
      case PropertyValueTranslator.DATE_TYPE:
      {
        Date dateVal = inStream.readDate();
        propertyValue = dateVal;
        break;
      }
      case PropertyValueTranslator.BOOL_TYPE:
        propertyValue = Boolean.valueOf(inStream.readBoolean());
        break;
      case PropertyValueTranslator.INT_TYPE:
        propertyValue = new Integer(inStream.readInt());
        break;
      case PropertyValueTranslator.FLOAT_TYPE:
        propertyValue = new Float(inStream.readFloat());
        break;
	  default:
	  {
	      throw new RuntimeException(type +  "is not a valid type for this " +
		                         "value");    	
	  }
    }
  }



  /**
   * Reads a User property from the specified input stream.
   *
   * @param inStream The input stream to read from.
   *
   * @see ISerializedInputStream
   *
   */
  public void readObject(ISerializedInputStream inStream)
  {
    // The read order is the wire format and must match writeObject field for field.
    super.readObject(inStream);
//   Skip an unused byte array
     inStream.readBytes();
     // User unique id bytes are read and kept as received.
     userUniqueIDBytes = inStream.readBytes();
    // Read the property name and type.
    definitionName = inStream.readString();
    // int type is used to lock down the unmarshalling from network.
    definitionIntType = inStream.readInt();
    // The type name is derived from the integer code, so the client cannot supply an arbitrary
    // type string.
    definitionType
      = PropertyValueTranslator.mapTypeToString(definitionIntType);

    // Read the property value
    int clientVersion=getClientProxy().getVersion();
    // The BASE_55 boundary must match the versionAtLeast(BASE_55) check in writeObject.
    if ( clientVersion >= ProtocolVersion.BASE_55 )
    { readUserPropertyDefinitionValues(definitionIntType, inStream); }
    else
    { readUserPropertyDefinitionValue(definitionIntType, inStream); }

    // Read whether the property is set.
    isSet = inStream.readBoolean();

    // A set user property must have a non-null value.
    if (isSet && ((( clientVersion < ProtocolVersion.BASE_55 )&& propertyValue == null)
                  // check versions 5 or after, USER properties cannot be null
                  || (( clientVersion >= ProtocolVersion.BASE_55 )&& ( propertyValues.size() < 1  || propertyValues.elementAt( 0 ) == null )) ))
    {
      // Only the first value is checked; later values are not tested for null.
      throw new APICommandException(APICommandException.RC_BAD_ARGS,
                                    "User properties cannot be set to a null value");
    } // if(isSet && ...
    
  }

  //------- writeUserPropertyValues
	/**
	 * This method writes the values of the specified user property in a stream.
	 *
	 * @param property The property to write.
	 * @param outStream The stream to write data to.
	 *
	 */
	protected void writeUserPropertyValues(Property property,
                                           ISerializedOutputStream outStream)
	  throws DataStoreException
	{
	   Object[] values = property.getValues();

	   // A null value array is written as a count of zero.
	   int size = ( values != null ? values.length : 0 );

	   boolean propertySet = property.isSet();
	   String type = property.getPropertyDefinition().getDefinitionType();
	   int intType = PropertyValueTranslator.mapTypeToInt(type);

       // write property value size.
       outStream.writeInt( size );


	   // Values follow the count only when the property is set.
	   if (intType == PropertyValueTranslator.INT_TYPE)
	   {
		if (propertySet)
            {
            for (int i = 0; i < size; i ++)
            {
              outStream.writeInt(((Integer)values[i]).intValue());
            }
            }
	   }

	   if (intType == PropertyValueTranslator.FLOAT_TYPE)
	   {
		   if (propertySet)
           {
           for (int i = 0; i < size; i ++)
           {
            outStream.writeFloat(((Float)values[i]).floatValue());
           }
          }
	   }
      
       if (intType == PropertyValueTranslator.DATE_TYPE)
	   {
		   if (propertySet)
           {
           for (int i = 0; i < size; i ++)
           {
            outStream.writeDate(((Date)values[i]));
           }
           }
	   }
      
       if(intType == PropertyValueTranslator.BOOL_TYPE)
	   {
		   if (propertySet)
           {
           for (int i = 0; i < size; i ++)
           {
            outStream.writeBoolean(((Boolean)values[i]).booleanValue());
           }
          }

	   }

	   if (intType == PropertyValueTranslator.STRING_TYPE)
	   {
		if (propertySet)
            {
            for (int i = 0; i < size; i ++)
            {
              outStream.writeString(((String)values[i]));
            }
            }
	   }
	}
  //------ writeUserPropertyValue
  /**
	 * This method writes the single value of the specified user property in a stream.
	 *
	 * @param property The property to write.
	 * @param outStream The stream to write data to.
	 *
	 */
	protected void writeUserPropertyValue(Property property,
                                          ISerializedOutputStream outStream)
	  throws DataStoreException
	{
	   // For an unset property each type still writes one placeholder (0, false or null), so the
	   // reader always finds exactly one value.
	   Object value = property.getValue();
	   boolean propertySet = property.isSet();
	   String type = property.getPropertyDefinition().getDefinitionType();
	   int intType = PropertyValueTranslator.mapTypeToInt(type);



	   if (intType == PropertyValueTranslator.INT_TYPE)
	   {
		if (propertySet)
		{outStream.writeInt(((Integer)value).intValue());}
		else
			outStream.writeInt(0);
	   }

	   if (intType == PropertyValueTranslator.FLOAT_TYPE)
	   {
		   if (propertySet)
              outStream.writeFloat(((Float)value).floatValue());
		   else
			  outStream.writeFloat(0);
	   }
      
       if (intType == PropertyValueTranslator.DATE_TYPE)
	   {
		   if (propertySet)
              outStream.writeDate(((Date)value));
		   else
			outStream.writeDate(null);
	   }
      
       if(intType == PropertyValueTranslator.BOOL_TYPE)
	   {
		   if (propertySet)
              outStream.writeBoolean(((Boolean)value).booleanValue());
		   else
			outStream.writeBoolean(false);
	   }

	   if (intType == PropertyValueTranslator.STRING_TYPE)
	   {
		if (propertySet)
          {outStream.writeString((String)value);}
		else
		   outStream.writeString(null);
	   }
	}
  /**
   * Returns the strategy key.
   *
   */
  public String getStrategyKey() { return STRATEGY_KEY; }

  /**
   * Writes a User property to the passed stream.
   * @see ISerializedOutputStream
   *
   * @exception APICommandException when a DataStore exception occurs
   *
   */
  public void writeObject(ISerializedOutputStream outStream)
  {
    super.writeObject(outStream);
    try
    {
      // Write the property name and type.
      String name = property.getPropertyDefinition().getName();
      // The type is sent as an integer code, the form readObject reads back.
      String type = property.getPropertyDefinition().getDefinitionType();
      outStream.writeString(name);
      int intType = PropertyValueTranslator.mapTypeToInt(type);
      outStream.writeInt(intType);
      // Version 5 or later clients get a counted list of values, older clients a single value;
      // readObject makes the same split.
      if (this.getClientProxy().versionAtLeast(ProtocolVersion.BASE_55))
      {
        this.writeUserPropertyValues(property, outStream);
      }
      else
      {
        this.writeUserPropertyValue(property, outStream);
      }

      // Write whether the property is set true/false
      outStream.writeBoolean(property.isSet());
      
    }
    catch(DataStoreException dse)
    {
      // Store failures reach the client as APICommandException RC_TRANSPORT_ERROR.
      throw new APICommandException( APICommandException.RC_TRANSPORT_ERROR,dse.toString());
    }

  }
}

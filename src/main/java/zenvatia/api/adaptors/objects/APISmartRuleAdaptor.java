package zenvatia.api.adaptors.objects;

import java.util.Date;

import zenvatia.api.client.impl.SmartRuleImpl;
import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.da.admin.search.criteria.FloatCriterion;
import zenvatia.da.admin.search.criteria.IntegerCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * APIAdaptor for a SmartRule object.
 * <p>In readObject() it fills in all of the additional information in the
 * SmartRule object.</p>
 * <p>In writeObject() it gets all of the additional information out of
 * the SmartRule object.</p>
 */
public class APISmartRuleAdaptor extends APIAdaptor
{

	/**
	 * Dummy constructor. Required.
	 *
	 *@param aSmartRule
	 *@return None
	 */
	public APISmartRuleAdaptor(SmartRule aSmartRule)
	{
		// setAdaptedObject assigns the same rule again after checking its type.
		smartRule = aSmartRule;
		this.setAdaptedObject(aSmartRule);
	}

	/**
	 * Another dummy constructor.
	 * 
	 *@param None
	 *@return None
	 */
	public APISmartRuleAdaptor()
	{
	}

	/**
	 * Sets the adapted object.
	 *
	 * @param o
	 *            the SmartRule to adapt
	 * 
	 * @throws APICommandException
	 *             if o is not a SmartRule
	 */
	public void setAdaptedObject(Object o)
	{
		// Anything that is not a SmartRule is rejected with RC_INVALID_TYPE rather than a
		// ClassCastException.
		if (o instanceof SmartRule)
		{
			smartRule = (SmartRule) o;
		}
		else
		{
			throw new APICommandException(APICommandException.RC_INVALID_TYPE,
					"Attempt to return " + o.getClass() + " as a smart rule");
		}
	}
	
	/**	
	 * Gets the unique ID for this smart rule as a byte array.
	 * 
	 *@param None
	 *@return byte[] Unique ID.
	 */
	public byte[] getUniqueIdentifierBytes()
	{
		return uniqueIDBytes;
	}

	/**	
	 * Gets the PropertyDefinition bytes.
	 * 
	 *@param None
	 *@return byte[] PropertyDefinition Unique ID.
	 */
	public byte[] getPropertyDefinitionUniqueIdentifierBytes()
	{
		return propDefIDBytes;
	}

	/**	
	 * Gets the ApplicationFunction bytes.
	 * 
	 *@param None
	 *@return byte[] ApplicationFunction Unique ID.
	 */
	public byte[] getApplicationFunctionUniqueIdentifierBytes()
	{
		return appFuncIDBytes;
	}

	/**	
	 * Gets the criterion type.
	 * 
	 *@param None
	 *@return String Criterion type
	 */
	public String getCriterionType()
	{
		return criterionType;
	}

	/**	
	 * Gets the operator to use with the criterion.
	 * 
	 *@param None
	 *@return String Operator
	 */
	public String getOperator()
	{
		return operator;
	}

	/**	
	 * Gets the object to compare to the value of the property defintion.
	 * 
	 *@param None
	 *@return Object Value to compare
	 */
	public Object getObjectValue()
	{
		return objectValue;
	}
	
	/**	
	 * Gets the category value.
	 * 
	 *@param None
	 *@return String Value to assign.
	 */
	public String getCategoryValue()
	{
		return categoryValue;
	}

	/**
	 * Fill in the smart rule object with the persistent data held by this adaptor.
	 *
	 *@param smartRule A smartRule object.
	 *@throws DataStoreException
	 *@throws PermissionDeniedException
	 *@throws InvalidTypeException 
	 *@returns None
	 */
	public void fillInSmartRule(SmartRule smartRule) throws DataStoreException, PermissionDeniedException, InvalidTypeException
	{
		// Base fields go first. Category, value and operator are applied only when they are
		// non-null.
		this.fillInPersistent(smartRule);
		if (getCategoryValue() != null)
		{
			smartRule.setCategory(getCategoryValue());
		}
		if (getObjectValue() != null)
		{
			smartRule.setValue(getObjectValue());
		}
		if (getOperator() != null)
			smartRule.setOperator(getOperator());
	}

	public void readObject(ISerializedInputStream inStream)
	{
		super.readObject(inStream);
		// Three ID byte arrays come first: the rule, the property definition, then the resource.
		// writeObject sends the resource ID in the slot stored here as appFuncIDBytes.
		uniqueIDBytes = inStream.readBytes();
		propDefIDBytes = inStream.readBytes();
		
		appFuncIDBytes = inStream.readBytes();

		// Read the SmartRule's criterion type
		criterionType = inStream.readString();
		// For every type the operator code comes before the value, matching
		// writeSmartRuleCriterion.
		int operatorValue = inStream.readInt();
		// The type name decides both how the value is read and which class maps the operator code
		// to its string.
		if ("StringCriterion".equals(criterionType))
		{
			objectValue = inStream.readString();
			operator = StringCriterion.operatorToSmartRuleString(operatorValue);
		}
		else if ("IntegerCriterion".equals(criterionType))
		{
			objectValue = new Integer(inStream.readInt());
			operator = IntegerCriterion.operatorToSmartRuleString(operatorValue);
		}
		else if ("DateCriterion".equals(criterionType))
		{
			objectValue = inStream.readDate();
			operator = DateCriterion.operatorToSmartRuleString(operatorValue);
		}
		else if ("FloatCriterion".equals(criterionType))
		{
			objectValue = new Float(inStream.readFloat());
			operator = FloatCriterion.operatorToSmartRuleString(operatorValue);
		}
		else if ("BooleanCriterion".equals(criterionType))
		{
			// Booleans are held as Integer 1 or 0. writeSmartRuleCriterion casts this back to
			// Integer.
			objectValue = new Integer(inStream.readBoolean() ? 1 : 0);
			operator = BooleanCriterion.operatorToSmartRuleString(operatorValue);
		}
		else
		{
			// An unknown type stops the read with RC_BAD_ARGS before the category is read.
			throw new APICommandException(APICommandException.RC_BAD_ARGS,
			"Unknown user property type.");
		}
		categoryValue = inStream.readString();
		// Consumes the resource kind that writeObject appends (0, 1 or 2). Its value is not kept.
		inStream.readInt();
	}

	/**
	 * type must be one of the five names produced by mapSmartRuleTypeToCriterionType. The stored
	 * value is cast to the matching class, so a value of another class throws ClassCastException.
	 */
	protected void writeSmartRuleCriterion (String type, ISerializedOutputStream outStream) throws DataStoreException
	{
		if (type.equals( "IntegerCriterion" ))
		{
			outStream.writeInt( IntegerCriterion.stringToOperator( smartRule.getOperator()));
			outStream.writeInt((Integer) smartRule.getValue());
		}
		else if (type.equals( "DateCriterion" ))
		{
			outStream.writeInt( DateCriterion.stringToOperator(smartRule.getOperator()));
			outStream.writeDate((Date) smartRule.getValue());
		}
		else if (type.equals( "FloatCriterion" ))
		{
			outStream.writeInt( FloatCriterion.stringToOperator(smartRule.getOperator()));
			outStream.writeFloat((Float) smartRule.getValue());
		}
		else if (type.equals( "BooleanCriterion" ))
		{
			outStream.writeInt( BooleanCriterion.stringToOperator(smartRule.getOperator()));
			// Only 1 writes true. Any other integer writes false.
			outStream.writeBoolean((((Integer) smartRule.getValue()).intValue() == 1));
		}
		else if (type.equals( "StringCriterion" ))
		{
			outStream.writeInt( StringCriterion.stringToOperator(smartRule.getOperator()));
			outStream.writeString((String) smartRule.getValue());
		}
		else
		{
			// Code 13 is thrown after writeObject has already written the type string.
			throw new APICommandException(APICommandException.RC_BAD_ARGS,
			type + "is not a vaild type for the value");
		}
	}

	/**	
	 * Write a SmartRule object.
	 * 
	 *@param outStream Output Stream
	 *@throws APICommandException
	 *@return None
	 */
	public void writeObject(ISerializedOutputStream outStream)
	{
		super.writeObject(outStream);
		try
		{
			// Both are fetched before the IDs are written, so a data store failure here leaves
			// only the inherited fields in the stream.
			PropertyDefinition propertyDefinition = smartRule.getPropertyDefinition();
			Resource resource = smartRule.getResource();
			// Write the SmartRule's ID

			String definitionType = mapSmartRuleTypeToCriterionType(propertyDefinition.getDefinitionType());

			outStream.writeBytes(smartRule.getUniqueIdentifier().toByteArray());
			outStream.writeBytes(propertyDefinition.getUniqueIdentifier().toByteArray());
			// The resource's ID fills the slot that readObject stores as the application function
			// ID.
			outStream.writeBytes(resource.getUniqueIdentifier().toByteArray());
			outStream.writeString(definitionType);
			writeSmartRuleCriterion(definitionType, outStream);
			outStream.writeString(smartRule.getCategory());
			// Resource kind: URL, function, or APPLICATION_RULE for any other resource
			if (resource instanceof ApplicationURL)
				outStream.writeInt(SmartRuleImpl.URL_RULE);
			else if (resource instanceof ApplicationFunction)
				outStream.writeInt(SmartRuleImpl.FUNCTION_RULE);
			else
				outStream.writeInt(SmartRuleImpl.APPLICATION_RULE);
		}
		catch (DataStoreException dse)
		{
			throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, dse.toString());
		}
	}

    /**
     * Gets the object that is being adapted.
     * @param None
     * return Object.
     */
	public Object getAdaptedObject()
	{
		return (Object) this.smartRule;
	}
    
    
    /**
     * Strategy key for this adaptor.
     *
     *@param None
     *@return String. Keyword STRATEGY_KEY
     */
    public String getStrategykey()
    {
        return STRATEGY_KEY;
    }
    /**
     * Maps definition types to the names readObject and writeSmartRuleCriterion recognise. Any
     * other type returns an empty string, which writeSmartRuleCriterion rejects with RC_BAD_ARGS.
     */
    private String mapSmartRuleTypeToCriterionType(String smartRuleType)
    {
        if ("STRING".equals(smartRuleType)) {
            return "StringCriterion";
        }
        else if ("DATE".equals(smartRuleType)) {
            return "DateCriterion";
        }
        else if ("FLOAT".equals(smartRuleType)) {
            return "FloatCriterion";
        }
        else if ("INT".equals(smartRuleType)) {
            return "IntegerCriterion";
        }
        else if ("BOOLEAN".equals(smartRuleType)) {
            return "BooleanCriterion";
        }
        return "";
    }

	/** Holder variable for the adapted object. */
	private SmartRule smartRule;

	/** Strategy key for this adaptor. */
	public static final String STRATEGY_KEY = "SmartRule";

	/** Unique ID for the SmartRule */
	protected byte[] uniqueIDBytes;

	/** byte array ID for the PropertyDefinition this SmartRule operates on  */
	protected byte[] propDefIDBytes;
	
	/**
	 * Holds whatever resource ID was sent in the third ID slot.
	 */
	protected byte[] appFuncIDBytes;
	
	/** Type of the criterion to use  */
	protected String criterionType;
	
	/** Operator to use with the criterion. */
	protected String operator;
	
	/**
	 * Object to compare against the value of the property definition.
	 */
	protected Object objectValue;
	
	/** Category value to assign. */
	protected String categoryValue;
}

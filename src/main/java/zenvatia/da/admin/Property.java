package zenvatia.da.admin;

import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;

/** 
 * Properties allow an infinitely extensible number of name/value pairs to be
 * associated with an entity.  This is useful if in the future additional data
 * must to be stored with any entity.
 * <br><br>
 * Not only are properties name/value pairs, but they have a couple of other 
 * internal attributes to indicate the state of the property.
 * <p>
 * isSet - Property may or may not have a value assigned to it even though it
 * is valid for the entity associated with this property to have one.
 * <p>
 * hasChanged - If isSet is true, then the value of the property may have been
 * changed through the replacement with an new value.  If, however, the 
 * original value is replaced with itself, then no change is said to have
 * occurred.
 *
 * @see zenvatia.da.admin.PropertyDefinition
 */
public class Property {
    private static final String MODIFY_PERMISSION_DENIED = "Insufficient permission to modify property value";
	
	/**
	 * propertyIsNew can be set to true or false, but by
	 * default the value of this is true; when a property is set, then this flag
	 * should be false.
	 */
	protected boolean propertyIsNew; 

    /**
     * If multiple values are allowed the Property class requires a container to hold the values.
     * If only 1 value is allowed then we are still using the Vector.
     * The previous values are kept in oldValues.
     */
    protected Vector values;
    protected Vector oldValues;
	
	/**
	 * Constructor for a Property
	 */
   	public Property(PropertyDefinition definition, Entity entity) {
		// A property built without values starts new and unset.
		values = null;
        oldValues = null;
		propertyDefinition = definition;
		propertyIsNew = true;
		propertyIsSet = false;
        this.entity = entity;
	}
	
	/**
	 * Constructor for a Property
	 */
	public Property(PropertyDefinition definition, Entity entity, Object val) throws InvalidTypeException {
		// A null value becomes an empty array, which gives a new, unset property rather than one
		// holding null.
		this(definition, entity, val == null ? new Object[0] : new Object[]{val});
	}

	/**
	 * Constructor for Array
	 */
	public Property(PropertyDefinition definition, Entity entity, Object[] vals) throws InvalidTypeException {
		values = null;
        oldValues = null;
		propertyDefinition = definition;
        this.entity = entity;

        // Every element is type-checked, and the first invalid one aborts construction. A property
        // built from one or more values counts as set and not new.
        if (vals != null && vals.length >= 1){
			// values was just set to null, so this always creates the vector.
			if (values == null) {
				values = new Vector();
			}
			
			for (int i = 0; i < vals.length; i++){
				if (!validType(vals[i])){
					throw new InvalidTypeException("Invalid property values.");
				}
				values.add(vals[i]);
			}
			propertyIsNew = false;
			propertyIsSet = true;
		} else {
			propertyIsNew = true;
			propertyIsSet = false;
		}
	}
	
	protected Entity entity;
	
	/**
	 * A property may be modified unless its definition is read only, when
	 * the client user is the system user or a super user,
	 * OR the property definition is helpdesk accessible and we are a helpdesk,
	 * OR the client user is in the owning entity's group with the needed role rights
	 *
	 * @return
	 * @exception zenvatia.da.exception.DataStoreException
	 */
    public boolean canModify() throws DataStoreException {
              
    	try{
    		// A read-only definition denies modification to everyone, system and super users
    		// included.
    		if(getPropertyDefinition().isReadOnly())
    		  return false;
    	      
        // Group members need the modify-user role right, or the create-user right while the owning
        // entity is still new. A NoSuchEntryException from any lookup below means no permission.
        return getClientUser().isSystemUser() ||
            getClientUser().getAdministrativeUser().isSuperUser() ||
            (getPropertyDefinition().isHelpDeskAccessible() &&
            getClientUser().getAdministrativeUser().isSuperHelpDesk()) ||
            (entity.getAdministrativeGroup().equals(getClientUser().getAdministrativeGroup()) &&
            ((getClientUser().getAdministrativeRole().getModifyUser())
            || (entity.isNew() && getClientUser().getAdministrativeRole().getCreateUser())));
        }catch(NoSuchEntryException nse){
        	return false;
        }
	}

	/**
	 * The client user who made the request to retrieve this object
	 */
	public ClientUser getClientUser() throws DataStoreException
    {
        // The client user is held by the property definition, not by this property.
        return getPropertyDefinition().getClientUser();
	}

	public void setClientUser(ClientUser client) throws DataStoreException
    {
		getPropertyDefinition().setClientUser(client);
	}
	
	/**
	 * The property may have changed
	 */
	protected boolean hasChanged = false;
    
	/**
	 * The property may have changed
	 */
    public boolean hasChanged() throws DataStoreException {
		return hasChanged;
	}
	
	/** 
	 * Indicates whether a property is new
	 *
	 * @return - boolean
	 */
	public boolean isNew(){
		return propertyIsNew;
	}
	
	/**
	 * Get Value
	 *
	 * @return 
	 * @exception zenvatia.da.exception.DataStoreException
	 */
	public Object getValue() throws DataStoreException {
		// For a multi-valued property only the first element is returned. The result reflects
		// values even when isSet is false, because setting null clears only the flag.
		if (values != null && values.size() > 0)
			return values.elementAt(0);
		else
			return null;
	}
	
	/**
	 * Get Old Value
	 *
	 * @return 
	 * @exception zenvatia.da.exception.DataStoreException
	 */
	public Object getOldValue() throws DataStoreException {
		if (oldValues != null && oldValues.size() > 0)
			return oldValues.elementAt(0);
		else
			return null;
	}
    
	/**
	 * Get Values
	 *
	 * @return 
	 * @exception zenvatia.da.exception.DataStoreException
	 */
	public Object[] getValues() throws DataStoreException {
		if (values != null)
			return values.toArray();
		else
			return null;
	}

	/**
	 * Get Old Values
	 *
	 * @return 
	 * @exception zenvatia.da.exception.DataStoreException
	 */
	public Object[] getOldValues() throws DataStoreException {
		if (oldValues != null)
			return oldValues.toArray();
		else
			return null;
	}
    
	protected boolean validType(Object objValue) throws InvalidTypeException {
		// The definition type is matched case-insensitively against string, date, int, float and
		// boolean. Any other type, or a null value, fails the check. Failing to read the type
		// becomes an InvalidTypeException.
		String defType = "";

		try {
			defType = propertyDefinition.getDefinitionType();
		} catch (Throwable e) {
			throw new InvalidTypeException("Unable to obtain the property type for this property.");
		}
		
		return ((defType.equalsIgnoreCase("string") && (objValue instanceof String)) ||
				(defType.equalsIgnoreCase("date") && (objValue instanceof Date)) ||
				(defType.equalsIgnoreCase("int") && (objValue instanceof Integer)) ||
				(defType.equalsIgnoreCase("float") && (objValue instanceof Float)) ||
				(defType.equalsIgnoreCase("boolean") && (objValue instanceof Boolean)));
	}
    
	/**
	 * Compares as an unordered multiset using equals. For example, {a,b,a} matches [a,a,b], but
	 * {a,b,b} does not, because the second b finds nothing left to remove. Null and empty count as
	 * the same.
	 */
	protected boolean hasSameValues(Object[] vals) {
		if (vals == null)
			return ((values == null) || (values.size() == 0));

		if (values == null)
			return ((vals == null) || (vals.length == 0));

		if (vals.length != values.size())
			return false;

		// Removal works on a copy so the stored values are never disturbed.
		LinkedList remaining = new LinkedList((Vector)values.clone());
		
		for (int i = 0; i < vals.length; i++){
			if (!remaining.remove(vals[i]))
				return false;
		}

		return true;
	}
    
	/**
	 * Set Value
	 *
	 * @param objValue - value to set
	 * @exception zenvatia.da.exception.DataStoreException
	 * @exception zenvatia.da.exception.InvalidTypeException
	 * @exception zenvatia.da.exception.PermissionDeniedException
	 */
	public void setValue(Object objValue) throws DataStoreException, InvalidTypeException, PermissionDeniedException {
		// Without modify rights, a call that leaves the value unchanged is accepted silently. Only
		// a real change throws.
		if (canModify()){
			if (objValue == null){
				// Null only clears the set flag. values and oldValues are kept.
				if (isSet())
					hasChanged = true;
				propertyIsSet = false;

				return;
			}
			
			if (!validType(objValue))
				throw new InvalidTypeException("Attempt to assign invalid value to property (value is " + getValue() + ", new value is " + objValue + " new value class is " + objValue.getClass() + ")");

			// hasChanged reflects only this call. Setting A to B marks it true, and setting B
			// again marks it false.
			hasChanged = !(objValue.equals(getValue()));
			propertyIsSet = true;

			// Only one level of history is kept: the previous vector moves to oldValues and
			// replaces whatever was there.
			oldValues = values;
			values = new Vector();
			values.add(objValue);
		} else {
			if ((objValue != null && !objValue.equals(getValue())) || (objValue == null && getValue() != null))
				throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
	}
    
    /**
     * Set Values
     *
     * @param objValues - values to set
     * @exception zenvatia.da.exception.DataStoreException
     * @exception zenvatia.da.exception.InvalidTypeException
     * @exception zenvatia.da.exception.PermissionDeniedException
     */
    public void setValues(Object[] objValues) throws DataStoreException, InvalidTypeException, PermissionDeniedException {
		if (canModify()){
			if (objValues == null){
				if (isSet())
					hasChanged = true;
				propertyIsSet = false;

				return;
			}
			
			// All elements are validated into a new vector before any state changes, so an invalid
			// element leaves the property untouched.
			Vector vals = new Vector();
			
			for (int i = 0; i < objValues.length; i++){
				if (!validType(objValues[i]))
					throw new InvalidTypeException("Attempt to assign invalid value to property; definition type = " + propertyDefinition.getDefinitionType() + ", actual type = " + objValues[i]);
				
				vals.add(objValues[i]);
			}

			// Must run before values is replaced, because hasSameValues compares against the
			// current contents.
			hasChanged = !hasSameValues(objValues);
			propertyIsSet = true;

			oldValues = values;
			values = vals;
		} else {
			if (!hasSameValues(objValues))
				throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
	}
    
    /**
     * Internal Property Definition
     */
    protected PropertyDefinition propertyDefinition = null;
    
    /**
     * Get the property definition that defines this property.
     *
     * @return PropertyDefinition
     * @exception zenvatia.da.exception.DataStoreException
     */
    public PropertyDefinition getPropertyDefinition() throws DataStoreException {
		return propertyDefinition;
    }

	/**
	 * This property does not have a value by default.
	 */
	protected boolean propertyIsSet = false;

	/** 
	 * For a property, this flag does not signify whether it is 
	 * required or not, but whether it has been set or not.
	 *
	 * @return
	 * @exception zenvatia.da.exception.DataStoreException
	 */
	public boolean isSet() throws DataStoreException {
		return propertyIsSet;
	}

	/**
	 * This method "removes" the property from the entity to which it is assigned, but does not 
	 * destroy the underlying property object.
	 */
	public void clearProperty() throws DataStoreException, PermissionDeniedException {
		// Clearing an already unset property needs no permission. oldValues is not touched.
		if (!canModify() && isSet())
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		
		if (isSet())
			hasChanged = true;
		
		values = null;
		propertyIsSet = false;
	}
	
	/**
	 * Creates a property from a string value, translated according to the
	 * property definition's type.
	 *
	 * @param propertyDefinition - the definition from which the property will be created
	 * @return - an appropriate property value for the property definition
	 * @exception zenvatia.da.exception.DataStoreException
	 */
	public static Property getPropertyByDefinitionType(PropertyDefinition propertyDefinition, Entity entity, String value) throws DataStoreException, InvalidTypeException {
		return getPropertyByDefinitionType(propertyDefinition, entity, new String[]{value});
	}
    
	/**
	 * Creates a property from string values, translated according to the
	 * property definition's type.
	 *
	 * @param propertyDefinition - the definition from which the property will be created
	 * @return - an appropriate property value for the property definition
	 * @exception zenvatia.da.exception.DataStoreException
	 */
	public static Property getPropertyByDefinitionType(PropertyDefinition propertyDefinition, Entity entity, String[] values) throws DataStoreException, InvalidTypeException {
		Comparable[] comparables = null;

		try {
			// A single-valued definition uses only values[0] and ignores the rest.
			if (propertyDefinition.isSingleValued()) {
				comparables = new Comparable[1];
				comparables[0] = PropertyValueTranslator.getValueByDefinitionType(propertyDefinition.getDefinitionType(), values[0]);
			} else {
				comparables = new Comparable[values.length];

				for (int i = 0; i < values.length; i++)
					comparables[i] = PropertyValueTranslator.getValueByDefinitionType(propertyDefinition.getDefinitionType(), values[i]);
			}
		} catch (InvalidTypeException ivt){
			throw ivt;
		}

		Object[] objs = null;

		// boolean values are translated to integers; turn them back into booleans
		if (comparables != null && propertyDefinition.getDefinitionType().equals("BOOLEAN")){
			objs = new Object[comparables.length];
			
			for(int i = 0; i < objs.length; i++)
				objs[i] = (((((Integer)comparables[i]).intValue()) == 0) ? false : true);
		} else {
			objs = comparables;
		}

		return new Property(propertyDefinition, entity, objs);
	}
	
	public String toString(){ 
		String text ="Property: ";
		try { 
			text += " Name=" + propertyDefinition.getName(); 
		} catch(DataStoreException e){
		} 
		text += " isSet=" + propertyIsSet;
		text += " hasChanged=" + hasChanged; 
		// Only the first value is shown, even for multi-valued properties.
		if (propertyIsSet && values != null && values.size() > 0)
			text += " Value=" + values.elementAt(0).toString();
		return text;
	}
}

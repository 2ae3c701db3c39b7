package zenvatia.da.admin.util;

import java.util.Date;

/**
 * An internal class that encapuslates a required property, tracking
 * its original and current values.
 */
public class RequiredProperty {

    private String name = null;
    private Object originalValue = null;
    private Object currentValue = null;
    private boolean propertyIsSet = false;
    private boolean propertyHasChanged = false;
    private final static boolean verboseLogging = false;

    /**
     * Creates an empty property, with an initial current value of null
     *
     * @param name the name of the property
     */
    public RequiredProperty(String name) {
        this.name = name;
        this.propertyIsSet = false;
        this.propertyHasChanged = false;
    }

    /**
     * Creates a property initialized with an initial/original value.
     * The initial value is the beginning state of the owner object,
     * and is used to mark the object clean.
     *
     * @param name the name of the property
     * @param value the initial value for the property
     */
    public RequiredProperty(String name, Object value) {
        this.name = name;
        // Original and current values start out the same; the property counts as set only for a
        // non-null value.
        this.currentValue = this.originalValue = value;
        this.propertyIsSet = (value != null);
        this.propertyHasChanged = false;
    }

    /**
     * Obtain the name of the property
     *
     * @return the name associated with this property
     */
    public String getName() {
        return this.name;
    }

    /**
     * Makes the value the new baseline, so hasChanged is false until a different value is set.
     */
    public void setInitialValue(Object value) {
        this.originalValue = value;
        this.currentValue = value;
        this.propertyIsSet = (value != null);
        this.propertyHasChanged = false;
    }

    /**
     * Modifies the current value of the domain property.
     *
     * @param value the new value of the property
     */
    public void setValue(Object value) {
        this.currentValue = value;
        // The flag is true only when the new value differs from the original. With original "a",
        // setValue("b") gives true and a later setValue("a") gives false again.
        this.propertyHasChanged = !((value == null) && (originalValue == null));
        this.propertyHasChanged = this.propertyHasChanged &&
               !((value != null) && value.equals(originalValue));
        this.propertyIsSet = (value != null);
    }

    /**
     * Clears the current value of the property and indicates that the underling object is dirty
     */
    public void clearValue() {
        // Unlike setValue, this never compares against the original. With a null original,
        // setValue("x") followed by clearValue leaves hasChanged true.
        if (isSet()) {
            propertyHasChanged = true;
        }
        currentValue = null;
        propertyIsSet = false;
    }

    /**
     * Returns the current value of the property
     *
     * @return the current value
     */
    public Object getValue() {
        return this.currentValue;
    }

    /**
     * Returns the Original value of the property
     *
     * @return the original value
     */
    public Object getOriginalValue() {
        return this.originalValue;
    }

    public boolean isSet() {
        return this.propertyIsSet;
    }

    /**
     * Determines whether or not the current value of the property is the same as the original value
     *
     * @return true if the current value is not exactly the original value
     */
    public boolean hasChanged() {
        return propertyHasChanged;
    }

    /**
     * Returns as an int, the current value of the property.
     *
     * @return the current value of the property as an int
     */
    public int getIntValue() {
        // The typed getters cast the current value: a wrong type throws ClassCastException, and a
        // null value throws NullPointerException in the primitive getters.
        return ((Integer) this.currentValue).intValue();
    }

    /**
     * Returns as a long, the current value of the property.
     *
     * @return the current value of the property as a long
     */
    public long getLongValue() {
        return ((Long) this.currentValue).longValue();
    }

    /**
     * Returns as a float, the current value of the property.
     *
     * @return the current value of the property as a float
     */
    public float getFloatValue() {
        return ((Float) this.currentValue).floatValue();
    }

    /**
     * Returns as a double, the current value of the property.
     *
     * @return the current value of the property as a double
     */
    public double getDoubleValue() {
        return ((Double) this.currentValue).doubleValue();
    }

    /**
     * Returns as a boolean, the current value of the property.
     *
     * @return the current value of the property as a boolean
     */
    public boolean getBooleanValue() {
        return ((Boolean) this.currentValue).booleanValue();
    }

    /**
     * Returns as a String, the current value of the property.
     *
     * @return the current value of the property as a String
     */
    public String getStringValue() {
        // The String and Date getters return null when no value is set.
        return (String) this.currentValue;
    }

    /**
     * Returns as a Date, the current value of the property.
     *
     * @return the current value of the property as a Date
     */
    public Date getDateValue() {
        return (Date) this.currentValue;
    }

    /**
     * Compares the current property value to the passed in value to see
     * if they are equal.
     *
     * @param object Object to be tested for equality to the current value
     * @return boolean <true> if current value is equals to <code>object</code>
     *
     */
    public boolean equals(Object object) {
        // This compares the current value with the given object itself, not with another
        // RequiredProperty: a current value of "a" gives equals("a") == true. Null matches an
        // unset value.
        if (object == null) {
            if (this.currentValue == null) {
                return true;
            }
        }
        if (this.currentValue == null) {
            return false;
        }

        return this.currentValue.equals(object);
    }

    public String toString() {
        // An unset property prints as "", the same as a set empty string.
        if (this.propertyIsSet) {
            return this.currentValue.toString();
        }

        return "";
    }
}

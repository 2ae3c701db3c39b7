package zenvatia.da.admin.search.criteria;

import java.util.Iterator;
import java.util.List;

import zenvatia.da.admin.Property;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.User;
import zenvatia.da.common.EntityClass;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.debug.Debug;

/**
 * Class for User property criterion
 *
 */

public class UserPropertyCriterion implements Cloneable {

    /**
     * Pairs a user property name with the criterion that is tested against each value of that
     * property.
     */
    private String myUserPropName;
    private AbstractCriterion myCriterion;

    /**
     * Used to copy object
     */
    public Object clone() {
        UserPropertyCriterion upc;
        try {
            // This class implements Cloneable, so the CloneNotSupportedException branch cannot be
            // taken from here.
            upc = (UserPropertyCriterion) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }

        if (myUserPropName != null)
            upc.setUserPropertyName(new String(myUserPropName));
        // The criterion is cloned so that the copy and the original do not share one criterion
        // object.
        if (myCriterion != null)
            upc.setCriterion((AbstractCriterion) myCriterion.clone());
        return upc;
    }

    /**
     * Create instance of UserPropertyCriterion
     */
    public UserPropertyCriterion() {
        ;
    }

    /**
     * Create instance of UserPropertyCriterion
     * @param userPropName the user property to search on
     * @param criterion the criterion to search with
     */
    public UserPropertyCriterion(String userPropName, AbstractCriterion criterion) {
        myUserPropName = userPropName;
        myCriterion = criterion;
    }

    /**
     * Retrives the User Property Name
     * @return the User Property Name
     */
    public String getUserPropertyName() {
        return myUserPropName;
    }

    /**
     * Sets the User Property Name
     * @param userPropName the user Property Name to search on
     */
    public void setUserPropertyName(String userPropName) {
        myUserPropName = userPropName;
    }

    /**
     * Returns the criterion to search with
     * @return the criterion
     */
    public AbstractCriterion getCriterion() {
        return myCriterion;
    }

    /**
     * Sets the underlying criterion to search with
     * @param criterion the underlying criterion
     */
    public void setCriterion(AbstractCriterion criterion) {
        myCriterion = criterion;
    }

    /**
     * Determines if this is equal to another User Property Criterion object
     * @return true if this is equal to another User Property Criterion object, false otherwise
     */
    public boolean equals(Object otherObject) {
        if (otherObject != null && otherObject instanceof UserPropertyCriterion) {
            UserPropertyCriterion upc = (UserPropertyCriterion) otherObject;
            // Two instances are equal when both the property name and the criterion are equal;
            // hashCode combines the same two parts.
            return (upc.getUserPropertyName() == null ? this.getUserPropertyName() == null : upc.getUserPropertyName().equals(this.getUserPropertyName()))
                && (upc.getCriterion() == null ? this.getCriterion() == null : upc.getCriterion().equals(this.getCriterion()));
        }
        return false;
    }

    /**
     * Returns a hash code
     * @return a hash code
     */
    public int hashCode() {
        return (this.getUserPropertyName() == null ? 0 : this.getUserPropertyName().hashCode())
            + (this.getCriterion() == null ? 0 : this.getCriterion().hashCode());
    }

    /**
     * Applies this criterion to the values of the user's property
     * @param user the user object to test
     * @return true if the criterion is valid, false otherwise
     */
    public boolean isSatisfied(User user) throws DataStoreException {
        PropertyDefinition definition;
        Property propertyValue;
        List propertyValues;
        Iterator it;

        try {
            // An unknown property name raises NoSuchEntryException, which is caught below and
            // gives false. Other DataStoreExceptions propagate to the caller.
            definition = PropertyDefinition.getByName(EntityClass.USER, myUserPropName, user.getClientUser());
            propertyValues = user.getMultiValuedProperty(definition);
            if (Debug.isActive()) {
                Debug.println("dal_admin_search", "Property definition is " + definition.getName() + " there are " + propertyValues.size() + " values defined");
            }
            // One matching value is enough to return true, even for negated operators:
            // DOES_NOT_EQUAL "a" over ["a","b"] is true. No values, or only null values, give
            // false.
            it = propertyValues.iterator();
            while (it.hasNext()) {
                propertyValue = (Property) it.next();
                Object value = propertyValue.getValue();
                if (Debug.isActive())
                    Debug.println("dal_admin_search", "Property criterion check: " + definition.getName() + " value: " + value);

                // ignore null items
                if (value == null)
                    continue;

                Comparable specialValue = null;
                // A Boolean is tested as Integer 1 or 0, so a criterion on a boolean property must
                // compare against 1 or 0 (true becomes 1).
                if (value instanceof Boolean) {
                    boolean boolValue = ((Boolean) value).booleanValue();
                    specialValue = new Integer(boolValue ? 1 : 0);
                } else {
                    // Any non-Boolean value must implement Comparable; otherwise a
                    // ClassCastException propagates.
                    specialValue = (Comparable) value;
                }

                if (myCriterion.isSatisfied(specialValue))
                    return true;
            }
            return false;
        } catch (NoSuchEntryException nse) {
            if (Debug.isActive()) {
                Debug.println("dal_admin_search", "Property definition is " + myUserPropName + ", caught NSE");
            }
        }
        return false;

    }

    /**
     * Converts this object into a string
     * @return the object represented as a string
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(80);
        buffer.append("(User.");
        buffer.append(getUserPropertyName());
        buffer.append(' ');
        // A CONTAINS criterion on "dept" with value "sales" prints as (User.dept == *sales*).
        buffer.append((myCriterion != null) ? myCriterion.getOperatorAsString() : "??");
        buffer.append(' ');
        buffer.append((myCriterion != null) ? myCriterion.getValueAsString() : "[null]");
        buffer.append(')');
        return buffer.toString();
    }

}

/*
 * Collects pending changes to a user: per-property values, start, end and password expiration
 * dates, and an admin lockout flag. Property changes are kept in insertion order with at most one
 * entry per name, and a later set or init of that name replaces the earlier one. Fields that were
 * never set stay null, so a reader can tell which parts changed.
 */
package zenvatia.api.client.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import zenvatia.api.client.IUserChange;

public class UserChangeImpl extends EntityChangeImpl implements IUserChange
{
    /**
     * One named property value; equality and hash use only the name, so two changes to the same
     * property compare equal whatever their values or initOnly flags.
     */
    static public class PropertyChange implements Serializable
    {
        private static final long serialVersionUID = 905752289187649975L;
        private final String propertyName;
        private final Object value;
        private final boolean initOnly;

        PropertyChange( String propertyName, Object value, boolean initOnly )
        {
            // A null name is stored as an empty string, so equals and hashCode never meet null; a
            // null name and "" then count as the same property.
            if( propertyName == null )
            {
                propertyName = "";
            }
            
            this.propertyName = propertyName;
            this.value = value;
            this.initOnly = initOnly;
        }
        
        public String getPropertyName()
        {
            return propertyName;
        }
        
        public Object getValue()
        {
            return value;
        }
        
        public boolean isInitOnly() 
        { 
            return initOnly; 
        }
        
        public boolean equals(Object other)
        {
            return other instanceof PropertyChange 
                && ((PropertyChange)other).getPropertyName().equals( propertyName );
        }
        
        public int hashCode()
        {
            return propertyName.hashCode();
        }
    }
    
    private static final long serialVersionUID = 7030145501596253724L;

    /*
     * (non-Javadoc)
     * 
     * @see zenvatia.api.client.IUserChange#setUserProperty(java.lang.String,
     *      java.lang.Object)
     */
    public void setUserProperty(String propertyName, Object value) {
        addPropertyChange(new PropertyChange( propertyName, value, false ));
    }
    
    /**
     * Same as setUserProperty but with initOnly set; it still replaces any earlier change to the
     * same name.
     */
    public void initUserProperty(String propertyName, Object value) {
        addPropertyChange(new PropertyChange( propertyName, value, true ));
    }

    public void setStartDate(Date date) {
        this.startDate = date;
    }

    public void setEndDate(Date date) {
        this.endDate = date;

    }

    public void setPasswordExpirationDate(Date date) {
        this.passwordExpirationDate = date;
    }

    public void setAdminLockedout(boolean isLockedOut) {
        // Boolean.valueOf on "true" or "false" gives the matching Boolean; the field stays null
        // until this is called.
        this.adminLockedOut = Boolean.valueOf("" + isLockedOut);
    }

    /**
     * The iterator runs over the live list, so calling its remove deletes that change from this
     * object.
     */
    public Iterator getPropertyChanges() {
        return propertyChanges.iterator();
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getPasswordExpirationDate() {
        return passwordExpirationDate;
    }

    public Boolean getAdminLockedout() {
        return adminLockedOut;
    }

    /**
     * Finds the entry with the same name, removes it and appends the new change at the end; for
     * example, setting a, then b, then a again leaves the order b, a.
     */
    private void addPropertyChange(PropertyChange newPropChange) {

        boolean hasPropChange = false;

        Iterator iter = propertyChanges.iterator();
        PropertyChange propChange = null;
        while (iter.hasNext() && !hasPropChange) {
            propChange = (PropertyChange) iter.next();
            if (propChange.getPropertyName()
                    .equals(newPropChange.getPropertyName())) {
                hasPropChange = true;
            }
        }

        if (hasPropChange) {
            // remove uses PropertyChange.equals, which matches by name, so it removes the one
            // entry found above.
            propertyChanges.remove(propChange);
        }

        propertyChanges.add(newPropChange);

    }

    private final List propertyChanges = new ArrayList();
    private Date startDate;
    private Date endDate;
    private Date passwordExpirationDate;
    private Boolean adminLockedOut;
}

package zenvatia.da.ldap.util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import netscape.ldap.LDAPDN;
import netscape.ldap.util.DN;
import netscape.ldap.util.RDN;

/**
    a <code>LDAPStore</code> is a utility class that can be used
    to manipulate LDAP settings to a particular format 
    such as to change an LDAP search string into something 
    acceptable for the LDAP protocol or to set values 
    for modifications.
*/
public class LDAPStore {
    /**
        the characters that are not allowed in some names.
    */
    private static char[] ILLEGAL_NAME_CHARACTERS = { ',', '"', '\\', '<', '>', ';', '+' };

    /**
        this String lists all characters that need escaping in the constructor of 
        a user DN containing a user's name.
    */
    private static String USER_DN_ESCAPE_CHARS = ",\"\\<>;+";
    
    
    /**
        replaces the characters in the attributeValue string with 
        an acceptable LDAP search string as defined by
        <a href="http://www.rfc-editor.org/rfc/rfc2254.txt">RFC2254</a>
        @param attributeValue the search string to be processed
        @return the string with the characters replaced by acceptable LDAP search string
    */
    static public String escapeSearchString(String attributeValue) {
        // Example: a*(b) becomes a\2a\28b\29. Only these six characters change; everything else
        // is copied as is. A null argument fails at length().
        int attributeValueLen = attributeValue.length();
        StringBuffer outputString = new StringBuffer(attributeValueLen);
        //Hex ASCII chars must be Lower case
        for (int index = 0; index < attributeValueLen; index++ ) {
            char c = attributeValue.charAt(index);
            switch (c) {
                case '*':
                    outputString.append("\\2a");
                    break;
                case '(':
                    outputString.append("\\28");
                    break;
                case ')':
                    outputString.append("\\29");
                    break;
                case '\\':
                    outputString.append("\\5c");
                    break;
                case '"':
                    outputString.append("\\22");
                    break;
                case '\0':
                    outputString.append("\\00");
                    break;
                default:
                    outputString.append(c);
            }
        }
        return outputString.toString(); 

    }
        
    /**
        returns the value of the specified attribute type (RDN)
        from the specified DN
        @param dn the DN to examine
        @param attributeType the attribute type to extract
        @return the attribute value of the attribute found
        @throws NoSuchEntryException if the attribute is not present
    */
    static public String getDNAttributeValue(String dn, String attributeType)
    throws NoSuchEntryException {
        // Only the first type and value of each RDN is examined. Types are compared
        // case-sensitively with equals, so "CN" does not match "cn". The first match in getRDNs()
        // order wins. Example: "cn=Ann,ou=People" with type "cn" gives "Ann".
        DN processedDN = new DN(dn);
        List rdns = processedDN.getRDNs();
        Iterator it = rdns.iterator();
        while (it.hasNext()) {
            RDN rdn = (RDN)it.next();
            if (rdn.getTypes()[0].equals(attributeType)) {
                return rdn.getValues()[0];
            }
        }
        throw new NoSuchEntryException(
            new StringBuffer()
                .append("The attribute type \"")
                .append(attributeType)
                .append("\" is not present in the DN \"")
                .append(dn)
                .append("\".")
                .toString()
        );
    }
    
    
    /**
        returns the value of the attribute type specified 
        from the specified LDAP entity
        @param entry the entity whose attribute is sought
        @param name the attribute name to extract
        @return the attribute value, or null if the attribute is not present
    */
    static public String getAttributeValue(LDAPEntry entry, String name) {
        // When the entry has no attribute named dn (in any case), the entry's own DN is returned
        // instead. For a multi-valued attribute only the first string value is returned, and an
        // attribute without values gives null.
        LDAPAttribute attribute = entry.getAttribute(name);
        if (attribute == null) {
            // netscape interface is a little strange
            if (name.equalsIgnoreCase("dn")) {
                return entry.getDN();
            }
            
            return null;
        }
        if (attribute.size() > 0) {
            // netscape method is strange
            return attribute.getStringValueArray()[0];
        }
        
        return null;
    }
    
    /**
        returns all the String values of the specified entity's
        specified attribute.
        @param entry the entity whose attribute is sought
        @param name the attribute name to extract
        @return the attribute values, or null if the attribute is not present or has no values
    */
    static public String[] getAttributeValues(LDAPEntry entry, String name) {
        // Both an absent attribute and an attribute without values give null, never an empty
        // array.
        LDAPAttribute attribute = entry.getAttribute(name);
        if (attribute == null) {
            return null;
        }
        
        if (attribute.size() == 0) {
            // no values
            return null;
        }
        
        // netscape method is strange
        return attribute.getStringValueArray();
    }
    
    /**
        removes the specified DN value from the specified
        <code>LDAPAttribute</code>
        @param attr the attribute currently holding the value
        @param deleteDN the DN to delete
        @return true if the operation succeeded, false otherwise
    */
    static public boolean removeAttributeDNValue(LDAPAttribute attr, String deleteDN) {
        // Values are compared with LDAPDN.equals rather than string equality, and the value
        // removed is the stored form, not deleteDN. Only the first match is removed, and the
        // method returns at once without advancing the enumeration after the attribute has
        // changed.
        Enumeration values = attr.getStringValues();
        while (values.hasMoreElements()) {
            String dn = (String)values.nextElement();
            if (LDAPDN.equals(deleteDN, dn)) {
                attr.removeValue(dn);
                return true;
            }
        }
        return false;
    }
    
    /**
        returns true if the attribute contains the value
        specified, compared without regard to case
        @param attr the attribute to test
        @param value the value to test for
        @return true if the attribute value is in the attribute
    */
    static public boolean attributeContainsValue(LDAPAttribute attr, String value) {
        // A null attribute counts as not containing the value.
        if (attr == null) {
            return false;
        }
        
        Enumeration values = attr.getStringValues();
        while (values.hasMoreElements()) {
            String candidateValue = (String)values.nextElement();
            if (candidateValue.equalsIgnoreCase(value)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
        returns true if the specified attribute has a value 
        that corresponds to the specified DN. This is used to
        test DN attribute values for containment.
    */
    static public boolean attributeContainsDNValue(LDAPAttribute attr, String dn)  {
        if (attr == null) {
            return false;
        }
        Enumeration values = attr.getStringValues();
        while (values.hasMoreElements()) {
            String candidateValue = (String)values.nextElement();
            if (LDAPDN.equals(candidateValue, dn)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
        returns true if the specified attribute is in the LDAP entry
        @param entry the entity to test
        @param attributeName the name of the attribute to test for containment
        @return true if the attribute is in the entity
    */
    static public boolean containsAttribute(LDAPEntry entry, String attributeName) {
        return (entry.getAttribute(attributeName) != null);
    }
    
    /**
        processes a RequiredProperty for use in an LDAP modification.
        If the property is set and has changed, the attribute is put
        into a replace modification. If the property is not set and
        the attribute exists in the entry, the attribute is put into a
        delete modification.
        @param entity the entry associated with the modification
        @param modSet the modification set being created
        @param attr the attribute to be added if needed
        @param requiredProperty the property that has the value for the attribute
    */
    static public void updateAttribute(LDAPEntry entity, LDAPModificationSet modSet, LDAPAttribute attr, RequiredProperty requiredProperty) {
        // A property that is set but unchanged adds no modification. attr is modified by addValue
        // and sent whole with REPLACE, so it should arrive holding only values meant to be
        // written.
        if (requiredProperty.isSet()) {
            // is an update chaning from its default?
            
            if (requiredProperty.hasChanged()) {
                attr.addValue(requiredProperty.getStringValue()); 
                modSet.add(LDAPModification.REPLACE, attr);
            }
        }
        else {
            // not set, so only delete if present in entity
            if (entity.getAttribute(attr.getName()) != null) {
                modSet.add(LDAPModification.DELETE, attr);
            }
        }
    }
    
    /**
        returns the index in the specified value array of the first attribute
        value found in the attribute. If the attribute contains no matching value
        from the array, a NoSuchEntryException is thrown.
        @param attr the attribute to test
        @param values the values to look in the attribute for
        @return the index of the first match for an attribute value
    */
    static public int attributeContainsWhichValue(LDAPAttribute attr, String[] values)
    throws NoSuchEntryException {
        // A null attribute or null values array, and also an empty array, end in
        // NoSuchEntryException.
        if (attr == null || values == null) {
            throw new NoSuchEntryException("No element exists.");
        }
        
        Enumeration attributeValues = attr.getStringValues();
        int numValues = values.length;
        // The returned index points into values, not into the attribute. Attribute values drive
        // the outer loop, so the result is not always the lowest matching index. Example:
        // attribute [b, a] with values [a, b] returns 1.
        while (attributeValues.hasMoreElements()) {
            String attributeValue = (String)attributeValues.nextElement();
            
            for (int x=0; x<numValues; x++) {
                if (attributeValue.equalsIgnoreCase(values[x])) {
                    return x;
                }
            }
        }
        
        throw new NoSuchEntryException("No element was found");
    }
    
    /**
        adds a keyword to the specified LDAP attribute set.
        if the keyword's attribute already exists then the 
        keyword is added as a value in the existing
        attribute, otherwise a new attribute is created and 
        the keyword is added as a value to the attribute
        and the attribute is added to the set.
        @param attributes the attributes to add to
        @param keyAttribute the attribute in which to store the keyword
        @param keyword the keyword to add
    */
    static public void addKeyword(LDAPAttributeSet attributes, String keyAttribute, String keyword) {
        LDAPAttribute attribute = null;
        
        // The lookup result is assigned in the condition, so an existing attribute is reused and
        // the keyword is appended to its values.
        if ((attribute = attributes.getAttribute(keyAttribute)) == null) {
            // create it
            attribute = new LDAPAttribute(keyAttribute);
            attributes.add(attribute);
        }
        
        // set the value
        attribute.addValue(keyword);
    }
    
    /**
        updates the keyword in an entity by removing the specified values
        from the keyword attribute and adding the new keyword, recording
        the change in the modification set.
        @param entry the LDAPEntry associated with the keyword that is being changed
        @param modSet the modification set to set this keyword object's changes into 
        @param keyAttribute the attribute in which the keyword is stored
        @param delValues all of the values for the keyword attribute
        @param keyword the keyword to set. If the keyword is null, then the keyword value is deleted
    */
    static public void updateKeyword(
    LDAPEntry entry, LDAPModificationSet modSet, 
    String keyAttribute, String[] delValues, String keyword) {
        LDAPAttribute attribute = null;

        // find if this entry is going through an update already
        // if so, we can't add a new attr, we'll add it to this attr that is being updated
        boolean inModSet = false;
        // Several keyword updates on one attribute accumulate in a single pending modification.
        // Names are matched case-insensitively.
        int modCount = modSet.size();
        for (int x = 0; x < modCount; x++) {
            attribute = modSet.elementAt(x).getAttribute();
            String attrName = attribute.getName();
            if (attrName.equalsIgnoreCase(keyAttribute)) {
                inModSet = true;
                break;
            }
        }

        boolean inEntry = true;
        // When no pending modification matched, attribute still holds the last one examined. It is
        // overwritten here, so that leftover is never used.
        if (!inModSet) {
            // get the attribute from entry only if not in changes already
            attribute = entry.getAttribute(keyAttribute);
        }
        
        if (attribute == null) {
            // it is not in the entry, create from scratch
            attribute = new LDAPAttribute(keyAttribute);
            inEntry = false;
        }
        else {
            // remove all initial values

            int delValuesLen = delValues.length;
            for (int x = 0; x < delValuesLen; x++) {
                attribute.removeValue(delValues[x]);
            }
        }
        
        if (keyword != null) {
            // this new value
            attribute.addValue(keyword);
        }
        
        // If the attribute is empty after the removals and no keyword, an existing attribute
        // becomes a DELETE and a new one adds nothing.
        if (attribute.size() > 0) {
            // keyword was added, add this to mods
            if (inModSet) { // remove from modSet so the attr can be replaced with new one
                // The earlier modification for this name is removed first, so the set keeps a
                // single REPLACE carrying the accumulated values.
                modSet.remove(keyAttribute);
            }
            modSet.add(LDAPModification.REPLACE, attribute);
        }
        else if (inEntry) {
            // still exists in store, delete attribute from entry
            modSet.add(LDAPModification.DELETE, attribute);
        }
        // else, attr did not exist, was set to null, and we didn't want to add new attr
    }
    
    
    /**
        escapes the Directory Server name for use in a DN. Escaping is done
        by replacing backslash characters in the name with their Hex ASCII value.
        @param name the name to escape
        @return the name escaped for use in a DN
    */
    static public String escapeName(String name) {
        //Hex ASCII Characters that are of the format \mm must be Lower case
        StringBuffer inputString = new StringBuffer(name);
        // Only backslash is escaped, e.g. a\b becomes a\5cb. All other characters, including DN
        // separators, are copied unchanged.
        StringBuffer outputString = new StringBuffer();
        int inputStringSize = inputString.length();
        
        for (int index = 0; index < inputStringSize; index++) {
            char c = inputString.charAt(index);
            switch(c) {
                case '\\':
                    outputString.append("\\5c");
                    break;
                default:
                    outputString.append(c);
            }
        }
        return outputString.toString();
    }

    /**
        returns the argument value escaped for use in a User DN. By escaping 
        the argument, characters within the value that may confuse the 
        DN formatting (such as + ) won't cause an unexpected structure.
        <B>NOTE :</B> this method does not fully satify the escaping
        requirements of RFC 2253.
        @param value the value to escape
        @return the value escaped for fitness in a User DN
    */
    public static String escapeDNAttributeValue(String value) {
        StringBuffer outputString = new StringBuffer();
        
        // Null and empty values are returned unchanged.
        if (value == null || value.length() == 0 ) {
            return value;
        }
        
        int index = 0;
        
        // Only a leading # is escaped; a # later in the value is copied as is.
        if (value.startsWith("#")) {
            outputString.append("\\#");
            index++;
        }
        
        for (; index < value.length(); index++) {
            char c = value.charAt(index);
            // Characters are escaped with a backslash prefix, not a hex code, unlike escapeName.
            // Example: Smith, John becomes Smith\, John, and a\b becomes a\\b.
            if (USER_DN_ESCAPE_CHARS.indexOf(c) != -1) {
                outputString.append('\\');
            }
            
            outputString.append(c);
        }
        
        return outputString.toString();
    }

    /**
        returns the argument value escaped for use as the value of an RDN. Unlike
        escapeDNAttributeValue, it also escapes = and a leading or trailing space.
        @param value the value to escape
        @return the escaped value
    */
    public static String escapeRDNValue(String value) {
        StringBuffer outputString = new StringBuffer();
        int len = value.length();
        for (int index = 0; index < len; index++) {
            char c = value.charAt(index);
            if (",+\"\\<>;=".indexOf(c) != -1
                || (index == 0 && (c == '#' || c == ' '))
                || (index == len - 1 && c == ' ')) {
                outputString.append('\\');
            }
            outputString.append(c);
        }
        return outputString.toString();
    }
    
    /**
        checks the first argument name to verify that it is not <B>null</B>, and if this
        test passes, that there is not a character within it that matches one of the
        illegal name characters, which would make the name invalid for use 
        in a constructor to a DN context.
        @param name the name to validate
        @throws DataStoreException if the name is not valid
        @see #ILLEGAL_NAME_CHARACTERS
    */
    
    static public void validateName(String name) throws DataStoreException {
        // A null allowed list means every character in ILLEGAL_NAME_CHARACTERS is rejected.
        LDAPStore.validateName(name, null);
    }
    
    static public void validateName(String name, String allowedCharacters) throws DataStoreException {
        if (name == null) {
            throw new DataStoreException("The name was null");
        }
        
        // Characters are checked in list order, so the error names the first listed character
        // found, not the earliest in the name. An empty name passes. Example: validateName("a+b",
        // "+") passes.
        for (int index = 0; index < ILLEGAL_NAME_CHARACTERS.length; index++) {
            char c = ILLEGAL_NAME_CHARACTERS[index];
            
            if (allowedCharacters != null && allowedCharacters.indexOf(c) != -1) {
                continue;
            }
            
            if (name.indexOf(c) != -1) {
                
                throw new DataStoreException(
                    new StringBuffer().append("The name \"")
                                      .append(name)
                                      .append("\" contains the disallowed character '")
                                      .append(c)
                                      .append("'.")
                                      .toString() 
                );
            }
        }
    }
    
    /** 
        returns an array of Strings that contains the all elements of the method arguments minus duplicates 
    */
    public static String[] unionObjectClassesForUpdate(LDAPEntry entry, String[] configOCs) {
        // The entry must carry objectClass and configOCs must not be null.
        LDAPAttribute objectClassAttr = entry.getAttribute("objectClass");
        String[] entryOCs = objectClassAttr.getStringValueArray();
        
        HashSet objectClassSet = 
            new HashSet(entryOCs.length + configOCs.length);
        
        for (int x=0; x<entryOCs.length; x++) {
            // Lowercasing merges names that differ only in case. The result is therefore all
            // lowercase and in HashSet order, not in entry order.
            objectClassSet.add(entryOCs[x].toLowerCase());
        }
        for (int x=0; x<configOCs.length; x++) {
            objectClassSet.add(configOCs[x].toLowerCase());
        }
        
        String[] allObjectClasses = new String[objectClassSet.size()];
        System.arraycopy(objectClassSet.toArray(), 0, allObjectClasses, 0, allObjectClasses.length);
        
        return allObjectClasses;
    }
}

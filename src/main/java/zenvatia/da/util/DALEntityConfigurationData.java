package zenvatia.da.util;

import java.util.HashMap;
import java.util.Map;

import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/**
 *  Base Entity Configuration definitions. 
 *  This class contains the construct and methods that is has to operate by,
 *  but leaves the attributes unspecifid.
 *
 *  mapRequiredAttribute does not throw NoSuchEntryException and returns
 *  null for an unmapped attribute.
*/
public abstract class DALEntityConfigurationData implements DALConfigurationParameters {

    // The configurator working data store object for the Entity type.
    protected Map attributeMap = new HashMap();

    /** 
     *  Return the mapping of an attribute name
     *
     *    @param  attribute  A known attribute name.
     *    @exception  NoSuchEntryException if the attribute has no mapping
     *    @return  String 
     */
    public String mapAttribute( String attribute ) throws NoSuchEntryException {

        // loadAttributes never stores a null value, so a present key always maps to a non-null
        // string.
        if ( !attributeMap.containsKey( attribute ) ) {
            throw new NoSuchEntryException( "The attribute \"" + attribute + "\" does not have a defined map." );
        }
        return (String) attributeMap.get( attribute );
    }

    /** 
     * Return the mapping of an attribute name, or null if there is none
     *
     *    @param attribute
     *    @return String 
     */
    public String mapRequiredAttribute( String attribute ) {
        // Returns null for an unmapped attribute rather than throwing, so callers must check the
        // result.
        return (String) attributeMap.get( attribute );
    }




    /** 
     * Load all Attribute data found in the defaults into the entity.
     * Optionaly require all attributes to be defined.
     *
     *   @param  configurator  the configurator the attributes are read from
     *   @param  propertyPrefix  the prefix of the attribute property names
     *   @param  attributes 
     *   @param  required   boolean wether or not to require the mappings.
     *   @exception   ConfigurationException 
     */
    protected void loadAttributes( Configurator configurator, String propertyPrefix, String[] attributes, boolean required ) throws ConfigurationException {

        //Load role attribute mappings

        String propertyValue = null;
        // Each attribute is read from propertyPrefix + "." + attribute, so prefix "p" and
        // attribute "a" give "p.a".
        int size = attributes.length;
        for ( int i = 0; i < size; i++ ) {
            String attribute = attributes[i];
            if ( required ) {
                // No default is passed when mappings are required.
                propertyValue = configurator.getStringProperty( propertyPrefix
                                                                + "."
                                                                + attribute );
            } else {
                // The default is NULL_STR (null), so a missing optional property yields null and
                // is skipped below.
                propertyValue =
                    configurator.getStringProperty( propertyPrefix
                                                    + "."
                                                    + attribute, NULL_STR );
            }
            //If a null property value was loaded, then the entity is NOT eligible for this attribute
            // Do not add the attribute to the attribute map.
            if ( propertyValue != null ) {
                // A later load overwrites an existing mapping for the same attribute.
                attributeMap.put( attribute, propertyValue );
            }
        }
    }
}

package zenvatia.da.sql.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.da.sql.common.SQLUniqueIdentifier;

/**
 * Maps each attribute name to a list of values and carries the unique identifier. Lists passed in
 * are stored as given.
 */
public class
SQLEntry {

   private Map attributes;

   private SQLUniqueIdentifier uid;

   public
   SQLEntry( SQLUniqueIdentifier uid )
   {
      attributes = new HashMap();

      this.uid = uid;
   }

   /**
    * size is the initial capacity of the map, not a limit.
    */
   public
   SQLEntry( SQLUniqueIdentifier uid, int size )
   {
      attributes = new HashMap( size );

      this.uid = uid;
   }

   //Get the unique identifier
   public SQLUniqueIdentifier
   getUniqueIdentifier()
   {
      return uid;
   }

   //Get the Attribute List
   public List
   getAttribute( String name )
   {
      // Returns the stored list itself, so changes to it show in the entry. Returns null when the
      // attribute is absent.
      return (List) attributes.get( name );
   }

   //Get the first attribute value explicitly
   public Object
   getAttributeValue( String name )
   {
      List attribute = (List) attributes.get( name );

      //Make sure the attribute exists, and that there is at least one value.
      if( null != attribute && attribute.size() != 0 )
      {
         return attribute.get( 0 );
      }

      return null;
   }

   //Does the attribute contain a particular value?
   public boolean
   containsAttributeValue( String attributeName, Object value )
   {
      // Values are matched with each element's equals(value).
      if( attributeName == null ) return false;
      List attribute = (List) attributes.get( attributeName );
      if( attribute == null ) return false;
      Iterator attributeValues = attribute.iterator();
      while (attributeValues.hasNext())
         if (attributeValues.next().equals( value ))
            return true;
      return false;
   }

   //Does the entry contain a particular type of attribute?
   public boolean
   containsAttribute( String attributeName )
   {
      return attributes.containsKey( attributeName );
   }


   //Add an attribute to the Entry
   public Object
   putAttribute( String attributeName, List value )
   {
      // Replaces any existing list and returns the previous one, or null.
      return attributes.put( attributeName, value );
   }

   public boolean
   addAttributeValue( String attributeName, Object value )
   {
      List attribute = (List) attributes.get( attributeName );

      if( attribute == null )
      {
         // The list is created on the first value. Duplicates are kept.
         attribute = new ArrayList();
         attributes.put( attributeName, attribute );
      }

      return attribute.add( value );
   }

   //Remove an attribute
   public Object
   removeAttribute( String name )
   {
      return attributes.remove( name );
   }

   public boolean
   removeAttributeValue( String name, Object value )
   {
      List attribute = (List) attributes.get( name );

      if( attribute == null )
      {
         //Theres no attribute, so lets jus return false
         return false;
      }

      // Removes only the first equal value. The attribute stays even if its list becomes empty.
      return attribute.remove( value );
   }

}

package zenvatia.da.admin.search;

import java.util.Map;

/**
 * This class is designed to be placed in the options map that
 * all <code>search()</code> methods take.
 * It contains the information required to sort the results of a search.
 */
public class SortControl
{
   //
   //  CONSTANTS
   //

   /**
    * Sort size limit meaning unlimited sorting results (sort ALL results)
    */
   public static final int UNLIMITED = -1;

   /*
    * If the option map contains this String, then the data store
    * should NOT perform search result sorting.
    */
   public static final String DONT_SORT = "DONT_SORT";


   //
   //  MEMBER VARIABLES
   //

   private final String  sortKey;
   /**
    * Any negative limit is stored as UNLIMITED, so -1 is the only negative value this field ever
    * holds.
    */
   private final boolean isAscending;
   private final int     sortSizeLimit;



   //
   //  PUBLIC STATIC METHODS
   //

   public static SortControl
   makeFromOptionsMap(Map options)
   {
      // Returns null unless a sort key or a size limit is present; a map holding only
      // SORT_ASCENDING yields no SortControl.
      if (options != null &&
            (options.get("SORT_KEY") != null ||
             options.get("SORT_SIZE_LIMIT") != null))
         return new SortControl(options);
      else
         return null;
   }
   

   //
   //  PUBLIC CONSTRUCTORS
   //

   /**
    * Create a SortControl that sorts the results by the supplied
    * key in ascending order with no size limit (unlimited sorting)
    */
   public
   SortControl(String key)
   {
      sortKey = key;
      isAscending = true;
      sortSizeLimit = UNLIMITED;
   }



   //
   //  PRIVATE CONSTRUCTORS
   //

   private SortControl(Map options)
   {
      String key        = null;
      Boolean order     = null;
      Integer size      = null;
      try
      {
         key = (String)options.get("SORT_KEY");
      } 
      catch (ClassCastException cce)
      {
         // Keep default
      }
      // A missing or non-String key becomes DONT_SORT, so a map holding only a size limit yields a
      // control that asks for no sorting.
      sortKey = (key == null ? DONT_SORT : key);

      try
      {
         order = (Boolean)options.get("SORT_ASCENDING");
      } 
      catch (ClassCastException cce)
      {
         // Keep default
      }
      // A missing or non-Boolean order defaults to ascending.
      isAscending = (order == null ? true : order.booleanValue());

      try
      {
         size = (Integer)options.get("SORT_SIZE_LIMIT");
      } 
      catch (ClassCastException cce)
      {
         // Keep default
      }
      int limit = (size == null ? UNLIMITED : size.intValue());
      // Any negative limit, e.g. -5, becomes UNLIMITED, so hasSortSizeLimit, equals and hashCode
      // see a single value for "no limit".
      if (limit < 0)
         limit = UNLIMITED;
      sortSizeLimit = limit;        
   }



   //
   //  PUBLIC METHODS
   //

   /**
    * Get the sort key that search results should be sorted by.
    * @return the sort key
    */
   public String
   getSortKey() 
   {
      return sortKey;
   }

   /**
    * Get the size limit (number of desired maximum sorting results.
    * Externally, no size limit is reported as <code>UNLIMITED</code>,
    * which has value -1.
    * @return the size limit
    */
   public int
   getSortSizeLimit() 
   {
      return sortSizeLimit;
   }

   /**
    * Is a sort size limit imposed with this SortControl object?
    * @return true if there is a sort size limit, false otherwise
    */
   public boolean
   hasSortSizeLimit()
   {
      // Zero counts as a limit; only UNLIMITED reads as no limit.
      return sortSizeLimit >= 0;
   }


   /**
    * Sort the results in ascending(by key) order(true) or descending(by key) order(false). 
    * @return true for ascending order, false for descending order
    */
   public boolean
   isAscending() 
   {
      return isAscending;
   }


   /**
    * Returns a string representation of this object
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer("<SortControl: ");
      buf.append("key=\"").append(getSortKey());
      buf.append("\"; ascending=").append(isAscending());
      int limit = getSortSizeLimit();
      // Prints "UNLIMITED" rather than -1 when there is no limit.
      buf.append("; size limit=").append(hasSortSizeLimit() ? Integer.toString(limit) : "UNLIMITED");
      buf.append(">");
      return buf.toString();
   }


   /**
    * @param object The object to compare to.
    * 
    * @return <code>true</code> if the supplied object is equal to this
	* object; <code>false</code> otherwise
    */
   public boolean
   equals(Object object)
   {
      boolean isEqual = false;
   
      if(this == object)
         isEqual = true;
      else if(object instanceof SortControl)
      {
         SortControl sortControl = (SortControl) object;
         if (isAscending == sortControl.isAscending() &&
             sortSizeLimit == sortControl.getSortSizeLimit())
         {
            // Keys compare by value, and two null keys are equal; only the public constructor can
            // store a null key.
            if (sortKey != null)
               isEqual = sortKey.equals(sortControl.getSortKey());
            else
               isEqual = (sortControl.getSortKey() == null ? true : false);
         }
      }

      return isEqual;
   }


   /**
    * @return A hash code for this object
    */
   public int
   hashCode()
   {
      int result = ((sortKey != null) ? sortKey.hashCode() : 0);
      // Example: null key, ascending, unlimited gives 29 * 0 + 1 = 1, then 17 * 1 + (-1) = 16.
      result = 29 * result + (isAscending ? 1 : 0);
      result = 17 * result + sortSizeLimit;
      return result;
   }
}

package zenvatia.api.client;

/******************************************************************************
** <B>Purpose:</B><BR>
** A interface that specifies constants that can be used as properties to
** ISparseData objects.
**
** @see ISparseData
**
******************************************************************************/

public interface ISparseDataConstants
{
   /***************************************************************************
   ** Users can set this property to pass sub-options relating to property
   ** returns and sparse data objects.
   */

   public static final String PROPERTIES_OPTION = "PROPERTIES_OPTION";
   /**
    * Property keys for sorting sparse data. SORT_KEY takes one of the SORT_BY values, and
    * SORT_ASCENDING sets the sort direction.
    */
   public static final String SORT_KEY = "SORT_KEY";
   public static final String SORT_ASCENDING = "SORT_ASCENDING";
   /**
    * Caps how many entries are sorted, which keeps sorts over very large lists affordable.
    */
   public static final String SORT_SIZE_LIMIT = "SORT_SIZE_LIMIT";

   /***************************************************************************
   ** Note that SORT_BY_NAME is valid for all object types. SORT_BY_ID is
   ** available for all object types with same id type operators. The others are
   ** available in the context of retrieving users.
   ** Please remember to use sort size limits when sorting over extremely large
   ** lists as it can carry a very large performance impact.
   **
   */

   public static final String SORT_BY_NAME           = "SORT_BY_NAME";
   public static final String SORT_BY_ID             = "SORT_BY_ID";
   public static final String SORT_BY_FIRST_NAME     = "SORT_BY_FIRST_NAME";
   public static final String SORT_BY_LAST_NAME      = "SORT_BY_LAST_NAME";
   public static final String SORT_BY_QUALIFIED_NAME = "SORT_BY_QUALIFIED_NAME";
   public static final String SORT_BY_ADMIN_GROUP    = "SORT_BY_ADMIN_GROUP";
   public static final String SORT_BY_EXPORT_FLAG    = "SORT_BY_EXPORT_FLAG";
   public static final String SORT_BY_EXTERNAL_FLAG  = "SORT_BY_EXTERNAL_FLAG";
   public static final String SORT_BY_APPLICATION    = "SORT_BY_APPLICATION";
   public static final String SORT_BY_ACCESS         = "SORT_BY_ACCESS";
}

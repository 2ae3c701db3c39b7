package zenvatia.api.client;

/**
 * The value types accepted for user properties.
 */

public interface IUserPropertyTypes
{
   /**
    * Codes run from 1 to 5. INT_VAL and INTEGER_VAL share the value 4.
    */
   public static final int STRING_VAL  = 1;
   public static final int DATE_VAL    = 2;
   public static final int BOOLEAN_VAL = 3;

   public static final int INT_VAL     = 4;

   /**
    * Alias to INT_VAL.
    */

   public static final int INTEGER_VAL = 4;
   public static final int FLOAT_VAL = 5;
}

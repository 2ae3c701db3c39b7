/*
 * Holds one SecureRandom, created and exercised once during class initialization, and hands that
 * same instance to every caller of getSecureRandom.
 */
package zenvatia.util.crypt;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public final class SecureRandomDepot 
{
    
   private static SecureRandom myRandom = null;
    
   static
   {
      // Boolean.getBoolean is true only when the system property exists and equals true, ignoring
      // case; in that case the generator is built from a fixed ASCII seed string, and otherwise
      // with the default constructor.
      boolean weakRandomSeed = Boolean.getBoolean("cleartrust.undocumented.weak_random_seed");
      
      if (!weakRandomSeed)
      {
         myRandom = new SecureRandom();
      }
      else
      {
         try
         {
            myRandom = new SecureRandom ("asfd1241242354asdfaqrq234fsgwr5541q4r12q424315wfaqr1q324".getBytes("US-ASCII"));
         }
         catch (UnsupportedEncodingException uee)
         {
            throw new RuntimeException("Critical failure in the JVM - US-ASCII encoding is not present.");
         }
      }
   
      // Prime the random number generator ahead of time
      myRandom.nextLong();
   }
   
   public static final SecureRandom getSecureRandom()
   {
       return myRandom;
   }
}

package zenvatia.util.text;

/**
 * This class handles low level string operations.
 */
public class StringUtil {

	/**
	 * Compares two strings to see if they are equal.  This method performs
	 * null-safe checking, so a null String can be passed in to 'stringA'
	 * or 'stringB' without throwing a NullPointerException.
	 */
	public static boolean compare(String stringA, String stringB) {
		return compare(stringA, stringB, false);
	}

	/**
	 * Compares two strings to see if they are equal.  This method performs
	 * null-safe and case-insensitive checking, so a null String can be passed
	 * in to 'stringA' or 'stringB' without throwing a NullPointerException.
	 */
	public static boolean compareIgnoreCase(String stringA, String stringB) {
		return compare(stringA, stringB, true);
	}

	/**
	 * Compares two strings to see if they are equal.  This method performs
	 * null-safe and case-sensitive/insensitive checking, so a null String can
	 * be passed in to 'stringA' or 'stringB' without throwing a
	 * NullPointerException.
	 *
	 * @param ignoreCase true for case insensitive checking, false for
	 *                   case sensitive checking
	 */
	private static boolean compare
		(String stringA, String stringB, boolean ignoreCase) {
		boolean areStringsEqual = false;
		// null equals only null. A non-null string against null is false, because equals(null) and
		// equalsIgnoreCase(null) return false.
		if(stringA == null) {
			areStringsEqual = stringA == stringB;
		} else if(ignoreCase) {
			areStringsEqual = stringA.equalsIgnoreCase(stringB);
		} else {
			areStringsEqual = stringA.equals(stringB);
		}
		return areStringsEqual;
	}
    
    /**
     * Each byte is written as a signed decimal followed by a space, so {1, -2} gives "1 -2 " with
     * a trailing space. Both null and an empty array give "".
     */
    public static String valueOf(byte[] byteArray) {
        if(byteArray == null) {
            return "";
        }
        
        int arrayLen = byteArray.length;
        // This is only the initial capacity. The buffer grows as needed.
        StringBuffer buffer = new StringBuffer(arrayLen);
        for(int i = 0; i < arrayLen; i++) {
            buffer.append(byteArray[i] + " ");
        }
        
        return buffer.toString();
    }
}

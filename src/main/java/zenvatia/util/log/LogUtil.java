package zenvatia.util.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import zenvatia.util.date.StandardLogDateFormat;

/**
 * This class provides a few static helper methods for
 *   logging.
 */
public class LogUtil {
    
    // --------------------------------------------------------------------------
    /** Returns a string composed of all the elements in an array.
    
     * <p>No error checking of the given parameter is done.  It is assumed to be 
     * valid.
     *  This method also handles any <code>Object</code> <code>null</code> values 
     * found
     *   in the array.
     *
     *  Note: This method relies on the custom implementation of the
     *    toString() method in any one of the elements passed in.
     *
     *  @param anArray The array that will be concatenated into a string.
     *  @param myDelimiter The delimiter to be used between the elements in the
     *    array.
     *  @return The array has a string composed of all the appended elements
     *    in the array and separated by the delimeter string.
     */
    public static String makeStringFromArray(Object[] anArray, String myDelimiter) {
        // The output is the current timestamp followed by one delimiter-prefixed field per
        // element, so the result never begins with the delimiter.
        StringBuffer theDataBuffer = new StringBuffer(256);
        theDataBuffer.append(StandardLogDateFormat.getDateFormat().format(new Date()));
        for (int i = 0; i < anArray.length; i++) {
            try {
                // A null element still gets its delimiter and then throws on the next line. This
                // leaves an empty field, so later fields keep their positions.
                theDataBuffer.append(myDelimiter);
                // Only the delimiter's first character is blanked out of each value; with "|", the
                // element "a|b" becomes "a b".
                String escapedValue = anArray[i].toString().replace(myDelimiter.charAt(0),' ');
                theDataBuffer.append(escapedValue);

            } catch (NullPointerException e) {
            }
        }
        return theDataBuffer.toString();
    }
    
    /**
     * Returns a string composed of all the elements in an Enumeration.
     * @param myDelimiter The delimeter to be used between the elements in the 
     * enumeration.
     * @return The enumeration has a string composed of all the appended elements
     * in the enumeration and separated by the delimeter string.
     * @param e The enumeration to iterate through.
     */
    public static String makeStringFromEnumeration(Enumeration e, String myDelimiter) {
        StringBuffer theDataBuffer = new StringBuffer(256);
        theDataBuffer.append(StandardLogDateFormat.getDateFormat().format(new Date()));
        while(e.hasMoreElements()) {
            try {
                theDataBuffer.append(myDelimiter);
                // Any RuntimeException from nextElement() or toString() is swallowed. The
                // delimiter already appended leaves an empty field.
                String escapedValue = e.nextElement().toString().replace(myDelimiter.charAt(0),' ');
                theDataBuffer.append(escapedValue);
            } catch (RuntimeException ignored) {
            } 
        }
        return theDataBuffer.toString();
    }
    
    /**
     * Returns a string composed of all the elements in an Iterator.
     * @param e The iterator to iterate through.
     * @param myDelimiter The delimeter to be used between the elements in the 
     * enumeration.
     * @return The enumeration has a string composed of all the appended elements
     * in the enumeration and separated by the delimeter string.
     */
    public static String makeStringFromIterator(Iterator e, String myDelimiter) {
        StringBuffer theDataBuffer = new StringBuffer(256);
        theDataBuffer.append(StandardLogDateFormat.getDateFormat().format(new Date()));
        while(e.hasNext()) {
            theDataBuffer.append(myDelimiter);
            Object nextValue = e.next();
            // Unlike the array and enumeration versions, a null element is written as "(null)"
            // rather than as an empty field.
            if (nextValue != null) {
                String escapedValue = nextValue.toString().replace(myDelimiter.charAt(0),' ');
                theDataBuffer.append(escapedValue);
            } else
                theDataBuffer.append("(null)");
        }
        return theDataBuffer.toString();
    }
    
    /**
     * Returns a stack trace of a <code>Throwable</code>.
     * @param aThrowable The exception to print the stack trace for.
     * @param myDelimiter The delimeter to replace any newlines with.
     * @return The stack trace information.
     */
    public static String makeStringFromStackTrace(Throwable aThrowable, String myDelimiter) {
        ByteArrayOutputStream aByteStream = new ByteArrayOutputStream();
        PrintStream aPrintStream = new PrintStream(aByteStream);
        aThrowable.printStackTrace(aPrintStream);
        // The delimiter character is blanked first, then newlines become ';' and tabs become
        // spaces, so the trace fits in one delimited field.
        String escapedValue = aByteStream.toString().replace(myDelimiter.charAt(0),' ');
        return escapedValue.replace('\n', ';').replace('\t',' '); // Flatten to a single line without tabs
    }
    
}

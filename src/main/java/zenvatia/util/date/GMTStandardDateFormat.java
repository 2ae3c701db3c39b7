package zenvatia.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date formatter used to parse and specify date Strings in the format:
 * <p>
 * <tt>yyyy-MM-dd HH:mm:ss.S</tt>
 * <p>
 * It is intended for use in low precision Date -> String converstions.
 * If greater precision is desired, then use the appropriated ISO DateTime
 * type.
 * <p>
 * This class is thread-safe - it may be used by multiple threads concurrently
 * and externally synchronized accesses should not be used.
 */
public class GMTStandardDateFormat {

    //the delegate allows us to hide methods that we don't want exposed
    //such as the #setTimeZone method.  Delegation also allows us to
    //globally synchronize the methods to prevent multi-threaded calls
    //for each delegated method.
    private SimpleDateFormat dateFormatDelegate = null;

    private GMTStandardDateFormat() {
        // A single S prints milliseconds unpadded: 5 ms formats as ".5" and 500 ms as ".500", and
        // each parses back to its own value.
        dateFormatDelegate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.S" );
        // Fixed to GMT whatever the host zone. The delegate is never handed out, so the zone
        // cannot be changed.
        TimeZone tz = TimeZone.getTimeZone( "GMT" );
        dateFormatDelegate.setTimeZone( tz );
    }

    /**
     * One shared instance. Every call locks the delegate, so concurrent callers run one at a time.
     */
    private static GMTStandardDateFormat instance =
        new GMTStandardDateFormat();

    public static GMTStandardDateFormat getDateFormat() {
        return instance;
    }

    public Date parse( String text ) throws ParseException {
        synchronized( dateFormatDelegate ) {
            return dateFormatDelegate.parse( text );
        }
    }

    public String format( Date date ) {
        synchronized( dateFormatDelegate ) {
            return dateFormatDelegate.format( date );
        }
    }
}

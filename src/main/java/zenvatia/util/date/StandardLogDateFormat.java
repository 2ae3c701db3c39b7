package zenvatia.util.date;

import java.text.SimpleDateFormat;

/**
 * The standard Connect log file date formatter.  Used mainly for log files.
 *
 * Date format defaults to "yyyy-MM-dd HH:mm:ss:SS zzz" if not overriden by "CT_LOG_DATE_FORMAT"
 * system property.
 */
public class StandardLogDateFormat extends SimpleDateFormat {

  private StandardLogDateFormat( String format ) {
    super( format );
  }

  private static StandardLogDateFormat instance = null;

  static {
    // Read once at class load, so later property changes have no effect. An invalid pattern fails
    // class initialization.
    String dinky = System.getProperty( "CT_LOG_DATE_FORMAT", "yyyy-MM-dd HH:mm:ss:SS zzz" );
    instance = new StandardLogDateFormat( dinky );
  }

  public static StandardLogDateFormat getDateFormat() {
    return instance;
  }

}

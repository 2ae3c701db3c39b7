package zenvatia.util.date;

import java.text.SimpleDateFormat;

/**
 * The standard Connect date formatter for use in file names.
 * As a SimpleDateFormat it is not thread-safe; callers sharing the
 * instance must synchronize access.
 */
//REVISIT: change this to a delegation wrapper to prevent setTimeZone access.
public class StandardFileNameDateFormat extends SimpleDateFormat {

    private StandardFileNameDateFormat() {
        // Uses the default locale and time zone at class load, so day and zone names vary by host.
        super( "yyyy_MM_dd_EEE_HH_mm_ss_zzz" );
    }

    private static StandardFileNameDateFormat instance =
        new StandardFileNameDateFormat();

    public static StandardFileNameDateFormat getDateFormat() {
        return instance;
    }

}

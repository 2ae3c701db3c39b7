/*
 * Holds process-wide instrumentation settings in static fields, read and written through static
 * accessors. Instrumentation starts disabled, and the sensitive-parameter list starts null until
 * its setter runs.
 */
package zenvatia.instrumentation.util;

import java.util.List;

/**
 * This is a holder class for instrumentation configuration information.
 */
public class InstrumentationConfiguration {
    private static boolean instrumentationEnabled = false;
    private static List sensitiveParamsList = null;

    public static void setInstrumentationEnabled(boolean flag) {
        instrumentationEnabled = flag;
    }

    public static boolean isInstrumentationEnabled() {
        return instrumentationEnabled;
    }
    
    public static void setSensitiveConfigParams(List list) {
        // Stores the reference passed in as is.
        sensitiveParamsList = list;
    }

    public static List getSensitiveConfigParams() {
        return sensitiveParamsList;
    }

}

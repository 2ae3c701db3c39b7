package zenvatia.util.debug;

import java.io.CharArrayWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Provides the ability to enable and disable debug messages based on debug facilities. <br />
 * <br />
 * Debugging is controlled by system properties:<br />
 * <table cellspacing=0 cellpadding=0>
 * <tr><td class=otable1>DEBUG</td><td class=otable2>activates debugging when passed with any
 * value; the value is a ':'-separated list of active facilities ("default" stands for "*").</td></tr>
 * <tr><td class=otable1>DEBUG_FULL</td><td class=otable2>selects the long output format including
 * the caller</td></tr>
 * <tr><td class=otable1>DEBUG_FILE</td><td class=otable2>sends debug output to specified
 * file instead of System.out</td></tr>
 * <tr><td class=otable1>DEBUG_STDOUT</td><td class=otable2>redirects System.out and System.err to
 * the specified file</td></tr>
 * <tr><td class=otable1>DEBUG_IMPLICIT</td><td class=otable2>starts debugging when the class is
 * loaded</td></tr>
 * </table>
 * <br />
 * Example in code:
 * <br />
 * &nbsp; &nbsp; if(Debug.isFacilityActive("blah")) <br />
 * &nbsp; &nbsp; &nbsp; &nbsp; Debug.println("blah", "information about blah");<br />
 */
public class Debug {

    // Standard debugging facility names
    public static final String CACHE = "cache";
    public static final String CEREAL = "cereal";
    public static final String DAL_ADMIN_SEARCH = "dal_admin_search";
    public static final String DAL_CONN = "dal_conn";
    public static final String DAL_POOL = "dal_pool";
    public static final String DAL_POOL_MASSIVE = "dal_pool_massive";
    public static final String DAL_PROFILE = "dal_profile";
    public static final String DEFAULT = "*";
    public static final String KEYCLIENT = "keyclient";
    public static final String MUXPOOL = "muxpool";
    public static final String OBJADAPTORS = "objadaptors";
    public static final String SECURID = "securid";
    public static final String SORT = "sort";
    public static final String SSL = "ssl";

    //default formats
    private static final String LONG_FORMAT = "{0,date,yyyy/MM/dd HH:mm:ss:SSS} [{1}] [{2} ({3})] - {4}";
    private static final String SHORT_FORMAT = "{0,date,HH:mm:ss:SSS} [{1}] [{2}] - {4}";

    //vars
    private static PrintStream printStream = System.err;
    /**
     * Names from DEBUG are lowercased, so callers must pass lowercase facility names to match.
     */
    private static Set activeFacilities = new HashSet();
    private static String messageFormat = SHORT_FORMAT;
    private static boolean debugActive = false;
    private static boolean fullModeActive = false;

    // True while no facility has been listed in the DEBUG property.
    private static boolean onlyDefaultActive = true;

    // When set, every facility is printed regardless of isFacilityActive(facility).
    private static boolean fullDefaultActive = false;

    static {
        // Runs after the field initializers, so printStream still holds the original System.err
        // until initialize() switches it to the possibly redirected System.out. A redirect file
        // that fails to open is ignored.
        try {
            String outfile = System.getProperty("DEBUG_STDOUT", null);
            if (outfile != null) {
                PrintStream ps = new PrintStream(new FileOutputStream(outfile));
                System.setOut(ps);
                System.setErr(ps);
            }
        } catch (Exception e) {
        }
        if (System.getProperty("DEBUG_IMPLICIT") != null)
            start();
    }

    public static void start() {
        start(null, null, null);
    }

    /**
     * Starts up the Debug facility, printing the specified application name
     * and assorted addition information to the debug stream.
     * 
     * @param name the application name
     * @param version the version ID information
     * @param buildID the build ID information
     */
    public static void start(String name, String version, String buildID) {
        // Once debugging is active, later calls do nothing. Without DEBUG set, each call rereads
        // the properties and prints nothing.
        if (debugActive) {
            return;
        }

        initialize();
        printHeader(name, version, buildID);
    }

    /**
     * Returns the stream to which debugging output is being directed.
     */
    public static PrintStream getPrintStream() {
        // Logged under the default facility, so it shows only when "*" is active or full default
        // mode is on.
        Debug.println("Thread requesting stream.");
        return printStream;
    }

    /**
     * Returns true if debugging is active. Otherwise, returns false.
     */
    public static boolean isActive() {
        return debugActive;
    }

    /**
     * Returns true if debugging is active and the specified facility is one of the active facilities.
     */
    public static boolean isFacilityActive(String facility) {
        // Exact, case-sensitive match. "*" is present only when listed as "*" or "default", or
        // when nothing was listed and DEBUG_FULL is absent.
        return debugActive &&
            activeFacilities.contains(facility);
    }

    /**
     * Wrapper - assumes you passed DEFAULT as facility.
     */
    public static void println(Object anObject) {
        // Goes through the three-argument form, so a Throwable passed here prints only its
        // toString, with no stack trace.
        println(Debug.DEFAULT, anObject, null);
    }

    /**
     * Outputs debug information.
     *
     * @param facility Facility used to filter debug output
     * @param anObject Object to output as debug.  If a Throwable is passed, its stack trace
     * is printed as well.
     */
    public static void println(String facility, Object anObject) {
        // fullDefaultActive bypasses the facility check entirely.
        if (debugActive &&
            (fullDefaultActive || isFacilityActive(facility))) {

            if (anObject instanceof Throwable) {
                printStream.println(formatThrowable(facility, (Throwable)anObject));
            } else {
                printStream.println(formatMessage(facility, anObject));
            }
        }
    }

    /**
     * Method to do the actual debug printing to the stream.<br />
     */
    public static void println(String facility, Object anObject, Throwable t) {
        if (debugActive &&
            (fullDefaultActive || isFacilityActive(facility))) {

            printStream.println(formatMessage(facility, anObject));
            if (t != null) {
                printStream.println(formatThrowable(facility, t));
            }
        }
    }

    /**
     * Given a Map, prints key value pairs.
     * Uses default flag to determine if output should be
     * sent to output stream.
     * @param map Map to output
     */
    public static void printMap(Map map) {
        printMapInternal(DEFAULT, map, false);
    }

    /**
     * Given a Map, prints key value pairs as passed in facility
     * specifies it should be printed.
     * @param facility Facility used to filter debug output
     * @param map Map to output
     */
    public static void printMap(String facility, Map map) {
        printMapInternal(facility, map, false);
    }

    /**
     * Given a Map, prints key value pairs.
     * Map is sorted so that entries are presented
     * from lowest to highest key value.
     * Uses default flag to determine if output should be
     * sent to output stream.
     * @param map Map to output
     */
    public static void printSortedMap(Map map) {
        printMapInternal(DEFAULT, map, true);
    }

    /**
     * Given a Map, prints key value pairs as passed in facility
     * specifies it should be printed.
     * Map is sorted so that entries are presented
     * from lowest to highest key value.
     * @param facility Facility used to filter debug output
     * @param map Map to output
     */
    public static void printSortedMap(String facility, Map map) {
        printMapInternal(facility, map, true);
    }

    /**
     * Helper method to handle printing of map.
     */
    private static void printMapInternal(String facility, Map map, boolean sort) {
        if (debugActive && (fullDefaultActive || isFacilityActive(facility))) {
            StringBuffer buff = new StringBuffer();
            Iterator it = null;

            if (sort) {
                // TreeMap needs mutually comparable keys.
                map = new TreeMap(map);
            }

            it = map.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();

                // Keys and values must be non-null, because toString is called on both.
                buff.append(entry.getKey().toString());
                buff.append(": ");
                buff.append(entry.getValue().toString());

                // One line per entry, each with the full message prefix.
                printStream.println(formatMessage(facility, buff));

                buff.setLength(0);
            }
        }
    }

    /**
     * Reads the debug system properties and activates debugging if requested.
     */
    private static void initialize() {

        Properties properties = System.getProperties();
        // The upper-case property wins, and lower-case "debug" is only a fallback.
        String debugValue = properties.getProperty("DEBUG", properties.getProperty("debug"));

        if (!debugActive && debugValue != null) {

            // By default, always send debug output to the System's standard output. However, if
            // logging to a file was requested and a log file name was specified, the debug output
            // stream will be a log file.
            debugActive = true;
            // Replaces the initial System.err. If DEBUG_FILE cannot be opened, output stays on
            // System.out.
            printStream = System.out;

            String debugFile = properties.getProperty("DEBUG_FILE");
            if (debugFile != null) {
                try {
                    printStream = new PrintStream(new FileOutputStream(debugFile));
                    System.out.println("Writing debug log to " + debugFile);
                } catch (IOException io) {
                    System.err.println("WARNING: Failed to open debug log: " + io.toString() +
                        ". Debug output will be sent to console.");
                }
            }

            //load any debug facility values into the hash, if specified.
            StringTokenizer tk = new StringTokenizer(debugValue, ":");

            while (tk.hasMoreTokens()) {

                // Cleared by the first token. DEBUG="Cache:SSL" gives {"cache", "ssl"}, while
                // DEBUG=":" yields no tokens and leaves this true.
                onlyDefaultActive = false;

                activeFacilities.add(tk.nextToken().toLowerCase());
            }

            //"default" is an alias for the default facility
            if (activeFacilities.remove("default")) {
                activeFacilities.add(Debug.DEFAULT);
            }

            //add fullmode switch
            String debugFull = properties.getProperty("DEBUG_FULL");
            if (debugFull != null) {
                fullModeActive = true;

                //allow default printing
                if (onlyDefaultActive) {
                    // With DEBUG_FULL and no listed facilities every facility prints. With listed
                    // facilities only those print, and "*" is not added.
                    fullDefaultActive = true;
                }

                messageFormat = LONG_FORMAT;
            } else if (activeFacilities.isEmpty()) {
                //no facilities listed: activate the default one
                activeFacilities.add(Debug.DEFAULT);
            }
        }
    }

    private static void printHeader(String name, String version, String buildID) {
        if (!debugActive) {
            return;
        }

        InetAddress localaddr = null;

        if (name != null)
            printStream.println("# " + name);
        if (version != null)
            printStream.println("# Version:  " + version);
        if (buildID != null)
            printStream.println("# Build ID: " + buildID);

        printStream.println("#");
        printStream.println("# Date:     " + new Date());
        printStream.println("# Java:     " + System.getProperty("java.version") + " / " + System.getProperty("java.vendor"));

        // A failed host lookup drops only the host part of the System line.
        try {
            localaddr = InetAddress.getLocalHost();
            printStream.print("# System:   " +
                localaddr.getHostName() +
                "@" +
                localaddr.getHostAddress() +
                ", running ");
        } catch (IOException unknownHost) {
            printStream.print("# System:   ");
        }
        printStream.println(System.getProperty("os.name") + " " + System.getProperty("os.version") + " on " + System.getProperty("os.arch"));

        // The facility list is printed only when DEBUG named facilities.
        if (!onlyDefaultActive) {
            printStream.println("#");
            printStream.println("# Active Debug Facilities: " + activeFacilities);
        }
        printStream.println("#");
    }

    /**
     * Argument order must match the {0} to {4} slots of both formats.
     */
    private static String formatMessage(String facility, Object message) {

        // Spaces become underscores so the thread name reads as one token inside the brackets.
        String thread = Thread.currentThread().getName().replace(' ', '_');
        String caller = null;

        // Capturing a stack per message is costly, so it is skipped in short mode, whose format
        // has no {3} slot.
        if (fullModeActive) {
            caller = getCaller();
        }

        return MessageFormat.format(messageFormat, new Object[] {new Date(), facility, thread, caller, message});
    }

    private static String formatThrowable(String facility, Throwable t) {
        StringBuffer buffer = new StringBuffer(512);

        String caller = null;
        String thread = Thread.currentThread().getName().replace(' ', '_');
        Date date = new Date();
        String message = t.toString() + " <stack trace follows>";

        if (fullModeActive) {
            caller = getCaller();
        }

        buffer.append(MessageFormat.format(messageFormat, new Object[] {date, facility, thread, caller, message}));

        CharArrayWriter stackBuffer = new CharArrayWriter(512);
        t.printStackTrace(new PrintWriter(stackBuffer));

        StringTokenizer tokenizer = new StringTokenizer(stackBuffer.toString(), "\n");

        //skip first line (message) which is already printed.
        tokenizer.nextToken();

        //print guts of trace
        while (tokenizer.hasMoreTokens()) {

            String stackFrame = tokenizer.nextToken();

            //keep only the "at ...)" part of the frame
            int start = stackFrame.indexOf("at");
            int end = stackFrame.indexOf(0x29) + 1;

            // Lines without both markers in order are kept whole. "\tat a.B.c(B.java:10)" becomes
            // "at a.B.c(B.java:10)".
            if (start < end && start != -1 && end != -1) {
                stackFrame = stackFrame.substring(stackFrame.indexOf("at"), stackFrame.indexOf(0x29) + 1);
            }

            //now add it to buffer to be printed
            buffer.append("\n");
            // Every frame line repeats the header's date, facility, thread and caller.
            buffer.append(MessageFormat.format(messageFormat, new Object[] {date, facility, thread, caller, stackFrame}));
        }

        return buffer.toString();
    }

    private static String getCaller() {

        CharArrayWriter buffer = new CharArrayWriter(512);
        // The Exception is never thrown; it is created only to read the current stack.
        new Exception().printStackTrace(new PrintWriter(buffer));

        //skip the exception line and every frame inside the Debug class itself
        StringTokenizer tokenizer = new StringTokenizer(buffer.toString(), "\n");
        tokenizer.nextToken();

        String caller = tokenizer.nextToken();
        // Stops at the first frame outside Debug. If every frame is inside Debug, the last one is
        // used.
        while (tokenizer.hasMoreTokens()) {

            if (caller.indexOf("zenvatia.util.debug.Debug") != -1) {
                caller = tokenizer.nextToken();
            } else {
                break;
            }
        }

        // "\tat a.B.c(B.java:10)" yields "a.B.c".
        return caller.substring(caller.indexOf("at ") + 3, caller.indexOf('('));
    }

} //END class Debug

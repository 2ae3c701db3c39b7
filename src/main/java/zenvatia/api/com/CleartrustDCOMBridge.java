/*
 * Runs a standalone process that registers a J-Integra instanciator under a given name, so DCOM
 * clients can create Java objects from text such as "class(type:value,...)". main reads the name
 * and an optional debug level and log file from system properties, and enables logging when the
 * level is zero or more. It then registers SecurantInstanciator and sleeps in a loop until
 * shutdown clears continueRun and interrupts the recorded main thread. shutdown then polls until
 * main sets stopped. The static helpers turn Lists into arrays and build connection descriptors.
 */
package zenvatia.api.com;

import com.linar.jintegra.AutomationException;
import com.linar.jintegra.Instanciator;
import com.linar.jintegra.Jvm;
import com.linar.jintegra.Log;

import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.util.List;
import java.util.StringTokenizer;

import zenvatia.api.client.IUser;
import zenvatia.api.client.IUserProperty;
import zenvatia.api.client.InvalidTypeException;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.runtime.RuntimeAPI;
import zenvatia.runtime.RuntimeAPIException;

public final class CleartrustDCOMBridge
{
    /**
     * Not final because it is assigned inside a try; it stays null if the lookup fails.
     */
    private static Class  STRING_CLASS = null;
    private static final Class  INT_CLASS;
    private static final Class  BOOLEAN_CLASS;
    static {
        try {
            STRING_CLASS = Class.forName("java.lang.String");
        } catch(Exception e) {}
        INT_CLASS = int.class;
        BOOLEAN_CLASS = boolean.class;
    }
    public static final class SecurantInstanciator implements Instanciator
    {
        public static final String ct_file_version = "$Id: //milestones/ct-server-alias/java/zenvatia/api/com/CleartrustDCOMBridge.java#1 $";

        public SecurantInstanciator() {}
        
        /**
         * Creates an object from a string of the form "class" or
         * "class(type:value,type:value,...)" where type is int, string or boolean.
         */
        public Object instanciate(String strCreateString) throws AutomationException
        {
            try {
                // 40 is the character code of '('; a string without it names a class built through
                // its no-argument constructor.
                int nPos = strCreateString.indexOf (40);
                if(nPos < 0)
                {
                    return Class.forName(strCreateString).newInstance();
                }
                Constructor constr;
                Class cls;
                Class[] classes;
                Object[] params;
                Object obj;
                String strClass;
                String strArgs;
                strClass = strCreateString.substring(0, nPos);
                // Drops the last character, assumed to be ')': "a.B(int:5,string:x)" gives class
                // "a.B" and arguments "int:5,string:x".
                strArgs  = strCreateString.substring(nPos + 1, strCreateString.length() - 1);
                StringTokenizer tokenizer = new StringTokenizer(strArgs, ",");
                // Both arrays are sized by the token count; "a.B()" yields zero tokens, so the
                // no-argument constructor is looked up.
                classes = new Class[tokenizer.countTokens()];
                params  = new Object[tokenizer.countTokens()];
                nPos = 0;
                while(tokenizer.hasMoreTokens())
                {
                    String strToken = tokenizer.nextToken();
                    // A token without ':' makes substring(0,-1) throw, which is reported as an
                    // AutomationException.
                    int nSep = strToken.indexOf(":");
                    String strType = strToken.substring(0,nSep);
                    String strValue = strToken.substring(nSep + 1);
                    if(strType.equalsIgnoreCase("int"))
                    {
                        classes[nPos] = INT_CLASS;
                        // Declared as primitive int so it matches a constructor taking int; a
                        // non-numeric value throws NumberFormatException.
                        params[nPos++] = new Integer(strValue);
                    } else
                    if(strType.equalsIgnoreCase("string"))
                    {
                        classes[nPos] = STRING_CLASS;
                        params[nPos++] = strValue;
                    } else
                    if(strType.equalsIgnoreCase("boolean"))
                    {
                        classes[nPos] = BOOLEAN_CLASS;
                        // Any text other than "true", in any letter case, becomes false.
                        params[nPos++] = Boolean.valueOf(strValue.equalsIgnoreCase("true"));
                    } else {
                        System.out.println("  param type not supported [" + strType + "]");
                        throw new IllegalArgumentException("param type not supported [" + strType + "]");
                    }
                }
                cls = Class.forName(strClass);
                // The parameter types must match a declared constructor exactly, e.g. (int,
                // String) for "int:5,string:x".
                constr = cls.getDeclaredConstructor(classes);
                obj = constr.newInstance(params);
                return obj;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Every failure, including unknown types and missing classes, is printed and
                // rethrown wrapped for the caller.
                throw new AutomationException(e);
            }
        }

    }

    public static ConnectionDescriptor getConnectionDescriptor(String host, int port, int sslMode, KeyStore caKS, KeyStore privateKS, String keyAlias, String privateKeyPassword, int serverTimeout)
    {
        return new ConnectionDescriptor(host, port, sslMode, caKS, privateKS, keyAlias, privateKeyPassword, serverTimeout);
    }
    
    public static RuntimeAPI createFromServerDispatchers(List serverDispatchers) throws RuntimeAPIException {
        // Every list element must be a ConnectionDescriptor, otherwise toArray throws
        // ArrayStoreException.
        ConnectionDescriptor [] conn = (ConnectionDescriptor[]) serverDispatchers.toArray(new ConnectionDescriptor[0]);
        return APIFactory.createFromServerDispatchers(conn);
    }
    
    public static void setUserProperty(IUser user, String propName, List propValues) throws InvalidTypeException
    {
        // Copies the list into an Object array in list order; an empty list gives a zero-length
        // array.
        Object[] arrayOfPropValues = propValues.toArray(new Object[0]);
        user.setUserProperty(propName, arrayOfPropValues);
    }
    
    public static void setPropertyValues(IUserProperty prop, List propValues)
    {
        Object[] arrayOfPropValues = propValues.toArray(new Object[0]);
        prop.setValues(arrayOfPropValues);
    }
    
    /**
     * One hour in milliseconds; main wakes early only when interrupted.
     */
    private static final int SLEEP_INTERVAL = 3600000;
    private static final int STOPPING_INTERVAL = 200;
    /**
     * Volatile so flag changes made by shutdown on another thread are seen by main, and vice
     * versa.
     */
    private static volatile boolean continueRun = true;
    private static volatile boolean  stopped    = false;
    private static volatile Thread   mainThread = null;
    public static void main(String strArgs[])
        throws Exception
    {
        if(strArgs == null || strArgs.length != 1)
        {
            System.out.println("Incomplete or invalid arguments\n\nUsage:\n\tjava -DJINTEGRA_DCOM_PORT=3350 CleartrustDCOMBridge name\n\nExample:\n\tjava -DJINTEGRA_DCOM_PORT=3350 CleartrustDCOMBridge CTjavaAPI");
            System.exit(1);
        } else
        {
            String strName = strArgs[0];
            // Stays -1, meaning no J-Integra logging, when the debug value is missing or not a
            // number.
            int levelNumber = -1;
            
            // Checks DEBUG, debug and Debug in that order; the first non-empty value wins.
            String strValue = System.getProperty("DEBUG");
            if(strValue == null || strValue.length() <= 0)
                strValue = System.getProperty("debug");
            if(strValue == null || strValue.length() <= 0)
                strValue = System.getProperty("Debug");
            if(strValue == null || strValue.length() <= 0)
                strValue = "-1";
            
            String strFileName = System.getProperty("DEBUGFILE");
            if(strFileName == null || strFileName.length() <= 0)
                strFileName = System.getProperty("debugfile");
            if(strFileName == null || strFileName.length() <= 0)
                strFileName = System.getProperty("DebugFile");
            if(strFileName == null || strFileName.length() <= 0)
                strFileName = "jintegra.log";
            try {
                levelNumber = Integer.parseInt(strValue);
            } catch(Exception e) {}
            if(levelNumber >= 0)
                Log.logImmediately(levelNumber, strFileName);
            // Registers this JVM under strName, with SecurantInstanciator handling object creation
            // requests.
            Jvm.register(strName, new SecurantInstanciator());
        }
        System.out.println("ClearTrust DCOM Bridge started.");
        // Recorded so shutdown can interrupt the hourly sleep instead of waiting up to an hour.
        mainThread = Thread.currentThread();

        while(continueRun) {
            try {
                Thread.sleep(SLEEP_INTERVAL);
            } catch(Exception e) {}
        }
        // Signals shutdown that the loop has ended.
        stopped = true;
    }

    /**
     * Stops the main loop, then blocks, checking every 200 ms, until main has set stopped.
     */
    public static void shutdown() {
        continueRun = false;
        if(mainThread != null)
            mainThread.interrupt();
        do {
            try {
                Thread.sleep(STOPPING_INTERVAL);
            } catch(Exception e) {}
        } while(stopped == false);
    }
}

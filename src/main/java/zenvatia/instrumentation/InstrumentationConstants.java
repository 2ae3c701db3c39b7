/*
 * Shared constants for the instrumentation server: its property prefix and default registration
 * port, default listen ports and numeric codes for four resource types, trap names, and a
 * DefaultPort lookup that turns a resource code into its default listen port.
 */
package zenvatia.instrumentation;

import java.util.HashMap;
import java.util.Map;

public interface InstrumentationConstants {
	public static final String SERVER_ID = "iserver";
	/**
	 * Built from SERVER_ID and ending in a dot, so keys such as PREFIX + "log.level" share one
	 * namespace.
	 */
	public static final String PREFIX = "cleartrust."+SERVER_ID+".";
	public static final int DEFAULT_REGISTRATION_PORT = 5016;

        public static final int DEFAULT_ASERVER_LISTEN_PORT = 5810;
        public static final int DEFAULT_ESERVER_LISTEN_PORT = 5811;
        public static final int DEFAULT_DISPATCHER_LISTEN_PORT = 5812;
        public static final int DEFAULT_KEYSERVER_LISTEN_PORT = 5813;

        /**
         * These codes 1 to 4 are the keys DefaultPort stores its ports under, written as strings.
         */
        public static final int RESOURCE_AUTHSERVER = 1;
        public static final int RESOURCE_ESERVER = 2;
        public static final int RESOURCE_DISPATCHER = 3;
        public static final int RESOURCE_KEYSERVER = 4;

	public static final String LOG_TRAP = "log.trap";
	public static final String AUTH_TRAP = "server.reg.failure.trap";
	public static final String FAILOVER_TRAP = "failover.trap";
        public static final DefaultPort DEFAULT_LISTEN_PORT = new DefaultPort();

        public static class DefaultPort {
           Map ports = new HashMap();
           public DefaultPort () {
              ports.put("1",
                        "" + DEFAULT_ASERVER_LISTEN_PORT );
              ports.put("2",
                        "" + DEFAULT_ESERVER_LISTEN_PORT );
              ports.put("3",
                        "" + DEFAULT_DISPATCHER_LISTEN_PORT );
              ports.put("4",
                        "" + DEFAULT_KEYSERVER_LISTEN_PORT );
            }
            /**
             * Both keys and values are strings: get(RESOURCE_DISPATCHER) looks up "3", finds
             * "5812" and returns 5812, while a code without an entry makes parseInt receive null
             * and throw NumberFormatException.
             */
            public int get(int resourceType ) {
                 return Integer.parseInt(
                                         (String) ports.get
                                         ("" + resourceType
                                             ));
            }


        }

}

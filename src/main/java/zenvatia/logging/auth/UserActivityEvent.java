package zenvatia.logging.auth;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import zenvatia.authserver.AuthorizationAdaptor;
import zenvatia.logging.LogEvent;

/**
 * This is the base class for ClearTrust logging events, containing all
 * logging information.  Some of the data members will not be filled
 * in for certain events.  If a member is <code>null</code>, this
 * tells the formatter not to print any data for that member.
 *
 * Events are factory created from the UserActivityEventFactory.
 */
public class UserActivityEvent extends LogEvent {

   /** The localization resources name */
   private static final String BUNDLE_NAME =
         "zenvatia/logging/auth/UserActivityEvents";
   /**
    * The bundle is loaded once, when the class is first used, and is shared by all events.
    */
   private static ResourceBundle messageTexts = null;

   private String userName;
   private String userDN;
   private String functionName;
   private String clientIp;
   private String clientPort;
   private String browserIp;
   private int resultCode;
   private String time;
   private String uri;
   private String webServer;
   private String application;
   private String requestURI;
   private String extResult;

   /**
    * Pooled events are reused, so this must run before each use. It does not touch eventType or
    * messageID: eventType keeps the value from the previous use of the pooled object.
    */
   public void reset()
   {
      userName = null;
      userDN = null;
      functionName = null;
      clientIp = null;
      clientPort = null;
      browserIp = null;
      resultCode = 0;
      time = null;
      uri = null;
      webServer = null;
      application = null;
      requestURI = null;
      extResult = null;
   } /* END - reset */

   /** List reused for the logging data of this event */
   protected LinkedList loggingDataList = new LinkedList();

   /** The type of this event: WEB_EVENT or APPLICATION_EVENT */
   private int eventType = WEB_EVENT;

   static {
      try {
         // A RuntimeException thrown here reaches callers as an ExceptionInInitializerError, and
         // the class cannot be used afterwards.
         messageTexts = ResourceBundle.getBundle(BUNDLE_NAME);
      } catch(MissingResourceException mre) {
         throw new RuntimeException("Missing resource bundle: " + BUNDLE_NAME);
      }
   }

   public static final int APPLICATION_EVENT = 0;
   public static final int WEB_EVENT         = 1;

   /**
    * Creates an event for passing as a parameter to a provider.
    */
   public UserActivityEvent(Object source) {
      super(source);
   }

   /**
    * Gets the value of the eventType property.
    *
    * @return  the value of the eventType property.
    */
   public int getEventType() {
      return eventType;
   }

   /**
    * Sets the value of the eventType property.
    *
    * @param type  the new value of the eventType property.
    */
   public void setEventType(int type) {
      eventType = type;
   }

   /**
    * Gets the data describing this event for the logging system.
    * @return Data that describes this event to the logging system.
    */
   public Iterator getLoggingData() {
      // The same list is cleared and refilled on every call. An iterator from a previous call
      // fails once this runs again, so the data must be consumed before the event is logged again.
      appendLoggingData(loggingDataList);
      return loggingDataList.iterator();
   } /* END - getLoggingData */

   /**
    * Retrieves the action text associated with a messageID.
    *
    * @param messageID   the message ID to look up the action for.
    *
    * @return   String representing the action.
    */
   public static String getActionText(int messageID) {
      try {
         // The key is "action." followed by the ID, so 1002 gives "action.1002" and -1 gives
         // "action.-1". A missing key yields a placeholder text rather than an exception.
         return messageTexts.getString("action." + Integer.toString(messageID));
      } catch(MissingResourceException mre) {
         //TODO log this appropriately
         return "<unknown message ID>";
      }
   } /* END - getActionText */

   /**
    * Retrieves the reason text associated with a messageID.
    *
    * @param messageID   the message ID to look up the reason for.
    *
    * @return   String representing the Reason.
    */
   public static String getReasonText(int messageID) {
      try {
         // The key is "reason." followed by the ID, with the same placeholder for a missing key.
         return messageTexts.getString("reason." + Integer.toString(messageID));
      } catch(MissingResourceException mre) {
         //TODO log this appropriately
         return "<unknown message ID>";
      }
   } /* END - getReasonText */

   /**
    * @return The log level for the Log event.
    */
   public int getLogLevel() {

      //
      // range based logging levels
      //
      if (messageID < UserActivityEventIDs.ACCESS_DENIED_EVENT) {
         // IDs below 1000, including -1, get level 10.
         return LOG_LEVEL_ERROR;
      } else if (messageID < UserActivityEventIDs.ACCESS_ALLOWED_EVENT) {
         // IDs from 1000 to 1999 get level 20.
         return LOG_LEVEL_DENY;
      } else if (messageID < UserActivityEventIDs.STARTUP_EVENT) {
         // IDs from 2000 to 2999 get level 30. For example, 2005 falls here.
         return LOG_LEVEL_ALLOW;
      } else {
         // IDs of 3000 and above get level 40, so an ID placed outside its block changes its
         // level.
         return LOG_LEVEL_INFORMATIONAL;
      }
   } /* END - getLogLevel */

   /**
    * Fills in the application, function and web resource data.
    *
    * @param resourceMap   map containing the resource properties.
    */
   public void fillInResourceData(Map resourceMap) {
      // The map must not be null, and its values must be Strings. Application and function are
      // always overwritten, with null when the key is absent.
      String resourceType = (String) resourceMap.get("TYPE");
      String applicationName = (String) resourceMap.get("APPLICATION_NAME");
      setApplication(applicationName);
      String functionName = (String) resourceMap.get("FUNCTION_NAME");
      setFunctionName(functionName);
      // A null or unrecognised TYPE leaves eventType and the web fields as they were.
      if (resourceType != null) {
         if (resourceType.equals("WEB_RESOURCE")) {
            String webServerName = (String) resourceMap.get("WEB_SERVER_NAME");
            String uri = (String) resourceMap.get("URI");
            String requestURI = (String) resourceMap.get(REQUEST_URI);
            setUri(uri);
            setRequestURI(requestURI);
            setWebServer(webServerName);
            setEventType(UserActivityEvent.WEB_EVENT);
         } else if (resourceType.equals("APP_FUNCTION")) {
            // The web fields are not set here, so after reset they stay null and are left out of
            // the logging data.
            setEventType(UserActivityEvent.APPLICATION_EVENT);
         }
      }
   }

   /**
    * This key is read by fillInResourceData. The field is not final, so a reassignment changes the
    * key used for every event.
    */
   public static String REQUEST_URI = "REQUEST_URI";

   /**
    * Fills in the client and browser address data.
    *
    * @param requestMap   map containing the request properties, may be null.
    */
   public void fillInRequestData(Map requestMap) {
      // A null map is allowed and changes nothing. A key that is present but maps to null still
      // overwrites the field with null.
      if( requestMap != null ){
         if( requestMap.containsKey("CLIENT_IP") ){
            setClientIp( (String) requestMap.get("CLIENT_IP") );
         }

         if( requestMap.containsKey("CLIENT_PORT") ){
            setClientPort( (String) requestMap.get("CLIENT_PORT") );
         }

         if( requestMap.containsKey("BROWSER_IP") ){
            setBrowserIp( (String) requestMap.get("BROWSER_IP") );
         }
      }
   }

   /**
    * Fills in the result code and the extended result.
    *
    * @param resultMap   map containing the result properties.
    */
   public void fillInResultData(Map resultMap) {
      int resultCode = 0;

      // Without RETURN_CODE, the result code is 0. The map itself must not be null.
      if (resultMap.containsKey("RETURN_CODE")) {
         resultCode = AuthorizationAdaptor.convertResultMap(resultMap);
      }
      setResultCode(resultCode);

      // The extended result is always overwritten, with null when ext_result_clear is absent.
      setExtendedResult((String) resultMap.get("ext_result_clear"));
   }

   /**
    * Fills in the user name and user DN, where present.
    *
    * @param user   map containing the user properties.
    */
   public void fillInUserData(Map user) {
      // The map must not be null. Absent or null values leave the earlier user name and DN in
      // place.
      String value = (String) user.get("SC_USER_ID");
      if (value != null) {
         setUserName(value);
      }

      value = (String) user.get("SC_USER_DN");
      if (value != null) {
         setUserDN(value);
      }
   }

   /**
    * Appends the Logging Data to the List Object
    * @param loggingDataList The list hold all of the logging objects added
    */
   public void appendLoggingData(List loggingDataList) {
      // The passed list is cleared, so anything it held before is lost. Entries are always added
      // in this fixed order.
      loggingDataList.clear();

      loggingDataList.add("messageID=" + messageID);
      
      if (getUserName() != null) {
         loggingDataList.add("user=" + getUserName());
      }
      
      if (getUserDN() != null) {
         loggingDataList.add("user_dn=" + getUserDN());
      }

      if (getWebServer() != null) {
         loggingDataList.add("webserver=" + getWebServer());
      }
      
      if (getUri() != null) {
         loggingDataList.add("URI=" + getUri());
      }
      if (getRequestURI() != null) {
         loggingDataList.add("Resource=" + getRequestURI());
      }
      
      if (getFunctionName() != null) {
         loggingDataList.add("function_name=" + getFunctionName());
      }
      
      if (getApplication() != null) {
         loggingDataList.add("application=" + getApplication());
      }
      
      if (getClientIp() != null) {
         loggingDataList.add("client_ip_address=" + getClientIp());
      }

      if (getClientPort() != null) {
         loggingDataList.add("client_port=" + getClientPort());
      }
      
      if (getBrowserIp() != null) {
         loggingDataList.add("browser_ip_address=" + getBrowserIp());
      }
      
      // This entry is always written, and shows 0 when no result was filled in.
      loggingDataList.add("result_code=" + getResultCode());

      if (parameters.size() > 0) {
         Iterator it = parameters.entrySet().iterator();
         while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            loggingDataList.add(makeLogEntry((String)entry.getKey(), entry.getValue()));
         }
      }

      // Subclass result data lands after the parameters and before ext_result.
      appendResultsLoggingData(loggingDataList);

      if (getExtendedResult() != null) {
         loggingDataList.add("ext_result=" + getExtendedResult());
      }
   } /* END - appendLoggingData */

   // Appends the data specific to the result
   protected void appendResultsLoggingData(List loggingDataList) {
      // DataStoreErrorEvent overrides this hook and replaces both lines.
      loggingDataList.add("result_action=" + getActionText(messageID));
      loggingDataList.add("result_reason=" + getReasonText(messageID));
   }

   /**
    * Gets the value of the functionName property.
    * @return  Value of the functionName property.
    */
   public String getFunctionName() {
      return functionName;
   }

   /**
    * Sets the value of the functionName property.
    * @param name   The name of the function.
    */
   public void setFunctionName(String name) {
      functionName = name;
   }

   public void setResultCode(int r) {
      resultCode = r;
   }

   public void setTime(String t) {
      time = t;
   }

   public void setUri(String u) {
      uri = u;
   }

   public void setRequestURI(String u) {
      requestURI = u;
   }

   public void setUserName(String n) {
      userName = n;
   }

   public void setUserDN(String dn) {
      userDN = dn;
   }

   public void setWebServer(String w) {
      webServer = w;
   }

   public void setApplication(String a) {
      application = a;
   }

   public void setClientIp(String i) {
      clientIp = i;
   }

   public void setBrowserIp(String i) {
      browserIp = i;
   }

   public int getResultCode() {
      return resultCode;
   }

   public String getTime() {
      return time;
   }

   public String getUri() {
      return uri;
   }

   public String getRequestURI() {
      return requestURI;
   }

   public String getUserName() {
      return userName;
   }

   public String getUserDN() {
      return userDN;
   }
   
   public String getWebServer() {
      return webServer;
   }

   public String getApplication() {
      return application;
   }

   public String getClientIp() {
      return clientIp;
   }

   public String getBrowserIp() {
      return browserIp;
   }

   public void setClientPort(String p) {
      clientPort = p;
   }

   public String getClientPort() {
      return clientPort;
   }

   public void setExtendedResult(String s) {
      extResult = s;
   }

   public String getExtendedResult() {
      return extResult;
   }
}

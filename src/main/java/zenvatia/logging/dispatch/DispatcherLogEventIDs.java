package zenvatia.logging.dispatch;

/**
 * Predefined events for the Dispatcher module of ClearTrust
 * suite of servers.
 *
 */
public interface DispatcherLogEventIDs
{
   /** INTERNAL_ERROR_EVENT is an internal error event. */
   static final int INTERNAL_ERROR_EVENT = -2;
   
   /** ERROR_EVENT is an unknown Dispatcher error. */
   static final int ERROR_EVENT = 0;
   
   /** KEYSERVER_ERROR_EVENT is a base Dispatcher error. */
   static final int KEYSERVER_ERROR_EVENT = 2;
   
   /** KEYSERVER_UNKNOWN_MESSAGE_TYPE_EVENT event. */
   static final int KEYSERVER_UNKNOWN_MESSAGE_TYPE_EVENT = 3;

   /** SERVER_DOWN_EVENT represents that a server is down. */
   static final int SERVER_DOWN_EVENT = 1000;
   
   /** EMAILED_ADMINISTRATOR_EVENT is a Dispatcher warning event. */
   static final int EMAILED_ADMINISTRATOR_EVENT = 2000;

   /** PING_FAILURE_EVENT is a Dispatcher warning event. */
   static final int PING_FAILURE_EVENT = 2001;

   /** KEYSERVER_DISCARD_VALID_KEY_EVENT is a warning event. */
   static final int KEYSERVER_DISCARD_VALID_KEY_EVENT = 2002;

   /** 
    * KEYSERVER_INVALID_KEY_EXPIRATION_EVENT is a warning 
    * event.
    */
   static final int KEYSERVER_INVALID_KEY_EXPIRATION_EVENT = 2003;

   /** 
    * KEYSERVER_NODE_FAILURE_EVENT is a warning 
    * event.
    */
   static final int KEYSERVER_NODE_FAILURE_EVENT = 2004;

   /** 
    * KEYSERVER_SEND_KEY_FAILURE_EVENT is a warning 
    * event.
    */
   static final int KEYSERVER_SEND_KEY_FAILURE_EVENT = 2005;

   /** 
    * KEYSERVER_MESSAGE_REJECTED_EVENT is a warning 
    * event.
    */
   static final int KEYSERVER_MESSAGE_REJECTED_EVENT = 2006;

   /** SERVER_REGISTRATION_EVENT is a Dispatcher debug event. */
   static final int SERVER_REGISTRATION_EVENT = 3001;

   /** KEYSERVER_ELECTION_START_EVENT is a debug event. */
   static final int KEYSERVER_ELECTION_START_EVENT = 3002;

   /** KEYSERVER_KEY_RECEPTION_EVENT is a debug event. */
   static final int KEYSERVER_KEY_RECEPTION_EVENT = 3003;

   /** KEYSERVER_NEW_LEADER_EVENT is a debug event. */
   static final int KEYSERVER_NEW_LEADER_EVENT = 3004;

   /** KEYSERVER_NEW_SESSION_KEY_EVENT is a debug event. */
   static final int KEYSERVER_NEW_SESSION_KEY_EVENT = 3005;

   /** KEYSERVER_SEND_SESSION_KEY_EVENT is a debug event. */
   static final int KEYSERVER_SEND_SESSION_KEY_EVENT = 3006;

   /** LIST_REQUEST_EVENT is a Dispatcher debug event. */
   static final int LIST_REQUEST_EVENT = 3007;

   // Miscellaneous constants
   /** <i>startup</i> event ID. */
   public static final int STARTUP_EVENT = 3000;
}

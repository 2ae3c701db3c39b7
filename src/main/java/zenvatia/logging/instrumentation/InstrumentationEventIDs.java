package zenvatia.logging.instrumentation;

/**
 * InstrumentationEventIDs is  an interface that contains the ID
 * constants for the all possible InstrumentationEvents.
 *
 * @see zenvatia.logging.instrumentation.InstrumentationEvent
 *
 *
 */
public interface InstrumentationEventIDs
{
   /** INTERNAL_ERROR_EVENT is an internal error event. */
   static final int INTERNAL_ERROR_EVENT = -2;

   /** UNKNOWN_EVENT is an unknown event. */
   static final int UNKNOWN_EVENT = -1;

   // ERROR EVENTS
   static final int INIT_ERROR = 100;
   /**
    * Error IDs must stay below 1000 for getLogLevel to give level 10. RUNTIME_ERROR and
    * GENERIC_ERROR stay inside that range.
    */
   static final int STARTUP_ERROR = 101;
   static final int TRAP_CONFIG_ERROR = 102;
   static final int RESOURCE_REG_ERROR = 103;
   static final int RESOURCE_PING_ERROR = 104;
   static final int RESOURCE_RESET_ERROR = 105;
   static final int RESOURCE_UPDATE_ERROR = 106;
   static final int TABLE_UPDATE_ERROR = 107;
   static final int CONNECTION_ERROR = 108;
   static final int TRAP_SEND_ERROR = 109;
   static final int RUNTIME_ERROR = 800;
   static final int GENERIC_ERROR = 999;

   // WARNING EVENTS
   static final int SHUTDOWN_WARN = 1100;
   /**
    * Warning IDs must stay within 1000-1999 to get level 20.
    */
   static final int TRAP_DISABLED_WARN = 1101;

   // INFO EVENTS
   static final int INIT_INFO = 2000;
   /**
    * Info IDs must stay within 2000-2999 to get level 30. GENERIC_INFO takes the top value of that
    * range.
    */
   static final int STARTUP_INFO = 2001;
   static final int RUNNING_INFO = 2002;
   static final int RESOURCE_REG_INFO = 2010;
   static final int RESOURCE_RESET_INFO = 2012;
   static final int RESOURCE_TRAP_INFO = 2013;
   static final int TABLE_REG_INFO = 2014;
   static final int TRAP_REG_INFO = 2015;
   static final int GENERIC_INFO = 2999;

   // DEBUG EVENTS
   static final int RESOURCE_PING_DEBUG = 3011;
   /**
    * Debug IDs of 3000 and above get level 40. STARTUP_EVENT 3000 falls in this range but is
    * logged at StartupEvent's fixed 10.
    */
   static final int ATTRIBUTE_FAIL_DEBUG = 3012;
   static final int ATTRIBUTE_OK_DEBUG = 3013;

   // Miscellaneous constants
   /** <i>startup</i> event ID. */
   public static final int STARTUP_EVENT = 3000;

}

package zenvatia.logging.dispatch;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import zenvatia.dispatcher.AuthServerDetails;
import zenvatia.logging.LogEvent;

/**
 * Predefined events for the Dispatcher module of ClearTrust
 * suite of servers. Contains methods for building log entry
 * for each.
 *
 * <b>Example Usage:</b>
 * <p>
 * Events may be generated using a DispatcherEventFactory.
 *
 */
public class DispatcherLogEvent extends LogEvent
{
   public int getLogLevel()
   {
      // Determine log level by messageID
      int logLevel = LOG_LEVEL_INFORMATIONAL;
      // Level by ID range: below 1000 (including -2 and 0) gives 10, 1000-1999 gives 20, 2000-2999
      // gives 30, and 3000 and above gives 40. For example, PING_FAILURE_EVENT 2001 gives 30.
      if (messageID < 1000)
      {
         logLevel = LOG_LEVEL_ERROR;
      }
      else if (messageID < 2000)
      {
         logLevel = LOG_LEVEL_DOWN;
      }
      else if (messageID < 3000)
      {
         logLevel = LOG_LEVEL_WARNING;
      }
      
      return logLevel;
   }
   
   private String eventDescription;
   private AuthServerDetails authServerDetails;
   
   public DispatcherLogEvent(Object source)
   {
      super(source);
   }

	public void reset()
	{
	   // The superclass state is cleared first, then the two fields this class adds. The factory
	   // calls this on every event it hands out.
	   super.reset();
	   authServerDetails = null;
	   eventDescription = null;
	}

   /**
    * Set the server details for the event.
    * @param details The details of the server the event concerns.
    */
   public void setAuthServerDetails(AuthServerDetails details)
   {
      this.authServerDetails = details;
   }
   
   /**
    * Get the String descriptor of an event message ID.
    * @param messageID The ID value of an event.
    * @return The describing string of the event.
    */
   public static String getEventType(int messageID)
   {
      String eventType;
      try
      {
         // Keys have the form "event_type.2001". An unlisted ID yields a placeholder rather than
         // an exception, so building a log entry does not fail on it.
         eventType = messageTexts.getString("event_type." + 
            Integer.toString(messageID));
      }
      catch (MissingResourceException e)
      {
         eventType = "<unknown message ID>";
      }
      
      return eventType;
   }
   
   /**
    * Set the description of the event. An event description is a
    * String containing any extra information that might be helpful
    * in interpreting an event. For example, in the case of an
    * EMAILED_ADMINISTRATOR_EVENT, the event description might say
    * "Email sent to admin@mail.example".
    * 
    * @param desc description.
    */
   public void setDescription(String desc)
   {
      this.eventDescription = desc;
   }
   
   /**
    * Retrieves a description of the server event (if one has been set)
    * @return Description of event.
    */
   public String getDescription()
   {
      return this.eventDescription;
   }
   
   /** 
    * Any additional log info that subclasses may wish to add.
    */
   protected void appendLoggingData(java.util.List loggingDataList) {
      // The server entry appears only when details were set since the last reset. Overrides should
      // call this to keep it.
      if (authServerDetails != null)
      {
         loggingDataList.add("server="+authServerDetails.toString());
      }
   }

   public Iterator getLoggingData()
   {
      // Entry order: messageID, event_type, optional description, one entry per parameter, then
      // whatever appendLoggingData adds.
      List logList = new LinkedList();

      logList.add("messageID=" + messageID);
      logList.add("event_type=" + getEventType(messageID));

      if (getDescription() != null)
      {
         logList.add("event_description=" + this.getDescription());
      }

      if (parameters.size() > 0)
      {
         Iterator it = parameters.entrySet().iterator();
         while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            logList.add(makeLogEntry((String)entry.getKey(), entry.getValue()));
         }
      }

      appendLoggingData(logList);
      
      return logList.iterator();
   }
   
   /** name of the ResourceBundle that loads the message texts. */
   private static final String BUNDLE_NAME = "zenvatia/logging/dispatch/DispatcherLogEvents";
   
   /** Loaded ResourceBundle containing standard message text. */
   public static ResourceBundle messageTexts = null;

   /**
    * This block runs after the "= null" initializer above because it comes later in the source.
    * Moving it above the field would let that initializer wipe the bundle.
    */
   static
   {
      // Dynamically load description text from the resource file for the
      // message text.
      try
      {
         // A missing bundle fails class initialisation, so no instance can exist while
         // messageTexts is null.
         messageTexts = ResourceBundle.getBundle(BUNDLE_NAME);
      }
      catch (MissingResourceException e)
      {
         throw new RuntimeException("Missing resource bundle: " + BUNDLE_NAME);
      }
	}
}

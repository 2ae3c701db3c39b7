package zenvatia.logging.instrumentation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import zenvatia.logging.LogEvent;

/**
 * InstrumentationEvent represents a log or event entry
 * specific to the instrumentation module.
 *
 * <b>Example Usage:</b>
 * <p>
 * Events are obtained from an InstrumentationEventFactory,
 * given their parameters through the setter methods and
 * then logged.
 *
 */
public class InstrumentationEvent extends LogEvent
{
   /** name of the ResourceBundle that loads the message texts. */
   private static final String BUNDLE_NAME =
         "zenvatia/logging/instrumentation/InstrumentationEvents";

   /** Loaded ResourceBundle containing standard message text */
   private static ResourceBundle messageTexts = null;

   /**
    * This runs after the "= null" initializer because it comes later in the source. A missing
    * bundle aborts class loading. Any other exception is only printed, and loading continues with
    * messageTexts still null.
    */
   static
   {
      // Dynamically load description text from the resource file for the
      // message text.
      try
      {
         messageTexts = ResourceBundle.getBundle(BUNDLE_NAME);
      }
      catch (MissingResourceException e)
      {
         e.printStackTrace();
         throw new RuntimeException("Missing resource bundle: " + BUNDLE_NAME);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public InstrumentationEvent(Object source)
   {
      super(source);
   }

   public Iterator getLoggingData()
   {
      // Entry order: messageID, event_type, then one entry per parameter. This class has no
      // description entry.
      List loggingData = new LinkedList();

      loggingData.add("messageID=" + getMessageID());
      loggingData.add("event_type=" + getEventDescription(messageID));

      if (parameters.size() > 0)
      {
         Iterator it = parameters.entrySet().iterator();
         while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            loggingData.add(makeLogEntry((String)entry.getKey(), entry.getValue()));
         }
      }

      return loggingData.iterator();
   }

   public int getLogLevel()
   {
      // Determine log level by messageID
      int logLevel = 40;
      // Same ranges as dispatcher events. Error IDs 100-999 and the negative IDs give 10, warnings
      // 1100-1101 give 20, info IDs 2000-2999 give 30, and debug IDs 3011 and above give 40.
      if (messageID < 1000)
      {
         logLevel = 10;
      }
      else if (messageID < 2000)
      {
         logLevel = 20;
      }
      else if (messageID < 3000)
      {
         logLevel = 30;
      }

      return logLevel;
   }

   /**
    * Get the String descriptor of an event message ID.
    * @param messageID The ID value of an event.
    * @return The describing string of the event.
    */
   public static String getEventDescription(int messageID)
   {
      String eventType;
      try
      {
         // Keys use the "event." prefix, for example "event.2001", not the dispatcher's
         // "event_type.". Unlisted IDs give a placeholder.
         eventType = messageTexts.getString("event." +
            Integer.toString(messageID));
      }
      catch (MissingResourceException e)
      {
         eventType = "<unknown message ID>";
      }

      return eventType;
   }

   /*****************************
    * Parameter Setting Methods *
    *****************************/

   public void setDetails(String details)
   {
      this.addParameter("event_details", details);
   }

   public void setSubComponent(String subcomponent)
   {
      this.addParameter("subcomponent", subcomponent);
   }

   public void setTable(String table)
   {
      this.addParameter("mib_table", table);
   }

   public void setMBean(String mbean, String attribute)
   {
      // Stored as one value "mbean:attribute", for example "Pool:Size".
      this.addParameter("mbean", mbean + ":" + attribute);
   }

   public void setTrap(String trap)
   {
      this.addParameter("trap", trap);
   }

   public void setOID(String oid)
   {
      this.addParameter("object_oid", oid);
   }

   public void setResource(int type, String ip)
   {
      // For example, type 3 and ip "host" give "3(host)".
      String resource = type + "(" + ip + ")";
      this.addParameter("snmp_resource", resource);
   }

}

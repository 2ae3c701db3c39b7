/*
 * Keeps process-wide hook state in static fields: an enabled flag, a map from event type to its
 * registered listeners, and the configurator. initialize loads the configured listener class names
 * and turns hooks on when at least one name is listed. addListener registers listeners whatever
 * the flag says, and broadcastEvent hands an event to the listeners for its type in registration
 * order until one cancels it. Until initialize enables hooks, hasListeners and broadcastEvent
 * report nothing, even for listeners already added.
 */
package zenvatia.util.hook.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;
import zenvatia.util.hook.HookEvent;
import zenvatia.util.hook.HookListener;
import zenvatia.util.hook.HookListenerException;

public class PrivateHookManager
{
    // Singleton Object variables
    private static PrivateHookManager instance = null;

    private static boolean hooksEnabled = false;

    // HashMap keyed on event type that contains ArrayList objects of listeners
    private static HashMap listenerLists = new HashMap();

    private static Configurator configurator = null;

    public static String CONFIG_PARAM_EVENTS_LISTENERS = "cleartrust.hooks.listeners";

    private PrivateHookManager() {
    }
    
    /**
     * Creates the instance on first call; since all state and methods are static, the instance
     * itself carries none.
     */
    public static PrivateHookManager getInstance()
    {
        if (instance == null) {
            instance = new PrivateHookManager();

            return instance;
        }

        return instance;
    }
    
    /**
     * Stores the configurator before reading, so getConfigurationProperties works even when the
     * listener list is absent; a ConfigurationException from the lookup counts as no hooks
     * configured and returns null with hooks left as they were.
     */
    public static String initialize(Configurator config) throws ConfigurationException
    {      
    	configurator = config ;
        List hookList = null ;
        
		try
		{
			hookList = configurator.getListProperty(CONFIG_PARAM_EVENTS_LISTENERS) ;
		}
		catch (ConfigurationException ce)
		{
			// Hooks are not configured - allow to return without error 
			return null ;
		}
        
		return initialize(hookList, config, CONFIG_PARAM_EVENTS_LISTENERS) ;

    }
    
    public static String initialize(List hookList, Configurator config, String paramName) throws ConfigurationException
    {      
    	StringBuffer hookNames = new StringBuffer(64);
        ListIterator li = hookList.listIterator() ;

		while (li.hasNext())
		{
			String className = (String)li.next();
			HookListener hook = null ;

			if (Debug.isActive())
			{
				Debug.println(new StringBuffer().append("Loading hook: ").append(className)
					.toString());
			}

			try
			{
				// Each name must be a HookListener class with a no-argument constructor; any
				// failure, including a failed cast, is wrapped in a ConfigurationException that
				// reports the whole list and the properties file and stops loading the remaining
				// names.
				hook = (HookListener)Class.forName(className).newInstance();
			}
			catch (Exception e)
			{
				String errMsg = "Problem loading hook" ;
				ConfigurationException ce = new ConfigurationException(paramName, hookList.toString(), 
					errMsg, config.getPropertiesFileName()) ;
				ce.initCause(e) ;
				throw ce ;
			}
			if (Debug.isActive())
			{
				Debug.println("Hook loaded.");
			}

			// Names are joined with a trailing separator that the step below trims: ["a.B", "c.D"]
			// gives "a.B, c.D, " and then "a.B, c.D".
			hookNames.append(new StringBuffer().append(className).append(", "));
		}

		// Drop the trailing separator
		if (hookNames.length() >= 2)
			hookNames.setLength(hookNames.length() - 2);

		// An empty list leaves the buffer empty, so the flag is left unchanged and the empty
		// string is returned.
		if (hookNames.length() > 0)
			hooksEnabled = true;
		
		System.out.println(new StringBuffer().append("Loaded hooks: ").append(hookNames).toString());
		
		return hookNames.toString();

    }
    
    /**
     * Creates the list for an event type on first use; the same listener can be added more than
     * once and is then called once per registration.
     */
    public static void addListener(HookListener listener, String eventType)
    {
        ArrayList listenerList = (ArrayList)listenerLists.get(eventType);

        if (listenerList == null)
        {
            listenerList = new ArrayList();

            listenerLists.put(eventType, listenerList);
        }

        listenerList.add(listener);

        Debug.println(new StringBuffer().append("HookListener: ")
                                        .append(listener.getClass().getName())
                                        .append(" registered to listen for event ")
                                        .append(eventType).toString());
    }

    public static boolean hasListeners(String eventType)
    {
        // Keys are only added together with a listener and never removed, so a present key means
        // at least one registration.
        return (hooksEnabled && listenerLists.containsKey(eventType));
    }

    /**
     * Returns true when a listener cancels the event, which skips the listeners after it; returns
     * false when hooks are disabled, nothing listens for the type, or no listener cancels.
     */
    public static boolean broadcastEvent(HookEvent event)
        throws HookListenerException
    {
        if (!hooksEnabled)
            return false;

        ArrayList listenerList = (ArrayList)listenerLists.get(event.getEventType());

        if (listenerList != null)
        {
            Iterator listeners = listenerList.iterator();

            while (listeners.hasNext())
            {
                HookListener listener = (HookListener)listeners.next();

                // A RuntimeException from one listener is logged with its stack trace and the loop
                // moves on, but a HookListenerException propagates to the caller and ends the
                // broadcast.
                try
                {
                    Debug.println(new StringBuffer().append("Broadcasting event: ")
                                                    .append(event.getEventType())
                                                    .append(" to ")
                                                    .append(listener.getClass().getName())
                                                    .toString());

                    if (listener.handleEvent(event))
                    {                        
                        Debug.println(new StringBuffer().append("Event was canceled by hook = ")
                                                        .append(listener.getClass().getName())
                                                        .toString());

                        return true;
                    }
                }
                catch (RuntimeException e)
                {
                    Debug.println(new StringBuffer().append("Event listener ")
                                                    .append(listener.getClass().getName())
                                                    .append(" threw a runtime exception ")
                                                    .append(e.getLocalizedMessage())
                                                    .toString());

					e.printStackTrace() ;
                }
            }
        }

        return false;
    }

    public static String asString()
    {
        StringBuffer buf = new StringBuffer(128);

        buf.append(new StringBuffer().append("PrivateHookManager: ")
                                     .append(hooksEnabled ? "enabled" : "disabled")
                                     .toString());

        // Event types come out in HashMap iteration order, which is unspecified; listeners within
        // a type keep registration order.
        Iterator keys = listenerLists.keySet().iterator();

        while (keys.hasNext())
        {
            String key = (String)keys.next();
            buf.append(new StringBuffer().append("\nListeners for event type: ")
                                         .append(key).toString());

            ArrayList listenerList = (ArrayList)listenerLists.get(key);
            Iterator listeners = listenerList.iterator();

            while (listeners.hasNext())
            {
                HookListener listener = (HookListener)listeners.next();
                buf.append(new StringBuffer().append("\n\t").append(listener.getClass().getName()).toString());
            }
        }

        return buf.toString();
    }
    
    public static Properties getConfigurationProperties()
    {
    	// Null until initialize(Configurator) has been called.
    	return (configurator != null) ? configurator.getProperties() : null ;
    }

}

/*
 * Logs changes in the set of active cookie keys to the "keyclient" debug facility. Each
 * updateKeyLogAddDelete call compares the key ids of the given CookieCryptor list with the ids
 * saved from the previous call, logs removed and added ids, then keeps the new ids for the next
 * call. Nothing is logged unless the facility was active when the logger was built.
 */
package zenvatia.authserver.token;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.util.debug.Debug;

/**
 *  KeyLogger class
 *
 */
public class KeyLogger
{
    public static final String ADD = "Add";
    public static final String DELETE = "Del";

    /**
     * Event names accepted by the two-argument logKeyEvent; any other event string is dropped
     * without logging.
     */
    private static List eventList = new LinkedList();

	private boolean active = false;
	private ArrayList currentKeys;

	static {
		eventList.add(ADD);
		eventList.add(DELETE);
	}

    /**
     * The active flag is fixed here, so turning the facility on later does not enable this
     * instance.
     */
    public KeyLogger() {
        currentKeys = new ArrayList();
        if(Debug.isFacilityActive("keyclient")) {
            active = true;
		    Debug.println("keyclient", "Key event logger activated = " + active);
        }
    }

	public void updateKeyLogAddDelete(ArrayList keyEntries)
	{
		if (!active)
			return;
		logKeyEvent("Updated keyEntries, size = " + keyEntries.size());
		// Keep previous key list for differencing.
        ArrayList previousKeys = currentKeys;

        try {
        // Get a list of currently present key ids.
        currentKeys = new ArrayList(keyEntries.size());
        for (Iterator cryptors = keyEntries.iterator(); cryptors.hasNext(); )
        {
            CookieCryptor cryptor = (CookieCryptor) cryptors.next();
            currentKeys.add(cryptor.getKeyId());
        }

        // This is an N-squared iteration.
        boolean nodiff = true;
        String keyId;

        // Show deleted keys.
        for (Iterator i = previousKeys.iterator(); i.hasNext(); )
        {
            keyId = (String) i.next();
            if (!currentKeys.contains(keyId))
            {
                nodiff = false;
				logKeyEvent(DELETE, keyId);
            }
        }
        // Show added keys.
        for (Iterator i = currentKeys.iterator(); i.hasNext(); )
        {
            keyId = (String) i.next();
            if (!previousKeys.contains(keyId))
            {
                nodiff = false;
				logKeyEvent(ADD, keyId);
            }
        }
        // When no id was added or removed, the full current list is logged instead.
        if (nodiff) {
			logKeyEvent("No change, current list:");
            dumpIds(keyEntries);
        }
        }
        catch (Exception e) {
            if (Debug.isActive()) { Debug.println("keyclient", "Key event log operation failed: " + e.toString() ); }
        }
    }

	public void dumpIds(ArrayList cryptors) 
	{
		if (!active) 
			return;
		logKeyEvent(cryptors.size() + " Current active keys:");
		for (Iterator keys = cryptors.iterator(); keys.hasNext(); )
		{
			CookieCryptor cryptor = (CookieCryptor) keys.next();
			Debug.println("keyclient", " " + cryptor.getKeyId());
		}
	}

	public void logKeyEvent(String event, String keyId) {
		if (eventList.contains(event))
		{
			logKeyEvent(event + " keyId: " + keyId);
		}
	}

	/**
	 * Every logging path ends here, so this active check also covers logKeyEvent(event, keyId).
	 */
	public void logKeyEvent(String message) {
		if (!active) {
			return;
		}
		Debug.println("keyclient", message);
	}
}

package zenvatia.util.hook;

import java.util.Properties;

import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * This class provides static access to the Hook Manager, which broadcasts
 * events to registered listeners that can perform customized processing
 * based on these events.
 */
public class HookManager {
    /**
     * Static facade only; no instances can be created.
     */
    private HookManager() {}

    /**
     * Add a hook listener to the hook manager
     */
    public static void addListener(HookListener listener, String eventType) {
        // Registration is per event type string; the constants on the event classes supply these
        // values.
        PrivateHookManager.addListener(listener, eventType);
    }

    /**
     * Returns the configuration properties of the hook manager.
     */
    public static Properties getConfigurationProperties() {
        return PrivateHookManager.getConfigurationProperties();
    }

}

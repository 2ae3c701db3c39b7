/*
 * Loads the configured property providers and keeps them by name for lookup. initialize builds the
 * shared callback, then for each configured name and class it creates the provider by reflection,
 * initializes it with that callback and registers it. getProvider serves lookups, and the shutdown
 * hook disposes every provider and empties the registry. Both the callback and the registry are
 * static, so they are shared through the single instance.
 */
package zenvatia.authserver.property.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import zenvatia.authserver.AuthorizationAPI;
import zenvatia.authserver.token.TokenManager;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;
import zenvatia.util.property.InitializationException;
import zenvatia.util.property.PropertyProvider;

/**
 * PropertyManager is a singleton class responsible for initializing
 * all the property providers configured.
 */
public class
PropertyManager {

    private static final String PROPERTY_PROVIDERS
        = "cleartrust.property.providers";

    /**
     * Created when the class loads; getInstance always returns this instance.
     */
    private static final PropertyManager propertyManager
        = new PropertyManager();
    /**
     * Null until initialize runs, so getCallback returns null before then.
     */
    private static PropertyCallbackImpl propertyCallback = null;

    private static HashMap providers = new HashMap(10);


    public static PropertyManager
    getInstance() {

        return propertyManager;

    } // getInstance


    /**
     * Any failure stops the loop: providers registered earlier stay in the map and later ones are
     * never loaded. A repeated name replaces the earlier provider in the map but is listed twice
     * in the returned names. A second call swaps the callback but keeps providers already
     * registered.
     */
    public String
    initialize(Configurator configurator, AuthorizationAPI api,
               TokenManager tokenManager)
        throws ConfigurationException, InitializationException {

        propertyCallback = new PropertyCallbackImpl(api, tokenManager);

        StringBuffer providerNames = new StringBuffer(64);
        List providerList
            = configurator.getNestedListProperty(PROPERTY_PROVIDERS);

        // Outer list contains inner lists with provider name and class name
        for (ListIterator i = providerList.listIterator(); i.hasNext(); ) {
            // Each inner list must hold at least two entries, or get throws
            // IndexOutOfBoundsException.
            List aProvider = (List)i.next();
            // Note that we assume the order of values here
            String providerName = (String)aProvider.get(0);
            String className = (String)aProvider.get(1);

            // Instantiate the provider and hand it the callback
            PropertyProvider provider = null;
            if (Debug.isActive())
                Debug.println("Loading provider: " + providerName);
            try {
                // The class needs an accessible no-argument constructor. A class that does not
                // implement PropertyProvider fails the cast with a ClassCastException, which is
                // not wrapped.
                provider
                    = (PropertyProvider)Class.forName(className).newInstance();
            }
            catch (ClassNotFoundException cnfe) {
                throw new InitializationException(cnfe);
            }
            catch (InstantiationException ie) {
                throw new InitializationException(ie);
            }
            catch (IllegalAccessException iae) {
                throw new InitializationException(iae);
            }
            try {
                provider.initialize(propertyCallback);
            }
            catch (RuntimeException re) {
                // A provider's runtime failure during initialization is
                // reported as an InitializationException.
                throw new InitializationException(re);
            }

            if (Debug.isActive())
                Debug.println("Provider loaded.");
            // TODO: Thoroughly validate configuration
            providers.put(providerName, provider);
            providerNames.append(providerName).append(", ");

        }
        // Drops the trailing ", ", e.g. "p1, p2, " becomes "p1, p2". With no providers the
        // names stay empty.
        if (providerNames.length() >= 2)
            providerNames.setLength(providerNames.length() - 2);

        return providerNames.toString();

    } // initialize


    /**
     * Names must match the configured strings exactly, since they are the map keys.
     */
    public PropertyProvider
    getProvider(String providerName)
        throws NoSuchPropertyProviderException {

        PropertyProvider provider
            = (PropertyProvider)providers.get(providerName);
        if (provider == null)
            throw
                new NoSuchPropertyProviderException("No property provider named \"" + providerName + "\" exists.");

        return provider;

    } // getProvider


    /**
     * Each provider is disposed once. Runtime failures are printed only when debugging is active
     * and are otherwise dropped. After the map is cleared, getProvider throws
     * NoSuchPropertyProviderException for every name.
     */
    private void
    finalizeProviders() {

        Set providerSet = providers.keySet();
        Iterator iterator = providerSet.iterator();
        while (iterator.hasNext()) {
            String providerName = (String)iterator.next();
            PropertyProvider provider = (PropertyProvider)providers.get(providerName);
            try {
                provider.dispose();
            }
            catch (RuntimeException re) {
                // A failing provider must not stop the remaining
                // providers from being disposed.
                if (Debug.isActive()) {
                    Debug.println("External property provider " + 
                               providerName + 
                               " threw RuntimeException during shutdown: " + 
                               re.getMessage());
                    re.printStackTrace(Debug.getPrintStream());
                }
            }
        }

        providers.clear();

    } // finalizeProviders


    public PropertyCallbackImpl
    getCallback() {

        return propertyCallback;

    } // getCallback


    /**
     * Returns a new, unstarted thread on each call. It disposes the providers only once the caller
     * registers or starts it, for example with Runtime.addShutdownHook.
     */
    public Thread
    getShutdownHook() {

        Thread hook = new Thread() {
                public void
                run() {

                    finalizeProviders();

                } // run

            }; // new Thread()

        hook.setName("PropertyManagerShutdownHook");

        return hook;

    } // getShutdownHook


} // class PropertyManager

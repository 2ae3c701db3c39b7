/*
 * Loads a store-specific AuthDAFactory by class name through reflection, optionally wraps it in a
 * VirtualFactory based on configuration, and holds it in a process-wide singleton. initialize must
 * run before getInstance or shutdown: it builds a new instance, replacing any earlier one, and
 * then asks the factory to preload its caches. Each public factory getter passes the call to the
 * held factory, so it reaches the VirtualFactory wrapper when virtual mode is on.
 */
package zenvatia.da.auth;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import zenvatia.da.auth.factory.AdministrativeGroupFactory;
import zenvatia.da.auth.factory.AuthDAFactory;
import zenvatia.da.auth.factory.EntitlementFactory;
import zenvatia.da.auth.factory.EntityFactory;
import zenvatia.da.auth.factory.FunctionResourceFactory;
import zenvatia.da.auth.factory.PasswordPolicyFactory;
import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.auth.factory.ResourceGroupFactory;
import zenvatia.da.auth.factory.SmartRuleFactory;
import zenvatia.da.auth.factory.URLResourceFactory;
import zenvatia.da.auth.factory.VirtualFactory;
import zenvatia.da.auth.factory.WebServerFactory;
import zenvatia.da.auth.util.CacheConfigurationData;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.StoreDoesNotExistException;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

/**
 * AuthDA objects serve as a single entry point into the authentication
 * data store.  Use {@link #initialize(String, Configurator)} to
 * initialize the class, and {@link #getInstance} to get an instance.
 * The {@link #shutdown} method should be called upon termination of
 * the program.  Note that this class performs all requisite cache
 * preloading.
 *
 * This class maintains a reference to the appropriate store-
 * specific {@link zenvatia.da.auth.factory.AuthDAFactory}
 * that is used to retrieve objects.  If the data
 * store bundle 'whatever.jar' in the directory 'dist' uses the class
 * 'foo.bar.Baz' for an AuthDAFactory, then one would initialize
 * AuthDA as follows:
 *
 * 	<code>String backendClassName = "foo.bar.Baz";
 * 	// config is some Configurator object
 * 	AuthDA.initialize(backendClassName, config);</code>
 *
 */
public class AuthDA
{
    /**
     * Set only by initialize; getInstance throws until it is assigned.
     */
    private static AuthDA singleton = null;
    public static final int VIRTUAL_MODE_OFF = 1;
    public static final int VIRTUAL_MODE_PURE = 2;
    private AuthDAFactory factory = null;
    /**
     * Stays VIRTUAL_MODE_OFF unless the user_mode setting is "virtual".
     */
    private int virtualMode = VIRTUAL_MODE_OFF;

    protected AuthDA(String storeClassName, Configurator configurator)
	throws ConfigurationException, DataStoreException
    {
	try {
	    // The store driver is loaded by name through reflection.
	    Class factoryClass = Class.forName(storeClassName);
	    Class [] parameterTypes =
	    { Configurator.class
	    };
	    // The driver must declare a public constructor taking exactly one Configurator; if it has
	    // none, NoSuchMethodException is raised and reported below as not being a usable store
	    // driver.
	    Constructor factoryConstructor = factoryClass.getConstructor(parameterTypes);
	    Object [] params = {configurator};
	    // A class that builds but does not implement AuthDAFactory fails on this cast and is
	    // caught as ClassCastException.
	    factory = (AuthDAFactory)factoryConstructor.newInstance(params);
	}
	catch (java.lang.ClassNotFoundException cnfe) {
	    throw new StoreDoesNotExistException
		("The class \"" + storeClassName + "\" does not exist.");
	}
	catch (java.lang.ClassCastException cce) {
	    throw new DataStoreException
		("The class \"" + storeClassName + "\" " +
		 "is not of type AuthDAFactory and therefore " +
		 "cannot be used as a store driver.");
	}
	catch (java.lang.IllegalAccessException iae) {
	    throw new DataStoreException
		("The class \"" + storeClassName + "\" " +
		 "or its constructor is not accessible.");
	}
	catch (java.lang.InstantiationException ie) {
	    throw new DataStoreException
		("The class \"" + storeClassName + "\" " +
		 "cannot be instantiated.  Reason given:  " +
		 ie.getLocalizedMessage());
	}
	catch (java.lang.reflect.InvocationTargetException ite) {
	    // Unwraps the exception thrown inside the driver's constructor. ConfigurationException and
	    // DataStoreException are rethrown unchanged, NoClassDefFoundError keeps its toString text
	    // so the missing class name survives, and anything else is wrapped with its message.
	    Throwable exception = ite.getTargetException();
	    if (Debug.isActive()) exception.printStackTrace();
	    if (exception instanceof ConfigurationException) {
		throw (ConfigurationException)exception;
	    }
	    if (exception instanceof DataStoreException) {
		throw (DataStoreException)exception;
	    }
	    else if (exception instanceof NoClassDefFoundError) {
		throw new DataStoreException(exception.toString());
	    }
	    else {
		throw new DataStoreException(exception.getLocalizedMessage());
	    }
	}
	catch (java.lang.ExceptionInInitializerError eiie) {
	    throw new DataStoreException
		("An exception was thrown while instantiating \"" + storeClassName + "\".  Reason given:  " + eiie.getLocalizedMessage());
	}
	catch (java.lang.NoSuchMethodException nsme) {
	    throw new DataStoreException
		("The class \"" + storeClassName + "\" " +
		 "is not of type AuthDAFactory and therefore " +
		 "cannot be used as a store driver.");
	}

	String virtualSetting = null;
	// A missing or unreadable property is ignored, leaving the setting null and the factory
	// unwrapped.
	try {
	    virtualSetting = configurator.getStringProperty("cleartrust.data.virtual.user_mode");
	} catch (ConfigurationException ignored) {}

	if (virtualSetting != null) {
	    // Matching ignores case. For example, "DAL" keeps the driver factory as is, "Virtual"
	    // wraps it and sets VIRTUAL_MODE_PURE, and "ldap" throws a ConfigurationException naming
	    // the property file.
	    if (virtualSetting.equalsIgnoreCase("dal") || virtualSetting.equalsIgnoreCase("virtual")) {
			if (virtualSetting.equalsIgnoreCase("virtual")) {
		    	// Add in the virtual and always volatile user mode of operation.
	            factory = new VirtualFactory(factory);
		    	virtualMode = VIRTUAL_MODE_PURE;
			}
	    } else {
	        throw new ConfigurationException("cleartrust.data.virtual.user_mode", virtualSetting,
					 "Illegal value: must be either 'dal' or 'virtual'",
					 configurator.getPropertiesFileName());
	    }
	}
    }
    
    public static synchronized AuthDA initialize(String storeClassName,
						 Configurator configurator)
	throws ConfigurationException, DataStoreException
    {
	// The singleton is assigned before preloading, so if preloading throws, getInstance still
	// returns this new instance.
	singleton = new AuthDA(storeClassName, configurator);
	singleton.performCachePreload();
	return singleton;
    }

    public int getVirtualMode() {
	return virtualMode;
    }

    private void performCachePreload() throws DataStoreException {
	factory.performCachePreload();
    }

    /**
     * Shares the class lock with initialize and shutdown, so no caller sees a partly initialized
     * singleton.
     */
    public static synchronized AuthDA getInstance() {
	if (singleton == null) {
	    throw new RuntimeException("AuthDA.initialize(String) must " +
				       "be called first.");
	}
	return singleton;
    }

    public static synchronized void shutdown() {
	// Goes through getInstance, so calling this before initialize throws a RuntimeException.
	getInstance().shutdown1();
    }

    private void shutdown1() {
	factory.shutdown();
    }

    public CacheConfigurationData getCacheConfigurationData() {
	return factory.getCacheConfigurationData();
    }

    public EntitlementFactory getEntitlementFactory() {
	return factory.getEntitlementFactory();
    }

    public EntityFactory getEntityFactory() {
	return factory.getEntityFactory();
    }

    public FunctionResourceFactory getFunctionResourceFactory() {
	return factory.getFunctionResourceFactory();
    }

    public ResourceGroupFactory getResourceGroupFactory() {
	return factory.getResourceGroupFactory();
    }

    public SmartRuleFactory getSmartRuleFactory() {
	return factory.getSmartRuleFactory();
    }

    public URLResourceFactory getURLResourceFactory() {
	return factory.getURLResourceFactory();
    }

    public WebServerFactory getWebServerFactory() {
	return factory.getWebServerFactory();
    }

    public PropertyDefinitionFactory getPropertyDefinitionFactory() {
    return factory.getPropertyDefinitionFactory();
    }

    public AdministrativeGroupFactory getAdministrativeGroupFactory() {
        return factory.getAdministrativeGroupFactory();
    }

    public PasswordPolicyFactory getPasswordPolicyFactory() {
        return factory.getPasswordPolicyFactory();
    }
}

package zenvatia.da.admin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import zenvatia.da.admin.factory.AdminDAFactory;
import zenvatia.da.admin.factory.AdministrativeGroupFactory;
import zenvatia.da.admin.factory.AdministrativeRoleFactory;
import zenvatia.da.admin.factory.AdministrativeUserFactory;
import zenvatia.da.admin.factory.ApplicationFactory;
import zenvatia.da.admin.factory.ApplicationFunctionFactory;
import zenvatia.da.admin.factory.ApplicationURLFactory;
import zenvatia.da.admin.factory.EntitlementFactory;
import zenvatia.da.admin.factory.EntityFactory;
import zenvatia.da.admin.factory.GroupFactory;
import zenvatia.da.admin.factory.OwnedURLFactory;
import zenvatia.da.admin.factory.PasswordPolicyFactory;
import zenvatia.da.admin.factory.PolicyFactory;
import zenvatia.da.admin.factory.PropertyDefinitionFactory;
import zenvatia.da.admin.factory.ResourceFactory;
import zenvatia.da.admin.factory.SearchFactory;
import zenvatia.da.admin.factory.SmartRuleFactory;
import zenvatia.da.admin.factory.UserFactory;
import zenvatia.da.admin.factory.WebServerFactory;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.StoreDoesNotExistException;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

/**
 * AdminDA is a singleton interface for the construction and retrieval of DAO
 * factories.  The initialize method should be be called first
 * (once per application life cycle). After initialize() has been called
 * getInstance() may be called to retrieve a Singleton instance.
 */
public class AdminDA {
    /**
     * Used internally by the singleton pattern
     **/
    private static AdminDA singleton = null;

    /**
     * The admin datasource master factory
     **/
    protected AdminDAFactory factory = null;

    /**
     * Configuration properties relative to the AdminDA are wrapped in an
     * AdminConfigurationData object
     **/
    protected AdminConfigurationData adminConfigurationData = null;


    /**
     * Creates a new AdminDA, instantiating the named store driver factory
     * with the given configurator.
     * @param storeClassName A String qualified name of the class that
     * implements the AdminDAFactory.  In most case it is called something like
     * <code>YourDirectoryAdminDAFactory</code>.
     */
    protected AdminDA (String storeClassName, Configurator configurator)
    throws ConfigurationException, DataStoreException {

        // Configuration is parsed before the store class is loaded, so an invalid property fails
        // before any factory is created.
        adminConfigurationData = new AdminConfigurationData (configurator);

        try{
          // A static initializer failure in the store class surfaces here as
          // ExceptionInInitializerError, handled below.
          Class adminDAFactory = Class.forName(storeClassName);

          // The Configurator Class is looked up once and cached in configuratorClass. The lookup
          // goes through loadClass, which turns ClassNotFoundException into an Error that none of
          // the catches below intercept.
          Class[] parameterTypes = { configuratorClass!=null ? configuratorClass : (configuratorClass=loadClass("zenvatia.util.conf.Configurator")) };
          // getConstructor finds only a public constructor taking exactly one Configurator.
          // Without one, NoSuchMethodException is reported below as an unusable store driver.
          Constructor adminDAFactoryConstructor =
              adminDAFactory.getConstructor(parameterTypes);

          Object[] params = {configurator};
          // The cast runs after construction, so a class that is not an AdminDAFactory is still
          // instantiated before ClassCastException is raised.
          factory = (AdminDAFactory)adminDAFactoryConstructor.newInstance(params);
        }
        catch (ClassNotFoundException cnfe) {
            throw new StoreDoesNotExistException(
               "The class \"" + storeClassName + "\" does not exist.");
        }
        catch (ClassCastException cce) {
            throw new DataStoreException("The class \"" + storeClassName +
                "\" is not of type AdminDAFactory and therefore cannot be used as a store driver.");
        }
        catch (IllegalAccessException iae) {
            throw new DataStoreException("The constructor or \"" +
                storeClassName + "\" is not accessible.");
        }
        catch (InstantiationException ie) {
            throw new DataStoreException("The class \"" + storeClassName +
                "\" cannot be instantiated.  Reason given:  " +
                ie.getLocalizedMessage());
        }
        catch (InvocationTargetException ite) {
            // Unwraps the exception thrown inside the factory constructor. ConfigurationException
            // and DataStoreException are rethrown unchanged so callers see the original type.
            // Anything else is reduced to its message, with the stack trace printed only when
            // Debug is active.
            Throwable exception = ite.getTargetException();
            if (Debug.isActive()) {
                exception.printStackTrace();
            }
            if (exception instanceof ConfigurationException) {
                throw (ConfigurationException)exception;
            }
            else if (exception instanceof DataStoreException) {
                throw (DataStoreException)exception;
            }
            else {
                throw new DataStoreException(exception.getLocalizedMessage());
            }
        }
        catch (ExceptionInInitializerError eiie) {
            throw new DataStoreException("An exception was thrown while instantiating \"" +
               storeClassName+"\".  Reason given:  "+eiie.getLocalizedMessage());
        }
        catch (NoSuchMethodException nsme) {
            throw new DataStoreException("The class \"" + storeClassName +
                "\" is not of type AdminDAFactory and therefore cannot be used as a store driver.");
        }
    }


    /**
     * Creates a new instance of the AdminDA. This method is synchronized so
     * that the member var instance isn't manipulated in critical sections.
     */
    public synchronized static AdminDA initialize (String storeClassName,
    Configurator configuration)
    throws ConfigurationException, DataStoreException {

        // If construction throws, the assignment does not happen and any previous singleton stays
        // in place. A successful call replaces the existing instance; its factory is not shut down
        // here.
        singleton = new AdminDA (storeClassName, configuration);
        // The singleton is assigned before preloading, and the class lock is held throughout.
        // getInstance callers therefore wait until preloading ends, and a runtime failure in
        // preloading leaves the new instance installed.
        singleton.preloadCaches();
        return singleton;
    }

    /**
     * Preloads the factory caches if caching is enabled.
     */
    private void preloadCaches () {
        if (adminConfigurationData.isCachingEnabled()) {
            System.out.println("Caching enabled, preloading objects:");
            factory.preloadCaches();
        }
        else {
            System.out.println("Caching disabled.");
        }
    }


    /**
     * Gets the singleton instance of <code>AdminDA</code>.  A RuntimeException is
     * thrown if the <code>initialize()</code> method has not been called.  This
     * method is synchronized so that the member var singleton isn't manipulated
     * in critical sections.
     * @return A AdminDA reference.
     */
    public synchronized static AdminDA getInstance () {

        if (singleton == null) {
            throw new RuntimeException (
                "AdminDA.initialize(String, Properties) must be called first.");
        }
        return singleton;
    }


    /**
     * Shuts down the singleton instance of the AdminDA object. This method
     * is also synchronized, however it performs no clean up of the singleton.
     */
    public synchronized static void shutdown () {
        // The singleton is not cleared, so getInstance keeps returning the shut-down instance
        // until initialize runs again.
        getInstance ().shutdown1 ();
    }


    /**
     * <code>shutdown1()</code> shuts down the master factory.
     */
    protected void shutdown1 () {
        factory.shutdown();
    }

    /**
     * Retrieves the <code>AdminConfigurationData</code> object instance which
     * contains various properties read from the configuration file.
     */
    public synchronized static AdminConfigurationData
    getAdminConfigurationData () {

        // Throws RuntimeException through getInstance if initialize has not succeeded.
        return getInstance ().getAdminConfigurationData1 ();
    }

    protected AdminConfigurationData getAdminConfigurationData1 () {
        return adminConfigurationData;
    }

    /**
     * Returns the factory responsible for creating administrative group
     * objects.
     */
    public AdministrativeGroupFactory getAdministrativeGroupFactory () {
        // The factory getters are not synchronized and delegate to the master factory on every
        // call; none of them checks that initialize has run.
        return factory.getAdministrativeGroupFactory();
    }

    /**
     * Returns the factory responsible for creating administrative role
     * objects.
     */
    public AdministrativeRoleFactory getAdministrativeRoleFactory () {
        return factory.getAdministrativeRoleFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.AdministrativeUser</code> objects.
     */
    public AdministrativeUserFactory getAdministrativeUserFactory () {
        return factory.getAdministrativeUserFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.Application</code> objects.
     */
    public ApplicationFactory getApplicationFactory () {
        return factory.getApplicationFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.ApplicationFunction</code> objects.
     */
    public ApplicationFunctionFactory getApplicationFunctionFactory () {
        return factory.getApplicationFunctionFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.ApplicationURL</code> objects.
     */
    public ApplicationURLFactory getApplicationURLFactory () {
        return factory.getApplicationURLFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.Entitlement</code> objects.
     */
    public EntitlementFactory getEntitlementFactory () {
        return factory.getEntitlementFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.Entity</code> objects.
     */
    public EntityFactory getEntityFactory () {
        return factory.getEntityFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.Group</code> objects.
     */
    public GroupFactory getGroupFactory () {
        return factory.getGroupFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.OwnedURL</code> objects.
     */
    public OwnedURLFactory getOwnedURLFactory () {
        return factory.getOwnedURLFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.PasswordPolicy</code> objects.
     */
    public PasswordPolicyFactory getPasswordPolicyFactory () {
        return factory.getPasswordPolicyFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.Policy</code> objects.
     */
    public PolicyFactory getPolicyFactory () {
        return factory.getPolicyFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.PropertyDefinition</code> objects.
     */
    public PropertyDefinitionFactory getPropertyDefinitionFactory () {
        return factory.getPropertyDefinitionFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.Resource</code> objects.
     */
    public ResourceFactory getResourceFactory () {
        return factory.getResourceFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>zenvatia.da.Search</code> objects.
     */
    public SearchFactory getSearchFactory () {
        return factory.getSearchFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.SmartRule</code> objects.
     */
    public SmartRuleFactory getSmartRuleFactory () {
        return factory.getSmartRuleFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.User</code> objects.
     */
    public UserFactory getUserFactory () {
        return factory.getUserFactory();
    }

    /**
     * Returns the factory responsible for creating
     * <code>.da.WebServer</code> objects.
     */
    public WebServerFactory getWebServerFactory () {
        return factory.getWebServerFactory();
    }

  /**
   * Filled lazily by the store constructor on first use and reused afterwards.
   */
  static Class configuratorClass;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Keeps the ClassNotFoundException as the cause so the original failure stays visible.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }
}

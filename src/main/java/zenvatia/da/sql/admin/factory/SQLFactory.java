package zenvatia.da.sql.admin.factory;

import java.util.Map;

import zenvatia.da.admin.AdminConfigurationData;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.cache.factory.CachingAdministrativeGroupFactory;
import zenvatia.da.admin.cache.factory.CachingAdministrativeRoleFactory;
import zenvatia.da.admin.cache.factory.CachingPasswordPolicyFactory;
import zenvatia.da.admin.cache.factory.CachingPropertyDefinitionFactory;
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
import zenvatia.da.admin.factory.sort.SortingAdministrativeGroupFactory;
import zenvatia.da.admin.factory.sort.SortingAdministrativeRoleFactory;
import zenvatia.da.admin.factory.sort.SortingPasswordPolicyFactory;
import zenvatia.da.admin.factory.sort.SortingPropertyDefinitionFactory;
import zenvatia.da.admin.factory.sort.SortingSmartRuleFactory;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.util.SQLReservedSequenceFactory;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.da.sql.util.SQLConfiguration;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.da.sql.util.SQLConnectionImpl;
import zenvatia.da.sql.util.SQLEntityConfigurationData;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/**
 * This class provides creation methods for all factories 
 * of the SQL data store.
 *
 */
public class SQLFactory implements AdminDAFactory
{
    /**
     * Data Store name. 
     */
    public static final String STORE_ID = "Testv2";
    
    /**
     * Name of the Sequence used by the SQL Data Store
     */
    private static final String SQL_SEQUENCE_NAME = "SqlSequence";
    
    /**
     * Singleton instance of the SQLFactory.
     */
    private static SQLFactory sqlFactory = null;
    
    /**
     * SQL Configuration object dealing with the connection lists and 
     * SQL configuration data.
     */
    private SQLConfiguration configuration = null;
    
    /**
     * SQL Reserved sequence factory.
     */
    private SQLReservedSequenceFactory sequenceFactory = null;
    
    /**
     * Factory objects.
     */
    private AdministrativeGroupFactory adminGroupFactory = null;
    /**
     * Assigned once in createFactories. Four of these fields are later replaced by wrappers, so
     * the getters return the outermost layer, not the SQL implementation.
     */
    private AdministrativeRoleFactory adminRoleFactory = null;
    private AdministrativeUserFactory adminUserFactory = null;
    private ApplicationFactory appFactory = null;
    private ApplicationFunctionFactory appFuncFactory = null;
    private ApplicationURLFactory appURLFactory = null;
    private EntitlementFactory entitlementFactory = null;
    private EntityFactory entityFactory = null;
    private GroupFactory groupFactory = null;
    private OwnedURLFactory ownedURLFactory = null;
    private PasswordPolicyFactory passwordPolicyFactory = null;
    private PolicyFactory policyFactory = null;
    private PropertyDefinitionFactory propDefFactory = null;
    private ResourceFactory resourceFactory = null;
    private SearchFactory searchFactory = null;
    private SmartRuleFactory smartRuleFactory = null;
    private UserFactory userFactory = null;
    private WebServerFactory webServerFactory = null;

    /**
     * Current sequence of the SQLFactory.
     */
    private Sequence sqlSequence = null;
    
    /**
     * Constructor.
     *
     * @param conf
     *
     * @throws ConfigurationException
     * @throws DataStoreException
     */
    public SQLFactory(Configurator conf) throws ConfigurationException, DataStoreException
    {
        // set up our configuration
        configuration = new SQLConfiguration(conf);

        // set up the sequence
        createSequence();

        // create and cache all the objects we need
        createFactories(conf);

        // set the static sqlFactory instance
        sqlFactory = this;
    }
    
    
    /**
     * Preload necessary caches.
     */
    public void preloadCaches() {
        ((CachingPasswordPolicyFactory)
                ((SortingPasswordPolicyFactory)passwordPolicyFactory).getDelegate()).preloadCaches();
        ((CachingAdministrativeGroupFactory)
                ((SortingAdministrativeGroupFactory)adminGroupFactory).getDelegate()).preloadCaches();
        ((CachingAdministrativeRoleFactory)
                ((SortingAdministrativeRoleFactory)adminRoleFactory).getDelegate()).preloadCaches();
        ((CachingPropertyDefinitionFactory)
                ((SortingPropertyDefinitionFactory)propDefFactory).getDelegate()).preloadCaches();
    }


    /**
     * Return a reference to a internal connection object.
     * 
     * @return Connection
     * @exception DataStoreException when a database connection cannot be
     *            retreived from the database connection map.
     */
    public SQLConnection getSQLConnection() throws DataStoreException {
        // A new SQLConnectionImpl is built on every call and acts as ClientUser.SYSTEM_USER. The
        // callers shown release each connection with free().
        return new SQLConnectionImpl(SQLFactory.STORE_ID, configuration.getStoreConnectionList(), ClientUser.SYSTEM_USER);
    }
    
    /**
     * Return a reference to a internal connection object.
     * 
     * @return Connection
     * @exception DataStoreException when a database connection cannot be
     *            retreived from the database connection map.
     */
    public SQLConnection getSQLConnection(ClientUser client) throws DataStoreException {
        // Same store and connection list as the no-argument form, but the connection carries the
        // given client instead of SYSTEM_USER.
        return new SQLConnectionImpl(SQLFactory.STORE_ID, configuration.getStoreConnectionList(), client);
    }
    
    /**
     * Shuts down the SQL configuration.
     * 
     */
    public void shutdown() {
        // Shuts down the configuration that holds the connection list every new connection draws
        // from.
        configuration.shutdown();
    }

    /**
     * Creates a UniqueIdentifier for the given objectClass.
     *
     * @param objectClassIdentifier Gets an identifier for the object in the data store.
     *
     * @return UniqueIdentifier to be used for accessing the object in the
     *                 data store.
     * @exception zenvatia.da.exception.DataStoreException
     * @see UniqueIdentifier
     */
    public UniqueIdentifier createUniqueIdentifier(int objectClassIdentifier) throws DataStoreException {
        // Each call consumes the next value of sqlSequence. The store id is always STORE_ID.
        return new SQLUniqueIdentifier(objectClassIdentifier, SQLFactory.STORE_ID, sqlSequence.getNext());
    }
    
    /**
     * return a UniqueIdentifier for the given objectClass, composing it of the sequence given.
     *
     * @param objectClassIdentifier Gets an identifier for the object in the data store.
     * @param seq
     * @return UniqueIdentifier  UniqueIdentifier for accessing the object in the data store.
     *
     * @see UniqueIdentifier
     */
    public UniqueIdentifier getUniqueIdentifier(int objectClassIdentifier, long seq) {
        // Unlike createUniqueIdentifier, this consumes no sequence value. The caller supplies seq.
        return new SQLUniqueIdentifier(objectClassIdentifier, SQLFactory.STORE_ID, seq);
    }

    /**
     * Returns the Sequence used by the factory.
     *
     * @return Sequence key table.
     *
     * @see Sequence
     */
    public Sequence getSequence() {
        return sqlSequence;
    }

    /**
     * Creates the Sequence used by the factory.
     */
    private void createSequence() throws DataStoreException {
        // The sequence factory receives this partly built SQLFactory. createSequence runs after
        // configuration is set, so connections can be made, but before createFactories, so every
        // factory getter still returns null at this point.
        sequenceFactory = new SQLReservedSequenceFactory(this);

        try {
            sqlSequence = sequenceFactory.getSequence(SQL_SEQUENCE_NAME);
        } catch (NoSuchEntryException e) {
            // A missing sequence entry is fatal. It surfaces from the constructor as
            // DataStoreException, and the static instance is left unchanged.
            throw new DataStoreException(e.getLocalizedMessage());
        }
    }
    
    /**
     * Creates the Factories used by the SQLFactory.
     *
     * @param conf
     * @throws ConfigurationException
     * @throws DataStoreException
     */
    private void createFactories(Configurator conf) throws ConfigurationException, DataStoreException {
        // Each factory receives this SQLFactory while later fields are still null. A constructor
        // here that asks for a factory created after it gets null.
        adminUserFactory = new SQLAdministrativeUserFactory(this);
        appFactory = new SQLApplicationFactory(this);
        appFuncFactory = new SQLApplicationFunctionFactory(this);
        appURLFactory = new SQLApplicationURLFactory(this);
        entitlementFactory = new SQLEntitlementFactory(this);
        entityFactory = new SQLEntityFactory(this);
        groupFactory = new SQLGroupFactory(this);
        ownedURLFactory = new SQLOwnedURLFactory(this);
        passwordPolicyFactory = new SQLPasswordPolicyFactory(this);
        policyFactory = new SQLPolicyFactory(this);
        resourceFactory = new SQLResourceFactory(this);
        searchFactory = new SQLSearchFactory(this);
        // Smart rules are sorted but never cached.
        smartRuleFactory = new SortingSmartRuleFactory(new SQLSmartRuleFactory(this));
        userFactory = new SQLUserFactory(this);
        webServerFactory = new SQLWebServerFactory(this);
        
        // These three, together with passwordPolicyFactory, are the ones wrapped below. Their
        // fields end up holding the outermost wrapper.
        adminGroupFactory = new SQLAdministrativeGroupFactory(this);
        adminRoleFactory = new SQLAdministrativeRoleFactory(this);
        propDefFactory = new SQLPropertyDefinitionFactory(this);


        // layer caching on top
        AdminConfigurationData adminConfigData = new AdminConfigurationData(conf);
        // Caching is layered only when configuration enables it. The Sorting layer is added either
        // way.
        if (adminConfigData.isCachingEnabled()) {
            adminGroupFactory = new CachingAdministrativeGroupFactory(adminGroupFactory);
            adminRoleFactory = new CachingAdministrativeRoleFactory(adminRoleFactory);
            propDefFactory = new CachingPropertyDefinitionFactory(propDefFactory);
            passwordPolicyFactory = new CachingPasswordPolicyFactory(passwordPolicyFactory);
        }

        // layer sorting (this one needs to be last) atop all these
        passwordPolicyFactory = new SortingPasswordPolicyFactory(passwordPolicyFactory);
        // Sorting is the outermost layer, so it also applies to results served from a cache.
        // preloadCaches unwraps exactly this order, Sorting then Caching, so it may be called only
        // when caching is enabled.
        adminGroupFactory = new SortingAdministrativeGroupFactory(adminGroupFactory);
        adminRoleFactory = new SortingAdministrativeRoleFactory(adminRoleFactory);
        propDefFactory = new SortingPropertyDefinitionFactory(propDefFactory);
    }

    /**
     * Returns the SQL Administrative Group Configuration Data for this factory.
     *
     * @return ConfigurationData  SQL configuration information for the AdministrativeGroup.
     *
     * @see SQLEntityConfigurationData
     */
    public SQLEntityConfigurationData getAdministrativeGroupConfigData() {
        return configuration.getAdministrativeGroupConfigData();
    }
    
    /**
     * Returns the SQL Group Configuration Data for this factory.
     *
     * @return ConfigurationData  SQL configuration information for the Group.
     *
     * @see SQLEntityConfigurationData
     */
    public SQLEntityConfigurationData getGroupConfigData() {
        return configuration.getGroupConfigData();
    }
    
    /**
     * Returns the SQL User Configuration Data for this factory.
     *
     * @return ConfigurationData  SQL configuration information for the User.
     *
     * @see SQLEntityConfigurationData
     */
    public SQLEntityConfigurationData getUserConfigData() {
        return configuration.getUserConfigData();
    }

    /**
     * Get the AdministrativeGroupFactory used by this Factory.
     *
     * @return AdministrativeGroupFactory
     */
    public AdministrativeGroupFactory getAdministrativeGroupFactory() {
        return adminGroupFactory;
    }

    /**
     * Get the AdministrativeRoleFactory used by this Factory.
     *
     * @return AdministrativeRoleFactory
     */
    public AdministrativeRoleFactory getAdministrativeRoleFactory() {
        return adminRoleFactory;
    }

    /**
     * Get the AdministrativeUserFactory used by this Factory.
     *
     * @return AdministrativeUserFactory
     */
    public AdministrativeUserFactory getAdministrativeUserFactory() {
        return adminUserFactory;
    }
    
    /**
     * Get the ApplicationFactory used by this Factory.
     *
     * @return ApplicationFactory
     */
    public ApplicationFactory getApplicationFactory() {
        return appFactory;
    }
    
    /**
     * Get the ApplicationFunctionFactory used by this Factory.
     *
     * @return ApplicationFunctionFactory
     */
    public ApplicationFunctionFactory getApplicationFunctionFactory() {
        return appFuncFactory;
    }
    
    /**
     * Get the ApplicationURLFactory used by this Factory.
     *
     * @return ApplicationURLFactory
     */
    public ApplicationURLFactory getApplicationURLFactory() {
        return appURLFactory;
    }
    
    /**
     * Get the EntitlementFactory used by this Factory.
     *
     * @return EntitlementFactory
     */
    public EntitlementFactory getEntitlementFactory() {
        return entitlementFactory;
    }
    
    /**
     * Get the EntityFactory used by this Factory.
     *
     * @return EntityFactory
     */
    public EntityFactory getEntityFactory() {
        return entityFactory;
    }
    
    /**
     * Get the GroupFactory used by this Factory.
     *
     * @return GroupFactory
     */
    public GroupFactory getGroupFactory() {
        return groupFactory;
    }
    
    /**
     * Get the OwnedURLFactory used by this Factory.
     *
     * @return OwnedURLFactory
     */
    public OwnedURLFactory getOwnedURLFactory() {
        return ownedURLFactory;
    }
    
    /**
     * Get the PasswordPolicyFactory used by this Factory.
     *
     * @return PasswordPolicyFactory
     */
    public PasswordPolicyFactory getPasswordPolicyFactory() {
        return passwordPolicyFactory;
    }

    /**
     * Get the PolicyFactory used by this Factory.
     *
     * @return PolicyFactory
     */
    public PolicyFactory getPolicyFactory() {
        return policyFactory;
    }
    
    /**
     * Get the PropertyDefinitionFactory used by this Factory.
     *
     * @return PropertyDefinitionFactory
     */
    public PropertyDefinitionFactory getPropertyDefinitionFactory() {
        return propDefFactory;
    }
    
    /**
     * Get the ResourceFactory used by this Factory.
     *
     * @return ResourceFactory
     */
    public ResourceFactory getResourceFactory() {
        return resourceFactory;
    }
    
    /**
     * Get the SearchFactory used by this Factory.
     *
     * @return SearchFactory
     */
    public SearchFactory getSearchFactory() {
        return searchFactory;
    }
    
    /**
     * Get the SmartRuleFactory used by this Factory.
     *
     * @return SmartRuleFactory
     */
    public SmartRuleFactory getSmartRuleFactory() {
        return smartRuleFactory;
    }
    
    /**
     * Get the UserFactory used by this Factory.
     *
     * @return UserFactory
     */
    public UserFactory getUserFactory() {
        return userFactory;
    }
    
    /**
     * Get the WebServerFactory used by this Factory.
     *
     * @return WebServerFactory
     */
    public WebServerFactory getWebServerFactory() {
        return webServerFactory;
    }
    
    
    /**
     * Get the singleton instance of the SQLFactory.
     *
     * @return SQLFactory
     */
    public static SQLFactory getSQLFactory() {
        // Returns the most recently constructed instance. It is null until a constructor has
        // completed, because the field is set as the constructor's last step.
        return sqlFactory;
    }
    
    
    /**
     * Get the Connection Map.
     * @return Map
     */
    public Map getConnectionMap() {
        return configuration.getConnectionMap();
    }
}

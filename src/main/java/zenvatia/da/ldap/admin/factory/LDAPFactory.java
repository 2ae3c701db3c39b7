/*
 * Builds the LDAP data-access layer for the administration server. It reads the LDAP
 * configuration, loads the reserved ID sequences, assembles the entity factories and hands out
 * connections to the admin, user, group, auxiliary, policy and liberty stores. The constructor
 * runs in a fixed order: configuration, then sequences, then factories, then the auxiliary-store
 * flag. As a result the sequences are already loaded when each factory is constructed with this
 * instance. Every connection method builds a new LDAPConnection from the shared configuration data
 * plus a connection list, base DN and scope. The last successfully constructed instance is also
 * exposed through a static accessor.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.Map;

import netscape.ldap.LDAPv3;

import zenvatia.da.admin.AdminConfigurationData;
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
import zenvatia.da.admin.factory.sort.SortingAdministrativeUserFactory;
import zenvatia.da.admin.factory.sort.SortingApplicationFactory;
import zenvatia.da.admin.factory.sort.SortingApplicationFunctionFactory;
import zenvatia.da.admin.factory.sort.SortingApplicationURLFactory;
import zenvatia.da.admin.factory.sort.SortingEntitlementFactory;
import zenvatia.da.admin.factory.sort.SortingGroupFactory;
import zenvatia.da.admin.factory.sort.SortingPasswordPolicyFactory;
import zenvatia.da.admin.factory.sort.SortingPropertyDefinitionFactory;
import zenvatia.da.admin.factory.sort.SortingSearchFactory;
import zenvatia.da.admin.factory.sort.SortingSmartRuleFactory;
import zenvatia.da.admin.factory.sort.SortingUserFactory;
import zenvatia.da.admin.factory.sort.SortingWebServerFactory;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.util.LDAPReservedSequenceFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConfiguration;
import zenvatia.da.ldap.util.LDAPConfigurationData;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/**
 * LDAP backed data access factory for the administration server. Provides
 * connections to the configured stores, the reserved sequences and the
 * entity factories.
 * 
 * @see UniqueIdentifier
 */
public class LDAPFactory implements AdminDAFactory {
	/**
	 * Store identifier stamped into every LDAPUniqueIdentifier that createUniqueIdentifier builds,
	 * so all identifiers produced here share it.
	 */
	public static final String STORE_ID = "Testv1";

	/**
	 * Names of sequence entries that createSequences looks up; these four must already exist in
	 * the store, or construction fails with a DataStoreException.
	 */
	private static final String ADMIN_SEQUENCE_NAME = "AdminSequence";
	private static final String APPLICATION_DATA_SEQUENCE_NAME = "ApplicationDataSequence";
	private static final String EXTENDED_ATTRIBUTE_OID_SEQUENCE_NAME = "ExtendedAttributeOID";
	private static final String POLICY_SEQUENCE_NAME = "PolicySequence";

	/**
	 * Unlike the four names above, this sequence is created by createSequences when the lookup
	 * finds no entry.
	 */
	private static final String LIBERTY_SEQUENCE_NAME = "LibertyDataSequence";

	/**
	 * Assigned once in the constructor; supplies the per-store connection lists, the entity
	 * configuration data and the shutdown hook.
	 */
	private LDAPConfiguration configuration = null;

	/**
	 * Global settings read from configuration at construction; passed to every new LDAPConnection
	 * and read by the base-DN and flag getters.
	 */
	private LDAPConfigurationData configurationData = null;

	/**
	 * Built in createSequences with this instance, so it is created only after both configuration
	 * fields are set.
	 */
	private LDAPReservedSequenceFactory sequenceFactory = null;

	/**
	 * oidSequence is always loaded without block reservation; the others reserve a block only when
	 * the application data store is writable.
	 */
	private Sequence oidSequence = null;
	private Sequence adminSequence = null;
	private Sequence applicationDataSequence = null;

	private Sequence policySequence = null;

	private Sequence libertySequence = null;

	/**
	 * Fixed at construction from whether auxiliary user configuration exists; nothing in this
	 * class changes it afterwards.
	 */
	private boolean auxStoreActive = false;

	/**
	 * Holds the most recently constructed instance; it stays null until a constructor reaches its
	 * last line, and a later instance replaces it.
	 */
	private static LDAPFactory ldapFactory = null;

	public LDAPFactory(Configurator configurator) throws ConfigurationException,
			DataStoreException {
		// Both configuration fields must be set before createSequences, because the connection
		// helpers it calls dereference them.
		configuration = new LDAPConfiguration(configurator);
		configurationData = configuration.getConfigurationData();
		// Sequences are loaded before createFactories, so the sequence getters already return
		// loaded values when each factory receives this instance.
		createSequences();
		createFactories(configurator);
		if (getAuxUserConfigData() != null) {
			auxStoreActive = true;
		}
		// Set only after every earlier step succeeded; if the constructor throws, any previous
		// instance stays published.
		ldapFactory = this;
	}

	/**
	 * Wraps the caller's object class id and DN with STORE_ID; the DN is used as given, without
	 * validation here.
	 */
	public UniqueIdentifier createUniqueIdentifier(int objectClassIdentifier,
			String dn) {
		return new LDAPUniqueIdentifier(objectClassIdentifier, STORE_ID, dn);
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 *                                                         *
	 * DATASOURCE Section                                      *
	 *                                                         *
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public LDAPConnection getAdministrativeGroupConnection()
			throws DataStoreException {
		return new LDAPConnection(configurationData, configuration
				.getAdminStoreConnectionList(),
				getAdministrativeGroupConfigData().getBaseDN(),
				getAdministrativeGroupConfigData().getFilterScope());
	}

	/**
	 * Uses the admin group's own DN as the search base but keeps the administrative group filter
	 * scope, so member searches start at that group entry rather than at the configured group
	 * base.
	 */
	public LDAPConnection getAdministrativeGroupMemberListConnection(
			LDAPUniqueIdentifier adminGroup) throws DataStoreException {
		return new LDAPConnection(configurationData, configuration
				.getAdminStoreConnectionList(), adminGroup.getDN(),
				getAdministrativeGroupConfigData().getFilterScope());
	}

	public LDAPConnection getAdministrativeUserConnection()
			throws DataStoreException {
		// Uses the base admin DN with the fixed one-level scope, not a configured filter scope.
		return new LDAPConnection(configurationData, configuration
				.getAdminStoreConnectionList(), getBaseAdminDN(),
				LDAPv3.SCOPE_ONE);
	}

	/**
	 * Creates a new connection per call from the group store list, base DN and scope;
	 * createSequences shows the release pattern of calling free() in a finally block.
	 */
	public LDAPConnection getGroupConnection() throws DataStoreException {
		return new LDAPConnection(configurationData, configuration
				.getGroupStoreConnectionList(), getGroupConfigData()
				.getBaseDN(), getGroupConfigData().getFilterScope());
	}

	public LDAPConnection getGroupConnection(String baseDN)
			throws DataStoreException {
		// A caller-supplied base DN always gets the base scope instead of the configured group filter
		// scope.
		return new LDAPConnection(configurationData, configuration.getGroupStoreConnectionList(), baseDN, LDAPv3.SCOPE_BASE);

	}

	public LDAPConnection getUserConnection() throws DataStoreException {
		return new LDAPConnection(configurationData, configuration
				.getUserStoreConnectionList(),
				getUserConfigData().getBaseDN(), getUserConfigData()
						.getFilterScope());
	}

	public LDAPConnection getUserConnection(String baseDN)
			throws DataStoreException {
		// A caller-supplied base DN always gets the base scope instead of the configured user filter
		// scope.
		return new LDAPConnection(configurationData, configuration.getUserStoreConnectionList(), baseDN, LDAPv3.SCOPE_BASE);
	}

	/**
	 * Unlike getUserConnection(String), this keeps the configured user filter scope for the
	 * caller's base DN instead of forcing base scope.
	 */
	public LDAPConnection getUserSchemaConnection(String baseDN)
			throws DataStoreException {
		return new LDAPConnection(configurationData, configuration.getUserStoreConnectionList(), baseDN,
				getUserConfigData().getFilterScope());
	}

	/**
	 * Dereferences getAuxUserConfigData without a null check, so it needs an auxiliary
	 * configuration (isAuxStoreActive() true); otherwise a NullPointerException is thrown.
	 */
	public LDAPConnection getAuxUserConnection() throws DataStoreException {

		return new LDAPConnection(configurationData, configuration
				.getAuxStoreConnectionList(), getAuxUserConfigData()
				.getBaseDN(), getAuxUserConfigData().getFilterScope());

	}

	public LDAPConnection getAuxUserConnection(String baseDN)
			throws DataStoreException {

		// A caller-supplied base DN always gets the base scope.
		return new LDAPConnection(configurationData, configuration.getAuxStoreConnectionList(), baseDN, LDAPv3.SCOPE_BASE);
	}

	/**
	 * Same store list, base DN and one-level scope as getAdministrativeUserConnection.
	 */
	public LDAPConnection getAdminConnection() throws DataStoreException {
		return new LDAPConnection(configurationData, configuration
				.getAdminStoreConnectionList(), getBaseAdminDN(),
				LDAPv3.SCOPE_ONE);
	}

	/**
	 * Application data lives on the policy store connection list, but searches start at the
	 * application data base DN rather than the policy base DN.
	 */
	public LDAPConnection getApplicationDataConnection()
			throws DataStoreException {
		return new LDAPConnection(configurationData, configuration
				.getPolicyStoreConnectionList(), getBaseApplicationDataDN(),
				LDAPv3.SCOPE_ONE);
	}

	public LDAPConnection getPolicyConnection() throws DataStoreException {
		return new LDAPConnection(configurationData, configuration
				.getPolicyStoreConnectionList(), getBasePolicyDN(),
				LDAPv3.SCOPE_ONE);
	}

	/**
	 * Throws DataStoreException if either the liberty connection list or the liberty base DN is
	 * missing, even when the caller supplies its own dn; the scope is passed through unchanged.
	 */
	public LDAPConnection getLibertyStoreConnection(String dn, int scope)
			throws DataStoreException {
		if (configuration.getLibertyStoreConnectionList() == null
				| getBaseLibertyStoreDN() == null) {
			throw new DataStoreException(
					"Please verify that the identity mapping store parameters are set");
		}
		return new LDAPConnection(configurationData, configuration
				.getLibertyStoreConnectionList(), dn, scope);
	}

	public LDAPConnection getLibertyStoreConnection() throws DataStoreException {
		// Uses the liberty base DN with the fixed one-level scope.
		return getLibertyStoreConnection(getBaseLibertyStoreDN(),
				LDAPv3.SCOPE_ONE);
	}

	/**
	 * Caller's dn with a fixed one-level scope; subject to the same configuration check as the
	 * two-argument form.
	 */
	public LDAPConnection getLibertyStoreConnection(String dn)
			throws DataStoreException {
		return getLibertyStoreConnection(dn, LDAPv3.SCOPE_ONE);
	}

	public boolean isAuxStoreActive() {
		return auxStoreActive;
	}

	/**
	 * Reads the configuration flag directly and does not consult auxStoreActive, so it can report
	 * true even when no auxiliary user configuration exists.
	 */
	public boolean isGlobalCatalogActive() {
		return auxStoreIsGlobalCatalog();
	}

	/**
	 * Uses the separate authentication connection list, but the same base DN and filter scope as
	 * getUserConnection.
	 */
	public LDAPConnection getAuthenticationConnection()
			throws DataStoreException {
		return new LDAPConnection(configurationData, configuration
				.getUserAuthenticationConnectionList(), getUserConfigData()
				.getBaseDN(), getUserConfigData().getFilterScope());
	}

	/**
	 * Like getAuxUserConnection, this needs auxiliary user configuration to be present or it fails
	 * on the null config data.
	 */
	public LDAPConnection getAuxAuthenticationConnection()
			throws DataStoreException {
		return new LDAPConnection(configurationData, configuration
				.getAuxAuthenticationConnectionList(), getAuxUserConfigData()
				.getBaseDN(), getAuxUserConfigData().getFilterScope());

	}

	/**
	 * Delegates entirely to the configuration; the sequences and factories held here are not
	 * touched.
	 */
	public void shutdown() {
		this.configuration.shutdown();
	}

	/**
	 * The sequence getters return instances assigned during construction; createSequences either
	 * sets all five or throws.
	 */
	public Sequence getAdminSequence() {
		return adminSequence;
	}

	public Sequence getApplicationDataSequence() {
		return applicationDataSequence;
	}

	public Sequence getOIDSequence() {
		return oidSequence;
	}

	public Sequence getPolicySequence() {
		return policySequence;
	}

	public Sequence getLibertyDataSequence() {
		return libertySequence;
	}

	/**
	 * Loads the five sequences after first checking whether the application data store accepts
	 * writes, since block reservation depends on it.
	 */
	private void createSequences() throws DataStoreException {
		sequenceFactory = new LDAPReservedSequenceFactory(this);

		// The initial true is always overwritten below; a read-only application data connection
		// turns reservation off for every sequence except the OID one, which never reserves.
		boolean reserveBlock = true;
		LDAPConnection connection = getApplicationDataConnection();
		try {
			reserveBlock = !connection.isReadOnly();
		} finally {
			// Releases the probe connection even if isReadOnly throws, so the check never leaks a
			// connection.
			connection.free();
		}

		try {
			adminSequence = sequenceFactory.getSequence(ADMIN_SEQUENCE_NAME,
					reserveBlock);
			applicationDataSequence = sequenceFactory.getSequence(
					APPLICATION_DATA_SEQUENCE_NAME, reserveBlock);
			// Passed false regardless of reserveBlock, so OID values are never handed out in
			// reserved blocks.
			oidSequence = sequenceFactory.getSequence(
					EXTENDED_ATTRIBUTE_OID_SEQUENCE_NAME, false);
			policySequence = sequenceFactory.getSequence(POLICY_SEQUENCE_NAME,
					reserveBlock);
		} catch (NoSuchEntryException e) {
			// A missing admin, application data, OID or policy sequence keeps only the message and
			// makes the constructor fail with DataStoreException.
			throw new DataStoreException(e.getLocalizedMessage());
		}

		try {
			libertySequence = sequenceFactory.getSequence(
					LIBERTY_SEQUENCE_NAME, reserveBlock);
		} catch (NoSuchEntryException nse) {
			// The liberty sequence alone is created on demand; createSequence receives no
			// reserveBlock flag.
			try {
				libertySequence = sequenceFactory
						.createSequence(LIBERTY_SEQUENCE_NAME);
			} catch (DuplicateEntryException dee) {
				// A duplicate entry reported during creation becomes a DataStoreException carrying
				// only its message.
				throw new DataStoreException(dee.getLocalizedMessage());
			}
		}
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *                                                        *
	 * Configuration Information                              *
	 *                                                        *
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	public LDAPEntityConfigurationData getAdministrativeGroupConfigData() {
		// Configuration getters read through to the underlying configuration on each call and
		// cache nothing here.
		return configuration.getAdministrativeGroupConfigData();
	}

	public LDAPEntityConfigurationData getGroupConfigData() {
		return configuration.getGroupConfigData();
	}

	public LDAPEntityConfigurationData getUserConfigData() {
		return configuration.getUserConfigData();
	}

	/**
	 * Returns null when no auxiliary user store is configured; the constructor uses that null to
	 * leave auxStoreActive false.
	 */
	public LDAPEntityConfigurationData getAuxUserConfigData() {
		return configuration.getAuxUserConfigData();
	}

	public String getBaseAdminDN() {
		return configurationData.getBaseAdminDN();
	}

	public String getBaseApplicationDataDN() {
		return configurationData.getBaseApplicationDataDN();
	}

	public String getBasePolicyDN() {
		return configurationData.getBasePolicyDN();
	}

	public String getBaseLibertyStoreDN() {
		return configurationData.getBaseLibertyStoreDN();
	}

	public String getEntitlementMember() {
		return configurationData.getEntitlementMember();
	}

	public boolean showSearchProfiling() {
		return configurationData.showSearchProfiling();
	}

	public boolean canServerSideSort() {
		return configurationData.canServerSideSort();
	}

	public boolean authenticateWithBind() {
		return configurationData.authenticateWithBind();
	}

	public boolean useDynamicAuxClasses() {
		return configurationData.useDynamicAuxClasses();
	}

	public boolean onlyUseMemberOfAttribute() {
		return configurationData.onlyUseMemberOfAttribute();
	}

	public boolean auxStoreIsGlobalCatalog() {
		return configurationData.auxStoreIsGlobalCatalog();
	}

	public boolean specialCharsEnabled() {
		return configurationData.specialCharsEnabled();
	}

	public boolean useAltGroupSearch() {
		return configurationData.useAltGroupSearch();
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *                                                        *
	 * Factory Methods                                        *
	 *                                                        *
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	private AdministrativeGroupFactory adminGroupFactory = null;
	/**
	 * Assigned only in createFactories; the admin group, admin role, password policy and property
	 * definition fields are reassigned there as each decorator layer is added.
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
	 * Builds each factory around an LDAP implementation bound to this instance. Most are wrapped
	 * once in a sorting decorator; four can also gain a caching layer. The caching layer sits
	 * between the LDAP factory and the sorting wrapper when enabled, so the chain is Sorting, then
	 * Caching, then LDAP, or just Sorting, then LDAP.
	 */
	private void createFactories(Configurator configurator)
			throws ConfigurationException, DataStoreException {

		// These factories get sorting directly around the LDAP implementation, with no caching
		// layer in either mode.
		adminUserFactory = new SortingAdministrativeUserFactory(
				new LDAPAdministrativeUserFactory(this));
		appFactory = new SortingApplicationFactory(new LDAPApplicationFactory(
				this));
		appFuncFactory = new SortingApplicationFunctionFactory(
				new LDAPApplicationFunctionFactory(this));
		appURLFactory = new SortingApplicationURLFactory(
				new LDAPApplicationURLFactory(this));
		entitlementFactory = new SortingEntitlementFactory(
				new LDAPEntitlementFactory(this));
		// Entity, owned URL, policy and resource factories are used bare, with neither sorting nor
		// caching.
		entityFactory = new LDAPEntityFactory(this);
		groupFactory = new SortingGroupFactory(new LDAPGroupFactory(this));
		ownedURLFactory = new LDAPOwnedURLFactory(this);
		passwordPolicyFactory = new LDAPPasswordPolicyFactory(this);
		policyFactory = new LDAPPolicyFactory(this);
		propDefFactory = new LDAPPropertyDefinitionFactory(this);
		resourceFactory = new LDAPResourceFactory(this);
		searchFactory = new SortingSearchFactory(new LDAPSearchFactory(this));
		smartRuleFactory = new SortingSmartRuleFactory(
				new LDAPSmartRuleFactory(this));
		userFactory = new SortingUserFactory(new LDAPUserFactory(this));
		webServerFactory = new SortingWebServerFactory(new LDAPWebServerFactory(
				this));

		// Default use the non-caching functions
		adminGroupFactory = new LDAPAdministrativeGroupFactory(this);
		adminRoleFactory = new LDAPAdministrativeRoleFactory(this);

		// Caching is decided once here from the same configurator; the flag is not stored, so
		// later code must infer it from the wrapper types.
		AdminConfigurationData adminData = new AdminConfigurationData(
				configurator);
		// Only these four factories have caching wrappers; the decorator is applied before sorting
		// so that sorting stays outermost.
		if (adminData.isCachingEnabled()) {
			// only wrap the ones which can cache
			passwordPolicyFactory = new CachingPasswordPolicyFactory(
					passwordPolicyFactory);
			adminGroupFactory = new CachingAdministrativeGroupFactory(
					adminGroupFactory);
			adminRoleFactory = new CachingAdministrativeRoleFactory(
					adminRoleFactory);
			propDefFactory = new CachingPropertyDefinitionFactory(propDefFactory);
		}

		// wrap the remaining factories with sorting
		passwordPolicyFactory = new SortingPasswordPolicyFactory(
				passwordPolicyFactory);

		// Sorting is applied last, so these fields always hold a sorting wrapper, which
		// preloadCaches relies on when it unwraps them.
		adminGroupFactory = new SortingAdministrativeGroupFactory(
				adminGroupFactory);
		adminRoleFactory = new SortingAdministrativeRoleFactory(adminRoleFactory);

		propDefFactory = new SortingPropertyDefinitionFactory(propDefFactory);

	}

	/**
	 * Precondition: caching was enabled when the factories were built. Otherwise each delegate is
	 * the plain LDAP factory, and the first cast throws ClassCastException before any cache loads.
	 */
	public void preloadCaches() {

		// Unwraps the outer sorting layer with getDelegate to reach the caching layer beneath it;
		// the same two-step cast repeats for each cached factory.
		CachingPasswordPolicyFactory cppf = (CachingPasswordPolicyFactory) ((SortingPasswordPolicyFactory) passwordPolicyFactory)
				.getDelegate();
		cppf.preloadCaches();

		CachingAdministrativeGroupFactory capgf = (CachingAdministrativeGroupFactory) ((SortingAdministrativeGroupFactory) adminGroupFactory)
				.getDelegate();
		capgf.preloadCaches();

		CachingAdministrativeRoleFactory carf = (CachingAdministrativeRoleFactory) ((SortingAdministrativeRoleFactory) adminRoleFactory)
				.getDelegate();
		carf.preloadCaches();

		CachingPropertyDefinitionFactory copdf = (CachingPropertyDefinitionFactory) ((SortingPropertyDefinitionFactory) propDefFactory)
				.getDelegate();
		copdf.preloadCaches();

	}

	/**
	 * Returns the fully layered factory, so callers get sorting and, when enabled, caching without
	 * knowing about the wrappers.
	 */
	public AdministrativeGroupFactory getAdministrativeGroupFactory() {
		return adminGroupFactory;
	}

	public AdministrativeRoleFactory getAdministrativeRoleFactory() {
		return adminRoleFactory;
	}

	public AdministrativeUserFactory getAdministrativeUserFactory() {
		return adminUserFactory;
	}

	public ApplicationFactory getApplicationFactory() {
		return appFactory;
	}

	public ApplicationFunctionFactory getApplicationFunctionFactory() {
		return appFuncFactory;
	}

	public ApplicationURLFactory getApplicationURLFactory() {
		return appURLFactory;
	}

	public EntitlementFactory getEntitlementFactory() {
		return entitlementFactory;
	}

	public EntityFactory getEntityFactory() {
		return entityFactory;
	}

	public GroupFactory getGroupFactory() {
		return groupFactory;
	}

	public OwnedURLFactory getOwnedURLFactory() {
		return ownedURLFactory;
	}

	public PasswordPolicyFactory getPasswordPolicyFactory() {
		return passwordPolicyFactory;
	}

	public PolicyFactory getPolicyFactory() {
		return policyFactory;
	}

	public PropertyDefinitionFactory getPropertyDefinitionFactory() {
		return propDefFactory;
	}

	public ResourceFactory getResourceFactory() {
		return resourceFactory;
	}

	public SearchFactory getSearchFactory() {
		return searchFactory;
	}

	public SmartRuleFactory getSmartRuleFactory() {
		return smartRuleFactory;
	}

	public UserFactory getUserFactory() {
		return userFactory;
	}

	public WebServerFactory getWebServerFactory() {
		return webServerFactory;
	}

	/**
	 * Returns null until some instance finishes construction; after several constructions it
	 * returns the latest one.
	 */
	public static LDAPFactory getLDAPFactory() {
		return ldapFactory;
	}

	/**
	 * Passes the configuration's connection map through unchanged, as a raw Map.
	 */
	public Map getConnectionMap() {
		return configuration.getConnectionMap();
	}
}

/*
 * Reads the global LDAP settings under a property prefix once, in the constructor, into fields
 * exposed by getters: base DNs, feature switches, entitlement attribute names, a cache flush
 * threshold and sets of LDAP result codes. The code sets are tested with the has… methods, which
 * box the code as an Integer and check membership. Which defaults those sets start from depends on
 * hunt failover mode, so huntFailoverEnabled is read before any of them.
 */
package zenvatia.da.ldap.util;

import java.util.ArrayList;
import java.util.List;

import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

public class LDAPConfigurationData implements LDAPConfigurationParameters {

  protected String baseAdminDN = null;
  public String getBaseAdminDN() { return baseAdminDN; }
  
  protected String baseApplicationDataDN = null;
  public String getBaseApplicationDataDN() { return baseApplicationDataDN; }
  
  protected String basePolicyDN = null;
  public String getBasePolicyDN() { return basePolicyDN; }

  protected String baseLibertyStoreDN = null;
  public String getBaseLibertyStoreDN() { return baseLibertyStoreDN; }
  
  protected boolean showSearchProfiling = false;
  public boolean showSearchProfiling() { return showSearchProfiling; }

  protected boolean canServerSideSort = false;
  public boolean canServerSideSort() { return canServerSideSort; }

  protected boolean authenticateWithBind = false;
  public boolean authenticateWithBind() { return authenticateWithBind; }
  
  protected boolean useDynamicAuxClasses = true;
  public boolean useDynamicAuxClasses() { return useDynamicAuxClasses; }

  protected boolean onlyUseMemberOfAttribute = false;
  public boolean onlyUseMemberOfAttribute() { return onlyUseMemberOfAttribute; }

  protected boolean auxStoreIsGlobalCatalog = false;
  public boolean auxStoreIsGlobalCatalog() { return auxStoreIsGlobalCatalog; }

  protected boolean huntFailoverEnabled = false;
  public boolean isHuntFailoverEnabled() { return huntFailoverEnabled; }
  
  protected boolean enableSpecialChars = false;
  public boolean specialCharsEnabled() { return enableSpecialChars; }
  
  protected List huntReadExceptionList = null;
  /**
   * Membership uses Integer equality, so for example hasHuntReadException(32) is true exactly when
   * 32 is in the loaded list.
   */
  public boolean hasHuntReadException( int exceptionCode ) {
    return huntReadExceptionList.contains( new Integer( exceptionCode ) );
  }

  protected List huntCompareExceptionList = null;
  public boolean hasHuntCompareException( int exceptionCode ) {
    return huntCompareExceptionList.contains( new Integer( exceptionCode ) );
  }

  protected List huntSearchExceptionList = null;
  public boolean hasHuntSearchException( int exceptionCode ) {
    return huntSearchExceptionList.contains( new Integer( exceptionCode ) );
  }

  protected List failoverReadExceptionList = null;
  public boolean hasFailoverReadException( int exceptionCode ) {
    return failoverReadExceptionList.contains( new Integer( exceptionCode ) );
  }

  protected List failoverCompareExceptionList = null;
  public boolean hasFailoverCompareException( int exceptionCode ) {
    return failoverCompareExceptionList.contains( new Integer( exceptionCode ) );
  }

  protected List failoverSearchExceptionList = null;
  public boolean hasFailoverSearchException( int exceptionCode ) {
    return failoverSearchExceptionList.contains( new Integer( exceptionCode ) );
  }
  
  protected List connectionRelatedExceptionList = null;
  public boolean hasConnectionRelatedException( int exceptionCode ) {
    return connectionRelatedExceptionList.contains( new Integer( exceptionCode ) );
  }

  /**
   * This field is per instance, so each configuration keeps its own threshold.
   */
  protected long flushServerCacheThreshold = DEFAULT_FLUSH_SERVER_CACHE_THRESHOLD;
  public long getFlushServerCacheThreshold() { return flushServerCacheThreshold; }

  protected String entMember = "member";
  public String getEntitlementMember( ) { return entMember; }
  
  protected String entMemberBackReference = null;
  public String getEntitlementMemberBackReference() { return entMemberBackReference; }

  protected boolean altGroupSearch = false;
  public boolean useAltGroupSearch() { return altGroupSearch;  }
  
  /**
   * Not for use; a Configurator is required.
   */
  private LDAPConfigurationData() {
  }


  /**
   * Package-private; LDAPConfiguration calls it with prefix cleartrust.data.ldap, giving keys such
   * as cleartrust.data.ldap.admin.basedn. The admin, application data and policy base DNs are read
   * without a default, while the identity mapping DN and the back-reference attribute fall back to
   * NULL_STR.
   */
  LDAPConfigurationData( Configurator configurator,
                         String propertyPrefix  )
  throws ConfigurationException {

    baseAdminDN  = configurator.getStringProperty(
       propertyPrefix + ".admin" + ".basedn" );

    baseApplicationDataDN = configurator.getStringProperty(
      propertyPrefix + ".applicationdata" + ".basedn" );
    
    basePolicyDN = configurator.getStringProperty(
      propertyPrefix + ".policy" + ".basedn" );

    baseLibertyStoreDN = configurator.getStringProperty(
      propertyPrefix + ".identity_mapping_store" + 
      ".basedn", NULL_STR );
    
    showSearchProfiling = configurator.getBooleanProperty(
      propertyPrefix + ".show_search_profiling", false );
    
    canServerSideSort = configurator.getBooleanProperty(
      propertyPrefix + ".server_side_sorting", false);

    authenticateWithBind = configurator.getBooleanProperty(
      propertyPrefix + ".password.validate_with_connect", false);

    useDynamicAuxClasses = configurator.getBooleanProperty(
      propertyPrefix + ".use_dynamic_aux_classes", true);

    onlyUseMemberOfAttribute = configurator.getBooleanProperty(
      propertyPrefix + ".only_use_memberof_attribute", false);

    auxStoreIsGlobalCatalog = configurator.getBooleanProperty(
      propertyPrefix + ".auxstore_is_globalcatalog", false); 

    altGroupSearch = configurator.getBooleanProperty(
      propertyPrefix + ".use_alternative_group_search", false);
    
    // Falls back to "member", the same value the field starts with.
    entMember = configurator.getStringProperty( propertyPrefix + ".entitlement.member",
                                                "member" );
    
    entMemberBackReference = configurator.getStringProperty( propertyPrefix + ".entitlement.member" +
                                                             ".back-reference",
                                                             NULL_STR );

    // Must come before the loadExceptionList calls below, which read this flag through
    // isHuntFailoverEnabled.
    huntFailoverEnabled = configurator.getBooleanProperty(
      propertyPrefix + ".hunt_failover_enabled", false);
    enableSpecialChars = configurator.getBooleanProperty(
      propertyPrefix + ".enable_special_chars", false);
    
    flushServerCacheThreshold = configurator.getPositiveLongProperty(
      propertyPrefix + ".flushServerCacheThreshold", DEFAULT_FLUSH_SERVER_CACHE_THRESHOLD);

    huntReadExceptionList = loadExceptionList( configurator,
      propertyPrefix + ".read_hunt_code", DEFAULT_HUNT_READ_EXCEPTION_CODES );

    huntCompareExceptionList = loadExceptionList( configurator, 
      propertyPrefix + ".compare_hunt_code", DEFAULT_HUNT_COMPARE_EXCEPTION_CODES );

    huntSearchExceptionList = loadExceptionList( configurator, 
      propertyPrefix + ".search_hunt_code", DEFAULT_HUNT_SEARCH_EXCEPTION_CODES );

    failoverReadExceptionList = loadExceptionList( configurator, 
      propertyPrefix + ".read_failover_code", DEFAULT_FAILOVER_READ_EXCEPTION_CODES );

    failoverCompareExceptionList = loadExceptionList( configurator, 
      propertyPrefix + ".compare_failover_code", DEFAULT_FAILOVER_COMPARE_EXCEPTION_CODES );

    failoverSearchExceptionList = loadExceptionList( configurator, 
      propertyPrefix + ".search_failover_code", DEFAULT_FAILOVER_SEARCH_EXCEPTION_CODES );

    
    connectionRelatedExceptionList = loadExceptionList( configurator, 
      propertyPrefix + ".connection_related_codes", DEFAULT_CONNECTION_RELATED_EXCEPTION_CODES );
  }


/**
 * Builds a fallback list and passes it to getIntListProperty for property. With hunt failover off
 * the fallback holds defaultValues; with it on the fallback is empty. Example: hunt off and
 * read_hunt_code unset gives DEFAULT_HUNT_READ_EXCEPTION_CODES; hunt on and unset gives an empty
 * list, so hasHuntReadException is false for every code. The same holds for the failover and
 * connection-related lists.
 */
protected List loadExceptionList( Configurator configurator, String property, int[] defaultValues ) throws ConfigurationException {
  
  List exceptionList = new ArrayList();
  
  if( !isHuntFailoverEnabled() ) {
    for( int i = 0; i < defaultValues.length; i++ ) {
      exceptionList.add( new Integer( defaultValues[i] ));
    }
  }

  // The list returned by the configurator replaces the fallback list built above.
  exceptionList = configurator.getIntListProperty( property, exceptionList );
  
  return exceptionList;
}

}

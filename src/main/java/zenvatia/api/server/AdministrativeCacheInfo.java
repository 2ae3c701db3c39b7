/*
 * Reports size and load-queue figures for four administrative caches to the instrumentation layer.
 * The constructor reaches each caching factory by unwrapping the sorting factory that AdminDA
 * hands out. The lookup methods pick one of the four caches by a case-insensitive name. Every
 * method first checks that caching is enabled in the admin configuration, and otherwise returns 0,
 * null or an empty map.
 */
package zenvatia.api.server;

import java.util.HashMap;
import java.util.Map;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.cache.factory.CachingAdministrativeGroupFactory;
import zenvatia.da.admin.cache.factory.CachingAdministrativeRoleFactory;
import zenvatia.da.admin.cache.factory.CachingPasswordPolicyFactory;
import zenvatia.da.admin.cache.factory.CachingPropertyDefinitionFactory;
import zenvatia.da.admin.factory.sort.SortingAdministrativeGroupFactory;
import zenvatia.da.admin.factory.sort.SortingAdministrativeRoleFactory;
import zenvatia.da.admin.factory.sort.SortingPasswordPolicyFactory;
import zenvatia.da.admin.factory.sort.SortingPropertyDefinitionFactory;
import zenvatia.instrumentation.mbeans.impl.CacheInfo;
import zenvatia.instrumentation.util.LoadMeasureQueue;

/**
 * The AdministrativeCacheInfo class extends CacheInfo to provide MBeans
 * information regarding the various administrative caches.
 * 
 * 
 */
public class AdministrativeCacheInfo extends CacheInfo {

	//Variable specific to Admin Cache 
	private AdminDA adminDA;
	/**
	 * All four fields stay null unless AdminDA existed and caching was enabled when this object
	 * was built.
	 */
	private CachingAdministrativeGroupFactory adminGroup = null;
	private CachingPasswordPolicyFactory 	  passwordPolicy = null;
	private CachingPropertyDefinitionFactory  propDefinition = null;
	private CachingAdministrativeRoleFactory  adminRole = null;

	public AdministrativeCacheInfo(){
		adminDA = AdminDA.getInstance();
		// The casts assume each factory from AdminDA is a sorting factory whose delegate is a
		// caching factory; otherwise a ClassCastException is thrown during construction.
		if(adminDA != null && AdminDA.getAdminConfigurationData().isCachingEnabled()){
			adminGroup = (CachingAdministrativeGroupFactory)
						((SortingAdministrativeGroupFactory)adminDA.getAdministrativeGroupFactory()).getDelegate();
			passwordPolicy = (CachingPasswordPolicyFactory)
						((SortingPasswordPolicyFactory)adminDA.getPasswordPolicyFactory()).getDelegate();
			propDefinition = (CachingPropertyDefinitionFactory)
						((SortingPropertyDefinitionFactory)adminDA.getPropertyDefinitionFactory()).getDelegate();
			adminRole = (CachingAdministrativeRoleFactory)
						((SortingAdministrativeRoleFactory)adminDA.getAdministrativeRoleFactory()).getDelegate();

		}
	}

	
	/**
	 * Matches the name case-insensitively, so password_policy_cache also selects the password
	 * policy cache, and returns that cache's entry count; an unknown name leaves the result at 0.
	 */
	public int getSize(String cacheName){
		int returnValue = 0;
		// The flag is read again on every call, but the fields were filled only at construction,
		// so this branch relies on caching having been enabled then too.
		if(AdminDA.getAdminConfigurationData().isCachingEnabled()){
			if(cacheName.equalsIgnoreCase("ADMINISTRATIVE_GROUP_CACHE"))
					returnValue = adminGroup.getCacheSize();
			else if(cacheName.equalsIgnoreCase("ADMINISTRATIVE_ROLE_CACHE"))
					returnValue = adminRole.getCacheSize();
			else if(cacheName.equalsIgnoreCase("PASSWORD_POLICY_CACHE"))
					returnValue = passwordPolicy.getCacheSize();
			else if(cacheName.equalsIgnoreCase("PROPERTY_DEFINITION_CACHE"))
					returnValue = propDefinition.getCacheSize();
		}
		return returnValue;
	}
	
	
	/**
	 * Uses the same name matching as getSize and passes type through to the chosen cache's
	 * getCurrentQueue; it returns null for an unknown name or when caching is off.
	 */
	public LoadMeasureQueue currentCacheQ(String cacheName, int type){
		LoadMeasureQueue loadObj = null;
		if(AdminDA.getAdminConfigurationData().isCachingEnabled()){
			if(cacheName.equalsIgnoreCase("ADMINISTRATIVE_GROUP_CACHE"))
					loadObj = adminGroup.getCurrentQueue(type);
			else if(cacheName.equalsIgnoreCase("ADMINISTRATIVE_ROLE_CACHE"))
					loadObj = adminRole.getCurrentQueue(type);
			else if(cacheName.equalsIgnoreCase("PASSWORD_POLICY_CACHE"))
					loadObj = passwordPolicy.getCurrentQueue(type);
			else if(cacheName.equalsIgnoreCase("PROPERTY_DEFINITION_CACHE"))
					loadObj = propDefinition.getCurrentQueue(type);
		}
		return loadObj;
	}	
		
	/**
	 * Builds one entry per cache under its upper-case name, each value coming from the inherited
	 * prepareCacheInfoList; with caching off the map is empty rather than null.
	 */
	public Map getCacheInfo(){
		Map cacheMap = new HashMap();
		if(AdminDA.getAdminConfigurationData().isCachingEnabled()){
			cacheMap.put("ADMINISTRATIVE_GROUP_CACHE", prepareCacheInfoList("ADMINISTRATIVE_GROUP_CACHE"));
			cacheMap.put("PASSWORD_POLICY_CACHE", prepareCacheInfoList("PASSWORD_POLICY_CACHE"));
			cacheMap.put("PROPERTY_DEFINITION_CACHE", prepareCacheInfoList("PROPERTY_DEFINITION_CACHE"));
			cacheMap.put("ADMINISTRATIVE_ROLE_CACHE", prepareCacheInfoList("ADMINISTRATIVE_ROLE_CACHE"));
		}
		return cacheMap;
	}	

}

/*
 * Keeps an authentication entity's name, properties, standard attributes and password and lockout
 * state, and sends its static lookups to the EntityFactory held by AuthDA. A subclass fills
 * propertyMap with Lists and then calls initSpecialPropertyMaps, which caches standard attributes,
 * stores values in unwrapped form and sorts definitions into internal, external, exportable and
 * boolean groups. Property reads look in propertyMap, then the per-entity BitBucket of booleans,
 * then external PropertyProviders found through PropertyManager, and cache cacheable results.
 * Failed logins go either to the subclass's saveFailedCount or to saveInMemoryFailedCount,
 * depending on the static read-only flag. The administrative group's password policy governs
 * lockout and expiry.
 */
package zenvatia.da.auth;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zenvatia.authserver.property.impl.NoSuchPropertyProviderException;
import zenvatia.authserver.property.impl.PropertyManager;
import zenvatia.da.auth.factory.EntityFactory;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.password.HashLibrary;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.logging.auth.UserActivityEventIDs;
import zenvatia.util.data.AuthenticationEvent;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.data.DataUpdateListener;
import zenvatia.util.debug.Debug;
import zenvatia.util.property.PropertyException;
import zenvatia.util.property.PropertyProvider;

public abstract class Entity extends UniqueObject {
	/**
	 * Guards the failed-count updates in incrementFailedCount and resetFailedCount, so that two
	 * failures at once are not both counted from the same old value.
	 */
	private Object mutex = new Object();
	/**
	 * Guards every read and write of exportablePropertyMap, because getExternalProperty can cache
	 * into it while getExportableProperties is iterating over it.
	 */
	private Object exportablePropertyLock = new Object();

    private static EntityFactory getFactory() {
        return AuthDA.getInstance().getEntityFactory();
    }    

    public static Entity getUserByName(String name) 
	throws DataStoreException, NoSuchEntryException { 

        return getFactory().getUserByName(name);

    }

    public static Entity getByCertificateDN(String dn) 
	throws DataStoreException, NoSuchEntryException { 

	return getFactory().getUserByCertificateDN(dn);

    }

    public static List getGroupsForEntity(Entity entity) 
        throws DataStoreException, NoSuchEntryException {
	
	return getFactory().getGroupsForEntity(entity);

    }

    public static List getGroups() 
	throws DataStoreException, NoSuchEntryException { 
	return getFactory().getGroups();
    }

    public static List getUsers() 
	throws DataStoreException, NoSuchEntryException { 
	return getFactory().getUsers();
    }

    /**
     * Set by the subclass; it is also the key passed to external property providers and the user
     * name put on lockout events.
     */
    protected String name = null;

    public String getName() throws DataStoreException {
	return name;
    }

    /**
     * Filled by the subclass with a List per property name; after initSpecialPropertyMaps, single
     * values are stored bare and several values as an Object[], and wrap turns them back into
     * Lists on read.
     */
    protected Map propertyMap = null;

	/**
	 * Holds exportable values already converted to strings, so reads never go through
	 * PropertyValueTranslator again.
	 */
	protected Map exportablePropertyMap = new HashMap();

    /**
     * Maps each external property name to its PropertyDefinition; it stays null until
     * initMapsForExternalProperty meets the first external definition, and getExternalProperty
     * returns null while it is null.
     */
    protected Map externalMap = null;
    /**
     * Holds only the external definitions that are also exportable; getExportableProperty will
     * fetch an external value only if its name is in this map.
     */
    protected Map externalExportableMap = null;

    /**
     * Map of standard attributes or properties. A standard attribute that has been
     * requested once is kept here, so a second request doesn't read it again.
     */
    protected Map standardAttributes = new HashMap();
    /**
     * Static, so the list of names is shared by all entities; initSpecialPropertyMaps asks the
     * subclass for each of these names once per entity.
     */
    protected static List standardAttributeNames = new ArrayList();


    /**
     * Meaningless placeholder for no groups. Used when we want the specific info that there are no groups,
     * instead of just not knowing the info...
     */
    protected String NO_GROUP = "NO_GROUP";

    static {
	standardAttributeNames.add("firstname");
	standardAttributeNames.add("lastname");
	standardAttributeNames.add("email");
	standardAttributeNames.add("certdn");

	// groups are read using buildGroupMembershipString()
	standardAttributeNames.add("groups");

    }

    //
    // Attributes that can be mapped to exportable properties
    ///////////////////////////////////

    protected static final Map exportableStandardAttributes = new HashMap();
    /**
     * Maps a property name back to its standard attribute name, so that getExportableProperty can
     * answer an exported name such as "mail" from the attribute "email".
     */
    protected static final Map exportStandardAttrsReverseMap = new HashMap();


    /**
     * Matches by exact, case-sensitive string equality against the names added in the static
     * block.
     */
    public static boolean isStandardAttribute(String name) {
	if (standardAttributeNames.contains(name))
	    return true;

	return false;
    }
    

    /**
     * Sets user standard attributes to be made exportable as properties.
     * The input parameter is a List of pairs in the format:
     * <tt>&lt;attribute name&gt:&lt;property name&gt;</tt>
     */
    public static void setExportableStandardAttributes(List nestedAttributeList)
	throws DataStoreException {

	// Each element is itself a List; the pair ["email", "mail"] stores email→mail in the forward
	// map and mail→email in the reverse map. A pair naming the same attribute again overwrites the
	// earlier mapping. Pairs processed before a bad one stay registered, because the exception
	// stops the loop partway.
	for (Iterator i=nestedAttributeList.iterator(); i.hasNext();) {
	    List attribute = (List)i.next();
	    if (attribute.size() != 2
		|| !standardAttributeNames.contains(attribute.get(0)))

		throw new DataStoreException("List must contain pairs "
		            + "of the form <attribute>:<property>, with "
			    + "<attribute> available for export.");

	    exportableStandardAttributes.put(attribute.get(0), attribute.get(1));
	    exportStandardAttrsReverseMap.put(attribute.get(1), attribute.get(0));
	}

    }


    /**
     * Get standard attributes.
     */
    public List getStandardAttribute(String propertyName) throws DataStoreException {
	// Group membership is built on first request and then cached. An entity with no groups gets
	// "", which is stored as NO_GROUP and returned as null; later calls see NO_GROUP and return
	// null without walking the groups again.
	if (propertyName.equals("groups")) {
	    // we handle groups in this class; NO_GROUP marks an entity known to have no groups

	    String result = (String) standardAttributes.get("groups");
	    
	    if (result == null) {
		result = buildGroupMembershipString(this);
		// if we have obtained an empty String, then
		// seting this as attribute value is NOT good...
		if (result.length() == 0)
		    result = null;

		if (result != null)
		    standardAttributes.put(propertyName, result);
		else
		    standardAttributes.put(propertyName, NO_GROUP);
	    }
	    else {
		if (result.equals(NO_GROUP))
		    result = null;
	    }

	    return wrap(result);
	}

	// Other standard attributes come only from what initSpecialPropertyMaps cached, so the result
	// is null before that call or when the entry had no value.
	Object result = standardAttributes.get(propertyName);
	return wrap(result);
    }

    /**
     * Called externally to calculate list of membership. Can pass in another entity and retrieve its parent list...
     */
    public static String buildGroupMembershipString(Entity entity) throws DataStoreException {
        // Joins the names of the groups yielded by NestedGroupIterator, separated by commas, in
        // iteration order; groups A then B give "A,B", and no groups give "".
        StringBuffer groupsString = new StringBuffer(128);
        NestedGroupIterator groupsIt = new NestedGroupIterator(entity);
	
        boolean firstTime = true;
	
        while (groupsIt.hasNext()) {
            Entity group = (Entity) groupsIt.next();
	    
            if (firstTime) { // don't want a comma at the beginning
                // only want this at the beginning
                firstTime = false;
            } else { // not the first time through the loop
                // add a comma so will know we're onto next group
                groupsString.append(",");
            }

            groupsString.append(group.getName());
        }
	
        return groupsString.toString();
    }

    /**
     * Looks in propertyMap first, then the boolean bucket, then external providers; only when all
     * three give nothing does it throw, so callers can tell a missing property from an empty one.
     */
    public List getProperty(String prop) 
	throws DataStoreException, NoSuchEntryException {
	List returnList = wrap(propertyMap.get(prop));

	if (returnList!=null) 
	    return returnList;

	 if (boolProps != null) {
	     returnList = boolProps.get(prop);
	     if (returnList != null)
		 return returnList;
	 }

	// Passing propertyMap makes getExternalProperty translate the strings into typed values and
	// cache them in propertyMap.
	returnList = getExternalProperty(prop, propertyMap);

	if (returnList!=null) 
	    return returnList;
	
	throw new NoSuchEntryException("No entry for property : " + prop);
    }

    /**
     * Unlike getProperty, this returns null instead of throwing when nothing is found. Exported
     * standard attribute names are checked first, so they take precedence over a property with the
     * same name.
     */
    public List getExportableProperty(String prop) 
	throws DataStoreException {
	String attributeName = (String)exportStandardAttrsReverseMap.get(prop);
	if (attributeName != null)
	    return getStandardAttribute(attributeName);

	List returnList;
	synchronized (exportablePropertyLock) {
	    returnList = wrap(exportablePropertyMap.get(prop));
	}
	if (returnList !=null) 
	    return returnList;

	if (boolProps != null) {
	    returnList = boolProps.getExportable(prop);
	    if (returnList != null)
		return returnList;
	}

	if (externalExportableMap != null
	    && externalExportableMap.containsKey(prop)) {
	    // Passing exportablePropertyMap keeps the values as strings and caches them there if the
	    // provider allows it.
	    return getExternalProperty(prop,exportablePropertyMap);
	}

	return null;
    }

    /**
     * Later puts overwrite earlier ones: standard attributes replace cached exportable properties
     * with the same name, and boolean exports are applied last.
     */
    public Map getExportableProperties() throws DataStoreException {
	Map returnMap = new HashMap(exportablePropertyMap.size());

	synchronized (exportablePropertyLock) {
	    for (Iterator i=exportablePropertyMap.entrySet().iterator(); i.hasNext();) {
		Map.Entry entry = (Map.Entry)i.next();
		returnMap.put(entry.getKey(), wrap(entry.getValue()));
	    }
	}

	for (Iterator i=exportableStandardAttributes.keySet().iterator(); i.hasNext();) {
	    String attributeName = (String)i.next();
	    List attributeValues = getStandardAttribute(attributeName);
	    if (attributeValues != null) {
		String propertyName = (String)exportableStandardAttributes.get(attributeName);
		returnMap.put(propertyName, attributeValues);
	    }
	}

	if (externalExportableMap!=null) {
	    // Externals already cached in exportablePropertyMap are removed from the set, so each
	    // provider is only asked for values that are not held locally.
	    Set externalSet = new HashSet(externalExportableMap.keySet());
	    externalSet.removeAll(exportablePropertyMap.keySet());
	    for (Iterator iterator=externalSet.iterator();iterator.hasNext();) {
		String propertyName=(String)(iterator.next());
		List value=getExternalProperty(propertyName,
					       exportablePropertyMap);
		if(value!=null)
		returnMap.put(propertyName,value);
	    }
	}

	if (boolProps != null) {
	    boolProps.exportBoolProps(returnMap);
	}

	return returnMap;
    }

    public Map getExportableProperties(Collection propNames) 
	throws DataStoreException {
	// A null collection means every exportable property; an empty collection gives an empty map.
	if (propNames==null)
	    return getExportableProperties();

	Map returnMap = new HashMap(propNames.size());

	for (Iterator i=propNames.iterator();i.hasNext();) {
	    String name = (String)i.next();
	    List value = getExportableProperty(name);
	    if (value!=null) 
		returnMap.put(name,value);
	}
	return returnMap;
    }

    /**
     * Returns null when the name is not external or the provider has no values. Provider failures
     * end in handleProviderException, which always throws, so provider is non-null once the first
     * try block completes.
     */
    protected List getExternalProperty(String name, Map targetMap) 
	throws DataStoreException {
	// external properties in separate tables
	if (externalMap==null) 
	    return null;
	PropertyDefinition pDef = 
	    (PropertyDefinition)externalMap.get(name);
	if (pDef==null)
	    return null;

	// get and set.	
	String providerName = pDef.getProviderName();
	PropertyProvider provider = null;
	try {
	    provider = PropertyManager.getInstance().
		getProvider(providerName);
	} catch (NoSuchPropertyProviderException nspe) {
	    handleProviderException(providerName,null,nspe);
	}
	List values = null;
	boolean cache=false;
	boolean hasValues=false;
	try {
	    values = provider.get(name,this.name);
	    // An empty list is treated like no list at all, so such a result is never cached and the
	    // caller moves on to its own fallback.
	    if (values!=null && values.size()>0) {
		hasValues=true;
		cache=provider.isCacheable(name,this.name);
	    } else
		values=null;
	} catch (PropertyException pe) {
	    handleProviderException(providerName,name,pe);
	} catch (RuntimeException re) {
	    handleProviderException(providerName,name,re);
	}
	// adjust cacheable flag
	if (hasValues) { 
	    //trim null-valued entries, if there are any
	    while (values.contains(null))
		values.remove(null);
	    if (Debug.isActive()) 
		Debug.println("External property \""
			      + name
			      + "\" for user \""
			      + this.name
			      + "\" is " + values.toString()
			      + " cacheable: " + cache);
	    // translate values from strings to correct types
	    String defType = pDef.getDefinitionType();
	    // The target map is compared by reference: values for propertyMap are translated into
	    // typed objects, while values for exportablePropertyMap stay as the provider's strings. A
	    // string that cannot be translated is logged and dropped, so the list can shrink.
	    if (targetMap==propertyMap) { // skip this for export map
		Object[] storeValues = values.toArray();
		values.clear();
		for(int i=0;i<storeValues.length;i++) { 
		    try {
			values.add(PropertyValueTranslator.
				   getValueByDefinitionType(defType,
							    (String)
							    storeValues[i]));
		    } catch (InvalidTypeException ite) {
			if (Debug.isActive())
			    Debug.
				println("The data format is incorrect. The data type is : " + 
					defType + ", the value is : " + 
					storeValues[i]);
		    }
		} // for
		// move BOOLEANs to BitBucket
		if (cache && values.size()==1 && defType.equals("BOOLEAN")) {
		    // The cast assumes the translator returns an Integer for BOOLEAN; any nonzero value
		    // counts as true. The value is kept in the bit bucket instead of the map, and cache is
		    // cleared so it is not stored twice.
		    Integer v=(Integer) values.get(0);
		    setBoolProp(name,v.intValue()!=0);
		    cache=false;
		}
	    } // if target==propertyMap
	    // cache
	    if (cache)  
		synchronized(exportablePropertyLock) {
		    // Stored unwrapped under the exportable lock even when the target is propertyMap; the
		    // caller still receives the List.
		    targetMap.put(name,(unwrap(values)));
		}
	}
	return values;	
    }

    /**
     * Properties that are not external, including every property when no external ones exist,
     * count as cacheable; only external ones ask their provider.
     */
    public boolean isPropertyCacheable(String name)
	throws DataStoreException{
	if (externalMap==null)
	    return true;
	PropertyDefinition pDef=(PropertyDefinition)externalMap.get(name);
	if (pDef==null)
	    return true;
	String providerName = pDef.getProviderName();
	try {
	    PropertyProvider provider=PropertyManager.getInstance().
		getProvider(providerName);
	    return provider.isCacheable(name,this.name);
	} catch (NoSuchPropertyProviderException nspe) {
	    handleProviderException(providerName,name,nspe);
	} catch (RuntimeException re) {
	    handleProviderException(providerName,name,re);
	}
	// Reached only if handleProviderException returns, and it always throws.
	return true;
    }

    /**
     * Logs to Debug only when debugging is active, then fires a DataStoreErrorEvent, then always
     * throws a DataStoreException carrying e.toString(). propName is null when the provider itself
     * could not be found.
     */
    protected void handleProviderException(String providerName,String propName, Exception e) 
	throws DataStoreException {
	// this is not a DataStoreException, so we log it directly
	if (e instanceof NoSuchPropertyProviderException) {
	    if (Debug.isActive()) {
		Debug.println(e.getMessage());
		e.printStackTrace(Debug.getPrintStream());
	    }
	} else {
	    if (Debug.isActive()) {
		Debug.println("External property provider "
			      + providerName
			      + " threw an Exception on \""
			      + propName
			      + "\"");
		e.printStackTrace(Debug.getPrintStream());
	    }
	}
	// wrap exception
	DataStoreErrorEvent event=
	    (DataStoreErrorEvent) UserActivityEventFactory.
	    getDataStoreErrorEvent();
	event.setException(e);
	event.fire();
	throw new DataStoreException(e.toString());
    }
	
    // this is implemented in subclasses
    protected abstract List getPropertyFromEntry(String propertyName);

    /**
     * Expects every value in propertyMap to be a List or null, and expects getPropertyFromEntry to
     * return a non-null List for each standard attribute name.
     */
    public void initSpecialPropertyMaps(List propertyDefinitionList)
	throws DataStoreException {

	// add standard attributes to standard attribute Map

	for (Iterator i=standardAttributeNames.iterator(); i.hasNext();) {
	    String attributeName = (String)i.next();
	    List valueList = getPropertyFromEntry(attributeName);
	    // An empty list leaves the attribute out of the cache, so getStandardAttribute returns
	    // null for it.
	    if (valueList.size() != 0) {
		standardAttributes.put(attributeName, unwrap(valueList));
	    }
	}

	// put exportable properties
	for (Iterator i=propertyDefinitionList.iterator(); i.hasNext();) {
	    PropertyDefinition propDef = (PropertyDefinition)i.next();
	    // External definitions are only recorded here; their values are fetched on demand by
	    // getExternalProperty.
	    if (initMapsForExternalProperty(propDef))
		continue;
	    String propName = propDef.getName();
	    boolean isBool = propDef.getDefinitionType().equals("BOOLEAN");


	    List propValues = (List)propertyMap.get(propName);
	    Object unwrappedValues  = unwrap(propValues);
	    // don't put if null
	    if (unwrappedValues!=null) {
		propertyMap.put(propName, unwrappedValues);
	    }

	    if (propDef.isExportable())  {
		if (propValues == null) {
		    // A boolean with no value is still marked exportable, so that a later setBoolProp for
		    // the same name makes it appear in exports.
		    if(isBool) {
			// Add boolean properties to the
			// exportable list also when they don't currently
			// have any meaningful values, so that they can
			// be found and exported even when they don't
			// have any proper value in the Entity's properties.
			getBoolProps().setExportable(propName);
		    }
		    continue;
		}
		// STRING values are exported exactly as stored; other types are converted one by one to
		// strings, and a value that fails to convert aborts the whole initialisation with a
		// DataStoreException.
		if (propDef.getDefinitionType().equals("STRING")) {
		    synchronized (exportablePropertyLock) {
			exportablePropertyMap.put(propName, unwrappedValues);
		    }
		} else {
		    int size=propValues.size();
		    if (size==0)
			continue;
		    // A single boolean value is only marked exportable in the bucket; it is exported once
		    // the bucket also has that bit defined through set.
		    if (isBool && size==1) {
			getBoolProps().setExportable(propName);
			continue;
		    }

		    List valueList = new ArrayList(size);
		    for (int index = 0; index < size; index++) {
			Comparable rawPropValue = (Comparable) propValues.get(index);
			String cleanValue = null;
			try {
			    cleanValue = PropertyValueTranslator.getStringValueByDefinitionType(propDef.getDefinitionType(),rawPropValue);
			    valueList.add(cleanValue);
			} catch (InvalidTypeException ite) {
			    throw new DataStoreException("Invalid Type while reading property " + propDef + ". Error is " + ite.getMessage());
			}
		    } // for
		    if (valueList.size()>0) 
			synchronized (exportablePropertyLock) {
			    exportablePropertyMap.put(propName, unwrap(valueList));
			}
		} // else
	    } // if exportable
	} // for properties
    } // initSpecialPropertyMaps()

    /**
     * Returns true when the definition is external, so that the caller skips the local handling;
     * both maps are created on first use.
     */
    protected boolean initMapsForExternalProperty(PropertyDefinition propDef) {
	if (propDef.isExternal()) {
	    String propName = propDef.getName();
	    if (externalMap==null)
		externalMap=new HashMap();
	    externalMap.put(propName,propDef);
	    if (propDef.isExportable()) {
		if (externalExportableMap==null)
		    externalExportableMap=new HashMap();
		externalExportableMap.put(propName,propDef);
		// add externals of type boolean to BitBucket, too
		if (propDef.getDefinitionType().equals("BOOLEAN"))
		    getBoolProps().setExportable(propName);
	    }
	    return true;
	}
	return false;
    }

    public static Map getUserMapping(Map user) throws DataStoreException {
	return getFactory().getUserMapping(user);
    }

    public static Map getFedIdentityMapping(Map user)
	throws DataStoreException {
	return getFactory().getFedIdentityMapping(user);
    }

    /**
     * Compared through HashLibrary in validatePassword; the plain password is never kept here.
     */
    protected String encryptedPasswordHash = null;
    protected boolean lockedOut = false;

    protected Date accountStartDate = null;
    protected Date accountEndDate = null;

    protected PasswordPolicy passwordPolicy = null;
    protected Date passwordExpirationDate = null;

    protected Date passwordCreationDate = null;
    // any state other than FORCED uses the password policy
    protected int passwordExpirationState = 3;

    /**
     * FORCED returns the stored passwordExpirationDate; every other state asks the password
     * policy.
     */
    public Date getPasswordExpirationDate() throws DataStoreException{
	Date expDate;
	if (passwordExpirationState == FORCED)
	    expDate = passwordExpirationDate;
	else {  // Calculate expirationDate based on the administrative Group password policy.
	    expDate = getPasswordPolicyExpirationDate();
	}

	if (Debug.isActive()) {
	    Debug.println("Entity: passwordExpirationState = " + (passwordExpirationState == FORCED ? "Forced" : "Use Password Policy"));
	    Debug.println("Entity: passwordExpirationDate = " + expDate);
	}
	return expDate;
    }

    private Date  getPasswordPolicyExpirationDate() throws DataStoreException {
	PasswordPolicy passwordPolicy = getAdministrativeGroup().getPasswordPolicy();
	if (Debug.isActive()) 
	    Debug.println("Entity: Calculating passwordExpirationDate based on policy lifetime of: " + passwordPolicy.getLifetime());

	// Adds the policy lifetime in milliseconds to the creation time; a lifetime of 86400000 gives
	// creation plus one day.
	return new Date(passwordCreationDate.getTime() + passwordPolicy.getLifetime());
    }

    protected AdministrativeGroup getAdministrativeGroup() throws DataStoreException {

	return AdministrativeGroup.getForUserUniqueIdentifier(uid);
    }

    /**
     * Lockout counts as enabled only when the flag is set and the maximum failure count and reset
     * interval are both positive. If the policy cannot be read, lockout is treated as disabled.
     */
    protected boolean isLockoutPolicyEnable() {
	PasswordPolicy passwordPolicy=null;
	try {
	    passwordPolicy = getAdministrativeGroup().getPasswordPolicy();
	    return passwordPolicy.getPasswordLockout()
		&& passwordPolicy.getMaxFailure() > 0
		&& passwordPolicy.getResetInterval()>0;
	} catch (DataStoreException dse) {
	    return false;
	}
    }

    /**
     * A lockout is temporary when the policy does not require an administrator to unlock the
     * account. If the policy cannot be read, the lockout is treated as temporary.
     */
    protected final boolean temporaryLockout() {
	PasswordPolicy passwordPolicy=null;
	try {
	    passwordPolicy = getAdministrativeGroup().getPasswordPolicy();
	    return !passwordPolicy.getAdminUnlock();
	} catch (DataStoreException dse) {
	    return true;
	}

    }

    protected Date lockoutExpirationDate = null;

    protected Date lastResetDate = null;
    protected int failedCount = 0;

    protected AuthenticationEvent authEvent = null;


    /**
     * Starts as true, so failed counts stay in memory until setDataStoreReadOnly(false) switches
     * to the subclass's persistent saveFailedCount.
     */
    protected static boolean dataStoreReadOnly = true;

    public static void setDataStoreReadOnly(boolean readOnly) {
	dataStoreReadOnly = readOnly;
    }
			  
    /**
     * Does nothing when lockout is disabled. The authentication event is created on the first
     * failure and counted outside the mutex.
     */
    public void incrementFailedCount() {
	if (isLockoutPolicyEnable()) {
	    synchronized (mutex) {
		if (!dataStoreReadOnly)
		    saveFailedCount(1);
		else
		    saveInMemoryFailedCount(1);
	    }
	    if (authEvent == null)
		authEvent = AuthenticationEvent.getFailedLoginEvent(getUniqueIdentifier());

	    authEvent.incrementFailedCount();
	}
    }

    /**
     * Passes the negated current count, so failedCount 3 becomes saveInMemoryFailedCount(-3),
     * which gives 0. Returns false when lockout is disabled and nothing was reset.
     */
    public boolean resetFailedCount() {
	boolean resetOK=false;
	if (isLockoutPolicyEnable()) {
	    synchronized (mutex) {
		if (!dataStoreReadOnly)
		    saveFailedCount(-1 * failedCount);
		else
		    saveInMemoryFailedCount(-1 * failedCount);
		resetOK=true;
	    }
	}
	return resetOK;
    }

    public boolean validatePassword(String passwordToCheck) throws DataStoreException {
    return HashLibrary.comparePassword(passwordToCheck, encryptedPasswordHash);
    }

    public boolean activeAccount() throws DataStoreException {
	// Strict comparison: an account whose start time is exactly now is not yet active.
	return accountStartDate.before(new Date());
    }

    public boolean expiredAccount() throws DataStoreException {
	return accountEndDate.before(new Date());
    }


    public static final int FORCED = 0;
    public static final int USE_PASSWORD_POLICY = 1;

    protected int passwordExpirationStatus = NOT_EXPIRED;


    public static final int NORMAL_EXPIRATION = 0;
    public static final int NEW_USER_EXPIRATION = 1;
    public static final int NORMAL_FORCED_EXPIRATION = 2;

    public static final int NOT_EXPIRED = 3;

    /**
     * Once NORMAL_EXPIRATION is set, it stays set, and the date is not checked again for this
     * entity; any status other than NOT_EXPIRED is returned as it is.
     */
    public int getPasswordExpirationStatus() throws DataStoreException {

	// Only check the expiration date while the status hasn't been determined yet.
	if (passwordExpirationStatus == NOT_EXPIRED) {
	    if (getPasswordExpirationDate().before(new Date())) 
		passwordExpirationStatus = NORMAL_EXPIRATION;
	}

      	return passwordExpirationStatus;
    }

    /**
     * A permanent lockout needs lockedOut. A temporary one holds while the policy allows lockout,
     * does not require an administrator unlock, and the expiration is still in the future.
     */
    public boolean isLockedOut() {

	return lockedOut
	    || (isLockoutPolicyEnable() 
		&& temporaryLockout() 
		&& lockoutExpirationDate.after(new Date()));
    }
    
    public String toString() {
	return "Entity, name = " + name;
    }
    public abstract void saveFailedCount(int incrementWith);

    /**
     * Example with a policy of reset interval 600000, max failure 3, no admin unlock and lockout
     * duration 900000. If lastResetDate is older than 10 minutes, the count restarts at 0. Three
     * failures reach 3, which fires the lockout event. If any earlier lockout has expired, the
     * count returns to 0 and a new expiry is set 15 minutes ahead. A DataStoreException leaves the
     * count unchanged and is only printed.
     */
    public final void saveInMemoryFailedCount(int increment) {
	try {
	    PasswordPolicy policy = getAdministrativeGroup().getPasswordPolicy();

	    if (policy.getPasswordLockout()  && lastResetDate.getTime() + policy.getResetInterval() < System.currentTimeMillis()) { 
		// Resetting failedCount
		if (Debug.isActive())
		    Debug.println("Resetting failedCount, lastResetDate: " + lastResetDate.getTime()
				  + " Reset interval:" + policy.getResetInterval()
				  + "new resetInterval is: " + (lastResetDate.getTime() + policy.getResetInterval())
				  + " current time: " + System.currentTimeMillis());

		failedCount=0;
		lastResetDate = new Date();  
		// If the increment given is negative, and we are resetting the counter,
		// then the new count is zero: only increases count in the new reset interval.
		if(increment<0) increment=0;

		if (Debug.isActive()) { 
		    Debug.println("LastResetDate set to: " + lastResetDate.getTime());
		    Debug.println("Next reset is: " + (lastResetDate.getTime() + policy.getResetInterval()));
		}

	    }

	    failedCount+=increment;

	    if (failedCount>=policy.getMaxFailure()) {

		// The event fires only when the count reaches the maximum exactly, so further failures
		// past it do not fire again.
		if (failedCount == policy.getMaxFailure()) {
		    // this generates a user lockout event
		    UserActivityEvent lockoutEvent = UserActivityEventFactory.getEvent(UserActivityEventIDs.ADMIN_LOCKOUT_EVENT);
		    lockoutEvent.setUserName(name);
		    lockoutEvent.fire();
		  
		}
		
		if (policy.getAdminUnlock()) {
		    if (!lockedOut) 
			lockedOut=true;
		} else {
		    Date newExpiration = new Date(System.currentTimeMillis() + policy.getLockoutDuration());

		    // An expiration that is still in the future is left alone, so repeated failures during
		    // a lockout do not extend it.
		    if (lockoutExpirationDate.before(new Date())) {
			// the previous lockout has expired: start with a clean count and a new lockout period
			failedCount = 0;
			increment=0;
			if (Debug.isActive()) {
			    Debug.println("saveInMemoryFailedCount - NewExpiration " + newExpiration
					  + " Old expiration date is " + lockoutExpirationDate
					  + " for user " + name);
			}

			lockoutExpirationDate = newExpiration;
		    }
		}
	    }

	    if (Debug.isActive()) {
		Debug.println(System.currentTimeMillis()+" Increment failed count " + increment);
		Debug.println(System.currentTimeMillis()+" Failed Count now " + failedCount);
	    }
	} catch (DataStoreException e) {
	    Debug.println("DataStoreException: " + e.getMessage());
	    e.printStackTrace();
	}
    }
	
    public static boolean isGroupLevelLessThan3()
        throws DataStoreException {
	return getFactory().isGroupLevelLessThan3();
    }

    /**
     * This method is needed to convert List behavior from 
     * Map to this class interface.
     */
    private static Object unwrap(List list) {
        // Round trip with wrap: ["a"] becomes "a", ["a","b"] becomes an Object[2], and an empty
        // list becomes an empty array, which wrap turns back into an empty list.
        if (list == null) {
            return list;
        } else if (list.size() == 1) {
            return list.get(0);
        } else {
            return list.toArray();
        }
    }
      
    protected static List wrap(Object obj) {
	if (obj == null)
	    return null;

	// Lists are returned as they are, not copied, so a caller that changes the result changes the
	// stored value.
	if (obj instanceof List)
	    return (List)obj;

	ArrayList list;
	if (obj instanceof Object[]) {
	    Object[] array = (Object[])obj;
	    list = new ArrayList(array.length);
	    for (int i=0; i<array.length; i++)
		list.add(array[i]);
	} else {
	    list = new ArrayList(1);
	    list.add(obj);
	}
	return list;
    }

    /**
     * Created lazily by getBoolProps; the getters check it for null and skip the bucket while it
     * does not exist.
     */
    protected BitBucket boolProps = null;

    public void setBoolProp(String name, boolean value) {
	getBoolProps().set(name,value);
    }

    /**
     * Works as a one-shot toggle: if the name is already defined, its bit is removed (exportable
     * flag included) and the old value is returned; otherwise the value is stored and null is
     * returned.
     */
    public Boolean setUniqBoolProp(String name, boolean value) {
	List values = getBoolProps().get(name);
	if (values!=null) {
	    boolProps.delete(name);
	    // valueLists[0] holds the false value, so a string "0" means false and anything else means
	    // true.
	    return (values.get(0).toString().equals("0") ? Boolean.FALSE : Boolean.TRUE);
	} else
	    boolProps.set(name,value);
	return null;
    }
    
    protected BitBucket getBoolProps() {
	if (boolProps==null) {
	    // Checks again inside the lock, so two threads that both see null create only one bucket.
	    synchronized(this) {
		if (boolProps==null)
		    boolProps = new BitBucket();
	    }
	}
	return boolProps;
    }
    
    /**
     * Stores boolean properties as bits instead of map entries. The bit positions come from a
     * BitNameMapper that is shared by all buckets created while it is current.
     */
    static class BitBucket {
	private static BitNameMapper currentMapping = new BitNameMapper();
	private static Object mappingLock = new Object();
	/**
	 * Shared single-element lists indexed by export flag and value: 0 is the translated "0", 1 is
	 * the translated "1", 2 is "false" and 3 is "true". Every entity returns these same list
	 * objects.
	 */
	private static List[] valueLists = new List[4];
	
	// static initializer for valueLists
	static {
	    // Runs once, when the class is first used, so every later data clear or
	    // property-definition change replaces the shared mapping.
	    DataUpdateEventDispatcher.getInstance().addDataUpdateListener(new BitNameMapperFlusher());
	    try {
		// definition type used for the stored 0/1 values
		int type = PropertyValueTranslator.BOOL_TYPE;
		Object[] values = new Object[]{PropertyValueTranslator.getValueByDefinitionType(type,"0"),PropertyValueTranslator.getValueByDefinitionType(type,"1"),"false","true"};
		for (int i=0; i<values.length; i++) {
		    valueLists[i] = new ArrayList(1);
		    valueLists[i].add(values[i]);
		}
	    } catch (Exception e) {
		Debug.println("This cannot happen: "+e);
		// just leave the array empty and live without boolprops...
	    }
	}

	// the Attributes for a concrete entity:
	BitSet definedSet;     // which props are defined?
	BitSet valueSet;       // their value
	BitSet exportableSet;  // which of them is exportable?
	
	// each entity holds the mapping that was defined at
	// init time...
	BitNameMapper mapping;
	
	BitBucket() {
	    synchronized(mappingLock) {
		// Captures the current mapper, so this bucket keeps consistent bit numbers even after
		// clear() installs a new one.
		mapping = currentMapping;
	    }
	    int size=mapping.size();
	    definedSet = new BitSet(size);
	    valueSet = new BitSet(size);
	    exportableSet = new BitSet(size);
	}
	
	/**
	 * Only buckets created afterwards use the new mapper; existing buckets keep their own.
	 */
	static void clear() {
	    synchronized(mappingLock) {
		currentMapping = new BitNameMapper();
	    }
	}

	List get(String name) {
	    return _get(name,false);
	}
	
	List getExportable(String name) {
	    return _get(name,true);
	}
	
	private List _get(String name, boolean exportValue) {
	    int bit = mapping.getBit(name);
	    if (bit>=0 && definedSet.get(bit)) {
		if (exportValue && !exportableSet.get(bit))
		    return null;
		// The index is the export offset plus the bit: an exported true value gives 2+1, which is
		// 3, the list holding "true".
		return valueLists[(exportValue?2:0)+(valueSet.get(bit)?1:0)];
	    } 
	    return null;
	}

	void set(String name, boolean value) {
	    // Gets a new bit for an unknown name, so set can add names that were never registered;
	    // BitSet grows past its initial size as needed.
	    int bit = mapping.getNewBit(name);
	    if(value) valueSet.set(bit); else valueSet.clear(bit);
	    definedSet.set(bit);
	}
	
	void delete(String name) {
	    int bit = mapping.getBit(name);
	    if (bit >-1) {
		definedSet.clear(bit);
		exportableSet.clear(bit);
	    }
	}

	void setExportable(String name) {
	    exportableSet.set(mapping.getNewBit(name));
	}

	void exportBoolProps(Map resultMap) {
	    // BitSet.size() is the capacity in bits, not the number of names, so the loop also visits
	    // bits that were never defined; the definedSet test keeps getName from being called for
	    // them.
	    for (int i=definedSet.size()-1; i>-1; i--)
		if (exportableSet.get(i) && definedSet.get(i))
		    resultMap.put(mapping.getName(i),valueLists[2+(valueSet.get(i)?1:0)]);
	}

	static class BitNameMapper {
	    // All operations are synchronized because a mapper is
	    // shared by the entities created while it is current.
	    private HashMap nameToBitMap;
	    private ArrayList bitToNameTab;
	    private int nextBit;
	    BitNameMapper() {
		nameToBitMap = new HashMap();
		bitToNameTab = new ArrayList();
		nextBit = 0;
	    }

	    synchronized int getBit(String name) {
		Integer i = (Integer) nameToBitMap.get(name);
		return (i==null ? -1 : i.intValue());
	    }
	    /**
	     * Hands out bits in order of first request: "a" gets 0, "b" gets 1, and "a" again still
	     * gets 0. Because the index always equals the current list size, the add appends.
	     */
	    synchronized int getNewBit(String name) {
		Integer i = (Integer) nameToBitMap.get(name);
		if (i==null) {
		    i=new Integer(nextBit++); 
		    nameToBitMap.put(name,i);
		    bitToNameTab.add(i.intValue(),name);
		}
		return i.intValue();
	    }
	    synchronized String getName(int bit) {
		return (String) bitToNameTab.get(bit);
	    }
	    /**
	     * Returns the number of bits handed out so far, which a new bucket uses to size its
	     * BitSets.
	     */
	    synchronized int size() { return nextBit; }
	}

	static class BitNameMapperFlusher  implements DataUpdateListener {
		/**
		 * Replaces the mapping on a DATA_CLEAR, or when the changed object is a property
		 * definition; other updates leave it unchanged.
		 */
		public void handleDataUpdateEvent(DataUpdateEvent e) {
		    // a clear event flushes the whole mapping
		    if (e.getEventType() == DataUpdateEvent.DATA_CLEAR) {
			clear();
			return;
		    }
		    Object obj=e.getTargetObject();
		    if (obj instanceof UniqueIdentifier) {
			UniqueIdentifier ui=(UniqueIdentifier)obj;
			int id=ui.getObjectClassIdentifier();
			// a changed property definition
			if (id == UniqueIdentifier.PROPERTY_DEFINITION)
			    clear();
		    }
		}
	}
    }


}

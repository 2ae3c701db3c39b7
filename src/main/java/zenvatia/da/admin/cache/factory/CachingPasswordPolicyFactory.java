/*
 * Caches password policies in front of a delegate PasswordPolicyFactory, using three maps guarded
 * by the instance lock: UID to policy, UID to name, and name to policy. The first
 * getPasswordPolicies call, normally made by preloadCaches as the system user, fills all three
 * maps from the delegate. After that, lookups by UID or by name are answered only from the maps,
 * and a miss throws NoSuchEntryException. addCacheEntry and removeCacheEntry keep the maps in
 * step, shouldProcessEvent accepts only password policy events, and every lookup feeds the two
 * load queues read through getCurrentQueue.
 */
package zenvatia.da.admin.cache.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.factory.PasswordPolicyFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.util.data.DataUpdateEventDispatcher;
import zenvatia.util.debug.Debug;

public class CachingPasswordPolicyFactory extends CachingFactory implements PasswordPolicyFactory {

    private PasswordPolicyFactory delegate;
    private final Map uidToPasswordPolicyCache;
    /**
     * Holds each cached policy's name by UID, so removeCacheEntry can drop the name entry without
     * calling getName, which can throw DAException.
     */
    private final Map uidToPasswordPolicyNameCache;
    /**
     * A TreeMap, so getPasswordPolicies lists policies in ascending String order of name; for
     * example, "Basic" comes before "Strict".
     */
    private final Map nameToPasswordPolicyCache;
    /**
     * Set lazily by getDefaultPasswordPolicy and replaced by setDefaultPasswordPolicy; it is kept
     * apart from the three maps, and removeCacheEntry never touches it.
     */
    PasswordPolicy defaultPasswordPolicy = null;
    /**
     * Set true only by getPasswordPolicies, after every policy from the delegate has been added.
     */
    private boolean preloaded = false;

    private LoadMeasureQueue cacheHitsQ;
    private LoadMeasureQueue totalHitsQ;

    public CachingPasswordPolicyFactory(PasswordPolicyFactory delegate) {
        this.delegate = delegate;
        uidToPasswordPolicyCache = new HashMap();
        uidToPasswordPolicyNameCache = new HashMap();
        nameToPasswordPolicyCache = new TreeMap();
        // Registers for data update events during construction; shouldProcessEvent accepts only
        // password policies.
        DataUpdateEventDispatcher.getInstance().addDataUpdateListener(this);
        cacheHitsQ = new LoadMeasureQueue();
        totalHitsQ = new LoadMeasureQueue();
    }

    public PasswordPolicyFactory getDelegate() {
        return delegate;
    }

    /**
     * Returns null instead of throwing when the delegate fails with DAException; the message is
     * logged even when Debug is inactive.
     */
    protected Object getObjectFromDelegate(UniqueIdentifier uid) {
        PasswordPolicy passwordPolicy = null;
        try {
            passwordPolicy = delegate.getPasswordPolicyByUniqueIdentifier(uid);
        } catch (DAException dae) {
            Debug.println("cache", "Could not retrieve Password Policy from delegate. " + dae.getMessage());
        }
        return passwordPolicy;
    }

    /**
     * Reads the name before any put, so if getName throws, none of the three maps changes and they
     * stay in step. A later entry with the same UID or the same name replaces the earlier one in
     * that map.
     */
    protected synchronized void addCacheEntry(UniqueIdentifier uid, Object passwordPolicy) {
        try {
            String name = ((PasswordPolicy)passwordPolicy).getName();
            if (Debug.isActive()) {
                Debug.println("cache", "Password Policy Cache: Adding "+name);
            }

            uidToPasswordPolicyCache.put(uid, passwordPolicy);
            uidToPasswordPolicyNameCache.put(uid, name);
            nameToPasswordPolicyCache.put(name, passwordPolicy);
        } catch (DAException dae) {
            if (Debug.isActive()) {
                Debug.println("cache", "Could not add entry to Password Policy Cache! " + dae.getMessage());
            }
        }
    }

    /**
     * Takes the name from the stored UID-to-name map instead of asking the policy. For an unknown
     * UID the name is null, the UID removals change nothing, and the name map is left alone.
     */
    protected synchronized void removeCacheEntry(UniqueIdentifier uid) {
        String name = (String)uidToPasswordPolicyNameCache.remove(uid);
        if (Debug.isActive()) {
            Debug.println("cache", "Password Policy Cache: Removing "+name);
        }

        uidToPasswordPolicyCache.remove(uid);
        if (name != null) {
            nameToPasswordPolicyCache.remove(name);
        }
    }

    /**
     * Counts entries in the UID map, the same figure that preloadCaches prints.
     */
    public int getCacheSize() {
        int size = uidToPasswordPolicyCache.size();
        if (Debug.isActive()) {
            Debug.println("cache", "Password Policy Cache: size " + size);
        }
        return size;
    }

    /**
     * The hits type counts cache hits and the total type counts every lookup, so 8 and 10 mean an
     * 80% hit rate. Any other type gives null.
     */
    public LoadMeasureQueue getCurrentQueue(int type) {
        if (type == MBeanConstants.CACHE_HITS_REQUESTS_TYPE) {
            return cacheHitsQ;
        } else if (type == MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE) {
            return totalHitsQ;
        } else {
            return null;
        }
    }

    /**
     * Accepts only the password policy data type and returns false for every other type.
     */
    protected boolean shouldProcessEvent(int dataType) {
        return (dataType == UniqueIdentifier.PASSWORD_POLICY);
    }

    /**
     * Passes straight to the delegate; the cache maps are not changed here.
     */
    public PasswordPolicy createPasswordPolicy(String name)
        throws DataStoreException, DuplicateEntryException {
            return delegate.createPasswordPolicy(name);
        }

    /**
     * Reads only the UID map and never the delegate. A miss counts one total request and throws; a
     * hit counts one total and one hit. After 3 hits and 1 miss, the queues have recorded 4 totals
     * and 3 hits.
     */
    public synchronized PasswordPolicy getPasswordPolicyByUniqueIdentifier(UniqueIdentifier uid)
        throws DataStoreException, NoSuchEntryException {
            PasswordPolicy policy = (PasswordPolicy) uidToPasswordPolicyCache.get(uid);
            if (policy == null) {
                totalHitsQ.addEvent();
                if (Debug.isActive()) {
                    Debug.println("cache", "getPasswordPolicyByUniqueIdentifier Cache miss for " + uid);
                }
                throw new NoSuchEntryException("The result set does not contain any entries.");
            }
            totalHitsQ.addEvent();
            cacheHitsQ.addEvent();
            if (Debug.isActive()) {
                Debug.println("cache","getPasswordPolicyByUniqueIdentifier. Cache hit for " + policy.getName());
            }
            return policy;
        }

    /**
     * Counts the same way as the UID lookup, but matches the exact name as a key in the TreeMap.
     */
    public synchronized PasswordPolicy getPasswordPolicyByName(String name)
        throws DataStoreException, NoSuchEntryException {
            PasswordPolicy policy = (PasswordPolicy)nameToPasswordPolicyCache.get(name);
            if (policy == null) {
                totalHitsQ.addEvent();
                if (Debug.isActive()) {
                    Debug.println("cache", "getPasswordPolicyByName. Cache miss for " + name);
                }
                throw new NoSuchEntryException("The result set does not contain any entries.");
            }
            totalHitsQ.addEvent();
            cacheHitsQ.addEvent();
            if (Debug.isActive()) {
                Debug.println("cache", "getPasswordPolicyByName. Cache hit for " + policy.getName());
            }
            return policy;
        }

    public synchronized List getPasswordPolicies(ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException {

            // The first call loads every policy as the system user. The flag is set only after
            // loading succeeds, so a failed load is retried on the next call.
            if (!preloaded) {
                List policies = null;
                try {
                    policies = delegate.getPasswordPolicies(ClientUser.SYSTEM_USER);
                    Iterator i = policies.iterator();
                    while (i.hasNext()) {
                        PasswordPolicy policy = (PasswordPolicy)i.next();
                        addCacheEntry(policy.getUniqueIdentifier(), policy);
                    }
                    preloaded = true;
                } finally {
                    // Runs whether the load succeeds or throws, so the delegate's list is disposed
                    // in both cases.
                    DisposeUtils.disposeObject(policies);
                }
            }

            // Filters the cached policies for each caller with canView. The list holds the cached
            // instances themselves, so setClientUser acts on objects shared with every other
            // caller.
            ArrayList clientPolicies = new ArrayList();
            Iterator i = nameToPasswordPolicyCache.values().iterator();
            while (i.hasNext()) {
                PasswordPolicy policy = (PasswordPolicy)i.next();
                if (PasswordPolicy.canView(policy, clientUser)) {
                    policy.setClientUser(clientUser);
                    clientPolicies.add(policy);
                }
            }
            return clientPolicies;
        }

    public PasswordPolicy getDefaultPasswordPolicy() throws DataStoreException {
        // Asks the delegate only while no default is held; once one is held, later calls return it
        // without going to the delegate.
        if (defaultPasswordPolicy == null) {
            defaultPasswordPolicy = delegate.getDefaultPasswordPolicy();
        }
        return defaultPasswordPolicy;
    }

    /**
     * Updates the delegate first, so if the delegate throws, the held default stays as it was.
     */
    public void setDefaultPasswordPolicy(PasswordPolicy passwordPolicy) throws DataStoreException {
        delegate.setDefaultPasswordPolicy(passwordPolicy);
        defaultPasswordPolicy = passwordPolicy;
    }

    /**
     * Triggers the one-time load through getPasswordPolicies as the system user, then prints the
     * count and the elapsed milliseconds. After a failure the error is printed and the count line
     * still follows, which may show 0.
     */
    public void preloadCaches() {
        System.out.print("\tPassword Policies ... ");
        long start = System.currentTimeMillis();
        try {
            this.getPasswordPolicies(ClientUser.SYSTEM_USER);
        } catch (NoSuchEntryException e) { //do nothing
        } catch (Exception e) {
            System.out.println("Could not preload cache: " + e);
            e.printStackTrace(Debug.getPrintStream());
        }
        System.out.println("loaded " + uidToPasswordPolicyCache.size() +
            " in " + (System.currentTimeMillis()-start) + " ms.");
    }
}

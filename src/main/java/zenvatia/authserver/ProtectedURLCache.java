package zenvatia.authserver;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zenvatia.da.auth.URLResource;
import zenvatia.da.auth.WebServer;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.instrumentation.util.LoadMeasureQueue;
import zenvatia.instrumentation.util.MBeanConstants;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.auth.UserActivityEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.logging.auth.UserActivityEventIDs;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.data.DataUpdateListener;
import zenvatia.util.debug.Debug;

/**
 *
 * Maintains the cache of protected urls on the server
 *
 */
public class ProtectedURLCache implements DataUpdateListener {

  /**
   * Upper bound on entries in webServerMap. A server that would go past it is not cached at all.
   */
  private int maxCachedServers;
  /**
   * Upper bound on urls per server. A server with more is left uncached rather than partly cached.
   */
  private int maxCachedUrlsPerServer;
  /**
   * Expiry age in milliseconds, measured from the time an entry was put into its slash-count set.
   */
  private int maxCacheTime;

  /**
   * While true, getProtectedURI blocks. Every loader resets it in a finally block and notifies, so
   * early returns and exceptions also release waiting lookups.
   */
  private boolean loading = false;

  // two Queues for keeping measure of load information
  protected LoadMeasureQueue cacheHitsQ;
  protected LoadMeasureQueue totalHitsQ;

  public ProtectedURLCache(int size, int urlCount)
  {
    maxCachedServers = size;
    maxCachedUrlsPerServer = urlCount;
    // 5 * 60 * 1000 = 300000 ms.
    maxCacheTime = 5 * 60 * 1000;	// default is 5 minutes

    cacheHitsQ = new LoadMeasureQueue();
    totalHitsQ = new LoadMeasureQueue();
  }

  public ProtectedURLCache(int size, int urlCount, int time)
  {
    maxCachedServers = size;
    maxCachedUrlsPerServer = urlCount;
    // The argument is in minutes, so 10 gives 600000 ms. The product is int, so values above 35791
    // overflow.
    maxCacheTime = time * 60 * 1000;   // 1 minute = 60 * 1000 millis

    cacheHitsQ = new LoadMeasureQueue();
    totalHitsQ = new LoadMeasureQueue();
  }

    /**
   * This is the list of cached web servers and their urls.
   * inner map is a length table consisting of a set of protected URIs
   */
  protected final HashMap webServerMap = new HashMap();

  /**
   * This is the longest uri length for each server
   */
  private final Map longestURIMap = new HashMap();

  /**
   * This Map is used to find URLresource objects by their UniqueIdentifier
   * when objects have been modified
   */
  protected final HashMap uniqueIdentifierURLMap = new HashMap();

  /**
   * Static, so it is shared by every instance. clear() adds the size of all three maps to it, so
   * it counts map entries rather than servers.
   */
  private static long numOfFlushCache = 0;

  /**
   * Tells if the user's web server is cached or not
   *
   */
  public boolean isServerCached(WebServer webServer)
  {
    synchronized(webServerMap)
    {
      return webServerMap.containsKey(webServer);
    }
  }

  //-------------------------------------------------------------------------------
  // URL auto-preload features
  //-------------------------------------------------------------------------------

  /**
   * Implement the DataUpdateListener interface to perform auto-reload
   * of the cache when URL objects are updated somewhere in the system.
   *
   */
  public void handleDataUpdateEvent(DataUpdateEvent e)
  {
    Object targetObject = e.getTargetObject();

    // DATA_ADD adds, DATA_REMOVE removes and DATA_UPDATE reloads. Other event types are ignored. The target object must be a
    // UniqueIdentifier or the cast throws.
    switch(e.getEventType())
    {
    case DataUpdateEvent.DATA_ADD:
      {
        UniqueIdentifier aid = (UniqueIdentifier) targetObject;

        // Class identifier APPLICATION_URL takes the single-url path and WEBSERVER takes the whole-server path. Any
        // other identifier does nothing.
        if (aid.getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_URL)
        {
          // preload the individual URL
          loadURLResource(aid);
        }

        if (aid.getObjectClassIdentifier() == UniqueIdentifier.WEBSERVER)
        {
          // must add this server and its URLs
          loadWebServer(aid);
        }

        break;
      }

    case DataUpdateEvent.DATA_REMOVE:
      {
        UniqueIdentifier rid = (UniqueIdentifier) targetObject;

        if (rid.getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_URL)
        {
          // remove the URL from the cache
          clearURL(rid);
        }

        if (rid.getObjectClassIdentifier() == UniqueIdentifier.WEBSERVER)
        {
          // remove ALL urls for the web server from the cache
          clearWebServer(rid);
        }

        break;
      }

    case DataUpdateEvent.DATA_UPDATE:
      {
        UniqueIdentifier uid = (UniqueIdentifier) targetObject;

        if (uid.getObjectClassIdentifier() == UniqueIdentifier.APPLICATION_URL)
        {
          // reload the url object in the cache
          clearURL(uid);
          // The old copy is cleared from both maps first, so the reloaded object does not sit next
          // to a stale one.
          loadURLResource(uid);
        }

        if (uid.getObjectClassIdentifier() == UniqueIdentifier.WEBSERVER)
        {
          // must reload all cached URLs for server
          clearWebServer(uid);
          // The server's entries are dropped first, so none of its old urls remain if
          // loadWebServer then skips the server.
          loadWebServer(uid);
        }

        break;
      }
    }
  }

  /**
   * Loads a URL into the cache.
   * This is used for automatically adding a single new URL to the
   * cache when it is created in the system.  We need to handle
   * restrictions in the number of cached urls and servers
   *
   */
  private void loadURLResource(UniqueIdentifier id)
  {
    try
    {
      URLResource url = URLResource.getByUniqueIdentifier(id);

      HashMap lengthTable = null;

      try
      {
        synchronized(webServerMap)
        {
          // Throws NoSuchEntryException when the server is not cached. The catch below then loads
          // the whole server instead of this one url.
          lengthTable = getLengthTableForWebServer(url.getWebServer());
        }

        int urlCount = 0;

        synchronized(lengthTable)
        {
          // Total across all slash-count sets of this server.
          for (Iterator it = lengthTable.values().iterator(); it.hasNext(); )
          {
              urlCount += ((Set)it.next()).size();
          }
        }

        if (Debug.isActive())
        {
          Debug.println("Pre-Load URL: WebServer: " + url.getWebServer() + " has " + urlCount + " cached urls");
        }

        // Adding one more would pass the per-server limit, so the server is dropped rather than
        // cached partly.
        if (urlCount >= maxCachedUrlsPerServer)
        {
          clearWebServer(url.getWebServer().getUniqueIdentifier());
          return;
        }
      }
      catch (NoSuchEntryException nse)
      {
        // There is no length table for this server yet. We need to check that we are
        // not exceeding the maximum server size
        loadWebServer(url.getWebServer().getUniqueIdentifier());

        // URLs will get added automatically
        if (Debug.isActive())
        {
          Debug.println("Pre-Load URL: Server is uncached, returning");
        }
        return;
      }

      if (Debug.isActive())
      {
        Debug.println("Pre-Load URL: " + url);
      }

      // set up the cache for loading
      loading = true;

      addURLEntry(lengthTable, url);

      // update the longest uri map if necessary
      int slashCount = ProtectedURIGenerator.getSlashCount(url.getURI());

      UniqueIdentifier webServerUID = url.getWebServer().getUniqueIdentifier();
      // Relies on the entry written by updateLongestURIMap when the server was loaded.
      int currentMaxSlashCount = ((Integer) longestURIMap.get(webServerUID)).intValue();

      // Only raises the maximum. A new url can never lower it.
      if (slashCount > currentMaxSlashCount)
      {
        this.longestURIMap.put(webServerUID, new Integer(slashCount));
      }
    }
    catch (DAException ex)
    {
      InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
      error.setThrowable(ex);
      LogEventDispatcher.getInstance().fireLogEvent(error);
    }
    finally
    {
      loading = false;
      synchronized(this)
      {
        notifyAll();
      }
    }
  }

  /**
   * Loads ALL the protected URLs for the web server into the cache
   */
  private void loadWebServer(UniqueIdentifier id)
  {
    try
    {
      synchronized(webServerMap)
      {
        // can't add the server if we already are loading the maximum number of servers
        if (webServerMap.values().size() >= maxCachedServers)
        {
          if (Debug.isActive())
          {
            Debug.println("Pre-Load WebServer: Exceeded maximum server count, skipping");
          }
          return;
        }

        if (Debug.isActive())
        {
          Debug.println("Pre-Load WebServer: There are " + webServerMap.values().size() + " loaded webservers");
        }
      }

      // set the cache loading flag to true
      loading = true;

      // this will load and add the server to the cache
      addWebServerEntry( WebServer.getByUniqueIdentifier(id) );
    }
    catch (DAException ex)
    {
      InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
      error.setThrowable(ex);
      LogEventDispatcher.getInstance().fireLogEvent(error);
    }
    finally
    {
      loading = false;
      synchronized(this)
      {
        notifyAll();
      }
    }
  }

  /**
   * Returns the length table (a map of URL sets indexed by their slash count), for the webServer specified.
   * @param webServer WebServer object for which the URI map is required
   * @return length table for the specified webServer
   */
  protected HashMap getLengthTableForWebServer(WebServer webServer) throws NoSuchEntryException
  {
    // Every caller holds the webServerMap lock around this call.
    Object l = webServerMap.get(webServer);
    if (l == null)
    {
      throw new NoSuchEntryException("No entry for webserver in toplevel map");
    }
    return (HashMap) l;
  }

  /**
   * Add a URLResource to the specified length table (with a key specified by the url)
   *
   */
  protected void addLengthTableEntry(HashMap uriLengthTable, URLResource url)
    throws DataStoreException
  {
    //get set of URIs of a particular length from LengthTable
    Set uriSet = getSetForURI(uriLengthTable, url.getURI());
    synchronized(uriSet)
    {
      //set cache insertion time
      url.setCreationTimeInCache(System.currentTimeMillis());
      uriSet.add(url);
    }
  }

  /**
   * Loads the complete url cache with all protected urls on the system.
   *
   */
  public void performPreload()
    throws DataStoreException
  {
    // Lookups that arrive from here on wait until the finally block, instead of seeing the cache
    // half emptied.
    loading = true;

    if (Debug.isActive())
    {
      Date now = new Date();
      // display start time when debug is on
      Debug.println("Begin loading URI cache at " + now);
    }

    clear();
    List webServers = null;

    try
    {
      webServers = WebServer.getWebServers();

      Iterator it = webServers.iterator();
      int serverCount = 0;

      while (it.hasNext())
      {
        addWebServerEntry((WebServer) it.next());
        serverCount++;
      }

      if (Debug.isActive())
      {
        Debug.println("Finished loading URI cache, server count is  " + serverCount);
      }
    }
    catch (NoSuchEntryException nse)
    {
      // no servers configured, nothing to load
      if (Debug.isActive())
      {
        Debug.println("Not loading cache, no servers configured");
      }
      // The finally block still runs, so loading is reset on this path too.
      return;
    }
    finally
    {
      loading = false;
      synchronized(this)
      {
        notifyAll();
      }

      DisposeUtils.disposeObject(webServers);
    }
  }

  /**
   * Retrieves a set of all the URIs with the same slash count as the specified uri
   *
   */
  protected Set getSetForURI(HashMap uriLengthTable, String uri)
  {
    int uriLength = ProtectedURIGenerator.getSlashCount(uri);

    // The table is locked so that two callers asking for the same new length share one set.
    synchronized(uriLengthTable)
    {
      Object s = uriLengthTable.get(new Integer(uriLength));

      if (s == null)
      {
        // Lookups also pass through here, so probing a length that has no urls leaves an empty set
        // behind. updateLongestURIMap skips those sets.
        Set uriSet = new HashSet();
        uriLengthTable.put(new Integer(uriLength), uriSet);

        return uriSet;
      }

      return (Set) s;
    }
  }

  /**
   * Retrieves all the URL resources for the specified webserver and loads them into the cache.
   *
   * It is permissible to simply call this method with a web server and add all
   * protected uris for the server to the cache, it will be cleared
   * first then reloaded.
   *
   */
  protected void addWebServerEntry(WebServer webServer)
    throws DataStoreException
  {
    synchronized(webServerMap)
    {
      if (webServerMap.keySet().size() >= maxCachedServers)
      {
        // we have already cached the maximum number of servers!
        if (Debug.isActive())
        {
          Debug.println("Exceeded maxmimum cached server count");
        }
        return;
      }
    }

    // first ensure that all of the urls for the server are clear
    clearWebServer(webServer.getUniqueIdentifier());

    if (Debug.isActive())
    {
      Debug.println("Loading uris for " + webServer.getName());
    }

    List protectedURIs = null;

    try
    {
      //get all the protected URIs for the web server
      protectedURIs = URLResource.getForWebServer(webServer);
    }
    catch (NoSuchEntryException nse )
    {
      // exit out of the method
      return;
    }

    //create a length table for holding the urls
    HashMap lengthTable = new HashMap();

    Iterator it = protectedURIs.iterator();

    int resourceCount = 0;

    while (it.hasNext())
    {
      // If the server has more urls than the cache allows, count the remaining
      // ones for the warning and leave the server uncached

      resourceCount++;
      // Once the limit is passed, the rest of the iterator is only counted so the warning can give
      // a size. The server is left out of webServerMap.
      if (resourceCount > maxCachedUrlsPerServer)
      {
        while(it.hasNext())
        {
          it.next();
          resourceCount++;
        }

        System.out.println("\nWARNING! Protected URL cache is too small. This");
        System.out.println("may significantly impact performance. Please set the");
        System.out.println("cache.url.protection parameter to at least " + resourceCount + "\n");

        UserActivityEvent event = UserActivityEventFactory.getEvent(UserActivityEventIDs.PROTECTED_URI_CACHE_OVERFLOW);
        LogEventDispatcher.getInstance().fireLogEvent(event);

        clearWebServer(webServer.getUniqueIdentifier());

        return;
      }

      URLResource url = (URLResource)it.next();
      addURLEntry(lengthTable, url);
    }

    synchronized(webServerMap)
    {
      // Published before updateLongestURIMap runs. Until then lookups fall back to unbounded
      // protection generation.
      webServerMap.put(webServer, lengthTable);
    }

    // update the longest uri map
    updateLongestURIMap(webServer, lengthTable);

    if (Debug.isActive())
    {
      Debug.println("Loaded " + resourceCount + " uris for server " + webServer.getName());
    }
  }

  /**
   *
   * Adds the url to the identifier/url map and the length table
   */
  protected void addURLEntry(HashMap lengthTable, URLResource url)
    throws DataStoreException
  {
    // A url lives in both maps. clearURL and clearWebServer take it out of both.
    addLengthTableEntry(lengthTable, url);

    synchronized(uniqueIdentifierURLMap)
    {
      uniqueIdentifierURLMap.put(url.getUniqueIdentifier(), url);
    }
  }

  /**
   * Removes an entire web server from the cache
   */
  public void clearWebServer(UniqueIdentifier wsuid)
  {
    HashMap lengthTable = null;

    synchronized(webServerMap)
    {
      // remove the webserver from the cache and get its length table
      Object l = webServerMap.remove(wsuid);
      if (l == null)
      {
        // the web server is not cached, no urls can be loaded
        return;
      }

      lengthTable = (HashMap)l;
    }

    // The urls are copied out first so the length-table lock and the uniqueIdentifierURLMap lock
    // are never held at the same time.
    Set allCachedURLs = new HashSet();

    synchronized(lengthTable)
    {
      // the lengthTable is web server specific
      Iterator it = lengthTable.keySet().iterator();

      while (it.hasNext())
      {
        allCachedURLs.addAll((Set) lengthTable.get(it.next()));
      }
    }

    // now remove all URLs for the web server from the id / url map
    synchronized(uniqueIdentifierURLMap)
    {
      // Removal goes by value through the values view. Matching URLResource entries are removed.
      uniqueIdentifierURLMap.values().removeAll(allCachedURLs);
    }

    synchronized(longestURIMap)
    {
      longestURIMap.remove(wsuid);
    }
  }

  /**
   * Finds and removes the specified URL from the cache if it is
   * already loaded.  If a new URL resource has been added to a web
   * server that has already been cached, make sure the other URLs
   * are not unintentionally cleared
   *
   */
  public void clearURL(UniqueIdentifier urluid)
  {
    try
    {
      URLResource url = null;
      WebServer webServer = null;

      synchronized(uniqueIdentifierURLMap)
      {
        // remove the url from the map
        Object o = uniqueIdentifierURLMap.remove(urluid);
        if (o == null)
        {
          // not in the cache - we are done
          return;
        }

        url = (URLResource)o;
        webServer = url.getWebServer();
      }

      HashMap lengthTable = null;

      try
      {
        synchronized(webServerMap)
        {
          // get the length table
          lengthTable = getLengthTableForWebServer(webServer);
        }
      }
      catch (NoSuchEntryException nse)
      {
        // the web server for the url must not be cached
        return;
      }

      // get the set for the specified uri
      Set uriSet = getSetForURI(lengthTable, url.getURI());

      synchronized(uriSet)
      {
        // remove the url from the lengthtable list
        uriSet.remove(url);
      }

      int slashCount = ProtectedURIGenerator.getSlashCount(url.getURI());

      int currentMaxSlashCount = ((Integer) longestURIMap.get(webServer.getUniqueIdentifier())).intValue();

      // if the modified URL was the longest uri in the map, we must recalculate the max length
      if (slashCount >= currentMaxSlashCount)
      {
        updateLongestURIMap(webServer, lengthTable);
      }
    }
    catch (DataStoreException dse )
    {
      InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
      error.setThrowable(dse);
      LogEventDispatcher.getInstance().fireLogEvent(error);
    }
  }

  /**
   * Updates the map of longest uri
   *
   */
  private void updateLongestURIMap(WebServer webServer, Map uriLengthTable)
  {
    // The result is the highest slash count with a non-empty set, or 0 if all sets are empty. With
    // keys {2, 5} and set 5 empty, the result is 2.
    Set uriLengths = uriLengthTable.keySet();

    Iterator it = uriLengths.iterator();
    int maxLen = 0;

    while (it.hasNext())
    {
      int len = ((Integer)it.next()).intValue();

      if (maxLen < len)
      {
        Set uriSet = (Set) uriLengthTable.get(new Integer(len));

        if ((uriSet != null) && (uriSet.size() > 0))
        {
          maxLen = len;
        }
      }
    }

    synchronized(longestURIMap)
    {
      longestURIMap.put(webServer.getUniqueIdentifier(), new Integer(maxLen));
    }

    if (Debug.isActive())
    {
      Debug.println("Maximum URI length for Web server " + webServer.getName() + " is " + maxLen + " slashes");
    }
  }

  /**
   * Clears the entire cache
   */
  public void clear()
  {
    synchronized(webServerMap)
    {
      // One cached server with 10 urls adds 1 + 10 + 1 = 12.
      ProtectedURLCache.numOfFlushCache += webServerMap.size();
      webServerMap.clear();
    }

    synchronized(uniqueIdentifierURLMap)
    {
      ProtectedURLCache.numOfFlushCache += uniqueIdentifierURLMap.size();
      uniqueIdentifierURLMap.clear();
    }
    synchronized(longestURIMap)
    {
      ProtectedURLCache.numOfFlushCache += longestURIMap.size();
      longestURIMap.clear();
    }
  }

  /**
   * Retrieves a protected URL out of the cache
   * If protected URI not found for this particular
   * webServer, throws exception UnprotectedURIException
   */
  public URLResource getProtectedURI(WebServer webServer, String fullURI)
    throws NoSuchEntryException,
      DataStoreException,
      UnprotectedURIException
  {
    // wait until the cache has finished loading
    while (loading)
    {
      // The flag is rechecked after every wake-up, and under the lock before waiting, so a notify
      // between the loop test and the wait is not lost. Interrupts are swallowed and waiting resumes.
      synchronized(this)
      {
        try
        {
          if (loading)
          {
            wait();
          }
        }
        catch (InterruptedException ie)
        {
        }
      }
    }

    UniqueIdentifier wsuid = webServer.getUniqueIdentifier();

    //get all ProtectionStrings that fullURI can possibly match
    Integer maxSlashes = (Integer) longestURIMap.get(wsuid);
    List possibleProtections = null;

    // without a known longest uri for the web server, generate all possible protections
    if (maxSlashes == null)
    {
      possibleProtections = ProtectedURIGenerator.getPossibleProtections(fullURI);
    }
    else
    {
      possibleProtections = ProtectedURIGenerator.getPossibleProtections(fullURI, maxSlashes.intValue());
    }

    HashMap uriLengthTable = null;

    synchronized(webServerMap)
    {
      //first get the uri <-> length map for the webserver
      uriLengthTable = getLengthTableForWebServer(webServer);
    }

    Iterator it = possibleProtections.iterator();
    String currentProtection;

    // Every lookup counts here, but hits count only when a match is returned. Together the two
    // queues give the hit rate.
    totalHitsQ.addEvent();

    while (it.hasNext())
    {
      //get set of uris of a particular length from LengthTable
      //for searching from the hashTable uriString is required
      currentProtection = (String)it.next();

      if (Debug.isActive())
      {
        Debug.println("Hunt for \"" + currentProtection + "\"");
      }

      //get set of URIs of a particular length
      Set uriLookupSet = getSetForURI(uriLengthTable, currentProtection);

      synchronized(uriLookupSet)
      {
        if (Debug.isActive())
        {
          Debug.println("URI lookup set is " + uriLookupSet);
        }

        Iterator uit = uriLookupSet.iterator();
        while (uit.hasNext())
        {
          URLResource url = (URLResource) uit.next();
          // URIs are matched without regard to case.
          if (url.getURI().equalsIgnoreCase(currentProtection))
          {
            // check to see if this url entry has timed out
            if (System.currentTimeMillis() > (url.getCreationTimeInCache() + maxCacheTime))
            {
              if (Debug.isActive())
              {
                Debug.println("Protected-URL Cache entry expires:" + url);
              }

              try
              {
                URLResource newUrl = (URLResource)URLResource.getByURI(webServer, currentProtection);
                newUrl.setCreationTimeInCache(System.currentTimeMillis());
                uriLookupSet.remove(url);
                uriLookupSet.add(newUrl);
                url = newUrl;

                if (Debug.isActive())
                {
                  Debug.println("URI lookup set is " + uriLookupSet);
                }
              }
              catch (NoSuchEntryException e)
              {
                //we should remove the entry from cache if datastore doesnt have it
                uit.remove();
                // we are going to continue searching for other potential matches
                continue;
              }
            }

            // count the cache hits if a hit was found here
            cacheHitsQ.addEvent();
            return url;
          }
        }
      }
    }

    // No generated protection matched any cached url.
    throw new UnprotectedURIException("No protected uri found for " + fullURI);

  }

  public String toString()
  {
    StringBuffer stringBuffer = new StringBuffer(128);

    synchronized(webServerMap)
    {
      Iterator it = webServerMap.keySet().iterator();

      if (it.hasNext())
      {
        WebServer webServer = (WebServer)it.next();
        stringBuffer.append("WebServer = ");
        stringBuffer.append(webServer);
        stringBuffer.append("\n\tmax slashes: ");
        stringBuffer.append(longestURIMap.get(webServer.getUniqueIdentifier()));
        stringBuffer.append("\n");

        Object lengthTableObject = webServerMap.get(webServer);

        if (null != lengthTableObject)
        {
          synchronized(lengthTableObject)
          {
            int cnt = 0;
            Iterator lit = ((HashMap) lengthTableObject).keySet().iterator();

            while (lit.hasNext())
            {
              Integer key = (Integer) lit.next();
              stringBuffer.append("\t");
              stringBuffer.append(key.toString());
              stringBuffer.append("\n");
              Set uris = (Set) ((HashMap) lengthTableObject).get(key);

              synchronized(uris)
              {
                Iterator uit = uris.iterator();
                while (uit.hasNext())
                {
                  URLResource url = (URLResource) uit.next();
                  stringBuffer.append("\t\t");
                  stringBuffer.append(url);
                  stringBuffer.append("\n");
                }
              }
            }
          }
        }
      }
    }

    return stringBuffer.toString();
  }

  public static long getNumOfFlushCache()
  {
    return numOfFlushCache;
  }

  public int getWebServerCacheSize()
  {
    return webServerMap.keySet().size();
  }

  public int getURLCacheSize()
  {
    return uniqueIdentifierURLMap.keySet().size();
  }

  /**
   * CACHE_HITS_REQUESTS_TYPE gives the cache-hit queue and CACHE_TOTAL_REQUESTS_TYPE the total-lookup
   * queue. Any other value gives null.
   */
  public LoadMeasureQueue getCurrentQueue(int type) {
    if (type == MBeanConstants.CACHE_HITS_REQUESTS_TYPE) {
      return cacheHitsQ;
    }
    else if (type == MBeanConstants.CACHE_TOTAL_REQUESTS_TYPE) {
      return totalHitsQ;
    }
    else {
      return null;
    }
  }
}

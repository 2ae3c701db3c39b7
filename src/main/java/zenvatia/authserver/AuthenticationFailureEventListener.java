/*
 * Counts failed logins against user records away from the authentication thread.
 * handleAuthenticationEvent queues only FAILED_LOGIN events on the inherited eventQueue, and
 * processQueuedObject hands each one to the static handlerPool. The pool passes the event to a
 * FailureUpdateThread, which drains the event's failure count. When dataStoreReadOnly is true,
 * each worker holds its own APIServerProxy, adds the count to the user through the administrative
 * API and saves it, reconnecting on transport errors; otherwise it sends a data update event for
 * the user to a shared CacheFlushListener. The static initializeParameters must run first, since
 * it sets the flag read by the pool constructor and every worker, and getInstance returns null
 * until then.
 */
package zenvatia.authserver;

import java.io.IOException;
import java.security.KeyStore;
import java.util.LinkedList;

import zenvatia.api.client.APIException;
import zenvatia.api.client.APIServerProxy;
import zenvatia.api.client.IUniqueIdentifier;
import zenvatia.api.client.IUser;
import zenvatia.api.client.NotConnectedException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.ServerTimeoutException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.impl.UniqueIdentifierImpl;
import zenvatia.api.server.CacheFlushListener;
import zenvatia.connect.ConnectionDescriptor;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.data.AbstractQueueDispatcher;
import zenvatia.util.data.AuthenticationEvent;
import zenvatia.util.data.AuthenticationEventListener;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;
import zenvatia.util.keystore.KeyStoreFactory;

/**
 * An instance of this class can be registered to receive AuthenticationEvents.
 *
 */
public class AuthenticationFailureEventListener
extends AbstractQueueDispatcher
implements AuthenticationEventListener {
    /**
     * Shared by every worker; it is created only by the pool constructor when dataStoreReadOnly is
     * false and used only on that path in serviceEvent.
     */
    private static CacheFlushListener cacheUpdate = null;
    /**
     * Chooses the administrative API path (true) or the cache flush path (false); the static
     * initializeParameters sets it before the listener, and so the pool and its threads, are
     * built.
     */
    private static boolean dataStoreReadOnly = true;
    
    /**
     * <CODE>FailureUpdateThreadPool</CODE> does the work of delegating 
     * <CODE>FailureUpdateThread</CODE> instances
     */
    private class FailureUpdateThreadPool {

        /**
         * Thread for recording failed authentication counts.
         */
        private class FailureUpdateThread extends Thread {
            /**
             * This worker's own connection, left null when dataStoreReadOnly is false;
             * serviceEvent replaces it after a failed attempt.
             */
            private APIServerProxy serverProxy = null;

            /**
             * True while the worker waits for work; guarded by the worker's own monitor, set false
             * by setAuthenticationEvent and set back to true after each event is served.
             */
            private boolean idleThread = false;
            private AuthenticationEvent event = null;

            /**
             * Connecting here can block through the retries and sleeps of getNewConnection, and
             * its APIException stops the thread from being created at all.
             */
            public FailureUpdateThread() throws APIException {
                super("FailureUpdate");
                if (dataStoreReadOnly) {
                    this.serverProxy = getNewConnection();
                }
                idleThread = true;
            }

            /**
             * Called from the dispatching thread on a worker taken from the pool or just started;
             * notifyAll wakes whichever wait loop in run is holding the worker.
             */
            public synchronized void setAuthenticationEvent(AuthenticationEvent event) {
                this.event = event;
                idleThread = false;
                notifyAll();
            }

            public void serviceEvent() {
                // resetFailureCount returns the failures gathered on the event and clears them, so
                // a count of zero means nothing is written.
                int failedCount = event.resetFailureCount();
                if (failedCount > 0) {
                    if (dataStoreReadOnly) {
                        boolean retry = false;
                        // At most two attempts. A timeout, transport, I/O or not-connected failure
                        // drops the connection and opens a new one before the next try, while any
                        // other APIException ends the loop after one try; a retryable failure on
                        // the second try still reconnects, leaving a fresh proxy for the next
                        // event.
                        for (int i = 0; i < 2; i++) {
                            retry = false;
                            try {
                                UniqueIdentifier uid = (UniqueIdentifier) event.getTargetObject();
                                IUniqueIdentifier uidImpl = new UniqueIdentifierImpl(uid.toByteArray());
                                IUser user = serverProxy.getUserByUniqueIdentifier(uidImpl);
                                // The count is added to the stored value and persisted by save; an
                                // unknown user is skipped silently.
                                user.incrementFailedCount(failedCount);
                                user.save();
                            } catch (ObjectNotFoundException e) {
                                // user not found, nothing to update
                            } catch (APIException apie) {
                                InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                                event.setThrowable(apie);
                                event.fire();
                                if (apie instanceof ServerTimeoutException
                                || apie instanceof TransportException) {
                                    retry = true;
                                }
                            } catch (IOException ioe) {
                                InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                                event.setThrowable(ioe);
                                event.fire();
                                retry = true;
                            } catch (NotConnectedException nce) {
                                InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                                event.setThrowable(nce);
                                event.fire();
                                retry = true;
                            }

                            if (!retry)
                                break;
                            // Errors from closing the old proxy are ignored, since it is replaced
                            // either way.
                            try {serverProxy.disconnect();} catch (Exception e2) {}
                            try {
                                // If reconnecting fails, the old disconnected proxy stays in
                                // serverProxy, the error is reported and the loop stops.
                                serverProxy = getNewConnection();
                            } catch (APIException apie) {
                                InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                                event.setThrowable(apie);
                                event.fire();
                                break;
                            }
                        }
                    } else {
                        UniqueIdentifier uid = (UniqueIdentifier) event.getTargetObject();
                        // Without a direct connection the user is only named in a data update
                        // event, which goes to the shared CacheFlushListener.
                        cacheUpdate.handleDataUpdateEvent(DataUpdateEvent.getUpdateEvent(uid));
                    }
                }
            }

            /**
             * Each pass waits until an event is set, serves it, marks the worker idle, rejoins
             * threadPool and waits again.
             */
            public void run() {
                while (true) {
                    synchronized (this) {
                        while (idleThread) {
                            try {
                                this.wait();
                            } catch (InterruptedException ex) {}
                        }
                    }

                    try {
                        serviceEvent();
                    } catch (Throwable e) {
                        // A failed event is dropped; the thread returns to the pool below as after
                        // a served one, so dispatchers waiting on threadPool are not left blocked.
                    }

                    // Add this thread back to the pool
                    synchronized (this) {
                        idleThread = true;
                    }
                    // Rejoining under the threadPool lock with notifyAll wakes a dispatcher
                    // blocked in handleEvent; if the pool already holds threadCount threads, the
                    // worker leaves the loop and ends instead.
                    synchronized (threadPool) {
                        if (threadPool.size() >= threadCount)
                            break;
                        threadPool.add(this);
                        threadPool.notifyAll();
                    }

                    // Waits on its own monitor rather than on threadPool, so only
                    // setAuthenticationEvent can release it.
                    while (true) {
                        synchronized (this) {
                            if (!idleThread)
                                break;
                            try {
                                this.wait();
                            } catch (InterruptedException ie) {}
                        }
                    }
                }
            }

        }

        /** FailureUpdateThreads that are waiting for the next event to arrive */
        protected LinkedList threadPool = new LinkedList();

        /** Total number of FailureUpdateThreads in pool, including busy threads */
        private int threadCount = 2;

        /** Hard upper limit on number of threads */
        static final int MAX_THREADS = 10;

        /**
         * Construct a FailureUpdateThreadPool.
         */
        public FailureUpdateThreadPool(int prestartCount, Configurator configurator) {
            // Only the administrative API path reads connection settings; the cache path needs
            // only its listener.
            if (dataStoreReadOnly) {
                initializeParameters(configurator);
            } else {
                cacheUpdate = new CacheFlushListener(0L);
            }
            // threadCount counts workers started by the pool, busy or idle, and is set to the full
            // prestartCount before any thread starts.
            threadCount = prestartCount;
            for (int i=0; i<prestartCount; i++) {
                try {
                    // Each constructor call may open a connection, so prestarting five workers can
                    // take as long as five connection retry cycles.
                    Thread thread = new FailureUpdateThread();
                    thread.setName("FailureUpdateThread-" + i);
                    thread.start();
                    threadPool.add(thread);
                } catch (APIException apie) { 
                    apie.printStackTrace();
                    InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                    event.setThrowable(apie);
                    event.fire();
                    // On the first failure, prestarting stops and keeps the workers already added,
                    // while threadCount still holds prestartCount.
                    return;
                }
            }
        }
        /**
         * Reads a keystore's type, file and passphrase, which must all be present, and an optional
         * provider; an absent provider stays null, so KeyStoreFactory may use any available one.
         */
        protected KeyStore fromConfiguration(Configurator configurator,
                          String type, String provider,
                          String filename, String password)
                          throws ConfigurationException {
          String myKeyStoreType = configurator.getStringProperty(type);
          String myKeyStoreProvider = null;
          try {
              myKeyStoreProvider = configurator.getStringProperty(provider);
          } catch (ConfigurationException cex) {
              if (Debug.isActive())
                  Debug.println("Keystore provider property not found: defaulting to any available");
          }
          String myKeyStoreFile = configurator.getStringProperty(filename);
          String myKeyStorePass = configurator.getStringProperty(password);
          return KeyStoreFactory.getKeyStore(myKeyStoreType, myKeyStoreProvider, myKeyStoreFile, myKeyStorePass);
        }
        private int delay = 20000;
        private String username;
        private String password;
        private String adminRole;
        private String adminGroup;
        /**
         * Number of connection attempts made by getNewConnection; replaced by the max_retry
         * setting.
         */
        private int maxReconnectCount = 5; // default value
        
        /**
         * Starts as a no-argument descriptor and keeps it if reading the settings fails before it
         * is replaced.
         */
        private ConnectionDescriptor connectionInfo = new ConnectionDescriptor();
        /**
         * Reads the Administrative API connection settings from the configurator.
         */
        public synchronized void initializeParameters(Configurator c) {
            // Optional settings fall back to defaults: admin group null, max_retry 5, timeout
            // 60000 and use_ssl SSL_ANON. A missing required setting throws
            // ConfigurationException, which is reported and leaves the fields read so far in
            // place.
            try {
                String hostname = c.getStringProperty("cleartrust.aserver.admin_api.hostname");
                int port = c.getIntProperty("cleartrust.aserver.admin_api.port");
                username = c.getStringProperty("cleartrust.aserver.admin_api.username");
                password = c.getStringProperty("cleartrust.aserver.admin_api.password");
                adminRole = c.getStringProperty("cleartrust.aserver.admin_api.role");
                adminGroup = c.getStringProperty("cleartrust.aserver.admin_api.admingroup", null);
                maxReconnectCount = c.getIntProperty("cleartrust.aserver.admin_api.max_retry", 5);
                int timeout = c.getIntProperty("cleartrust.aserver.admin_api.timeout", 60 * 1000);
                int useSSL = c.getSSLProperty("cleartrust.aserver.admin_api.use_ssl", ConnectionDescriptor.SSL_ANON);
                Debug.println("SSL is set to "+useSSL);
                // A use_ssl value of SSL_AUTH needs both CA and private keystores plus the key
                // passphrase; any other value builds the descriptor from host, port and timeout
                // alone.
                if (useSSL != ConnectionDescriptor.SSL_AUTH) {
                    connectionInfo = new ConnectionDescriptor(hostname, port, useSSL, timeout);

                } else {
                    KeyStore caKeystore = fromConfiguration(c, "cleartrust.net.ssl.ca.keystore_type",
                            "cleartrust.net.ssl.ca.keystore_provider",
                            "cleartrust.net.ssl.ca.keystore_file",
                            "cleartrust.net.ssl.ca.keystore_passphrase");

                    KeyStore keystore = fromConfiguration(c, "cleartrust.net.ssl.private.keystore_type",
                            "cleartrust.net.ssl.private.keystore_provider",
                            "cleartrust.net.ssl.private.keystore_file",
                            "cleartrust.net.ssl.private.keystore_passphrase");
                    // The key alias falls back to ConnectionDescriptor.DEF_KEY_ALIAS; the key
                    // passphrase is required.
                    String keyAlias = c.getStringProperty("cleartrust.net.ssl.private.key_alias", ConnectionDescriptor.DEF_KEY_ALIAS);
                    String keyPassword = c.getStringProperty("cleartrust.net.ssl.private.key_passphrase");
                    connectionInfo = new ConnectionDescriptor(hostname, port, useSSL, caKeystore, keystore, keyAlias, keyPassword, timeout);
                }
            } catch (ConfigurationException cex) {
                Debug.println("Missing Administrative Server Parameters. Please check the configuration file");
                InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                event.setThrowable(cex);
                event.fire();
            }
        }
        /**
         * Constructs a new connection.
         *
         * @return serverProxy  APIServerProxy that is connected to the Eserver
         */
        
        private APIServerProxy getNewConnection() throws APIException {
            APIServerProxy serverProxy = null;
            boolean connected = false;
            int retryCount = 0;
            // Each attempt builds a new proxy and logs in as the configured administrator. A
            // failure sleeps ten seconds and retries, and the failure that uses up
            // maxReconnectCount throws APIException instead. With the default of 5 that means up
            // to five tries and forty seconds of sleep; a count of zero or less skips the loop and
            // returns null.
            while (!connected && retryCount < maxReconnectCount) {
                try {
                    serverProxy = new APIServerProxy(connectionInfo);
                    serverProxy.connect(username, password, adminGroup, adminRole);
                    connected = true;
                } catch (UserNotAuthorizedException uae) {
                    // should not get here, if so, should notify admin
                    InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                    // The reported exception is a new one with its own message, not the caught
                    // one.
                    event.setThrowable(new UserNotAuthorizedException("User unable to act as an Administrator. Password lockout disabled"));
                    event.fire();
                    retryCount++;
                    if (retryCount == maxReconnectCount) {
                        throw new APIException("User unable to act as an Administrator");
                    }
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException ie) {}
                } catch (Exception ae) {
                    // connection Exception
                    retryCount++;
                    if (retryCount == maxReconnectCount) {
                        throw new APIException("Unable to connect to the Eserver");
                    }
                    // should not happen, if unable to connect to Adm. server, sleep 10 seconds
                    InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
                    event.setThrowable(ae);
                    event.fire();
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException ie) {}
                }
            }
            return serverProxy;
        }
        /**
         * Hands the event to an idle FailureUpdateThread, creating a new
         * thread while below the limit.
         *
         * @param event  a valid authentication event 
         */
        public void handleEvent(AuthenticationEvent event) {
            // While fewer than MAX_THREADS workers exist, a new worker is started for the event
            // even if idle ones wait in threadPool. After that, the call blocks on threadPool
            // until a worker rejoins and then takes the first one. With the default prestart of
            // five, the next five events start workers six to ten.
            FailureUpdateThread requestThread = null;

            while (null == requestThread) {
                if (threadCount >= MAX_THREADS) {
                    synchronized (threadPool) {
                        while (threadPool.size() <= 0) {
                            try {
                                threadPool.wait();
                            } catch (InterruptedException ie) {}
                        }

                        requestThread = (FailureUpdateThread)threadPool.removeFirst();
                    }
                } else {
                    try {
                        requestThread = new FailureUpdateThread();
                        // The new worker starts idle and waits in run until setAuthenticationEvent
                        // below.
                        requestThread.start();
                        threadCount++;
                    } catch (APIException apie) {
                        apie.printStackTrace();
                        // A failed connection retries creation on the next pass, with only
                        // getNewConnection's own sleeps in between.
                        continue;
                    }
                }
            }

            // The handover wakes the chosen worker; the caller returns without waiting for the
            // update.
            requestThread.setAuthenticationEvent(event);
        }
    } //--- End of FailureUpdateThreadPool inner class

    /** Used as interface to the thread pool */
    private static FailureUpdateThreadPool handlerPool = null;

    /**
     * Constructs a listener.  The event pool is created, and the
     * thread pool is populated.
     */
    protected AuthenticationFailureEventListener (Configurator configurator) {
        super();
        // handlerPool is static, so each construction replaces the pool used by every instance;
        // five workers are prestarted.
        handlerPool = new FailureUpdateThreadPool(5, configurator);
    }

    public void queueObject(Object object) {
        // Wakes any thread waiting on the inherited eventQueue.
        synchronized (eventQueue) {
            eventQueue.add(object);
            eventQueue.notifyAll();
        }
    }

    /**
     * Handles the incoming AuthenticationEvent put onto the event queue
     */
    public void handleAuthenticationEvent(AuthenticationEvent authenticationEvent) {
        // Only FAILED_LOGIN events are queued; all others are ignored.
        if (AuthenticationEvent.FAILED_LOGIN == authenticationEvent.getEventType()) queueObject(authenticationEvent);
    }

    /**
     * Dispatches the event with a FailureUpdateThread
     */
    public void processQueuedObject(Object object) {
        AuthenticationEvent event = (AuthenticationEvent)object;
        // Blocks here when all MAX_THREADS workers are busy, until one rejoins the pool.
        handlerPool.handleEvent(event);
    }

    public boolean getDataStoreReadOnlyFlag() {
        return dataStoreReadOnly;
    }

    private static AuthenticationFailureEventListener listener = null;

    public static AuthenticationFailureEventListener getInstance() {
        return listener;
    }

    public static void initializeParameters (boolean readOnly, Configurator configurator) {
        // The flag is set before construction because the pool constructor and the worker
        // constructors read it.
        dataStoreReadOnly = readOnly;
        listener = new AuthenticationFailureEventListener(configurator);
    }
}

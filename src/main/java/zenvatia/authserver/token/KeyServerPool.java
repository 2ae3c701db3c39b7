/*
 * Spreads session keys from several key servers to registered listeners, trying the servers in
 * turn so one can stand in for another. Each server added gets a KeyServerProxy, which reports
 * back to this pool through receiveKeys. run loops until its sleep is interrupted: it polls the
 * servers in the order they were added, stops at the first that answers, then sleeps for the
 * interval that server returned. The pool forwards a key list only when it has at least one key
 * missing from the last list it forwarded. A listener added later is handed that last list at
 * once, if it holds any keys.
 */
package zenvatia.authserver.token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import zenvatia.util.debug.Debug;
import zenvatia.util.net.SocketFactory;

public class KeyServerPool implements IKeyProvider, KeyUpdateListener, Runnable {
    private final String myClientName;
    private final String mySharedSecret;
    private final SocketFactory mySocketFactory;

    /**
     * Order of addition is the failover order that run follows.
     */
    private final List myKeyServers = new ArrayList(5);
    private final List keyListeners = new ArrayList(1);
    /**
     * Last key list forwarded to listeners; it is replaced rather than modified, and it is read or
     * swapped only under the keyListeners lock.
     */
    private List currentKeyData = new LinkedList();

    public KeyServerPool(String clientName, String sharedSecret, SocketFactory socketFactory) {
        if (Debug.isActive()) Debug.println("KeyServerPool( "+clientName+", <secret>, "+socketFactory+" )");
        myClientName = clientName;
        mySharedSecret = sharedSecret;
        mySocketFactory = socketFactory;
    }

    public void addKeyServer(String host, int port) {
	if (Debug.isActive()) Debug.println("KeyServerPool.addKeyServer()");
        KeyServerProxy proxy = new KeyServerProxy(host, port, myClientName, mySharedSecret, mySocketFactory);
        // Registering hands the proxy's current keys to receiveKeys at once; for a new proxy that
        // list is empty, so nothing is forwarded.
        proxy.addKeyListener(this);
        myKeyServers.add(proxy);
    }

    public void addKeyListener(KeyUpdateListener listener) {
        if (Debug.isActive()) Debug.println("KeyServerPool.addKeyListener( "+listener.getClass().getName()+" )");
        // Delivering the current keys and registering under the same lock that receiveKeys holds
        // keeps a concurrent update from slipping in between, so the new listener neither misses
        // one nor sees them interleaved.
        synchronized (keyListeners) {
            if (currentKeyData.size() > 0) {
                if (Debug.isActive()) Debug.println("    calling "+listener.getClass().getName()+".receiveKeys()");
                listener.receiveKeys(currentKeyData);
            }
            keyListeners.add(listener);
        }
    }

    public void removeKeyListener(KeyUpdateListener listener) {
        synchronized (keyListeners) {
            keyListeners.remove(listener);
        }
    }

    public void receiveKeys(List newKeys) {
        if (Debug.isActive()) Debug.println("keyclient", "KeyServerPool.receiveKeys( <"+newKeys.size()+" newKeys> )");
        synchronized (keyListeners) {
        Iterator i = newKeys.iterator();
        while (i.hasNext()) {
            byte[] k = (byte[])i.next();
            // Example: with current keys {A, B} and new {B, C}, C is missing, so listeners get {B,
            // C} and it becomes current; new {A} alone changes nothing. Keys that only drop out
            // never trigger an update.
            if (!containsKey(currentKeyData, k)) {
                if (Debug.isActive())
                    Debug.println("keyclient", "At least 1 new key detected, reset current key list and updating listeners.");
                Iterator listeners = keyListeners.iterator();
                while (listeners.hasNext()) {
                    KeyUpdateListener listener = (KeyUpdateListener)listeners.next();
                    if (Debug.isActive()) Debug.println("keyclient", "  calling " + listener.getClass().getName() + ".receiveKeys()");
                    // Listeners get the list passed in, not the copy made below.
                    listener.receiveKeys(newKeys);
                }
                // currentKeyData maintained as a copy; KeyServerProxies can change their list of keys.
                currentKeyData = new LinkedList(newKeys);
                // One unseen key is enough to decide, so the rest of the list is not checked.
                break;
            }
        }
        }
    }

    /**
     * Arrays.equals compares contents; plain equals on arrays would compare identity and never
     * match a fresh copy of the same key.
     */
    private static boolean containsKey(List keys, byte[] key) {
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            byte[] k = (byte[])i.next();
            if (Arrays.equals(k, key)) return true;
        }
        return false;
    }

    public void run() {
        // Kept across rounds: if every server fails, the previous interval is reused, which is 5
        // seconds in the first round.
        long nextCheckTime = 5000;      // milliseconds
        try {
            while (true) {
                ListIterator i = myKeyServers.listIterator();
                while (i.hasNext()) {
                    int serverIndex = i.nextIndex();
                    KeyServerProxy keyServer = (KeyServerProxy)i.next();
                    // getNewKey is false only when the exchange failed with an I/O error; a server
                    // that answered with an error status still counts, and its interval is then 60
                    // seconds.
                    if (keyServer.getNewKey()) {
                        nextCheckTime = keyServer.getNextCheckTime();
                        break;
                    } else {
                        // Log key server failure.
                        System.out.println("Failed to get keys from keyserver at " + keyServer.getKeyServerId());
                        if (Debug.isActive()) {
                            Debug.println("keyclient", "Failed to get keys from keyserver #" + serverIndex + "(" + keyServer.getKeyServerId() + ")");
                            Debug.println("keyclient", "Trying next keyserver (#" + i.nextIndex() + ")..." );
                        }
                    }
                }
                if (Debug.isActive()) Debug.println("keyclient", "Next check in " + nextCheckTime/1000 + " seconds");
                // An interrupt during this sleep is caught outside the loop and ends run.
                Thread.currentThread().sleep(nextCheckTime);
            }
        }
        catch (java.lang.InterruptedException ie) { if (Debug.isActive()) Debug.println("keyclient", "Interrupted sleep"); }
    }
}

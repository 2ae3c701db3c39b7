package zenvatia.keyserver;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.debug.Debug;

/**
 *  A thread that sleeps until it is time to generate a new session key or to
 *  purge old session keys.
 */
public class SessionKeyUpdateThread extends Thread {

  protected KeyServer myKeyServer;
  protected boolean stop;

  public SessionKeyUpdateThread (KeyServer ks) {
      super("SessionKeyUpdate");
      myKeyServer = ks;
  }

  public void run() {
    if (Debug.isActive()) Debug.println("SessionKeyUpdateThread: we have ignition.");

    long timeToSleep = 0;
    long now = 0;
    // Depending on whether we are the leader or not, we use a lower
    // threshold so that the leader is generating keys before the other members.
    double treshold = .95;

    try {
      boolean stillInInit = true;

      // We should wait for the elector to set his status to something other than STAT_INIT before
      // trying to start the key updates.  We wait for 1 second at a time so that we don't run the
      // CPU too hot.
      while (stillInInit) {
          if (Debug.isActive()) Debug.println("SessionKeyUpdateThread: waiting for INIT before starting.");
          synchronized (myKeyServer.elector) {
              if (myKeyServer.elector.status != AsyncBullyElector.STAT_INIT) stillInInit = false;
          }

          if (stillInInit) sleep (1000);
      }

      if (Debug.isActive()) Debug.println("SessionKeyUpdateThread: starting update loop.");
      while(true) {
        sleep(timeToSleep);

        synchronized (myKeyServer.elector) {

            // If we are the leader, then we should adjust the treshold such
            // that we generate keys before the other member KeyServers.
            if (myKeyServer.elector.myLeader.equals(myKeyServer.localId)) {
                treshold = .9;
            } else {
                treshold = .95;
            }

            now = (new Date()).getTime();
            synchronized (myKeyServer.sessionKeyLock) {
                SessionKey currentKey = null;
                List keys = myKeyServer.getSessionKeys();

                if (keys.size() == 0) {
                    if (Debug.isActive()) Debug.println("SessionKeyUpdateThread: We have no keys whatsoever! generating one right away.");
                    myKeyServer.updateSessionKey();
                    keys = myKeyServer.getSessionKeys();
                }

                currentKey = (SessionKey)Collections.max(keys);

                long tresholdPad = (long)(myKeyServer.sessionKeyLifetime * (1.0 - treshold));
                long timeToGenerate = (currentKey.getExpirationTime() - tresholdPad) - now;

                Debug.println("SessionKeyUpdateThread: time until this node will generate a key: " + 
                              timeToGenerate);

                if (timeToGenerate <= 0) {
                    // If there is less than x% remaining on the key, generate a new one.
                    myKeyServer.updateSessionKey();
                } else {
                    // Otherwise get rid of any old session keys.
                    myKeyServer.tendSessionKeys();
                }

                timeToSleep = Math.min(myKeyServer.getTimeToNextCreation(),
                                       myKeyServer.getTimeToNextExpiration());

                // Throttle the CPU.
                if (timeToSleep <= 333) {
                    myKeyServer.tendSessionKeys();
                    timeToSleep = 333;
                }

                if (Debug.isActive()) Debug.println("SessionKeyUpdateThread: calculated new time to sleep: " + timeToSleep);
            }
        }
      }
    } catch (InterruptedException ie) {
        if (Debug.isActive()) {
          Debug.println("SessionKeyUpdateThread has terminated on "+ie);
        }
        KeyServerEvent event = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.INTERNAL_ERROR_EVENT);
        event.addParameter("internal_error", ie);
        event.fire();

    }

  }
}

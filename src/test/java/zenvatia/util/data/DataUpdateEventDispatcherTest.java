package zenvatia.util.data;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataUpdateEventDispatcherTest {

    @Test
    public void eventsStillArriveAfterAClientMonitorIsRemovedWithAnEventPending() throws Exception {
        final CountDownLatch firstHandled = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch secondHandled = new CountDownLatch(1);
        DataUpdateListener listener = new DataUpdateListener() {
            public void handleDataUpdateEvent(DataUpdateEvent event) {
                if ("first".equals(event.getTargetObject())) {
                    firstHandled.countDown();
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                } else if ("second".equals(event.getTargetObject())) {
                    secondHandled.countDown();
                }
            }
        };
        DataUpdateEventDispatcher dispatcher = DataUpdateEventDispatcher.getInstance();
        dispatcher.addDataUpdateListener(listener);
        try {
            DataUpdateEvent.getAddEvent("first").fire();
            assertTrue(firstHandled.await(5, TimeUnit.SECONDS));
            // As a client connection does when it ends.
            dispatcher.removeClientMonitor(Thread.currentThread());
            release.countDown();
            // Fired from another thread, so its monitor cannot stand in for the removed one.
            Thread other = new Thread() {
                public void run() {
                    DataUpdateEvent.getAddEvent("second").fire();
                }
            };
            other.start();
            other.join(5000);
            assertTrue("the dispatcher thread stopped delivering events",
                secondHandled.await(5, TimeUnit.SECONDS));
        } finally {
            release.countDown();
            dispatcher.removeDataUpdateListener(listener);
        }
    }
}

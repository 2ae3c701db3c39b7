package zenvatia.util.data.cache;

/**
 * Primitive Writers Preference ReadWrite lock implementation to be used
 * within local process and not cross-process locking.
 */
public class RWLock {

    /**
     * With balanced acquire and release calls, writers is 0 or 1, and readers is 0 while a writer
     * holds the lock.
     */
    private int readers = 0;
    private int writers = 0;
    private int writersWaiting = 0;

    /**
     * Acquires a shared, read-only lock.
     */
    public void acquireSharedLock()
    {
        synchronized(this) {
            // Readers also wait while any writer is queued, which gives writers preference.
            // Interrupts are swallowed and the wait goes on.
            while (writers != 0 || writersWaiting != 0) {
                try {
                    wait();
                } catch (InterruptedException ignore) {}
            }
            ++readers;
        }
    }

    /**
     * Acquires an exclusive, read-write lock.<br>
     * Method looks at writers and readers locks held as well as
     * writers waiting for lock.
     */
    public void acquireExclusiveLock()
    {
        synchronized(this) {
            // Only acquire a lock if nobody else has one out so no one
            // should ever wait essentially.
            if (readers == 0 && writersWaiting == 0 && writers == 0) {
                ++writers;
                return;
            } else {
                // Wait for writer to free up.
                ++writersWaiting;

                // Not reentrant: a thread holding a shared lock that calls this waits forever, so
                // use upgradeLock.
                while (readers != 0 || writers != 0) {
                    try {
                        wait();
                    } catch (InterruptedException ignore) {}
                }

                --writersWaiting;
                ++writers;
            }
        }
    }

    /**
     * Releases the lock previously being held and
     * then acquires an exclusive lock.
     * The upgrade is not atomic: the lock is fully released in between.
     */
    public void upgradeLock() {
        // Another writer can run in the gap, so data read under the shared lock must be checked
        // again.
        release();
        acquireExclusiveLock();
    }

    /**
     * Unlocks whatever locks are currently owned either
     * shared or exclusive.
     */
    public void release() {
        synchronized(this) {
            // Which count drops depends only on the lock state, not on what this caller holds.
            if (writers != 0) {
                --writers;
            } else {
                --readers;
            }

            // Wakes readers and writers alike, and each rechecks its own loop condition.
            notifyAll();
        }
    }
} // End of RWLock class

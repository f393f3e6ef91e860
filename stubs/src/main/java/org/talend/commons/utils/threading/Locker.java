// Stand-in for the host's lock by key: one thread at a time holds the lock of a key, others wait for it.
package org.talend.commons.utils.threading;

import java.util.HashMap;
import java.util.Map;

public class Locker<K> {

    private final Map<K, Thread> owners = new HashMap<>();

    private final boolean allowReentrant;

    /** With allowReentrant, the thread holding a key may take it again. */
    public Locker(boolean allowReentrant) {
        this.allowReentrant = allowReentrant;
    }

    public synchronized boolean isLocked(K key) {
        return owners.containsKey(key);
    }

    /**
     * Takes the lock of the key, waiting for it at most timeout milliseconds (0: no limit); an expired wait ends
     * with an InterruptedException.
     */
    public synchronized void waitForLock(K key, long timeout, String contextInfo) throws InterruptedException {
        long end = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
        while (owners.containsKey(key) && !(allowReentrant && owners.get(key) == Thread.currentThread())) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new InterruptedException("Timeout waiting for the lock of " + key + " (" + contextInfo + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            wait(left);
        }
        owners.put(key, Thread.currentThread());
    }

    public synchronized void unlock(K key) {
        owners.remove(key);
        notifyAll();
    }
}

/* Stand-in for the host platform (not part of the product): a named lock shared in this process (not reentrant, like a distributed lock). */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DLock implements AutoCloseable {
    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();
    private final Semaphore sem;
    private boolean held;

    private DLock(String key) {
        this.sem = LOCKS.computeIfAbsent(key, k -> new Semaphore(1));
    }

    /**
     * Ignores description and locks only within this process, unlike the platform's DLock, which
     * is shared across servers.
     */
    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    public boolean tryLock(long waitMillis) {
        synchronized (this) {
            if (held) {
                return false;
            }
        }
        try {
            boolean ok = sem.tryAcquire(Math.max(waitMillis, 0), TimeUnit.MILLISECONDS);
            synchronized (this) {
                held = ok;
            }
            return ok;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public synchronized void unlock() {
        if (held) {
            held = false;
            sem.release();
        }
    }

    @Override
    public void close() {
        unlock();
    }
}

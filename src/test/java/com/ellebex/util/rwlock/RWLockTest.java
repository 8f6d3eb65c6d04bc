package com.ellebex.util.rwlock;

import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** RWLock keeps other threads out while one thread holds its write lock. */
public class RWLockTest {

    /**
     * Each RWLock numbers its grants from 0, so a thread whose first write lock was on another
     * RWLock carries the same number as the writer here; it must still be refused.
     */
    @Test
    public void writeOnAnotherLockDoesNotLetThreadIn() throws Exception {
        new RWLock().writeLock("earlier", () -> null);

        final RWLock lock = new RWLock();
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        Thread writer = new Thread(() -> {
            try {
                lock.writeLock("writer", () -> {
                    held.countDown();
                    done.await();
                    return null;
                });
            } catch (Exception e) {
                held.countDown();
            }
        });
        writer.start();
        held.await();
        try {
            lock.readLock("reader", () -> null);
            fail("read lock granted while another thread holds the write lock");
        } catch (RWLockException expected) {
        } finally {
            done.countDown();
            writer.join();
        }
    }
}

package com.ellebex.util.platform.posix;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class SignalTest {
    /** SIGTERM sent to our own pid reaches the registered handler, as it reaches RoxShutdownHook. */
    @Test public void sigtermReachesRegisteredHandler() throws Exception {
        BlockingQueue<Long> got = new ArrayBlockingQueue<>(16);
        // until the handler thread has installed its sigaction, an early SIGTERM must not end the JVM
        sun.misc.Signal.handle(new sun.misc.Signal("TERM"), s -> { });
        Signal.register(Signal.SIGTERM, got::offer);
        Long sig = null;
        for (int i = 0; i < 100 && sig == null; i++) {
            Signal.send(Process.getPID(), Signal.SIGTERM);
            sig = got.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(Long.valueOf(15), sig);
        try {
            Signal.register(Signal.SIGTERM, got::offer);
            fail("registered twice");
        } catch (IllegalArgumentException expected) {
        }
        PosixNativesTest.assertCallFails(3, () -> Signal.send(Integer.MAX_VALUE, Signal.SIGCONT));
    }
}

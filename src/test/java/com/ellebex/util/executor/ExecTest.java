package com.ellebex.util.executor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exec ends a command that runs past its timeout. */
public class ExecTest {

    /**
     * With no stream timeout, a process still running at the command timeout must be destroyed,
     * or the wait on its output never ends.
     */
    @Test(timeout = 20000)
    public void hungProcessIsDestroyedAtCommandTimeout() throws Exception {
        Exec e = new Exec(new String[] {"sleep", "60"}, null, 1000, Exec.TIMEOUT_INDEFINITE);
        assertTrue(e.isTimedOut());
    }
}

package com.ellebex.util.threads;

import com.ellebex.util.Semaphore;

/**
 * A mutually exclusive object is one that can be locked by
 * a thread and is only valid while that condition is
 * maintained.  This class hides the semaphore class within
 * this package for easier management.
 */
public class Mutex extends Sema {

    /**
     * Initializes a new Mutex.
     */
    public Mutex() {
        // Built on a Semaphore constructed with a count of 1.
        super( new Semaphore( 1 ) );
    }

}

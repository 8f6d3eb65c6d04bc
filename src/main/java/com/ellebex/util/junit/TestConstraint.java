package com.ellebex.util.junit;

import junit.framework.Test;

/**
 * This class represents a constraint on when a given test should be 
 * run.
 *
 */
public interface TestConstraint {
    /**
     * This is the static instance of a test that is always disabled.
     */
    public static final TestConstraint DISABLED = new TestConstraint() {
        // Returns false for every test, whatever it is given, including null.
        public boolean shouldRunTest(Test t) {
            return false;
        }
    };
    
    /**
     * This method will return <code>true</code> if the given test 
     * should be run.
     */
    public boolean shouldRunTest(Test t);
}

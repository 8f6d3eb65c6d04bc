package com.ellebex.rolloutexpress;

import com.ellebex.util.logger.Logger;

import java.util.Iterator;

import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * <code>IterantTestSuite</code> is a test suite that can iterate across a set
 * of objects.  This is similar to the functionality that a TestDecorator could
 * offer, but here you can access the "current" object.
 *
 */
public abstract class IterantTestSuite extends TestSuite {

    //-------------------------------------------------------------------------
    // Class Variables
    //-------------------------------------------------------------------------
    private static ThreadLocal state = new ThreadLocal();

    /**
     * Implement this method to create the Iterator for this suite.
     */
    protected abstract Iterator getIterator();

    
    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------
    /**
     * This method is implemented solely for derived class to call from their 
     * default constructors.  DO NOT CALL!
     */
    public IterantTestSuite() {
        super();
    }


    /**
     * Construct a TestSuite from a given fixture class.
     */
    public IterantTestSuite(Class c) {
        super(c);
    }


    /**
     * Creates an empty TestSuite with the given name.
     */
    public IterantTestSuite(String name) {
        super(name);
    }


    //-------------------------------------------------------------------------
    // run()
    //-------------------------------------------------------------------------
    /**
     * Runs the suite once for each object returned by the iterator.
     */
    public void run(TestResult result) {
        // State is kept per thread, so runs on different threads each have their own iterator and
        // current object.
        ThreadState outerState = (ThreadState)state.get();
        // getIterator() is called once per run on this thread. The whole suite runs once per
        // element, so an empty iterator runs no tests at all.
        ThreadState thrState = new ThreadState(getIterator());
        state.set(thrState);

        // shouldStop() is checked only between passes, so a stop request lets the current pass
        // finish.
        while (thrState.next() && !result.shouldStop()) {
            if (Logger.isInfoEnabled(this))
                Logger.info("running with current:"+getCurrentObject(), this);

            superRun(result);
        }
        // Restoring the enclosing state lets an enclosing run() continue its own iteration. Outside
        // any run(), getCurrentObject() then returns null.
        state.set(outerState);        // restore enclosing state
    }

        
    //-------------------------------------------------------------------------
    // getCurrentObject()
    //-------------------------------------------------------------------------
    /**
     * Return the current object for this iteration of the
     * IterantTestSuite's loop.
     */
    public Object getCurrentObject() {
        // Null when called outside run() on this thread.
        Object outObj = null;
        
        if (state != null) {
            ThreadState thrState = (ThreadState)state.get();
            if (thrState != null)
                outObj = thrState.getCurrent();
        }

        return outObj;
    }


    //-------------------------------------------------------------------------
    // superRun()
    //-------------------------------------------------------------------------
    /**
     * Runs the tests of the underlying TestSuite.
     */
    private final void  superRun(TestResult result) {
        // Calls TestSuite.run directly. Calling run() from the loop would re-enter this override
        // and restart the iteration.
        super.run(result);
    }


    //-------------------------------------------------------------------------
    // Inner Classes
    //-------------------------------------------------------------------------
    private static class ThreadState {
        /**
         * Holds one thread's iterator and the element it last returned.
         */
        private Iterator iterator;
        private Object current = null;

        ThreadState(Iterator iter) {
            iterator = iter;
        }

        /**
         * When the iterator is exhausted, current keeps the last element and this returns false.
         */
        boolean next() {
            if (iterator.hasNext()) {
                current = iterator.next();
                return true;
            }

            return false;
        }

        Object getCurrent() {
            return current;
        }
    }
}

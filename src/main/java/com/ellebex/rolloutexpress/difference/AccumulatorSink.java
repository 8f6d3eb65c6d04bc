package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

/**
 *
 * A <code>Sink</code> that accumulates differences in an array.
 *
 */
public class AccumulatorSink implements Sink {
    /**
     * ContextualDifference entries, in report order.
     */
    private Vector mDifferences;
    /**
     * Reported exceptions, in report order.
     */
    private Vector mErrors;

    /**
     * Creates a new empty <code>AccumulatorSink</code>.
     */
    AccumulatorSink() {
        mDifferences = new Vector();
        mErrors = new Vector();
    }


    /**
     * Reset this sink for a new run.
     */
    public void reset() {
        // Clears both lists so that a new run starts empty.
        mDifferences.clear();
        mErrors.clear();
    }


    /**
     * Gets a copy of the differences accumulated thus far.
     */
    public ContextualDifference[] getDifferences() {
        return (ContextualDifference[])
               CollectionUtil.mapClass(mDifferences,
           ContextualDifference[].class);

    }

    /**
     * Gets a copy of the errors accumulated thus far.
     */
    public Exception[] getErrors() {
        return (Exception[])CollectionUtil.mapClass(mErrors,
            Exception[].class);
    }


    /**
     * Reports a difference that was encountered.
     * @param d the difference that was encountered.
     */
    public void reportDifference(DifferencePath path, Difference d) {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Difference at '" + path + "': " + d, this);
        }
        // Each difference is stored together with the path where it was found.
        mDifferences.addElement(new ContextualDifference(path,d));
    }


    /**
     * Reports an error (exception) that had occurred.
     * @param ex the exception that occurred.
     */
    public void reportError(Exception ex) {
        if (Logger.isErrorEnabled(this)) {
            // we pass the error along as an argument too so we get the stack
            // trace
            Logger.error(ROXMessageManager.messageAsString("diff.ERROR"), ex, this);
        }
        mErrors.addElement(ex);
    }
}

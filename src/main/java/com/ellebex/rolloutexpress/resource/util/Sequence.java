/*
 * Runs a list of actions that a subclass builds in populateActions through addAction, calling each
 * in insertion order when exec is called. A failing action never stops later ones. Under
 * THROW_FIRST_ERR_AT_END the first throwable is kept and rethrown through MiscUtils.resourceThrow
 * after the loop, and later failures are logged. Under any other behavior every failure is only
 * logged.
 */
package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.util.logger.Logger;

import java.util.Iterator;
import java.util.Vector;

/**
 * Runs a list of actions in order, either throwing the first error
 * at the end or only logging errors, depending on its behavior.
 */
public abstract class Sequence {

  //
  // Inner Classes
  //
  public interface Behavior {
    public static final int THROW_FIRST_ERR_AT_END = 0;
    public static final int SUPRESS_ALL_ERRS       = 1;
  }

  public abstract static class Action {

    /**
     * Logged with the throwable when this action fails and its error is not the retained one;
     * stays empty with the no-argument constructor.
     */
    String mLogMsg = "";

    public Action(String inLogMsg) {
      mLogMsg = inLogMsg;
    }
    public Action() {
    }
    public abstract void exec() throws Exception;
  }

  //
  // Members
  //
  private Vector mActions = new Vector();
  private int mBehavior = Behavior.THROW_FIRST_ERR_AT_END;

  //
  // Methods
  //
  public abstract void populateActions() throws Exception;
  public void addAction(Action inAction) {
    mActions.add(inAction);
  }

  public Sequence(int inBehavior) {

    mBehavior = inBehavior;
  }

  public Sequence() {
    this(Behavior.THROW_FIRST_ERR_AT_END);
  }

  /**
   * true maps to THROW_FIRST_ERR_AT_END, false to SUPRESS_ALL_ERRS.
   */
  public Sequence(boolean inNoUncaughtExceptions) {
    this(inNoUncaughtExceptions ?
         Behavior.THROW_FIRST_ERR_AT_END :
         Behavior.SUPRESS_ALL_ERRS);
  }

  public void exec() throws ResourceException {

    // errors from populating the actions are rethrown as resource errors
    try {

      // Must run before the loop because it fills mActions; a failure here ends exec before any
      // action runs.
      populateActions();
    } catch (Throwable t){
      MiscUtils.resourceThrow(t);
    }

    Throwable theRetainedThrowable = null;
    Iterator theIter = mActions.iterator();
    while (theIter.hasNext()) {

      Action theAction = (Action)theIter.next();
      try {
        theAction.exec();
      } catch (Throwable t) {
        // Example: actions A, B, C where A and C fail. A's throwable is retained, B still runs,
        // C's is logged, and A's is thrown at the end.
        if ((mBehavior == Behavior.THROW_FIRST_ERR_AT_END) &&
            (theRetainedThrowable == null)) {
          theRetainedThrowable = t;
        } else {
          if (Logger.isErrorEnabled(this)) {
            Logger.error(theAction.mLogMsg, t, this);
          }
        }
      }
    }

    if ((mBehavior == Behavior.THROW_FIRST_ERR_AT_END) &&
        (theRetainedThrowable != null)) {
      MiscUtils.resourceThrow(theRetainedThrowable);
    }
  }

  public void execSafe() {
    try {
      exec();
    } catch (Throwable t) {
      if (Logger.isErrorEnabled(this)) {
        Logger.error("Error caught in execSafe", t, this);
      }
    }
  }
}

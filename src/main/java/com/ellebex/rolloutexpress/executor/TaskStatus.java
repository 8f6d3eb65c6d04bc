/*
 * Defines the fixed set of task status values as enum-style constants that register with a shared
 * factory, which looks them up by string or int and lists them all. Each value can report whether
 * it is still running or has failed, and chooseStatus merges two statuses into whichever one
 * dominates.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class TaskStatus
  extends com.ellebex.util.enum_.Enum
  implements RPCSerializable
{
  /**
   * Must stay declared before the constants, because static fields initialize in textual order and
   * each constructor passes FACTORY to super; declared later, it would still be null there.
   */
  public static final Factory FACTORY = new Factory();

  public static final TaskStatus NOT_STARTED = new TaskStatus("Not Started");
  public static final TaskStatus PREFLIGHT_RUNNING = new TaskStatus("Preflight Running");
  public static final TaskStatus DEPLOYMENT_RUNNING = new TaskStatus("Deployment Running");
  public static final TaskStatus COMPLETE = new TaskStatus("Complete");
  public static final TaskStatus COMPLETE_WARNINGS = new TaskStatus("Complete With Warnings");
  public static final TaskStatus INCOMPLETE_ABORT = new TaskStatus("Incomplete - Aborted");
  public static final TaskStatus INCOMPLETE_TIMEOUT = new TaskStatus("Incomplete - Timed Out");
  public static final TaskStatus INCOMPLETE_ERROR = new TaskStatus("Incomplete - Error");

  private TaskStatus(String stringValue)
  {
    super(stringValue, FACTORY);
  }

  private TaskStatus()
  {
  }

  // NOTE:  If adding new values to this class, please be sure to verify
  // the logic in chooseStatus!

  public boolean notRunning()
  {
    return !running();
  }

  public boolean running()
  {
    // True for the three non-terminal values, NOT_STARTED included, so notRunning is true only for
    // the five finished states.
    return this.equals(NOT_STARTED) ||
           this.equals(PREFLIGHT_RUNNING) ||
           this.equals(DEPLOYMENT_RUNNING);
  }

  public boolean succeeded()
  {
    // Only the three INCOMPLETE values count as failed, so running statuses and both COMPLETE
    // values report succeeded.
    return !failed();
  }

  public boolean failed()
  {
    return this.equals(INCOMPLETE_ERROR) ||
           this.equals(INCOMPLETE_TIMEOUT) ||
           this.equals(INCOMPLETE_ABORT);
  }

  
  
  /**
   * Throws on a null argument. Otherwise the checks run from most to least severe, and the first
   * that matches either side wins: for example (COMPLETE, PREFLIGHT_RUNNING) gives COMPLETE, and
   * (COMPLETE_WARNINGS, INCOMPLETE_TIMEOUT) gives INCOMPLETE_TIMEOUT.
   */
  public static TaskStatus chooseStatus(TaskStatus lhs, TaskStatus rhs)
  {
    //null protection
    if(null == lhs || null == rhs)
    {
      throw new NullPointerException();
    }

    if(lhs.equals(INCOMPLETE_ERROR) || rhs.equals(INCOMPLETE_ERROR))
    {
      return INCOMPLETE_ERROR;
    }

    if(lhs.equals(INCOMPLETE_ABORT) ||  rhs.equals(INCOMPLETE_ABORT))
    {
      return INCOMPLETE_ABORT;
    }

    if(lhs.equals(INCOMPLETE_TIMEOUT) || rhs.equals(INCOMPLETE_TIMEOUT))
    {
      return INCOMPLETE_TIMEOUT;
    }
    
    if (lhs.equals(COMPLETE_WARNINGS) || rhs.equals(COMPLETE_WARNINGS))
    {
      return COMPLETE_WARNINGS;
    }

    if(lhs.equals(COMPLETE) || rhs.equals(COMPLETE))
    {
      return COMPLETE;
    }

    if(lhs.equals(DEPLOYMENT_RUNNING) || rhs.equals(DEPLOYMENT_RUNNING))
    {
      return DEPLOYMENT_RUNNING;
    }

    if(lhs.equals(PREFLIGHT_RUNNING) || rhs.equals(PREFLIGHT_RUNNING))
    {
      return PREFLIGHT_RUNNING;
    }

    // Reached only when both arguments are NOT_STARTED, or are values matched by none of the
    // checks above.
    return NOT_STARTED;
  }

  //========================Factory==================================

  public static class Factory extends EnumFactory
  {
    //8 total
    private Factory()
    {
      super(8);
    }

    //get based on the string value
    public TaskStatus get(String value)
      throws NoSuchEnumException
    {
      return (TaskStatus) getEnum(value);
    }

    public TaskStatus get(int value)
      throws NoSuchEnumException
    {
      return (TaskStatus) getEnum(value);
    }

    /**
     * A shared zero-length array passed to getAllEnums; the cast below succeeds only if the array
     * returned has the runtime type TaskStatus[].
     */
    private static final TaskStatus[] EMPTY_ARR = new TaskStatus[0];

    public TaskStatus[] getAll()
    {
      return (TaskStatus[]) getAllEnums(EMPTY_ARR);
    }
  }
}

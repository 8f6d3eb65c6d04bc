package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Per-host task status with six values. Unlike TaskStatus, it has no warnings state and a single
 * IN_PROGRESS instead of separate preflight and deployment states.
 */
public class TaskStatusByHost extends com.ellebex.util.enum_.Enum
  implements RPCSerializable
{
  /**
   * Must stay above the constants: their constructors pass FACTORY to super, and a later
   * declaration would still be null at that point.
   */
  public static final Factory FACTORY = new Factory();

  public static final TaskStatusByHost NOT_STARTED = new TaskStatusByHost("Not Started");
  public static final TaskStatusByHost IN_PROGRESS = new TaskStatusByHost("In Progress");
  public static final TaskStatusByHost COMPLETE = new TaskStatusByHost("Complete");
  public static final TaskStatusByHost INCOMPLETE_ABORT = new TaskStatusByHost("Incomplete - Aborted");
  public static final TaskStatusByHost INCOMPLETE_ERROR = new TaskStatusByHost("Incomplete - Error");
  public static final TaskStatusByHost INCOMPLETE_TIMEOUT = new TaskStatusByHost("Incomplete - Timed Out");

  /**
   * Private constructor used for the status constants.
   */
  private TaskStatusByHost(String stringValue)
  {
    super(stringValue, FACTORY);
  }

  private TaskStatusByHost()
  {
  }

  /**
   * Returns true if this status indicates the host has finished the task in
   * some way, or false if it is still busy or not yet started.
   */
  public boolean isCompleted()
  {
    // Only NOT_STARTED and IN_PROGRESS are not completed; aborted, failed and timed-out hosts all
    // count as completed.
    return this.equals(COMPLETE) ||
           this.equals(INCOMPLETE_ABORT) ||
           this.equals(INCOMPLETE_ERROR) ||
           this.equals(INCOMPLETE_TIMEOUT);
  }

  /**
   * This method accepts two valid status values and returns the dominant
   * one, in this order: error, abort, timeout, complete, in progress,
   * not started.
   */
  public static TaskStatusByHost chooseStatus(TaskStatusByHost lhs, TaskStatusByHost rhs)
  {
    //null protection
    if(null == lhs || null == rhs){ throw new NullPointerException(); }

    //complete with an error exception
    if(lhs.equals(INCOMPLETE_ERROR) || rhs.equals(INCOMPLETE_ERROR))
    { return INCOMPLETE_ERROR; }

    //complete with abort
    if(lhs.equals(INCOMPLETE_ABORT) || rhs.equals(INCOMPLETE_ABORT))
    { return INCOMPLETE_ABORT; }

    //complete timed out
    if(lhs.equals(INCOMPLETE_TIMEOUT) || rhs.equals(INCOMPLETE_TIMEOUT))
    { return INCOMPLETE_TIMEOUT; }

    //complete.
    if(lhs.equals(COMPLETE) || rhs.equals(COMPLETE))
    { return COMPLETE; }

    //running
    if(lhs.equals(IN_PROGRESS) || rhs.equals(IN_PROGRESS))
    { return IN_PROGRESS; }

    //not started
    return NOT_STARTED;
  }

  //========================Factory==================================

  public static class Factory extends EnumFactory
  {
    //6 total
    private Factory()
    {
      // Equals the number of constants declared above.
      super(6);
    }

    //get based on the string value
    public TaskStatusByHost get(String value)
      throws NoSuchEnumException
    {
      return (TaskStatusByHost) getEnum(value);
    }

    public TaskStatusByHost get(int value)
      throws NoSuchEnumException
    {
      return (TaskStatusByHost) getEnum(value);
    }

    private static final TaskStatusByHost[] EMPTY_ARR = new TaskStatusByHost[0];

    public TaskStatusByHost[] getAll()
    {
      return (TaskStatusByHost[]) getAllEnums(EMPTY_ARR);
    }
  }
}

package com.ellebex.rolloutexpress.executor;

/**
 * Shouldn't happen.  Something is
 * already removed from the database that we are trying to look up
 *
 */
public class NoSuchTaskException extends PlanExecutionException
{
  /**
   * Private, so a task exception always carries a message or a cause.
   */
  private NoSuchTaskException()
  {
    super();
  }

  public NoSuchTaskException(String msg)
  {
    super(msg);
  }

  /**
   * All Throwable and Object variants use the message key pe.UNABLE_RETR_TASK; only the String
   * constructor supplies its own message.
   */
  public NoSuchTaskException(Throwable t)
  {
    super("pe.UNABLE_RETR_TASK", t);
  }
  public NoSuchTaskException(Throwable t, Object arg)
  {
    super("pe.UNABLE_RETR_TASK", t, arg);
  }
  public NoSuchTaskException(Object arg)
  {
    super("pe.UNABLE_RETR_TASK", arg);
  }
}

/*
 * Failure raised from Executor.execute, carrying a message or cause plus a Severity that stays
 * ERROR unless a constructor taking a Severity supplies another one.
 */
package com.sun.n1.sps.plugin.execjava;

import com.sun.n1.sps.plugin.PluginException;
import com.sun.n1.sps.plugin.PluginMessage;
import com.sun.n1.util.message.Severity;

/**
 * ExecutionException is used by Executor commands to signal thrown error.
 */
public class ExecutionException
  extends PluginException
{
  public ExecutionException(PluginMessage inMessage) {
    super(inMessage);
  }

  public ExecutionException(PluginMessage inMessage, Severity inSeverity) {
    super(inMessage);
    // Field initializers run before this body, so this assignment replaces the ERROR default.
    mSeverity = inSeverity;
  }

  public ExecutionException(PluginMessage pMessage, Throwable inThrowable) {
    super(pMessage, inThrowable);
  }

  public ExecutionException(PluginMessage inMessage, Throwable inThrowable, Severity inSeverity) {
    // Delegates message and cause handling first, then replaces the default severity in the same
    // way.
    this(inMessage, inThrowable);
    mSeverity = inSeverity;
  }

  protected ExecutionException(String message){
    super(message);
  }

  protected ExecutionException(String message, Throwable cause){
    super(message,cause);
  }

  public Severity getSeverity() {
    return mSeverity;
  }


  protected ExecutionException() {
  }

  //
  // Members
  //
  private Severity mSeverity = Severity.ERROR;
}

/*
 * Thrown by ExecJavaContext.checkTimeout; its text comes from a ROXMessage key plus the timeout,
 * and its severity stays ERROR.
 */
package com.sun.n1.sps.plugin.execjava;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class ExecutionTimeoutException
  extends ExecutionException
{
  public ExecutionTimeoutException(long inTimeout) {
    super(new ROXMessage("cmd.ERR_EJAVA_TIMEOUT",
			 new Object[] { new Long(inTimeout) }).toString());
  }

  protected ExecutionTimeoutException() {
  } 
}

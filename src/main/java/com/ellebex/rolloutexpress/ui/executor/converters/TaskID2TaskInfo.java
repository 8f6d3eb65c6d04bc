/*
 * Resolves a task ID to its task information by asking the plan interface obtained from Context;
 * unknown tasks and remote-call failures propagate as NoSuchTaskException and RPCException.
 */
package com.ellebex.rolloutexpress.ui.executor.converters;

import com.ellebex.rolloutexpress.executor.NoSuchTaskException;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

public class TaskID2TaskInfo implements Converter {
  public static TaskInfo convert(TaskID taskID) throws NoSuchTaskException, RPCException
  {
    return Context.getPlanInterface().getTaskInfoForTaskID(taskID);
  }
}

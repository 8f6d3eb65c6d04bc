package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoComponentTargeter;

/**
 * Specialized subclass of InstallStep that also carries the
 * caller of a system service.
 *
 */
public class InstallSystemServiceStep extends InstallStep
{

  /** the caller, if this is for a system service caller */
  private Caller mCaller;


  /** simple constructor */
  public InstallSystemServiceStep(RepoComponentTargeter caller,
                           String comp,
                           Caller instance)
  {
    // The argument named caller goes to InstallStep. The one named instance is what getCaller
    // returns.
    super(caller, comp);
    mCaller = instance;
  }

  public Caller getCaller()
  {
    return mCaller;
  }
}

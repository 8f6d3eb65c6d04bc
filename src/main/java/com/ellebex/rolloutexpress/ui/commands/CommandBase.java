package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.Command;

/**
 * CommandBase is the base implementation of the <code>Command</code> interface. 
 * Command subclasses are responsible for implementing at least the
 * <code>execute</code> method, which executes the command
 * functionality.
 * 
 * CommandBase also provides a convenience method for invoking
 * PersistentServices transactions.
 */
public abstract class
CommandBase
  implements Command
{
  //***************************************************************************
  // Public APIs
  //***************************************************************************
  /**
   * The default implementation of <code>authorize()</code> is
   * to do nothing.  Derived classes should override this API if they
   * need to restrict who may execute them.
   */
  public void
  authorize()
    throws Exception
  {
  }

  /**
   * The <code>cleanup</code> method is called after an attempt has
   * been made to execute the command.  This allows the command object
   * to perform any needed cleanup.
   */
  public void
  cleanup()
  {
  }

  //***************************************************************************
  // Protected APIs
  //***************************************************************************
  protected PersistContext
  transactRPC(RPCTransaction trans)
    throws PersistenceManagerException, RPCException
  {
    // Persistence and RPC failures from the transaction reach the caller unchanged; the returned
    // context comes straight from PersistentServicesInit.
    return PersistentServicesInit.transact(trans);
  }
}

package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.util.Semaphore;

/**
 * Closure for executing code use callback code.  Whereas a {@link
 * com.ellebex.rolloutexpress.util.VoidClosure} doesn't return until its body is
 * executed, a {@link CallbackClosure} returns when its body and all callbacks
 * have executed.
 */
public abstract class CallbackClosure {

  //*************************************************************************
  //* INNER CLASS
  //*************************************************************************

  /**
   * A callback contract, must contain a {@link String} key value.
   */
  public static interface CBParm extends RPCSerializable {

    /**
     * @return the key of the closure that handles this callback
     */
    public String getKey();
  }

  //*************************************************************************
  //* MEMBER VARIABLES
  //*************************************************************************

  /** semaphore upon which caller blocks until all callbacks are performed */
  private Semaphore mSemaphore = new Semaphore();

  /** error caught processing callbacks */
  private Throwable mCBError = null;

  /** callback dispatcher */
  private CallbackDispatcher mCallbackDispatcherRef;

  /** address closed to */
  private RoxAddress mOtherAddress;

  /** connection being used to communicate with remote system */
  private RPCManager mRPCRef;

  //*************************************************************************
  //* PUBLIC METHODS
  //*************************************************************************

  /** the key used to select the proper closure to perform a callback */
  public abstract String getKey();

  /** implements the core logic for this closure */
  public abstract Object run() throws Exception;

  /**
   * Perform the proper callback logic.
   *
   * @param inParm callback parameter
   * @param inInvokerAddress address of connection callback received on
   */
  public abstract void callback( CBParm inParm, RoxAddress inInvokerAddress )
    throws Exception;

  //*************************************************************************
  //* PUBLIC CONSTRUCTORS
  //*************************************************************************

  /**
   * Create closure.
   *
   * @param inCallbackDispatcher callback dispatcher
   * @param inOtherAddress address of other system involved in transaction
   * @param inRPCManager connection objet through which data exchange occurs
   */
  public CallbackClosure( CallbackDispatcher inCallbackDispatcher,
                          RoxAddress inOtherAddress, RPCManager inRPCManager ) {
    // The dispatcher is checked here because start() and waitForCallbacks() use it without a
    // check; the address and RPC manager are not checked.
    MiscUtils.throwNPEIfNull(inCallbackDispatcher);
    mCallbackDispatcherRef = inCallbackDispatcher;
    mOtherAddress = inOtherAddress;
    mRPCRef = inRPCManager;
  }

  /**
   * Start closure.
   *
   * @return whatever <code>run</code> returns
   */
  public Object start() throws ResourceException {
    Object theResult = null;
    // Registration sits outside the try, so if it fails on a duplicate key, run() never executes
    // and the finally never unregisters the other closure that holds this key.
    mCallbackDispatcherRef.register(this);

    try {
      theResult = run();
    }
    catch ( Exception ex ) {
      // resourceThrow always throws, so the return below is reached only when run() succeeds.
      MiscUtils.resourceThrow(ex);
    }
    finally {
      // Once start() returns, callbacks for this key reach no closure and the dispatcher rejects
      // them.
      mCallbackDispatcherRef.unregister(this);
    }

    return theResult;
  }

  //*************************************************************************
  //* PROTECTED METHODS
  //*************************************************************************

  /**
   * Wait for the callbacks to finish.
   */
  protected void waitForCallbacks() throws ResourceException {
    // block until all callbacks are received and executed, or an error
    // occurs.
    try {
      // Each markAsDone() call releases one waiter, whether it comes from the subclass or from a
      // failed callback.
      mSemaphore.P();
    }
    catch( InterruptedException ex ) {
      throw new ResourceException(ex);
    }

    // check for exception
    if ( mCBError != null ) {
      // The error recorded on the callback thread is rethrown here on the waiting thread, wrapped
      // unless it is already a ResourceException.
      MiscUtils.resourceThrow(mCBError);
    }
  }

  /**
   * Called by the {@link CallbackDispatcher} when it fields a callback.
   */
  protected void execCallback( CBParm inCBObj ) {
    try {
      // get the invoker address from the rpc manager.
      RoxAddress theInvokerAddress = mRPCRef.getInvokerAddress();
      // Callbacks are accepted only from the address given at construction, and a null invoker
      // address is also rejected.
      if ( theInvokerAddress == null ||
           ! theInvokerAddress.equals( mOtherAddress ) ) {
        MiscUtils.throwUPE(5072129);
      }

      // On success, the subclass must call markAsDone() itself once its last callback is handled.
      callback( inCBObj, theInvokerAddress );
    }
    catch( Throwable ex ) {
      // Every failure, including an address mismatch, is caught here and never reaches the
      // dispatcher or the RPC invoker.
      mCBError = ex;

      // release callback.  The caller will pull the exception and throw
      // it when he gets out of the block
      markAsDone();
    }
  }

  /**
   * Get address for site being deployed to.
   */
  protected RoxAddress getOtherAddress() {
    return mOtherAddress;
  }

  /**
   * Derived classes call this when all callbacks are done.
   */
  protected void markAsDone() {
    mSemaphore.V();
  }
}

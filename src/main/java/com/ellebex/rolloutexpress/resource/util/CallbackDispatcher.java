package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.util.HashMap;

/**
 * The dispatcher that receives callbacks from a client, and routes them to
 * the appropriate closure for handling.
 */
public class CallbackDispatcher implements CallbackDispatcherInterface,
                                           Messages {

  /** all currently registered callback closures */
  HashMap mRegisteredCallbacks;

  /**
   * Create instance.
   */
  public CallbackDispatcher() {
    mRegisteredCallbacks = new HashMap();
  }

  /**
   * Register a callback closure.
   *
   * @param inCallbackClosure closure to register
   */
  public void register( CallbackClosure inCallbackClosure )
  throws ResourceException {
    String theCBKey = inCallbackClosure.getKey();
    synchronized( this ) {
      // There is one closure per key. A second registration under the same key fails instead of
      // replacing the first.
      if ( mRegisteredCallbacks.get(theCBKey) != null ) {
        MiscUtils.throwUPE(5072130);
      }
      mRegisteredCallbacks.put( theCBKey, inCallbackClosure );
    }
  }

  /**
   * Unregister a callback closure.
   *
   * @param inCallbackClosure closure to unregister
   */
  public void unregister( CallbackClosure inCallbackClosure ) {
    synchronized( this ) {
      // This removes whatever closure is stored under the key.
      mRegisteredCallbacks.remove( inCallbackClosure.getKey() );
    }
  }

  /**
   * @inheritDoc
   */
  public void dispatch( CallbackClosure.CBParm inCBParm )
  throws ResourceException {

    // select the proper callback closure
    String theKey = inCBParm.getKey();
    // HashMap accepts a null key, so null is rejected explicitly.
    if ( theKey == null ) {
      MiscUtils.throwUPE(5072131);
    }

    CallbackClosure theCallbackClosure = null;
    synchronized( this ) {
      // Only the lookup holds the lock. The callback runs outside it, so a slow callback does not
      // block register, unregister or other dispatches.
      theCallbackClosure = (CallbackClosure) mRegisteredCallbacks.get(theKey);
    }

    if ( theCallbackClosure == null ) {
      // This happens, for example, when a callback arrives after its closure's start() has
      // returned.
      throw new ResourceException("rsrc.DIDNT_FIND_EXPECTED_DATA");
    }

    // dispatch the call
    theCallbackClosure.execCallback( inCBParm );
  }
}

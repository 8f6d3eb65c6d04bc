package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * Thrown when an object can't be deleted because it is in use by other
 * objects.
 */
public class CannotDeleteObject extends PersistenceManagerException {
  /**
   * Constructs a new <code>CannotDeleteObject</code> instance with a 
   * detailed message.
   */
  public CannotDeleteObject(ROXMessage inMessage) {
    // For failures that have no underlying exception.
    super(inMessage);
  }

  /**
   * Constructs a new <code>CannotDeleteObject</code> instance with a 
   * detailed message and nested exception.
   */
  public CannotDeleteObject(ROXMessage inMessage,
                            Throwable  inNestedException,
                            int        inWrappingMode) {
    // inWrappingMode is passed unchanged to PersistenceManagerException, which decides how the
    // nested exception is used.
    super(inMessage, inNestedException, inWrappingMode);
  }

  /* 
   * need to use this private ctor to disable the default, 
   * no arg ctor on Exception.
   */
  private CannotDeleteObject() {
    // do nothing.
  }
}

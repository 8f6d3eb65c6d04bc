package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * This exception gets thrown when an operation cannot occur because
 * afterward the system would not meet the desired model's expectations.
 */
public class CannotEnforceException
  extends EllebexException {

  // ---- Public Constructors -----------------------------------------------

  /**
   * Constructor that takes a {@link ROXMessage} object.
   *
   * @param  inMessage       The message
   */
  public CannotEnforceException(ROXMessage inMessage) {
    super(inMessage);
  }

  /**
   * Keeps inThrowable as the nested cause.
   */
  public CannotEnforceException(ROXMessage inMessage, Throwable inThrowable) {
    super(inMessage, inThrowable);
  }

  /**
   * inWrappingMode is passed unchanged to EllebexException.
   */
  public CannotEnforceException(ROXMessage inMessage, Throwable inThrowable, int inWrappingMode) {
    super(inMessage, inThrowable, inWrappingMode);
  }
}

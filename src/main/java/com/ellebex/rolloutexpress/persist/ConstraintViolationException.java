package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;

import java.sql.SQLException;

/**
 * Thrown when a database constraint is violated.
 */
public class ConstraintViolationException extends PMSQLException {
  public static final String CONSTRAINT_MSG_PREFIX = "pm.constraint.";
  private String mConstraintName;



  /**
   * @param inConstraintName  name of the violated constraint.
   * @param inNestedException  the underlying SQL exception.
   * @param inContextMessage  context message; when null the nested
   * exception is unwrapped.
   */
  public ConstraintViolationException(String inConstraintName,
                                      SQLException   inNestedException,
                                      ROXMessage     inContextMessage) {
     // The wrapping mode follows the context message: 2 when it is null, 0 when one is given.
     super(inContextMessage, 
           inNestedException,
           (inContextMessage == null ? 2 : 0));
      mConstraintName = inConstraintName;
  }



  /**
   * @return name of the violated constraint.
   */
  public String getConstraintName() {
    // Returned exactly as passed to the constructor, so it can be null.
    return mConstraintName;
  }



  /* 
   * need to use this private ctor to disable the default, 
   * no arg ctor on Exception.
   */
  private ConstraintViolationException() {
    // do nothing.
  }
}

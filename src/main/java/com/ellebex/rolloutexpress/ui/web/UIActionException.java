package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;

/**
 * Represents a UI problem.
 */
public class UIActionException extends EllebexException {

   /**
    * Creates an UIActionException with the specified message key.
    * The message will be loaded from the appropriate
    * message bundle.
    * @param inMessageKey The identifier for the message for this
    * exception.
    */
   public UIActionException(String inMessageKey) {
       // The key is resolved from the message bundle, not used as literal text.
       super(inMessageKey);
   }

   /**
    * Creates a UIActionException with the specified message key and
    * parameters. The message will be loaded from the appropriate
    * message bundle.
    * @param inMessageKey The identifier for the message for this
    * exception.
    * @param args An optional array of parameters to substitute
    * into the message.
    */
   public UIActionException(String inMessageKey, Object[] args) {
       // The args fill the message's placeholders in order and may be omitted by using the
       // one-argument form.
       super(inMessageKey, args);
   }

   /**
    * Creates a UIActionException with the specified message key, loaded
    * from the appropriate message bundle, and a nested exception.
    * @param inMessageKey The identifier for the message for this
    * exception.
    * @param nestedException The exception to be nested.
    */
   public UIActionException(String inMessageKey, Throwable nestedException) {
       super(inMessageKey, nestedException);
   }
}

package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.PostTransactionException;
import com.ellebex.rolloutexpress.persist.SaveResult;

/** 
 * Exception to indicate when an update to the database has completed with
 * errors, but Rollout Express, the database, or the user have made changes
 * that need to be undone. If this is thrown, the transaction has already
 * been rolled back. Derived classes may contain more information about the
 * state of the proposed changes.
 *
 */
public class UpdateIncompleteException extends PostTransactionException {
   /**
    * The result of the operation that caused this exception, if the result 
    * is available. If not, then this will be null.
    */
   private SaveResult mSaveResult; 
   
   ///// CONSTRUCTORS /////
   /**
    * Constructs a new instance.  Only available for use by derived classes.
    */
   protected UpdateIncompleteException() {
   }
   
   /**
    * Constructs a new exception instance with a message and a throwable.
    * @param msg The message to accompany the exception.
    * @param t The underlying throwable indicating the high-level error 
    * condition that caused this exception.
    */
   public UpdateIncompleteException(ROXMessage msg, Throwable t) {
      // The save result is not set by this constructor; it stays null until setSaveResult is
      // called.
      super(msg, t);
   }

   /**
    * Constructs a new exception instance with a message.
    * @param msg The message to accompany the exception.
    */
   public UpdateIncompleteException(ROXMessage msg) {
      // The save result is not set here either; it stays null until setSaveResult is called.
      super(msg);
   }
   
   /**
    * @return the SaveResult representing this update. Null if it's not 
    * available.
    */
   SaveResult getSaveResult() {
      // Callers must handle null, which means no result was attached.
      return mSaveResult;
   }
   
   /**
    * @param result the SaveResult representing this update.
    */
   void setSaveResult(SaveResult result) {
      // Package-private, so only code in this package can attach the result. Passing null clears
      // it.
      mSaveResult = result;
   }
}

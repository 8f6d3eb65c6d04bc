package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.persist.Transaction;

/**
 * Transaction used by the plan executor.
 *
 */

public interface PETransaction extends Transaction
{
   /**
    * Context data key indicating that a cleanup directive is attempting to
    * update a GlobalVariableSetting created by a normal directive.
    */
   public static final String CLEANUP_GEN_VAR_SETTING = "cleanup gen var setting";

   /**
    * Get a string that uniquely identifies this transaction.
    */
   public String getTransactionIdentifier();
}

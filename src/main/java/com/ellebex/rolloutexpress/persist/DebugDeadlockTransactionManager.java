/*
 * A TransactionManager that, alongside the base behaviour, keeps every context from registration
 * until it is unregistered, plus the three most recently unregistered ones. dumpAllTransactions
 * logs the SQL statements of all active contexts merged into one sorted list, then those of the
 * old contexts one context at a time. addSQLStatement records a statement on the context returned
 * by retrieveContext for the current call.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.persist.sql.ConnectionNotAvailable;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;
import com.ellebex.util.logger.Logger;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * TransactionManager that saves all open transactions in order
 * to provide information about the transactions that were
 * open when a deadlock occurs.
 */
public class DebugDeadlockTransactionManager extends TransactionManager {
  public static final String DEBUG_TXN_TAG = "pm.txn";

  /**
   * Output a list of all currently open transactions.
   */
  public void dumpAllTransactions() {
    // The whole dump, including collecting and sorting, is skipped unless error logging is on for
    // the pm.txn tag.
    if (Logger.isErrorEnabled(DEBUG_TXN_TAG)) {
      Logger.error("Transaction Dump:", DEBUG_TXN_TAG);

      // Working on an array snapshot lets other threads register or unregister while the
      // statements are gathered.
      TransactionContext[] ctxs =
        (TransactionContext[]) mActiveContexts.toArray(
           new TransactionContext[mActiveContexts.size()]);
      LinkedList[] stmts = new LinkedList[ctxs.length];
      for (int i = 0; i < ctxs.length; i++) {
        stmts[i] = ctxs[i].getAllStatements();
      }

      LinkedList allStmts = new LinkedList();
      for (int i = 0; i < stmts.length; i++) {
        allStmts.addAll(stmts[i]);
      }

      // Statements from different contexts are interleaved by their natural ordering, so the
      // elements must be Comparable.
      Collections.sort(allStmts);

      Iterator iter = allStmts.iterator();
      while (iter.hasNext()) {
        Logger.error(iter.next().toString(), DEBUG_TXN_TAG);
      }

      TransactionContext[] oldTxns = null;
      // mOldContexts is a plain LinkedList, so every access holds its monitor, as
      // unregisterTransaction also does.
      synchronized (mOldContexts) {
        oldTxns =
          (TransactionContext[]) mOldContexts.toArray(new TransactionContext[mOldContexts.size()]);
      }

      if (oldTxns.length > 0) {
        Logger.error("OLD TXNS:", DEBUG_TXN_TAG);
        for (int i = 0; i < oldTxns.length; i++) {
          allStmts = oldTxns[i].getAllStatements();
          iter = allStmts.iterator();
          while (iter.hasNext()) {
            Logger.error(iter.next().toString(), DEBUG_TXN_TAG);
          }
        }
      }
    }
  }

  /**
   * Override to save contexts.
   */
  protected TransactionContext registerTransaction(Transaction inTransaction,
                                                   Database    inDatabase,
                                                   Boolean       shouldAcquireRead)
    throws ConnectionNotAvailable, SQLException
    {
      TransactionContext theContext =
        super.registerTransaction(inTransaction, inDatabase, shouldAcquireRead);
      // Added only after super succeeds; if registration throws, nothing is tracked.
      mActiveContexts.add(theContext);

      return theContext;
    }

  /**
   * Override to save context.
   */
  protected void unregisterTransaction() {
    // The context is read before delegating to super, and the removal below uses that captured
    // reference.
    TransactionContext ctx = retrieveContext();
    super.unregisterTransaction();

    if (ctx != null) {
      mActiveContexts.remove(ctx);
      synchronized (mOldContexts) {
        mOldContexts.addLast(ctx);
        // With MAX_OLD_CONTEXTS at 3, the fourth unregistered context pushes out the first.
        while (mOldContexts.size() > MAX_OLD_CONTEXTS) {
          mOldContexts.removeFirst();
        }
      }
    }
  }

  public void addSQLStatement(SQLStatement inStatement) {
    TransactionContext ctx = retrieveContext();

    // A statement issued when there is no current context is not recorded.
    if (ctx != null) {
      ctx.addSQLStatement(inStatement);
    }
  }

  private Set mActiveContexts = Collections.synchronizedSet(new HashSet());
  private static final int MAX_OLD_CONTEXTS = 3;
  private LinkedList mOldContexts = new LinkedList();
}

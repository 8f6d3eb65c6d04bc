/*
 * Carries a SQLException as a PersistenceManagerException, so JDBC failures reach persistence
 * callers under one type.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.sql.SQLException;

public class PMSQLException
   extends PersistenceManagerException {
   public PMSQLException() {
      super();
   }

   public PMSQLException(SQLException nested) {
      // Passes no message and wrapping mode 2 to the protected constructor.
      this(null, nested, 2);
   }
   
   protected PMSQLException(ROXMessage message, SQLException nested, int inWrappingMode) {
      super(message, nested, inWrappingMode);
   }
}

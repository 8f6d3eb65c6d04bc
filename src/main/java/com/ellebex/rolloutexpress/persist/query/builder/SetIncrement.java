/*
 * Renders as the text the default database's getUpdateCountSetString returns for the int column's
 * name, so the database supplies the exact SQL. No trailing separator is added.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

class SetIncrement implements ScalarExp {
    private IntColumn	incColumn;

    public SetIncrement(IntColumn inColumn) {
	incColumn = inColumn;
    }

    public void writeSQL(SQLStatement stmt) {
	Database db = PersistenceManager.getInstance().getDefaultDatabase();
	stmt.addSQLClause(db.getUpdateCountSetString(incColumn.getColumnName()));
    }

    private SetIncrement() {
    }
}

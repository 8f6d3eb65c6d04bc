/*
 * Renders one column assignment: the column node's SQL, then "=" and a space, then the scalar
 * value's SQL.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

public class Set implements SqlNode {
    public static final String EQUALS = "=";
    
    private ColumnNode mColumnNode;
    private ScalarExp   mValue;
    
    Set(ColumnNode inColumnNode, ScalarExp inValue) {
        mColumnNode = inColumnNode;
        mValue = inValue;
    }

    public void writeSQL(SQLStatement stmt) {
        mColumnNode.writeSQL(stmt);
        stmt.addSQLClause(EQUALS).addSQLClause(S);
        mValue.writeSQL(stmt);
    }

    private Set() {
    }
}

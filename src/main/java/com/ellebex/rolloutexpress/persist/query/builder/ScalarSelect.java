package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * Scalar select expression.
 *
 */
class ScalarSelect implements ScalarExp {
    private SqlNode mScalarSelect;
        
    /**
     * This constructor supports the creation of a scalar sub-select query that
     * is typically embedded within another SQL statement. For example,
     * <code>Select C1 where (Select t2.C2 from TS2 t2 where t2.C3 = TS1.C3)</code>
     * where parentheses are used to satisfy the scalar sub-select
     * requirement for SQL.
     *
     * @param inSelect a <code>Select</code> sub-select that must produce a
     * scalar value. In other words, the projection list can only have one
     * column node e.g. <code>SELECT object_ref from TInstanceHandle</code>.
     *
     */
    public ScalarSelect(Select inSelect) {
        // The sub-select is always wrapped, so it is written as "( ... )" wherever it is embedded.
        mScalarSelect = new Parentheses(inSelect);
    }
    
    public void writeSQL(SQLStatement stmt) {
        mScalarSelect.writeSQL(stmt);
    }

    private ScalarSelect() {
    }
}

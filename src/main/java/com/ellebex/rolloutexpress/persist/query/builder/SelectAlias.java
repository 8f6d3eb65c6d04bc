package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * Wrapper for a select column alias string value.
 * This wrapper prevents literal strings from being treated
 * as string literals in SQL statements. Instead they are written
 * out as bare command text.
 *
 */
class SelectAlias implements ScalarExp {
    private String mAliasValue;
    
    private SelectAlias() {
        mAliasValue = "";
    }
    
    public SelectAlias(String value) {
        mAliasValue = value;
    }
    
    /**
     * Written as bare text, never quoted or bound, followed by a space separator.
     */
    public void writeSQL(SQLStatement stmt) {
        stmt.addSQLClause(mAliasValue).addSQLClause(S);
    }
}

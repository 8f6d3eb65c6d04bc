package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * ListExpr container class for ScalarExp objects.
 *
 */
public class SelectList extends ListExpr {
    SelectList() {
    }

    /**
     * Starts with the elements of the given value list.
     */
    SelectList(ValueList vList) {
        addList(vList);
    }
    
    public void add(ScalarExp inScalar) {
        addElement(inScalar);
    }

    public SelectList add(SelectList inList) {
        addList(inList);
        return this;
    }

    /**
     * Only inside a select list are column aliases written with their select form; other nodes use
     * the default writing.
     */
    protected void writeSqlNode(SQLStatement stmt, SqlNode sNode) {
        // Special case for select list writing SQL column alias.
        if (sNode instanceof ColumnAlias) {
            ((ColumnAlias)sNode).writeSQLForSelect(stmt);
        } else {
            super.writeSqlNode(stmt, sNode);
        }
    }
}

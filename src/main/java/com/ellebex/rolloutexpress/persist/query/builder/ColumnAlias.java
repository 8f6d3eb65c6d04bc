package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * This interface allows for column objects that do not represent
 * real columns in any table.  
 *
 */
public interface ColumnAlias {

    /**
     * This method is called during the generation of SQL select
     * statements.  The implementer of this method is responsible for
     * writing out whatever is necessary in the SQL select string to
     * return the right column.
     *
     * @param stmt the SQL statement for this particular column.
     */
    public void writeSQLForSelect ( SQLStatement stmt );


}

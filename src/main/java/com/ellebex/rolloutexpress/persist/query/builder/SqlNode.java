package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * Interface for common behavior shared among SQL nodes, such as column values,
 * table values, etc.
 *
 */
interface SqlNode extends RPCSerializable {
    /**
     * Single-space separator that nodes append after the clauses they write.
     */
    public static final String	S = " ";
    
    public void writeSQL(SQLStatement  stmt);
}

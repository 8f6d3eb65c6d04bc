/*
 * Resolves a CategoryID to its Category by running the query the ID itself supplies; persistence
 * and RPC errors from that query pass straight to the caller.
 */
package com.ellebex.rolloutexpress.ui.catdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.ui.Converter;

public class CategoryID2Category implements Converter {
    public static Category convert(CategoryID src)
        throws PersistenceManagerException, RPCException {
        return src.getByIDQuery().select();
    }
}

/*
 * Parses user text into a Category. After trimming, an "NM:" prefix selects lookup by name, while
 * "ID:" or no prefix selects lookup by ID. The ID path goes through String2CategoryID, which
 * already runs one lookup, and then resolves the ID again through CategoryID2Category.
 */
package com.ellebex.rolloutexpress.ui.catdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.SingleCategoryQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2Category implements Converter, Prefixes {
    public static Category convert(String src)
        throws PersistenceManagerException, RPCException {
        src = src.trim();
        if ( src.startsWith("NM:") ) {
            // Only the prefix is cut, so "NM: Web" passes " Web", with its leading space, to the
            // name query.
            src = src.substring("NM:".length());
            return convertByName(src);
        }
        if ( src.startsWith("ID:") ) {
            src = src.substring("ID:".length());
        }
        return convertByID(src);
    }

    public static Category convertByID(String ID)
        throws PersistenceManagerException, RPCException {
        return CategoryID2Category.convert(String2CategoryID.convertByID(ID));
    }

    public static Category convertByName(String ruleName)
        throws PersistenceManagerException, RPCException {
        return SingleCategoryQuery.byName(ruleName).select();
    }
}

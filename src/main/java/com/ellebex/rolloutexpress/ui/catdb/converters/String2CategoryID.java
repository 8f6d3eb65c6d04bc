/*
 * Parses user text into a CategoryID using the same prefix rules as String2Category: "NM:" means
 * by name, and "ID:" or nothing means by ID. Both paths query storage. The name path reads the ID
 * off the fetched category, and the ID path runs a lookup before returning.
 */
package com.ellebex.rolloutexpress.ui.catdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2CategoryID implements Converter, Prefixes {

    public static CategoryID convert(String src)
        throws PersistenceManagerException, RPCException {
        src = src.trim();
        if ( src.startsWith("NM:") ) {
            src = src.substring("NM:".length());
            return convertByName(src);
        }
        if ( src.startsWith("ID:") ) {
            src = src.substring("ID:".length());
        }
        return convertByID(src);
    }

    public static CategoryID convertByID(String ID)
        throws PersistenceManagerException, RPCException {
        // The ID is built directly from the text; for example, "ID:42" arrives here as "42". The
        // lookup that follows has its result discarded, so only its exceptions affect this call.
        CategoryID result = new CategoryID(ID);
        // check if it exists
        CategoryID2Category.convert(result);
        return result;
    }

    public static CategoryID convertByName(String ruleName)
        throws PersistenceManagerException, RPCException {
        return Category2CategoryID.convert(String2Category.convertByName(ruleName));
    }
}

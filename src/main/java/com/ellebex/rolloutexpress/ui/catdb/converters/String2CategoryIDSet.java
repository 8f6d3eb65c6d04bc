/*
 * Turns a comma-separated list into a CategoryIDSet, parsing each element with String2CategoryID,
 * so entries may mix the "NM:" and "ID:" forms.
 */
package com.ellebex.rolloutexpress.ui.catdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;
import com.ellebex.rolloutexpress.ui.converters.String2StringArray;

public class String2CategoryIDSet implements Converter, Prefixes {
    public static CategoryIDSet convert(String src) throws PersistenceManagerException, RPCException {

        src = src.trim();

        String2StringArray c = new String2StringArray();
        c.setDelimiters(",");
        String allCats[] = c.convert(src);

        CategoryIDSet theSet = new CategoryIDSet();
        for ( int i = 0; i < allCats.length; i++ ) {
            // Each piece is trimmed and resolved here, so "NM:Web, ID:7" yields two IDs. The first
            // failing piece throws, and no set is returned.
            CategoryID theID = String2CategoryID.convert(allCats[i]);
            theSet.add(theID);
        }
        return theSet;
    }
}

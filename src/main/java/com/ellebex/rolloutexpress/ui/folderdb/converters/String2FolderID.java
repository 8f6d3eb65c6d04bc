/*
 * Parses the same "NM:"/"ID:" strings as String2Folder but yields a FolderID. Only the name form
 * touches persistence. The ID form builds the FolderID without checking that the folder exists.
 */
package com.ellebex.rolloutexpress.ui.folderdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2FolderID implements Converter, Prefixes {

    public static FolderID convert(String sid) throws PersistenceManagerException, RPCException {
        sid = sid.trim();
        if (sid.startsWith("NM:")) {
            sid = sid.substring("NM:".length());
            return convertByName(sid);
        }

        if (sid.startsWith("ID:")) {
            sid = sid.substring("ID:".length());
        }
        return new FolderID(sid);
    }

    /**
     * Loads the whole folder by path and then takes its ID, so an unknown name raises
     * IllegalArgumentException.
     */
    public static FolderID convertByName(String name) throws PersistenceManagerException, RPCException {
        return Folder2FolderID.convert(String2Folder.convertByName(name));
    }


}

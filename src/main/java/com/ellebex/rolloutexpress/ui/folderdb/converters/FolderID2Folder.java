/*
 * Loads a Folder from its FolderID by running the ID's by-ID query and selecting the result.
 * Persistence and RPC failures reach the caller unchanged, so an unknown ID is reported by the
 * query layer, not here.
 */
package com.ellebex.rolloutexpress.ui.folderdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.ui.Converter;

public class FolderID2Folder implements Converter {

    public static Folder convert(FolderID folderID) throws PersistenceManagerException, RPCException {
        return folderID.getByIDQuery().select();
    }

}

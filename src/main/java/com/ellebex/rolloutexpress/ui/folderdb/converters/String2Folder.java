/*
 * Turns a user-typed folder reference into a loaded Folder. The input is trimmed, then its prefix
 * picks the lookup. "NM:" means a full path, resolved by a single-folder path query. "ID:", or no
 * prefix at all, means an ID, loaded through FolderID2Folder. A path that matches nothing becomes
 * an IllegalArgumentException with a localized message.
 */
package com.ellebex.rolloutexpress.ui.folderdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

/**
 * This class converts a <code>String</code> to a
 * <code>Folder</code>.
 */
public class String2Folder implements Converter, Prefixes {

    public static Folder convert(String sid) throws PersistenceManagerException, RPCException {
        sid = sid.trim();
        // Prefix checks are case-sensitive, and the text after the prefix is not trimmed again.
        // For example, "  NM:/a/b " becomes "/a/b", but "NM: /a" keeps its leading space.
        if (sid.startsWith("NM:")) {
            sid = sid.substring("NM:".length());
            return convertByName(sid);
        }
        // Input without a recognized prefix falls through and is treated as an ID, so "ID:" is
        // optional.
        if (sid.startsWith("ID:")) {
            sid = sid.substring("ID:".length());
        }
        FolderID folderID = new FolderID(sid);
        return FolderID2Folder.convert(folderID);
    }

    public static Folder convertByName(String name) throws PersistenceManagerException, RPCException {
        Folder result = null;
        try {
            result = SingleFolderQuery.byPath(name).select();
        } catch (NoResultsFoundException e) {
            // throwNoSuchFolder always throws, so the null in result is never returned on a miss.
            PackageInfo.throwNoSuchFolder(name);
        }
        return result;
    }

}

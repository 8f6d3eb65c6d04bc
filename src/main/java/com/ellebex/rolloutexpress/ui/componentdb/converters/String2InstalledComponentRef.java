package com.ellebex.rolloutexpress.ui.componentdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.ui.Converter;

import java.util.StringTokenizer;

public class String2InstalledComponentRef
        extends InstalledResourceRefBase implements Converter {
    /**
     * The format is "[folder/]name:version:installPath". Parts that are missing stay null, and
     * tokens past the third are ignored. The input is not trimmed. An empty string leaves every
     * field null, including the folder.
     */
    public static InstalledComponentRef convert(String src)
            throws PersistenceManagerException, RPCException {
        // the src string is divided into three parts, separated by a
        // colon.
        StringTokenizer t = new StringTokenizer (src, ":");

        String          name        = null;
        FolderID        folderID    = null;
        String          version     = null;
        String          installPath = null;

        // the first string is the component name (including
        // the folder if necessary).  Split up the name using the
        // last occurrence of "/" to determine if a folder name
        // was specified.
        if (t.hasMoreTokens()) {
            String fullName = t.nextToken();

            int sepNdx = fullName.lastIndexOf ("/");

            if (sepNdx == -1) {
                // No slash means the component is taken from the root folder.
                folderID = FolderID.ROOT_FOLDER_ID;
                name = fullName;
            } else {
                // folder name specified
                folderID = SingleFolderQuery.byPath(
                                fullName.substring(0, sepNdx + 1))
                        .selectSummaryView().getID();
                name = fullName.substring (sepNdx + 1);
            }
        }

        // the next token is the version
        if (t.hasMoreTokens()) {
            version = t.nextToken();
        }

        // the last token is the install path
        if (t.hasMoreTokens()) {
            installPath = t.nextToken();
        }

        // The reference always matches the version exactly, with Comparator.EQUAL.
        return new InstalledComponentRef (folderID, name, version,
                                           Comparator.EQUAL, false,
                                           installPath,false);
    }
}

/*
 * Returns the folder's own ID without any lookup, so a null folder fails with a
 * NullPointerException.
 */
package com.ellebex.rolloutexpress.ui.folderdb.converters;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.ui.Converter;

public class Folder2FolderID implements Converter {

    public static FolderID convert(Folder f) {
        return f.getID();
    }

}

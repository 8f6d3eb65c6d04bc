/*
 * Typed set of folder IDs that can be returned as a FolderID array.
 */
package com.sun.n1.sps.model.folder;

import com.sun.n1.util.collections.TypedSet;

public interface FolderIDSet extends TypedSet {

    /* observer */

    public FolderID[] toIDArray();
}

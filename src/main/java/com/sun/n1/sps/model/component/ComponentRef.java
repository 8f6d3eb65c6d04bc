package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.folder.FolderID;

/**
 * Reference to a component by name and folder path. The path may still be unresolved; see
 * hasUnresolvedPath.
 */
public interface ComponentRef {
    /**
     * @return The component name
     */
    String getComponentName();

    /**
     * @return The path
     */
    FolderID getPath();

    /**
     * @return If this resolves a full path
     */
    boolean hasUnresolvedPath();

    /**
     * @return the path
     */
    String getPathString();

    /**
     * Returns the fully qualified name of this ComponentRef.
     *
     * @return The name
     */
    String getComponentFullName();
}

package com.ellebex.rolloutexpress.difference;

import com.ellebex.util.ObjectUtil;

/**
 * The II difference path consists of the only value needed to
 * compare an II vector differences: the file path.
 */
public class IIDifferencePath extends DifferencePath {

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    private String mFilePath;  // field for the file path

    //-------------------------------------------------------------------------
    // Object construction
    //-------------------------------------------------------------------------

    /**
     * Construct with a file path
     */
    public IIDifferencePath(String filePath) {
        setFilePath(filePath);
    }

    /**
     * Construct with no data
     */
    public IIDifferencePath() {
        // The default path is the empty string, so extending it yields the separator followed by
        // the extension.
        this("");
    }

    //-------------------------------------------------------------------------
    // Inflation mechanisms
    //-------------------------------------------------------------------------

    /**
     * Overwrite the file path
     */
    public void inflate(String str) {
        // inflate and deflate round-trip: deflate returns exactly the string inflate stored.
        setFilePath(str);
    }

    /**
     * Dump out the string form
     */
    public String deflate() {
        return getFilePath();
    }

    //-------------------------------------------------------------------------
    // Virtual stuff
    //-------------------------------------------------------------------------

    /**
     * Return the key we use to store in the database for trees
     * of difference: the file path
     */
    String getKey() {
        // The database key is the same string as the deflated form.
        return getFilePath();
    }


    /**
     * Extends our path so that we can make it into our only path
     * element
     */
    public DifferencePath extend(String extension) {
        // This relies on copy() returning an IIDifferencePath. Only the copy is changed; this path
        // keeps its value.
        IIDifferencePath copy = (IIDifferencePath) super.copy();
        copy.setFilePath(copy.getFilePath() + EXT_SEPARATOR + extension);
        return copy;
    }

    //-------------------------------------------------------------------------
    // Standard object functions
    //-------------------------------------------------------------------------

    public int hashCode() {
        // hashCode and equals both use only the file path and must stay in step.
        return ObjectUtil.hashCode(getFilePath());
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The classes must match exactly, so a subclass instance never equals this one.
        if ((o == null) || (!getClass().equals(o.getClass()))) {
            return false;
        }
        IIDifferencePath p = (IIDifferencePath) o;
        if (!ObjectUtil.equals(getFilePath(), p.getFilePath())) {
            return false;
        }
        return true;
    }

    //-------------------------------------------------------------------------
    // Other Public stuff
    //-------------------------------------------------------------------------

    /**
     * Set the file path - exposed for other difference users.
     */
    public void setFilePath(String filePath) {
        // The path is mutable; changing it after the object is used as a hash key changes its
        // hash.
        mFilePath = filePath;
    }

    /**
     * Get the file path - exposed for other difference users.
     */
    public String getFilePath() {
        return mFilePath;
    }

}

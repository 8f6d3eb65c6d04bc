package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Location at which a difference was found. The base class carries no data and is
 * used as is for machine to machine differences; subclasses add the file path.
 */
public class DifferencePath implements RPCSerializable, Cloneable {

    /**
     * Separator placed between a path and the element it is extended with.
     */
    public static final String EXT_SEPARATOR = "/";

    /**
     * Returns a shallow copy of this path, of the same class.
     */
    public DifferencePath copy() {
        try {
            return (DifferencePath) clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * Returns a copy of this path extended by the given element.
     */
    public DifferencePath extend(String extension) {
        return copy();
    }

    /**
     * Sets this path from its string form, as produced by deflate.
     */
    public void inflate(String str) {
    }

    /**
     * Returns the string form of this path.
     */
    public String deflate() {
        return "";
    }

    /**
     * Key under which differences at this path are compared.
     */
    String getKey() {
        return deflate();
    }

    /**
     * Form matched against the ignore rules.
     */
    public String getIgnoreForm() {
        return getKey();
    }

    /**
     * Form matched against the file type rules.
     */
    public String getTyperForm() {
        return getKey();
    }

    public String toString() {
        return deflate();
    }
}

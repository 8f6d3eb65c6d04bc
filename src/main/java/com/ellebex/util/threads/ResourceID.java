/*
 * Wraps a string as an identifier whose equality, hash code and string form all come from that
 * string, so two IDs with equal text match.
 */
package com.ellebex.util.threads;

import java.io.Serializable;

/**
 * Identifies a resource registered with a {@link ResourceManager}.
 */
public class ResourceID implements Serializable {

    private final String mID;

    public ResourceID(String ID) {
        mID = ID;
    }

    public boolean equals(Object obj) {
        return (obj instanceof ResourceID) && mID.equals(((ResourceID)obj).mID);
    }

    public int hashCode() {
        return mID.hashCode();
    }

    public String toString() {
        return mID;
    }
}

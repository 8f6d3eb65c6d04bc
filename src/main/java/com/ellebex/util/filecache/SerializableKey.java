package com.ellebex.util.filecache;

import java.io.Serializable;

/**
 * SerializableKey is used to identify content uniquely for a domain.
 * The domain is defined by the context (such as a global cache) and
 * by the implementing class.
 */
public interface SerializableKey extends Serializable {
    /**
     * test whether this <code>SerializableKey</code> represents the
     * current version of the object.
     *
     * @return <code>true</code> iff the object represented by this
     * <code>SerializableKey</code> is current.
     */
    public boolean isCurrent();
}

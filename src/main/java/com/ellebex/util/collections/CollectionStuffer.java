/*
 * Appends by calling the wrapped Collection's add, so ordering and duplicate handling follow that
 * collection's own rules.
 */
package com.ellebex.util.collections;

import java.util.Collection;

/**
 * For internal use only.
 */
class CollectionStuffer implements Stuffer
{
    private Collection mCollection;

    CollectionStuffer(Collection collection)
    {
        mCollection = collection;
    }
    
    public void append(Object o)
    {
        mCollection.add(o);
    }
}

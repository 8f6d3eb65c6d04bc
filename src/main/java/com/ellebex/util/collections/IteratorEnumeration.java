/*
 * Adapts an Iterator to the Enumeration interface so collections can be walked like other
 * enumerables; each call delegates directly, consuming the iterator.
 */
package com.ellebex.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * For internal use only.
 *
 */
class IteratorEnumeration implements Enumeration {
    private Iterator mIterator;

    IteratorEnumeration(Iterator iterator) {
        mIterator = iterator;
    }

    public boolean hasMoreElements() {
        return (mIterator.hasNext());
    }

    public Object nextElement() {
        return (mIterator.next());
    }
}

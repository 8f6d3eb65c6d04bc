/*
 * Callback for one matched pair, with each element given alongside its index.
 */
package com.ellebex.util.collections;

public interface UnorderedListener extends ListenerBase {
    void match(Object element1, int index1,
	       Object element2, int index2);
}

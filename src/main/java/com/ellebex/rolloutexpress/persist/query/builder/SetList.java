/*
 * Ordered ListExpr of Set nodes. Adding a SetList appends its elements and returns this for
 * chaining.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * ListExpr container class for Set objects.
 *
 */
public class SetList extends ListExpr {
    SetList() {
    }

    public void add(Set inSet) {
        addElement(inSet);
    }

    public SetList add(SetList inList) {
        addList(inList);
        return this;
    }
}

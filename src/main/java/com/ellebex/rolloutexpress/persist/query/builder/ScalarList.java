/*
 * Ordered ListExpr of scalar expressions. The list-taking add appends all elements of another list
 * and returns this for chaining.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * ListExpr container class for ScalarExp objects.
 *
 */
public class ScalarList extends ListExpr {
    ScalarList() {
    }
    
    public void add(ScalarExp inScalarExp) {
        addElement(inScalarExp);
    }

    public ScalarList add(ScalarList inScalarList) {
        addList(inScalarList);
        return this;
    }
}

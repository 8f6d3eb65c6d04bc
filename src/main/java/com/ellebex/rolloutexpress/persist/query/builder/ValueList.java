/*
 * Ordered list of wrapped SQL values. Both add methods return this so calls can be chained.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * A list of ValueWrapper elements.
 */
public class ValueList extends ListExpr {

  ValueList() {
    super();
  }

  public ValueList add(ValueWrapper item) {
    addElement(item);
    return this;
  }

  public ValueList add(ValueList inList) {
    addList(inList);
    return this;
  }
}

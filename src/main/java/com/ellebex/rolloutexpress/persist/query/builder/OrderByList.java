/*
 * Collects ORDER BY elements; ListExpr writes them comma-separated in the order added, and
 * add(OrderByList) returns this for chaining.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

public class OrderByList extends ListExpr
{

    OrderByList()
    {
        super();
    }
    
    public void add(OrderByElement inElement)
    {
        addElement(inElement);
    }
    
    public OrderByList add(OrderByList inList)
    {
        addList(inList);
        return this;
    }

}

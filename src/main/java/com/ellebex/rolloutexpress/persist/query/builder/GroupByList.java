/*
 * Collects column nodes for a GROUP BY clause; ListExpr writes them comma-separated, and
 * add(GroupByList) returns this for chaining.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

public class GroupByList extends ListExpr
{
    GroupByList()
    {
        super();
    }
    
    public void add(ColumnNode inColumnNode)
    {
        addElement(inColumnNode);
    }
    
    public GroupByList add(GroupByList inList)
    {
        addList(inList);
        return this;
    }    
}

package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * <p>this class takes a list of columns which are separated by comma.
 *
 */
public class ColumnList extends ListExpr {

    /**
     * <p>constructs an instance of ColumnList.
     */
    ColumnList() {
        // no initialization required.
    }

    /**
     * <p>adds the provided ColumnObject to the list of columns.
     *
     * @param inColumnNode adds the passed column to the set
     */
    public void add(ColumnNode inColumnNode) {

        // Unlike the list overload, this returns nothing, so it cannot be chained.
        addElement(inColumnNode);
    }
    
    /**
     * <p>adds the elements of the passed ColumnList to the this list.
     *
     * @param inColumnList the list to add
     * @return a ColumnList instance containing the union of two lists.
     */
    public ColumnList add(ColumnList inColumnList) {

        // Returns this list, not a new one, so the union is built in place.
        addList(inColumnList);
        return this;
    }
}

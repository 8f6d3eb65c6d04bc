package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * Container for a list of tables.
 */
public class TableList extends ListExpr {

  TableList() {
    super();
  }


  /**
   * The table is added to the list if it doesn't already exist.
   */
  public void add(TableClause inTable) {
    // Duplicates are judged by equals(). For a Table, the same Java class with the same alias is
    // kept once, while different aliases of one class are both kept.
    if (!contains(inTable)) {
      addElement(inTable);
    }
  }


  public TableList add(TableList inList) {
    addList(inList);
    return this;
  }


  /**
   * Iterates over all tables in the list and returns the first instance
   * found that is of class <CODE>tableClass</CODE>.  For example:
   * <CODE><PRE>
   *   PersistentDataApplicationTable appTable =
   *      tableList.getTableOfType(PersistentDataApplicationTable.class);
   * </PRE></CODE>
   */
  public Table getTableOfType(Class tableClass) {
    // The first match in list order wins. Returns null when no entry matches.
    for (int i = 0; i < size(); i++) {
      TableClause tableClause = (TableClause) elementAt(i);
      Table result = tableClause.getTableOfType(tableClass);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

}

package com.ellebex.rolloutexpress.persist.query.builder;

import java.util.Enumeration;

/**
 * A list of columns that is used in <CODE>SELECT x,y,z FROM</CODE>
 * queries.  For convenience, a TableColumnList can be created from
 * a given table with the <CODE>allColumns()</CODE> method.
 */
public class TableColumnList extends SelectList {

  //-----------------------------------------------------------------------//
  //Construction

  TableColumnList(Table inTable) {
    super();

    // Copies the table's columns in the order they were added, starting with ID, UpdateCount and
    // Visibility.
    Enumeration columns = inTable.getColumns();
    while (columns.hasMoreElements()) {
      ColumnNode node = (ColumnNode) columns.nextElement();
      this.add(node);
    }
  }

  private TableColumnList() {
  }
}

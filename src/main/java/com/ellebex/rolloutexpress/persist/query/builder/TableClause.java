package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * Interface for table specifiers in the FROM clause.
 */
public interface TableClause extends SqlNode {

  /**
   * Table implements this by delegating to its ClassMap.
   */
  public void checkReadPermission();

  /**
   * If this TableClause represents a <CODE>tableClass</CODE> then it is
   * returned.  Otherwise null is returned.
   */
  Table getTableOfType(Class tableClass);

}

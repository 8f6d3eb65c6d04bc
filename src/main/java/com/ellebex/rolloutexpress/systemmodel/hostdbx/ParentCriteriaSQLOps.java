package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * Defines ParentCriteria SQL Database operations.
 */
class ParentCriteriaSQLOps extends ParentCriteriaTable {
  // ---- CLASS MEMBERS -----------------------------------------------------
  /**
   * A single static "default" instance of this class is used throughout
   * the system for the instance() method.
   */
  public static final ParentCriteriaSQLOps DEFAULT = new ParentCriteriaSQLOps();


  // ---- CONSTRUCTORS ------------------------------------------------------
  /**
   * Constructs a ParentCriteriaSQLOps table with an alias.
   * @param alias  the alias to use for the table
   */
  public ParentCriteriaSQLOps(String alias) {
    // Adds no columns of its own. All columns come from ParentCriteriaTable.
    super(alias);
  }

  /**
   * Constructs a ParentCriteriaSQLOps table without an alias.
   */
  private ParentCriteriaSQLOps() {
    this (null);
  }

  // ---- TABLE INSTANCE ACCESS ---------------------------------------------
  /**
   * {@inheritDoc}
   */
  public Table instance() {
    // Overridden so instance() yields this subclass's DEFAULT rather than
    // ParentCriteriaTable.DEFAULT.
    return DEFAULT;
  }

  /**
   * {@inheritDoc}
   */
  public Table instance(String alias) {
    // Overridden so aliased copies stay ParentCriteriaSQLOps rather than the parent table type.
    return new ParentCriteriaSQLOps(alias);
  }

}

package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * Defines OSNameCriteria SQL Database operations.
 */
class OSNameCriteriaSQLOps extends OSNameCriteriaTable {
  // ---- CLASS MEMBERS -----------------------------------------------------
  /**
   * A single static "default" instance of this class is used throughout
   * the system for the instance() method.
   */
  public static final OSNameCriteriaSQLOps DEFAULT = new OSNameCriteriaSQLOps();


  // ---- CONSTRUCTORS ------------------------------------------------------
  /**
   * Constructs a OSNameCriteriaSQLOps table with an alias.
   * @param alias  the alias to use for the table
   */
  public OSNameCriteriaSQLOps(String alias) {
    // Adds no columns of its own. All columns come from OSNameCriteriaTable.
    super(alias);
  }

  /**
   * Constructs a OSNameCriteriaSQLOps table without an alias.
   */
  private OSNameCriteriaSQLOps() {
    this (null);
  }

  // ---- TABLE INSTANCE ACCESS ---------------------------------------------
  /**
   * {@inheritDoc}
   */
  public Table instance() {
    // Overridden so instance() yields this subclass's DEFAULT rather than
    // OSNameCriteriaTable.DEFAULT.
    return DEFAULT;
  }

  /**
   * {@inheritDoc}
   */
  public Table instance(String alias) {
    // Overridden so aliased copies stay OSNameCriteriaSQLOps rather than the parent table type.
    return new OSNameCriteriaSQLOps(alias);
  }

}

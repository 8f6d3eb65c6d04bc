package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * Defines OSVersionCriteria SQL Database operations.
 */
class OSVersionCriteriaSQLOps extends OSVersionCriteriaTable {
  // ---- CLASS MEMBERS -----------------------------------------------------
  /**
   * A single static "default" instance of this class is used throughout
   * the system for the instance() method.
   */
  public static final OSVersionCriteriaSQLOps DEFAULT = new OSVersionCriteriaSQLOps();


  // ---- CONSTRUCTORS ------------------------------------------------------
  /**
   * Constructs a OSVersionCriteriaSQLOps table with an alias.
   * @param alias  the alias to use for the table
   */
  public OSVersionCriteriaSQLOps(String alias) {
    // Adds no columns of its own. All columns come from OSVersionCriteriaTable.
    super(alias);
  }

  /**
   * Constructs a OSVersionCriteriaSQLOps table without an alias.
   */
  private OSVersionCriteriaSQLOps() {
    this (null);
  }

  // ---- TABLE INSTANCE ACCESS ---------------------------------------------
  /**
   * {@inheritDoc}
   */
  public Table instance() {
    // Overridden so instance() yields this subclass's DEFAULT rather than
    // OSVersionCriteriaTable.DEFAULT.
    return DEFAULT;
  }

  /**
   * {@inheritDoc}
   */
  public Table instance(String alias) {
    // Overridden so aliased copies stay OSVersionCriteriaSQLOps rather than the parent table type.
    return new OSVersionCriteriaSQLOps(alias);
  }

}

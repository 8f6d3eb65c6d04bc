package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * Defines OSArchCriteria SQL Database operations.
 */
public class OSArchCriteriaSQLOps extends OSArchCriteriaTable {
  // ---- CLASS MEMBERS -----------------------------------------------------
  /**
   * A single static "default" instance of this class is used throughout
   * the system for the instance() method.
   */
  public static final OSArchCriteriaSQLOps DEFAULT = new OSArchCriteriaSQLOps();


  // ---- CONSTRUCTORS ------------------------------------------------------
  /**
   * Constructs a OSArchCriteriaSQLOps table with an alias.
   * @param alias  the alias to use for the table
   */
  public OSArchCriteriaSQLOps(String alias) {
    // Adds no columns of its own. All columns come from OSArchCriteriaTable.
    super(alias);
  }

  /**
   * Constructs a OSArchCriteriaSQLOps table without an alias.
   */
  private OSArchCriteriaSQLOps() {
    this (null);
  }

  // ---- TABLE INSTANCE ACCESS ---------------------------------------------
  /**
   * {@inheritDoc}
   */
  public Table instance() {
    // Overridden so instance() yields this subclass's DEFAULT rather than
    // OSArchCriteriaTable.DEFAULT.
    return DEFAULT;
  }

  /**
   * {@inheritDoc}
   */
  public Table instance(String alias) {
    // Overridden so aliased copies stay OSArchCriteriaSQLOps rather than the parent table type.
    return new OSArchCriteriaSQLOps(alias);
  }

}

/*
 * Holds the message keys for category errors. Keys for invalid names and descriptions and for
 * mixed system category updates start with "catdb.", while the database constraint key starts with
 * "pm.constraint.".
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

public interface Messages {

  //
  //  Package Prefix
  //
  public static final String PACKAGE_PREFIX           = "catdb.";
  public static final String CONSTRAINT_PREFIX        = "pm.constraint.";

  public static final String MSG_INVALID_CATEGORY_NAME = PACKAGE_PREFIX + "INVALID_CATEGORY_NAME";
  public static final String MSG_INVALID_CATEGORY_DESC = PACKAGE_PREFIX + "INVALID_CATEGORY_DESC";
  
  //
  //  Constraint Violations
  //

  public static final String MSG_DBCON_CATEGORY_UNIQUE_NAME = CONSTRAINT_PREFIX + "c_category_unique_name";
  
  //
  //  Category updates
  //
  public static final String MSG_UPDATE_MIXED_SYSTEM_CAT = PACKAGE_PREFIX + "UPDATE_MIXED_SYSTEM_CAT";
  /**
   * These two keys pair system and non-system categories in opposite directions.
   */
  public static final String MSG_UPDATE_SYSTEM_IN_NON_SYSTEM_TREE = PACKAGE_PREFIX + "UPDATE_SYSTEM_IN_NON_SYSTEM_TREE";
  public static final String MSG_UPDATE_NON_SYSTEM_IN_SYSTEM_TREE = PACKAGE_PREFIX + "UPDATE_NON_SYSTEM_IN_SYSTEM_TREE";


}

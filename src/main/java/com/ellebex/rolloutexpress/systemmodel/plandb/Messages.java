/*
 * Defines the plan database's message codes as string constants, each made by joining a prefix and
 * a suffix name. Fields declared in an interface are implicitly public, static and final. Because
 * every value is a constant expression, the compiler copies it into each class that uses it, so
 * changing a value means recompiling those classes too. Callers wrap these codes in messages: for
 * example, MultiExecutionPlanQuery.move passes MSG_MOVING_PLANS to a ROXMessage as its write-lock
 * description.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

/**
 * This interface defines the message codes which can be used by the
 * planDB classes.
 *
 */
public interface Messages {

  /**
   * Every code here except the two constraint keys starts with this prefix, directly or through
   * TARGETER_PREFIX; PACKAGE_PREFIX + "ROOT_NAME_ERR" yields "pdb.ROOT_NAME_ERR".
   */
  public static final String PACKAGE_PREFIX = "pdb.";
  /**
   * Constraint keys sit outside the "pdb." space and use lower-case suffixes, so
   * MSG_DBCON_PLAN_UNIQUE_NAME yields "pm.constraint.c_plan_unique_name".
   */
  public static final String CONSTRAINT_PREFIX = "pm.constraint.";

  //-------------------------------------------------------------------------
  //  Plan Folder format messages
  //-------------------------------------------------------------------------
  public static final String MSG_ROOT_NAME_ERR = PACKAGE_PREFIX + "ROOT_NAME_ERR";

  //-------------------------------------------------------------------------
  //  ExecNativeStep messages
  //-------------------------------------------------------------------------
  public static final String MSG_ENATIVE_INVALID_STATUS =
    PACKAGE_PREFIX + "ENATIVE_INVALID_STATUS";
  /**
   * Yields "pdb.ENATIVE_INVALID_TIMEOUT", the timeout counterpart of the status code above.
   */
  public static final String MSG_ENATIVE_INVALID_TIMEOUT =
      PACKAGE_PREFIX + "ENATIVE_INVALID_TIMEOUT";

  //-------------------------------------------------------------------------
  //  Generic Native messages
  //-------------------------------------------------------------------------
  public static final String MSG_DUP_VAR_ERR = PACKAGE_PREFIX + "DUP_VAR_ERR";
  /**
   * Kept apart from MSG_DUP_VAR_ERR: this yields "pdb.VAR_DUP_PARAM_ERR", that one
   * "pdb.DUP_VAR_ERR", so the two must not be swapped.
   */
  public static final String MSG_VAR_DUP_PARAM_ERR =
    PACKAGE_PREFIX + "VAR_DUP_PARAM_ERR";
  public static final String MSG_XSLT_PARSE_ERR =
    PACKAGE_PREFIX + "XSLT_PARSE_ERR";
  /**
   * The detail and root XSLT codes below are separate keys from the generic MSG_XSLT_PARSE_ERR,
   * giving three distinct parse-error codes.
   */
  public static final String MSG_DETAIL_XSLT_PARSE_ERR =
    PACKAGE_PREFIX + "DETAIL_XSLT_PARSE_ERR";
  public static final String MSG_ROOT_XSLT_PARSE_ERR =
    PACKAGE_PREFIX + "ROOT_XSLT_PARSE_ERR";

  //-------------------------------------------------------------------------
  //  Argument list messages
  //-------------------------------------------------------------------------
  public static final String MSG_NO_ARGS_IN_ARGLIST =
    PACKAGE_PREFIX + "NO_ARGS_IN_ARGLIST";
  /**
   * Yields "pdb.INVALID_ARG_NAME"; MSG_NO_ARGS_IN_ARGLIST above covers an empty list instead.
   */
  public static final String MSG_INVALID_ARG_NAME =
    PACKAGE_PREFIX + "INVALID_ARG_NAME";

  //-------------------------------------------------------------------------
  //  MatchesOperator messages
  //-------------------------------------------------------------------------
  public static final String MSG_INVALID_MATCHES_PATTERN =
    PACKAGE_PREFIX + "INVALID_MATCHES_PATTERN";

  //-------------------------------------------------------------------------
  //  AbstractDeploymentCommand messages
  //-------------------------------------------------------------------------
  public static final String MSG_UNRES_INST_COMP =
    PACKAGE_PREFIX + "UNRES_INST_COMP";
  /**
   * Each code in this group is a bare suffix under "pdb.", for example "pdb.ABSTRACT_TARGET_COMP".
   */
  public static final String MSG_ABSTRACT_TARGET_COMP =
    PACKAGE_PREFIX + "ABSTRACT_TARGET_COMP";
  public static final String MSG_INACCESSIBLE_TARGET_COMP =
    PACKAGE_PREFIX + "INACCESSIBLE_TARGET_COMP";
  public static final String MSG_COMPREF_INSTALLED =
    PACKAGE_PREFIX + "COMPREF_INSTALLED";
  public static final String MSG_NO_SUCH_COMPREF =
    PACKAGE_PREFIX + "NO_SUCH_COMPREF";
  public static final String MSG_COMPREF_NOT_NESTED =
    PACKAGE_PREFIX + "COMPREF_NOT_NESTED";
  /**
   * Paired with MSG_COMPREF_NOT_NESTED above: the two differ only in the NESTED versus TOPLEVEL
   * suffix.
   */
  public static final String MSG_COMPREF_NOT_TOPLEVEL =
    PACKAGE_PREFIX + "COMPREF_NOT_TOPLEVEL";

  //-------------------------------------------------------------------------
  //  ExecutionPlanQuery messages
  //-------------------------------------------------------------------------
  public static final String MSG_MOVING_PLANS = PACKAGE_PREFIX + "MOVING_PLANS";
  /**
   * Yields "pdb.NAME_COLLISION"; this group shares the plain package prefix with MSG_MOVING_PLANS.
   */
  public static final String MSG_NAME_COLLISION = PACKAGE_PREFIX + "NAME_COLLISION";
  public static final String MSG_SAVING_PLAN = PACKAGE_PREFIX + "SAVING_PLAN";
  public static final String MSG_ROOT_PLUGIN_ERR =
    PACKAGE_PREFIX + "ROOT_PLUGIN_ERR";
  public static final String MSG_PLUGIN_FOLDER_ERR =
    PACKAGE_PREFIX + "PLUGIN_FOLDER_ERR";

  //-------------------------------------------------------------------------
  //  ExecutionPlanTable messages
  //-------------------------------------------------------------------------
  public static final String MSG_DBCON_PLAN_REF_CAT =
    CONSTRAINT_PREFIX + "c_plan_ref_cat";
  /**
   * Uses CONSTRAINT_PREFIX like the line above, yielding "pm.constraint.c_plan_unique_name".
   */
  public static final String MSG_DBCON_PLAN_UNIQUE_NAME =
    CONSTRAINT_PREFIX + "c_plan_unique_name";

  //-------------------------------------------------------------------------
  //  Targeter messages
  //-------------------------------------------------------------------------
  public static final String TARGETER_PREFIX = PACKAGE_PREFIX + "targeter.";
  /**
   * TARGETER_PREFIX is itself PACKAGE_PREFIX + "targeter.", so this code is
   * "pdb.targeter.DEFAULT_INSTALLED". The prefix must stay declared above its users, since Java
   * rejects a simple-name forward reference in a field initializer.
   */
  public static final String MSG_DEFAULT_INSTALLED_TARGETER_DESC =
    TARGETER_PREFIX + "DEFAULT_INSTALLED";
  public static final String MSG_DEFAULT_REPO_TARGETER_DESC =
    TARGETER_PREFIX + "DEFAULT_REPO";
  public static final String MSG_SYSTEM_SERVICE_TARGETER_DESC =
    TARGETER_PREFIX + "SYSTEM_SERVICE";
  public static final String MSG_SYSTEM_TYPE_TARGETER_DESC =
    TARGETER_PREFIX + "SYSTEM_TYPE";
  /**
   * Yields "pdb.targeter.THIS"; MSG_SUPER_TARGETER_DESC below yields "pdb.targeter.SUPER".
   */
  public static final String MSG_THIS_TARGETER_DESC =
    TARGETER_PREFIX + "THIS";
  public static final String MSG_SUPER_TARGETER_DESC =
    TARGETER_PREFIX + "SUPER";
  public static final String MSG_NESTED_REF_TARGETER_DESC =
    TARGETER_PREFIX + "NESTED_REF";
  public static final String MSG_ALL_NESTED_REFS_TARGETER_DESC =
    TARGETER_PREFIX + "ALL_NESTED_REFS";
  public static final String MSG_TOPLEVEL_REF_TARGETER_DESC =
    TARGETER_PREFIX + "TOPLEVEL_REF";
  public static final String MSG_DEPENDEE_TARGETER_DESC =
    TARGETER_PREFIX + "DEPENDEE";
  public static final String MSG_ALL_DEPENDANTS_TARGETER_DESC =
    TARGETER_PREFIX + "ALL_DEPENDANTS";
  public static final String MSG_CONTAINER_TARGETER_DESC =
    TARGETER_PREFIX + "CONTAINER";
  /**
   * The suffix spells out TARGETABLE_COMPONENT in full, yielding
   * "pdb.targeter.TARGETABLE_COMPONENT", although the constant name abbreviates it.
   */
  public static final String MSG_TARGETABLE_COMP_TARGETER_DESC =
    TARGETER_PREFIX + "TARGETABLE_COMPONENT";

  //-------------------------------------------------------------------------
  //  TargetRole messages
  //-------------------------------------------------------------------------
  public static final String MSG_DEPLOY_RSRC_IN_COMPOSITE_COMP =
    PACKAGE_PREFIX + "DEPLOY_RSRC_IN_COMPOSITE_COMP";
  /**
   * Same pattern as the deploy code above with an UNDEPLOY suffix; the capture code below follows
   * it too.
   */
  public static final String MSG_UNDEPLOY_RSRC_IN_COMPOSITE_COMP =
    PACKAGE_PREFIX + "UNDEPLOY_RSRC_IN_COMPOSITE_COMP";
  public static final String MSG_CAPTURE_RSRC_IN_COMPOSITE_COMP =
    PACKAGE_PREFIX + "CAPTURE_RSRC_IN_COMPOSITE_COMP";

  //-------------------------------------------------------------------------
  //  Targeter messages
  //-------------------------------------------------------------------------
  public static final String MSG_SUPER_IN_NON_DERIVED_COMP =
    PACKAGE_PREFIX + "SUPER_IN_NON_DERIVED_COMP";
  /**
   * Although this group is also labelled Targeter, it uses PACKAGE_PREFIX, so it yields
   * "pdb.ALL_NESTED_REFS_IN_SIMPLE_COMP" and not a "pdb.targeter." key.
   */
  public static final String MSG_ALL_NESTED_REFS_IN_SIMPLE_COMP =
    PACKAGE_PREFIX + "ALL_NESTED_REFS_IN_SIMPLE_COMP";

  //-------------------------------------------------------------------------
  //  SnapshotCreator messages
  //-------------------------------------------------------------------------
  public static final String MSG_INVALID_CREATE_SNAPSHOT =
    PACKAGE_PREFIX + "INVALID_CREATE_SNAPSHOT";

  //-------------------------------------------------------------------------
  //  TestConnectivity messages
  //-------------------------------------------------------------------------
  public static final String MSG_HOST_NOT_CREATED_BY_COMP =
    PACKAGE_PREFIX + "HOST_NOT_CREATED_BY_COMP";

  //-------------------------------------------------------------------------
  //  ExecutionPlanID messages
  //-------------------------------------------------------------------------
  public static final String MSG_INVALID_PLAN_NAME =
    PACKAGE_PREFIX + "INVALID_PLAN_NAME";
  /**
   * Yields "pdb.INVALID_PLAN_PATH", next to the plan-name code above.
   */
  public static final String MSG_INVALID_PLAN_PATH =
    PACKAGE_PREFIX + "INVALID_PLAN_PATH";

  //-------------------------------------------------------------------------
  //  DetailPlan / RootPlan messages
  //-------------------------------------------------------------------------
  public static final String MSG_SHOULD_NOT_RETURN_VALUE =
    PACKAGE_PREFIX + "SHOULD_NOT_RETURN_VALUE";
  /**
   * Opposite of MSG_SHOULD_NOT_RETURN_VALUE; the two keys differ only by the NOT_ in the suffix.
   */
  public static final String MSG_SHOULD_RETURN_VALUE =
    PACKAGE_PREFIX + "SHOULD_RETURN_VALUE";
  public static final String MSG_UNREACHABLE_STEP_AFTER_RETURN =
    PACKAGE_PREFIX + "UNREACHABLE_STEP_AFTER_RETURN";
  /**
   * Yields "pdb.UNREACHABLE_STEP_AFTER_RAISE", the raise counterpart of the return code above.
   */
  public static final String MSG_UNREACHABLE_STEP_AFTER_RAISE =
    PACKAGE_PREFIX + "UNREACHABLE_STEP_AFTER_RAISE";

} // end interface Messages

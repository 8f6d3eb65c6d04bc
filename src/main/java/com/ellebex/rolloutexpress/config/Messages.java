package com.ellebex.rolloutexpress.config;

/**
 * This interface contains the messages that are used to populate the
 * resource bundle for this package.
 */
public interface Messages {

  /** The package prefix for the messages in this package. */
  public static final String PKG_PREFIX = "config";

  /** Error saving to db. */
  public static final String MSG_SAVE_ERR = PKG_PREFIX + '.' + "SAVE_ERR";

  /** Error retrieving config. */
  public static final String MSG_RETR_ERR = PKG_PREFIX + '.' + "RETR_ERR";

  /** Error, config gen called by code referring to non-existent object */
  public static final String MSG_NO_SUCH_OBJ_ERR =
    PKG_PREFIX + '.' + "NO_SUCH_OBJ_ERR";

  /** An object referenced in a config is not installed in db. */
  public static final String MSG_NO_SUCH_OBJ_INSTALLED_ERR =
    PKG_PREFIX + '.' + "NO_SUCH_OBJ_INSTALLED_ERR";

  /** No remote agent available error. */
  public static final String MSG_NO_RA_ERR = PKG_PREFIX + '.' + "NO_RA_ERR";

  /** Error, there is no <code>{@link MachineInfo}</code> for this target. */
  public static final String MSG_NO_MACHINE_INFO_ERR =
    PKG_PREFIX + '.' + "NO_MACHINE_INFO_ERR";

  /** Error, the subsystem name for errors. */
  public static final String MSG_SUBSYSTEM_NAME =
    PKG_PREFIX + '.' + "SUBSYSTEM_NAME";;

  /** Error, can't register RPC handler. */
  public static final String MSG_RPC_REG_ERR =
    PKG_PREFIX + '.' + "RPC_REG_ERR";;

  /** Error, Referenced undefined variable. */
  public static final String MSG_UNDEF_VAR_ERR =
    PKG_PREFIX + '.' + "UNDEF_VAR_ERR";;

  /** Variable reference not permitted */
  public static final String MSG_VAR_REF_NOT_PERMITTED =
    PKG_PREFIX + '.' + "VAR_REF_NOT_PERMITTED";

  /** Component reference not permitted */
  public static final String MSG_COMP_REF_NOT_PERMITTED =
    PKG_PREFIX + '.' + "COMP_REF_NOT_PERMITTED";

  /** Error, variable value for '{0}' is not in the allowed values */
  public static final String MSG_INVALID_VAR_VALUE =
    PKG_PREFIX + '.' + "INVALID_VAR_VALUE";;

  /** Error, attempt to reference variable out of scope */
  public static final String MSG_BAD_VAR_REF_ERR =
    PKG_PREFIX + '.' + "BAD_VAR_REF_ERR";;

  /** Error, attempt to reference nested variable out of scope */
  public static final String MSG_BAD_NESTED_VAR_REF_ERR =
    PKG_PREFIX + '.' + "BAD_NESTED_VAR_REF_ERR";;

  /** IO Error, while scanning template file */
  public static final String MSG_IO_ERR =
    PKG_PREFIX + '.' + "IO_ERR";;

  /** Error, variable name not allowed.. */
  public static final String MSG_RES_VARNAME_ERR =
    PKG_PREFIX + '.' + "RES_VARNAME_ERR";;

  /** Error, invalid requested prefix. */
  public static final String MSG_INVALID_PREFIX_ERR =
    PKG_PREFIX + '.' + "INVALID_PREFIX_ERR";;

  /** Error, missing parameter. */
  public static final String MSG_MISSING_PARAM =
    PKG_PREFIX + '.' + "MISSING_PARAM";;

  /** Only parameterless, targetable components can be used to specify a host.
      {0} = hostvar text */
  public static final String MSG_INVALID_HOST_REF =
    PKG_PREFIX + '.' + "INVALID_HOST_REF";

  /** Session variable '{0}' is not available on {1}: it has not been generated yet */
  public static final String MSG_UNRES_SESSION_VAR =
    PKG_PREFIX + '.' + "UNRES_SESSION_VAR";

  /** {0}: unable to obtain {1} for {2}, disabling plan */
  public static final String MSG_NO_COMP_ACCESS =
    PKG_PREFIX + '.' + "NO_COMP_ACCESS";

  /** {0}: can't resolve component call {1}, disabling plan */
  public static final String MSG_UNKNOWN_COMP_VAR =
    PKG_PREFIX + '.' + "UNKNOWN_COMP_VAR";

  /** incorrect variable set, received {0} but was expecting {1} */
  public static final String MSG_INVALID_COMP_GEN_VAR_SET =
    PKG_PREFIX + '.' + "INVALID_COMP_GEN_VAR_SET";;

  /** Error: package configs have no caller ConfigGenerators */
  public static final String MSG_NO_CALLER_CG =
    PKG_PREFIX + '.' + "NO_CALLER_CG";;

  /** Error: component container requires information about a caller component */
  public static final String MSG_NO_COMP_CALLER_CG =
    PKG_PREFIX + '.' + "NO_COMP_CALLER_CG";;

  /** You can only use component tokens in templates that are directly applied to components */
  public static final String MSG_NON_COMP_CALLER =
    PKG_PREFIX + '.' + "NON_COMP_CALLER";;

  /** the component to resolve is not related to the caller component */
  public static final String MSG_UNRELATED_COMP_CALLER_CG =
    PKG_PREFIX + '.' + "UNRELATED_COMP_CALLER_CG";;

  /**
   * Resource bundle keys have the form "config.<NAME>", so this one is
   * "config.UNRES_SESSION_VAR_DESCRIPTION". Renaming the string breaks the lookup of its bundle
   * entry.
   */
  public static final String MSG_UNRES_SESSION_VAR_DESCRIPTION =
    PKG_PREFIX + '.' + "UNRES_SESSION_VAR_DESCRIPTION";

  /**
   * Key "config.UNRES_SESSION_VAR_ADDVAR". It must match the bundle entry exactly.
   */
  public static final String MSG_UNRES_SESSION_VAR_ADDVAR =
    PKG_PREFIX + '.' + "UNRES_SESSION_VAR_ADDVAR";

  /**
   * Key "config.UNRES_SESSION_VAR_EDITVAR". It must match the bundle entry exactly.
   */
  public static final String MSG_UNRES_SESSION_VAR_EDITVAR =
    PKG_PREFIX + '.' + "UNRES_SESSION_VAR_EDITVAR";

  /** No host associated with session ID '{0}' */
  public static final String MSG_NO_HOST_FOR_SESSION_ID =
    PKG_PREFIX + '.' + "NO_HOST_FOR_SESSION_ID";

  /** No MachineStatus object associated with session ID '{0}' */
  public static final String MSG_NO_MS_FOR_SESSION_ID =
    PKG_PREFIX + '.' + "NO_MS_FOR_SESSION_ID";

  /** No config generator associated with the session ID '{0}' */
  public static final String MSG_NO_SESSION_ID =
    PKG_PREFIX + '.' + "NO_SESSION_ID";

  /** The session ID '{0}' cannot be supported on host {1}, only on hosts {2} */
  public static final String MSG_SESSIONID_NOT_ALLOWED_ON_HOST =
    PKG_PREFIX + '.' + "SESSIONID_NOT_ALLOWED_ON_HOST";

  /** Variable {0} may only be used with session-local variable generation */
  public static final String MSG_INVALID_PREDEF_SESSION_VAR =
    PKG_PREFIX + '.' + "INVALID_PREDEF_SESSION_VAR";

  /** Session-local variable generation failed: resolved session ID to "{0} but it was defined on {1}" */
  public static final String MSG_INVALID_SESSIONID_HOSTNAME =
    PKG_PREFIX + '.' + "INVALID_SESSIONID_HOSTNAME";

  /** Variable assignation not allowed in this context */
  public static final String MSG_VARIABLE_ASSIGNATION_NOT_ALLOWED =
    PKG_PREFIX + '.' + "VARIABLE_ASSIGNATION_NOT_ALLOWED";

  /**
   * Ends with a dot, so locator keys read "config.locator.planVar" and "config.locator.planParam"
   * with no further separator.
   */
  public static final String LOCATOR_PREFIX =
    PKG_PREFIX + ".locator.";

  /** A local variable defined as part of the plan currently running. */
  public static final String PLAN_LOCAL_VAR_LOCATOR =
    LOCATOR_PREFIX + "planVar";

  /** A parameter of the plan currently running. */
  public static final String PLAN_PARAM_LOCATOR =
    LOCATOR_PREFIX + "planParam";

  /** Mutable variable out of scope */
  public static final String MSG_MUTABLE_VAR_OUT_OF_SCOPE =
    PKG_PREFIX + '.' + "MUTABLE_VAR_OUT_OF_SCOPE";
}

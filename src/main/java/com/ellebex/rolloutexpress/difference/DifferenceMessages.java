package com.ellebex.rolloutexpress.difference;

/**
 * This interface contains the message codes used
 * by the difference subsystem.
 * <p>
 * These messages codes should be used when messages
 * are localized within commands.
 *
 */
public interface DifferenceMessages {

  /**
   * Message to show in a lock wait message from DifferenceLock.
   */
  public static final String MSG_LOCK_MESSAGE = "diff.LOCK_MESSAGE";

  /**
   * Name of the subsystem that is throwing an error during startup, if the DB isn't working.
   */
  public static final String MSG_SUBSYSTEM_NAME_DB = "diff.SUBSYSTEM_NAME_DB";

  /**
   * Name of the subsystem that is throwing an error during startup, if the MessageServer isn't working.
   */
  public static final String MSG_SUBSYSTEM_NAME_MS = "diff.SUBSYSTEM_NAME_MS";

  /**
   * Name of the subsystem that is throwing an error during startup, if the RemoteAgent isn't working.
   */
  public static final String MSG_SUBSYSTEM_NAME_RA = "diff.SUBSYSTEM_NAME_RA";

  /**
   * Error message telling why RPC registration could not occur. 
   */
  public static final String MSG_ERR_REGISTER_RPC_RA = "diff.ERR_REGISTER_RPC_RA";


  /**
   * Error message telling why RPC registration could not occur.
   */
  public static final String MSG_ERR_REGISTER_RPC_MS = "diff.ERR_REGISTER_RPC_MS";

  /**
   * Message indicates that difference couldn't retreive settings because it
   * couldn't lock the difference db for some reason.
   */
  public static final String MSG_COULDNT_GET_SETTINGS = "diff.COULDNT_GET_SETTINGS";

  /**
   * Message showing an error matching the unique constraints in a multiresult query.
   * This means a single select or update operation matched multiple records.
   */
  public static final String MSG_DB_MAPPING_ERR= "diff.DB_MAPPING_ERR";

  /**
   * Message showing an error matching the unique constraints during a retrieve,
   * probably because the client isn't unique.
   */
  public static final String MSG_DB_MAPPING_ERR_RETRIEVE= "diff.DB_MAPPING_ERR_RETRIEVE";

  /**
   * Error during query compilation.
   */
  public static final String MSG_ERR_COMP_QUERY = "diff.ERR_COMP_QUERY";

  /**
   * Error fetching hosts representations from the host model, during a
   * component-level difference.
   */
  public static final String MSG_ERR_HOSTS_MODEL_INST = "diff.ERR_HOSTS_MODEL_INST";

  /**
   * Error performing a component-level difference.
   */
  public static final String MSG_ERR_IN_COMP_DIFF = "diff.ERR_IN_COMP_DIFF";

  /**
   * Error performing a snapshot-level difference.
   */
  public static final String MSG_ERR_IN_SNAPSHOT_DIFF = "diff.ERR_IN_SNAPSHOT_DIFF";

  /**
   * Component/Snapshot is missing its subsystem. 
   */
  public static final String MSG_ERR_MISSING_SUBSYS= "diff.ERR_MISSING_SUBSYS";

  /**
   * An error obtaining the remote resource in order to send it to a remote agent.
   * Resource may be missing, or may have failed after N hosts.
   */
  public static final String MSG_ERR_OBTAIN_RMT_RSRC = "diff.ERR_OBTAIN_RMT_RSRC";

  /**
   * Error reading the config files for ignore paths.
   */
  public static final String MSG_ERR_READ_IGNORE_CONFIG = "diff.ERR_READ_IGNORE_CONFIG";

  /**
   * Could not retrieve an object (settings) based on the diff job id.
   */
  public static final String MSG_ERR_RETRIEVE = "diff.ERR_RETRIEVE";

  /**
   * Could not save changes (probably to difference db state item)
   */
  public static final String MSG_ERR_SAVING = "diff.ERR_SAVING";

  /**
   * The diff agent could not send a file batch to the server.
   */
  public static final String MSG_ERR_SEND_FILE_BATCH = "diff.ERR_SEND_FILE_BATCH";

  /**
   * An error occurred while the difference agent was setting up
   * in preparation to create difference state.
   */
  public static final String MSG_ERR_SETUP = "diff.ERR_SETUP";

  /**
   * Difference agent timed out waiting for file batch queue to clear.
   */
  public static final String MSG_ERR_TIMEOUT = "diff.ERR_TIMEOUT";

  /**
   * Invalid Settings were supplied by a diff issuer.
   */
  public static final String MSG_INVALID_DIFF_SETTINGS = "diff.INVALID_DIFF_SETTINGS";

  /**
   * Invalid Settings were attempted to be saved for a diffSet.  For example an illegal name was chosen.
   */
  public static final String MSG_INVALID_SETTINGS_SAVE = "diff.INVALID_SETTINGS_SAVE";

  /**
   * There was an I/O error during a difference.
   */
  public static final String MSG_IO_ERR_DURING_DIFF = "diff.IO_ERR_DURING_DIFF";

  /**
   * The difference couldn't be halted because the difference havn't shut itself down
   * yet.  DifferenceDBException would be a more accurate name that says that the
   * difference db state is inconsistent.
   */
  public static final String MSG_SHUTDOWN_IN_PROGRESS = "diff.SHUTDOWN_IN_PROGRESS";

  /**
   * The difference couldn't be halted because there is still a difference running
   * on a remote agent.  DifferenceDBException would be a more accurate name that
   * says that the difference db state is inconsistent.
   */
  public static final String MSG_SHUTDOWN_FAILED = "diff.SHUTDOWN_FAILED";

  /**
   * A host set miniplan that is being diffed doesn't specify any hosts
   */
  public static final String MSG_ERR_NO_HOSTS_IN_HOSTSET = "diff.ERR_NO_HOSTS_IN_HOSTSET";

  /**
   * An error occurred while outputing the results of a snapshot difference.
   * Implies that the ingestion of report data failed. 
   */
  public static final String MSG_ERR_ENFORCING_CONSISTENCY = "diff.ERR_ENFORCING_CONSISTENCY";

  /**
   * An error occurred while difference was executing the MiniPlan for a hostSet. 
   */
  public static final String MSG_ERR_MINIPLAN_EXECUTION = "diff.ERR_MINIPLAN_EXECUTION";

  /**
   * Change pushed to component without a corresponding "add" to
   * create the component. 
   */
  public static final String MSG_ERR_NO_COMP_INSTALLED = "diff.ERR_NO_COMP_INSTALLED";

  /**
   * An error occurred while difference was trying to take a snapshot of a host.
   */
  public static final String MSG_ERR_SNAPSHOT_FAILED =  "diff.ERR_SNAPSHOT_FAILED";

  /**
   * An error occurred while trying to handle a stateHandle. 
   */
  public static final String MSG_ERR_STATE_HANDLE = "diff.ERR_STATE_HANDLE";

  /**
   * Invalid value was given to differenceLevel for create difference new diffSet.
   */
  public static final String MSG_VALIDATE_INVALID_LEVEL = "diff.VALIDATE_INVALID_LEVEL";

  /**
   * Invalid value was specified for the refdata id for diffing a component.
   */
  public static final String MSG_VALIDATE_INVALID_LEVEL_II = "diff.VALIDATE_INVALID_LEVEL_II";

  /**
   * Invalid value was specified for the refdata id for diffing a snapshot. 
   */
  public static final String MSG_VALIDATE_INVALID_LEVEL_MI = "diff.VALIDATE_INVALID_LEVEL_MI";

  /**
   * Invalid value was given to differenceLevel for create difference new diffSet.
   */
  public static final String MSG_VALIDATE_INVALID_LEVEL_MM = "diff.VALIDATE_INVALID_LEVEL_MM";

  /**
   * Invalid scope used for new diff set.
   */
  public static final String MSG_VALIDATE_INVALID_SCOPE = "diff.VALIDATE_INVALID_SCOPE";

  /**
   * The base scope of a single-component difference was invalid. 
   */
  public static final String MSG_VALIDATE_INVALID_SCOPE_II = "diff.VALIDATE_INVALID_SCOPE_II";

  /**
   * Invalid scope used for new host set difference.
   */
  public static final String MSG_VALIDATE_INVALID_SCOPE_MM = "diff.VALIDATE_INVALID_SCOPE_MM";

  /**
   * Invalid component style was given to create diff set.
   */
  public static final String MSG_VALIDATE_INVALID_STYLE = "diff.VALIDATE_INVALID_STYLE";

  /**
   * Block timeout submitted for diffSet was invalid. 
   */
  public static final String MSG_VALIDATE_INVALID_TIMEOUT = "diff.VALIDATE_INVALID_TIMEOUT";

  /**
   * Component doesn't exist for the named reference data id specified when
   * saving new difference set.
   */
  public static final String MSG_VALIDATE_MISSING_COMPONENT = "diff.VALIDATE_MISSING_COMPONENT";

  /**
   * Missing directory name for a create host diff set.
   */
  public static final String MSG_VALIDATE_MISSING_DIR = "diff.VALIDATE_MISSING_DIR";

  /**
   * Missing source host name.
   */
  public static final String MSG_VALIDATE_MISSING_SRC_HOST = "diff.VALIDATE_MISSING_SRC_HOST";

  /**
   * Missing target host name.
   */
  public static final String MSG_VALIDATE_MISSING_HOST = "diff.VALIDATE_MISSING_HOST";

  /**
   * Missing host set name.
   */
  public static final String MSG_VALIDATE_MISSING_HOSTSET = "diff.VALIDATE_MISSING_HOSTSET";
  
  /**
   * Name of a diff set can only contain certin characters so things like file systems
   * can all handle them properly.
   */
  public static final String MSG_VALIDATE_BAD_NAME = "diff.VALIDATE_BAD_NAME";

  /**
   * Missing target value for new diffSet.
   */
  public static final String MSG_VALIDATE_MISSING_TARGET = "diff.VALIDATE_MISSING_TARGET";

  /**
   * Miniplan make file not valid.
   */
  public static final String MSG_VALIDATE_INVALID_MINIPLAN = "diff.VALIDATE_INVALID_MINIPLAN";
  
  /**
   * Root element must be called differenceshandle in the version files.
   */
  public static final String MSG_VALIDATE_INVALID_ROOT_NAME = "diff.VALIDATE_INVALID_ROOT_NAME";
  
  /**
   * Root element must have a schemaversion attribute. 
   */
  public static final String MSG_VALIDATE_INVALID_ROOT_ATTR = "diff.VALIDATE_INVALID_ROOT_ATTR";
  
  /**
   * Indicates that a difference handle xml contains an element that isn't recognized. 
   */
  public static final String MSG_VALIDATE_UNSUPPORTED_ELEMENT = "diff.VALIDATE_UNSUPPORTED_ELEMENT";

  /**
   * While performing a delete, this error is thrown when there is a diff
   * set that has a certain name for each version and the user is trying to
   * modify it and leave duplicate names.
   */
  public static final String MSG_VALIDATE_DUPLICATE_NAME = "diff.VALIDATE_DUPLICATE_NAME";

  /**
   * Message for a RenameForbiddenException.  Diff set is used by a snapshot result and cannot
   * be renamed, even if the name isn't used by any other diff set.
   */
  public static final String MSG_RENAME_FORBIDDEN = "diff.RENAME_FORBIDDEN";

  /**
   * Thrown if there is an error while trying to fetch names for validation 
   * during a save or delete.
   */
  public static final String MSG_VALIDATE_DB_ERROR = "diff.VALIDATE_DB_ERROR";

  /**
   * Permission error for diffing hostsets.
   */
  public static final String MSG_NO_PERMISSION= "diff.NO_PERMISSION";

  /**
   * Message saying that diffset is currently being saved into the db.
   */
  public static final String MSG_SAVING_DIFFSET = "diff.SAVING_DIFFSET";

    /**
     * Error message for when differences RPCAgentUtils class could not register a validator.
     */
    public static final String MSG_ERR_REGISTER_GET_REQUEST_VALIDATOR = "diff.ERR_REGISTER_GET_REQUEST_VALIDATOR";

    /**
     * Error message displayed if a client requests a file that isn't being hosted by difference.
     */
    public static final String MSG_INVALID_FILE_REQUEST= "diff.INVALID_FILE_REQUEST";

    /**
     * Error message displayed if an invalid difference agent operation is requested.
     */
    public static final String INVALID_AGENT_OP_REQUEST = "diff.INVALID_AGENT_OP_REQUEST";


}

package com.ellebex.rolloutexpress.logger;

/**
 * This interface defines String constants used throughout the logging
 * subsystem.
 */
public interface StringConstants
{

  //---------------------------------------------------------------------------
  // Documentation Parameters
  //---------------------------------------------------------------------------

  /**
   * This is the documentation for the value that specifies the name of the
   * unix command for showing all processes on the system.
   */
  String DOC_CONFIG_LIST_PROCESSES_CMD =
    "This is the full invocation of the process list command.\nOn UNIX it might be /usr/ucb/ps -auxww";

  /**
   * This is the documentation for the value that specifies the column to look
   * for the command in the process list.  This is a heuristic used to make
   * the listing easier/better on a given shell/command.
   */
  String DOC_CONFIG_PARSE_CMD_OFFSET =
    "This is the offset column for where the command starts in for the ListProcesses command.\n.On Solaris it might be 61";

  /**
   * This is the documentation for the value that specifies the name of the
   * unix command for file diffs.
   */
  String DOC_CONFIG_SHELL_DIFF_CMD =
    "This is the command used to diff files on a shell.\nOn UNIX it might be /bin/diff";

  /**
   * This is the documentation for the value that specifies if the diff
   * produced is the same as the UNIX diff.
   */
  String DOC_CONFIG_DIFF_IS_DIFFOUT =
    "This is a flag, set to true if the command used to diff files on a shell produces output in the form of the UNIX diff utility";
  /**
   * This is the documentation for the value that specifies default native timeout for all the
   * commands that shell out to native.
   */
  String DOC_CONFIG_DEFAULT_NATIVE_TIMEOUT_SECS =
    "This is the default timeout for all the commands that have to shell out to native in secs.";

  /**
   * Documentation text for the default working directory of commands that shell out to native
   * code. It is shown to users, so keep it readable.
   */
  String DOC_CONFIG_VARNAME_DEFAULT_WORKING_DIR =
    "This is the default working directory for all the commands that have to shell out to native.";

  /**
   * Documentation text for the default location of the execuser utility used by native commands.
   * Like the other DOC_ strings, it describes a setting and does not set one.
   */
  String DOC_CONFIG_VARNAME_DEFAULT_PATH_EXECUSER =
    "This is the default path for execuser utility for all the commands that have to shell out to native.";

}

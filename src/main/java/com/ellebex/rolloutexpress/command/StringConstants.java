/*
 * Holds the help text that NativePlatformIntegration and PosixNativePlatformIntegration pass as
 * the third argument of each DefaultConfiguration, one string per configuration variable;
 * implementing this interface lets those classes and their subclasses use the names unqualified.
 */
package com.ellebex.rolloutexpress.command;

public interface StringConstants {
	/**
	 * Used, together with DOC_CONFIG_PARSE_CMD_OFFSET, only when a PosixNativePlatformIntegration
	 * subclass adds its entries, so the Windows configuration has neither.
	 */
	String DOC_CONFIG_LIST_PROCESSES_CMD =
		"This is the full invocation of the process list command.\n" +
		"On UNIX it might be /usr/ucb/ps -auxww";

	String DOC_CONFIG_PARSE_CMD_OFFSET =
		"This is the offset column for where the command starts in" +
		" for the ListProcesses command.\n.On Solaris it might be 61";

	String DOC_CONFIG_SHELL_DIFF_CMD =
		"This is the command used to diff files on a shell.\n" +
		"On UNIX it might be /bin/diff";

	String DOC_CONFIG_DIFF_IS_DIFFOUT =
		"This is a flag, set to true if the command used to diff " +
		"files on a shell produces output in the form of the UNIX " +
		"diff utility";

	/**
	 * Describes the value that getConfigDefaultNativeTimeoutSecs reads as an int; its default of
	 * "1800" is 30 minutes.
	 */
	String DOC_CONFIG_DEFAULT_NATIVE_TIMEOUT_SECS =
		"This is the default timeout for all the commands that have " +
		"to shell out to native in secs.";

	String DOC_CONFIG_VARNAME_DEFAULT_WORKING_DIR	=
		"This is the default working directory for all the " +
		"commands that have to shell out to native.";

	String DOC_CONFIG_VARNAME_DEFAULT_PATH_EXECUSER	=
		"This is the default path for execuser utility for all the " +
		"commands that have to shell out to native.";

	String DOC_CONFIG_VARNAME_DEFAULT_PATH_EXECBKG	=
		"This is the default path for execbkg utility for all the " +
		"commands that have to shell out to native.";

}

package com.ellebex.rolloutexpress.ui;

/**
 * Command.
 */
public interface Command {

    /**
     * Returns the command help.
     *
     * @return the command help
     */
    CommandHelp getHelp();

    /**
     * Authorizes this command to execute.
     *
     * @exception Exception if a problem occurs authorizing this command
     */
    void authorize() throws Exception;

    /**
     * Executes this command.
     *
     * @exception Exception if a problem occurs executing this command
     */
    void execute() throws Exception;

    /**
     * Cleans up after command execution.
     */
    void cleanup();
}

package com.ellebex.rolloutexpress.ui;

/**
 * Command wrapper.
 */
public interface CommandWrapper {

    /**
     * Returns the command name.
     *
     * @return the command name
     */
    String getName();

    /**
     * Returns the command shorthand.
     *
     * @return the command shorthand
     */
    String getShorthand();

    /**
     * Returns the command help.
     *
     * @return the command help
     */
    CommandHelp getHelp();
    
    /**
     * Returns the command.
     *
     * @return the command
     */
    Command getCommand();
    
    /** 
     * get the formatter by name.
     *
     * @param name the formatter name
     *
     * @return the formatter
     */
    Formatter getFormatter(String name);
    
    /**
     * Returns the xml representation of the command wrapper.
     */
    String toXML();
}

package com.ellebex.rolloutexpress.ui;

/**
 * Help for a command.
 */
public interface CommandHelp {

    /**
     * Returns the description.
     */
    String getDescription();

    /**
     * Returns the ArgumentDescriptors.
     */
    ArgumentDescriptor[] getArgumentDescriptors();

    /**
     * Returns the ResultDescriptor.
     */
    ResultDescriptor getResultDescriptor();

    /**
     * Returns the xml representation of the element.
     */
    String toXML();
}

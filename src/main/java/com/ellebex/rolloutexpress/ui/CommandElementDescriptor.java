package com.ellebex.rolloutexpress.ui;

/**
 * Command element descriptor base interface.
 */
public interface CommandElementDescriptor {

    /**
     * Returns the type of the command element.
     */
    Class getType();

    /**
     * Retrieves the value of this element from the given command instance.
     *
     * @param command the command instance
     *
     * @exception Exception if an error occurs getting the value
     */
    Object get(Command command) throws Exception;

    /**
     * Returns the xml representation of the command element.
     */
    String toXML();
}

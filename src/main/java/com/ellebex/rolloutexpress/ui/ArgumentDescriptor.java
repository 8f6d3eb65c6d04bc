package com.ellebex.rolloutexpress.ui;

/**
 * Command argument descriptor.
 */
public interface ArgumentDescriptor extends CommandElementDescriptor {

    /**
     * Specifies that an argument is required.
     */
    int REQUIRED = 0;

    /**
     * Specifies that an argument is optional.
     */
    int OPTIONAL = 1;
    
    /**
     * Specifies that an argument is possibly required.
     */  
    int POSSIBLY_REQUIRED = 2;

    /**
     * Returns the tag for the argument.
     */
    String getTag();

    /**
     * Returns whether the argument is required, optional or possibly
     * required.
     */
    int getOptional();

    /**
     * Sets the value of this argument on the given command instance.
     *
     * @param command the command instance
     * @param value the value to set
     * @exception Exception if an error occurs setting the value
     */
    void set(Command command, Object value) throws Exception;
}

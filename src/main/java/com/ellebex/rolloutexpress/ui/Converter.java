package com.ellebex.rolloutexpress.ui;

/**
 * Converter interface.
 *
 * <p>The implementor provides a method named by
 * {@link #CONVERT_METHOD_NAME}.</p>
 */
public interface Converter {
    
    /**
     * The name of the method that must be defined.
     */
    String CONVERT_METHOD_NAME = "convert";
}

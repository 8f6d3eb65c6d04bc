package com.sun.n1.sps.model.component;

/**
 * Represents a local variable declared on a component.
 */
public interface VarDecl {
    /**
     * Returns the default value of this local variable.
     */
    String getDefaultValue();

    /**
     * Returns the modifier for this local variable.
     */
    Modifier getModifier();

    /**
     * Returns the name of this local variable.
     */
    String getName();

    /**
     * Returns the prompt of this local variable.
     */
    String getPrompt();
}

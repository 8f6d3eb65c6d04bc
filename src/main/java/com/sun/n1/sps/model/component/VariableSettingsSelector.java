package com.sun.n1.sps.model.component;

/**
 * Selects a variable settings object
 */
public interface VariableSettingsSelector
{
    /**
     * Get the current selection
     * 
     * @return  The set of variables
     */
    ComponentVariableSettings getCurrent();
}

package com.sun.n1.sps.model.component;

/**
 * Selects between a set of variable settings
 */
public interface ComponentSelector
{
    /**
     * Get the current component varaible settings object.
     * 
     * @return  The variable settings
     */
    VariableSettingsSelector getCurrent();
}

package com.sun.n1.sps.model.util;

import com.sun.n1.util.vars.VariableSettingsSource;

/**
 * Contains a list of params to swap in when prompting.
 */
public interface PromptParamList extends VariableSettingsSource {

    /**
     * Get a variable's value.
     *
     * @param inName the variable
     * @return the value. Never null
     */
    public String getVarValue(String inName);

    /**
     * Get the variable names.
     *
     * @return the names
     */
    public String[] getVarNames();

}

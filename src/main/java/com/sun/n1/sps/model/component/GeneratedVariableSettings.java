package com.sun.n1.sps.model.component;

/**
 * Generated VariableSettings is a readonly version of variable settings
 */
public interface GeneratedVariableSettings {

    /**
     * Gets the value of a generated variable
     */
    public String getVarValue(String inName);


    /**
     * Gets the names of the generated variables
     */
    public String[] getVarNames();


    /**
     * Gets the id of the generated variablesettings.
     */
    public GeneratedVariableSettingsID getID();


    /**
     * Gets the name of the generated variablesettings.
     */
    public String getName();


    /**
     * determines whether a generated variable is used
     */
    public boolean containsVarValue(String inName);

}

package com.sun.n1.sps.model.component;

/**
 * Variable settings for a component, arranged as a tree of parents. A lookup that misses on this
 * node is passed up the parent chain until a value is found or the root is reached. A child's
 * override therefore hides a parent's value for the same name. The value getters return null when
 * no node in the chain has the name, and the name arrays also gather entries from the parents. Use
 * the contains methods to tell an absent variable from a found one.
 */
public interface ComponentVariableSettings {
    /**
     * Gets this component's unique ID
     *
     * @return this component's ID
     */
    ComponentVariableSettingsID getID();

    /**
     * Gets the name of this project
     *
     * @return The name
     */
    String getName();

    /**
     * Gets a variable setting's overriden default value by name.  Note that if there are no overridden values, and
     * this variableSettings has a parent, then the overriden values from the parent will be returned.  This
     * recursively goes up the tree of variableSettings until the topmost parent is found (or an overridden value
     * is found for the named variable).
     *
     * @param inVariableName The name of the variable whose default value you are interested in.  Return null if no
     * value is present.
     * @return The given variable's default value if there is a variable by that name, null otherwise.
     */
    String getOverrideVarValue(String inVariableName);

    /**
     * Gets the list of overridden local variable names.  This recursively goes up the tree of variableSettings until
     * the topmost parent is found.
     *
     * @return An array of Strings representing the names of the variable that have had their default value overriden.
     */
    String[] getOverrideVarNames();

    /**
     * Indicates whether this ComponentVariableSettings possesses an override value for a given variable name.  This
     * recursively goes up the tree of variableSettings until the topmost parent is found or the given variable's
     * values is found.
     *
     * @param inVariableName The variable name to query on.
     * @return true if the variable name is present, false otherwise.
     */
    boolean containsOverrideVarValue(String inVariableName);

    /**
     * Gets the value for a given variable name.  If an override value cannot be found and there is a parent node, will
     * pass the query to the parent node.  This will continue until an overriden value is found or until there are no
     * more parents (in which case null is returned).
     *
     * @param inName the variable name whose value you are interested in.
     * @return the variable's value.
     */
    String getVarValue(String inName);

    /**
     * Gets the list of local variable names.  This recursively goes up the tree of variableSettings until
     * the topmost parent is found.
     *
     * @return An array of Strings representing the names of the local variables.
     */
    String[] getVarNames();

    /**
     * Indicates whether this ComponentVariableSettings possesses a value for a given variable name.  This recursively
     * goes up the tree of variableSettings until the topmost parent is found.
     *
     * @param inVariableName The variable name to query on.
     * @return true if the variable name is present, false otherwise.
     */
    boolean containsVarValue(String inVariableName);

    /**
     * determines whether a variable is readonly
     * @param inName the variable name
     */
    boolean isReadOnlyVar(String inName);

}

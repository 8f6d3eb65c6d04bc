package com.sun.n1.sps.model.user;

import java.util.Collection;

/**
 * A set of Session Variables. See {@link SessionVariable} for more information on Session Variables.
 */
public interface SessionVariableSet {
    /**
     * Return the variables in this object.
     *
     * @return variables in this object
     */
    public Collection getVariables();

    /**
     * Return the specified variable.  If the variable is contained in this set, return an instance
     * of {@link SessionVariable} specifying it, or null otherwise.
     *
     * @param inVarname name of the variable to return
     * @return the variable specified by 'inVarName', or null if it is not contained in the set
     */
    public SessionVariable getVariable(String inVarname);

    /**
     * Return whether the specified variable exists.
     *
     * @param inVarname name of variable whose presence in the set should be tested
     * @return true if 'inVarName' is contained in the set
     */
    public boolean contains(String inVarname);

}

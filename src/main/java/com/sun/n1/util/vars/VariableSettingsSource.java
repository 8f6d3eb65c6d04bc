package com.sun.n1.util.vars;

import com.sun.n1.util.RPCSerializable;

/**
 * An interface that provides a read-only view into a collection of var-value pairs.
 */
public interface VariableSettingsSource extends RPCSerializable
{

	/**
	 * Returns the value for the given variable name.
	 * @param varName
	 * @return the settings value for the given variable name
	 */
	public String getVarValue(String varName);

	/**
	 * Returns the var names for this source
	 * @return the var names for this source
	 */
	public String[] getVarNames();

	/**
	 * @return true if the given variable name has an existing value, false
	 * otherwise.
	 */
	public boolean containsVarValue(String varName);


}

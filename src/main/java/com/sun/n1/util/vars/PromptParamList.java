package com.sun.n1.util.vars;

/**
 * This class serves as an intermediate repository to keep basic variable prompting information
 * together.
 *
 */
public class PromptParamList implements VariableSettingsSource, Cloneable
{

	/**
	 * Constructor
	 */
	public PromptParamList()
	{
		mVars = new com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList();
	}

	/**
	 * Returns the variable value for the given variable name
	 * 
	 * @param paramName
	 * @return the variable value
	 */
	public String getVarValue(String paramName)
	{
		return mVars.getVarValue(paramName);
	}

	/**
	 * Returns the param for the given var name
	 * 
	 * @param paramName
	 * @return the prompt param for the given var, or null if there is none
	 */
	public PromptParam getParam(String paramName)
	{
		com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam param = mVars.getParam(paramName);

		// An unknown name returns null rather than throwing.
		if(param == null) return null;

		// Each call builds a new PromptParam from the stored values, so two calls never return the
		// same object.
		return new PromptParam(
			param.getName(),
			param.getDefaultValue(),
			param.getPrompt(),
			param.getDisplayMode());
	}

	/**
	 * Returns the set of all var names with a value
	 * 
	 * @return the var names
	 */
	public String[] getVarNames()
	{
		return mVars.getVarNames();
	}

	/**
	 * @return true if the given var has a value, false otherwise
	 */
	public boolean containsVarValue(String paramName)
	{
		return mVars.containsVarValue(paramName);
	}

	/**
	 * @return true if the given var name has prompt info, false otherwise
	 */
	public boolean containsParam(String paramName)
	{
		return mVars.containsParam(paramName);
	}

	/**
	 * Adds the given PromptParam to this list.
	 */
	public void addParam(PromptParam param)
	{
		// The given param is copied field by field into a new plandb PromptParam. Its display mode
		// must be a plandb DisplayMode or the cast throws.
		com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam ellebex =
			new com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam(
				param.getName(),
				param.getDefaultValue(),
				param.getPrompt(),
				(com.ellebex.rolloutexpress.systemmodel.plandb.DisplayMode)param.getDisplayMode());
		mVars.addParam(ellebex);
	}

	/**
	 * Returns a clone of this list.
	 */
	public Object clone()
	{
		// The wrapped list is cloned and assigned to a fresh wrapper, replacing the list that
		// wrapper's constructor created.
		com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList data =
			(com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList)mVars.clone();
		PromptParamList clone = new PromptParamList();
		clone.mVars = data;
		return clone;
	}

	private com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList mVars;

}

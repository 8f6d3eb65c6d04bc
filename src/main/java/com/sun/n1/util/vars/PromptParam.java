package com.sun.n1.util.vars;

import com.sun.n1.util.RPCSerializable;

/**
 * Represents a parameter that will be prompted to the user.
 */
public class PromptParam implements RPCSerializable
{

	/** No-argument constructor; leaves the parameter unset. */
	private PromptParam()
	{
	}

	/** Construct a prompted parameter with the given variable name. */
	public PromptParam(String name)
	{
		// All state lives in the wrapped plandb PromptParam. This class only forwards to it.
		mParam = new com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam(name);
	}

	/**
	 * Construct a prompted parameter with the given default value, prompt and display mode.
	 * 
	 * @param   name             	variable name.
	 * @param   defaultValue     	default value.
	 * @param   prompt           	prompt.
	 * @param   displayMode   		display mode
	 */
	public PromptParam(String name, String defaultValue, String prompt, DisplayMode displayMode)
	{
		// displayMode must be a plandb DisplayMode instance or null. Any other implementation
		// throws ClassCastException at this cast.
		mParam = new com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam(
			name,
			defaultValue,
			prompt,
			(com.ellebex.rolloutexpress.systemmodel.plandb.DisplayMode)displayMode);
	}

	/**
	 * Returns the variable name to be prompted for.
	 */
	public String getName()
	{
		return mParam.getName();
	}

	/**
	 * Returns the parameter default value.
	 */
	public String getDefaultValue()
	{
		return mParam.getDefaultValue();
	}

	/**
	 * Returns the raw prompt.
	 */
	public String getPrompt()
	{
		return mParam.getPrompt();
	}

	/**
	 * Returns the resolved prompt.
	 * 
	 * @return resolved prompt.
	 */
	public String getResolvedPrompt()
	{
		return mParam.getResolvedPrompt();
	}

	/**
	 * Returns the display behavior for this prompt.
	 */
	public DisplayMode getDisplayMode()
	{
		return mParam.getDisplayMode();
	}

	/**
	 * Null only in an instance made by the private no-argument constructor. Every getter would
	 * then throw NullPointerException.
	 */
	private com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam mParam;

}

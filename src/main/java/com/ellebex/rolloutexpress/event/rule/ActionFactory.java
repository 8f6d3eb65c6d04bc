package com.ellebex.rolloutexpress.event.rule;

/**
 * Factory used to create actions for matching rules.
 */
public interface ActionFactory
{
	/**
	 * Gets both the action entry and the rule that owns it.
	 */
	public Action newAction(ActionMetaData actionMD, RuleMetaData ruleMD);
}

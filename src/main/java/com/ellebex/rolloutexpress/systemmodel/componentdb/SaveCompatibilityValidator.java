package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * A fascade class for validate compatibility when saving over
 * existing components
 */
class SaveCompatibilityValidator
{
	/**
	 * A single shared validator is used for all saves.
	 */
	private static CompatibilityValidator mValidator =
		new CompatibilityValidator(CompatibilityValidator.COMPATIBILITY_TYPE_CALL);


	/**
	 * validate the compatibility of oldComponent and newComponent
	 */
	static void validate(Component oldComponent, Component newComponent)
		throws ComponentDBException, RPCException, PersistenceManagerException
	{
		// The extends check runs first. Any failure throws, so the simple-change check is skipped.
		mValidator.validateExtendsChanges(
			oldComponent, newComponent);
		mValidator.validateIsSimpleChanges(
			oldComponent, newComponent);
	}
}

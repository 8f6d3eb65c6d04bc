package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.util.logger.Logger;

import java.util.HashMap;

/**
 * This class is the code that handles maintaining the action factory registry.
 *
 * It is also an ActionFactory and uses the internal registry to handle
 * producing the Action when an ActionMetaData entry has been matched.
 */
public class ActionFactoryRegistry implements ActionFactory, com.ellebex.rolloutexpress.event.Messages
{
	/**
	 * Keyed by exact action type string. Registering the same type again replaces the earlier
	 * factory.
	 */
	private HashMap mFactories = new HashMap();

	public void registerFactory(String actionType, ActionFactory factory)
	{
		mFactories.put(actionType, factory);
	}

	public Action newAction(ActionMetaData actionMD, RuleMetaData ruleMD)
	{
		String actionType = actionMD.getActionType();
		ActionFactory factory = null;

		// A null action type skips the lookup and falls through to the logging action.
		if (actionType != null)
		{
			factory = (ActionFactory) mFactories.get(actionType);
		}

		if (factory != null)
		{
			return factory.newAction(actionMD, ruleMD);
		}
		else
		{
			// There was an attempt to construct an action for an action type
			// and there is no ActionFactory defined.
			if (Logger.isWarnEnabled(this))
			{
				Logger.warn(
					ROXMessageManager.messageAsString(
						"event.NO_ACTION_FOR_ACTIONTYPE",
						new Object[] { actionType }),
					this);
			}
			// Never returns null. Unknown or missing types get a shared action that only logs a
			// warning for each event, so callers need no null check.
			return LoggerAction.INSTANCE;
		}
	}

	/**
	 * This action is placed in the action list of any rule where an action was incorrectly specified.
	 */
	private static final class LoggerAction implements Action
	{
		public void eventHappened(ROXEvent event)
		{
			// An event reached a rule whose action could not be constructed.
			if (Logger.isWarnEnabled(this))
			{
				Logger.warn(
					ROXMessageManager.messageAsString(
						"event.NO_HANDLER_FOR_EVENT",
						new Object[] { event }),
					this);
			}
		}

		/**
		 * Holds no state, so one instance serves every rule whose action could not be built.
		 */
		public static final LoggerAction INSTANCE = new LoggerAction();
	}
}

/*
 * Builds a query that loads one ComponentVariableSettings, matched either by its name within a
 * given component or by its own ID, and turns the result into an object through a
 * ComponentVariableSettingsProcessor.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class SingleComponentVariableSettingsQuery extends SingleObjectQueryImpl {

	private static final ComponentVariableSettingsSQLOps TABLE =
		new ComponentVariableSettingsSQLOps ("cvsT");
	

	/**
	 * The condition ties the name to compID, so a name is looked up within one component; only the
	 * condition and error mapper are passed on, with no cache name or key.
	 */
	static SingleComponentVariableSettingsQuery byName(
		String name, ComponentID compID)
	{
		ConditionalExpression cond = TABLE.isNameAndComp (name, compID);
		SingleObjectErrorMapper map = getByNameErrorMapper(name);
			
		return new SingleComponentVariableSettingsQuery(cond, map);
	}
	
	
	private SingleComponentVariableSettingsQuery(
		ConditionalExpression cond, SingleObjectErrorMapper map)
	{
		super(TABLE, cond, map);
	}

	
	SingleComponentVariableSettingsQuery(ComponentVariableSettingsID ID) {
		super(TABLE, ID);
	}
	

	public ComponentVariableSettings select()
		throws RPCException, PersistenceManagerException
	{
		ComponentVariableSettingsProcessor processor =
			new ComponentVariableSettingsProcessor(getTable(), true);
		return (ComponentVariableSettings)select(processor);
	}

}

/*
 * Builds multi-row queries over component variable settings, all sharing one static SQL-ops table
 * with the alias "cvsT". A static factory picks how rows are chosen. byComp and byComps build a
 * condition: byComp matches one component and sorts by name, and byComps matches several and sorts
 * by component. byIDs passes an explicit ID array instead. The caller then runs select(), which
 * reads the rows through a ComponentVariableSettingsProcessor and casts the result to
 * ComponentVariableSettings[].
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class MultiComponentVariableSettingsQuery extends MultiObjectQueryImpl

{
    
    static MultiComponentVariableSettingsQuery byComp(ComponentID comp)
    {
	MultiComponentVariableSettingsQuery result;

	// The name order is set after construction, so a caller can still replace it through
	// setObjectOrder.
	result = new MultiComponentVariableSettingsQuery(TABLE.isInComp(comp));
	result.setObjectOrder(ComponentVariableSettingsOrder.BY_NAME_ASC);
	return(result);
    }
    

    static MultiComponentVariableSettingsQuery byComps(ComponentIDSet comps)
    {
	MultiComponentVariableSettingsQuery result;
	ConditionalExpression expr;

	// The ID set is turned into an array because the table's condition builder takes an array.
	expr = TABLE.isInComps(comps.toIDArray());
	result = new MultiComponentVariableSettingsQuery(expr);
	result.setObjectOrder(ComponentVariableSettingsOrder.BY_COMP_ASC);
	return(result);
    }
    

    private MultiComponentVariableSettingsQuery(ConditionalExpression cond)
    {
	super(TABLE, cond, ComponentVariableSettingsOrder.FACTORY);
    }


    public void setObjectOrder(ObjectOrder order)
    {
	// Any order that is not a ComponentVariableSettingsOrder fails here with ClassCastException.
	super.setObjectOrder((ComponentVariableSettingsOrder) order);
    }


    public ComponentVariableSettings[] select()
	throws RPCException, PersistenceManagerException
    {
	ComponentVariableSettingsProcessor proc;

	proc = new ComponentVariableSettingsProcessor(getTable(), false);
	return((ComponentVariableSettings[])
	       select(proc, ComponentVariableSettings.class));
    }
    
    static MultiComponentVariableSettingsQuery byIDs(ComponentVariableSettingsID[]
						  IDs)
    {
	MultiComponentVariableSettingsQuery result;

	// Unlike the condition-based factories, no object order is set here.
	result = new MultiComponentVariableSettingsQuery(IDs);
	return(result);
    }
    
    private MultiComponentVariableSettingsQuery(ComponentVariableSettingsID[] IDs)
    {
	super(TABLE, IDs, ComponentVariableSettingsOrder.FACTORY);
    }
   
    /**
     * This static instance is built when the class loads, so it is ready before any factory or
     * constructor uses it.
     */
    private static final ComponentVariableSettingsSQLOps TABLE =
	new ComponentVariableSettingsSQLOps("cvsT");

}

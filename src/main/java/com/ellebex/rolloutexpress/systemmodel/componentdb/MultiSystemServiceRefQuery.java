/*
 * Builds multi-row queries over system service references, all sharing one static SQL-ops table
 * with the alias "ssrT". Four factories choose the rows. all() passes no condition and sorts by
 * name. byUninstalled matches references not installed on a host, byComponent matches references
 * to one component, and byIDs passes an explicit ID array. Of these, only all() sets an order.
 * select() reads the rows through a SystemServiceRefProcessor. selectObjects returns that same
 * array as HasObjectID[] to meet the MultiSelectableObjectQuery contract.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

public class MultiSystemServiceRefQuery
    extends MultiObjectQueryImpl
    implements MultiSelectableObjectQuery
{
 
    public static MultiSystemServiceRefQuery all()
    {
	MultiSystemServiceRefQuery result;
	
        // The cast is needed because a bare null would be ambiguous between the condition
        // constructor and the ID-array constructor.
        result = new MultiSystemServiceRefQuery((ConditionalExpression) null);
        result.setObjectOrder(SystemServiceRefOrder.BY_NAME_ASC);

	return(result);
    }

    public static MultiSystemServiceRefQuery byUninstalled(HostID host)
	throws RPCException, PersistenceManagerException
    {
	MultiSystemServiceRefQuery result;
	
	result = new MultiSystemServiceRefQuery(TABLE.isNotInstalledOn(host));
	return(result);
    }
    
    static MultiSystemServiceRefQuery byComponent(ComponentID comp)
    {
	MultiSystemServiceRefQuery result;

	result = new MultiSystemServiceRefQuery(TABLE.refsComponent(comp));
	return(result);
    }
    
    
    static MultiSystemServiceRefQuery byIDs(SystemServiceRefID[] IDs)
    {
	MultiSystemServiceRefQuery result;

	result = new MultiSystemServiceRefQuery(IDs);
	return(result);
    }

    private MultiSystemServiceRefQuery(ConditionalExpression condition)
    {
	super(TABLE, condition, SystemServiceRefOrder.FACTORY);
    }
 
    private MultiSystemServiceRefQuery(SystemServiceRefID[] IDs)
    {
	super(TABLE, IDs, SystemServiceRefOrder.FACTORY);
    }


    public void setObjectOrder(ObjectOrder order)
    {
        // Any order that is not a SystemServiceRefOrder fails here with ClassCastException.
        super.setObjectOrder((SystemServiceRefOrder) order);
    }


    public SystemServiceRef[] select()
	throws RPCException, PersistenceManagerException
    {
	SystemServiceRefProcessor proc;

	proc = new SystemServiceRefProcessor(getTable(), false);
	return((SystemServiceRef[])
	       select(proc, SystemServiceRef.class));
    }
    
    public HasObjectID[] selectObjects()
	throws RPCException, PersistenceManagerException
    {
	// Java array covariance lets the SystemServiceRef[] be returned as HasObjectID[] without
	// copying.
	return(select());
    }

    private static final SystemServiceRefSQLOps TABLE =
	new SystemServiceRefSQLOps("ssrT");

}

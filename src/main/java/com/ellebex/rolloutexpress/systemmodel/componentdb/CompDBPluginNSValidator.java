/*
 * Checks that the component types, host types and host sets a given plugin refers to lie in
 * namespaces that plugin may use. Each check resolves a name to its summary record, then hands
 * that record's owning plugin ID and name, with a kind label, to Plugin.validateNamespace.
 * Component refs, members and target refs are not walked through accept as in the base visitor.
 * Instead, each is passed to its own validateNamespace along with this validator. The
 * package-private constructor starts a fresh shared visitor and adds the plan DB and token plugin
 * checks to it; the public one joins a visitor the caller supplies.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.TokenPluginNSValidator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostTypeQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostType;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBPluginNSValidator;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

/**
 * This visitor validates well-formedness of namespaces for a specified
 * plugin.
 */
public class CompDBPluginNSValidator
	extends CompDBVisitor
{
    /** Constructor */
    CompDBPluginNSValidator(Plugin plugin, Caller caller,
                            VersionedSaveContext cxt)
    {
		// The base constructor registers this validator on the new ObjectVisitorImpl, so
		// getVisitor() below returns that same shared visitor.
		super(new ObjectVisitorImpl());
        setPlugin(plugin);
        setCaller(caller);
        setContext(cxt);		
        // now combine default rules with component DB rules
		new PlanDBPluginNSValidator(getVisitor(), plugin, caller);
        new TokenPluginNSValidator(getVisitor(), plugin);
    }
	
    /**
     * Joins a visitor the caller already owns. No save context is set, so getContext() returns
     * null for instances made this way.
     */
    public CompDBPluginNSValidator(ObjectVisitorImpl ovi, Plugin plugin,
                                   Caller caller)
    {
		super(ovi);
        setPlugin(plugin);
        setCaller(caller);
    }
    
	//----------------------------------------
	// ComponentRefs
	//----------------------------------------
	public void visit(ComponentRef r) throws Exception
	{
		// Replaces the base pass-through: instead of accept(this), the ref runs its own namespace
		// check and is given this validator.
		r.validateNamespace(this);
	}
	
	//----------------------------------------
	// ComponentMembers
	//----------------------------------------		
	void visit(ComponentMemberBase m) throws Exception
	{
		// Same hand-off as for component refs, here for component members.
		m.validateNamespace(this);
	}
	
	//----------------------------------------
	// TargetRefs
	//----------------------------------------
	void visit(TargetRef r) throws Exception
	{
		// Same hand-off as for component refs, here for target refs.
		r.validateNamespace(this);
	} 
	
	//----------------------------------------
	// host-type 
	//----------------------------------------
	void visitHostType(String s)
        throws PersistenceManagerException, RPCException
	{
        // A null host type name is not an error; nothing is queried and nothing is checked.
        if (s == null) { return; }
        
		// Looks up the host type by name, then checks its owning plugin and name against this
		// validator's plugin under the label "host type".
		SummaryHostType h = SingleHostTypeQuery.byName(s).selectSummaryView();
        getPlugin().validateNamespace(h.getPluginID(), h.getName(),
                                      HOST_TYPE_NAME);
	}
	
	//----------------------------------------
	// host-set
	//----------------------------------------
	public void visitHostSet(String s)
        throws PersistenceManagerException, RPCException
	{
        // Works like host types: null skips the check, otherwise the named host set is checked
        // under the label "host set".
        if (s == null) { return; }
        
		SummaryHostSet h = SingleHostSetQuery.byName(s).selectSummaryView();
        getPlugin().validateNamespace(h.getPluginID(), h.getName(),
                                      HOST_SET_NAME);
	}
    
    // check to make sure plugin is not referencing a component type from
    // another plugin.
    void visit(ComponentType c) throws PersistenceManagerException
    {
        if (c == null) { return; }
        
        ComponentTypeRef ctr = c.getComponentTypeRef();
        // Both a null type and a type without a type ref pass with no check.
        if (ctr == null) {
            return;
        }

        getPlugin().validateNamespace(ctr.getPluginID(), ctr.getName(),
                                      COMP_TYPE_NAME);
    }

    public Plugin getPlugin() { return mPlugin; }
    private void setPlugin(Plugin plugin) { mPlugin = plugin; } 
    
    public Caller getCaller() { return mCaller; }
    private void setCaller(Caller caller) { mCaller = caller; } 
    
    //
    // data members
    //
	Plugin mPlugin;
    /**
     * Set by both constructors and read back through getCaller().
     */
    Caller mCaller;
    /**
     * Only the package-private constructor sets this; otherwise it stays null.
     */
    VersionedSaveContext mCxt = null;
    
    VersionedSaveContext getContext() { return mCxt; }
    private void setContext(VersionedSaveContext cxt) { mCxt = cxt; }
    
    //
    // static data members
    //
    private static final String HOST_TYPE_NAME = "host type";
    /**
     * Kind labels passed as the third argument to Plugin.validateNamespace, one for each kind of
     * lookup above.
     */
    private static final String HOST_SET_NAME = "host set";
    private static final String COMP_TYPE_NAME = "component type";

    // Exception handling
    PersistenceManagerException mapException(Exception e)
    {
		// Persistence errors pass through unchanged and RPC errors are wrapped by
		// ComponentDBException.unexpectedRPCError. Any other exception is rethrown unchecked, so
		// for those the method never returns.
		if (e instanceof PersistenceManagerException) {
			return (PersistenceManagerException)e;
		}
		else if (e instanceof RPCException) {
			return ComponentDBException.unexpectedRPCError((RPCException)e);
		}
		else {
            throw new RuntimeException(e);
        }
	}
}

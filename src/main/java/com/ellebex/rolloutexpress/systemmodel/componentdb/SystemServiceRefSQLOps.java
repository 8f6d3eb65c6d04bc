/*
 * Builds SQL conditions, orderings and selects over system-service references for use in larger
 * queries. Each reference names a component by a path-ID, name and version triple. The helpers
 * match that triple against component rows, either directly or through IN and EXISTS subqueries.
 * DEFAULT is a shared unaliased instance, and instance(alias) makes aliased copies.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallStatus;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponentTable;

class SystemServiceRefSQLOps extends SystemServiceRefImplTable {
	public SystemServiceRefSQLOps(String alias) {
		super(alias);
	}
	
	private SystemServiceRefSQLOps() {
		this(null);
	}
	

	/**
	 * Has a null alias; instance() always returns this one object rather than a new table.
	 */
	public static final SystemServiceRefSQLOps DEFAULT = 
	
	new SystemServiceRefSQLOps(); 
	
	public Table instance() {
		return DEFAULT;
	}
	
	public Table instance(String alias) {
		return new SystemServiceRefSQLOps(alias);
	}

	/*************** Complex Query Helpers **************/
	
	public ConditionalExpression isName(String name) {
		return equals(Name, name);
	}

	
	public OrderByList orderByNameAsc(QueryContext ctx) {
		return dictOrderAsc(Name);
	}
	
	public OrderByList orderByNameDesc(QueryContext ctx) {
		return dictOrderDesc(Name);
	}

	
	//+NO_DERIVE
	public Select selectCompByRef(SystemServiceRefID ref) {
		// Yields the referenced component's path ID, name and version for the reference with this
		// ID.
		return select(sList (InstCompPathID, InstCompName, InstCompVersion), where(equals(ID, ref)));
	}
	public Select selectCompByRef(String name) {
		return select(sList (InstCompPathID, InstCompName, InstCompVersion), where(equals(Name, name)));
	}

	//note that this impl makes items that refer to those declared by this
	//	component not match.
	public ConditionalExpression refsComponent(ComponentID cID) {
		ComponentSQLOps ct = ComponentSQLOps.DEFAULT;
		return refsComp(ct, equals(ct.ID, cID));
	}
		
	/**
	 * Matches a reference when its triple appears among the triples of components satisfying cond;
	 * both column lists must keep the same order.
	 */
	ConditionalExpression refsComp(ComponentSQLOps ct, 
							 ConditionalExpression cond) {
		return in(
		 cList(InstCompPathID, InstCompName, InstCompVersion), 
		 ct.select(sList(ct.PathID, ct.Name, ct.Version), where(cond)));
	}
	//-NO_DERIVE
	
	public ConditionalExpression isNotInstalledOn(HostID hostID) throws RPCException, PersistenceManagerException
	{
		// The separate aliases let these tables sit in a subquery without clashing with the outer
		// reference table.
		ComponentSQLOps ct = new ComponentSQLOps("icT");
		TargetSQLOps tt = new TargetSQLOps("itT");
		PersistentInstalledComponentTable ict
			= new PersistentInstalledComponentTable("iicT");
		AndExp isInstalled = and();
		isInstalled.add(equals(ict.InstallStatus, InstallStatus.INSTALLED));
		isInstalled.add(tt.equalsHost(hostID, TargetType.PHYSICAL));
		isInstalled.add(equals(ict.TargetID, tt.ID));
		isInstalled.add(equals(ct.ID, ict.ComponentID));
		// A null install path on the reference accepts an installation at any path; otherwise the
		// paths must be equal.
		isInstalled.add((ConditionalExpression) or(isNull(InstCompInstallPath), equals(InstCompInstallPath, ict.InstallPath)));
		// True when no INSTALLED record exists for component ct on the PHYSICAL target of hostID.
		ConditionalExpression compIsNotInstalled
			= not(exists(select(
							sList(ict.ID),
							tList(ict, tt),
							where(isInstalled))));
		AndExp conds = and();
		conds.add(equals(InstCompPathID,ct.PathID));
		conds.add(equals(InstCompName, ct.Name));
		conds.add(equals(InstCompVersion, ct.Version));
		conds.add(compIsNotInstalled);
		conds.add(ct.matchesPlatform(hostID));
		// True when some component with the referenced triple matches the host's platform and is
		// not installed there.
		return exists(ct.select(sList(ct.ID), where(conds)));
	}
}

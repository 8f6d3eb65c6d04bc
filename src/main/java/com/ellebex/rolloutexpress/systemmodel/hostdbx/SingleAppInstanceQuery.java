/*
 * Builds single-row queries against the shared app-instance table, either by ID or by a condition
 * on an address and an optional type, and loads the match as a complete AppInstance through a
 * processor built for a single result.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * SingleAppInstanceQuery class.
 * 
 * 
 */

public class SingleAppInstanceQuery extends SingleObjectQueryImpl {
	private static final AppInstanceSQLOps TABLE = AppInstanceSQLOps.DEFAULT;

	SingleAppInstanceQuery(AppInstanceID ID) {
		super(TABLE, ID);
	}

	private SingleAppInstanceQuery(ConditionalExpression cond) {
		super(TABLE, cond);
	}

	public static SingleAppInstanceQuery byAddress(RoxAddress addr, AppType type) {
		AppInstanceSQLOps t = TABLE;
		AndExp cond = AppInstanceSQLOps.and();
		cond.add(t.matchesAddress(addr));
		// A null type adds no type condition, so an instance of any type at the address can match.
		if (type != null) {
			cond.add(AppInstanceSQLOps.equals(t.Type, type));
		}
		return new SingleAppInstanceQuery(cond);
	}

	public AppInstance select() throws RPCException,
			PersistenceManagerException {
		// The true flag marks the processor as single-result, and the cast below throws
		// ClassCastException if it returns anything else.
		CompleteAppInstanceProcessor processor = new CompleteAppInstanceProcessor(
				getTable(), true);
		return (AppInstance) select(processor);
	}
}

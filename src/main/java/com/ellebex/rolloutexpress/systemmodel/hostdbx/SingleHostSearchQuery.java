/*
 * Selects one host search from the shared search table, by ID or by exact name, and returns it
 * either as a complete HostSearch or as a SummaryHostSearch. Both select methods pass a
 * single-result processor built on the same table.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * SingleHostSearchQuery class.
 * 
 * 
 */

public class SingleHostSearchQuery extends SingleObjectQueryImpl {
	private static final HostSearchSQLOps TABLE = new HostSearchSQLOps(
			"searchT");

	public static SingleHostSearchQuery byName(String name) {
		// Unlike the name lookups in SingleHostQuery and SingleHostSetQuery, no cache name or key
		// is passed here, only the by-name error mapper.
		return new SingleHostSearchQuery(TABLE.isName(name),
				getByNameErrorMapper(name));
	}

	private SingleHostSearchQuery(ConditionalExpression whereCondition,
			SingleObjectErrorMapper mapper) {
		super(TABLE, whereCondition, mapper);
	}

	SingleHostSearchQuery(HostSearchID ID) {
		super(TABLE, ID);
	}

	public HostSearch select() throws RPCException, PersistenceManagerException {
		CompleteHostSearchProcessor processor = new CompleteHostSearchProcessor(
				getTable(), true);
		return (HostSearch) select(processor);
	}

	public SummaryHostSearch selectSummaryView() throws RPCException,
			PersistenceManagerException {
		SummaryHostSearchProcessor processor = new SummaryHostSearchProcessor(
				getTable(), true);
		return (SummaryHostSearch) select(processor);
	}
}

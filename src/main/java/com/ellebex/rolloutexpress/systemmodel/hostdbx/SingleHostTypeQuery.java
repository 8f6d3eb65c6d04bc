/*
 * Loads one host type from the shared type table, by ID or by name, as either a complete HostType
 * or a SummaryHostType.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class SingleHostTypeQuery extends SingleObjectQueryImpl {
	private static final HostTypeSQLOps TABLE = new HostTypeSQLOps("typeT");

	public static SingleHostTypeQuery byName(String name) {
		// Name lookups pass only the condition and the by-name error mapper, with no cache name or
		// key.
		return new SingleHostTypeQuery(TABLE.isName(name),
				getByNameErrorMapper(name));
	}

	private SingleHostTypeQuery(ConditionalExpression whereCondition,
			SingleObjectErrorMapper mapper) {
		super(TABLE, whereCondition, mapper);
	}

	SingleHostTypeQuery(HostTypeID ID) {
		super(TABLE, ID);
	}

	public HostType select() throws RPCException, PersistenceManagerException {
		CompleteHostTypeProcessor processor = new CompleteHostTypeProcessor(
				getTable(), true);
		return (HostType) select(processor);
	}

	public SummaryHostType selectSummaryView() throws RPCException,
			PersistenceManagerException {
		// SummaryHostTypeProcessor maps each loaded HostTypeImpl to its summary view, so the cast
		// here expects a SummaryHostType.
		SummaryHostTypeProcessor processor = new SummaryHostTypeProcessor(
				getTable(), true);
		return (SummaryHostType) select(processor);
	}
}

package com.ellebex.rolloutexpress.event.query;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent;
import com.ellebex.rolloutexpress.event.ROXEventFactorySQLOps;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Selects all the difference-found events of a particular difference job.
 *
 */
public class MultiDifferenceFoundQuery extends MultiEventQuery {


        /**
         *  Selects all the difference-found events of the given
         *  difference job, ordered by path.
         *
         *  @param inDifferenceJobID the ID of the difference job
         */
        public static MultiDifferenceFoundQuery allDifferencesFound(
                                            DifferenceJobID inDifferenceJobID ) {

        // A null job ID throws NullPointerException here. The job ID is matched by its string
        // form.
        ConditionalExpression theExpression =
             ROXEventFactorySQLOps.equals( TABLE.DifferenceJobID, inDifferenceJobID.toString() );

        MultiDifferenceFoundQuery theQuery =
                                new MultiDifferenceFoundQuery(theExpression);

        // Path ascending, then date ascending, in place of the date order the other finders use.
        theQuery.setObjectOrder(EventOrder.BY_PATH_ASC);

        // getFilterCondition ANDs in a match on the exact class name, so only
        // ROXDifferenceFoundEvent rows are returned.
        theQuery.setTypeFilter( ROXDifferenceFoundEvent.class );

        return theQuery;
    }

	private MultiDifferenceFoundQuery(ConditionalExpression whereClause) {
		super( whereClause );

	}
}

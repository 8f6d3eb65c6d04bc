package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * Bean processor for the SummaryExecutionPlan object
 * class.
 */
class SummaryExecutionPlanProcessor extends BeanProcessor {
    
    SummaryExecutionPlanProcessor( Table table, boolean isSingle ) {
        super( table, isSingle );
    }
    
    private SummaryExecutionPlanProcessor() {}

    /** {@inheritDoc} */
    public Vector getResults() throws PersistenceManagerException {
      // Calls mapResults before returning the base results. mapObject below turns each plan into
      // its summary view.
      mapResults();
      return super.getResults();
    }

    /**
     * Returns the summary view of the given execution plan.
     */
    protected Object mapObject( Object obj ) {
        // Each mapped object must be an ExecutionPlanImpl, or the cast throws.
        return ((ExecutionPlanImpl) obj).getSummaryView();
    }
}

/*
 * Maps each object it is given, which must be a HostImpl, to that host's summary view before
 * results are handed back. SingleHostQuery.selectSummaryView uses it with the single-result flag
 * set.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * SummaryHostProcessor class.
 */

class SummaryHostProcessor extends BeanProcessor {

   ///// CONSTRUCTORS /////
   SummaryHostProcessor(Table t, boolean isSingleResult) {
      super(t, isSingleResult);
   }

   private SummaryHostProcessor() {
   }
   
   /**
    * {@inheritDoc}
    */
   public Vector getResults() throws PersistenceManagerException {
      // Runs mapResults first, then returns the base class's vector.
      mapResults();
      return super.getResults();
   }

   // javadoc inherited
   protected Object mapObject(Object obj) {
      // Any object that is not a HostImpl raises ClassCastException here.
      return ((HostImpl) obj).getSummaryView();
   }

}

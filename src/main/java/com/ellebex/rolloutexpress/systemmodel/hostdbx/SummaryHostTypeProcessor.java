/*
 * Result processor that maps HostTypeImpl objects to their summary views.
 * SingleHostTypeQuery.selectSummaryView creates one over its type table as a single-result
 * processor.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

/**
 * SummaryHostTypeProcessor class.
 */

class SummaryHostTypeProcessor extends BeanProcessor {

   ///// CONSTRUCTORS /////
   SummaryHostTypeProcessor(Table t, boolean isSingleResult) {
      super(t, isSingleResult);
   }

   private SummaryHostTypeProcessor() {
   }
   
   /**
    * {@inheritDoc}
    */
   public Vector getResults() throws PersistenceManagerException {
      // mapResults runs before the base class's results are returned.
      mapResults();
      return super.getResults();
   }

   // javadoc inherited
   protected Object mapObject(Object obj) {
      // Input other than a HostTypeImpl raises ClassCastException.
      return ((HostTypeImpl) obj).getSummaryView();
   }

}

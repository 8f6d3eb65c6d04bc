/*
 * Queries many targets from the target table, either all of them ordered by initial host name or
 * only those with the given IDs. Results come back as full Target objects through select, or as
 * SummaryTarget beans through selectSummaryView and selectObjects. However the query is built, its
 * filter step adds a condition that drops the sentinel target whenever the exclusion flag is set,
 * which it is by default.
 */
package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class MultiTargetQuery
    extends MultiObjectQueryImpl
    implements MultiSelectableObjectQuery {

    private static final TargetSQLOps TABLE = new TargetSQLOps("targetT");

    /**
     * Defaults to true, so a query built from a condition, such as the one from all(), leaves the
     * sentinel target out.
     */
    private boolean mExcludeSentinelTarget = true;

    public static MultiTargetQuery all() {
        // The cast picks the condition constructor, since a bare null would match both private
        // constructors and not compile.
        MultiTargetQuery result =  new MultiTargetQuery((ConditionalExpression) null);
        result.setObjectOrder( TargetOrder.BY_INITIAL_HOST_NAME_ASC );
        return result;
    }

    static MultiTargetQuery byIDs(TargetIDSet inSet) {
      return new MultiTargetQuery(inSet);
    }

    private MultiTargetQuery(TargetIDSet inSet) {
        super(TABLE, inSet.toIDArray(), TargetOrder.FACTORY);
        setExcludeSentinelTarget(inSet.contains(TargetID.TARGET_SENTINEL_ID));
    }

    private MultiTargetQuery(ConditionalExpression inCondition) {
        super(TABLE, inCondition, TargetOrder.FACTORY);
    }

    private boolean getExcludeSentinelTarget() {
      return mExcludeSentinelTarget;
    }

    private void setExcludeSentinelTarget(boolean inValue) {
      mExcludeSentinelTarget = inValue;
    }

    public void setObjectOrder(ObjectOrder inOrder) {
      // Any order that is not a TargetOrder fails here with a ClassCastException.
      super.setObjectOrder((TargetOrder) inOrder);
    }

    public Target[] select() throws RPCException, PersistenceManagerException {
      TargetProcessor processor = new TargetProcessor(TABLE, false);
      // The Class tells select which type to build.
      return (Target[]) select(processor, Target.class);
    }

    public SummaryTarget[] selectSummaryView()
      throws PersistenceManagerException, RPCException
    {
      return (SummaryTarget[]) select(new BeanProcessor(TABLE, false), SummaryTarget.class);
    }

    public HasObjectID[] selectObjects() throws RPCException, PersistenceManagerException {
      // A SummaryTarget array already is a HasObjectID array, because SummaryTarget extends
      // HasObjectID.
      return selectSummaryView();
    }

    protected void addFilterCondition(QueryContext inContext)
        throws RPCException, PersistenceManagerException {
      // The base condition is added first, so the sentinel test is joined to it with AND instead
      // of replacing it.
      super.addFilterCondition(inContext);

      if (getExcludeSentinelTarget()) {
        // leave the sentinel target out of the results
        inContext.addAndWhereCondition(
            TargetSQLOps.not(
              TargetSQLOps.equals(TABLE.ID, TargetID.TARGET_SENTINEL_ID)));
      }
    }
}

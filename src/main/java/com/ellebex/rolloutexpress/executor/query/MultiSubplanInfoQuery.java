/*
 * Builds and runs queries for SubplanInfo rows from a single table. Each static factory hands an
 * optional condition to the private constructor, which passes it to the base class with the table
 * and the subplan order factory. select then builds each row through a SubplanInfoProcessor, and
 * selectObjects returns the same array through the MultiSelectableObjectQuery interface.
 */
package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.SubplanInfo;
import com.ellebex.rolloutexpress.executor.SubplanInfoID;
import com.ellebex.rolloutexpress.executor.SubplanInfoProcessor;
import com.ellebex.rolloutexpress.executor.SubplanInfoTable;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Query for subplan info objects.
 */
public class MultiSubplanInfoQuery extends MultiObjectQueryImpl
  implements MultiSelectableObjectQuery
{
  // ==========================================================================
  //                              Public
  // ==========================================================================

  /** Attribute: all */
  public static
  MultiSubplanInfoQuery all()
  {
    // No condition is passed, and the results are sorted by subplan name ascending.
    MultiSubplanInfoQuery result = new MultiSubplanInfoQuery(null);
    result.setObjectOrder(SubplanInfoOrder.BY_NAME_ASC);
    return result;
  }


  /** Attribute: particular subplan info objects */
  public static
  MultiSubplanInfoQuery byIDs(SubplanInfoID[] inIDs)
  {
    // No order is set here, unlike all and byTaskID, so a caller that needs sorted results must
    // call setObjectOrder itself.
    return new MultiSubplanInfoQuery(
      TABLE.emptyIn(
        TABLE.ID,
        TABLE.rList(inIDs)
        )
      );
  }


  /** Attribute: for a particular task ID */
  public static
  MultiSubplanInfoQuery byTaskID(TaskID inTaskID)
  {
    MultiSubplanInfoQuery result = new MultiSubplanInfoQuery(
      TABLE.equals(TABLE.TaskID, inTaskID)
      );
    // The subplans of one task come back sorted by subplan index, ascending.
    result.setObjectOrder(SubplanInfoOrder.BY_SUBPLAN_INDEX_ASC);
    return result;
  }

  // ==========================================================================
  //                              Protected/Private
  // ==========================================================================

  private
  MultiSubplanInfoQuery(ConditionalExpression inConditional)
  {
    // The table, the condition and the order factory go to the base class, which builds the where
    // clause and the sorting from them.
    super(TABLE, inConditional, SubplanInfoOrder.FACTORY);
  }

  public
  void setObjectOrder(ObjectOrder inOrder)
  {
    // An argument that is not a SubplanInfoOrder throws ClassCastException here.
    super.setObjectOrder((SubplanInfoOrder)inOrder);
  }

  /**
   * retrieve the SubplanInfos that meet this query conditional
   */
  public
  SubplanInfo[] select()
    throws RPCException, PersistenceManagerException
  {
    // Rows are built through SubplanInfoProcessor rather than selectBeans. The SubplanInfo Class
    // sets the array type.
    SubplanInfoProcessor p = new SubplanInfoProcessor(TABLE, false);

    return (SubplanInfo[])select(p, SubplanInfo.class);
  }

  /**
   * retrieve the SubplanInfos that meet this query conditional
   */
  public HasObjectID[] selectObjects()
    throws RPCException, PersistenceManagerException
  {
    // Returning a SubplanInfo[] as a HasObjectID[] compiles only because SubplanInfo is a
    // HasObjectID, so the caller gets the same array that select built.
    return select();
  }

  // ==========================================================================
  //                              Private
  // ==========================================================================

  static final SubplanInfoTable TABLE =
    new SubplanInfoTable("siT");

  /**
   * Both names use the + suffix of the ascending orders in this package, so they sort by subplan
   * name and by subplan index, ascending.
   */
  static final String ORDERNAME_BY_NAME_ASC = "c_subplanname+";
  static final String ORDERNAME_BY_SUBPLAN_INDEX_ASC = "c_subplan_index+";
}

/*
 * Builds and runs queries for StepInfo rows, joining each step to the target row it names. Static
 * factories build a condition and pass it through the private constructor to the base class,
 * together with the step table and the step order factory. getWhereCondition then ANDs that
 * condition with the step-to-target join, getTableList supplies both tables, and select turns each
 * row into a StepInfo bean.
 */
package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.StepInfoTable;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * Query to retrieve step information.
 */
public class MultiStepInfoQuery
  extends MultiObjectQueryImpl
{

  // ==========================================================================
  //                                Public
  // ==========================================================================

  /** Attribute: all */
  public static
  MultiStepInfoQuery all()
  {
    MultiStepInfoQuery result = new MultiStepInfoQuery((ConditionalExpression)null);
    result.setObjectOrder(StepInfoOrder.DEFAULT_ORDER);
    return result;
  }


  /** Attribute: a particular label */
  public static
  MultiStepInfoQuery byLabel(TaskID inTaskID, HostID inHostID, String inLabel)
  {
    AndExp labelExp = STEP.and();

    // SQL equality never matches NULL, so a null label needs an IS NULL test to find steps that
    // have no label.
    if( inLabel == null )
      labelExp.add(STEP.isNull(STEP.Label));
    else
      labelExp.add(STEP.equals(STEP.Label, inLabel));

    // All four tests must hold: the task matches, the target is among those selectIDsByHost gives
    // for the host and TargetType.INITIAL, the label test above passes, and the run level equals
    // the ACTUAL level compared in its string form.
    MultiStepInfoQuery  result = new MultiStepInfoQuery(
      STEP.and(
        STEP.and(
          STEP.and(
            STEP.equals(STEP.TaskID, inTaskID),
            STEP.in(
              STEP.TargetID,
              TargetSQLOps.DEFAULT.selectIDsByHost(inHostID, TargetType.INITIAL)
              )
            ),
          labelExp
          ),
        STEP.equals(
          STEP.RunLevelAsString,
          RunLevel.ACTUAL.toString()
          )
        )
      );

    result.setObjectOrder(StepInfoOrder.DEFAULT_ORDER);
    return result;
  }


  // ==========================================================================
  //                                Protected / Private
  // ==========================================================================

  private
  MultiStepInfoQuery(ConditionalExpression inCondition)
  {
    super(STEP, inCondition, StepInfoOrder.FACTORY);
  }


  protected
  ConditionalExpression getWhereCondition ()
  {
    // When the parent supplies no condition, the result holds only the step-to-target join, so the
    // join is present on every query built here.
    AndExp where = STEP.and ();

    ConditionalExpression parentalContribution = super.getWhereCondition ();
    if(null != parentalContribution)
    {
      where.add (parentalContribution);
    }

    where.add(STEP.equals(STEP.TargetID, TARGET.ID));

    return where;
  }

  protected
  TableList getTableList()
  {
    // Both tables go into the FROM list, so their aliases si and ti must stay distinct for the
    // join condition to resolve.
    return STEP.tList(STEP, TARGET);
  }

  public
  void setObjectOrder(ObjectOrder inObjectOrder)
  {
    // Any order that is not a StepInfoOrder fails here with a ClassCastException.
    super.setObjectOrder((StepInfoOrder)inObjectOrder);
  }

  public
  StepInfo[] select()
    throws RPCException, PersistenceManagerException
  {
    // The StepInfo Class sets the element type of the returned array.
    return (StepInfo[])selectBeans(StepInfo.class);
  }

  // ==========================================================================
  //                                Private
  // ==========================================================================
  static final StepInfoTable STEP = new StepInfoTable("si");
  static final TargetSQLOps TARGET = new TargetSQLOps("ti");

  /**
   * Order names in this package pair a column with a direction suffix, + on the ascending ones and
   * - on the descending one, so this names start date and then name, both ascending.
   */
  static final String ORDERNAME_BY_START_DATE = "c_startdate+,c_name+";
}

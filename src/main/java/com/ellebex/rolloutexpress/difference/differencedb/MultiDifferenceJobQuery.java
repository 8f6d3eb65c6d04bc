package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Query for selecting multiple DifferenceJob objects.
 */
public class MultiDifferenceJobQuery extends com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl
        implements com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery
{
    /**
     * Query used to find all the DifferenceJobs.
     *
     * @return The newly created object query object.
     **/
    public static MultiDifferenceJobQuery
    all()
    {
        // The cast selects the ConditionalExpression constructor; a bare null would be ambiguous
        // with the DifferenceJobID[] overload.
        MultiDifferenceJobQuery  lQuery = new MultiDifferenceJobQuery((ConditionalExpression)null);

        // all() and bySettings() sort by date ascending, while byIDs() sets no order here.
        lQuery.setObjectOrder(DifferenceJobOrder.BY_DATE_ASC);

        return lQuery;
    }


    /**
     * Query to pick items that match given ObjectIDs
     *
     * @param  inIDs  The list of ObjectIds that will be used to select items
     *
     * @return The newly created object query object.
     **/
    public static MultiDifferenceJobQuery
    byIDs(DifferenceJobID[]  inIDs)
    {
        return new MultiDifferenceJobQuery(inIDs);
    }

    /**
     * Query used to find DifferenceJobs by DifferenceSettings
     *
     * @param  inSettingsID  The DifferenceJobs to find are to have this
     *                       DifferenceSettings as one of their
     *                       DifferenceSettingss.
     *
     * @return The newly created object query object.
     **/
    public static MultiDifferenceJobQuery
    bySettings(DifferenceSettingsID  inSettingsID)
    {
        MultiDifferenceJobQuery  lQuery;

        // The condition is built on the shared TABLE with alias "dT", the same table object passed
        // to the superclass constructor.
        lQuery = new MultiDifferenceJobQuery(DifferenceJobTable.equals(TABLE.DifferenceSettingsID,inSettingsID));

        lQuery.setObjectOrder(DifferenceJobOrder.BY_DATE_ASC);

        return lQuery;
    }


    // ======================================================================
    // Public Methods
    // ======================================================================

   /**
    * Prevent outside code from creating these directly.
    **/
    private
    MultiDifferenceJobQuery(ConditionalExpression  inCondition)
    {
        super(TABLE, inCondition, DifferenceJobOrder.FACTORY);
    }


    /**
     * Prevent the outside code from creating this object directly.
     **/
    private
    MultiDifferenceJobQuery(DifferenceJobID[]  inIDs)
    {
        super(TABLE, inIDs, DifferenceJobOrder.FACTORY);
    }


   /**
    * Sets the object order
    *
    * @param  inOrder  The object order specifying the order that the
    *                  returned objects should be returned in.
    */
    public void
    setObjectOrder(ObjectOrder  inOrder)
    {
        // Throws ClassCastException for any order that is not a DifferenceJobOrder, even though
        // the parameter type accepts any ObjectOrder.
        super.setObjectOrder((DifferenceJobOrder) inOrder);
    }



    /**
     * Return the DifferenceJob objects that match this query.
     *
     * @return  the objects matched by this query
     *
     * @exception  RPCException   thrown in case of any communications errors.
     * @exception  PersistenceManagerException  thrown in case of a persistence layer error.
     **/
    public DifferenceJob[]
    select()
        throws RPCException, PersistenceManagerException
    {
        return (DifferenceJob[])
            this.select(new DiffJobProcessor((DifferenceJobTable)this.getTable(), false),
                        DifferenceJob.class);
    }

    /**
     * Return the objects that this query retrieves.
     *
     * @return  The objects retrieved by this query.
     *
     * @exception  RPCException   thrown in case of any communications errors.
     * @exception  PersistenceManagerException  thrown in case of a persistence layer error.
     */
    public HasObjectID[]
    selectObjects()
            throws RPCException, PersistenceManagerException
    {
        // Same result as select(), widened to HasObjectID[].
        return this.select();
    }


    // ======================================================================
    // Filter Methods
    // ======================================================================

   /**
    * Returns the running filter value.
    **/
    public Boolean
    getRunningFilter()
    {
        return mRunningFilter;
    }

   /**
    * Sets the running filter value.
    *
    * @param inFilter whether all running DifferenceJobs should be included in
    *                 the results, all non-running ones, or both.  null value
    *                 means it's not used as a filter.  Default is null.
    **/
    public void
    setRunningFilter(Boolean  inFilter)
    {
        mRunningFilter = inFilter;
    }


    /**
     * Adds the filter conditions to the query.
     *
     */
    protected void
    addFilterCondition(QueryContext  inContext)
            throws RPCException, PersistenceManagerException
    {
        // Conditions from the superclass are added first, and the running condition is ANDed onto
        // them.
        super.addFilterCondition(inContext);

        // A null filter adds no condition, so running state is not filtered at all.
        if (this.getRunningFilter() != null)
        {
            ConditionalExpression lCondition = null;

            if (this.getRunningFilter().booleanValue() == true)
            {
                // Running means started but not yet completed.
                lCondition = DifferenceJobTable.and(DifferenceJobTable.not(DifferenceJobTable.isNull(
                                TABLE.DifferenceStart)),
                        DifferenceJobTable.isNull(TABLE.DifferenceComplete));
            }
            else
            {
                // Not running means both started and completed. Jobs that never started (null
                // DifferenceStart) match neither branch, so setting the filter either way excludes
                // them.
                lCondition = DifferenceJobTable.and(DifferenceJobTable.not(DifferenceJobTable.isNull(
                                TABLE.DifferenceStart)),
                        DifferenceJobTable.not(DifferenceJobTable.isNull(TABLE.DifferenceComplete)));
            }

            // Only one condition is built per call, and it is ANDed with whatever the context
            // already holds.
            inContext.addAndWhereCondition(lCondition);
        }
    }


    // ======================================================================
    // Instance Variables
    // ======================================================================

    /**
     * The table for this object.
     */
    private static final DifferenceJobTable  TABLE =
        new DifferenceJobTable("dT");

    // ======================================================================
    // Filter Instance Variables
    // ======================================================================

    private Boolean  mRunningFilter;
}

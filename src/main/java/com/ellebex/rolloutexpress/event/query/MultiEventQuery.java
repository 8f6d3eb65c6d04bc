/*
 * Builds and runs queries over stored events. Static factories set a where clause on one ID column
 * of the shared event table and default to ascending date order. getFilterCondition can add an
 * event-class restriction taken from setTypeFilter. select then turns the fetched factory rows
 * into ROXEvent objects.
 */
package com.ellebex.rolloutexpress.event.query;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXEventFactory;
import com.ellebex.rolloutexpress.event.ROXEventFactorySQLOps;
import com.ellebex.rolloutexpress.event.ROXEventID;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;

/**
 * Query used to retrieve the set of ROX events.
 *
 */
public class MultiEventQuery extends MultiObjectQueryImpl
         implements MultiSelectableObjectQuery {

   /**
     * The table we wil operate on.
     */
    final static ROXEventFactorySQLOps TABLE = new ROXEventFactorySQLOps("eventT");

    /**
     * Class whose fully qualified name must match the event type column; null means events of
     * every type are selected.
     */
    private Class mTypeFilter;


    /**
     * Selects all the events in the database.
     */
    public static MultiEventQuery all() {
        // A null where clause selects every row; results come sorted by ascending date.
        MultiEventQuery theQuery = new MultiEventQuery((ConditionalExpression)null);
        theQuery.setObjectOrder(EventOrder.BY_DATE_ASC);
        return theQuery;
    }



    /**
     * Selects the events with the given IDs.
     */
    public static MultiEventQuery byIDs(ROXEventID [] IDs ) {
        // Unlike the other factories this sets no order, leaving whatever default the base query
        // applies.
        return new MultiEventQuery(IDs);
    }


    /**
     * Selects all the events of a particular taskID.
     */
    public static MultiEventQuery byTaskID( TaskID inTaskID ) {

        // Matches on the ID's string form; a null inTaskID throws NullPointerException before any
        // query is built, and the factories below follow the same pattern.
        ConditionalExpression theExpression =
                ROXEventFactorySQLOps.equals( TABLE.TaskID, inTaskID.toString() );

       MultiEventQuery result = new MultiEventQuery(theExpression);
       result.setObjectOrder(EventOrder.BY_DATE_ASC);
       return result;
   }


   /**
    * Selects all the events of a particular installed component.
    */
   public static MultiEventQuery byInstalledComponentID(
                                InstalledComponentID inInstalledComponentID ) {

       ConditionalExpression theExpression =
               ROXEventFactorySQLOps.equals( TABLE.InstalledComponentID,
               inInstalledComponentID.toString() );

      MultiEventQuery result = new MultiEventQuery(theExpression);
      result.setObjectOrder(EventOrder.BY_DATE_ASC);
      return result;
  }

    public static MultiEventQuery byDifferenceJobID(
                            DifferenceJobID inDifferenceJobID) {
        ConditionalExpression theExpression =
                ROXEventFactorySQLOps.equals( TABLE.DifferenceJobID,
                inDifferenceJobID.toString() );

        MultiEventQuery result = new MultiEventQuery(theExpression);
        result.setObjectOrder(EventOrder.BY_DATE_ASC);
        return result;
    }

    public static MultiEventQuery byDifferenceSettingsID(
                            DifferenceSettingsID inDifferenceSettingsID) {
                ConditionalExpression theExpression =
                        ROXEventFactorySQLOps.equals( TABLE.DifferenceSettingsID,
                        inDifferenceSettingsID.toString() );

                MultiEventQuery result = new MultiEventQuery(theExpression);
                result.setObjectOrder(EventOrder.BY_DATE_ASC);
                return result;
    }



    public static MultiEventQuery byStepID( StepID inStepID ) {
        ConditionalExpression theExpression =
                ROXEventFactorySQLOps.equals( TABLE.StepID, inStepID.toString() );
       MultiEventQuery result = new MultiEventQuery(theExpression);
       result.setObjectOrder(EventOrder.BY_DATE_ASC);
       return result;
   }

    /**
     *  Constructor taking a where clause
     */
    protected MultiEventQuery( ConditionalExpression whereClause ) {
        // Every query shares the static TABLE and EventOrder.FACTORY, so only EventOrder constants
        // describe its sorting.
        super( TABLE, whereClause,EventOrder.FACTORY);

    }

    /**
     *  Constructor taking a list of event IDs
     */
    private MultiEventQuery( ROXEventID [] IDs ) {
        super( TABLE, IDs,EventOrder.FACTORY);

    }


    /**
	 * Define an order for this query
	 * @param inOrder A sort order defined in EventOrder
	 */
	public void setObjectOrder( ObjectOrder inOrder ) {
	    // Passing an order that is not an EventOrder throws ClassCastException.
	    super.setObjectOrder((EventOrder)inOrder );
	}


	public Class getTypeFilter() {
        return mTypeFilter;
    }

    public void setTypeFilter( Class inTypeFilter ) {
        mTypeFilter = inTypeFilter;
    }

    protected ConditionalExpression getFilterCondition(Table table){
        ROXEventFactorySQLOps t = (ROXEventFactorySQLOps) table;

        // Starts from the inherited condition, which is handled as possibly null when the query
        // has no where clause.
        ConditionalExpression mainFilter = super.getFilterCondition(t);
        AndExp result = null;

        if(mainFilter != null){
            result = ROXEventFactorySQLOps.and();
            result.add(mainFilter);
        }

        // Put the subclass filter
        if(getTypeFilter() != null){
            if(result == null){
                result = ROXEventFactorySQLOps.and();
            }
            // For example, setTypeFilter(ROXDifferenceFoundEvent.class) together with a
            // difference-job clause yields an AND of that clause and EventType equal to
            // com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent.
            result.add(ROXEventFactorySQLOps.equals(t.EventType,getTypeFilter().getName()));
        }


        // Null when there is neither a base condition nor a type filter; otherwise an AND holding
        // one or both terms.
        return result;
    }



    public ROXEvent [] select()
        throws RPCException, PersistenceManagerException {

        // Rows are first loaded as ROXEventFactory beans, one for each matching event.
        ROXEventFactory [] factories = (ROXEventFactory []) selectBeans(
            ROXEventFactory.class );

        // Convert the factories to ROXEvents
        ROXEvent [] actualResults = new ROXEvent[factories.length];
        for(int i = 0 ;i < factories.length;i++){
            // Each factory builds its concrete event, keeping the query's order index for index.
            actualResults[i] = factories[i].instantiate();
        }

        return actualResults;
    }

    /**
     * Exactly the same as select but returns data in a base class form.
     */
    public HasObjectID [] selectObjects()
        throws RPCException, PersistenceManagerException {
        // The ROXEvent array is returned as is, since every ROXEvent is a HasObjectID.
        return select();
    }
}

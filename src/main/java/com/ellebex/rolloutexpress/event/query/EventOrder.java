/*
 * Defines the fixed set of sort orders for event queries. Each constant is an anonymous subclass
 * whose getOrderByList reads the query's first table as the event table and builds an ORDER BY
 * list from its date, path or type columns. The string given to the constructor names the order,
 * and all constants share one FACTORY.
 */
package com.ellebex.rolloutexpress.event.query;

import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Defines the sort orders of a collection of events.
 */
public abstract class EventOrder extends ObjectOrder {

    /**
     * The factory to be used in the Order by query mechanism
     */
    public static final ObjectOrderFactory FACTORY =
												new ObjectOrderFactory( 2 );



    /** Sort ascending by event date */
    public static final EventOrder BY_DATE_ASC = new EventOrder( "EventDate+" ) {
        protected OrderByList getOrderByList( QueryContext qc ) {
            // Assumes the query's first table is the event table; any other table type throws
            // ClassCastException here.
            ROXEventFactoryTable t = (ROXEventFactoryTable)qc.getFirstTable();
            return ROXEventFactoryTable.oList( t.orderByAsc( t.Date ) );
        }
    };

   /** Sort descending by event date */
    public static final EventOrder BY_DATE_DESC = new EventOrder( "EventDate-" ) {
       protected OrderByList getOrderByList( QueryContext qc ) {
           ROXEventFactoryTable t = (ROXEventFactoryTable)qc.getFirstTable();
           return ROXEventFactoryTable.oList( t.orderByDesc( t.Date ) );
       }
   };

    /** Order by path name ascending */
    public static final EventOrder BY_PATH_ASC = new EventOrder( "Path+, Date+" ) {
        protected OrderByList getOrderByList(QueryContext qc ) {
            ROXEventFactoryTable t = (ROXEventFactoryTable)qc.getFirstTable();
            // Path is sorted with dictOrderAsc, and date breaks ties among equal paths in the same
            // ascending direction.
            return ROXEventFactoryTable.oList( t.dictOrderAsc(t.Path), t.orderByAsc(t.Date));
        }
    };

    /** Order by path name descending */
    public static final EventOrder BY_PATH_DESC = new EventOrder( "Path-, Date-" ) {
        protected OrderByList getOrderByList( QueryContext qc ) {
            ROXEventFactoryTable t = (ROXEventFactoryTable)qc.getFirstTable();
            // Both keys run descending, so the tie-breaking date order flips together with the
            // path order.
            return ROXEventFactoryTable.oList( t.dictOrderDesc(t.Path), t.orderByDesc(t.Date));
        }
    };

    /** Order by event type ascending */
    public static final EventOrder BY_TYPE_ASC = new EventOrder( "Type+, Date+" ) {
        protected OrderByList getOrderByList( QueryContext qc ) {
            ROXEventFactoryTable t = (ROXEventFactoryTable)qc.getFirstTable();
            // Type is compared with orderByAsc rather than the dictionary ordering used for Path;
            // date breaks ties.
            return ROXEventFactoryTable.oList( t.orderByAsc( t.Type) , t.orderByAsc( t.Date ) );
        }
    };

    /** Order by event type descending */
    public static final EventOrder BY_TYPE_DESC = new EventOrder( "Type-, Date-" ) {
        protected OrderByList getOrderByList( QueryContext qc ) {
            ROXEventFactoryTable t = (ROXEventFactoryTable)qc.getFirstTable();
            return ROXEventFactoryTable.oList( t.orderByDesc( t.Type ), t.orderByDesc( t.Date ) );
        }
    };


    /**
     *  Calls the super Constructor
     */
    EventOrder( String name ) {
        // Package-private, so only classes in this package can add orders, and each one is tied to
        // the shared FACTORY.
        super( name, FACTORY );
    }
}

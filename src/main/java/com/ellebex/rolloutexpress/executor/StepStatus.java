package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 *
 * Define arbitrary constants to represent the various possible statuses
 * of a step.
 *
 *
 */

public class StepStatus
    extends com.ellebex.util.enum_.Enum
    implements RPCSerializable
{
    //////////////////////////////
    // static public methods
    //////////////////////////////

    public static StepStatus chooseStatus( StepStatus lhs, StepStatus rhs )
    {
        // Returns the higher-ranked of the two statuses in this order: INCOMPLETE_ERROR,
        // INCOMPLETE_ABORT, COMPLETE_WARNING, PREFLIGHT_ERROR, PRIOR_ERROR, COMPLETE,
        // DEPLOYMENT_RUNNING, PREFLIGHT_RUNNING, NOT_STARTED. Swapping the arguments never changes
        // the result. A null argument throws.
        if ( null == lhs ||
             null == rhs )
            throw new NullPointerException();

        //---------
        // The possibility of these states existing seems too subtle to
        // be given the (comparative) dignity of a
        // Design-by-Contract assert.  But it is worth
        // noting in a comment.
        //
        // On the one hand, why should you exclusively be a PREFLIGHT_ERROR?
        // if we began running, we should also be COMPLETE_WARNING or
        // INCOMPLETE_ERROR or INCOMPLETE_ABORT or COMPLETE.
        //
        // On the other hand, why can't we be INCOMPLETE_ERROR as well as
        // DEPLOYMENT_RUNNING?
        // if we got an error during deployment, mightn't we still be
        // running others in parallel?

        // Short-circuit calculation, most severe status first.
        if ( lhs.equals(INCOMPLETE_ERROR) ||
             rhs.equals(INCOMPLETE_ERROR) )
            return INCOMPLETE_ERROR;

        if ( lhs.equals(INCOMPLETE_ABORT) ||
             rhs.equals(INCOMPLETE_ABORT) )
            return INCOMPLETE_ABORT;

        if ( lhs.equals(COMPLETE_WARNING) ||
             rhs.equals(COMPLETE_WARNING) )
            return COMPLETE_WARNING;

        if ( lhs.equals(PREFLIGHT_ERROR) ||
             rhs.equals(PREFLIGHT_ERROR) )
            return PREFLIGHT_ERROR;
        
        if ( lhs.equals(PRIOR_ERROR) ||
             rhs.equals(PRIOR_ERROR) )
            return PRIOR_ERROR;

        //And if either step is complete, then we're complete:
        if ( lhs.equals(COMPLETE) ||
             rhs.equals(COMPLETE) )
            return COMPLETE;
        
        // COMPLETE outranks both running states, so chooseStatus(COMPLETE, DEPLOYMENT_RUNNING)
        // yields COMPLETE.
        if ( lhs.equals(DEPLOYMENT_RUNNING) ||
             rhs.equals(DEPLOYMENT_RUNNING) )
            return DEPLOYMENT_RUNNING;

        if ( lhs.equals(PREFLIGHT_RUNNING) ||
             rhs.equals(PREFLIGHT_RUNNING) )
            return PREFLIGHT_RUNNING;

        if ( lhs.equals(COMPLETE) ||
             rhs.equals(COMPLETE) )
            return COMPLETE;
        
        // Reached only when both arguments are NOT_STARTED.
        return NOT_STARTED;
    }

    //////////////////////////////
    // public instance methods
    //////////////////////////////

    public boolean succeeded() { return !failed(); }

    /**
     * NOT_STARTED is not completed, so it also counts as running here.
     */
    public boolean running()
    {
        return !completed();
    }
    
    public boolean completed()
    {
        return equals(INCOMPLETE_ERROR) ||
            equals(INCOMPLETE_ABORT) ||
            equals(PREFLIGHT_ERROR) ||
            equals(PRIOR_ERROR) ||
            equals(COMPLETE) ||
            equals(COMPLETE_WARNING);
    }

    /**
     * INCOMPLETE_ABORT is completed but not failed. So succeeded() is true for an aborted step,
     * and also for NOT_STARTED and both running states.
     */
    public boolean failed()
    {
        return equals(INCOMPLETE_ERROR) ||
               equals(PREFLIGHT_ERROR) ||
               equals(PRIOR_ERROR);
    }

    /**
     * PREFLIGHT_ERROR, PRIOR_ERROR and NOT_STARTED give false, even though the first two count as
     * completed.
     */
    public boolean hasStarted()
    {
        return equals(PREFLIGHT_RUNNING) ||
            equals(DEPLOYMENT_RUNNING) ||
            equals(COMPLETE) ||
            equals(COMPLETE_WARNING) ||
            equals(INCOMPLETE_ABORT) ||
            equals(INCOMPLETE_ERROR);
    }

    //////////////////////////////
    // Enum static members and nested classes
    //////////////////////////////

    public static final Factory FACTORY
        = new Factory();

    public static class Factory
        extends EnumFactory
    {
        private Factory() { super( 9 ); }

        public StepStatus get( String value )
            throws NoSuchEnumException
        { return (StepStatus) getEnum( value ); }

        public StepStatus get( int value )
            throws NoSuchEnumException
        { return (StepStatus) getEnum( value ); }

        /**
         * The zero-length array only carries the element type, so the result can be cast to
         * StepStatus[].
         */
        private static final StepStatus[] EMPTY_ARR =
            new StepStatus[ 0 ];

        public StepStatus[] getAll()
        { return (StepStatus[]) getAllEnums( EMPTY_ARR ); }
    }

    /**
     * FACTORY is declared above these constants. Static fields initialise in source order, so
     * moving it below them would pass a null factory to every constructor.
     */
    public static final StepStatus NOT_STARTED
        = new StepStatus( "Not Started" );

    public static final StepStatus PREFLIGHT_RUNNING
        = new StepStatus( "Preflight Running" );

    public static final StepStatus DEPLOYMENT_RUNNING
        = new StepStatus( "Deployment Running" );

    public static final StepStatus COMPLETE
        = new StepStatus( "Complete" );
    
    public static final StepStatus COMPLETE_WARNING
        = new StepStatus( "Complete - Warning" );
    
    public static final StepStatus INCOMPLETE_ERROR
        = new StepStatus( "Incomplete - Error" );

    public static final StepStatus INCOMPLETE_ABORT
        = new StepStatus( "Incomplete - Aborted" );
    
    public static final StepStatus PREFLIGHT_ERROR
        = new StepStatus( "Preflight Error" );

    public static final StepStatus PRIOR_ERROR
        = new StepStatus( "Prior Error" );

    //////////////////////////////
    // local methods
    //////////////////////////////

    private StepStatus( String stringValue )
    {
        super( stringValue, FACTORY );
    }

    /**
     * Leaves the instance unregistered with FACTORY.
     */
    private StepStatus() {}
}

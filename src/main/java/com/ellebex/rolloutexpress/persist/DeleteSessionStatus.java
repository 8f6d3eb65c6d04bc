/*
 * Defines the nine states of a whole delete session, from NOT_STARTED through confirmation and
 * deletion to COMPLETE, ABORTED or FAILED. Predicate methods group the states for callers;
 * DeleteSessionID.join, for example, keeps polling while running() is true or the state is
 * NOT_STARTED. Constants register with the shared FACTORY, which looks them up by string or int.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class DeleteSessionStatus
    extends com.ellebex.util.enum_.Enum
    implements RPCSerializable
{
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static final Factory FACTORY = new Factory();
    
    //---------------------------------------------------------------------
    // Static fields
    //---------------------------------------------------------------------

    public static final DeleteSessionStatus NOT_STARTED =
        new DeleteSessionStatus( "Deletion Not Started" );
    public static final DeleteSessionStatus CONFIRMATION_RUNNING =
        new DeleteSessionStatus( "Deletion Confirmation Running" );
    public static final DeleteSessionStatus AWAITING_CONFIRMATION =
        new DeleteSessionStatus( "Deletion Awaiting Confirmation" );
    public static final DeleteSessionStatus CONFIRMED =
        new DeleteSessionStatus( "Deletion Confirmed" );
    public static final DeleteSessionStatus DELETION_RUNNING =
        new DeleteSessionStatus( "Deletion Running" );
    public static final DeleteSessionStatus COMPLETE =
        new DeleteSessionStatus( "Deletion Complete" );
    public static final DeleteSessionStatus ABORT_REQUESTED =
        new DeleteSessionStatus( "Deletion Abort Requested" );
    public static final DeleteSessionStatus ABORTED =
        new DeleteSessionStatus( "Deletion Aborted" );
    public static final DeleteSessionStatus FAILED =
        new DeleteSessionStatus( "Deletion Failed" );

    //-------------------------------------------------------------------------
    // Public methods
    //-------------------------------------------------------------------------

    public boolean running()
    {
        // Neither NOT_STARTED nor AWAITING_CONFIRMATION counts as running, so a session paused for
        // confirmation reports false, while ABORT_REQUESTED reports true.
        return  equals( CONFIRMATION_RUNNING ) ||
                equals( CONFIRMED ) ||
                equals( DELETION_RUNNING ) ||
                equals( ABORT_REQUESTED );
    }

    public boolean abortable()
    {
        // True for every state before an end state except ABORT_REQUESTED; COMPLETE, ABORTED,
        // FAILED and ABORT_REQUESTED return false.
        return  equals( NOT_STARTED ) ||
                equals( CONFIRMATION_RUNNING ) ||
                equals( AWAITING_CONFIRMATION ) ||
                equals( CONFIRMED ) ||
                equals( DELETION_RUNNING );
    }

    public boolean unconfirmed()
    {
        // Covers the states up to and including waiting for the user's confirmation.
        return  equals( NOT_STARTED ) ||
                equals( CONFIRMATION_RUNNING ) ||
                equals( AWAITING_CONFIRMATION );
    }

    public boolean confirmed()
    {
        // Defined as the complement, so COMPLETE, ABORTED, FAILED and ABORT_REQUESTED all report
        // true, along with CONFIRMED and DELETION_RUNNING.
        return !unconfirmed();
    }

    //-------------------------------------------------------------------------
    // Private constructors
    //-------------------------------------------------------------------------

    private DeleteSessionStatus( String inStringValue )
    {
        // Relies on FACTORY being declared above the constants, so it is already set when they are
        // built.
        super( inStringValue, FACTORY );
    }

    private DeleteSessionStatus()
    {
    }

    //-------------------------------------------------------------------------
    // Factory class methods
    //-------------------------------------------------------------------------

    public static class Factory
        extends EnumFactory
    {
        private Factory()
        {
            // The 9 passed here equals the number of constants declared above.
            super( 9 );
        }

        public DeleteSessionStatus get( String inValue )
            throws NoSuchEnumException
        {
            return ( DeleteSessionStatus ) getEnum( inValue );
        }

        public DeleteSessionStatus get( int inValue )
            throws NoSuchEnumException
        {
            return ( DeleteSessionStatus ) getEnum( inValue );
        }

        private static final DeleteSessionStatus[] EMPTY_ARR =
            new DeleteSessionStatus [0];

        public DeleteSessionStatus[] getAll()
        {
            return ( DeleteSessionStatus[] ) getAllEnums
                ( EMPTY_ARR );
        }
    }
}

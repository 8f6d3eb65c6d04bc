/*
 * Defines the ten fixed states a single deletion candidate can report, built on a project enum
 * base class and registered with one shared factory. Each constant hands its display string and
 * FACTORY to the superclass constructor. Factory looks constants up by string or by int and can
 * list them all.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class DeleteSessionCandidateStatus
    extends com.ellebex.util.enum_.Enum
    implements RPCSerializable
{
    /**
     * Must stay above the constants: static fields initialize in textual order, so declared later
     * it would still be null when each constant passes it to the superclass.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * The strings passed here are the values that Factory.get(String) matches against.
     */
    public static final DeleteSessionCandidateStatus NOT_STARTED =
      new DeleteSessionCandidateStatus( "Candidate Not Started" );
    public static final DeleteSessionCandidateStatus NOT_DELETABLE =
      new DeleteSessionCandidateStatus( "Candidate Not Deletable" );
    public static final DeleteSessionCandidateStatus NOT_DELETED =
      new DeleteSessionCandidateStatus( "Candidate Not Deleted" );
    public static final DeleteSessionCandidateStatus IN_USE =
      new DeleteSessionCandidateStatus( "Candidate In Use" );
    public static final DeleteSessionCandidateStatus CONFIRMATION_IN_PROCESS = 
      new DeleteSessionCandidateStatus( "Candidate Confirmation In Process" );
    public static final DeleteSessionCandidateStatus AWAITING_CONFIRMATION =
      new DeleteSessionCandidateStatus( "Candidate Awaiting Confirmation" );
    public static final DeleteSessionCandidateStatus DELETION_IN_PROCESS =
      new DeleteSessionCandidateStatus( "Candidate Deletion In Process" );
    public static final DeleteSessionCandidateStatus DELETION_FAILED =
      new DeleteSessionCandidateStatus( "Candidate Deletion Failed" );
    public static final DeleteSessionCandidateStatus COMPLETE =
      new DeleteSessionCandidateStatus( "Candidate Deletion Complete" );
    public static final DeleteSessionCandidateStatus COMPLETE_WARNING =
      new DeleteSessionCandidateStatus( "Candidate Deletion Complete with warnings" );

    private DeleteSessionCandidateStatus( String inStringValue )
    {
        super( inStringValue, FACTORY );
    }

    private DeleteSessionCandidateStatus()
    {
    }

    public static class Factory
        extends EnumFactory
    {
        private Factory()
        {
            // The 10 passed here equals the number of constants declared above.
            super( 10 );
        }

        public DeleteSessionCandidateStatus get( String inValue )
            throws NoSuchEnumException
        {
            // The base lookup's result is cast to this type; the method is declared to throw
            // NoSuchEnumException for an unknown value.
            return ( DeleteSessionCandidateStatus ) getEnum( inValue );
        }

        public DeleteSessionCandidateStatus get( int inValue )
            throws NoSuchEnumException
        {
            return ( DeleteSessionCandidateStatus ) getEnum( inValue );
        }

        /**
         * Shared zero-length array handed to getAllEnums, typed for this status class.
         */
        private static final DeleteSessionCandidateStatus[] EMPTY_ARR =
            new DeleteSessionCandidateStatus [0];

        public DeleteSessionCandidateStatus[] getAll()
        {
            return ( DeleteSessionCandidateStatus[] ) getAllEnums
                ( EMPTY_ARR );
        }
    }

}

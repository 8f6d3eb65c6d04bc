/*
 * Holds one unit of deletion: a parent object, children deleted before it and post-children
 * deleted after it, along with the status, confirmation flag, failure and context of that attempt.
 * Callers build it through one of the public constructors, and package code may attach a
 * DeleteSessionContext with setContext. executeDelete then deletes children, parent and
 * post-children in that order, passing the context to each deleteMS call. When a DeleteSession is
 * supplied, it is asked for clearance on every ID, so objects it reports as already gone are
 * skipped. executeDelete leaves the status at COMPLETE on success or DELETION_FAILED on failure.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;

/**
 * This class represents a set of ObjectIDs identifying related
 * objects that can potentially be deleted together.
 */
public class DeleteSessionCandidate
    implements RPCSerializable
{
    /**
     * Deleted between the children and the post-children; when null, only the two dependent arrays
     * are processed.
     */
    private HasObjectID    mParent;
    /**
     * May be null, which getChildren reports as an empty array; executeDelete deletes these before
     * the parent.
     */
    private HasObjectID[]  mChildren;
    /**
     * Deleted after the parent; null is reported as an empty array by getPostChildren.
     */
    private HasObjectID[]  mPostChildren;
    /**
     * Only changed through setStatus; executeDelete sets COMPLETE or DELETION_FAILED.
     */
    private DeleteSessionCandidateStatus mStatus = DeleteSessionCandidateStatus.NOT_STARTED;
    /**
     * Defaults to true, so a candidate counts as confirmed unless setConfirmation(false) is
     * called; executeDelete does not read this flag.
     */
    private boolean                      mConfirmed = true;
    /**
     * executeDelete stores here the PersistenceManagerException it rethrows.
     */
    private CommandException             mException;
    /**
     * Passed to every deleteMS call in executeDelete; stays null until setContext is called.
     */
    private DeleteSessionContext         mContext;

    private DeleteSessionCandidate()
    {
    }

    //
    // This constructor is intended to be used by object types that contain
    // no dependent objects
    //
    public DeleteSessionCandidate( HasObjectID inParent )
    {
        // Children and post-children stay null, so the getters return empty arrays and
        // executeDelete handles only the parent.
        this.setParent( inParent );
    }

    /**
     * The arrays are stored as given, not copied, so later writes by the caller into them change
     * what gets deleted.
     */
    public DeleteSessionCandidate (
        HasObjectID   inParent,
        HasObjectID[] inChildren,
        HasObjectID[] inPostChildren )
    {
        this.setParent( inParent );
        this.setChildren( inChildren );
        this.setPostChildren( inPostChildren );
    }

    public HasObjectID getParent()
    { return mParent; }

    public HasObjectID[] getChildren()
    {
        // A null array becomes a fresh empty one; otherwise the stored array itself is returned,
        // so writing into it changes this candidate.
        if( null == mChildren )
            return new HasObjectID[0];
        else
            return mChildren;
    }

    public HasObjectID[] getPostChildren()
    {
        if( null == mPostChildren )
            return new HasObjectID[0];
        else
            return mPostChildren;
    }

    protected void setParent( HasObjectID inParent )
    { mParent = inParent; }

    protected void setChildren( HasObjectID[] inChildren )
    { mChildren = inChildren; }

    protected void setPostChildren( HasObjectID[] inPostChildren )
    { mPostChildren = inPostChildren; }

    protected void setException( CommandException inException )
    { mException = inException; }

    /**
     * Retrieves the exception, if any, that occurred while attempting
     * to clear and delete this candidate.
     */
    public CommandException getException()
    { return mException; }

    public DeleteSessionCandidateStatus getStatus()
    { return mStatus; }

    protected void setStatus( DeleteSessionCandidateStatus inStatus )
    { mStatus = inStatus; }

    public void setConfirmation( boolean inConfirmed )
    { mConfirmed = inConfirmed; }

    public boolean getConfirmation()
    { return mConfirmed; }

    /**
     * Package-private, so only persist code can attach the context that executeDelete forwards to
     * deleteMS.
     */
    void setContext( DeleteSessionContext inContext )
    { mContext = inContext; }

    DeleteSessionContext getContext()
    { return mContext; }

    /**
     * Executes the actual deletion of this candidate.
     */
    protected void executeDelete( DeleteSession inSession )
        throws PersistenceManagerException
    {
        try
        {
            if( mChildren != null )
            {
                // A session answering false from requestDeletionClearance means that ID was
                // already handled, and the child is skipped with a debug note; with a null session
                // every child is deleted.
                for( int i = 0; i < mChildren.length; i++ )
                {
                    // Do not delete an object if it has already been deleted
                    if( null != inSession &&
                        !inSession.requestDeletionClearance( mChildren[i].getObjectID() ) )
                    {
                        if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
                            Logger.debug(
                                "Skipping child " + mChildren[ i ] + " (already " +
                                "deleted)", "persist.objectdeletion" );

                        continue;
                    }

                    if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
                        Logger.debug( "Deleting child " + mChildren[ i ],
                                      "persist.objectdeletion" );
                    
                    // Children go before the parent. For children {A, B}, parent P and
                    // post-children {Q}, with clearance granted for all, the order is A, B, P, Q.
                    mChildren[ i ].getObjectID().deleteMS( getContext() );
                }
            }

            // The test below is the inverse of the loop's skip test: a null session or a granted
            // clearance both lead to deletion.
            if( mParent != null )
            {
                // Do not delete an object if it has already been deleted
                if( null == inSession ||
                    inSession.requestDeletionClearance( mParent.getObjectID() ) )
                {
                    if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
                        Logger.debug( "Deleting parent " + mParent,
                                      "persist.objectdeletion" );
                    
                    mParent.getObjectID().deleteMS( getContext() );
                }
                else
                {
                    if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
                        Logger.debug( "Skipping parent " + mParent + " (already " +
                                      "deleted)", "persist.objectdeletion" );
                }
            }

            // Read through the getter so a null field becomes an empty array.
            HasObjectID[] postChildren = this.getPostChildren();

            if( postChildren != null )
            {
                for( int i = 0; i < postChildren.length; i++ )
                {
                    // Do not delete an object if it has already been deleted
                    if( null != inSession &&
                        !inSession.requestDeletionClearance( postChildren[ i ].getObjectID() ) )
                    {
                        if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
                            Logger.debug(
                                "Skipping post child " + postChildren[ i ] + " " +
                                "(already deleted)", "persist.objectdeletion" );

                        continue;
                    }

                    if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
                        Logger.debug( "Deleting post child " + postChildren[ i ],
                                      "persist.objectdeletion" );
                    
                    postChildren[ i ].getObjectID().deleteMS( getContext() );
                }
            }



            // Reached only when every deleteMS returned normally; skipped objects do not stop a
            // candidate from becoming COMPLETE.
            setStatus( DeleteSessionCandidateStatus.COMPLETE );
        }
        catch ( PersistenceManagerException pme )
        {
            if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
                Logger.debug( "An exception was thrown while deleting parent " +
                              mParent, pme, "persist.objectdeletion" );

            // Exception and status are recorded before the rethrow, so a caller that catches it
            // can inspect this candidate and see the failure.
            setException( pme );
            setStatus( DeleteSessionCandidateStatus.DELETION_FAILED );
            throw pme;
        }
        catch ( AccessControlException ace )
        {
            // The unchecked security exception is turned into a PersistenceManagerException
            // carrying a message key and the exception's text; only the status is recorded here,
            // and getException keeps its earlier value.
            setStatus( DeleteSessionCandidateStatus.DELETION_FAILED );
            throw new PersistenceManagerException(
                new ROXMessage( "pm.permission.INVALID_PERMISSION",
                                new Object[] { ace.toString() } ) );
        }
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // super.toString supplies the default identity text of this instance.
        buf.append( "DeleteSessionCandidate(" ).append( super.toString() )
            .append( ")\n" );

        buf.append( "\tParent - " ).append( mParent ).append( "\n" );
        buf.append( "\tChildren - " );

        // A null children array prints as "null", while an empty one prints only a newline.
        if( mChildren == null )
        {
            buf.append( "null" ).append( "\n" );
        }
        else
        {
            buf.append( "\n" );
            
            for( int i = 0; i < mChildren.length; i++ )
                buf.append( "\t\t" ).append( mChildren[i] ).append( "\n" );
        }

        buf.append( "Status - " ).append( mStatus ).append( "\n" );
        buf.append( "Confirmation - " ).append( mConfirmed ).append( "\n" );
        buf.append( "Exception - " ).append( mException );

        return buf.toString();
    }
}

/*
 * A typed object ID naming one delete session, with methods that forward to the persistence RPC
 * services to confirm, cancel, inspect or list that session's candidates. New IDs come from a
 * nested factory whose newInstance builds DeleteSessionID objects, which is what lets
 * generateDeleteSessionID cast its result. join polls the session info until the session is
 * neither running nor NOT_STARTED.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.DeleteSessionExpiredException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.util.Collection;

public class DeleteSessionID
    extends ObjectID
{
    private DeleteSessionID()
    {
    }
    
    public DeleteSessionID( String inID )
    {
        super( inID );
    }

    public static DeleteSessionID generateDeleteSessionID()
    {
        return ( DeleteSessionID ) idFactory.generateObjectID();
    }
    
    public void confirm()
        throws RPCException, PersistenceManagerException
    {
        PersistentBean.getRPCServices().confirmDelete( this );
    }

    public void cancel()
        throws RPCException, PersistenceManagerException
    {
        PersistentBean.getRPCServices().cancelDelete( this );
    }

    public DeleteSessionInfo getSessionInfo()
        throws RPCException, PersistenceManagerException
    {
        return PersistentBean.getRPCServices().getDeleteSessionInfo( this );
    }

    public DeleteSessionStatus getStatus()
        throws RPCException, PersistenceManagerException
    {
        // getStatus and getProgress each make their own getSessionInfo call, so reading both costs
        // two round trips and may combine two different snapshots.
        return getSessionInfo().getStatus();
    }

    public double getProgress()
        throws RPCException, PersistenceManagerException
    {
        return getSessionInfo().getProgress();
    }

    public Collection getDeleteCandidates()
        throws RPCException, PersistenceManagerException
    {
        return PersistentBean.getRPCServices().getDeleteCandidates( this );
    }
    
    public static class DeleteSessionIDFactory
        extends ObjectIDFactory
    {
        protected ObjectID newInstance( String inID )
            { return new DeleteSessionID( inID ); }
    }

    private static DeleteSessionIDFactory idFactory =
        new DeleteSessionIDFactory();

    public void join()
        throws InterruptedException, PersistenceManagerException
    {
        try
        {
            DeleteSessionStatus status = getSessionInfo().getStatus();

            // AWAITING_CONFIRMATION is neither running nor NOT_STARTED, so join also returns while
            // a session waits for confirmation.
            while( status.running() || status.equals( DeleteSessionStatus.NOT_STARTED ) )
            {
                synchronized ( this )
                {
                    // Waits on this ID's own monitor for up to 500 ms per poll; a notify on the
                    // same object ends the wait early, and an interrupt throws
                    // InterruptedException out of join.
                    wait( 500 );
                }

                status = getSessionInfo().getStatus();
            }
        }
        catch ( DeleteSessionExpiredException dsee )
        {
            // Eat.  This means the session has timed out and the actual state doesn't matter
        }
        catch ( CommandException ce )
        {
            // Other command failures reach the caller wrapped in a PersistenceManagerException.
            throw new PersistenceManagerException( ce );
        }
    }
}

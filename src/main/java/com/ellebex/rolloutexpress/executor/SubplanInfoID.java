/*
 * Identifies a persisted SubplanInfo and supplies the hooks the persistence layer calls around it:
 * building IDs through IDFactory, loading the subplan with a single-object query, listing the
 * objects to delete with it, and deleting it. Deleting a subplan cascades to the generated
 * variable settings it references.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.executor.query.SingleSubplanInfoQuery;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class SubplanInfoID
    extends ObjectID
{
    //////////////////////////////////////////////////////////////////////
    // Nested Classes
    //////////////////////////////////////////////////////////////////////

    public static class IDFactory extends ObjectIDFactory
    {
        /**
         * Rebuilds an ID from its string form.
         */
        public ObjectID newInstance( String id ) {
            return new SubplanInfoID( id );
        }
        public SubplanInfoID generateSubplanInfoID() {
            return (SubplanInfoID)generateObjectID();
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Local  Methods
    //////////////////////////////////////////////////////////////////////

    private SubplanInfoID() { super(); }

    public SubplanInfoID( String ID ) { super( ID ); }

    /**
     * Each call builds a new query; nothing is cached.
     */
    public SingleSubplanInfoQuery getByIDQuery()
    {
        return new SingleSubplanInfoQuery( this );
    }

    public void findDependentObjects( DeleteSessionContext            inContext,
                                      DeleteSessionDependentContainer inDepends,
                                      DeleteSessionDependentContainer inCascadeDepends )
        throws PersistenceManagerException
    {
        try
        {
            // A subplan that no longer exists yields no dependents. Each non-null generated
            // variable settings ID is loaded and queued as a cascade dependent, and null entries
            // are skipped. An RPCException from any of these lookups is rethrown as
            // PersistenceManagerException.
            SubplanInfo spi = getByIDQuery().select();
            if ( null != spi )
            {
                GeneratedVariableSettingsID[] ids = spi.getGeneratedVariableSettingsIDs();
                if ( null != ids )
                {
                    for ( int i = 0; i < ids.length; i++ )
                    {
                        if ( null != ids[ i ] )
                            inCascadeDepends.addDependentObject( ids[ i ]
                                                                 .getByIDQuery()
                                                                 .select() );
                    }
                }
            }
        }
        catch ( RPCException rpce )
        {
            throw new PersistenceManagerException( rpce );
        }
    }
    
    protected IDResolvingTypedSet getIDResolvingTypedSet()
        throws PersistenceManagerException
    {
        // Wraps this single ID in a one-element set so set-based resolution can handle it.
        SubplanInfoIDSet idset = new SubplanInfoIDSet();
        idset.add(this);
        return idset;
    }

    // removes the target links before the parent delete
    protected void deleteMS(PersistContext context)
        throws PersistenceManagerException
    {
        SubplanToTargetLinkTable.DEFAULT.removeByParentID( this );
        super.deleteMS( context );
    }
}

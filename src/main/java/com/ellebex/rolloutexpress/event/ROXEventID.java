/*
 * Identifies events by a string-backed object ID and creates new ones through a shared static
 * factory. That factory's newInstance builds ROXEventID objects, which is what lets
 * generateROXEventID cast the generated ID. When IDs are resolved back into events, an ID wraps
 * itself in a one-element ROXEventIDSet, and that set's resolveIDs builds an event query from the
 * IDs.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * Uniquely identifies an ROXEvent, using conventional Object IDs.
 *
 */
public class ROXEventID
    extends    ObjectID
    implements RPCSerializable

{
    /**
     * No arg constructor, calls the superclass constructor.
     */
    private ROXEventID ()
    {
        super();
    }

    public ROXEventID (String sID)
    {
        super(sID);
    }

    public static ROXEventID generateROXEventID ()
    {
        // The cast holds only while the factory's newInstance keeps returning ROXEventID.
        return (ROXEventID) idFactory.generateObjectID();
    }

    /**
     * Static initialization runs when the class loads, so this field is set before
     * generateROXEventID can use it, even though it is declared after that method.
     */
    private static IDFactory idFactory = new IDFactory();
    
    /**
     * Internal class responsible for returning instances of the top
     * level ObjectID for resolving all its children instances.
     */    
    public static class IDFactory
        extends     ObjectIDFactory
    {
        protected ObjectID newInstance (String inID)
        {
            return new ROXEventID(inID);
        }
    }
    
    /**
     * @see ObjectID#findDependentObjects
     */  
    public void findDependentObjects (
        DeleteSessionContext             inContext,
        DeleteSessionDependentContainer  inDependentContainer,
        DeleteSessionDependentContainer  inPostDependentContainer)
        throws PersistenceManagerException
    {
    }
    
    /**
     * @see ObjectID#getIDResolvingTypedSet
     */  
    protected IDResolvingTypedSet getIDResolvingTypedSet ()
        throws PersistenceManagerException
    {
        // A set of exactly this one ID lets the shared resolving path query just this event
        // through MultiEventQuery.byIDs.
        ROXEventIDSet idset = new ROXEventIDSet();
        idset.add(this);
        return idset;
    }
}

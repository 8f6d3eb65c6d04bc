/*
 * Typed object ID for ExecNativeOutput beans. New IDs come from a private static factory whose
 * newInstance builds this type. Deleting one of these objects pulls in no dependents, and ID
 * resolution wraps this single ID in an ExecNativeOutputIDSet.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class ExecNativeOutputID
    extends ObjectID
{
    public ExecNativeOutputID(String inID)
    {
        super(inID);
    }

    public static ExecNativeOutputID generateID()
    {
        // The cast relies on the shared factory creating its IDs through the newInstance override
        // below.
        return (ExecNativeOutputID) idFactory.generateObjectID();
    }

    /**
     * One factory shared by every generateID call.
     */
    private static final IDFactory idFactory = new IDFactory();

    public static class IDFactory
        extends ObjectIDFactory
    {
        protected ObjectID newInstance(String inID)
        {
            return new ExecNativeOutputID(inID);
        }
    }

    /**
     * Leaves both containers untouched, so a delete session adds no further objects for this ID.
     */
    public void findDependentObjects(DeleteSessionContext inContext,
                                     DeleteSessionDependentContainer
                                         inDependentContainer,
                                     DeleteSessionDependentContainer
                                         inPostDependentContainer)
      throws PersistenceManagerException
    {
        //Nothing depends on ExecNativeOutput objects.
    }

    protected IDResolvingTypedSet getIDResolvingTypedSet()
      throws PersistenceManagerException
    {
        // A one-element set holding just this ID, so resolving it yields a query for this single
        // output.
        ExecNativeOutputIDSet idset = new ExecNativeOutputIDSet();
        idset.add(this);
        return idset;
    }
}

package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.difference.DifferenceEngine;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Vector;

/**
 * A {@link BeanProcessor BeanProcessor} that hooks into
 * the value mapping process so that we can read the task owner
 * from the difference engine.
 */
class DiffJobProcessor extends BeanProcessor
{
    // Default constructor to prevent instantiation.
    private DiffJobProcessor()
    {
        super();
    }

    /**
     * Creates an instance specifying if this processor will produce
     * an {@link Object Object} as our result or a {@link Vector Vector}.
     *
     * @param in_initialTable the table to start from
     * @param in_forSingleResult <code>true</code> if this
     * should produce a single result and
     * <code>false</code> if this should produce a {@link Vector Vector}.
     */
    public DiffJobProcessor(DifferenceJobTable in_initialTable,
                            boolean in_forSingleResult)
    {
        super(in_initialTable, in_forSingleResult);
    }

    /**
     * A hook into the basic unmapping process. When we're in a Diff Engine (Primary)
     * then we're going to use the Difference Engine to read the task owner
     * for the Difference Job.
     */
    protected Object mapObject(Object in_record)
        throws PersistenceManagerException
    {
        // A null engine means this process has no diff engine subsystem. Records are then returned
        // unmapped and get no task owner.
        DifferenceEngine diffEngine = getDiffEngine();
        if (diffEngine != null)
        {
            // We're in the Primary.
            DifferenceJob job = (DifferenceJob)super.mapObject(in_record);
            UserID taskOwner = diffEngine.getTaskOwner(job.getDifferenceJobID().toString());
            job.setTaskOwner(taskOwner);
            return job;
        }
        else
        {
            // Outside the Primary the record is passed through as it is, not as a DifferenceJob.
            return in_record;
        }
    }

    /**
     * Override to make sure mapResults() is called.
     */
    public Vector getResults()
        throws PersistenceManagerException
    {
        // mapResults runs before the superclass returns the vector, so each record passes through
        // mapObject first.
        mapResults();
        return super.getResults();
    }

    private DifferenceEngine mDiffEngine;

    private DifferenceEngine getDiffEngine()
    {
        // On UnsupportedSubsystemException the field stays null, so the lookup is tried again on
        // every call.
        if (mDiffEngine == null) {
            try {
                mDiffEngine =
                    PersistenceManager.getInstance().getApplication().getDiffEngineSubsystem();
            } catch (UnsupportedSubsystemException use) {
                // Fall through and return null.
            }
        }
        return mDiffEngine;
    }

}

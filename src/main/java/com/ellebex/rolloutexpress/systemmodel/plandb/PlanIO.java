package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;

import java.io.InputStream;

/**
 * Imports plans from XML into the persistent store.
 */
public class PlanIO {

    /**
     * Reads a plan from XML and saves it as a new version.  If a plan with
     * the same path and name already exists, that stored plan is updated
     * with the contents read and saved instead.
     *
     * @param in InputStream structured in XML supplying a plan.
     * @param ctx refers to the versioned save context
     * @param parents passed on when reading the plan from XML
     * @return the plan that was saved
     * @throws PersistenceManagerException on exception during save operation
     * @throws RPCException on remote call failure
     */
    public ExecutionPlan
    createNewVersionFrom(InputStream in, VersionedSaveContext ctx,
                         boolean parents) throws RPCException,
                                                 PersistenceManagerException {
        // create an initialized object that can be saved
        ExecutionPlan plan = new ExecutionPlan();
        // The plan is read first because its path and name are needed for the lookup below.
        plan.readFromXML(in, parents);
        // VERSION: write back version from DB if it exists
        ExecutionPlan dbPlan;
        try {
            // A match replaces the freshly read plan: the XML is written back out and read into
            // the stored plan so its identity is kept and only its contents change.
            dbPlan =
            SingleExecutionPlanQuery.byName(plan.getPath(), plan.getName(),
                                              null).
                    select();
            dbPlan.readFromXML(plan.writeToXML());
            plan = dbPlan;
        }
        catch (NoResultsFoundException ignoreex) {
        }
        // clone the context with new version information
        //
        if (ctx != null) {
            // The context is cloned so the caller's instance is not altered; a null context goes
            // to save unchanged.
            ctx = (VersionedSaveContext) ctx.clone();
            // The latest version comes from whichever plan will be saved, stored or new.
            ctx.setLatestVersion(plan.getPlan());
        }
        // save it to the persistent store
        //
        plan.save(ctx);
        return plan;
    }

}

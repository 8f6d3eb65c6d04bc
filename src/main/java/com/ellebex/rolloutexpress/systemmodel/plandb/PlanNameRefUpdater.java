/*
 * Rewrites references to a renamed or moved plan across a plan's steps. Each step is transformed
 * through updatePlanRefsMS, which reads the plan, caller, new name and new folder from this
 * object's getters and returns the step to use in its place. Component and token transformers
 * share the transformer impl so the walk reaches those nodes.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TokenTransformer;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.ObjectTransformerImpl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompDBTransformer;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

/**
 * Performs a NAME REF update across a plan, covering the steps
 * that refer to another plan.
 */
public class PlanNameRefUpdater extends PlanDBTransformer {
    //
    // Fields
    //

    private SummaryExecutionPlan mPlan;
    private Caller mCaller;
    private String mNewName;
    private SummaryFolder mNewPath;

    //
    // Constructors
    //

    public PlanNameRefUpdater(SummaryExecutionPlan plan, Caller caller, String newName, SummaryFolder newPath) {
        super(new ObjectTransformerImpl());

        setPlan(plan);
        setCaller(caller);
        setNewName(newName);
        setNewPath(newPath);
        // Created only after the four fields are set, on the same impl the superclass constructor
        // registered this object with; the new objects are not kept.
        final ObjectTransformerImpl ti = this.getTransformer();
        new CompDBTransformer(ti);
        new TokenTransformer(ti);
    }

    //
    // Main pattern methods
    //

    public ExecStep transform(ExecStep s) throws Exception {
        ExecStep top = s;

        // Tell the step to update its name refs

        return top.updatePlanRefsMS(this);
    }

    public String transformToken(String s) throws Exception {
        // tokens are returned unchanged

        return s;
    }

    //
    // Accessors
    //

    public SummaryExecutionPlan getPlan() {
        return mPlan;
    }

    private void setPlan(SummaryExecutionPlan plan) {
        mPlan = plan;
    }

    public Caller getCaller() {
        return mCaller;
    }

    private void setCaller(Caller caller) {
        mCaller = caller;
    }

    public String getNewName() {
        return mNewName;
    }

    private void setNewName(String newName) {
        mNewName = newName;
    }

    public SummaryFolder getNewPath() {
        return mNewPath;
    }

    private void setNewPath(SummaryFolder newPath) {
        mNewPath = newPath;
    }

    //
    // Helper methods
    //

    public PersistenceManagerException mapException(Exception ex) {
        // Only persistence exceptions come back to the caller; every other exception is wrapped in
        // a RuntimeException and thrown from here.
        if (ex instanceof PersistenceManagerException) {
            return (PersistenceManagerException)ex;
        } else {
            throw new RuntimeException(ex);
        }
    }
}

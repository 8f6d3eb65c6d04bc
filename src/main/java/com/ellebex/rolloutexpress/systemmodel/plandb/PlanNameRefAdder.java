/*
 * Collects the name references held by a plan's steps into a NameRefSet: each visited step is
 * asked to add its own references through addPlanRefsMS, reading the set and caller from this
 * visitor. Component and token visitors share the same visitor impl so the walk can pass through
 * those nodes.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TokenVisitor;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompDBVisitor;

/**
 * Add all NameRefs managed by the step which is being visited.
 */
public class PlanNameRefAdder extends PlanDBVisitor {

    //
    // Fields
    //

    NameRefSet mNameRefSet;
    private Caller mCaller;

    //
    // Constructors
    //

    public PlanNameRefAdder(NameRefSet nrs, Caller caller) {
        super(new ObjectVisitorImpl());
        setNameRefSet(nrs);
        setCaller(caller);
        new CompDBVisitor(getVisitor());
        new TokenVisitor(getVisitor());
    }

    //
    // Main pattern methods
    //

    public void visit(ExecStep s) throws Exception {
        ExecStep top = s;

        // Tell the step to add its name refs

        top.addPlanRefsMS(this);
    }

    public void visitToken(String s) throws Exception {
        // Tokens add no name refs.
    }

    //
    // Accessors
    //

    public NameRefSet getNameRefSet() {
        return mNameRefSet;
    }

    private void setNameRefSet(NameRefSet nrs) {
        mNameRefSet = nrs;
    }

    public Caller getCaller() {
        return mCaller;
    }

    private void setCaller(Caller caller) {
        mCaller = caller;
    }

    //
    // Helper methods
    //

    public PersistenceManagerException mapException(Exception ex) {
        // Persistence exceptions are returned for the caller to throw; any other exception is
        // wrapped and thrown unchecked here, so this method never returns for them.
        if (ex instanceof PersistenceManagerException) {
            return (PersistenceManagerException)ex;
        } else {
            throw new RuntimeException(ex);
        }
    }
}

package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.ObjectVisitor;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;

/**
 * A base class used for performing visits in the planDB package.  It
 * does little more than provide a namespace for the plan-specific
 * types that it can visit.
 */
public class PlanDBVisitor extends ObjectVisitor {
    //
    // Constructors
    //

    public PlanDBVisitor(ObjectVisitorImpl ovi) {
        super(ovi);
        // tell impl that this is the main visitor
        ovi.setPlanDBVisitor(this);
    }

    //
    // Main pattern methods
    //

    void visit(ExecutionPlanImpl p) throws Exception {
        // Double dispatch: accept calls back into the overload matching the node's runtime type.
        ExecutionPlanImpl top = p;
        top.accept(this);
    }

    void visit(PlanBody p) throws Exception {
        PlanBody top = p;
        top.accept(this);
    }

    public void visit(ExecStep s) throws Exception {
        ExecStep top = s;
        top.accept(this);
    }

    public void visit(RepoComponentTargeter t) throws Exception {
        // Both targeter kinds go through ComponentTargeterBase, where accept is declared.
        ComponentTargeterBase top = (ComponentTargeterBase) t;
        top.accept(this);
    }

    public void visit(InstalledComponentTargeter t) throws Exception {
        ComponentTargeterBase top = (ComponentTargeterBase) t;
        top.accept(this);
    }

    public void visit(BooleanOperator p) throws Exception {
        BooleanOperator top = p;
        top.accept(this);
    }

    public void visit(PromptParamList l) throws Exception {
        PromptParamList top = l;
        top.accept(this);
    }
}

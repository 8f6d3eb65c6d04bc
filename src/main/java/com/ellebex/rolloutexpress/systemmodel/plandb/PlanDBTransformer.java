/*
 * Rebuilds plan objects through double dispatch: each transform hands the node to its accept
 * method with this transformer and returns the node that accept yields, and the clone methods give
 * each node kind a copy to build on through cloneForTransform. The constructor registers this
 * object on the shared transformer impl so other transformers on it can route plan nodes back
 * here. Subclasses override single transform methods to change only those nodes.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.ObjectTransformer;
import com.ellebex.rolloutexpress.systemmodel.ObjectTransformerImpl;

/**
 * This class performs a transformation of the type that returns
 * an entire new version of the SystemModel object being transformed.
 */
public class PlanDBTransformer extends ObjectTransformer {
    //
    // Constructors
    //

    public PlanDBTransformer(ObjectTransformerImpl oti) {
        super(oti);
        // indicate this is the visitor to be used for transformation
        oti.setPlanDBTransformer(this);
    }

    //
    // Main pattern methods
    //

    ExecutionPlanImpl transform(ExecutionPlanImpl p) throws Exception {
        ExecutionPlanImpl top = p;
        return top.accept(this);
    }

    PlanBody transform(PlanBody p) throws Exception {
        PlanBody top = p;
        return top.accept(this);
    }

    public ExecStep transform(ExecStep s) throws Exception {
        ExecStep top = s;
        return top.accept(this);
    }

    public InstalledComponentTargeter transform(InstalledComponentTargeter t)
            throws Exception {
        // Both targeter kinds dispatch through ComponentTargeterBase and the result is cast back,
        // so accept must return the same targeter kind it was called on or a ClassCastException
        // follows.
        ComponentTargeterBase top = (ComponentTargeterBase) t;
        return (InstalledComponentTargeter) top.accept(this);
    }

    public RepoComponentTargeter transform(RepoComponentTargeter t)
            throws Exception {
        ComponentTargeterBase top = (ComponentTargeterBase) t;
        return (RepoComponentTargeter) top.accept(this);
    }

    public BooleanOperator transform(BooleanOperator p) throws Exception {
        BooleanOperator top = p;
        return top.accept(this);
    }

    public PromptParamList transform(PromptParamList l) throws Exception {
        PromptParamList top = l;
        return top.accept(this);
    }

    //
    // Clone methods
    //

    ExecutionPlanImpl clone(ExecutionPlanImpl p) {
        return p.cloneForTransform();
    }

    PlanBody clone(PlanBody p) {
        return p.cloneForTransform();
    }

    ExecStep clone(ExecStep s) {
        return s.cloneForTransform();
    }

    ComponentTargeterBase clone(ComponentTargeterBase b) {
        return b.cloneForTransform();
    }

    BooleanOperator clone(BooleanOperator p) {
        return p.cloneForTransform();
    }

    PromptParamList clone(PromptParamList l) {
        return l.cloneForTransform();
    }
}

package com.ellebex.rolloutexpress.systemmodel;

import com.ellebex.rolloutexpress.config.TokenVisitor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompDBVisitor;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBVisitor;

/**
 * Holds the component DB, plan DB and token visitors; each may be set
 * only once.
 */
public class ObjectVisitorImpl
{
    // the visitor for system model objects
    private CompDBVisitor mCompDBVisitor;

    // the visitor for plan db objects
    private PlanDBVisitor mPlanDBVisitor;

    // the visitor for token objects
    private TokenVisitor mTokenVisitor;


    /**
     * Package-private, and may return null when nothing has been set yet.
     */
    CompDBVisitor getCompDBVisitor()
    {
        return mCompDBVisitor;
    }


    /**
     * Sets the component DB visitor; fails if already set or if null.
     */
    public void setCompDBVisitor(CompDBVisitor inObj)
    {
        // The already-set check comes first, so a second call throws IllegalStateException even
        // with a null argument.
        if (mCompDBVisitor != null)
        {
            throw new IllegalStateException();
        }
        if (inObj == null)
        {
            throw new IllegalArgumentException();
        }

        mCompDBVisitor = inObj;
    }


    PlanDBVisitor getPlanDBVisitor()
    {
        return mPlanDBVisitor;
    }


    /**
     * Sets the plan DB visitor; fails if already set or if null.
     */
    public void setPlanDBVisitor(PlanDBVisitor inObj)
    {
        // Same order as the component DB setter: already-set first, then null.
        if (mPlanDBVisitor != null)
        {
            throw new IllegalStateException();
        }
        if (inObj == null)
        {
            throw new IllegalArgumentException();
        }

        mPlanDBVisitor = inObj;
    }


    TokenVisitor getTokenVisitor()
    {
        return mTokenVisitor;
    }


    /**
     * Sets the token visitor; fails if already set or if null.
     */
    public void setTokenVisitor(TokenVisitor inObj)
    {
        // Same order as the other setters: already-set first, then null.
        if (mTokenVisitor != null)
        {
            throw new IllegalStateException();
        }
        if (inObj == null)
        {
            throw new IllegalArgumentException();
        }

        mTokenVisitor = inObj;
    }
}

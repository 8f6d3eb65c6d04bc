package com.ellebex.rolloutexpress.systemmodel;

import com.ellebex.rolloutexpress.config.TokenTransformer;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompDBTransformer;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBTransformer;

/**
 * Holds the component DB, plan DB and token transformers; each may be set
 * only once.
 */
public class ObjectTransformerImpl
{
    // the transformer for system model objects
    private CompDBTransformer mCompDBTransformer;
    
    // the transformer for plan db objects
    private PlanDBTransformer mPlanDBTransformer;
    
    // the transformer for token objects
    private TokenTransformer mTokenTransformer;


    /**
     * Package-private, and may return null when nothing has been set yet.
     */
    CompDBTransformer getCompDBTransformer()
    {
        return mCompDBTransformer;
    }


    /**
     * Sets the component DB transformer; fails if already set or if null.
     */
    public void setCompDBTransformer(CompDBTransformer inObj)
    {
        // The already-set check comes first, so a second call throws IllegalStateException even
        // with a null argument.
        if (mCompDBTransformer != null)
        {
            throw new IllegalStateException();
        }
        if (inObj == null)
        {
            throw new IllegalArgumentException();
        }

        mCompDBTransformer = inObj;
    }


    PlanDBTransformer getPlanDBTransformer()
    {
        return mPlanDBTransformer;
    }


    /**
     * Sets the plan DB transformer; fails if already set or if null.
     */
    public void setPlanDBTransformer(PlanDBTransformer inObj)
    {
        // Same order as the component DB setter: already-set first, then null.
        if (mPlanDBTransformer != null)
        {
            throw new IllegalStateException();
        }
        if (inObj == null)
        {
            throw new IllegalArgumentException();
        }

        mPlanDBTransformer = inObj;
    }


    TokenTransformer getTokenTransformer()
    {
        return mTokenTransformer;
    }


    /**
     * Sets the token transformer; fails if already set or if null.
     */
    public void setTokenTransformer(TokenTransformer inObj)
    {
        // Same order as the other setters: already-set first, then null.
        if (mTokenTransformer != null)
        {
            throw new IllegalStateException();
        }
        if (inObj == null)
        {
            throw new IllegalArgumentException();
        }

        mTokenTransformer = inObj;
    }
}

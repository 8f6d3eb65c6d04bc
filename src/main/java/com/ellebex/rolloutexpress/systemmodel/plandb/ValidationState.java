/*
 * Tracks, while a validator walks a plan's step tree, whether a step series is sure to end in a
 * return or a raise step. States sit on a stack: the constructor pushes a base state,
 * pushCallStack adds one per step, and popCallStack removes it. mergeIntoParent then folds a
 * finished state's flags into the state passed in. If and try steps get states that keep separate
 * flags per branch, switched by startStepSeries, so a branch's flags reach the parent only when
 * the branches together guarantee the outcome.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import java.util.Stack;

public class ValidationState
{
    /**
     * Used to track useful information while walking the tree
     * with a validator.
     */
    public static abstract class StepValidationState
    {
        public abstract boolean isFoundReturnStep();
        public abstract void    setFoundReturnStep();
        
        public abstract boolean isFoundRaiseStep();
        public abstract void    setFoundRaiseStep();
        
        /**
         * Copies this state's findings onto inCurrenState, meant to be the enclosing step's state;
         * each subclass decides which findings survive the merge.
         */
        public abstract void    mergeIntoParent(StepValidationState inCurrenState);
        
        /**
         * notifies that another step series is starting.
         */
        public void startStepSeries(){}
        
        
        /**
         * inStep may be null; the base state and the per-branch states inside if and try states
         * are built with no step.
         */
        public StepValidationState(ExecStep inStep)
        {
            this.mStep = inStep;
        }
        
        /**
         * Holds a reference to the step that created this state. This
         * may be useful for reporting errors.
         */
        ExecStep mStep=null;
        public ExecStep getStep()
        {
            return mStep;
        }
    }
    
    /**
     * Flags only go from false to true, and merging passes each set flag straight to the parent.
     */
    private static class SimpleStepValidationState extends StepValidationState
    {
        boolean mFoundReturnStep=false;
        public boolean isFoundReturnStep(){return mFoundReturnStep;}
        public void    setFoundReturnStep(){mFoundReturnStep=true;}

        boolean mFoundRaiseStep=false;
        public boolean isFoundRaiseStep(){return mFoundRaiseStep;}
        public void    setFoundRaiseStep(){mFoundRaiseStep=true;}
        
        public SimpleStepValidationState(ExecStep inStep)
        {
            super(inStep);
        }
        
        public void mergeIntoParent(StepValidationState inCurrenState)
        {
            if(isFoundRaiseStep())
            {
                inCurrenState.setFoundRaiseStep();
            }
            if(isFoundReturnStep())
            {
                inCurrenState.setFoundReturnStep();
            }
        }        
    }
    
    private static class IfValidationState extends StepValidationState
    {
        /**
         * Indicates how many step groups have been passed.  For
         * an IfStep, the first is the "Then" branch, the second
         * is the "Else"
         */           
        int mSeriesCnt=0;
        
        public IfValidationState(ExecStep inStep)
        {
            super(inStep);            
        }
        
        /**
         * startStepSeries must run once before the then branch is walked: a count of 1 selects the
         * then state, and any other count, including 0 or a third series, selects the else state.
         */
        StepValidationState getCurrent()
        {
            return (mSeriesCnt==1) ? (StepValidationState)mThenState : (StepValidationState)mElseState;
        }
        
        SimpleStepValidationState mThenState = new SimpleStepValidationState(null);
        SimpleStepValidationState mElseState = new SimpleStepValidationState(null);        
        
        public boolean isFoundReturnStep()
        {
            return getCurrent().isFoundReturnStep();
        }
        
        public void    setFoundReturnStep()
        {
            getCurrent().setFoundReturnStep();
        }
        
        public boolean isFoundRaiseStep()
        {
            return getCurrent().isFoundRaiseStep();
        }
        
        public void    setFoundRaiseStep()
        {
            getCurrent().setFoundRaiseStep();
        }
        
        /**
         * Raise passes up only if both branches raised. Return passes up if each branch ended in a
         * return or a raise and at least one returned: then returning and else raising gives the
         * parent a return but no raise, while both raising gives a raise and no return.
         */
        public void    mergeIntoParent(StepValidationState inCurrenState)
        {
            /* if either return or raise must be passed on to give
            * this precident, we pass it up a level.
            */
            
            boolean foundRaiseStep=(mThenState.isFoundRaiseStep() && mElseState.isFoundRaiseStep()); 
            
            if(foundRaiseStep)
            {
                inCurrenState.setFoundRaiseStep();
            }
            
            boolean foundReturnStep=( (mThenState.isFoundReturnStep() || mThenState.isFoundRaiseStep())
                                     && (mElseState.isFoundReturnStep() || mElseState.isFoundRaiseStep())
                                     && (mThenState.isFoundReturnStep() || mElseState.isFoundReturnStep()) );
            if(foundReturnStep)
            {
                inCurrenState.setFoundReturnStep();                
            }
            
        }
        
        public void startStepSeries()
        {
            this.mSeriesCnt++;
        }
    }    
    
    private static class TryCatchValidationState extends StepValidationState
    {
        public TryCatchValidationState(ExecStep inStep)
        {
            super(inStep);            
        }
        
        /**
         * Indicates how many step groups have been passed.  For
         * a TryStep, the first is the "Try" block, the second
         * is the "Catch" and the third is the "Finally"
         */           
        int mSeriesCnt=0;
        
        SimpleStepValidationState mTryState = new SimpleStepValidationState(null);
        SimpleStepValidationState mCatchState = new SimpleStepValidationState(null);
        SimpleStepValidationState mFinallyState = new SimpleStepValidationState(null);        

        /**
         * Series 1 is try, 2 is catch, 3 is finally; calling a flag method before the first
         * startStepSeries or after a fourth throws IllegalArgumentException with the count as its
         * message.
         */
        StepValidationState getCurrent()
        {
            switch(mSeriesCnt)
            {
                case 1:
                    return mTryState;
                case 2:
                    return mCatchState;
                case 3:
                    return mFinallyState;
                default:
                    throw new IllegalArgumentException(""+mSeriesCnt);
            }                
        }
        
        public boolean isFoundReturnStep()
        {
            return getCurrent().isFoundReturnStep();
        }
        
        public void    setFoundReturnStep()
        {
            getCurrent().setFoundReturnStep();
        }
        
        public boolean isFoundRaiseStep()
        {
            return getCurrent().isFoundRaiseStep();
        }
        
        public void    setFoundRaiseStep()
        {
            getCurrent().setFoundRaiseStep();
        }
        
        public void    mergeIntoParent(StepValidationState inCurrenState)
        {
            // getStep must be the TryStep this state was created for; a null catch step list lets
            // a raise in the try block count as ending the series.
            ExecStep[] catchSteps = ((TryStep)getStep()).getCatchSteps();
            
            // Because && binds tighter than ||, this reads: finally returned or raised, or else
            // the catch side ended (return, raise, or no catch steps) and the try block returned
            // or, with no catch steps, raised.
            boolean foundReturnStep=((mFinallyState.isFoundReturnStep() || mFinallyState.isFoundRaiseStep()) 
                                || (mCatchState.isFoundReturnStep() || mCatchState.isFoundRaiseStep()
                                    || (catchSteps == null))
                                    && (mTryState.isFoundReturnStep() || (mTryState.isFoundRaiseStep() && catchSteps == null)) );  
            
            // The parent gets a return only if some block actually returned: with catch steps
            // present, try returning and catch raising sets return on the parent, but try and
            // catch both raising does not.
            if( foundReturnStep
                && (mTryState.isFoundReturnStep() || mCatchState.isFoundReturnStep() || mFinallyState.isFoundReturnStep())
            )
            {
                inCurrenState.setFoundReturnStep();                
            }
            
            // A raise passes up when finally raised, when both try and catch raised, or when try
            // raised with no catch steps.
            boolean foundRaiseStep=( mFinallyState.isFoundRaiseStep()
                                      || (mCatchState.isFoundRaiseStep() && mTryState.isFoundRaiseStep())
                                      || (catchSteps == null && mTryState.isFoundRaiseStep()) ); 
                                       
            /* if either return or raise must be passed on to give
            * this precident, we pass it up a level.
            */
            if(foundRaiseStep)
            {
                inCurrenState.setFoundRaiseStep();
            }
        }
        
        public void startStepSeries()
        {
            this.mSeriesCnt++;
        }
    }

    /**
     * Returns the top state without removing it; an empty stack, reached only after popping the
     * base state, throws IllegalStateException.
     */
    public StepValidationState getCurrenState()
    {
        if(mCallStack.size()>0)
        {
            return (StepValidationState)mCallStack.peek();
        }
        else
        {
            throw new IllegalStateException();
        }
    }

    StepValidationState createValidationState(ExecStep s)
    {
        // Step types IF_STEP and TRY_STEP get branch-aware states; every other type gets a simple
        // state.
        switch(s.getStepType())
        {
            case ExecStep.IF_STEP:
                return new IfValidationState(s);
                
            case ExecStep.TRY_STEP:                
                return new TryCatchValidationState(s);
                
            default:
                return new SimpleStepValidationState(s);
        }
    }

    /**
     * Raw stack of StepValidationState objects whose bottom entry is the base state from
     * initiateCallStack.
     */
    private Stack mCallStack=new Stack();

    /**
     * Pushes a base state onto the call stack.
     */
    public void initiateCallStack()
    {
        mCallStack.push(new SimpleStepValidationState(null));
    }
    
    void pushCallStack(ExecStep s)
    {
        mCallStack.push(createValidationState(s));
    }

    /**
     * Pops without an emptiness check, so popping past the base state throws
     * java.util.EmptyStackException.
     */
    public StepValidationState popCallStack()
    {
        return (StepValidationState)mCallStack.pop();
    }
    
    /**
     * Starts with the base state on the stack, so getCurrenState works before any step is pushed.
     */
    ValidationState()
    {
        initiateCallStack();
    }
}

package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.TokenVisitor;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.StepValidator;
import com.ellebex.rolloutexpress.systemmodel.plandb.ValidationState;

/** 
* This visitor is responsible for validating steps in components.
*/
class CompVarNStepValidator extends CompDBVisitor
{
	CompVarNStepValidator(Caller caller)
	{
		// The step validator must be created before mCrt is read, because the cast below assumes
		// the plan DB visitor is that StepValidator.
		super(new ObjectVisitorImpl());

		// make a new step validator
		new StepValidator(getVisitor());
		// make a token visitor
		new TokenVisitor(getVisitor(), true, caller);
		mCrt = ((StepValidator)getPlanDBVisitor()).getValidationState();
	}
	
	
	/**
	 * Config generation errors become component validation errors. Anything that is neither a
	 * config nor a persistence error is rethrown unchecked.
	 */
	PersistenceManagerException mapException(Exception e)
	{
		if (e instanceof PersistenceManagerException) {
			return (PersistenceManagerException)e;
		}
		else if (e instanceof ConfigGenException) {
			return ComponentDBException.configValidationError(
				(ConfigGenException)e);
		}
		else {
			throw new RuntimeException(e);
		}
	}
	
    void visit(ComponentMemberBase m) throws Exception
	{
        // Only a NamedBlock opens a call frame and sets the returns flag; other members are walked
        // without either.
        if (m instanceof NamedBlock) {
            mIsReturnValue = ((NamedBlock)m).getReturns();
            ((StepValidator)getPlanDBVisitor()).setIsReturnValue(mIsReturnValue);
        	
            // init the call stack with the current call.
            mCrt.initiateCallStack();
        }
		try {
			m.accept(this);
			
            if (m instanceof NamedBlock) {
                // A block declaring a return value must contain a return step or a raise step.
                // This is checked only after accept has walked its steps.
                if (mIsReturnValue) {
                    if (!mCrt.getCurrenState().isFoundReturnStep() &&
                        !mCrt.getCurrenState().isFoundRaiseStep())
                    {
                        throw ComponentDBException.requiredStepsForReturnsAttr(
                            m.getName(), m.getElementName());
                    }
                }
            }
		} finally {
            // The frame is popped and the flag cleared even when validation throws, so the call
            // stack stays balanced for the next member.
            if (m instanceof NamedBlock) {
                mCrt.popCallStack();
                mIsReturnValue = false;
            }
		}
	}
    
    /**
     * Public visit method for ExecSteps. 
     * @param s The ExecStep[] object that is being visited.
    */
    public void visit(ExecStep[] s) throws Exception
    {
        // ExecStep arrays go straight to the step validator.
        getPlanDBVisitor().visit(s);
    }

    private boolean mIsReturnValue = false;
	
	// current validation state of all the steps in this component.
    private ValidationState mCrt = null;
}

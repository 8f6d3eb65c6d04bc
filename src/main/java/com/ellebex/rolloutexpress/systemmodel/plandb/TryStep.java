package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;

import java.util.Arrays;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * A try, catch and finally of nested step blocks. The try block is never null after construction;
 * catch and finally are null when absent.
 */
public class TryStep extends ExecStep implements SimplePlanStep,
    ComponentStep, TargetVariableStep {

    public static final String ELEMENT_NAME = "try";

    /**
     * Element holding the block of steps to attempt to execute.  This
     * block is required.
     */
    private static final String BLOCK_ELEM = "block";

    /**
     * Element holding the optional block of steps to execute if the
     * "block" steps fail.
     */
    private static final String CATCH_ELEM = "catch";

    /**
     * Element holding the optional final block of steps.
     */
    private static final String FINALLY_ELEM = "finally";

    private ExecStep[] mTrySteps;
    private ExecStep[] mCatchSteps;
    private ExecStep[] mFinallySteps;

    private TryStep() {}

    public TryStep( final Element inStepElement )
        throws SystemModelParseException  {

        super( inStepElement );
        // setTrySteps throws NullPointerException on a null block, while the catch and finally
        // setters accept null.
        setTrySteps( parseStepBlock( inStepElement, BLOCK_ELEM ), false );
        setCatchSteps( parseStepBlock( inStepElement, CATCH_ELEM ), false );
        setFinallySteps( parseStepBlock( inStepElement, FINALLY_ELEM ), false );
    }

    public TryStep(
        final ExecStep[] inTrySteps, final ExecStep[] inCatchSteps,
        final ExecStep[] inFinallySteps ) {

        // The caller's blocks are deep-cloned, so the caller keeps its own step objects. The
        // default superclass constructor runs here, not the element one.
        setTrySteps( inTrySteps, true );
        setCatchSteps( inCatchSteps, true );
        setFinallySteps( inFinallySteps, true );
    }

    public ExecStep[] getTrySteps() {
        // Returns the live array, not a copy; accept(PlanDBTransformer) writes into it in place.
        return mTrySteps;
    }

    private void setTrySteps( final ExecStep[] inSteps, final boolean inClone ) {

        if ( inSteps == null ) {
            throw new NullPointerException();
        }

        ExecStep[] trySteps = inSteps;
        if ( inClone ) {
            trySteps = deepClone( inSteps );
        }

        mTrySteps = trySteps;
    }

    public ExecStep[] getCatchSteps() {

        return mCatchSteps;
    }

    private void setCatchSteps(
        final ExecStep[] inCatchSteps, final boolean inClone ) {

        ExecStep[] catchSteps = null;

        if ( inCatchSteps != null ) {
            catchSteps = inCatchSteps;
            if ( inClone) {
                catchSteps = deepClone( inCatchSteps );
            }
        }

        mCatchSteps = catchSteps;
    }

    public ExecStep[] getFinallySteps() {

        return mFinallySteps;
    }

    private void setFinallySteps(
        final ExecStep[] inFinallySteps, final boolean inClone ) {

        ExecStep[] finallySteps = null;

        if ( inFinallySteps != null ) {

            finallySteps = inFinallySteps;
            if ( inClone ) {
                finallySteps = deepClone( inFinallySteps );
            }
        }

        mFinallySteps = finallySteps;
    }

    protected void populateXML( XML outXML ) {

        writeStepBlock( outXML, BLOCK_ELEM, mTrySteps );
        writeStepBlock( outXML, CATCH_ELEM, mCatchSteps );
        writeStepBlock( outXML, FINALLY_ELEM, mFinallySteps );
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public boolean equals( final ExecStep inStep ) {

        if ( !(inStep instanceof TryStep) ) {
            return false;
        }

        TryStep theStep = (TryStep)inStep;
        // Arrays.equals treats two absent (null) catch or finally blocks as equal, and compares
        // steps pairwise in order.
        return Arrays.equals( mTrySteps, theStep.mTrySteps ) &&
            Arrays.equals( mCatchSteps, theStep.mCatchSteps ) &&
            Arrays.equals( mFinallySteps, theStep.mFinallySteps );
    }

    public int getStepType() {
        // Fixed code for this step class, the same for every instance.
        return TRY_STEP;
    }

    public ExecStep generate( final ConfigGenerator inGenerator )
        throws ConfigGenException {

        // since this is a composite step, the default super call is fine.
        return super.generate( inGenerator );
    }

    protected Object clone() {

        // super.clone leaves the three arrays shared with the original. Passing them back with
        // inClone true gives the clone its own deepClone copies.
        TryStep result = (TryStep)super.clone();

        // deep copy the nested step blocks
        result.setTrySteps( result.getTrySteps(), true );
        result.setCatchSteps( result.getCatchSteps(), true );
        result.setFinallySteps( result.getFinallySteps(), true );

        // return the clone
        return result;
    }

    /**
     * Accept the specified visitor, allowing the visitor to visit all
     * applicable steps and tokens.
     *
     * @param inVisitor the visitor who is carrying out the intelligence
     */
    void accept( PlanDBVisitor inVisitor ) throws Exception {

        // accept any parent state
        super.accept( inVisitor );
        // The try block is always visited; catch and finally only when present.
        inVisitor.visit( mTrySteps );

        if ( mCatchSteps != null ) {
            inVisitor.visit( mCatchSteps );
        }

        if ( mFinallySteps != null ) {
            inVisitor.visit( mFinallySteps );
        }
    } // accept( inVisitor )

    /**
     * Accept the specified <code>PlanDBTransformer</code> allowing the object
     * to transform it self with respect to the transformer's specific
     * implementation.
     *
     * @param inTransformer the transformer to accept.
     *
     * @return a potentially transformed step
     */
    ExecStep accept( PlanDBTransformer inTransformer )
        throws Exception {

        // Entries are replaced in place in result's arrays, then stored again without cloning.
        TryStep result = (TryStep)super.accept( inTransformer );
        ExecStep[] trySteps = result.getTrySteps();
        for ( int i = 0;  i < trySteps.length; i++ ) {
            trySteps[i] = inTransformer.transform( trySteps[i] );
        }
        result.setTrySteps( trySteps, false );

        ExecStep[] catchSteps = result.getCatchSteps();
        if ( catchSteps != null ) {
            for ( int i = 0;  i < catchSteps.length; i++ ) {
                catchSteps[i] = inTransformer.transform( catchSteps[i] );
            }
            result.setCatchSteps( catchSteps, false );
        }

        ExecStep[] finallySteps = result.getFinallySteps();
        if ( finallySteps != null ) {
            for ( int i = 0;  i < finallySteps.length; i++ ) {
                finallySteps[i] = inTransformer.transform( finallySteps[i] );
            }
            result.setFinallySteps( finallySteps, false );
        }

        return result;
    } // accept( inTransformer )

} // class TryStep

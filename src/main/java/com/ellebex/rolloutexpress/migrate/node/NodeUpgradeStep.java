package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Represents an executable set of code that performs one step of the
 * node upgrade procedure.
 * <p>
 * Every single step is executed in the order given by the return array of 
 * steps from {@link NodeUpgradeApp#getUpgradeSteps()}, provided that its
 * constraint allows it to run.
 */
public abstract class NodeUpgradeStep
{
    /**
     * A null constraint means the step is unconditional.
     */
    private StepConstraint          mConstraint;
    
    /** Initializes the needed variables for the subclasses */
    protected NodeUpgradeStep(StepConstraint inConstraint) {
        mConstraint = inConstraint;
    }
    
    /**
     * Called by the upgrade app framework to determine if an instance of this
     * step should be executed in the current upgrade procedure.
     * 
     * @param   inContext
     *      An interface to the upgrade used to assist in determining which
     *      steps should be included in the upgrade.
     *      
     * @return True if there is no constraint or the constraint is satisfied,
     *      False otherwise
     */
    public boolean shouldRunStep(NodeUpgradeContext inContext) {
        // The constraint is asked on every call, with no caching. A null constraint always allows
        // the step to run.
        return mConstraint == null || mConstraint.shouldRunStep(inContext);
    }

    /**
     * Execute the upgrade step.
     * 
     * @param   inContext
     *      An interface to the upgrade step used to retrieve information 
     *      specific to the upgrade step.  This info should not be stored
     *      since this is not guaranteed to be the same object.
     *      <p>
     *      Also used to access a log stream.
     *      
     * @exception    NodeUpgradeStepFailureException 
     *      Unable to complete running this upgrade step.
     */
    public abstract void executeStep(NodeUpgradeContext inContext)
        throws NodeUpgradeStepFailureException;

    /**
     * Return a Message that describes the current upgrade step that 
     * this class represents.
     * <p>
     * This method is called before {@link #executeStep(NodeUpgradeContext)}, 
     * so the message can be logged whether or not this step's execution is 
     * successful.
     * 
     * @return  A non-<code>null</code> message that describes this step
     */
    public abstract ROXMessage getStepDescription();
}

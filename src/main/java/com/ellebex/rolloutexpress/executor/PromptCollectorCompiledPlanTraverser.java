package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelectorManager;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.OverrideRepoComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.RepoComponentTargeter;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

/**
 * A traverser that is responsible for collecting all of the prompt information from a plan and
 * returning it.
 */
public class PromptCollectorCompiledPlanTraverser extends InstallStepGathererTraverser {

    //--------------------------------------------------------------
    //                         Private members
    //--------------------------------------------------------------

    /**
     * The prompt information we've extracted.  This is indexed by the overall
     * subplan index of the plan we are traversing.
     */
    private SubplanPrompt[] mSubplanPrompts;

    /**
     * The Vector of ComponentSelectors we've gathered while processing the
     * current subplan.
     */
    private Vector mCurrCompSelectors;
    
    /**
     * Supplies the ComponentSelector for each component ref.
     */
    private ComponentSelectorManager mCompSelMgr;

    //--------------------------------------------------------------
    //               LeafStepGathererTraverser Methods
    //--------------------------------------------------------------
    
    
    /**
     * Returns the array of SubplanPrompt's we've extracted.
     */
    public SubplanPrompt[] getPrompts() {
        return mSubplanPrompts;
    }

    /**
     * @see #getPrompts
     */
    public Object getResults() {
        return getPrompts();
    }


    //--------------------------------------------------------------
    //                        Our Habitat
    //--------------------------------------------------------------

    /**
     * The only reason you can't get a default constructor is that we need
     * a reference to the plan we're traversing.
     */
    public PromptCollectorCompiledPlanTraverser(CompiledPlan inPlan) {
        // One slot per simple subplan. A slot stays null until that subplan is exited.
        mSubplanPrompts = new SubplanPrompt[inPlan.getNumSimpleSubplans()];
        mCompSelMgr = new ComponentSelectorManager();
    }

    //--------------------------------------------------------------
    //                          *Our* Methods
    //--------------------------------------------------------------

    /**
     * Resets the current state of this traverser for processing another subplan.
     */
    public void subplanEntered(CompiledSimpleSubplan inSubplan, CompiledPlan inPlan) {
        // Each subplan starts an empty list, so selectors never carry over between subplans.
        mCurrCompSelectors = new Vector();
    }

    /**
     * Cleans up after processing a subplan -- collects the prompted-for information
     * and stores it in the SubplanPrompt for this subplan.
     */
    public void subplanExited(CompiledSimpleSubplan inSubplan, CompiledPlan inPlan) {
        // Convert and save off the gathered information appropriately
        ComponentSelector[] theCompSelectorsArray
            = (ComponentSelector[])CollectionUtil.mapClass(mCurrCompSelectors, ComponentSelector[].class);

        // Stored by overall subplan index, the same index PlanPreprocessor reads back. The
        // selectors keep install-step order.
        mSubplanPrompts[inSubplan.getSubplanIndex()] = new SubplanPrompt(inSubplan, theCompSelectorsArray);
    }

    //--------------------------------------------------------------
    //                 InstallStepGathererTraverser
    //                       Implementation
    //--------------------------------------------------------------

    /**
     * Collects the component selector for this step.
     */
    protected void handleInstallStep(InstallStep inInstallStep, int inStepNum,
        CompiledSimpleSubplan inSubplan, CompiledPlan inPlan
    ) throws PlanExecutionException {
        RepoComponentTargeter targeter = inInstallStep.getTargeter();

        // Only override targeters are accepted. Any other targeter rejects the plan while prompts
        // are still being collected.
        if (!(targeter instanceof OverrideRepoComponentTargeter))
            throw new PlanExecutionException(new ROXMessage("pe.PLAN_INSTALL_WRONG_TARGET", inSubplan.getName()));

        try {
            Caller caller = inSubplan.getExecutionPlan().toCaller();
            ComponentRef compRef = ((OverrideRepoComponentTargeter)targeter).getTargetComponentRef(caller);
            // One selector per install step, appended in step order. One manager serves every
            // subplan of this traverser.
            mCurrCompSelectors.add(mCompSelMgr.getComponentSelector(compRef));

            if (Logger.isDebugEnabled(this))
                Logger.debug("Added compSelector for " + compRef.getComponentName(), this);

        }
        catch (PersistenceManagerException e) {
            throw new PlanExecutionException(e);
        }
        catch (RPCException e) {
            throw new PlanExecutionException(e);
        }

    }

}

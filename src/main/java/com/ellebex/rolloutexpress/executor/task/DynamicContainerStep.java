package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.SimplePlanStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TargetVariableStep;

import org.apache.ecs.xml.XML;

/**
 * <p>
 * The <code>DynamicContainerStep</code> is a step that holds steps that will
 * not yet be known until the plan is executing.  It is a generator for new
 * steps in the execution.
 * </p>
 * <p>
 * The dynamic container step is different from a container step in that the
 * container step is, during the planning stage, generated in a step, and
 * thus cannot be regenerated during an execution.
 * </p>
 */
public class DynamicContainerStep
    extends ExecStep
    implements SimplePlanStep, TargetVariableStep
{
    public static final String ELEMENT_NAME = "dynamicContainer";

    /** Create a blank (element constructor will fill it in later) */
    private DynamicContainerStep() {};

    /**
     * The message is stored as text at construction, so later display shows that fixed string.
     */
    public DynamicContainerStep(ExecStep[] inSteps, ROXMessage inMessage) {
        mSteps = inSteps;
        //@todo: persist the message, not a string representation of it
        mMessage = inMessage.toString();
    }
    
    /**
     * This is abstract in the base class but we have no data to afford
     * us the ability to ever figure out any element data!  Just leave it
     * empty.
     */
    protected void populateXML(XML inXML) {}
            
    public String getElementName() { return ELEMENT_NAME; }

    /**
     * Equal to any other DynamicContainerStep, whatever steps it holds.
     */
    public boolean equals(ExecStep inStep)
    {
        return (inStep instanceof DynamicContainerStep);
    }

    public int getStepType() { return ExecStep.DYNAMIC_CONTAINER_STEP; }

    
    ExecStep[] getSteps() {
        return mSteps;
    }

    String getMessage() {
        return mMessage;
    }

    /**
     * Neither field is written by populateXML, so both exist only in memory.
     */
    private ExecStep[] mSteps;
    private String mMessage;
}

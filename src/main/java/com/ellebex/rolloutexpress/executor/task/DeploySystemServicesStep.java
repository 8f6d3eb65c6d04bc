package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.SimplePlanStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TargetVariableStep;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * The <code>DeploySystemServicesStep</code> class implemnts the task step
 * that deploys any system services installed on each host.
 *
 */
public class DeploySystemServicesStep extends ExecStep
    implements SimplePlanStep, TargetVariableStep
{
    /**
     * Element name this step uses in plan XML.
     */
    public static final String ELEMENT_NAME = "deploySystemServices";
    
    /** Create a blank (element constructor will fill it in later) */
    private DeploySystemServicesStep() {};

    public DeploySystemServicesStep(Element inElement) {
        super (inElement);
    }

    /**
     * This step has no element data to write, so this is left empty.
     */
    protected void populateXML(XML inXML) {}
            
    public String getElementName() { return ELEMENT_NAME; }

    /**
     * Any two instances are equal, because the step carries no data of its own.
     */
    public boolean equals(ExecStep inStep)
    {
        return (inStep instanceof DeploySystemServicesStep);
    }

    /**
     * Step type code, distinct from the 136 used by DynamicContainerStep.
     */
    public int getStepType() { return ExecStep.DEPLOY_SYSTEM_SERVICES_STEP; }
    
}

package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Step that undeploys the resource of a simple component.  It may appear
 * in an uninstall block.
 */
public class UndeployResourceStep extends ExecStep
implements UninstallBlockStep {

    /** The XML element for this class. */
    public static final String ELEMENT_NAME = "undeployResource";

    /***
     * Construct an empty UndeployResource step.
     */
    public UndeployResourceStep() {
    }

    /**
     * Construct an UndeployResource step from an XML element.
     *
     * @param inElement XML element to construct from.
     */
    public UndeployResourceStep( final Element inElement ) {
        // This step reads no attributes of its own from the element.
        super( inElement );
    }

    /**
     * This method validates that undeployResource steps only
     * appear in a declared simple component.
     *
     * @param inContainer the contained object
     *
     * @throws PlanDBException if an invalid usage occurs
     */
    public void validate( Caller inContainer )
        throws PlanDBException {

        // Valid only inside a declared simple component. No declared component, or a composite
        // one, fails.
        Component comp = inContainer.getDeclaredComponent();
        if ( ( null != comp ) && comp.isSimpleComponent() ) {
            return;
        }

        throw PlanDBException.undeployRsrcInCompositeComp();
    } // validate( inContainer )

    /**
     * This step has no extra data to write to the XML.
     *
     * @param outXML XML will be written to this Element.
     */
    protected void populateXML( XML outXML ) {
        // no local variables
    } // populateXML( XML )

    /**
     * Returns the name of the XML element for this step.
     *
     * @return the name of the XML element for this step.
     */
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Compares a step with this one, and returns 'true' if they
     * are equivalent.
     *
     * @return 'true' if the step is equivalent to this one.
     */
    public boolean equals( final ExecStep inStep ) {

        if ( inStep == null ) {
            return false;
        }

        // If not the proper type of step, then return false.
        if ( !( inStep instanceof UndeployResourceStep ) ) {
            return false;
        }

        // The step carries no data of its own, so any instance of this class, a subclass included,
        // counts as equal.
        return true;
    } // equals( inStep )

    /**
     * Returns a code indicating which type of step this is.
     *
     * @return  the step type code of an undeploy resource step.
     */
    public int getStepType() {
        // Fixed code for this step class, the same for every instance.
        return UNDEPLOY_RESOURCE_STEP;
    } // getStepType()

} // class UndeployResourceStep

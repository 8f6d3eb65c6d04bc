package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.systemmodel.installdb.Snapshot;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.SimplePlanStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.TargetVariableStep;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * <code>removeSnapshot</code> step in a
 * {@link com.ellebex.rolloutexpress.systemmodel.plandb.Plan}.
 */
public class RemoveSnapshotStep
    extends ExecStep
    implements SimplePlanStep, TargetVariableStep {

////////////////////////////////////////////////////////////////////////////
                              ///////////////////
                              // Constants     //
                              ///////////////////
////////////////////////////////////////////////////////////////////////////

    public static final String ELEMENT_NAME = "removeSnapshot";
    /**
     * Set only by the snapshot constructor. A step built from XML keeps null here.
     */
    private Snapshot mSnapshot;

    /**
     * Constructor to be used when parsing from XML.
     * @param inElement      the DOM element containing the attributes for
     *                       this step
     */
    public RemoveSnapshotStep(Element inElement) {
        // Leaves mSnapshot null, and populateXML writes nothing, so a snapshot never survives an
        // XML round trip.
        super(inElement);
    }

    /**
     * Creates a new RemoveSnapshotStep with the supplied Snapshot.
     * @param inSnapshot     the Snapshot to remove
     */
    public RemoveSnapshotStep(Snapshot inSnapshot) {
        mSnapshot = inSnapshot;
    }

    /**
     * Gets the {@link Snapshot} to remove.
     * @return the Snapshot to remove
     */
    public Snapshot getSnapshot() {
        return mSnapshot;
    }

    /**
     * Gets the XML element name.
     * @return the element name
     */
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Compares this step to another step.
     *
     * @param inStep the step to compare to.
     * @return <code>true</code> if the other step is also a
     *         <code>RemoveSnapshotStep</code>
     */
    public boolean equals(ExecStep inStep){
        // Any two RemoveSnapshotSteps compare equal, whatever their snapshots. The method takes an
        // ExecStep parameter, so it overloads rather than overrides Object.equals.
        return (inStep instanceof RemoveSnapshotStep);
    }

    /**
     * Gets the integer step type of this step instance.
     * @return the integer step type
     */
    public int getStepType(){
        // Must stay in step with case 137 in RegularFactory, which maps this type to
        // RemoveSnapshotTaskExecutor.
        return ExecStep.REMOVE_SNAPSHOT_STEP;
    }

    /**
     * Renders the XML output to the supplied <code>XML</code>
     * instance.  This step writes nothing.
     * @param out the XML output to write the step definition into
     */
    protected void populateXML(XML out){
    }

}

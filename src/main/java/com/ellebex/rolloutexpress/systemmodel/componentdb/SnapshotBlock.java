/*
 * Holds one named snapshot member of a component: a description, a prompt parameter list, local
 * variables and three ordered step lists for prepare, capture and cleanup. A block is built from
 * explicit values, which are copied, or parsed from a DOM element, and populateXML writes the same
 * parts back as an attribute and child elements. The step arrays start as, or are reset to, a
 * shared empty array, so code checks their lengths instead of testing for null. validate checks
 * the body and steps, then matches params against any overridden block. Visitors and transformers
 * walk params and local vars inside a block variable context, then the steps, all inside one
 * pushed variable scope.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.TokenCallContext;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.systemmodel.plandb.VarList;
import com.ellebex.util.ObjectUtil;

import java.util.Arrays;
import java.util.Vector;

import org.apache.ecs.xml.XML;
import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.w3c.dom.Element;

/**
 * <code>SnapshotBlock</code> defines:
 *  - Prompt parameters
 *  - Local vars
 *  - prepare
 *  - capture
 *  - cleanup
 */
public class SnapshotBlock extends ComponentMemberBase
                           implements CallScopeBlock {


    //===========================
    // Constructors
    //===========================

    private SnapshotBlock() {}

    public SnapshotBlock(
        AccessMode accessMode,
        Modifier modifier,
        String name,
        String description,
        ExecStep[] prepare,
        ExecStep[] capture,
        ExecStep[] cleanup,
        PromptParamList params,
        VariableSettingsSource localVars)
    {
        super(accessMode, modifier, name);

        setDescription(description);

        // Arrays passed in by the caller are cloned, so later changes to the caller's arrays do
        // not reach this block; a null array becomes EMPTY_STEPS.
        setPrepareSteps(prepare, true);
        setCaptureSteps(capture, true);
        setCleanupSteps(cleanup, true);

        // Params are cloned too, and a null list becomes a new empty PromptParamList.
        setAndCloneParams(params);
        // Local vars of any VariableSettingsSource type are copied into a new VarList, because the
        // field holds a VarList.
        setLocalVars(localVars);
    }

    public SnapshotBlock(Element element, FolderID path, boolean fromDB)
        throws SystemModelParseException
    {
        super(element, null);

        setDescription(XMLUtil.getAttribute(element, ATTR_DESC));

        // Params must be parsed before local vars, since the VarList constructor is handed
        // mParams.
        setParams(new PromptParamList(element));
        setLocalVars(new VarList(element, mParams));

        // The parsed arrays are newly built here, so they are stored without cloning; a missing
        // phase element yields null, which the setter turns into EMPTY_STEPS.
        setPrepareSteps(parseSteps(element, ELEM_PREPARE), false);
        setCaptureSteps(parseSteps(element, ELEM_CAPTURE), false);
        setCleanupSteps(parseSteps(element, ELEM_CLEANUP), false);
    }

    private ExecStep[] parseSteps(Element elem, String elemName)
        throws SystemModelParseException
    {
        Element[] blocks = XMLUtil.getChildren(elem, elemName);
        // No matching child returns null rather than an empty array, leaving the setter to
        // substitute the shared EMPTY_STEPS.
        if (blocks.length > 0) {
            Vector steps = new Vector();
            // Only the first matching element is used
            ExecStep.parseExecSteps(
                blocks[0],
                steps);

            // The untyped Vector is copied into an ExecStep array of exactly its size.
            return (ExecStep[]) steps.toArray(new ExecStep[steps.size()]);
        } else {
            return null;
        }
    }


    //===========================
    // Public API
    //===========================

    public SnapshotBlock getOverriddenBlock() {
        return (SnapshotBlock) getOverriddenMember();
    }

    /**
     * Get description
     */
    public String getDescription() {
        return mDescription;
    }

    private void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Get prepare steps
     */
    public ExecStep[] getPrepareSteps() {
        // Returns a shallow copy of the array, so callers cannot reorder or replace this block's
        // steps, though the ExecStep objects are shared.
        return mPrepareSteps.clone();
    }

    private void setPrepareSteps(ExecStep[] prepareSteps, boolean clone) {
        // The field is never left null; clone is false only when the array is one this class just
        // built or read from its own field.
        if (prepareSteps == null) {
            prepareSteps = EMPTY_STEPS;
        } else if (clone) {
            prepareSteps = prepareSteps.clone();
        }
        mPrepareSteps = prepareSteps;
    }

    /**
     * Get capture steps
     */
    public ExecStep[] getCaptureSteps() {
        return mCaptureSteps.clone();
    }

    private void setCaptureSteps(ExecStep[] captureSteps, boolean clone) {
        if (captureSteps == null) {
            captureSteps = EMPTY_STEPS;
        } else if (clone) {
            captureSteps = captureSteps.clone();
        }
        mCaptureSteps = captureSteps;
    }

    /**
     * Get cleanup steps
     */
    public ExecStep[] getCleanupSteps() {
        return mCleanupSteps.clone();
    }

    private void setCleanupSteps(ExecStep[] cleanupSteps, boolean clone) {
        if (cleanupSteps == null) {
            cleanupSteps = EMPTY_STEPS;
        } else if (clone) {
            cleanupSteps = cleanupSteps.clone();
        }
        mCleanupSteps = cleanupSteps;
    }

    /**
     * @return The prompting parameter list for this snapshot block.
     */
    public PromptParamList getParams() {
        // A clone is returned, so the caller's edits do not change this block's params.
        return (PromptParamList) mParams.clone();
    }

    private void setAndCloneParams(PromptParamList params) {
        if (params == null) {
            params = new PromptParamList();
        } else {
            params = (PromptParamList) params.clone();
        }
        setParams(params);
    }

    private void setParams(PromptParamList params) {
        mParams = params;
    }

    /**
     * @return The local variables for this snapshot block.
     */
    public VariableSettingsSource getLocalVars() {
        return (VariableSettingsSource) mLocalVars.clone();
    }

    private void setLocalVars(VariableSettingsSource localVars) {
        if (localVars == null) {
            // This call picks the VarList overload, not this method again, because new VarList()
            // has static type VarList, the more specific match.
            setLocalVars(new VarList());
        } else {
            // Even a VarList argument is copied into a fresh VarList, so the block does not keep
            // the caller's object.
            setLocalVars(new VarList(localVars));
        }
    }

    private void setLocalVars(VarList localVars) {
        mLocalVars = localVars;
    }


    //===========================
    // ComponentMemberBase implementation
    //===========================

    protected void populateXML(XML snapshot, boolean forDB) {
        // adds the snapshot elements to the 'snapshot' element...
        XMLUtil.addAttributeIfNotNull(
            snapshot, ATTR_DESC, getDescription());

        // Children are written in this order: params, local vars, then the prepare, capture and
        // cleanup blocks.
        mParams.writeToXML(snapshot);
        mLocalVars.writeToXML(snapshot);
        addSteps(snapshot, ELEM_PREPARE, mPrepareSteps);
        addSteps(snapshot, ELEM_CAPTURE, mCaptureSteps);
        addSteps(snapshot, ELEM_CLEANUP, mCleanupSteps);
    }

    private void addSteps(XML snapshot, String elemName, ExecStep[] steps) {
        // An empty phase writes no element, so reading the XML back gives null from parseSteps and
        // then EMPTY_STEPS again.
        if (steps.length == 0) {
            return;
        }

        // Each non-empty phase is wrapped in one element named for the phase, which parseSteps
        // later finds by that name.
        XML block = new XML(elemName);
        block.setPrettyPrint(true);
        for (int i = 0; i < steps.length; i++) {
            steps[i].writeToXML(block);
        }
        snapshot.addElement(block);
    }

    protected void validateName(String name)
        throws SystemModelParseException, InvalidDatatypeValueException
    {
        XMLUtil.validateEntityName(name);
    }

    protected void validate(Component declarer)
        throws ComponentDBException, PlanDBException
    {
        super.validate(declarer);

        // An abstract block may not have local vars or steps, but it may declare params, since
        // hasEmptyBody does not look at them.
        if (Modifier.ABSTRACT.equals(getModifier())) {
            if (!hasEmptyBody()) {
                throw ComponentDBException.nonEmptyAbstractSnapshot(this);
            }
        } else {
            // Validate steps
            Caller caller = new Caller(null, declarer);
            // Every step in each phase is checked against the same Caller built for the declaring
            // component.
            ExecStep.validateSteps(mPrepareSteps, caller);
            ExecStep.validateSteps(mCaptureSteps, caller);
            ExecStep.validateSteps(mCleanupSteps, caller);
        }

        // The param compatibility check runs for abstract and concrete blocks alike, and only when
        // this block overrides one in the declarer's hierarchy.
        SnapshotBlock overridden =
            (SnapshotBlock) getOverriddenMember(declarer);
        if (overridden != null) {
            validateCompatibleParams(mParams, overridden.mParams);
        }
    }

    protected boolean hasEmptyBody() {
        // Example: a block with one local var and no steps is not empty, so declaring it abstract
        // makes validate throw nonEmptyAbstractSnapshot.
        return mLocalVars.size() == 0 &&
               mPrepareSteps.length == 0 &&
               mCaptureSteps.length == 0 &&
               mCleanupSteps.length == 0;
    }


    //===========================
    // standard Object methods
    //===========================

    public boolean equals(Object other) {
        if (other instanceof SnapshotBlock) {
            return equalsData((SnapshotBlock) other);
        }
        return false;
    }

    public boolean equalsData(SnapshotBlock other) {
        // Step arrays are compared element by element with Arrays.equals, so the same steps in a
        // different order make two blocks unequal; a null other gives false.
        return other != null &&
               ObjectUtil.equals(getName(), other.getName()) &&
               ObjectUtil.equals(getAccessMode(), other.getAccessMode()) &&
               ObjectUtil.equals(getModifier(), other.getModifier()) &&
               ObjectUtil.equals(getDescription(), other.getDescription()) &&
               ObjectUtil.equals(mParams, other.mParams) &&
               ObjectUtil.equals(mLocalVars, other.mLocalVars) &&
               Arrays.equals(mPrepareSteps, other.mPrepareSteps) &&
               Arrays.equals(mCaptureSteps, other.mCaptureSteps) &&
               Arrays.equals(mCleanupSteps, other.mCleanupSteps);
    }

    public Object clone() {
        SnapshotBlock result = (SnapshotBlock) super.clone();

        // Deep clone the step arrays
        result.mPrepareSteps = ExecStep.deepClone(result.mPrepareSteps);
        // Each step array is deep cloned, so the copy's steps can change without touching the
        // original's.
        result.mCaptureSteps = ExecStep.deepClone(result.mCaptureSteps);
        result.mCleanupSteps = ExecStep.deepClone(result.mCleanupSteps);

        return result;
    }


    //===========================
    // CompDBVisitable implementation
    //===========================

    void accept(CompDBVisitor v)
        throws Exception
    {
        super.accept(v);

        TokenCallContext tcc = v.getTokenCallContext();

        // The scope pushed here is popped in the outer finally, so it is removed even when a visit
        // throws.
        tcc.pushVarScope();
        try {

            // Params and local vars are visited in their own block var context, which is exited
            // before the first step is visited.
            tcc.enterBlockVarContext();
            try {
                v.visit(mParams);
                v.visit(mLocalVars);
            } finally {
                tcc.exitContext();
            }

            // Steps are visited phase by phase (prepare, capture, cleanup), and in array order
            // within each phase.
            for (int i = 0; i < mPrepareSteps.length; i++) {
                v.visit(mPrepareSteps[i]);
            }

            for (int i = 0; i < mCaptureSteps.length; i++) {
                v.visit(mCaptureSteps[i]);
            }

            for (int i = 0; i < mCleanupSteps.length; i++) {
                v.visit(mCleanupSteps[i]);
            }
        } finally {
            tcc.popVarScope();
        }
    }

    ComponentMemberBase accept(CompDBTransformer t)
        throws Exception
    {
        ExecStep[] steps;
        SnapshotBlock result = null;

        TokenCallContext tcc = t.getTokenCallContext();

        tcc.pushVarScope();
        try {

            tcc.enterBlockVarContext();
            try {
                // The base class makes the result block inside the block var context, then its
                // params and local vars are replaced by the transformed ones.
                result = (SnapshotBlock) super.accept(t);

                result.mParams = t.transform(mParams);
                result.mLocalVars = (VarList) t.transform(mLocalVars);
            } finally {
                tcc.exitContext();
            }

            // Each step is replaced in place in the array read from result, then stored again with
            // clone false.
            steps = result.mPrepareSteps;
            for (int i = 0; i < steps.length; i++) {
                steps[i] = t.transform(steps[i]);
            }
            result.setPrepareSteps(steps, false);

            steps = result.mCaptureSteps;
            for (int i = 0; i < steps.length; i++) {
                steps[i] = t.transform(steps[i]);
            }
            result.setCaptureSteps(steps, false);

            steps = result.mCleanupSteps;
            for (int i = 0; i < steps.length; i++) {
                steps[i] = t.transform(steps[i]);
            }
            result.setCleanupSteps(steps, false);
        } finally {
            tcc.popVarScope();
        }

        return result;
    }


    //===========================
    // Superclass implementation
    //===========================

    protected String getListElementName() {
        return LIST_ELEMENT_NAME;
    }

    protected String getElementName() {
        return ELEMENT_NAME;
    }


    //===========================
    // Member variables
    //===========================

    /** The human readable description for this snapshot */
    private String mDescription;

    /**
     * These initial values give a block made through the private constructor empty step lists as
     * well.
     */
    private ExecStep[] mPrepareSteps = SnapshotBlock.EMPTY_STEPS;
    private ExecStep[] mCaptureSteps = SnapshotBlock.EMPTY_STEPS;
    private ExecStep[] mCleanupSteps = SnapshotBlock.EMPTY_STEPS;

    private PromptParamList mParams;
    /**
     * When parsed from XML this list is built after mParams and is given it.
     */
    private VarList mLocalVars;


    //===========================
    // Static members
    //===========================

    public static final String ELEMENT_NAME = "snapshot";
    public static final String LIST_ELEMENT_NAME = "snapshotList";

    private static final String ATTR_DESC  = "description";

    /**
     * Phase element names, shared by parseSteps when reading and addSteps when writing.
     */
    private static final String ELEM_PREPARE = "prepare";
    private static final String ELEM_CAPTURE = "capture";
    private static final String ELEM_CLEANUP = "cleanup";

    /**
     * A zero-length array has no elements to change, so one instance serves every block.
     */
    private static final ExecStep[] EMPTY_STEPS = new ExecStep[0];
}

package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.UnrecognizedStepException;
import com.ellebex.rolloutexpress.executor.task.DeploySystemServicesStep;
import com.ellebex.rolloutexpress.executor.task.RemoveSnapshotStep;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.util.logger.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Abstract superclass for all ExecSteps.
 *
 *
 */
public abstract class ExecStep extends XMLUtil implements RPCSerializable, Cloneable {

    
    //---------------------------------------------------------------------//
    //-- CONSTANTS --//

    // Step type constants

    /**
     * Default step map value, meaning no step has been assigned.
     *
     */
    public static final int THIS_STEP_DOES_NOT_EXIST = -1;

    /**
     * The type of a checkpoint (<checkpoint> element) step
     *
     */
    static final int CHECKPOINT_STEP = 101;
    /**
     * The type of a call (<call> element) step
     *
     */
    public static final int CALL_STEP = 102;
    /**
     * The type of an ExecNative (<execNative> element) step
     *
     */
    public static final int EXEC_NATIVE_STEP = 103;
    /**
     * The type of an ExecSubPlan (<execSubplan> element) step
     *
     */
    public static final int EXEC_SUBPLAN_STEP = 104;
    /**
     * The type of an Install (<install> element) step
     *
     */
    public static final int INSTALL_STEP = 105;
    /**
     * The type of a ProcessTest (<processTest> element) step
     *
     */
    public static final int PROCESS_TEST_STEP = 106;
    /**
     * The type of a URLTest (<urlTest> element) step
     *
     */
    public static final int URL_TEST_STEP = 107;
    /**
     * The type of a SendCustomEvent (<sendCustomEvent> element) step
     *
     */
    public static final int SEND_CUSTOM_EVENT_STEP = 108;
    /**
     * The type of a Uninstall (<uninstall> element) step
     *
     */
    public static final int UNINSTALL_STEP = 109;
    /**
     * The type of an Undeploy Resource (<undeployResource> element) step
     *
     */
    public static final int UNDEPLOY_RESOURCE_STEP = 110;
    /**
     * The type of a Deploy Resource (<deployResource> element) step
     *
     */
    public static final int DEPLOY_RESOURCE_STEP = 111;
    /**
     * The type of a Create Dependency (<createDependency> element) step
     *
     */
    public static final int CREATE_DEPENDENCY_STEP = 113;
    /**
     * The type of a Check Dependency (<checkDependency> element) step
     *
     */
    public static final int CHECK_DEPENDENCY_STEP = 114;
    /**
     * The type of a pause (<pause> element) step
     *
     */
    public static final int PAUSE_STEP = 115;
    /**
     * The type of a Create Snapshot (<createSnapshot> element) step
     *
     */
    public static final int CREATE_SNAPSHOT_STEP = 116;
    /**
     * The type of an Inline SubPlan (<inlineSubplan> element) step
     *
     */
    public static final int INLINE_SUBPLAN_STEP = 117;
    /**
     * The type of a capture File (<addFile> element) step
     *
     */
    public static final int CAPTURE_FILE_STEP = 118;
    /**
     * The type of a capture Resource (<addResource> element) step
     *
     */
    public static final int CAPTURE_RESOURCE_STEP = 119;
    /**
     * The type of a transform (<transform> element) step
     *
     */
    public static final int TRANSFORM_STEP = 121;
    /**
     * The type of a capture Snapshot (<addSnapshot> element) step
     *
     */
    public static final int CAPTURE_SNAPSHOT_STEP = 122;
    /**
     * The type of a ExecJava (<execJava> element) step
     *
     */
    public static final int EXEC_JAVA_STEP = 123;
    /**
     * The type of a Raise (<raise> element) step
     *
     */
    public static final int RAISE_STEP = 124;
    /**
     * The type of a Try (<try> element) step
     *
     */
    public static final int TRY_STEP = 125;
    /**
     * The type of a Reboot (<reboot> element) step
     *
     */
    public static final int REBOOT_STEP = 126;
    /**
     * The type of an If (<if> element) step
     *
     */
    public static final int IF_STEP = 127;
    /**
     * The type of a Retarget (<retarget> element) step
     *
     */
    public static final int RETARGET_STEP = 128;
    /**
     * An internal step type used to check connectivity of a host.
     *
     */
    public static final int CHECK_HOST_CONNECTIVITY_STEP = 130;
    /**
     * An internal step type used to check permissions of a host.
     *
     */
    public static final int CHECK_HOST_PERMISSIONS_STEP = 131;
    /**
     * An internal step type used to lock a host.
     *
     */
    public static final int LOCK_HOST_STEP = 132;
    /**
     * An internal step type used to unlock a host.
     *
     */
    public static final int UNLOCK_HOST_STEP = 133;
    /**
     * An internal step type used to deploy system services on a target host.
     *
     */
    public static final int DEPLOY_SYSTEM_SERVICES_STEP = 134;

    /**
     * An internal step type used to acquire a host.
     *
     */
    public static final int ACQUIRE_HOST_STEP = 135;

    /**
     * An internal step type used as a container for steps generated at runtime.
     *
     */
    public static final int DYNAMIC_CONTAINER_STEP = 136;

    /**
     * An internal step type used to delete a snapshot from a host.
     *
     */
    public static final int REMOVE_SNAPSHOT_STEP = 137;

    /**
     * Type codes must stay distinct and are not contiguous: 112, 120 and 129 are unused. A new
     * code needs matching cases in getStepTypeStringRepresentation and getStepClassForType. It
     * also needs a branch in readFromXML if the step can appear in XML.
     */
    public static final int RETURN_STEP = 138;
    public static final int ASSIGN_STEP = 139;

    // Element/Attribute constants

    public static final String CHECK_HOST_CONNECTIVITY_ELEMENT_NAME = "CheckHostConnectivity";
    /**
     * Element names for the internal host steps, returned by getStepTypeStringRepresentation.
     * Unlike the other names they start with a capital letter, and readFromXML has no branch for
     * them.
     */
    public static final String CHECK_HOST_PERMISSIONS_ELEMENT_NAME = "CheckHostPermissions";
    public static final String LOCK_HOST_ELEMENT_NAME = "LockHost";
    public static final String UNLOCK_HOST_ELEMENT_NAME = "UnlockHost";
    public static final String ACQUIRE_HOST_ELEMENT_NAME = "AcquireHost";

    /**
     * A shared, mutable set used by the two-argument parseExecSteps. Names added to it at runtime
     * change what every such call skips, and they are compared case-sensitively.
     */
    public static final HashSet DEFAULT_BLOCK_IGNORES = new HashSet();
    static {
        DEFAULT_BLOCK_IGNORES.add("paramList");
        DEFAULT_BLOCK_IGNORES.add("varList");
    }

    //---------------------------------------------------------------------//
    //-- INSTANCE MEMBERS --//

    private int mStepMap = THIS_STEP_DOES_NOT_EXIST;


    //---------------------------------------------------------------------//
    //-- CONSTRUCTORS --//

    public ExecStep() {}
    /**
     * The element is not read here; each subclass constructor parses its own element.
     */
    public ExecStep(Element inElement) {}


    //---------------------------------------------------------------------//
    //-- PUBLIC METHODS --//

    /**
     * Human-readable String representation of this object
     *
     */
    public final String toString() {
        // Builds a fresh XML tree from populateXML on every call, and unlike writeToXML it does
        // not set pretty printing. The method is final, so subclasses change this text only
        // through getElementName and populateXML.
        XML theXML = new XML(getElementName());
        populateXML(theXML);
        return theXML.toString();
    }

    /**
     * Tells if this ExecStep is equal to another.
     *
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof ExecStep)) {
            return false;
        }
        // Reached only after the identity and type checks, so from here the abstract overload
        // receives a non-null ExecStep that is a different object.
        return equals((ExecStep) other);
    }

    /**
     * Null-safe comparison of two objects.
     *
     */
    protected boolean equals(Object o1, Object o2) {
        // A helper for subclass equals implementations: two nulls compare equal, and a null
        // compared with a non-null value does not.
        return (o1 == null ? o2 == null : o1.equals(o2));
    }

    /**
     * @return the XML element name associated with this ExecStep
     *
     */
    public abstract String getElementName();

    /**
     * @return the step type constant of this ExecStep
     *
     */
    public abstract int getStepType();

    /**
     * Tells if this ExecStep is equal to another.
     *
     */
    public abstract boolean equals(ExecStep other);

    /**
     * Populates the given XML object with the data of this ExecStep.
     *
     */
    protected abstract void populateXML(XML xml);


    //---------------------------------------------------------------------//
    //-- STATIC/UTIL METHODS --//

    /**
     * Reads an ExecStep in from an XML document.
     *
     */
    public static ExecStep readFromXML(Element stepElement)
            throws SystemModelParseException
    {
        // Just look at the element name to figure out what kind of step
        String stepType = stepElement.getNodeName();

        // Names are matched ignoring case, so "CHECKPOINT" and "checkpoint" both give a
        // CheckpointStep. Names with no branch here, such as dynamicContainer or the host step
        // names, fall through to the null return below. When a step type is added, its branch here
        // must agree with getStepTypeStringRepresentation and getStepClassForType.
        if (stepType.equalsIgnoreCase("checkpoint")) {
            return new CheckpointStep(stepElement);
        } else if (stepType.equalsIgnoreCase("call")) {
            return new CallStep(stepElement);
        } else if (stepType.equalsIgnoreCase("execNative")) {
            return new ExecNativeStep(stepElement);
        } else if (stepType.equalsIgnoreCase("execJava")) {
            return new ExecJavaStep(stepElement);
        } else if (stepType.equalsIgnoreCase("install")) {
            return new InstallStep(stepElement);
        } else if (stepType.equalsIgnoreCase("processTest")) {
            return new ProcessTestStep(stepElement);
        } else if (stepType.equalsIgnoreCase("sendCustomEvent")) {
            return new SendCustomEventStep(stepElement);
        } else if ( stepType.equalsIgnoreCase( "raise") ) {
            return new RaiseStep( stepElement );
        } else if ( stepType.equalsIgnoreCase( "retarget") ) {
            return new RetargetStep( stepElement );
        } else if ( stepType.equalsIgnoreCase( "try") ) {
            return new TryStep( stepElement );
        } else if ( stepType.equalsIgnoreCase( "if") ) {
            return new IfStep( stepElement );
        }
          else if (stepType.equalsIgnoreCase("reboot")) {
              return new RebootStep(stepElement);
        } else if (stepType.equalsIgnoreCase("uninstall")) {
            return new UninstallStep(stepElement);
        } else if (stepType.equalsIgnoreCase("urlTest")) {
            return new URLTestStep(stepElement);
        } else if (stepType.equalsIgnoreCase("execSubplan")) {
            return new ExecSubplanStep(stepElement);
        } else if (stepType.equalsIgnoreCase("deployResource")) {
            return new DeployResourceStep(stepElement);
        } else if (stepType.equalsIgnoreCase("undeployResource")) {
            return new UndeployResourceStep(stepElement);
        } else if (stepType.equalsIgnoreCase("checkDependency")) {
            return new CheckDependencyStep(stepElement);
        } else if (stepType.equalsIgnoreCase("createDependency")) {
            return new CreateDependencyStep(stepElement);
        } else if (stepType.equalsIgnoreCase("pause")) {
            return new PauseStep(stepElement);
        } else if (stepType.equalsIgnoreCase("createSnapshot")) {
            return new CreateSnapshotStep( stepElement );
        } else if (stepType.equalsIgnoreCase("inlineSubplan")) {
            return new InlineSubplanStep(stepElement);
        } else if (stepType.equalsIgnoreCase("addFile")) {
            return new CaptureFileStep(stepElement);
        } else if (stepType.equalsIgnoreCase("addResource")) {
            return new CaptureResourceStep(stepElement);
        } else if (stepType.equalsIgnoreCase("addSnapshot")) {
            return new CaptureSnapshotStep(stepElement);
        } else if (stepType.equalsIgnoreCase("transform")) {
            return new TransformStep(stepElement);
        } else if (stepType.equalsIgnoreCase("deploySystemServices")) {
            // These two step classes come from the executor task package rather than this one, and
            // getStepClassForType loads them from there too.
            return new DeploySystemServicesStep(stepElement);
        } else if (stepType.equalsIgnoreCase("removeSnapshot")) {
            return new RemoveSnapshotStep(stepElement);
        } else if (stepType.equalsIgnoreCase("return")) {
            return new ReturnStep(stepElement);
        } else if (stepType.equalsIgnoreCase("assign")) {
            return new AssignStep(stepElement);
        }

        // An unknown name raises no exception here, only this optional log entry.
        if (Logger.isErrorEnabled("com.ellebex.rolloutexpress.systemmodel")) {
            Logger.error(
                    "ExecStep doesn't know how to parse this flavor of execstep: "
                            + stepType,
                    "com.ellebex.rolloutexpress.systemmodel");
        }
        // An element name with no branch above yields null rather than an exception, so the caller
        // receives null. The log line is written only when error logging is enabled for this
        // category.
        return null;
    }

    /**
     * Returns the string representation of a type of step
     *
     */
    public static String getStepTypeStringRepresentation(int inType)
            throws UnrecognizedStepException
    {
        switch ( inType ) {
            case CHECKPOINT_STEP:                   return "checkpoint";
            case CALL_STEP:                         return "call";
            case EXEC_SUBPLAN_STEP:                 return "execSubplan";
            case EXEC_NATIVE_STEP:                  return "execNative";
            case PROCESS_TEST_STEP:                 return "processTest";
            case URL_TEST_STEP:                     return "urlTest";
            case INSTALL_STEP:                      return "install";
            case SEND_CUSTOM_EVENT_STEP:            return "sendCustomEvent";
            case RAISE_STEP:                        return "raise";
            case RETARGET_STEP:                     return "retarget";
            case IF_STEP:                           return "if";
            case TRY_STEP:                          return "try";
            case REBOOT_STEP:                       return "reboot";
            case UNINSTALL_STEP:                    return "uninstall";
            case DEPLOY_RESOURCE_STEP:              return "deployResource";
            case UNDEPLOY_RESOURCE_STEP:            return "undeployResource";
            case CHECK_DEPENDENCY_STEP:             return "checkDependency";
            case CREATE_DEPENDENCY_STEP:            return "createDependency";
            case PAUSE_STEP:                        return "pause";
            case CREATE_SNAPSHOT_STEP:              return "createSnapshot";
            case INLINE_SUBPLAN_STEP:               return "inlineSubplan";
            case CAPTURE_FILE_STEP:                 return "addFile";
            case CAPTURE_RESOURCE_STEP:             return "addResource";
            case CAPTURE_SNAPSHOT_STEP:             return "addSnapshot";
            case EXEC_JAVA_STEP:                    return "execJava";
            case TRANSFORM_STEP:                    return "transform";
            case CHECK_HOST_CONNECTIVITY_STEP:      return ExecStep.CHECK_HOST_CONNECTIVITY_ELEMENT_NAME;
            case CHECK_HOST_PERMISSIONS_STEP:       return ExecStep.CHECK_HOST_PERMISSIONS_ELEMENT_NAME;
            case LOCK_HOST_STEP:                    return ExecStep.LOCK_HOST_ELEMENT_NAME;
            case UNLOCK_HOST_STEP:                  return ExecStep.UNLOCK_HOST_ELEMENT_NAME;
            case DEPLOY_SYSTEM_SERVICES_STEP:       return "deploySystemServices";
            case ACQUIRE_HOST_STEP:                 return ExecStep.ACQUIRE_HOST_ELEMENT_NAME;
            // dynamicContainer has a name here but no branch in readFromXML, so it is never built
            // from XML by that method.
            case DYNAMIC_CONTAINER_STEP:            return "dynamicContainer";
            case REMOVE_SNAPSHOT_STEP:              return "removeSnapshot";
            case RETURN_STEP:                       return "return";
            case ASSIGN_STEP:                       return "assign";
            default:
                // Every type without a case, including THIS_STEP_DOES_NOT_EXIST (-1), throws.
                throw new UnrecognizedStepException(inType);
        }
    }

    /**
     * Gets the ExecStep implementation class for the specified step type.
     *
     */
    public static Class getStepClassForType(int inType)
    {
        switch (inType) {
            case CHECKPOINT_STEP:
                return CheckpointStep.class;
            case DEPLOY_RESOURCE_STEP:
                return DeployResourceStep.class;
            case UNDEPLOY_RESOURCE_STEP:
                return UndeployResourceStep.class;
            case CALL_STEP:
                return CallStep.class;
            case EXEC_NATIVE_STEP:
                return ExecNativeStep.class;
            case EXEC_JAVA_STEP:
                return ExecJavaStep.class;
            case EXEC_SUBPLAN_STEP:
                return ExecSubplanStep.class;
            case INSTALL_STEP:
                return InstallStep.class;
            case PROCESS_TEST_STEP:
                return ProcessTestStep.class;
            case SEND_CUSTOM_EVENT_STEP:
                return SendCustomEventStep.class;
            case RAISE_STEP:
                return RaiseStep.class;
            case RETARGET_STEP:
                return RetargetStep.class;
            case TRY_STEP:
                return TryStep.class;
            case IF_STEP:
                return IfStep.class;
            case REBOOT_STEP:
                return RebootStep.class;
            case UNINSTALL_STEP:
                return UninstallStep.class;
            case URL_TEST_STEP:
                return URLTestStep.class;
            case CHECK_DEPENDENCY_STEP:
                return CheckDependencyStep.class;
            case CREATE_DEPENDENCY_STEP:
                return CreateDependencyStep.class;
            case PAUSE_STEP:
                return PauseStep.class;
            case CREATE_SNAPSHOT_STEP:
                return CreateSnapshotStep.class;
            case INLINE_SUBPLAN_STEP:
                return InlineSubplanStep.class;
            case CAPTURE_FILE_STEP:
                return CaptureFileStep.class;
            case CAPTURE_RESOURCE_STEP:
                return CaptureResourceStep.class;
            case CAPTURE_SNAPSHOT_STEP:
                return CaptureSnapshotStep.class;
            case TRANSFORM_STEP:
                return TransformStep.class;
            case DEPLOY_SYSTEM_SERVICES_STEP:
                return DeploySystemServicesStep.class;
            case DYNAMIC_CONTAINER_STEP:
                return com.ellebex.rolloutexpress.executor.task.DynamicContainerStep.class;
            case REMOVE_SNAPSHOT_STEP:
                return RemoveSnapshotStep.class;
            case RETURN_STEP:
                return ReturnStep.class;
            case ASSIGN_STEP:
                return AssignStep.class;
        }

        // Unlike getStepTypeStringRepresentation, an unmapped type returns null instead of
        // throwing. The host connectivity, permissions, lock, unlock and acquire types have a name
        // there but no case here, so they return null.
        return null;
    }

    //-----------------------------------------------------------------------//

    /**
     * Generates this step. By default returns a clone of this step.
     *
     */
    public ExecStep generate(ConfigGenerator gen) throws ConfigGenException {
        // The default ignores gen and returns a copy from clone(), so the result shares any object
        // fields with this step.
        return (ExecStep) clone();
    }

    /**
     * Parses all ExecSteps contained in a <var>inElement</var> into a
     * Vector, ignoring the default block elements.
     *
     */
    public static void parseExecSteps(Element inElement, Vector outContainer)
            throws SystemModelParseException
    {
        parseExecSteps(inElement, outContainer, DEFAULT_BLOCK_IGNORES);
    }

    /**
     * Parses all ExecSteps contained in a <var>inElement</var> into a
     * Vector.
     *
     * @param ignoreList A set of element names to skip
     *
     */
    public static void parseExecSteps(Element inElement, Vector outContainer, Set ignoreList)
            throws SystemModelParseException
    {
        Element[] children = XMLUtil.getChildren(inElement);
        for (int i = 0; i < children.length; i++) {
            Element child = children[i];
            String stepName = child.getNodeName();
            // The ignore check uses the set's exact, case-sensitive names, while readFromXML
            // matches case-insensitively. A child named "ParamList" is not skipped and, having no
            // parse branch, becomes null.
            if (!ignoreList.contains(stepName)) {
                ExecStep theStep = ExecStep.readFromXML(child);
                // The result of readFromXML is added as is, so an unrecognized child name puts a
                // null entry into outContainer.
                outContainer.addElement(theStep);
            }
        }
    }

    /**
     * Parses an element representing a block of steps.
     *
     * @param elem the container element of the block of steps (e.g.
     *   &lt;GlobalRestoreSteps&gt;)
     *
     */
    public static ExecStep[] parseStepBlock(Element elem, String blockName)
            throws SystemModelParseException
    {
        // Only the first child named blockName is read, and any further blocks with that name are
        // ignored. A missing block returns null, while a present but empty block returns a
        // zero-length array.
        Element[] blocks = getChildren(elem, blockName);
        if (blocks.length == 0) {
            return null;
        }
        Vector steps = new Vector();
        // The block's children are parsed with the default ignores, so paramList and varList
        // inside it are skipped.
        ExecStep.parseExecSteps(blocks[0], steps);
        return (ExecStep[]) steps.toArray(new ExecStep[steps.size()]);
    }

    /**
     * Writes a block of steps.
     *
     * @param outXML The XML document into which to add the block
     * @param blockName The name of the block (e.g. &lt;GlobalRestoreSteps&gt;)
     * @param steps The steps in the block
     *
     */
    public static void writeStepBlock(XML outXML, String blockName, ExecStep[] steps) {
        // Null writes no block at all, while an empty array writes an empty block. Reading the
        // output back with parseStepBlock therefore gives null or an empty array to match.
        if (steps == null) {
            return;
        }
        XML block = new XML(blockName);
        block.setPrettyPrint(true);
        ExecStep.writeSteps(block, steps);
        outXML.addElement(block);
    }

    public static void writeSteps(XML outXML, ExecStep[] steps) {
        if (steps == null) {
            return;
        }
        // Each entry must be non-null, because a null step throws NullPointerException.
        for (int i = 0; i < steps.length; i++) {
            steps[i].writeToXML(outXML);
        }
    }

    /**
     * Writes this ExecStep to an XML document
     *
     */
    public final void writeToXML( XML outXML ) {
        XML thisElement = new XML( getElementName() );
        // Pretty printing is set on each step element written here; toString does not set this
        // flag.
        thisElement.setPrettyPrint(true);
        populateXML( thisElement );
        outXML.addElement(thisElement);
    }

    /**
     * Validate this ExecStep def
     *
     */
    public void validate(Caller container)
            throws PlanDBException
    {}

    /**
     * Validate a vector of steps
     *
     */
    public static void validateSteps( Vector steps, Caller container )
            throws PlanDBException
    {
        // Steps are validated in order, and the first PlanDBException stops the loop, leaving
        // later steps unchecked. Every entry must be an ExecStep, or the cast throws
        // ClassCastException.
        int numSteps = steps.size();
        for (int i = 0; i < numSteps; i++) {
            ((ExecStep) steps.get(i)).validate(container);
        }
    }

    /**
     * Validate an array of steps
     *
     */
    public static void validateSteps(ExecStep[] steps, Caller container)
            throws PlanDBException
    {
        // The same order and stopping rule apply as in the Vector form. A null array or null entry
        // throws NullPointerException.
        int numSteps = steps.length;
        for (int i = 0; i < numSteps; i++) {
            steps[i].validate(container);
        }
    }

    /**
     * Returns a deep clone of the passed-in vector of exec steps.
     *
     */
    public static Vector deepClone(Vector steps) {
        // Copies the vector and then replaces each entry with its clone, so the caller's vector
        // and steps are left unchanged. Each step is copied by its own clone(), which in this
        // class is a field-by-field copy. Fields that refer to other objects stay shared unless a
        // subclass overrides clone.
        steps = (Vector) steps.clone();
        for (int numSteps = steps.size(), i = 0; i < numSteps; i++) {
            steps.set(i, ((ExecStep) steps.get(i)).clone());
        }
        return steps;
    }

    /**
     * Returns a deep clone of the passed-in array of exec steps.
     *
     */
    public static ExecStep[] deepClone(ExecStep[] steps) {
        // Copies the array and each step one level deep, as the Vector form does. A null entry
        // throws NullPointerException.
        steps = steps.clone();
        for (int numSteps = steps.length, i = 0; i < numSteps; i++) {
            steps[i] = (ExecStep) steps[i].clone();
        }
        return (steps);
    }

    /**
     * Gets the stepMap for this step.
     *
     */
    public int getStepMap() {
        return mStepMap;
    }

    /**
     * Sets the stepMap for this step.
     *
     */
    public void setStepMap(int inStepMap) {
        // THIS_STEP_DOES_NOT_EXIST (-1) marks an unassigned map, and the value is carried over by
        // clone and deepClone.
        mStepMap = inStepMap;
    }

    protected Object clone() {
        try {
            // The class implements Cloneable, so Object.clone always succeeds here. The catch only
            // turns the checked exception into an error, so callers need not declare it. The copy
            // keeps the step map value.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    
    //---------------------------------------------------------------------//
    //-- PLAN PACKAGE --//

    // Only override template methods, and declare exceptions when necessary.

    void accept(PlanDBVisitor v)
            throws Exception
    {}

    ExecStep accept(PlanDBTransformer t)
            throws Exception
    {
        // By default the transformer's clone decides what this step becomes.
        return t.clone(this);
    }

    ExecStep cloneForTransform() {
        return (ExecStep) clone();
    }

    void addPlanRefsMS(PlanNameRefAdder adder)
            throws Exception
    {}

    ExecStep updatePlanRefsMS(PlanNameRefUpdater updater)
            throws Exception
    {
        // The default has no plan references to update and returns an unchanged copy, so a caller
        // can always replace the step with the result.
        return (ExecStep) clone();
    }

    void validateNamespace(PlanDBPluginNSValidator v)
            throws Exception
    {
        // Namespace validation goes through accept with the validator, so it follows whatever
        // traversal that accept overload defines for this step.
        this.accept(v);
    }


    
    //---------------------------------------------------------------------//
    //-- PRIVATE METHODS --//

}

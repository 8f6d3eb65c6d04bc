package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.util.ObjectUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * A component's uninstall block, with optional dependant cleanup steps.
 **/
public class UninstallBlock extends NamedBlock
{

// Internal XML stuff
    public static final String ELEMENT_NAME = "uninstallSteps";
    /**
     * Element name used when blocks of this type are written as a list.
     */
    public static final String LIST_ELEMENT_NAME = "uninstallList";
    //The <dependantCleanup> steps
    private static final String DEPENDANT_CLEANUP_ELEM = "dependantCleanup";

    private UninstallBlock()
    {
        // keep default constructor private
    }

    /**
     */
    public UninstallBlock(String inName, String inDescription) 
    {
        super(inName, inDescription);
    }
    
////////////////////////////////////////////////////////////////////////////
//////////   START CONSTRUCTORS FOR NEW STUFF   ////////////////////////////
////////////////////////////////////////////////////////////////////////////

    /**
     *
     * @param name      the system given (or existing) name
     * @param description   a user settable optional string
     */
    public UninstallBlock(String name, String description, PromptParamList params, VariableSettingsSource localVars) {
        super(name, description, params, localVars);
    }

    
    /**
     * For now, just a thin wrapper around the super.
     *
     * @param accessMode the new block's accessMode
     * @param modifier  the new block's modifier
     * @param name  the block's name
     * @param description the block's description
     * @param params the Prompts for this block
     * @param localVars the local vars for this block
     */
    public UninstallBlock(AccessMode accessMode, Modifier modifier,
                            String name, String description,
                            PromptParamList params, VariableSettingsSource localVars)
    {
        super(accessMode, modifier, name, description, params, localVars);
    }


////////////////////////////////////////////////////////////////////////////
//////////   END CONSTRUCTORS FOR NEW STUFF   //////////////////////////////
////////////////////////////////////////////////////////////////////////////



    // Our set of ignore-names (describes which names are used for this block
    // type).
    private static final HashSet IGNORES = (HashSet)
        ExecStep.DEFAULT_BLOCK_IGNORES.clone();

    /**
     * For now, just thin wrapper around the super.
     *
     * @param accessMode the new block's accessMode
     * @param modifier the new block's modifier
     * @param name the internal name of this specific uninstallation step
     * @param description a human-readable description for this specific
     *                    uninstallation task
     * @param params the Prompts for this block
     * @param returns whether this block is expected to return values
     * @param localVars the local vars for this block
     */
    public UninstallBlock(AccessMode accessMode, Modifier modifier, String name,
                          String description, PromptParamList params,
                          VariableSettingsSource localVars, boolean returns) {
        super(accessMode, modifier, name, description, params, localVars,
              returns);
    }

    public UninstallBlock(Element uninstallElement, FolderID path,
                   boolean isInternal)
        throws SystemModelParseException {
        // The base parser is given IGNORES so it skips the dependantCleanup child. The subclass
        // then parses that child itself.
        super(uninstallElement, IGNORES);
        // Load the dependantCleanup steps
        ExecStep[] steps =
            ExecStep.parseStepBlock(uninstallElement, DEPENDANT_CLEANUP_ELEM);
        // The instance initializer for mDependantCleanupSteps runs after super(...) returns. The
        // list therefore exists here, but not during the superclass constructor. When null is
        // returned the list stays empty.
        if (steps != null) {
            setDependantCleanupSteps(steps);
        }
    }
    
    /**
     * @return the overridden block, or null if this block doesn't override
     * anything
     */
    public UninstallBlock getOverriddenBlock() {
        return (UninstallBlock)getOverriddenMember();
    }
    


    // the dependant cleanup steps in this block
    private Vector mDependantCleanupSteps = new Vector();

    static {
        // This runs after the IGNORES initializer above it, since static initializers run in text
        // order. The entry goes into the clone, so ExecStep.DEFAULT_BLOCK_IGNORES is not changed.
        IGNORES.add(DEPENDANT_CLEANUP_ELEM);
    }
    
    /**
     * Adds this step to the end of the list of dependant cleanup steps
     * associated with this block.
     *
     * @param            inStep the description of what operation
     * this step represents
     */
    public void addDependantCleanupStep(ExecStep inStep) {
        mDependantCleanupSteps.addElement(inStep);
    }

    /**
     * Returns an array of all the dependant cleanup steps associated with
     * this block in the order in which they should be
     * performed.
     *
     * @return the list of all the dependant cleanup steps associated with
     * this block
     */
    public ExecStep[] getDependantCleanupSteps() {
        // Returns a new array in list order. Changing the array does not change the block.
        return (ExecStep[])mDependantCleanupSteps.toArray(new ExecStep [mDependantCleanupSteps.size()]);
    }


    /**
     * Sets the dependantCleanup steps for this block.
     *
     * @param steps the new steps
     */
    public void setDependantCleanupSteps(ExecStep [] steps) 
    {
        // Replaces the whole list. A null array just clears it.
        mDependantCleanupSteps.clear();

        if(steps != null) 
        {
            mDependantCleanupSteps.addAll(Arrays.asList(steps));
        }
    }

    protected void writeStepsToXML(XML outXML) {
        // The dependantCleanup element is written only when there are cleanup steps. It is written
        // before the steps the superclass writes.
        if(mDependantCleanupSteps.size() > 0) {
            XML cleanupSteps = new XML(DEPENDANT_CLEANUP_ELEM);
            cleanupSteps.setPrettyPrint(true);
            
            for(int i = 0; i < mDependantCleanupSteps.size(); i++) {
                ExecStep theStep = (ExecStep)mDependantCleanupSteps.elementAt(i);
                
                theStep.writeToXML(cleanupSteps);
            }

            outXML.addElement(cleanupSteps);
        }

        super.writeStepsToXML(outXML);
    }

    protected boolean hasEmptyBody() {
        // Empty only when the base body and the cleanup list are both empty.
        return super.hasEmptyBody() &&
            mDependantCleanupSteps.size() == 0;
    }

    protected void validateSteps(Caller container) throws PlanDBException {
        // Cleanup steps are validated before the base steps.
        ExecStep.validateSteps(mDependantCleanupSteps, container);
        super.validateSteps(container);
    }

    public boolean equalsData(NamedBlock other) {
        // A block of any other type never has equal data, even with matching base data.
        if (!(other instanceof UninstallBlock)) {
            return false;
        }
        UninstallBlock otherBlock = (UninstallBlock)other;

        // Base data and cleanup step lists must both match.
        return super.equalsData(other) &&
            ObjectUtil.equals(mDependantCleanupSteps,
                             otherBlock.mDependantCleanupSteps);
    }

    protected String getElementName() {
        return ELEMENT_NAME;
    }
    
    protected String getListElementName() {
        return LIST_ELEMENT_NAME;
    }

    public Object clone() {
        UninstallBlock result = (UninstallBlock)super.clone();
        // Gives the clone its own deep copy of the cleanup steps, so editing one block's steps
        // does not reach the other.
        result.mDependantCleanupSteps = ExecStep.deepClone
            (result.mDependantCleanupSteps);
        return result;
    }

    //
    // Nested-component Accessors
    //

    void acceptSteps(CompDBVisitor v) throws Exception {
        ExecStep [] dependantCleanupSteps =
            (ExecStep [])
            mDependantCleanupSteps.toArray(new ExecStep[mDependantCleanupSteps.size()]);
        // The visitor sees the cleanup steps before the base steps.
        v.visit(dependantCleanupSteps); 
        super.acceptSteps(v);
    }

    void acceptSteps(CompDBTransformer t, NamedBlock result) throws Exception {
        // The result must already hold a cleanup list at least as long as this one, as a clone of
        // this block does. set() replaces by index and does not append.
        super.acceptSteps(t, result);

        UninstallBlock resultBlock = (UninstallBlock)result;

        for(int i = 0; i < mDependantCleanupSteps.size(); i++) {
            ExecStep es = (ExecStep)mDependantCleanupSteps.get(i);
            resultBlock.mDependantCleanupSteps.set(i, t.transform(es));
        }
    }

}

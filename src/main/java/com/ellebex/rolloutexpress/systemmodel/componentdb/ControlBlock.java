/*
 * Represents a named block of type control. NamedBlock holds all the data and does the XML
 * parsing. This subclass supplies the "control" element name and the "controlList" list name,
 * narrows getOverriddenBlock to ControlBlock, and makes data equality require another
 * ControlBlock. Each constructor passes straight through to the matching NamedBlock constructor.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;

import org.w3c.dom.Element;

public class ControlBlock extends NamedBlock
{
    /** should match tag in DTD file */
    public static final String ELEMENT_NAME = "control";
    /**
     * getListElementName returns this name for the element that encloses a list of control blocks.
     */
    public static final String LIST_ELEMENT_NAME = "controlList";

    private ControlBlock()
    {
    }

    public ControlBlock(String inName, String inDescription)
    {
        super(inName, inDescription);
    }

    public ControlBlock(String name, String description,
                        PromptParamList prompts,
                        VariableSettingsSource localVars)
    {
        super(name, description, prompts, localVars);
    }

    public ControlBlock(AccessMode accessMode,
                        Modifier modifier,
                        String name, String description,
                        PromptParamList prompts,
                        VariableSettingsSource localVars)
    {
        super(accessMode, modifier,
              name, description,
              prompts, localVars);
    }

    public ControlBlock(AccessMode accessMode,
                        Modifier modifier,
                        String name, String description,
                        PromptParamList prompts,
                        VariableSettingsSource localVars,
                        boolean callsOverridden)
    {
        super(accessMode, modifier,
              name, description,
              prompts, localVars,
              callsOverridden);
    }

    public ControlBlock(Element inElement, FolderID inPlanFolderID,
                        boolean inUseUniqueNames)
        throws SystemModelParseException
    {
        super(inElement);
    }

    public ControlBlock getOverriddenBlock()
    {
        // The cast assumes that the member a control block overrides is itself a ControlBlock; any
        // other type would throw ClassCastException.
        return (ControlBlock)getOverriddenMember();
    }

    protected String getListElementName()
    {
        return LIST_ELEMENT_NAME;
    }

    protected String getElementName()
    {
        return ELEMENT_NAME;
    }

    // Equality methods
    // /////////////////////////////////////////////////////////////////////////

    public boolean equalsData(NamedBlock inBlock)
    {
        // The type check runs first, so super.equalsData only compares two control blocks, and a
        // block of another kind with the same data is never equal.
        return (inBlock instanceof ControlBlock) && super.equalsData(inBlock);
    }
}

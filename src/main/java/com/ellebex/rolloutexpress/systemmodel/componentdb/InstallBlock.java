/*
 * Represents a named block of install steps. NamedBlock holds all the data and does the XML
 * parsing. This subclass supplies the "installSteps" element name and the "installList" list name,
 * narrows getOverriddenBlock to InstallBlock, and makes data equality require another
 * InstallBlock. Each constructor passes straight through to the matching NamedBlock constructor.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;

import org.w3c.dom.Element;

public class InstallBlock extends NamedBlock {
    /** should match tag in DTD file */
    public static final String ELEMENT_NAME = "installSteps";

    /**
     * getListElementName returns this name for the element that encloses a list of install blocks.
     */
    public static final String LIST_ELEMENT_NAME = "installList";

    private InstallBlock() {
    }

    public InstallBlock(String inName, String inDescription) {
        super(inName, inDescription);
    }

    public InstallBlock(String name, String description,
                        PromptParamList prompts,
                        VariableSettingsSource localVars) {
        super(name, description, prompts, localVars);
    }

    public InstallBlock(AccessMode accessMode,
                        Modifier modifier,
                        String name, String description,
                        PromptParamList prompts,
                        VariableSettingsSource localVars) {
        super(accessMode, modifier,
                name, description,
                prompts, localVars);
    }

    public InstallBlock(AccessMode accessMode,
                        Modifier modifier,
                        String name, String description,
                        PromptParamList prompts,
                        VariableSettingsSource localVars,
                        boolean callsOverridden) {
        super(accessMode, modifier,
                name, description,
                prompts, localVars,
                callsOverridden);
    }

    public InstallBlock(Element inElement, FolderID inPlanFolderID,
                        boolean inUseUniqueNames)
        throws SystemModelParseException {
        super(inElement);
    }

    public InstallBlock getOverriddenBlock() {
        // The cast assumes that the member an install block overrides is itself an InstallBlock;
        // any other type would throw ClassCastException.
        return (InstallBlock)getOverriddenMember();
    }

    protected String getListElementName() {
        return LIST_ELEMENT_NAME;
    }

    protected String getElementName() {
        return ELEMENT_NAME;
    }

    // Equality methods
    // /////////////////////////////////////////////////////////////////////////

    public boolean equalsData(NamedBlock inBlock) {
        // The type check runs first, so super.equalsData only compares two install blocks, and a
        // block of another kind with the same data is never equal.
        return (inBlock instanceof InstallBlock) && super.equalsData(inBlock);
    }
}

/*
 * Holds the settings that travel with one component export: where the source came from, how the
 * component is saved, the target platform, label, description, variable settings and a temporary
 * file location. Callers fill it through the setters, and monitors use getDataClone to give each
 * nested export its own copy, whose save context they can then replace.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.sun.n1.util.vars.VariableSettingsSource;

/**
 * This class stores information about the resulting component & package that
 * is used to construct & package that component.
 */
public class ExportContext implements RPCSerializable {

    private SourceInfo mSourceInfo;
    private ComponentSaveContext mCompSaveContext;
    private HostSetID mPlatform;
    private String mLabel;
    private String mDescription;
    private VariableSettingsSource mAttributes;
    private String mTmpFileLocation;

    public ExportContext() {
        mSourceInfo = null;
        mCompSaveContext = null;
        mPlatform = null;
        // Label and description start as empty strings rather than null, so reading them before
        // they are set never yields null; the other fields stay null until set.
        mLabel = "";
        mDescription = "";
        mAttributes = null;
        mTmpFileLocation = null;
    }

    public void setSourceInfo(SourceInfo si) {
        mSourceInfo = si;
    }

    public SourceInfo getSourceInfo() {
        return mSourceInfo;
    }

    public void setComponentSaveContext(ComponentSaveContext compSaveContext) {
        mCompSaveContext = compSaveContext;
    }

    public ComponentSaveContext getComponentSaveContext() {
        return mCompSaveContext;
    }

    public void setPlatform(HostSetID platform) {
        mPlatform = platform;
    }

    public HostSetID getPlatform() {
        return mPlatform;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public VariableSettingsSource getAttributes() {
        return mAttributes;
    }

    public void setAttributes(VariableSettingsSource attributes) {
        mAttributes = attributes;
    }

    public String getTmpFileLocation() {
        return mTmpFileLocation;
    }

    public void setTmpFileLocation(String tmpFileLocation) {
        mTmpFileLocation = tmpFileLocation;
    }

    /**
     * Only SourceInfo gets a copy of its own, through its getDataClone; every other field,
     * including the ComponentSaveContext, is the same object as in the original. To change the
     * save context of a clone alone, give it a new one with setComponentSaveContext rather than
     * altering the shared one.
     */
    public ExportContext getDataClone() {
        ExportContext clone = new ExportContext();
        // A null SourceInfo stays null in the clone instead of being copied.
        clone.setSourceInfo(getSourceInfo() == null?
                null : getSourceInfo().getDataClone());
        clone.setComponentSaveContext(getComponentSaveContext());
        clone.setPlatform(getPlatform());
        clone.setLabel(getLabel());
        clone.setDescription(getDescription());
        clone.setAttributes(getAttributes());
        clone.setTmpFileLocation(getTmpFileLocation());
        return clone;
    }
}

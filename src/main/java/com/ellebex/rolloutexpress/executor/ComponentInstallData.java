package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.util.Util;

/**
 * Class used to store data on a component that is executing in some
 * plan.  This class holds the data needed to execute
 * a management operation on a component.
 *
 */
public class ComponentInstallData {

    /**
     * Underlying component used during task execution.
     */
    private Component                     mComp;

    /**
     * Generated variable settings ID used by other tasks to access the generated
     * variable settings used by this component's command sets.
     */
    private GeneratedVariableSettingsID mGeneratedVarSettingsID;

    /**
     * Component config manager used to access resources and create a config generator
     * if needed.  This should be the original configuration manager.
     */
    private ComponentConfigManager        mConfigManager;

    /**
     * Component config manager whose password variables are safe to store.
     */
    private ComponentConfigManager        mPassSafeConfigManager;

    /**
     * String value of the path where the component is installed.
     */
    private String                        mInstallPath;

    /**
     * Constructor.
     * @param inComp - Component for what the data is associated.
     * @param ingvsID - generatedVariableSettingsID for setting the
     *                  command returns on the previous command
     *                  sets.
     */
    public ComponentInstallData(Component inComp, GeneratedVariableSettingsID ingvsID) {
        // Both config managers and the install path start as null until their setters are called.
        mComp = inComp;
        mGeneratedVarSettingsID = ingvsID;
    }

    /**
     * Get the component that is being executed by the task.
     * @return Component that is used by the task.
     */
    public Component getComponent() {
        return mComp;
    }

    /**
     * Get the config manager used to run resources by the task.
     * @return ComponentConfigManager that is used to run resources
     *         by this task.
     */
    public ComponentConfigManager getConfigManager() {
        return mConfigManager;
    }

    /**
     * Get the password safe config manager.
     * @return ComponentConfigManager that is password safe if stored.
     */
    public ComponentConfigManager getPassSafeConfigManager() {
        return mPassSafeConfigManager;
    }

    /**
     * Get the generated variable settings id for the component that is being executed.
     * @return generatedVariableSettingsID that is used when saving return value
     *         variables.
     */
    public GeneratedVariableSettingsID getGeneratedVarSettingsID() {
        return mGeneratedVarSettingsID;
    }

    /**
     * Get the string path to the component's install location.
     * @return String path to the installed component.
     */
    public String getInstallPath() {
        return mInstallPath;
    }

    public boolean equals(Object inOther) {
        if (this == inOther)
            return true;
        // The exact class must match, so a subclass instance is never equal to this one.
        if ((inOther == null) || (!getClass().equals(inOther.getClass()))) {
            return false;
        }
        return equals((ComponentInstallData) inOther);
    }

    public void setGeneratedVariableSettingsID(GeneratedVariableSettingsID ingvsID) {
        mGeneratedVarSettingsID = ingvsID;
    }

    public void setInstallPath(String inPath) {
        mInstallPath = inPath;
    }

    public void setComponent(Component inComp) {
        mComp = inComp;
    }

    public void setConfigManager(ComponentConfigManager inCM) {
        mConfigManager = inCM;
    }

    public void setPassSafeConfigManager(ComponentConfigManager inCM) {
        mPassSafeConfigManager = inCM;
    }

    /**
     * Only the component, the settings ID and the install path are compared; the two config
     * managers play no part in equality.
     */
    public boolean equals(ComponentInstallData inData) {
        if (!Util.isEqual(mComp, inData.getComponent())) { return false; }
        if (!Util.isEqual(mGeneratedVarSettingsID, inData.getGeneratedVarSettingsID())) { return false; }
        if (!Util.isEqual(mInstallPath, inData.getInstallPath())) { return false; }
        return true;
    }

    /**
     * Creates a copy of this object that will be passed to a remote host for
     * execution.  Only the component and the generated variable settings ID
     * are copied.
     * @return ComponentInstallData that can be sent to a remote host for
     * execution.
     */
    public ComponentInstallData cloneForHost() {
        // The copy keeps only the component and the settings ID; its install path and both config
        // managers are null. It therefore equals this object only when this install path is null
        // too.
        return new ComponentInstallData(getComponent(), getGeneratedVarSettingsID());
    }
}

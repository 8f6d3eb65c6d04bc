package com.sun.n1.sps.model.install;

import com.sun.n1.sps.model.component.ComponentID;
import com.sun.n1.sps.model.component.GeneratedVariableSettingsID;
import com.sun.n1.sps.model.executor.TaskID;
import com.sun.n1.sps.model.plan.ExecutionPlanID;

import java.util.Date;

/**
 * Identifies a single installed CDX component on a host.
 * As each CDX component is installed, a single InstalledComponent
 * instance is created to identify the fact that content has been
 * installed to some location on a host.
 */
public interface InstalledComponent {

    /**
     * The CDX InstalledComponentID.
     *
     * @return The CDX InstalledComponentID.
     */
     InstalledComponentID getID();

    /**
     * The CDX ComponentID that is installed.
     *
     * @return The CDX ComponentID that is installed.
     */
    ComponentID getComponentID();

    /**
     * Name of the installed component.
     *
     * @return Name of the installed component.
     */
    String getInstallPath();

    /**
     * The CDX InstalledComponentID of the container that this component is installed into.
     * If null is returned, then the installed component is installed as a toplevel element.
     * That is: it isn't installed into a container.
     *
     * @return The CDX InstalledComponentID of the container that this component is installed into.
     */
    InstalledComponentID getParentContainerID();

    /**
     * The CDX reference name used within the container that the installed component was installed into.
     * If null is returned, then the installed component is installed as a toplevel element.
     * That is: it isn't installed into a container.
     *
     * @return The CDX reference name used within the container that the installed component was installed into.
     */
    String getParentContainerRefName();

    /**
     * The CDX InstalledComponentID of root container that this compoonent
     * is installed into.  If null is returned, then the installed component
     * is installed as a toplevel element.  That is: it isn't installed into a container.
     *
     * @return The CDX InstalledComponentID of the root container that this component is installed into.
     */
    InstalledComponentID getRootContainerID();

    /**
     * The CDX GeneratedVariableSettingsID used during installing the compoonent onto
     * the host.
     *
     * @return The CDX GeneratedVariableSettingsID used during installing the compoonent onto
     * the host.
     */
    GeneratedVariableSettingsID getVariableSettingsID();

    /**
     * The CDX TaskID that created this InstallledComponent.
     *
     * @return The CDX TaskID that created this InstallledComponent.
     */
    TaskID getTaskID();

    /**
     * The CDX ExecutionPlanID that created this InstallledComponent.
     *
     * @return The CDX ExecutionPlanID that created this InstallledComponent.
     */
    ExecutionPlanID getPlanID();

    /**
     * The date when the compoonent was installed onto the host.
     *
     * @return The date when the compoonent was installed onto the host.
     */
    java.util.Date getInstallDate();

    /**
     * The date when the compoonent was uninstalled from the host.
     *
     * @return The date when the compoonent was uninstalled from the host.
     */
    java.util.Date getUninstallDate();

    /**
     * The name of install block used to install the contents onto the system.
     *
     * @return The name of install block used to install the contents onto the system.
     */
    String getInstallBlockName();

    /**
     * Returns true if the installed component is installed, false if uninstalled.
     *
     * @return true if the installed component is installed, false if uninstalled.
     */
    public boolean isInstalled();
}

package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.PluginMember;
import com.sun.n1.sps.model.VersionNumber;
import com.sun.n1.sps.model.Visibility;
import com.sun.n1.sps.model.folder.FolderID;
import com.sun.n1.sps.model.user.UserID;

import java.util.Date;

/**
 * A component, a description of an entity that can be installed, configured, and tuned. A component is made
 * up of four properties: one that controls how the component is installed, one that describes the base
 * locations of install and uninstall operations in the component, one that describes how to configure the
 * component, and one that describes how to tune the component.
 */
public interface SummaryComponent extends PluginMember {
    /**
     * Returns the type id of this component.
     *
     * @return The type id
     */
    ComponentID getID();

    /**
     * Returns the path
     *
     * @return The path
     */
    FolderID getPath();

    /**
     * Returns the path and the name of the component
     *
     * @return The path string
     */
    String getFullName();

    /**
     * Returns the Lable of the component
     *
     * @return The label
     */
    String getLabel();

    /**
     * @return the limitToHostSet that this component is defined (declared) with, may be null.
     */
    String getLocalLimitToHostSet();

    /**
     * Get the simple name of a component's parent
     * If the component extends from a different
     * type and the parent instance is known in the
     * registry, the typename is returned.
     *
     * @return    If the extends is a filename, the filename is returned
     */
    String getExtendsTypeName();

    /**
     * @return The local vendor if declared, otherwise, the extended vendor.
     */
    String getSoftwareVendor();

    /**
     * Returns the name of the person/organization that authored this component
     *
     * @return The name
     */
    String getAuthor();

    /**
     * @return The path where an installation should happen (or null).
     */
    String getLocalInstallPath();

    /**
     * @return String array of paths that are to be ignored when this
     * component is ConfigOp'd, installed, uninstalled. A null value indicates
     * that no ignore statement was defined in the component (ie, nothing was defined).
     * Paths are delimited by ':'
     */
    String[] getLocalIgnorePaths();

    /**
     * Indicates if this component is derived, relative to it's extends_name.
     *
     * @return Returns true if this component is a derivative.
     */
    boolean isDerivedComponent();

    /**
     * Determines if this component does not extend any parent, and therefore
     * does not represent a deviation from another component.  This is the opposite
     * of isDerivedComponent.
     *
     * @return true if this component does not have an extends_name,
     * false otherwise.
     */
    boolean isSimpleComponent();

    /**
     * Get the ID of the component that started the derivation with this object.
     */
    ComponentID getRootID();

    /**
     * Get the declared modifier for this component
     *
     * @return The modifier
     */
    Modifier getModifier();

    /**
     * @return The version number
     */
    VersionNumber getVersionNumber();

    /*
     * @return The platform
     */
    String getPlatform();

    /**
     * @return The timestamp
     */
    Date getTimeStamp();

    /**
     * @return The userId
     */
    UserID getUserID();

    /**
     * @return The visibility
     */
    Visibility getVisibility();

    /**
     * Returns the name of the the component
     *
     * @return The name
     */
    String getName();

    /**
     * Returns a description of this component
     *
     * @return The description
     */
    String getDescription();
}

package com.sun.n1.sps.model.install;

/**
 * Identifies a dependency between an installed component and
 * another installed component (identified by a reference name that is
 * assigned by the component showing the dependency).
 */
public interface Dependency {

    /**
     * The CDX reference name.
     *
     * @return The CDX reference name.
     */
    String getName();

    /**
     * The CDX InstalledComponentID that is referred to by this Dependency.
     *
     * @return The CDX InstalledComponentID that is referred to by this Dependency.
     */
    InstalledComponentID getDependeeInstalledComponentID();

    /**
     * The CDX InstalledComponentID that owns this Dependency.
     *
     * @return The CDX InstalledComponentID that owns this Dependency.
     */
    InstalledComponentID getDependantInstalledComponentID();

}

package com.sun.n1.sps.model.install;

/**
 * A component within an XML model document can have "child" components.
 * This element refers to one of those child components.
 */
public interface InstalledComponentRef {

    /**
     * The name within the containing XML model document of the child component.
     * It may contain '.' characters to indicate that the child's child's various
     * other elements.
     *
     * @return The name within the containing XML model document of the child component.

     */
    String getInstallPath();

}

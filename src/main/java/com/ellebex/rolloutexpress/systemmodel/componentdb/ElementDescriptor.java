package com.ellebex.rolloutexpress.systemmodel.componentdb;

/**
 * Describes a named element.
 */
interface ElementDescriptor {

    /**
     * Name of the element being described.
     */
    public String getName();

    public String getElementDescription();

}

package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.PluginMember;

/**
 * References to components
 */
public interface ComponentTypeRef extends PluginMember {

    /**
     * This is the ID
     */

    ComponentTypeRefID getID();

    /**
     * The simple name without qualifier.
     */

    String getSimpleName();
    
    /**
     * Get fully qualified name.
     */

    String getName();
    
    /**
     * Indent level of this reference. This interface fixes no range, so callers should not assume
     * it is non-negative.
     */
    int getIndentLevel();

    /**
     * Get typed reference to a component.
     */

    ComponentRef getComponentRef();

    /**
     * Get the description.
     */

    String getDescription();

    /**
     * Get the order.
     */

    String getOrder();

    /**
     * Get the group.
     */

    String getGroup();
    
    /*
    * Get the readonly state
    */
    boolean isReadOnly();
}

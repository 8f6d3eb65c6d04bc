/*
 * TypedSet whose toIDArray returns its members as a ComponentTypeRefID array.
 */
package com.sun.n1.sps.model.component;

import com.sun.n1.util.collections.TypedSet;

public interface ComponentTypeRefIDSet extends TypedSet {
    public ComponentTypeRefID[] toIDArray();
}

/*
 * TypedSet whose toIDArray returns its members as a SystemServiceRefID array.
 */
package com.sun.n1.sps.model.component;

import com.sun.n1.util.collections.TypedSet;

public interface SystemServiceRefIDSet extends TypedSet {
    SystemServiceRefID[] toIDArray();
}

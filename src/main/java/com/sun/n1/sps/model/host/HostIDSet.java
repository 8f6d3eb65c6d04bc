/*
 * Typed set of host IDs that can be returned as a HostID array.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.util.collections.TypedSet;

public interface HostIDSet extends TypedSet {

    /* observer */

    public HostID[] toIDArray();
}

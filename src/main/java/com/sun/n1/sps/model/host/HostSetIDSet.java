/*
 * Typed set of host set IDs that can be returned as a HostSetID array.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.util.collections.TypedSet;

public interface HostSetIDSet extends TypedSet {

    /* observer */

    public HostSetID[] toIDArray();
}

/*
 * Typed set of host search IDs that can be returned as a HostSearchID array.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.util.collections.TypedSet;

public interface HostSearchIDSet extends TypedSet {

    /* observer */

    public HostSearchID[] toIDArray();
}

/*
 * Typed set of host type IDs that can be returned as a HostTypeID array.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.util.collections.TypedSet;

public interface HostTypeIDSet extends TypedSet {

    /* observer */

    public HostTypeID[] toIDArray();
}

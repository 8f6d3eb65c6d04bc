/*
 * Marker subtype of ObjectID, adding no members, used to type host set identifiers.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.sps.model.ObjectID;

public interface HostSetID extends ObjectID {
}

/*
 * Marker subtype of ObjectID, adding no members, used to type host search identifiers.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.sps.model.ObjectID;

public interface HostSearchID extends ObjectID {
}

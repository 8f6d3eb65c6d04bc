/*
 * Marker subtype of ObjectID, adding no members, used to type folder identifiers.
 */
package com.sun.n1.sps.model.folder;

import com.sun.n1.sps.model.ObjectID;

public interface FolderID extends ObjectID {
}

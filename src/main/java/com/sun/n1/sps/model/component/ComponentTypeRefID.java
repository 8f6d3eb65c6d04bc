package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.ObjectID;

/**
 * This class represents the unique ID of a {@link ComponentTypeRef}.
 *
 */
public interface ComponentTypeRefID extends ObjectID {
}

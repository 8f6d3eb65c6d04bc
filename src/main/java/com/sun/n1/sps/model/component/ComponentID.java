package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.ObjectID;

/**
 * An ID for a Component
 */
public interface ComponentID extends ObjectID {
}

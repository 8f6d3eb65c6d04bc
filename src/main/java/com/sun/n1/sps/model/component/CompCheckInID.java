package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.ObjectID;

/**
 * Defines the ID for a check-in
 *
 */
public interface CompCheckInID extends ObjectID {
}

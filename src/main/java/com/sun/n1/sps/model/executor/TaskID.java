package com.sun.n1.sps.model.executor;

import com.sun.n1.sps.model.ObjectID;

/**
 * Unique identifier for a deployment task.
 *
 */
public interface TaskID extends ObjectID {
}

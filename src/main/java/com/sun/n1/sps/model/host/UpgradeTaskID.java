package com.sun.n1.sps.model.host;

import com.sun.n1.sps.model.ObjectID;

/**
 * Typed identifier for an upgrade task. It adds nothing to ObjectID.
 */
public interface UpgradeTaskID extends ObjectID {
}

package com.sun.n1.sps.model.user;

import com.sun.n1.sps.model.ObjectID;

/**
 * Permission ID.
 */
public interface PermissionID extends ObjectID {
}

package com.sun.n1.sps.model.user;

import com.sun.n1.sps.model.ObjectID;

/**
 * A User ID.
 */
public interface UserID extends ObjectID {
}

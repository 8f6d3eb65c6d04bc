package com.sun.n1.sps.model.user;

import com.sun.n1.sps.model.ObjectID;

/**
 * GroupID identifies a Group, which is a collection of Users.
 */
public interface GroupID extends ObjectID {
}

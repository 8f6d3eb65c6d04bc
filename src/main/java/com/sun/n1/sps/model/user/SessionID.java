package com.sun.n1.sps.model.user;

import com.sun.n1.sps.model.ObjectID;

/**
 * SessionID is an identifier for a logged in Session.
 */
public interface SessionID extends ObjectID {
}

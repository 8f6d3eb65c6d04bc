package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.ObjectID;

/**
 * An id interface
 */
public interface ComponentVariableSettingsID extends ObjectID{
}

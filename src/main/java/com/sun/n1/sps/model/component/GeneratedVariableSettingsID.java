package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.ObjectID;

/**
 * The ID interface for generated variable settings
 */
public interface GeneratedVariableSettingsID extends ObjectID{
    
}

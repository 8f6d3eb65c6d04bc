package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.ObjectID;

/**
 * ID
 * 
 */
public interface SystemServiceRefID extends ObjectID {
}

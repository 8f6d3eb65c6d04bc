package com.sun.n1.sps.model.difference;

import com.sun.n1.sps.model.ObjectID;

/**
 * <p>Difference Settings identifier.</p>.
 *
 */
public interface DifferenceSettingsID extends ObjectID {}

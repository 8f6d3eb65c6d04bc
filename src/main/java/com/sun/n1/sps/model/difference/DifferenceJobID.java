package com.sun.n1.sps.model.difference;

import com.sun.n1.sps.model.ObjectID;

/**
 * <p>Difference Job identifier.</p>.
 *
 */
public interface DifferenceJobID extends ObjectID {}

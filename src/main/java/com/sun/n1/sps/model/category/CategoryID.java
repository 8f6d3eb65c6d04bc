package com.sun.n1.sps.model.category;

import com.sun.n1.sps.model.ObjectID;

/**
 * An ID representing a category
 */
public interface CategoryID extends ObjectID {
}

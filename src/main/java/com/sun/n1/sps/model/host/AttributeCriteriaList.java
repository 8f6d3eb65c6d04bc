/*
 * Typed list of attribute criteria that can be returned as an AttributeCriteria array.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.util.collections.TypedList;

public interface AttributeCriteriaList extends TypedList {

    /* observer */

    public AttributeCriteria[] toCriteriaArray();
}

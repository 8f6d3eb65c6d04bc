/*
 * One host search criterion, exposing only the name of the attribute it refers to.
 */
package com.sun.n1.sps.model.host;

public interface AttributeCriteria {

    /* observer */

    public String getAttributeName();
}

/*
 * Host search filter with settable flags for including physical and virtual hosts, plus an
 * emptiness check.
 */
package com.sun.n1.sps.model.host;

public interface PhysicalCriteria {

    /* observer */

    public boolean getIncludePhysical();
    public void setIncludePhysical(boolean include);

    public boolean getIncludeVirtual();
    public void setIncludeVirtual(boolean include);

    public boolean isEmptyCriteria();
}

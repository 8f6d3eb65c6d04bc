package com.sun.n1.sps.model.host;

/**
 * An AppTypeCriteria provides boolean flags that indicate what Application (RA, MS,
 * or LD) the user wants to filter by in the Host search.
 * <P>
 * For example, the user may want to display all hosts that are LD servers.  If so,
 * getIncludeMS() and getIncludeRA() would both return false
 * and getIncludeLD() would return true.
 */
public interface AppTypeCriteria {

    public boolean getIncludeRA();
    public void setIncludeRA(boolean include);

    public boolean getIncludeMS();
    public void setIncludeMS(boolean include);

    public boolean getIncludeLD();
    public void setIncludeLD(boolean include);

    /**
     * A fourth flag beside RA, MS and LD, set and read independently of them.
     */
    public boolean getIncludeNone();
    public void setIncludeNone(boolean include);

    /**
     * Tells a caller whether this part of a host search filters on anything.
     */
    public boolean isEmptyCriteria();
}

package com.sun.n1.sps.model.host;

/**
 * An implementation of this interface will be returned when a user wants
 * to search for Hosts.
 */

public interface HostSearchCriteria {

    /* observer */

    public boolean matches(HostID hostID);

    /**
     * The criteria come in three parts: attributes, physical or virtual kind, and application
     * type.
     */
    public AttributeCriteriaList getAttributeCriteriaList();

    public PhysicalCriteria getPhysicalCriteria();

    public AppTypeCriteria getAppTypeCriteria();

    public boolean isEmptyCriteria();
}

package com.ellebex.rolloutexpress.event.query;

import java.util.Collection;

/**
 * Reduces the results of a main query to those resources that a user
 * is allowed to access.  Each type can define how the restricter
 * should be applied.
 *
 */
public interface CustomQueryRestricter {

    /**
     *  Restricts output from the main query to the specific user who is
     *  running the query.
     *
     *  @param inResults the output from the main query without any
     *                   restriction.
     *
     *  @return The set of results that are appropriate for the
     *          current user.
     */
    public Collection restrictOutput( Collection inResults );

}

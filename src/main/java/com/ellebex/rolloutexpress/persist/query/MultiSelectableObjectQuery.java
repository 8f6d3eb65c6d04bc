package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * A type of <code>Query</code> that is able to search for a set of
 * persistent objects, and return them as
 * {@link HasObjectID}s, or to return other specific information
 * about the result set using the {@link MultiObjectQuery}
 * interface.
 *
 */
public interface MultiSelectableObjectQuery
    extends MultiObjectQuery
{
    /**
     * Select the set of objects, and return them as
     * {@link HasObjectID}s.
     */
    public HasObjectID[] selectObjects()
        throws RPCException, PersistenceManagerException;
}

package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.regex.GlobPattern;

/**
 * A type of <code>Query</code> that is able to search for a set of
 * persistent objects and return <code>StandardObject</code>s
 * of them. This query allows for filters to be applied to certain
 * <code>StandardObject</code>-specific aspects of the object
 * (ie, visibility, description, and name).
 *
 * @see MultiObjectQueryFactory
 */
public interface MultiStandardObjectQuery
    extends MultiObjectQuery
{
    /**
     * Standard <code>ObjectOrder</code> name that specifies that the objects
     * be in ascending order by object name.
     */
    public static final String ORDERNAME_BY_NAME_ASC = "name+";
    
    /**
     * Standard <code>ObjectOrder</code> name that specifies that the objects
     * be in descending order by object name.
     */
    public static final String ORDERNAME_BY_NAME_DESC = "name-";
    
    /**
     * Get the current visibility filter, if any. This filter
     * will search for objects with that particular visibility.
     */
    public Visibility getVisibilityFilter();
    
    /**
     * Set the visibility filter.
     */
    public void setVisibilityFilter(Visibility vis);
    
    /**
     * Get the current name filter, if any. This filter will match against
     * the name of the objects.
     */
    public GlobPattern getNameFilter();
    
    /**
     * Set the name filter, which matches against the object's name
     * and selects only objects whose name matches the provided {@link
     * GlobPattern}.
     */
    public void setNameFilter(GlobPattern pattern);
    
    /**
     * Get the current description filter, if any.
     * <p>
     * The filter is a {@link GlobPattern} that will match against
     * the description of the objects.
     */
    public GlobPattern getDescriptionFilter();
    
    /**
     * Set the description filter.
     *
     * @param pattern the description filter to set. The description filter
     * is a glob pattern and will match the description of an object.
     */
    public void setDescriptionFilter(GlobPattern pattern);
    
    
    /**
     * Select the set of objects, and return a <code>StandardObject</code>
     * for each one.
     */
    public StandardObject[] selectStandardObjectView()
        throws RPCException, PersistenceManagerException;
}

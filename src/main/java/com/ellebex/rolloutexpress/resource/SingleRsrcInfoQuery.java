/*
 * Builds single-row lookups of a resource, either by name, custom parent and version or by ID. It
 * hands the condition, an optional cache name and key, and an error mapper to
 * SingleObjectQueryImpl. Callers then run selectResource to get the Resource bean, or select to
 * get it wrapped in an RsrcInfo.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleVersionedObjectByFullNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class SingleRsrcInfoQuery extends SingleObjectQueryImpl 
{
    private static final ResourceTable RT = new ResourceTable("rsrcT");

    /**
     * Passes a null custom parent ID, so this lookup only matches resources with no custom parent,
     * whatever parent the spec itself carries.
     */
    public static SingleRsrcInfoQuery bySpec(ResourceSpec inSpec, String inVersion)
    {
        return byName(inSpec.getName(), inVersion, null);
    }

    static SingleRsrcInfoQuery byName(String inName, String inVersion, ResourceID inCustomParentID)
    {
        // The name, the custom parent ID and the version must all match. An ordinary resource has
        // no custom parent, which only IS NULL matches (SQL finds no row equal to NULL).
        ConditionalExpression parent = (inCustomParentID == null)
            ? (ConditionalExpression) RT.isNull(RT.CustomParentID)
            : RT.equals(RT.CustomParentID, inCustomParentID);
        // The three tests are joined by nested ands, so a row must satisfy the name match, the
        // parent test and the version match together.
        ConditionalExpression cond = RT.and( RT.equals(RT.Name, inName), 
                                             RT.and( parent,
                                                     RT.matchesVersion(inVersion) ) );

        // If we are looking for a specific version, use the by-full-name-and-version cache.
        // Otherwise, no cache is used.

        String cacheName = null;
        CacheKey cacheKey = null;
        
        // With a null version no cache name or key is set, so both reach the constructor as null.
        if (inVersion != null)
        {
            cacheName = "byFullNameAndVersion";
            cacheKey = SingleVersionedObjectByFullNameCache.createKey(inCustomParentID, inName, inVersion);
        }

        // The error mapper is built from the name and version only, not from the custom parent ID.
        SingleObjectErrorMapper mapper = getByNameErrorMapper(inName, inVersion);

        return new SingleRsrcInfoQuery(cond, cacheName, cacheKey, mapper);
    }

    private SingleRsrcInfoQuery(ConditionalExpression inCond, String cacheName, CacheKey cacheKey, SingleObjectErrorMapper errorMapper)
    {
        super(RT, inCond, cacheName, cacheKey, errorMapper);
    }

    SingleRsrcInfoQuery(ResourceID inID)
    {
        super(RT, inID);
    }

    /**
     * Wraps the same bean that selectResource returns; exceptions from the query pass through
     * unchanged.
     */
    public RsrcInfo select() 
        throws RPCException, PersistenceManagerException
    {
        return new RsrcInfo(selectResource());
    }

    Resource selectResource()
        throws RPCException, PersistenceManagerException
    {
        return (Resource) selectBean();
    }

}

/*
 * Queries for at most one session variable descriptor, looked up by ID or by name. byName passes
 * the base class a condition on the name column, a cache name, a cache key built from the name and
 * the default error mapper. byID passes only the ID to the base constructor. select and
 * selectSummaryView both run a SessionVarDescriptorProcessor on the same table and differ only in
 * its third argument. The casts show which result type each one expects back.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Base class for individual <code>SessionVarDescriptor</code> queries (ones
 * that return just one result at most).
 */
public class SingleSessionVarDescriptorQuery extends SingleObjectQueryImpl {

  static SingleSessionVarDescriptorQuery byID(SessionVarDescriptorID id) {
    return new SingleSessionVarDescriptorQuery(id);
  }

  public static SingleSessionVarDescriptorQuery byName(String name) {
    return new SingleSessionVarDescriptorQuery(
          SessionVarDescriptorSQLOps.DEFAULT.isName(name),
          "byName",
          SingleObjectByNameCache.createKey(name),
          SingleObjectErrorMapper.DEFAULT);
  }

  //============================================================
  // public methods

  public SessionVarDescriptor select()
        throws RPCException, PersistenceManagerException
  {
    // With the third argument false the result is cast to the full SessionVarDescriptor.
    SessionVarDescriptorProcessor processor =
        new SessionVarDescriptorProcessor(getTable(), true, false);
    return (SessionVarDescriptor) select(processor); 
  }

  public SummarySessionVarDescriptor selectSummaryView() 
      throws PersistenceManagerException, RPCException {
    // With the third argument true the result is cast to the summary view,
    // SummarySessionVarDescriptor.
    SessionVarDescriptorProcessor processor =
      new SessionVarDescriptorProcessor(getTable(), true, true);
    return (SummarySessionVarDescriptor) select(processor); 
  }

  //============================================================
  // constructors
  
  private SingleSessionVarDescriptorQuery(
      ConditionalExpression condition, String cacheName,
      CacheKey cacheKey, SingleObjectErrorMapper errorMapper) 
  {
    super(SessionVarDescriptorSQLOps.DEFAULT, condition, cacheName,
          cacheKey, errorMapper);

  }

  private SingleSessionVarDescriptorQuery(SessionVarDescriptorID id)
  {
    super(SessionVarDescriptorSQLOps.DEFAULT, id);
  }

}

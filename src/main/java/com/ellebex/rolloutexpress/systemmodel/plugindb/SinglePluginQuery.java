package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class SinglePluginQuery extends SingleObjectQueryImpl { 

    /**
     * Every query built here shares one table with the alias "pluginT".
     */
    private static final PluginSQLOps TABLE
        = new PluginSQLOps("pluginT");

    public static SinglePluginQuery byName(String name) {
        // Lookups by name are cached under "byName", keyed on the name. Errors go through a mapper
        // built with the same name, so a failed lookup can report it.
        return new SinglePluginQuery(TABLE.isName(name),
            "byName",
            SingleObjectByNameCache.createKey(name),
            getByNameErrorMapper(name));
    }

    private SinglePluginQuery(ConditionalExpression whereCondition,
                             String cacheName,
                             CacheKey cacheKey,
                             SingleObjectErrorMapper errorMapper)
    {
        super(TABLE, whereCondition, cacheName, cacheKey, errorMapper);
    }

    /**
     * This package-private lookup by ID passes only the table and ID, with no cache name, key or
     * error mapper.
     */
    SinglePluginQuery(PluginID ID) {
        super(TABLE, ID);
    }

    /**
      *  Executes the select query, returning the Complete view
      *  matching the specified db criteria
      *
      * @return an <code>Plugin</code> matching the specified db criteria
      *
      * @throws RPCException
      */
    public Plugin select() throws
        RPCException, PersistenceManagerException {
        // The true argument marks a single-result processor; this returns the complete view.
        return (Plugin) select(new CompletePluginProcessor(getTable(), true));
    }

    /**
      *  Executes the select query, returning the Summary view
      *  matching the specified db criteria
      *
      * @return a <code>SummaryPlugin</code> matching the specified db criteria
      *
      * @throws RPCException
      */
    public SummaryPlugin selectSummaryView() throws 
        RPCException, PersistenceManagerException {
        // Summary views are derived from complete beans by SummaryPluginProcessor.
        return (SummaryPlugin) select(new SummaryPluginProcessor( getTable(),true));
    }

}

/*
 * Base for queries meant to find one row of a table under a where condition. It keeps the table,
 * the condition, an optional cache name and key, and an error mapper. selectExists and select
 * build the same Select and pass it, with the cache name and key, to PersistentServicesInit.
 * select also gives the processor the mapper, so not-found or too-many results get matching
 * messages. The by-ID constructor fills all of these from an object ID, and the static
 * getByNameErrorMapper methods build mappers for lookups by name, by name and version, or by
 * folder path.
 */
package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByIDCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;

public abstract class SingleObjectQueryImpl
    extends QueryImplBase
    implements SingleObjectQuery
{

    private Table mTable;
    private ConditionalExpression mWhereCondition;
    /**
     * Cache name and key stay null unless the cache constructor is used, and are passed on as they
     * are.
     */
    private String mCacheName = null;
    private CacheKey mCacheKey = null;
    private SingleObjectErrorMapper mErrorMapper = null;

    protected SingleObjectQueryImpl(Table table, ConditionalExpression whereCondition)
    {
        this (table, whereCondition, SingleObjectErrorMapper.DEFAULT);
    }
    protected SingleObjectQueryImpl(Table table, ConditionalExpression whereCondition,
                                    SingleObjectErrorMapper errorMapper)
    {
        mTable = table;
        mWhereCondition = whereCondition;
        mErrorMapper = errorMapper;
    }

    protected SingleObjectQueryImpl(Table table, ConditionalExpression whereCondition,
                                    String cacheName, CacheKey key,
                                    SingleObjectErrorMapper errorMapper)
    {
        this (table, whereCondition, errorMapper);
        mCacheName = cacheName;
        mCacheKey = key;

    }
    

    /**
     * Lookup by ID: the condition is t.ID equals the ID, the cache is "byID" with a key from
     * SingleObjectByIDCache, and the mapper's messages include the ID.
     */
    protected SingleObjectQueryImpl(Table t, ObjectID inObjectID)
    {
        this (t, Table.equals(t.ID, inObjectID),
              "byID",
              SingleObjectByIDCache.createKey(inObjectID),
              getByIDErrorMapper(inObjectID));
    }

    protected Table getTable() {  return mTable; }
    protected ConditionalExpression getWhereCondition() { return mWhereCondition; }
    protected CacheKey getCacheKey() { return mCacheKey; }
    protected String getCacheName() { return mCacheName; }

    public boolean selectExists()
        throws RPCException, PersistenceManagerException
    {
        final Select query = getSelectStatement(getTable());

        return PersistentServicesInit.executeSingleExists(
            query, getTable(), getCacheName(), getCacheKey());
    }

    protected PersistentBean selectBean()
        throws RPCException, PersistenceManagerException
    {
            // Reads the first element of the result through a BeanProcessor for this table and
            // casts it to a bean.
            return (PersistentBean) select(new BeanProcessor(getTable(), true));
    }
    protected Object select(BeanProcessor processor) throws RPCException, PersistenceManagerException
    {
        final Select query = getSelectStatement(getTable());
        // The mapper is set on the processor before the processor is handed to the query call.
        processor.setErrorMapper(mErrorMapper);
        // Only element 0 of the returned list is used.
        return PersistentServicesInit.executeSingleQuery(
                query, processor, getCacheName(), getCacheKey()).get(0);
    }
        
    protected Select getSelectStatement(Table t)
    {
        ConditionalExpression cond = getWhereCondition();
        
        // A null condition passes null to select instead of a where clause.
        return t.select (cond == null ? null : Table.where(cond) );
    }

    private static SingleObjectErrorMapper
        getByIDErrorMapper (final ObjectID ID)
    {
        return new SingleObjectErrorMapper ()
        {
            public String getNoResultsFoundCode()
            {
                return "pm.NO_RESULTS_FOR_ID";
            }
            public String getTooManyResultsFoundCode()
            {
                return "pm.TOO_MANY_RESULTS_FOR_ID";
            }
            protected Object [] getArgs(ROXMessage objectName)
            {
                return new Object [] {objectName, ID};
            }
        };
    }
    
    protected static SingleObjectErrorMapper
        getByNameErrorMapper (final String name)
    {
        return new SingleObjectErrorMapper ()
        {
            public String getNoResultsFoundCode()
            {
                return "pm.NO_RESULTS_FOR_NAME";
            }
            public String getTooManyResultsFoundCode()
            {
                return "pm.TOO_MANY_RESULTS_FOR_NAME";
            }
            protected Object [] getArgs(ROXMessage objectName)
            {
                return new Object [] {objectName, name};
            }
        };
    }
    public static SingleObjectErrorMapper
        getByNameErrorMapper (final String name, final String version)
    {
        // Without a version, the name-only codes and arguments are used.
        if (version ==  null) {
            return getByNameErrorMapper (name);
        }
            
        return new SingleObjectErrorMapper ()
        {
            public String getNoResultsFoundCode()
            {
                return "pm.NO_RESULTS_FOR_NAME_AND_VERSION";
            }
            public String getTooManyResultsFoundCode()
            {
                return "pm.TOO_MANY_RESULTS_FOR_NAME_AND_VERSION";
            }
            protected Object [] getArgs(ROXMessage objectName)
            {
                return new Object [] {objectName, name, version};
            }
        };
    }

    public static SingleObjectErrorMapper
        getByNameErrorMapper (FolderID inPathID,  String name, String version)
    {
        // Path string and name are joined with no separator added; a path string "/apps/" and name
        // "web" give "/apps/web".
        name = new StringBuffer().append( inPathID.getFullPathString() ).
            append( name ).toString();

        return getByNameErrorMapper (name, version);
    }

}

package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.cache.SingleVersionedObjectByFullNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;

/**
 * Provides a mechanism for selecting a single execution plan.
 */
public class SingleExecutionPlanQuery
  extends SingleObjectQueryImpl {
    
  /**
   * Table operations shared by every query of this class, using the alias "planT".
   */
  private static final ExecutionPlanSQLOps TABLE = new ExecutionPlanSQLOps( "planT" );
  
  /**
   * Constructs a query to retrieve an ExecutionPlan by folder, name
   * and version. The result is cached only when a version is given.
   */
  public static SingleExecutionPlanQuery byName( FolderID inPathID, 
                                                    String inName,
                                                    String inVersionName ) 
  {
      // A null folder means the root folder.
      if ( inPathID == null )
        inPathID = FolderID.ROOT_FOLDER_ID;
        
      String cacheName = null;
      CacheKey cacheKey = null;
      
      // Only lookups with a version get a cache name and key. Without a version both stay null and
      // the result is not cached.
      if ( inVersionName != null )
      {
        cacheName = "byFullNameAndVersion";
        cacheKey = SingleVersionedObjectByFullNameCache.createKey( inPathID, 
            inName, inVersionName );    
      }
        
      // The version is passed through even when null. The condition and error mapper are built
      // from the same folder, name and version.
      ConditionalExpression cond = TABLE.isFullNameAndVersion( inPathID, inName, inVersionName );    
      SingleObjectErrorMapper mapper = SingleExecutionPlanQuery.getByNameErrorMapper( inPathID, inName, inVersionName );
      return new SingleExecutionPlanQuery( cond, cacheName, cacheKey, mapper );
  }

  /**
   * Constructor intended to allow "byName..." style static factory methods
   * to construct instances of this class.
   */
  private SingleExecutionPlanQuery( ConditionalExpression whereCondition,
                                      String cacheName, CacheKey cacheKey, 
                                      SingleObjectErrorMapper errorMapper ) {
    super( TABLE, whereCondition, cacheName, cacheKey, errorMapper );  
  }

  /**
   * Package-private lookup by plan ID, with no cache name or error mapper given here.
   */
  SingleExecutionPlanQuery( ExecutionPlanID ID ) {
      super( TABLE, ID );    
  }

  /**
   * Selects the complete execution plan.
   */
  public ExecutionPlan select()
    throws RPCException, PersistenceManagerException {
        // true marks a single-result processor. The cast below relies on it mapping the row to an
        // ExecutionPlan.
        CompleteExecutionPlanProcessor processor = new CompleteExecutionPlanProcessor( getTable(), true );

        return (ExecutionPlan) select( processor );        
  }

  /**
   * Selects the summary view of the execution plan.
   */
  public SummaryExecutionPlan selectSummaryView() 
    throws RPCException, PersistenceManagerException {
  
    // Rows are turned into summary views by this processor's mapObject.
    SummaryExecutionPlanProcessor processor = new SummaryExecutionPlanProcessor( getTable(), true );
      
    return (SummaryExecutionPlan) select( processor );        
  }
}

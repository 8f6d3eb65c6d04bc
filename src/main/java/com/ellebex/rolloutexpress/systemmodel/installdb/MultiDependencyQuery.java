package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Summary:
 *
 * Provides a mechanism for querying for multiple
 * Dependencies 
 *
 * 
 */
public class MultiDependencyQuery extends MultiObjectQueryImpl
{

    /** our datatype-specific sql gen helper */
    private static final DependencySQLOps TABLE =
                                            new DependencySQLOps("depT");

    // attributes to filter by
    /** the dependency name to filter by */
    String mNameFilter;

    /**
     * @return
     *      A multi-query that will return all Dependencies created by the
     *      given InstalledComponentID.
     */
    public static MultiDependencyQuery 
                            byDependenciesCreatedBy(InstalledComponentID dependantComponentID)
    {
        // Matches dependencies where the given component is the dependant side.
        MultiDependencyQuery result = new MultiDependencyQuery( 
                                                TABLE.isDependantInstallComponentID(dependantComponentID) );
        // Every factory here sorts by name ascending; a caller may replace the order through
        // setObjectOrder.
        result.setObjectOrder(DependencyOrder.BY_NAME_ASC);
        return result;
    }

    /**
     * @return
     *      A multi-query that will return all Dependencies on the
     *      given InstalledComponentID.
     */
    public static MultiDependencyQuery 
                            byDependantsOf(InstalledComponentID dependeeComponentID)
    {
        // Matches dependencies where the given component is the dependee side.
        MultiDependencyQuery result = new MultiDependencyQuery( 
                                                TABLE.isDependeeInstallComponentID(dependeeComponentID) );
        result.setObjectOrder(DependencyOrder.BY_NAME_ASC);
        return result;
    }

    /**
     * @return
     *      A multi-query that will return all Dependencies created by the
     *      given InstalledComponentIDs.
     */
    static MultiDependencyQuery byDependenciesCreatedBy(InstalledComponentID[] dependantComponentIDs)
    {
        // The array variants are package-private and match any of the given IDs.
        MultiDependencyQuery result = new MultiDependencyQuery( 
                                                TABLE.isDependantInstallComponentIDs(dependantComponentIDs) );
        result.setObjectOrder(DependencyOrder.BY_NAME_ASC);
        return result;
    }
    
    /**
     * @return
     *      A multi-query that will return all Dependencies on the
     *      given InstalledComponentIDs.
     */
    static MultiDependencyQuery byDependantsOf(InstalledComponentID[] dependeeComponentIDs)
    {
    	MultiDependencyQuery result = new MultiDependencyQuery( 
                                                 TABLE.isDependeeInstallComponentIDs(dependeeComponentIDs) );
    	result.setObjectOrder(DependencyOrder.BY_NAME_ASC);
        return result;
    }
       
    private MultiDependencyQuery(ConditionalExpression condition)
    {
        // Passing DependencyOrder.FACTORY ties this query to DependencyOrder's constants.
        super(TABLE, condition, DependencyOrder.FACTORY);
    }
    
    public String getNameFilter()
    {
        return mNameFilter;
    }

    /**
     * Filters the returned Dependencies to only those that
     * match <code>nameFilter</code>.
     * @param nameFilter - the dependency name to match
     */
    public void setNameFilter(String nameFilter)
    {
        mNameFilter = nameFilter;
    }

    public void setObjectOrder(ObjectOrder order)
    {
        // Any order that is not a DependencyOrder fails here with a ClassCastException.
        super.setObjectOrder((DependencyOrder)order);
    }
   
    public Dependency[] select()
        throws RPCException, PersistenceManagerException
    {
        // The class is passed so the result can be cast to Dependency[].
        return (Dependency[])select(
                new DependencyBeanProcessor(getTable(), false),
                Dependency.class);
    }
    
    /**
     * Complete the given query before passing on to persist
     */
    protected void addFilterCondition(QueryContext ctx)
        throws RPCException, PersistenceManagerException
    {
        // The base condition is added first; the name filter is then ANDed onto it.
        super.addFilterCondition(ctx);

        // apply the name filter
        DependencySQLOps t = (DependencySQLOps) getTable();

        // A null filter means no name restriction. Otherwise only dependencies whose name equals
        // the filter are returned.
        if (getNameFilter() != null)
        {
            ctx.addAndWhereCondition(t.equalsName(getNameFilter()));
        }
    }
 
    static MultiDependencyQuery byIDs(DependencyID[] ids)
    {
    	// Unlike the factories above, an ID-based query gets no explicit order.
    	return new MultiDependencyQuery(ids);
    }
    
    private MultiDependencyQuery(DependencyID[] IDs)
    {
        super(TABLE,IDs, DependencyOrder.FACTORY);
    }

}

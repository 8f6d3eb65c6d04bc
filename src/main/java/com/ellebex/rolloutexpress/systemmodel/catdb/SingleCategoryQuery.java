/*
 * Loads one category, either by exact name through the public byName factory or by ID through a
 * package-private constructor. Both use a shared table aliased catT, and select runs the base
 * query with a processor flagged for a single result, then casts the result to Category.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectErrorMapper;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Query class for loading a single <code>Category</code> object.
 *
 * usage:<br>
 * <code>
 * SingleCategoryQuery query = SingleCategoryQuery.byName(myCategoryName);
 * Category category = query.select();
 * System.out.println(category.getName());
 * </code>
 *
 * @see com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl
 * @see Category
 */
public class SingleCategoryQuery extends SingleObjectQueryImpl {
    
    /**
     * Shared across every instance; MultiCategoryQuery keeps its own table with the same alias.
     */
    private static final CategorySQLOps TABLE = new CategorySQLOps("catT"); 
    
    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////// constructors /////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    
    public static SingleCategoryQuery byName(String name) {
        // Passes the same name to getByNameErrorMapper, which supplies the error mapper for this
        // lookup.
        return new SingleCategoryQuery(TABLE.isName(name),
                                       getByNameErrorMapper(name));
    }
    
    private SingleCategoryQuery(ConditionalExpression whereCondition,
                             SingleObjectErrorMapper errorMapper) {
        super(TABLE, whereCondition, errorMapper);
    }
    
    SingleCategoryQuery(CategoryID ID) {
        // ID lookups pass no error mapper of their own.
        super(TABLE, ID);
    }
    
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////  Methods  /////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    
    public Category select()
    	throws RPCException, PersistenceManagerException {
        // The true flag marks single-result mode; the base select returns an Object that is cast
        // here.
        return (Category)select(new CategoryProcessor(getTable(), true));
    }
    
}

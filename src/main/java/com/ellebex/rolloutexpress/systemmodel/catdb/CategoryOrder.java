package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Enumerates available ordering options by which a list of {@link Category} 
 * objects may be returned.  To request a list of {@link Category} objects
 * in some order, call {@link MultiCategoryQuery#setObjectOrder} while 
 * populating a {@link MultiCategoryQuery} object, and specify which 
 * <code>BY_XXX</code> order you desire as the only argument.
 * 
 */
public abstract class CategoryOrder extends ObjectOrder {
    /**
     * Declared before the constants because static fields initialise in textual order; placed
     * later, the constants would register with a null factory.
     */
    public static final ObjectOrderFactory FACTORY =
        new ObjectOrderFactory();
    
    /**
     * Order by the category name, ascending.
     */
    public static final CategoryOrder BY_NAME_ASC =
        new CategoryOrder("name+") {

            // Each constant supplies only the SQL ordering on the category table; table lookup
            // happens once in the shared method below.
            protected OrderByList getOrderByList(
                CategorySQLOps table, QueryContext ctx) {
                return table.orderByNameAsc(ctx);
            }
        };
        
    /**
     * Order by the category name, descending.
     */
    public static final CategoryOrder BY_NAME_DESC =
        new CategoryOrder("name-") {

            protected OrderByList getOrderByList(
                CategorySQLOps table, QueryContext ctx) {
                return table.orderByNameDesc(ctx);
            }
        };
    
    /**
     * Private, so the constants in this class are the only category orders.
     */
    private CategoryOrder(String name) {
        super(name, FACTORY);
    }
    
    protected OrderByList getOrderByList(QueryContext ctx) {
        // The query context must already hold a CategorySQLOps table, or this cast fails.
        CategorySQLOps table = (CategorySQLOps)
            ctx.getTableOfType(CategorySQLOps.class);
        return getOrderByList(table, ctx);
    }
    
    protected abstract OrderByList getOrderByList(
        CategorySQLOps table, QueryContext ctx);
}

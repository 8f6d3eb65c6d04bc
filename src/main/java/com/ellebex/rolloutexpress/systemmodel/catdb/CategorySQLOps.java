/*
 * Builds the SQL pieces that category queries use on the category table: where-conditions on name,
 * ID and description, and orderings by name. Query classes create it with an alias, and
 * CategoryOrder reaches it through the query context to pick an ordering.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.util.regex.GlobPattern;

class CategorySQLOps extends CategoryImplTable {
    
    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////  Constructors  //////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    
    public CategorySQLOps(String alias) {
        super(alias);
    }
    
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////  Methods  /////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    
    public Table instance() {
        // Returns the shared instance built with a null alias, not this object.
        return DEFAULT;
    }

    public Table instance(String alias) {
        // Gives a fresh copy bound to the given alias.
        return new CategorySQLOps(alias);
    }
    
    public ConditionalExpression isName(String name) {
        return equals(Name, name);
    }
    
    public ConditionalExpression inIDs(CategoryID[] IDs) {
        // MultiCategoryQuery wraps this in not() to exclude the listed IDs.
        return emptyIn(ID, rList(IDs));
    }
    
    public ConditionalExpression likeName(GlobPattern name) {
        // The name and description glob filters both go through likeLower, and each is added only
        // when the query's filter is non-null.
        return likeLower(Name, name);
    }
    
    public ConditionalExpression likeDescription(GlobPattern desc) {
        return likeLower(Description, desc);
    }
    
    public OrderByList orderByNameAsc(QueryContext ctx) {
        // The context is not used, and both orderings depend only on the name column.
        return dictOrderAsc(Name);
    }
    
    public OrderByList orderByNameDesc(QueryContext ctx) {
        return dictOrderDesc(Name);
    }

    
    //////////////////////////////////////////////////////////////////////////
    ////////////////////////// private constructors /////////////////////////
    //////////////////////////////////////////////////////////////////////////
     private CategorySQLOps () { this(null); }

     //////////////////////////////////////////////////////////////////////////
     //////////////////////////////  Members  /////////////////////////////////
     //////////////////////////////////////////////////////////////////////////
     public static final CategorySQLOps DEFAULT = new CategorySQLOps();
    
}

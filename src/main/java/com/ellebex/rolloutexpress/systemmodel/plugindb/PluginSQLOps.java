/*
 * Builds the WHERE conditions and ORDER BY lists for plugin queries, using the Name, ID and
 * MenuOrder columns of the inherited plugin table. A single shared unaliased instance serves
 * callers that need no alias, and instance(aliasName) creates an aliased copy for other queries.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

class PluginSQLOps extends PluginImplTable{ 

    //
    //  Table constructor
    //
    public PluginSQLOps(String aliasName) { 
        super(aliasName); 
    }

    //
    //  Default unaliased table instance
    //
    private PluginSQLOps() { 
        // A null alias gives the unaliased form used by DEFAULT.
        this(null); 
    }

    //
    //  Default static instance of the table class
    //
    public static final PluginSQLOps DEFAULT = new PluginSQLOps();

    //
    //  Methods to instantiate a default or alias instance.
    //
    public Table instance() { 
        // Returns the shared instance rather than a new object on each call.
        return DEFAULT; 
    }
    public Table instance(String aliasName) { 
        return new PluginSQLOps(aliasName); 
    }

    public ConditionalExpression isName(String name) { 
        return equals(Name, name); 
    }
    public ConditionalExpression inIDs(PluginID[] IDs) { 
        return emptyIn(ID, rList(IDs)); 
    }

    public OrderByList orderByNameAsc(QueryContext ctx) {
        return dictOrderAsc(Name);
    }

    public OrderByList orderByMenuOrderAsc(QueryContext ctx) {
        OrderByList oList = dictOrderAsc(MenuOrder);
        // Adds Name as a second sort key, so two plugins both at menu order 3 are ordered by name.
        oList.add(orderByNameAsc(ctx));
        return oList;
    }

}

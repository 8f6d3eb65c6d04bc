/*
 * Maps PluginDependencyLink objects to a link table with ParentID and ChildID columns; one shared
 * unaliased instance serves instance(), and instance(String) builds aliased copies.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PluginDependencyLinkTable extends LinkTable {

    // Columns

    transient public final IDColumn ParentID = new IDColumn(this, "ParentID");

    transient public final IDColumn ChildID  = new IDColumn(this, "ChildID");


    // Accessors for columns

    public IDColumn cParentID() { return ParentID; }

    public IDColumn cChildID()  { return ChildID;  }




    // Constructors / Factory Methods

    public static final PluginDependencyLinkTable DEFAULT =  new PluginDependencyLinkTable();


    public PluginDependencyLinkTable(String inAliasName) {
        super (inAliasName);

        // Add columns to table map
        addColumn(ParentID);
        // Both columns are registered in every constructor, so aliased tables carry the same
        // columns as DEFAULT.
        addColumn(ChildID);
    }

    /**
     * DEFAULT uses this with a null alias.
     */
    private PluginDependencyLinkTable() { this(null); }


    public PluginDependencyLink retrieveObject(ResultSet inRS)
              throws ClassMapException, SQLException {
        // The cast holds only while getJavaClass names PluginDependencyLink as the mapped class.
        return (PluginDependencyLink) retrieveObjectFrom(inRS);
    }


    //**********************************************************************
    // implementation of Table

    public Table instance() {
        // Returns the shared DEFAULT each time instead of creating a new table.
        return DEFAULT;
    }
    public Table instance(String inAliasName) {
        return new PluginDependencyLinkTable(inAliasName);
    }

    public Class getJavaClass() {
        return PluginDependencyLink.class;
    }
}

/*
 * Describes the CategoryImpl mapping for the query builder as a table with Name and Description
 * string columns. DEFAULT is the instance with no alias, and instance(alias) makes aliased copies
 * so one query can refer to the table more than once. retrieveObject turns the current result-set
 * row into a CategoryImpl through the base class's retrieveObjectFrom.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CategoryImplTable
    extends Table
{

    public Class getJavaClass() {
        return CategoryImpl.class;
    }
    
    /**
     * The column objects are public fields, and also reachable through cName and cDescription, so
     * query code can name them directly.
     */
    public final transient StringColumn Name = new StringColumn(this, "Name");
    public StringColumn cName ()
        {
        return this.Name;
    }

    public final transient StringColumn Description = new StringColumn(this, "Description");
    public StringColumn cDescription ()
        {
        return this.Description;
    }

    public CategoryImplTable (String inAlias)
        {
        super(inAlias);
        // The columns are registered in the constructor, so every aliased instance carries the
        // same two columns.
        addColumn(Name);
        addColumn(Description);
    }

    /**
     * The default instance for this table.
     */
    public static final CategoryImplTable DEFAULT = new CategoryImplTable();

    /**
     * Constructs a table using the default alias.
     */
    private CategoryImplTable ()
        {
        // A null alias marks the default instance.
        this(null);
    }

    public CategoryImpl retrieveObject (ResultSet inRS) throws ClassMapException, SQLException
        {
        // Reads the row the ResultSet currently points at and casts the mapped object to
        // CategoryImpl.
        return (CategoryImpl) retrieveObjectFrom(inRS);
    }

            
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // MUST-IMPLEMENTs
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public Table instance() {
        return DEFAULT;
    }
    
    public Table instance(String inAlias) {
        return new CategoryImplTable(inAlias);
    }
}

/*
 * Describes the query-builder table behind session var descriptor beans: its three columns, Name,
 * Secure and Description, are created as fields and registered with the base Table in the
 * constructor. DEFAULT is the instance with no alias, instance(alias) builds aliased copies, and
 * retrieveObject turns the current result-set row into a SessionVarDescriptorImpl.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Object table for SessionVarDescriptorImpls
 */
public class SessionVarDescriptorImplTable extends Table {
    private static final long serialVersionUID = 5943090051899428556L;

    /*-----------------------------------------------------------------------
     * Columns
     *-----------------------------------------------------------------------*/

    public final transient StringColumn  Name = new StringColumn(this, "Name");
    /**
     * Each column is bound to this table instance, so an aliased table gets its own column
     * objects.
     */
    public final transient BooleanColumn Secure = new BooleanColumn(this, "Secure");
    public final transient StringColumn  Description = new StringColumn(this, "Description");

    /** Returns column Name of this table */
    public StringColumn cName() {
        return Name;
    }

    /** Returns column Secure of this table */
    public BooleanColumn cSecure() {
        return Secure;
    }

    /** Returns column Description of this table */
    public StringColumn cDescription() {
        return Description;
    }

    /*-----------------------------------------------------------------------
     * Default table services and constructors
     *-----------------------------------------------------------------------*/
    public static final SessionVarDescriptorImplTable DEFAULT 
        = new SessionVarDescriptorImplTable();
    /**
     * Names the bean class that rows of this table are mapped to.
     */
    public Class getJavaClass() {
        return SessionVarDescriptorImpl.class;
    }
    public SessionVarDescriptorImplTable(String alias) {
        super(alias);
        // Field initializers have already run after super(alias), so the columns added here are
        // never null.
        addColumn(Name);
        addColumn(Secure);
        addColumn(Description);
    }

    /** use instance(alias) instead */
    private SessionVarDescriptorImplTable() { this(null); }

    /**
     * Casts whatever retrieveObjectFrom builds from the row inRS points at.
     */
    public SessionVarDescriptorImpl retrieveObject(ResultSet inRS) throws ClassMapException, java.sql.SQLException { return (SessionVarDescriptorImpl)retrieveObjectFrom(inRS); }
    /**
     * Returns the one shared instance, not a new table.
     */
    public Table instance() { return DEFAULT; }
    /**
     * Each call builds a fresh table with its own columns under the given alias.
     */
    public Table instance(String alias) { return new SessionVarDescriptorImplTable(alias); }
}

/*
 * Describes the database table behind HostSearchImpl to the query builder. Each final field is a
 * typed column bound to this table, and the constructor registers all nine columns under an
 * optional alias. retrieveObject turns a result-set row back into a HostSearchImpl. The shared
 * DEFAULT instance has no alias, while instance(alias) builds a fresh aliased table so one query
 * can use it more than once.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StandardObjectTable;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

public class HostSearchImplTable extends Table
    implements StandardObjectTable {
    private static final long serialVersionUID = 1548784990000932870L;

    /**
     * The columns are transient, so Java serialization of the table skips them; each names its
     * database column by the string passed here.
     */
    public final transient BooleanColumn
        IncludeMS = new BooleanColumn(this, "IncludeMS");
    public final transient StringColumn
        Description = new StringColumn(this, "Description");
    public final transient IDColumn
        PluginID = new IDColumn(this, "PluginID");
    public final transient BooleanColumn
        IncludeLD = new BooleanColumn(this, "IncludeLD");
    public final transient BooleanColumn
        IncludeNone = new BooleanColumn(this, "IncludeNone");
    public final transient BooleanColumn
        IncludePhysical = new BooleanColumn(this, "IncludePhysical");
    public final transient BooleanColumn
        IncludeRA = new BooleanColumn(this, "IncludeRA");
    public final transient StringColumn
        Name = new StringColumn(this, "Name");
    public final transient BooleanColumn
        IncludeVirtual = new BooleanColumn(this, "IncludeVirtual");

    /** The default instance of this query table. */
    public static final HostSearchImplTable
            DEFAULT = new HostSearchImplTable();


    // Types
    public Class getJavaClass() {
        // Rows read through this table are materialized as HostSearchImpl, which is what the cast
        // in retrieveObject expects.
        return HostSearchImpl.class;
    }


    public BooleanColumn cIncludeMS() {
        return IncludeMS;
    }

    public StringColumn cDescription() {
        return Description;
    }

    public IDColumn cPluginID() {
        return PluginID;
    }


    public BooleanColumn cIncludeLD() {
        return IncludeLD;
    }

    public BooleanColumn cIncludeNone() {
        return IncludeNone;
    }

    public BooleanColumn cIncludePhysical() {
        return IncludePhysical;
    }

    public BooleanColumn cIncludeRA() {
        return IncludeRA;
    }

    public StringColumn cName() {
        return Name;
    }

    public BooleanColumn cIncludeVirtual() {
        return IncludeVirtual;
    }

    /** Creates a new instance of HostSearchImplTable. */
    public HostSearchImplTable(String alias) {

        // The column fields are already set when super returns, because instance initializers run
        // right after the superclass constructor, so every addColumn below receives a non-null
        // column.
        super(alias);


        addColumn(IncludeMS);

        addColumn(Description);

        addColumn(PluginID);


        addColumn(IncludeLD);

        addColumn(IncludeNone);

        addColumn(IncludePhysical);

        addColumn(IncludeRA);

        addColumn(Name);

        addColumn(IncludeVirtual);
    }

    /**
     * Used only to build DEFAULT, with a null alias.
     */
    private HostSearchImplTable() {
        this(null);
    }

	/**
	 * Retrieves a persistent object from the current position of
     * the specified ResultSet.
     */
    public HostSearchImpl retrieveObject(
            ResultSet inRS) throws ClassMapException,
                                   SQLException {
        // Reads the row at the result set's current position, so the cursor must already be on a
        // row; a mapped object that is not a HostSearchImpl fails the cast with
        // ClassCastException.
        return (HostSearchImpl) retrieveObjectFrom(inRS);
    }




    // Members from StandardObjectTable
    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String alias) {
        // Each call builds a new table, so two uses of the table under different aliases get
        // separate column objects.
        return new HostSearchImplTable(alias);
    }
}

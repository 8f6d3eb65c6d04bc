package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class used to map a Difference into the database.
 */
public class DifferenceTable extends Table {
    private static final long serialVersionUID = -5633196790647121064L;

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    /**
     * Type of difference
     */
    public final transient IntColumn Type =
            new IntColumn(this, "Type");
    /**
     * Order index in a directory of this type of difference. Used to
     * determine which difference or values appear where in a list, since
     * certain types of differences (files and directories) get reported
     * in combination.
     */
    public final transient IntColumn DestOrder =
            new IntColumn(this, "DestOrder");
    /**
     * The "true" class... the table used for the destination value if
     * that value is indeed a BLOB.  Otherwise, the class used to stringify
     * the values, if they are to be stored as text.
     */
    public final transient StringColumn TrueClass =
            new StringColumn(this, "TrueClass");
    /**
     * A string identifier for this difference.  For content, like files,
     * directories, drivers, registry keys, and ROX modules, the table group
     * name.  For XML nodes, the XML path.  For unkowns, the str8 key
     */
    public final transient StringColumn Identifier =
            new StringColumn(this, "Identifier");
    /**
     * Order index in a directory. Used to determine which difference or
     * values appear where in a list.
     */
    public final transient IntColumn SourceOrder =
            new IntColumn(this, "SourceOrder");
    /**
     * If the source value is stringified, this holds its value. Otherwise
     * it is a reference to it.
     */
    public final transient StringColumn SourceVal =
            new StringColumn(this, "SourceVal");
    /**
     * If the dest value is stringified, this holds its' value. Otherwise
     * it is a reference to it.
     */
    public final transient StringColumn DestVal =
            new StringColumn(this, "DestVal");

    //-------------------------------------------------------------------------
    // Construction
    //-------------------------------------------------------------------------

    public static final DifferenceTable DEFAULT = new DifferenceTable();

    //-------------------------------------------------------------------------
    // Interface referenced by impl constructor
    //-------------------------------------------------------------------------

    public Class getJavaClass() {
        return Difference.class;
    }

    //-------------------------------------------------------------------------
    // Interface usesd for access via code object
    //-------------------------------------------------------------------------

    public IntColumn cType() {
        return Type;
    }

    public IntColumn cDestOrder() {
        return DestOrder;
    }

    public StringColumn cTrueClass() {
        return TrueClass;
    }

    public StringColumn cIdentifier() {
        return Identifier;
    }

    public IntColumn cSourceOrder() {
        return SourceOrder;
    }

    public StringColumn cSourceVal() {
        return SourceVal;
    }

    public StringColumn cDestVal() {
        return DestVal;
    }

    //-------------------------------------------------------------------------
    // Static cons
    //-------------------------------------------------------------------------

    /**
     * Constructor that may hook up aliases
     */
    public DifferenceTable(String alias) {
        // A null alias gives the unaliased table that DEFAULT uses. Column fields are initialized
        // after super() returns and before the addColumn calls, so none of them is null when
        // registered.
        super(alias);
        // Columns are registered in this order; every column meant to be mapped must be added
        // here.
        addColumn(Type);
        addColumn(DestOrder);
        addColumn(TrueClass);
        addColumn(Identifier);
        addColumn(SourceOrder);
        addColumn(SourceVal);
        addColumn(DestVal);
    }

    /**
     * Creates the default, unaliased table.
     */
    private DifferenceTable() {
        // This is private, so DEFAULT is the only unaliased instance.
        this(null);
    }

    //-------------------------------------------------------------------------
    // General stuff
    //-------------------------------------------------------------------------

    public Difference retrieveObject(ResultSet inRS)
            throws ClassMapException, java.sql.SQLException {
        // The cast assumes the row maps to a Difference; any other mapped class throws
        // ClassCastException.
        return (Difference) retrieveObjectFrom(inRS);
    }

    public Table instance() {
        // This always returns the shared DEFAULT instance, while instance(String) builds a new
        // table on every call.
        return DEFAULT;
    }

    public Table instance(String inAlias) {
        return new DifferenceTable(inAlias);
    }

}

package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table mapping for the persistent <tt>TargetImpl</tt>.
 *
 */
public class TargetImplTable extends Table {
    private static final long serialVersionUID = -5198346006460954221L;

    //*************************************************************************
    // Columns
    //*************************************************************************

    /** Current host ID to which this this target is mapped */
    public final transient IDColumn CurrentHostID = new IDColumn(this, "CurrentHostID");

    /** Initial host ID, to which this this target was originially mapped */
    public final transient IDColumn InitialHostID = new IDColumn(this, "InitialHostID");

    /** Physical host ID, to which this this target is currently associated */
    public final transient IDColumn PhysicalHostID = new IDColumn(this, "PhysicalHostID");

    /**
     * Instance of table
     */
    public static final TargetImplTable DEFAULT = new TargetImplTable();

    /**
     * The java class associated with this persistent-bean class map.
     *
     * @return the java class associated with this persistent-bean class map.
     */
    public Class getJavaClass() {
        return TargetImpl.class;
    }

    public IDColumn cCurrentHostID() {
        return CurrentHostID;
    }

    public IDColumn cInitialHostID() {
        return InitialHostID;
    }

    public IDColumn cPhysicalHostID() {
        return PhysicalHostID;
    }


    /**
     * Creates a table for TargetImplTables
     */
    public TargetImplTable(String alias) {
        super(alias);
        // Every instance registers the same three columns, whatever its alias.
        addColumn(CurrentHostID);
        addColumn(InitialHostID);
        addColumn(PhysicalHostID);

    }

    /**
     * A null alias gives the unaliased table used for DEFAULT.
     */
    private TargetImplTable() {
        this(null);
    }

    //*************************************************************************
    // Methods
    //*************************************************************************

    /**
     * Instantiate a single object from this table based upon current row
     * in a <tt>ResultSet</tt>.
     *
     * @param inRS the <tt>ResultSet</tt> containing a row to instantiate
     *             the object from.
     * @return a single object based upon the current row from the specified
     *         <tt>ResultSet</tt>.
     *
     * @throws ClassMapException if a persistence or type conversion error occurs.
     */
    public TargetImpl retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (TargetImpl) retrieveObjectFrom(inRS);
    }

    /**
     * The no-argument form always returns the shared DEFAULT. The alias form builds a fresh table,
     * as needed when the same table appears twice in one query.
     */
    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String alias) {
        return new TargetImplTable(alias);
    }
}

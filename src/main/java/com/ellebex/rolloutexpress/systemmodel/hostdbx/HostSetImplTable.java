package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StandardObjectTable;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This table maps HostSetImpl rows to four columns: IsSupported, Description, PluginID and Name.
 */
public class HostSetImplTable extends Table
        implements StandardObjectTable {
    private static final long serialVersionUID = 7616669964825326893L;

    public final transient BooleanColumn IsSupported =
            new BooleanColumn(this, "IsSupported");
    public final transient StringColumn Description =
            new StringColumn(this, "Description");
    public final transient IDColumn PluginID =
            new IDColumn(this, "PluginID");
    public final transient StringColumn Name =
            new StringColumn(this, "Name");

    /**
     * The shared instance is built with a null alias.
     */
    public static final HostSetImplTable DEFAULT = new HostSetImplTable();

    public Class getJavaClass() {
        return HostSetImpl.class;
    }

    public BooleanColumn cIsSupported()
    {
        return IsSupported;
    }

    public StringColumn cDescription()
    {
        return Description;
    }

    public IDColumn cPluginID()
    {
        return PluginID;
    }

    public StringColumn cName()
    {
        return Name;
    }

    /**
     * Creates a new instance of the HostSetImpl table
     * instance aliased as the specified name.
     *
     * @param tableName  the name of this table in a given query.
     */
    public HostSetImplTable(String tableName) {
        super(tableName);
        // Each column must be registered with the table before it can be used in queries.
        addColumn(IsSupported);
        addColumn(Description);
        addColumn(PluginID);
        addColumn(Name);
    }

    private HostSetImplTable() {
        this(null);
    }

    /**
     * Retrieves the current row from the specified result
     * set as an object of this class.  The data is retrieved
     * assuming that the columns in this table have all
     * been selected.
     */
    public HostSetImpl retrieveObject(ResultSet inRS)
            throws ClassMapException, SQLException {
        // This assumes every column of this table was selected. Otherwise retrieval cannot fill
        // the object.
        return (HostSetImpl) retrieveObjectFrom(inRS);
    }

    /**
     * Returns the standard instance of this table.
     */
    public Table instance() {
        return DEFAULT;
    }

    /**
     * Creates a new instance of the table with the specified alias.
     *
     * @param alias the name of this table in a query.
     */
    public Table instance(String alias) {
        return new HostSetImplTable(alias);
    }

}

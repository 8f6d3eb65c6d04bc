/*
 * Maps AppInstanceImpl to a query-builder table with one typed column per persisted field. The
 * constructor creates each column against this table and registers it, and the same column objects
 * are reachable through public fields and c-prefixed accessors. Callers get the shared unaliased
 * DEFAULT from instance(), or a new table under an alias from instance(String). retrieveObject
 * turns a result-set row into an AppInstanceImpl.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table mapping for <code>AppInstanceImpl</code>.
 */
public class AppInstanceImplTable
    extends Table
{

    public Class getJavaClass()
    {
        return com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceImpl.class;
    }



    /**
     * Each column field is final and set exactly once in the constructor; its accessor returns
     * that same object.
     */
    public transient final EnumColumn Type;
    public EnumColumn cType() { return Type; }

    public transient final EnumColumn ConnectionType;
    public EnumColumn cConnectionType() { return ConnectionType; }

    public transient final IDColumn HostID;
    public IDColumn cHostID() { return HostID; }

    public transient final IntColumn Port;
    public IntColumn cPort() { return Port; }

    public transient final IDColumn ParentID;
    public IDColumn cParentID() { return ParentID; }

    /**
     * IPAddress holds the address as an int and IPAddressString as text;
     * AppInstanceImpl.setRoxAddress sets both from one RoxAddress.
     */
    public transient final IntColumn IPAddress;
    public IntColumn cIPAddress() { return IPAddress; }

    public transient final StringColumn Parameters;
    public StringColumn cParameters() { return Parameters; }

    public transient final StringColumn IPAddressString;
    public StringColumn cIPAddressString() { return IPAddressString; }

    public AppInstanceImplTable(String alias)
    {
        super(alias);

        // Each column is created with this table as owner and then passed to addColumn; a column
        // that skips addColumn is not registered with the table.
        Type = new EnumColumn(this, "Type");
        addColumn(Type);
        ConnectionType = new EnumColumn(this, "ConnectionType");
        addColumn(ConnectionType);
        HostID = new IDColumn(this, "HostID");
        addColumn(HostID);
        Port = new IntColumn(this, "Port");
        addColumn(Port);
        ParentID = new IDColumn(this, "ParentID");
        addColumn(ParentID);
        IPAddress = new IntColumn(this, "IPAddress");
        addColumn(IPAddress);
        Parameters = new StringColumn(this, "Parameters");
        addColumn(Parameters);
        IPAddressString = new StringColumn(this, "IPAddressString");
        addColumn(IPAddressString);

    }

    // constructor is private, use DEFAULT instead, or .instance() / .instance(String alias)
    private AppInstanceImplTable()
    {
        // Passes a null alias; the shown code calls it only to build DEFAULT.
        this(null);
    }

    public AppInstanceImpl retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        // Narrows the result of retrieveObjectFrom, so a row that yields any other type throws
        // ClassCastException.
        return (AppInstanceImpl)retrieveObjectFrom(inRS);
    }

    public Table instance()
    {
        // Every unaliased caller shares this one instance, while each aliased call below builds a
        // new table with its own columns.
        return DEFAULT;
    }

    public Table instance(String alias)
    {
        return new AppInstanceImplTable(alias);
    }

    public static final AppInstanceImplTable DEFAULT = new AppInstanceImplTable();
}

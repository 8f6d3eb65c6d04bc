package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Link table holding a ParentID column for the snapshot and a ChildID column for the host.
 */
public class SnapshotToHostLinkTable extends LinkTable
{
    private static final long serialVersionUID = 2722759491156681081L;

    /**
     * Both columns are initialized before the constructor body runs, so addColumn receives built
     * column objects.
     */
    public final transient IDColumn ParentID = new IDColumn(this,
              "ParentID");
    public final transient IDColumn ChildID = new IDColumn(this,
              "ChildID");

    public Class getJavaClass() {
      return SnapshotToHostLink.class;
    }

    public IDColumn cChildID() {return ChildID;}
    public IDColumn cParentID() {return ParentID;}

    public SnapshotToHostLinkTable(String alias)
    {
      super(alias);
      // Registers ParentID and ChildID, the two columns the link operations read and filter on.
      addColumn(ParentID);
      addColumn(ChildID);
    }

    private SnapshotToHostLinkTable() {
    this(null);
    }

    public SnapshotToHostLink retrieveObject(ResultSet inRS)
      throws ClassMapException, SQLException
    {
      // The cast assumes rows of this table map to SnapshotToHostLink.
      return (SnapshotToHostLink)retrieveObjectFrom(inRS);
    }

    /**
     * Shared default instance of this table.
     */
    public static final SnapshotToHostLinkTable DEFAULT = new SnapshotToHostLinkTable();

    /**
     * Returns the DEFAULT instance.
     */
    public Table instance() {return DEFAULT;}

    /**
     * Creates a new instance of this table for
     * use in a query.
     * @param alias alias to assign or null for no
     * alias.
     */
    public Table instance(String alias) 
    {
      // Each call builds a new table with its own alias, unlike instance(), which shares DEFAULT.
      return new SnapshotToHostLinkTable(alias);
    }
}

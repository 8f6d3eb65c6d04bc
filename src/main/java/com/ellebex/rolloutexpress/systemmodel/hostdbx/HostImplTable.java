/*
 * Maps the HostImpl class onto a query-builder table by giving each persisted field a typed column
 * handle. The constructor binds every handle to the instance being built and registers it with
 * addColumn, and public fields plus c-prefixed accessors expose those handles. A single unaliased
 * DEFAULT serves ordinary queries, while instance(String) builds aliased copies so one query can
 * use the table more than once. retrieveObject reads a row through the inherited
 * retrieveObjectFrom and returns it typed as HostImpl.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.DateColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StandardObjectTable;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Query-builder mapping of the HostImpl class onto its table. Each public column field is the
 * handle used in where clauses and updates.
 */
public class HostImplTable extends Table implements StandardObjectTable
{
  /**
   * The column fields below are transient, so default serialization skips them and only state held
   * by Table itself is written.
   */
  private static final long serialVersionUID = 4568667517113996347L;

//----------------------------------------------------------------------------
//Columns
//----------------------------------------------------------------------------
  public final transient StringColumn RADataDir;
  public final transient StringColumn OSArch;
  public final transient StringColumn RABuildNumber;
  public final transient StringColumn OSVersion;
  /**
   * HostTypeID, InstalledComponentID and ParentHostID use IDColumn, and MachineInfoTimestamp uses
   * DateColumn; the other thirteen columns are StringColumn.
   */
  public final transient IDColumn HostTypeID;
  public final transient StringColumn RAVersionNumber;
  public final transient IDColumn InstalledComponentID;
  public final transient StringColumn RAFileSeparator;
  public final transient StringColumn RAHomeDir;
  public final transient DateColumn MachineInfoTimestamp;
  public final transient StringColumn RAPathSeparator;
  public final transient StringColumn Name;
  public final transient StringColumn Description;
  public final transient StringColumn RAConfigDir;
  public final transient StringColumn RATmpDir;
  public final transient StringColumn OSName;
  /**
   * ParentHostID is an IDColumn on this same table, so a query that compares it with another
   * host's columns needs a second, aliased instance from instance(String).
   */
  public final transient IDColumn ParentHostID;

  /**
   * Unaliased instance, shared by all callers and returned by instance().
   */
  public static final HostImplTable DEFAULT = new HostImplTable();
  
  /**
   * Reports HostImpl as the mapped class, the same type that retrieveObject casts to.
   */
  public java.lang.Class getJavaClass()
  {
    return HostImpl.class;
  }

  //----------------------------------------------------------------------------
  //Column Accessors
  //----------------------------------------------------------------------------
  public StringColumn cRADataDir() { return RADataDir; }
  /**
   * Each accessor returns the public field of the same name, so repeated calls on one instance
   * yield the same column object.
   */
  public StringColumn cOSArch() { return OSArch; }
  public StringColumn cRABuildNumber() { return RABuildNumber; }
  public StringColumn cOSVersion() { return OSVersion; }
  public IDColumn cHostTypeID() { return HostTypeID; }
  public StringColumn cRAVersionNumber() { return RAVersionNumber; }
  public IDColumn cInstalledComponentID() { return InstalledComponentID; }
  public StringColumn cRAFileSeparator() { return RAFileSeparator; }
  public StringColumn cRAHomeDir() { return RAHomeDir; }
  public DateColumn cMachineInfoTimestamp() { return MachineInfoTimestamp; }
  public StringColumn cRAPathSeparator() { return RAPathSeparator; }
  public StringColumn cName() { return Name; }
  public StringColumn cDescription() { return Description; }
  public StringColumn cRAConfigDir() { return RAConfigDir; }
  public StringColumn cRATmpDir() { return RATmpDir; }
  public StringColumn cOSName() { return OSName; }
  public IDColumn cParentHostID() { return ParentHostID; }

//----------------------------------------------------------------------------
//Constructor
//----------------------------------------------------------------------------

  /***
   * CONSTRUCTOR
   */
  public HostImplTable(String inAlias) {
    // A null alias, as the private constructor passes for DEFAULT, gives the unaliased table; any
    // other value gives a copy whose columns belong to that alias.
    super(inAlias);
    // Each column receives this instance and a name string that matches its field name, so column
    // handles from different aliased instances stay distinct.
    RADataDir = new StringColumn(this, "RADataDir");
    OSArch = new StringColumn(this, "OSArch");
    RABuildNumber = new StringColumn(this, "RABuildNumber");
    OSVersion = new StringColumn(this, "OSVersion");
    HostTypeID = new IDColumn(this, "HostTypeID");
    RAVersionNumber = new StringColumn(this, "RAVersionNumber");
    InstalledComponentID = new IDColumn(this, "InstalledComponentID");
    RAFileSeparator = new StringColumn(this, "RAFileSeparator");
    RAHomeDir = new StringColumn(this, "RAHomeDir");
    MachineInfoTimestamp = new DateColumn(this, "MachineInfoTimestamp");
    RAPathSeparator = new StringColumn(this, "RAPathSeparator");
    Name = new StringColumn(this, "Name");
    Description = new StringColumn(this, "Description");
    RAConfigDir = new StringColumn(this, "RAConfigDir");
    RATmpDir = new StringColumn(this, "RATmpDir");
    OSName = new StringColumn(this, "OSName");
    ParentHostID = new IDColumn(this, "ParentHostID");

    // Registration follows the creation of all seventeen columns, and each column is passed to
    // addColumn exactly once.
    addColumn(RADataDir);
    addColumn(OSArch);
    addColumn(RABuildNumber);
    addColumn(OSVersion);
    addColumn(HostTypeID);
    addColumn(RAVersionNumber);
    addColumn(InstalledComponentID);
    addColumn(RAFileSeparator);
    addColumn(RAHomeDir);
    addColumn(MachineInfoTimestamp);
    addColumn(RAPathSeparator);
    addColumn(Name);
    addColumn(Description);
    addColumn(RAConfigDir);
    addColumn(RATmpDir);
    addColumn(OSName);
    addColumn(ParentHostID);

  }

  /**
   * CONSTRUCTOR
   */
  private HostImplTable() {
    // The shared DEFAULT instance has no alias.
    this(null);
  }

//----------------------------------------------------------------------------
//Datamodel ObjectAccessor
//----------------------------------------------------------------------------
  /**
   * Returns the retrieved object as a HostImpl.
   * Convenience method to prevent requiring down-casts.
   */
  public HostImpl retrieveObject(ResultSet inRS) throws ClassMapException, SQLException {
    // The cast holds only for rows that this table maps to HostImpl.
    return (HostImpl) retrieveObjectFrom(inRS);
  }

  /**
   * Returns an instance for direct use.
   */
  public Table instance() {
    // Returns the same shared DEFAULT on every call, whereas instance(String) builds a new object
    // each time.
    return DEFAULT;
  }

  /**
   * Returns a table instance with an alias for creating self joins.
   */
  public Table instance(String inAlias) {
    // Builds a fresh instance on every call, so each alias in a join has distinct column handles.
    return new HostImplTable(inAlias);
  }
}

/*
 * Query-builder table for SystemServiceRefImpl rows, with one typed column per stored field and an
 * accessor for each column. DEFAULT is a shared instance with no alias, which the observer query
 * and the by-name cache in SystemServiceRefID use. instance(alias) creates a separately aliased
 * copy for queries that need their own alias, and retrieveObject maps a result-set row back to an
 * impl.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table class for SystemServiceRefImpls.  
 *
 */
public class SystemServiceRefImplTable extends Table {
  private static final long serialVersionUID = -3983822785982179841L;

  public final transient IntColumn InstCompVersion;
  public final transient StringColumn InstCompInstallPath;
  public final transient StringColumn Description;
  public final transient IDColumn PluginID;
  public final transient StringColumn InstCompName;
  /**
   * cName is the column on which SystemServiceRefID.IDFactory registers its by-name cache.
   */
  public final transient StringColumn Name;
  public final transient IDColumn InstCompPathID;
  
  public static final SystemServiceRefImplTable DEFAULT = 
    new SystemServiceRefImplTable();
    
  public Class getJavaClass() {
    return SystemServiceRefImpl.class;
  }

  public IntColumn cInstCompVersion() {
    return InstCompVersion;
  }

  public StringColumn cInstCompInstallPath() {
    return InstCompInstallPath;
  }

  public StringColumn cDescription() {
    return Description;
  }

  public IDColumn cPluginID() {
    return PluginID;
  }

  public StringColumn cInstCompName() {
    return InstCompName;
  }

  public StringColumn cName() {
    return Name;
  }

  public IDColumn cInstCompPathID() {
    return InstCompPathID;
  }

  public SystemServiceRefImplTable(String alias) {

    super(alias);

    // Each column is created with this table as its owner and then registered through addColumn
    // below; a column that is created but not added would be missing from the table's column list.
    InstCompVersion = new IntColumn(this, "InstCompVersion");
    InstCompInstallPath = new StringColumn(this, "InstCompInstallPath");
    Description = new StringColumn(this, "Description");
    PluginID = new IDColumn(this, "PluginID");
    InstCompName = new StringColumn(this, "InstCompName");
    Name = new StringColumn(this, "Name");
    InstCompPathID = new IDColumn(this, "InstCompPathID");
    
    addColumn(InstCompVersion);
    addColumn(InstCompInstallPath);
    addColumn(Description);
    addColumn(PluginID);
    addColumn(InstCompName);
    addColumn(Name);
    addColumn(InstCompPathID);
    
  }

  private SystemServiceRefImplTable() {
    // The private constructor builds the unaliased form used only for DEFAULT.
    this(null);
  }
  
  public SystemServiceRefImpl retrieveObject(ResultSet inRS)
    throws ClassMapException, SQLException {
      
    // retrieveObjectFrom builds the object, and the cast relies on it producing the class named by
    // getJavaClass.
    return (SystemServiceRefImpl)retrieveObjectFrom(inRS);
  }

  public Table instance() {
    // Returns the shared DEFAULT instance rather than a new table, while the aliased overload
    // below creates a new one for each call.
    return DEFAULT; 
  }
  
  public Table instance(String alias) {
    return new SystemServiceRefImplTable(alias);
  }
  
}

/*
 * Reads rows of the old resource table through the TableMigrator base, which takes its table,
 * columns, filter and ordering from the overrides here, and wraps each row in an RsrcData holder
 * via processRow. Only rows whose custom parent column is null are selected, sorted by name and
 * then version. RsrcData carries helpers that build a Component from a row: map the type name,
 * look up the resource at the row's version, pick a platform, fold into an existing same-named
 * component, save at the row's version and copy user and timestamp from the resource row. The
 * nested table classes map logical column names onto the old schema for the query builder.
 */
package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.SingleRsrcInfoQuery;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Used to migrate all top-level resources from the old
 * object model to simple components.
 *
 */
class SimpleComponentMigrator extends TableMigrator {

  /**
   * Shared alias-less instance of the old resource schema; the select list, filter, ordering and
   * the RsrcData constructor all go through it, so the query and the row reader agree on column
   * names.
   */
  private static final ResourceTempTable TABLE = ResourceTempTable.DEFAULT;

  private ConfigGenSubsystem mConfigGenSubsystem;
  private ResourceSubsystem mResourceSubsystem;

  public SimpleComponentMigrator(ConfigGenSubsystem configGenSubsystem,
                                 ResourceSubsystem resourceSubsystem) {
    mConfigGenSubsystem = configGenSubsystem;
    mResourceSubsystem = resourceSubsystem;
  }

  protected Table getTable() {
    return TABLE;
  }

  /**
   * Columns are grouped into several sList calls joined with add; each column the RsrcData
   * constructor reads must appear here, since it reads all of them from the same result set.
   */
  protected SelectList getSelectList() {
    return
     sList(TABLE.RsrcID, TABLE.Name, TABLE.Type)
    .add(sList(
     TABLE.Description, TABLE.PlatformID, TABLE.SourceHostID))
    .add(sList(TABLE.Configurable))
    .add(sList(TABLE.SourcePath, TABLE.Visibility, TABLE.Version));
  }

  /**
   * No single order column is given; the two-column ordering comes from getOrderByList.
   */
  protected ColumnNode getOrderColumn() {
    return null;
  }

  /**
   * Sorting by name then version puts all versions of one resource together, lowest version first,
   * e.g. name A versions 1, 2, 3 come before name B version 1.
   */
  protected OrderByList getOrderByList() {
    return oList(orderByAsc(TABLE.Name), orderByAsc(TABLE.Version));
  }

  protected WhereClause getWhereClause() {
    // Keeps only top-level resources: any row with a non-null custom parent ID is left out.
    return where(isNull(TABLE.CustomParentID));
  }

  /**
   * Called for each result row; the whole row is read into an RsrcData at once so later work needs
   * no open cursor.
   */
  protected Migratable processRow(ResultSet rs) throws PersistenceManagerException, SQLException {
    return new RsrcData(rs);
  }

  /**
   * Holds one resource row with typed IDs built from its strings; it is non-static so its helpers
   * can call the outer migrator's query-building methods such as sList and where.
   */
  private class RsrcData implements Migratable {

    private ResourceID  mRsrcID;
    private String      mRsrcName;
    private VersionNumber mVersion;
    private String      mTypeName;
    private String      mDescription;
    private HostSetID     mPlatformID;
    private HostID      mSourceHostID;
    private String      mSourcePath;
    private Visibility  mVisibility;
    private boolean     mConfigurable;

    public RsrcData(ResultSet rs) throws PersistenceManagerException, SQLException {
      mRsrcID = new ResourceID(TABLE.RsrcID.retrieveValue(rs));
      mRsrcName = TABLE.Name.retrieveValue(rs);
      mVersion = new VersionNumber(TABLE.Version.retrieveValue(rs));
      mTypeName = TABLE.Type.retrieveValue(rs);
      mDescription = TABLE.Description.retrieveValue(rs);
      String platformIDStr = TABLE.PlatformID.retrieveValue(rs);
      // A null platform stays null here and is replaced by the all-platforms ID only in
      // setPlatform.
      mPlatformID = (platformIDStr == null) ? null : new HostSetID(platformIDStr);
      String sourceHostIDStr = TABLE.SourceHostID.retrieveValue(rs);
      mSourceHostID = (sourceHostIDStr == null) ? null : new HostID(sourceHostIDStr);
      mSourcePath = TABLE.SourcePath.retrieveValue(rs);
      // Visibility is decoded through the enum factory by SQL column name rather than
      // retrieveValue, because the column is declared as a plain string column.
      mVisibility = (Visibility)EnumColumn.getValue(rs, Visibility.FACTORY, TABLE.Visibility.getSQLColumnName());
      mConfigurable = TABLE.Configurable.retrieveValue(rs);
    }

    public void migrate() throws PersistenceManagerException {
    }

    /**
     * Builds an unsaved Component from the row: name from MigrateUtil, extended type from the
     * mapped type name, local resource from the resource of the same name at this row's version,
     * then an optional description and the platform. The type must be set before setPlatform,
     * which reads the platform of the extended type's component.
     */
    private Component createComponent() throws PersistenceManagerException, RPCException, ResourceException {
      Component comp = new Component();
      comp.setName(MigrateUtil.getCompName(mRsrcName));
      final ComponentType type = ComponentType.create(SimpleComponentMigrator.mapTypeName(mTypeName));
      comp.setExtendsType(type);
      final ResourceSpec rsrcSpec = new ResourceSpec(mRsrcName);
      // The lookup uses the original resource name, not the derived component name, together with
      // this row's version string.
      final RsrcInfo rsrc = SingleRsrcInfoQuery.bySpec(rsrcSpec, mVersion.getAsString()).select();
      comp.setLocalResource(rsrc);
      if (mDescription != null) {
        comp.setDescription(mDescription);
      }
      setPlatform(comp);
      return comp;
    }

    /**
     * The resource's platform, or all platforms when the row had none, is kept if it equals the
     * type's platform ID or typePlatformID.isDescendant accepts it; otherwise the type's platform
     * name is used and a warning goes to standard error. Example: a row with no platform gets
     * ALL_PLATFORMS_ID, and if that neither equals nor passes isDescendant for the type's
     * platform, the type's platform is chosen.
     */
    private void setPlatform(Component comp) throws PersistenceManagerException, RPCException {
      HostSetID rsrcPlatformID = mPlatformID;
      if (rsrcPlatformID == null) {
        rsrcPlatformID = SystemPluginConstants.getInstance().ALL_PLATFORMS_ID;
      }
      // Platforms are compared by ID but stored on the component by name, so both sides are
      // resolved through summary-view queries.
      final String rsrcPlatformName = rsrcPlatformID.getByIDQuery().selectSummaryView().getName();
      final String typePlatformName = comp.getExtendsType().getComponent().getPlatform();
      final HostSetID typePlatformID =
              SingleHostSetQuery.byName(typePlatformName).selectSummaryView().getID();
      final String compPlatformName;
      // Mismatch: neither equal nor accepted by isDescendant, so the resource's own platform is
      // dropped.
      if ((!typePlatformID.equals(rsrcPlatformID))
          && (!typePlatformID.isDescendant(rsrcPlatformID))) {
        compPlatformName = typePlatformName;
        System.err.println(
            "warning: found resource platform " + rsrcPlatformName +
            " when expecting " + typePlatformName +
            " for resource " + mRsrcName +
            " version " + mVersion.getAsString() +
            ".  Using expected platform instead."
        );
      }
      else {
        compPlatformName = rsrcPlatformName;
      }
      comp.setPlatform(compPlatformName);
    }

    /**
     * Looks up a stored component with the same path and name; if one exists, comp's XML is read
     * into it and that stored object is returned in place of comp, otherwise comp is returned
     * unchanged.
     */
    Component attachPreviousVersion(Component comp)
        throws PersistenceManagerException, RPCException {
      // We need to see if there's a previous version...
      // Check the database for a component with the same
      // name.
      try {
        final Component existingComp =
            SingleComponentQuery.byName(
                comp.getPath(), comp.getName(), null
            ).select();
        // Content is carried across by an XML round trip rather than field by field.
        existingComp.readFromXML(comp.writeToXML());
        comp = existingComp;
      }
      catch(NoResultsFoundException e) {
        // no existing component
      }
      return comp;
    }

    /**
     * Saves comp under this row's resource version: the anonymous context overrides
     * getVersionToSaveAs to return mVersion, and setLatestVersion is called on the context before
     * save.
     */
    private void save(final Component comp) throws PersistenceManagerException, RPCException {
      final ComponentSaveContext ctx = new ComponentSaveContext() {
        public VersionNumber getVersionToSaveAs(){
          return mVersion;
        }
      };

      ctx.setLatestVersion(comp);
      comp.save(ctx);

    }

    /**
     * Runs one UPDATE on the component implementation table, setting its user and timestamp
     * columns from two scalar subqueries on the resource table keyed by this row's resource ID;
     * comp must already carry its database ID for the where clause to match.
     */
    private void updateUserAndTimestamp(Component comp)
        throws PersistenceManagerException {

      // propagate the user and timestamp info from the resource that was
      // migrated to the simple component object...
      ComponentImplTable ct = ComponentImplTable.DEFAULT;
      ResourceTable rt = ResourceTable.DEFAULT;
      ScalarExp userID =
          scalar(rt.select(sList(rt.UserID),
                           where(rt.equals(rt.ID, mRsrcID))));
      ScalarExp timestamp =
          scalar(rt.select(sList(rt.TimeStamp),
                           where(rt.equals(rt.ID, mRsrcID))));
      execute(ct.update(uList(set(ct.UserID, userID),
                            set(ct.TimeStamp, timestamp)),
            where(ct.equals(ct.ID, comp.getID()))));
    }
  }

  /**
   * Renames the old type name RPM Package to rpm file; any other name, including null, passes
   * through unchanged because equals is called on the literal.
   */
  static String mapTypeName(final String typeName) {
    if ("RPM Package".equals(typeName))
      return "rpm file";
    else
      return typeName;
  }

  //////////////////////////////////////////////////////////////////////////
  // Schema information
  //////////////////////////////////////////////////////////////////////////

  /**
   * Schema of the old resource table as read during migration.
   */
  private static class ResourceTempTable
      extends com.ellebex.rolloutexpress.persist.query.builder.Table {

    /**
     * Each column pairs a logical name with an overridden getColumnName giving the physical column
     * in the old table.
     */
    public final transient StringColumn    RsrcID = new StringColumn(this, "RsrcID") {
      public String getColumnName() { return "OBJECTID"; }
    };
    public final transient StringColumn    Name = new StringColumn(this, "Name") {
      public String getColumnName() { return "C_NAME"; }
    };
    public final transient StringColumn    Type = new StringColumn(this, "Type") {
      public String getColumnName() { return "C_TYPE"; }
    };
    public final transient StringColumn    CustomParentID = new StringColumn(this, "CustomParentID") {
      public String getColumnName() { return "C_CUSTOMPARENTID"; }
    };
    public final transient StringColumn    SourceHostID = new StringColumn(this, "SourceHostID") {
      public String getColumnName() { return "C_SOURCE_HOSTID"; }
    };
    public final transient StringColumn    SourcePath = new StringColumn(this, "SourcePath") {
      public String getColumnName() { return "C_SOURCEPATH"; }
    };
    public final transient StringColumn    Description = new StringColumn(this, "Description") {
      public String getColumnName() { return "C_DESCRIPTION"; }
    };
    public final transient StringColumn    PlatformID = new StringColumn(this, "PlatformID") {
      public String getColumnName() { return "C_PLATFORM"; }
    };
    public final transient StringColumn    Visibility = new StringColumn(this, "Visibility") {
      public String getColumnName() { return "C_VISIBILITY"; }
    };
    public final transient IntColumn    Version = new IntColumn(this, "Version") {
      public String getColumnName() { return "VERSION"; }
    };
    public final transient BooleanColumn Configurable = new BooleanColumn(this, "Configurable") {
      public String getColumnName() { return "C_CONFIGURABLE"; }
    };

    /**
     * Registers all eleven declared columns with the base table.
     */
    public ResourceTempTable(String alias) {
      super(alias);

      addColumn(Name);
      addColumn(Type);
      addColumn(CustomParentID);
      addColumn(SourceHostID);
      addColumn(SourcePath);
      addColumn(Description);
      addColumn(PlatformID);
      addColumn(Visibility);
      addColumn(Version);
      addColumn(RsrcID);
      addColumn(Configurable);
    }

    /**
     * Alias-less constructor, used in this class only to build DEFAULT.
     */
    private ResourceTempTable() {
      this(null);
    }

    /**
     * Globally defined Singleton shared Instance.
     */
    public static final ResourceTempTable DEFAULT = new ResourceTempTable();

    /**
     * getJavaClass returns null, so no Java class is tied to these rows; instance() hands back the
     * shared DEFAULT while instance(alias) builds a fresh aliased copy.
     */
    public Class getJavaClass() { return null; }
    public Table instance() { return DEFAULT; }
    public Table instance(String alias) {
      return new ResourceTempTable(alias);
    }
    public String getTableName() { return "RT_RESOURCE"; }

    /**
     * The permission checks have empty bodies, so no permission test is made for this table.
     */
    public void checkReadPermission() { }
    public void checkWritePermission() { }
    public void checkDeletePermission() { }
  }

  /**
   * Schema of the old link table from resources (child column) to categories (parent column).
   */
  private static class RsrcToCatLinkTempTable
      extends Table {

    public final transient StringColumn    ChildID = new StringColumn(this, "ChildID") {
      public String getColumnName() { return "C_CHILD_ID"; }
    };
    public final transient StringColumn    ParentID = new StringColumn(this, "ParentID") {
      public String getColumnName() { return "C_PARENT_ID"; }
    };

    public RsrcToCatLinkTempTable(String alias) {
      super(alias);

      addColumn(ChildID);
      addColumn(ParentID);
    }

    private RsrcToCatLinkTempTable() {
      this(null);
    }

    /**
     * Globally defined Singleton shared Instance.
     */
    public static final RsrcToCatLinkTempTable DEFAULT =
        new RsrcToCatLinkTempTable();

    public Class getJavaClass() { return null; }
    public Table instance() { return DEFAULT; }
    public Table instance(String alias) {
      return new RsrcToCatLinkTempTable(alias);
    }
    public String getTableName() { return "RT_RESOURCE_TO_CAT_LINK"; }

    public void checkReadPermission() { }
    public void checkWritePermission() { }
    public void checkDeletePermission() { }

    /**
     * Selects each ParentID whose ChildID equals the resource ID string and gathers them as
     * category IDs; no matching rows gives an empty set.
     */
    public CategoryIDSet getRsrcCats(ResourceID rsrcID)
        throws PersistenceManagerException {
      Select query =
          select(sList(ParentID),
                 where(equals(ChildID, rsrcID.toString())));
      return selectCatIDs(query, ParentID);
    }
  }

  /**
   * Runs any select and collects the given column of each row as a CategoryID; the processor reads
   * by the column's SQL name, so catCol must be in the select's column list.
   */
  public static CategoryIDSet selectCatIDs(Select catIDs,
                                           final ColumnNode catCol)
                                        throws PersistenceManagerException {
    final CategoryIDSet result = new CategoryIDSet();
    final ResultSetProcessor proc =
        new ResultSetProcessor() {
          public void processResultSet(ResultSet rs) throws SQLException {
            // The column name is resolved once, before the row loop.
            String colName = catCol.getSQLColumnName();
            while (rs.next()) {
              String idVal = StringColumn.getValue(rs, colName);
              result.add(new CategoryID(idVal));
            }
          }
        };
    QueryBuilder.execute(catIDs, proc);
    return result;
  }

  private ConfigGenSubsystem getConfigGenSubsystem() { return mConfigGenSubsystem; }
  private ResourceSubsystem getResourceSubsystem() { return mResourceSubsystem; }
}

package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.componentdb.AccessMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SnapshotBlock;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureSnapshotStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.SuperTargeter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class for migrators of resource handlers. Iterates over the rows of
 * RT_SYSTEM_SERVICE_REF whose components are resource handlers, and hands
 * each one to {@link #migrate(SystemServiceData)}.
 * <p>
 * Also provides helpers for adding state variables and snapshot blocks to
 * components and for copying data from a resource handler's component.
 */
abstract class ResourceHandlerMigrator extends TableMigrator {
    private static final SystemServiceRefTempTable TABLE
        = SystemServiceRefTempTable.DEFAULT;

    private static final String HAS_INSTALL_CONTROL_VAR
        = "hasInstallControl";
    private static final String HAS_UNINSTALL_CONTROL_VAR
        = "hasUninstallControl";

    // name of the snapshot block added by addSnapshotState
    static final String DEFAULT_BLOCK_NAME
        = "default";

    public ResourceHandlerMigrator() {
        super();
    }

    /**
     * Table from which data comes.
     */
    protected Table getTable() {
        return TABLE;
    }
    /**
     * List of columns from {@link #getTable()} that holds info needed when
     * initing migrator objects for each row.
     */
    protected SelectList getSelectList() {
        // Only the service name is read per row; SystemServiceData needs nothing else.
        return sList(TABLE.Name);
    }
    /**
     * Column to order results by.
     */
    protected ColumnNode getOrderColumn() {
        // Rows are handed to migrate in service-name order.
        return TABLE.Name;
    }

    /**
     * Where clause to restrict set of resource handler rows to migrate.
     */
    protected WhereClause getWhereClause() {
        // Limits rows to services whose component name and version pair belongs to a resource
        // handler component.
        return where(TABLE.isResourceHandler());
    }

    /**
     * Row-specific migrator object.
     */
    protected Migratable processRow(ResultSet rs)
            throws PersistenceManagerException, SQLException {
        return new SystemServiceData(rs);
    }

    /**
     * Method to do migration of a row in {@link #getTable()}.
     */
    abstract void migrate(SystemServiceData sysService)
            throws PersistenceManagerException, RPCException;

    /**
     * All of the data needed by the set of resource handler migrators.
     * Holds the name of the system service for its row.
     */
    class SystemServiceData implements Migratable {
        String mServiceName;

        public SystemServiceData(ResultSet rs)
                throws PersistenceManagerException, SQLException {
            mServiceName = TABLE.Name.retrieveValue(rs);
        }

        /**
         * Migratable's migrate may throw only PersistenceManagerException here, so an RPCException
         * from the subclass is wrapped in one.
         */
        public void migrate()
        throws PersistenceManagerException {
            try {
                // Calls the enclosing migrator's abstract migrate. Each SystemServiceData is bound
                // to the migrator instance that created it.
                ResourceHandlerMigrator.this.migrate(this);
            } catch (RPCException e) {
                throw new PersistenceManagerException(e);
            }
        }
    }

    /**
     * For querying the name of a system service and the name and version
     * of its component. Used as a subquery for a few migrators here.
     */
    static class SystemServiceRefTempTable extends Table {
        /**
         * No Java class backs this table; it is used only to build queries.
         */
        public Class getJavaClass() { return null; }
        /**
         * Name of the resource handler.
         */
        public final transient StringColumn Name
                    = new StringColumn(this, "Name") {
                public String getColumnName() { return "C_NAME"; }
        };
        /**
         * Resource handler implementation. Same as the component name.
         */
        public final transient StringColumn CompName
                    = new StringColumn(this, "CompName") {
                public String getColumnName()
                        { return "C_INST_COMP_NAME"; }
        };
        /**
         * Corresponding component version number.
         */
        public final transient IntColumn CompVersion
                    = new IntColumn(this, "CompVersion") {
                public String getColumnName()
                        { return "C_INST_COMP_VERSION"; }
        };

        public SystemServiceRefTempTable(String alias) {
            super(alias);
            addColumn(Name);
            addColumn(CompName);
            addColumn(CompVersion);
        }
        /**
         * DEFAULT is built through this constructor with a null alias.
         */
        private SystemServiceRefTempTable() { this(null); }
        public static final SystemServiceRefTempTable DEFAULT
                    = new SystemServiceRefTempTable();
        /**
         * Always returns the shared unaliased DEFAULT. instance(String) makes a new aliased table
         * instead.
         */
        public Table instance() {
            return DEFAULT;
        }
        public Table instance(String alias) {
            return new SystemServiceRefTempTable(alias);
        }
        public String getTableName() {
            return "RT_SYSTEM_SERVICE_REF";
        }
        public void checkReadPermission() {}
        public void checkWritePermission() {}
        public void checkDeletePermission() {}

        public ConditionalExpression isResourceHandler() {
            ComponentTempTable ct = ComponentTempTable.DEFAULT;
            // Matches name and version together as a pair. A service whose component name matches
            // but whose version differs is excluded.
            return in(
                    cList(CompName, CompVersion),
                    ct.selectResourceHandlerNamesAndVersions());
        }

        /**
         * Select the component name and version of the named system service.
         */
        public Select selectCompByName(String serviceName) {
            // Returns one (name, version) row per service row with this name. isServiceComp relies
            // on this being a single row.
            return select(
                    sList(
                        CompName,
                        CompVersion),
                    where(equals(Name, serviceName)));
        }
    }


    /**
     * Get the "resource handler" ComponentType.
     */
    ComponentType getBaseRHType()
        throws PersistenceManagerException, RPCException {
        return ComponentType.create("resource handler");
    }

    ComponentRef toCompRef(Component comp) {
        // The version is stored in the reference in its string form.
        return new ComponentRef(
            comp.getPath(),
            comp.getName(),
            comp.getVersionNumber().getAsString());
    }

    /**
     * Currently does nothing.
     */
    void addConfigurableState(Component comp, boolean isConfigurable) {
    }

    /**
     * Adds a protected final "hasInstallControl" variable to the component,
     * set to whether the resource handler has an install block.
     */
    void addInstallState(Component comp, boolean hasInstallControl) {
         // Stored as the string "true" or "false".
         addStateVar(comp, hasInstallControl, HAS_INSTALL_CONTROL_VAR);
    }

    /**
     * Adds a protected final "hasUninstallControl" variable to the component,
     * set to whether the resource handler has an uninstall block.
     */
    void addUninstallState(Component comp, boolean hasUninstallControl) {
         addStateVar(comp, hasUninstallControl, HAS_UNINSTALL_CONTROL_VAR);
    }

    private void addStateVar(Component comp, boolean state, String varName) {
        // Declared protected and final, with its value as String.valueOf(state), i.e. "true" or
        // "false".
        comp.addLocalVar(
            new VarDecl(
                AccessMode.PROTECTED, 
                Modifier.FINAL,
                varName,
                String.valueOf(state)));
    }

    /**
     * Adds a local snapshot block named "default" to the component. If the
     * resource handler has a default snapshot block, the block supers
     * "handlerDefault"; otherwise it supers "noHandlerDefault".
     */
    boolean addSnapshotState(Component comp, boolean hasDefaultSnapshot) {
        // the super block will be "handlerDefault" or "noHandlerDefault",
        // depending on that value
        String parentSnapName =
            (hasDefaultSnapshot ? "handlerDefault"
                                : "noHandlerDefault");

        // there's no target, so create a default supertarget
        CaptureSnapshotStep superSnap
            = new CaptureSnapshotStep(
                        parentSnapName,
                        new SuperTargeter(), null);

        // there is no action or target or conditional, and the timeout is null
        SnapshotBlock snap = new SnapshotBlock(
            null, // target
            null, // handler name
            DEFAULT_BLOCK_NAME, // name
            "", // description
            null, // timeout
            new ExecStep[] { superSnap }, // steps
            null, // action
            null, // conditional
            null); // actionAttr

        // The block is named "default", which differs from NameMapping.DEFAULT_BLOCK_NAME
        // ("*DEFAULT*"). Its only step is a capture-snapshot of the parent block, aimed with a new
        // SuperTargeter because the block has no target.
        comp.addLocalSnapshotBlock(snap);

        // Returns the flag it was given, unchanged.
        return hasDefaultSnapshot;
    }

    /**
     * Discover what component (if any) has the same name and version as a
     * given resource handler.
     *
     * @return a Select statement which gets that component's ID.
     */
    Select selectSystemServiceCompID(String serviceName) {
        ComponentImplTable ct = ComponentImplTable.DEFAULT;
        // Selects the ID of the component whose name and version equal the service's. It yields no
        // row when no component matches.
        return ct.select(sList(ct.ID),
               where(isServiceComp(ct, serviceName)));
    }


    ConditionalExpression isServiceComp(ComponentImplTable ct, String serviceName) {
        // the subquery here should only return 1 value
        return in(cList(ct.Name, ct.Version),
                  TABLE.selectCompByName(serviceName));
    }

    /**
     * Copy user ID and timestamp from the system service's component to the
     * given component in RT_COMPONENT_IMPL.
     */
    public void copyUserAndTimestampFromService(ComponentID compID,
                        String serviceName)
            throws PersistenceManagerException {
        // Same pattern as copyAttributesFromService: ot and it are one DEFAULT table, read for the
        // service's component and written for compID.
        ComponentImplTable ot = ComponentImplTable.DEFAULT;
        ComponentImplTable it = ComponentImplTable.DEFAULT;
        ScalarExp userID = scalar(
                                it.select(
                                    sList(it.UserID),
                                    where(isServiceComp(it, serviceName))));
        ScalarExp timestamp = scalar(
                            it.select(
                                sList(it.TimeStamp),
                                where(isServiceComp(it, serviceName))));
        // Only the row with compID is updated. If the service has no matching component, SQL
        // yields NULL for both subqueries and both columns become NULL.
        execute(
            ot.update(
                uList(
                    set(ot.UserID, userID),
                    set(ot.TimeStamp, timestamp)),
                where(equals(ot.ID, compID))));
    }

}

package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.config.PersistentVariableSettingsTable;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemService;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledCompToInstalledCompLinkTable;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponentTable;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledResourceTable;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.systemmodel.plandb.SystemServiceTargeter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

/**
 * A data migrator responsible for migrating installed components
 * and their children.
 *
 */
class InstalledComponentMigrator extends TableMigrator {

    private static final PersistentInstalledComponentTable TABLE =
        PersistentInstalledComponentTable.DEFAULT;

    private ConfigGenSubsystem mConfigGenSubsystem;

    private static final String INSTALL_PATH_VAR = "installPath";

    private static final String PATH_VAR = "path";

    private static final String ROOT_KEY_PREFIX = "$root$";

    private static final String KEY_SEP = ":";

    /**
     * This is the millisecond step between sibling install dates, as used by computeInstallDate.
     */
    private static final int DB_STAMP_PRECISION = 1;

    public InstalledComponentMigrator(ConfigGenSubsystem configGenSS) {
        setConfigGenSubsystem(configGenSS);
    }

    public ConfigGenSubsystem getConfigGenSubsystem() {
        return mConfigGenSubsystem;
    }

    private void setConfigGenSubsystem(ConfigGenSubsystem css) {
        mConfigGenSubsystem = css;
    }


    protected Table getTable() {
        return TABLE;
    }

    protected SelectList getSelectList() {
        return sList(TABLE.ID);
    }

    protected ColumnNode getOrderColumn() {
        return TABLE.ID;
    }

    protected WhereClause getWhereClause() {
        // Only top-level installed components are picked up. Nested records inserted during
        // migration carry a ParentContainerID, so they never match this filter.
        return where(isNull(TABLE.ParentContainerID));
    }

    protected Migratable processRow(ResultSet rset)
        throws PersistenceManagerException, SQLException
    {
        return new InstCompData(rset);
    }

    /**
     * Migratable class for capturing the ID of a top-level
     * installed component.
     */
    private class InstCompData implements Migratable {

        private InstalledComponentID mInstCompID;

        public InstCompData(ResultSet rset)
            throws PersistenceManagerException, SQLException
        {
            mInstCompID = (InstalledComponentID)
                          TABLE.ID.retrieveValue(rset);
        }

        public void migrate()
            throws PersistenceManagerException
        {
            try {
                // Migratable.migrate may only throw PersistenceManagerException, so the other
                // checked exceptions are wrapped in it.
                InstalledComponentMigrator.this.migrate(mInstCompID);
            } catch (RPCException e) {
                throw new PersistenceManagerException(e);
            } catch (ConfigGenException e) {
                throw new PersistenceManagerException(e);
            } catch (InstallDBException e) {
                throw new PersistenceManagerException(e);
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    // Actual migration logic
    //////////////////////////////////////////////////////////////////

    /**
     * This method does the actual migration of a top-level installed
     * component record.  This requires cleaning up the
     * generated settings for the component and possibly creating child
     * records.
     */
    private void migrate(InstalledComponentID instCompID)
        throws PersistenceManagerException, RPCException,
               ConfigGenException, InstallDBException
    {
        // get the parent InstalledComponent
        InstalledComponent ic = instCompID.getByIDQuery().select();
        // Get a base scope
        Host h = ic.getTargetID().getByIDQuery().selectSummaryView()
                   .getCurrentHostID().getByIDQuery().select();
        // One target context and one install DB context are shared by all nested components
        // created for this parent.
        TargetedConfigContext tcCtx = new TargetedConfigContext(h);
        PersistentInstallDBContext idbCtx = new PersistentInstallDBContext();

        ConfigGenerator baseCG =
            this.getConfigGenSubsystem().getConfigGenerator()
                                        .newTargetScope(tcCtx, idbCtx);

        // Get the component ref and use its var settings
        Component comp = ic.getComponentID().getByIDQuery().select();
        // clean up the old-style flat variables and add a path variable
        migrateVarSettings(comp, ic);
        // make sure snapshots have the right component name
        migrateSnapshots(comp, ic);

        // Get a component manager, so that we can use the
        // override args to catch any additional variable settings
        // beyond what were generated
        ComponentConfigManager cm = this.getConfigGenSubsystem()
                                        .getConfigGenerator()
                                        .newComponentManager(ic.getVariableSettingsID());

        Date installDate = ic.getInstallDate();
        // Nested records are made only for installed components that have an install date, because
        // computeInstallDate derives each child's time from it.
        if (installDate != null) {

            // create a nested installed record for each reference;
            // abstract references are skipped
            ComponentRefDecl[] nonAbsRefs = comp.getCompRefList(null);
            // numRefs counts every element of the array, including abstract references that are
            // skipped later. A skipped reference leaves an unused millisecond slot, but the other
            // children stay in order.
            int numRefs = nonAbsRefs.length;
            for (int ii = 0;  ii < numRefs;  ii++) {
                createNestedInstalledComponent(
                    ic, baseCG, cm, nonAbsRefs[ii], ii, numRefs, idbCtx,
                    tcCtx, comp);
            }
        }
    }

    /**
     * Fix the flat variables generated for the installed component
     * by transforming them to prefixed keys.  This method also handles
     * the migration of the path variable
     */
    private void migrateVarSettings(Component comp, InstalledComponent ic)
        throws PersistenceManagerException, RPCException,
               ConfigGenException
    {
        GeneratedVariableSettingsID gvsID = ic.getVariableSettingsID();
        VariableSettingsSource origVars =
            this.getConfigGenSubsystem().getVariableSettings(gvsID);
        VariableSettingsHolder newVars = new VariableSettingsHolder();
        // get the Component's base component type (i.e. install
        // variable context)
        String baseCompName = comp.getExtendsTypeName();
        // Without a base component type the variable context key
        // is a magic root-var placeholder
        String keyPrefix = baseCompName;
        if (keyPrefix == null) {
            keyPrefix = ROOT_KEY_PREFIX;
        }
        // Every key gets this prefix. For a base type "T", "path" becomes "T:path". With no base
        // type it becomes "$root$:path".
        keyPrefix = keyPrefix + KEY_SEP;

        // add the full component path var for all
        newVars.setVarValue(keyPrefix + PATH_VAR,
                            comp.getPath().getFullPathString());
        // move over all the old variables
        String[] origVarNames = origVars.getVarNames();
        // The copy runs after the full path var is set. An original var named "path" therefore
        // overwrites the full component path under the same key.
        for (int ii = 0;  ii < origVarNames.length;  ii++) {
            newVars.setVarValue(keyPrefix + origVarNames[ii],
                                origVars.getVarValue(origVarNames[ii]));
        }

        // move over any 'path', 'name', etc.. fields
        if (baseCompName != null) {
            // Only SystemService-based components get installPath and the root-prefixed copies.
            // Any other base type keeps its vars under its own prefix only.
            if (!SystemService.TYPE_NAME.equals(baseCompName)) {
                // Unknown generated settings -- do nothing!
                System.err.println("unexpected component type \""
                    + baseCompName + "\" found for installed "
                    + "component " + ic.getID() + ".  "
                    + "Generated variable settings will not "
                    + "be properly migrated"
                );
            } else {
                // add 'installPath' var
                addInstallPath(origVars, newVars, keyPrefix, comp);
                // Each var below is copied from the component-type prefix to the root prefix. The
                // value is read from newVars, so every source key must already be set at this
                // point.
                String rootKeyPrefix = ROOT_KEY_PREFIX + KEY_SEP;
                addVar(newVars, rootKeyPrefix, keyPrefix, PATH_VAR);
                addVar(newVars, rootKeyPrefix, keyPrefix, "name");
                addVar(newVars, rootKeyPrefix, keyPrefix, "description");
                addVar(newVars, rootKeyPrefix, keyPrefix, "label");
                addVar(newVars, rootKeyPrefix, keyPrefix, "softwareVendor");
                addVar(newVars, rootKeyPrefix, keyPrefix, "author");
                addVar(newVars, rootKeyPrefix, keyPrefix, INSTALL_PATH_VAR);
            }
        }

        // finally, save the new var block over the old one
        String encodedVarStr =
            StringAttributeMap.arrayToSQLString(newVars.getVarSettings());
        PersistentVariableSettingsTable t =
            PersistentVariableSettingsTable.DEFAULT;
        // The new block replaces the old one under the same settings ID, so the installed
        // component record keeps pointing at it.
        execute(
            t.update(uList(set(t.VarSettings, encodedVarStr)),
                     where(equals(t.ID, gvsID))));
    }

    /**
     * Adds the install path var to <code>newVars</code> unless it is
     * already present in <code>origVars</code>.  The value is
     * resolved from the installed component's component
     * record, using the original settings as context.
     */
    private void addInstallPath(VariableSettingsSource origVars,
                                VariableSettingsHolder newVars,
                                String origPrefix,
                                Component comp)
        throws PersistenceManagerException, RPCException, ConfigGenException
    {
        // An existing installPath was already copied with the prefix by migrateVarSettings, so
        // nothing is added here.
        if (origVars.containsVarValue(INSTALL_PATH_VAR)) {
            return;
        }
        // otherwise, resolve it using the original variables
        VarDecl installPathVar = comp.resolveVar(INSTALL_PATH_VAR, null);
        String installPathVal = installPathVar.getDefaultValue();
        // use a call scope so that any variable assignments
        // in the install path can be found by the expression
        // resolver
        ConfigGenerator gen = newUnresVarScope(origVars);
        // The declared default is an expression. It is generated against the unprefixed original
        // vars, so references to them resolve by their bare names.
        installPathVal = gen.generate(installPathVal);
        newVars.setVarValue(origPrefix + INSTALL_PATH_VAR, installPathVal);
    }

    /**
     * Create a call scope with a parameter for each of the
     * given variables.
     */
    private ConfigGenerator newUnresVarScope(VariableSettingsSource vars)
        throws ConfigGenException
    {
        PromptParamList paramList = new PromptParamList();
        String[] varNames = vars.getVarNames();
        // Every original variable becomes a call parameter, so the generator can resolve any of
        // them in the install path expression.
        for (int ii = 0; ii < varNames.length; ii++) {
            paramList.addParam(new PromptParam(varNames[ii]));
        }
        return this.getConfigGenSubsystem().getConfigGenerator()
            .newCallScope(paramList, vars);
    }

    /**
     * Copies a single var from the old key to the new key.
     */
    private void addVar(VariableSettingsHolder vars,
                        String newPrefix,
                        String origPrefix, String key)
    {
        // Source and target are in the same holder. The source key must have been set earlier, or
        // its current lookup result is what gets stored.
        vars.setVarValue(newPrefix + key,
            vars.getVarValue(origPrefix + key));
    }

    /**
     * Update the snapshot records for the indicated installed component
     * so that they have the base component type name in their
     * creator type name field.
     */
    private void migrateSnapshots(Component comp, InstalledComponent ic)
        throws PersistenceManagerException
    {
        // get the Component's base component type
        String baseCompName = comp.getExtendsTypeName();
        // Without a base component type the snapshot records are left unchanged.
        if (baseCompName != null) {
            SnapshotTable t = SnapshotTable.DEFAULT;
            execute(
                t.update(uList(set(t.CreatorExtendsTypeName, baseCompName)),
                         where(equals(t.InstalledComponentID, ic.getID()))));
        }
    }

    /**
     * Creates the indicated nested installed component.
     */
    private void createNestedInstalledComponent(
            InstalledComponent parentIC,
            ConfigGenerator comRefCG,
            ComponentConfigManager parentCM,
            ComponentRefDecl compRef,
            int refNum, int numRefs,
            InstallDBContext idbCtx,
            TargetedConfigContext tcCtx,
            Component parentComp)
        throws PersistenceManagerException, RPCException,
               ConfigGenException, InstallDBException
    {
        // take care of abstract references
        if (compRef.getComponent() == null) {
            // Abstract references have no component to point at, so they are logged and produce no
            // nested record, resources or dependencies.
            System.err.println("reference " + compRef.getName()
                + " of component " + parentComp.getName()
                + " (" + parentComp.getVersionNumber() + ") is"
                + " abstract.  Nested installed component record"
                + " will not be created."
            );
            return;
        }
        // load the component ref
        ComponentID compID = compRef.getComponent().getID();
        Component comp = compID.getByIDQuery().select();

        // create the child IC
        InstalledComponentID newInstCompID =
            InstalledComponentID.generateInstalledComponentID();

        // The child's settings are saved first so that their ID can be stored in the new row.
        GeneratedVariableSettingsID gvsID =
            computeNestedVars(parentIC, parentComp, comp,
                              comRefCG, parentCM, compRef);

        Date installDate = computeInstallDate(parentIC, refNum, numRefs);


        // UpdateCount starts at 1. Install path, target, task, plan and uninstall date are taken
        // from the parent. Parent, root and reachable container are all the parent's ID, which
        // holds because only top-level components are migrated.
        execute(
            TABLE.insert(
                cList(TABLE.ID, TABLE.UpdateCount, TABLE.ComponentID,
                      TABLE.InstallPath)
                .add(cList(TABLE.TargetID, TABLE.VariableSettingsID,
                           TABLE.TaskID, TABLE.PlanID))
                .add(cList(TABLE.InstallDate, TABLE.ParentContainerID,
                           TABLE.RootContainerID, TABLE.ReachableContainerID))
                .add(cList(TABLE.ParentContainerRefName, TABLE.UninstallDate)),
                vList(v(newInstCompID), v(1), v(compID))
                .add(vList(v(parentIC.getInstallPath()),
                           v(parentIC.getTargetID())))
                .add(vList(v(gvsID), v(parentIC.getTaskID()),
                           v(parentIC.getPlanID())))
                .add(vList(v(installDate), v(parentIC.getID()),
                           v(parentIC.getID())))
                .add(vList(v(parentIC.getID()), v(compRef.getName()),
                           v(parentIC.getUninstallDate()))
                )));

        // create the ICCI links
        updateAncestorLinks(parentIC, newInstCompID);

        // move the installed resources "owned" by the new
        // installed component from the parent to the new record
        updateInstalledResources(parentIC, newInstCompID, comp);

        // create dependencies if needed
        createDependencies(parentIC, comp, newInstCompID, idbCtx, tcCtx);
    }

    /**
     * Munges variable settings for a nested installed component,
     * filling in undefined container settings with "dummy" values.
     */
    private GeneratedVariableSettingsID computeNestedVars(
            InstalledComponent parentIC,
            Component parentComp,
            Component comp,
            ConfigGenerator baseCG,
            ComponentConfigManager parentCM,
            ComponentRefDecl compRef)
        throws PersistenceManagerException, RPCException, ConfigGenException
    {
        // Override args are resolved against the parent's config manager. Container vars are
        // filled into this copy, not into the parent's settings.
        VariableSettingsHolder override =
            new VariableSettingsHolder(
                compRef.resolveOverrideArgs(parentCM));
        Iterator it = ResourceSelector.getContainerVars(comp.getID(),
                                                        null).iterator();
        while (it.hasNext()) {
            // check for the presence of each container variable,
            // if it's defined on the parent, then we won't
            // fill in a dummy value
            String containerVarName = (String) it.next();
            // A dummy value is added only when the var is neither in the override args nor
            // declared by the parent component.
            if (!override.containsVarValue(containerVarName)) {
                if (parentComp.resolveVar(containerVarName, null) == null) {
                    String msg = "component " + parentComp.getName()
                        + "(" + parentComp.getVersionNumber() + ")"
                        + " does not define "
                        + " variable " + containerVarName
                        + " used by config template "
                        + comp.getName() + "("
                        + comp.getVersionNumber()
                        + ").  Nested installed"
                        + " component record will be incomplete.";
                    // The literal "undefined" is stored as the value, so the child's generated
                    // settings are complete but not meaningful for this var.
                    System.err.println(msg);
                    // make up a dummy value
                    override.setVarValue(containerVarName, "undefined");
                }
            }
        }

        ComponentConfigManager childCM =
            baseCG.newComponentRefManager(comp, override,
                                          parentIC.getID(),
                                          compRef.getName());
        // The returned ID is for the child's own saved settings. The parent's settings block is
        // not reused.
        return childCM.saveSettings();
    }

    /**
     * Decides the time to give a nested installed component.
     * This is done to preserve the order in which references
     * were made
     */
    private Date computeInstallDate(
            InstalledComponent parentIC, int refNum,
            int numRefs)
    {
        // The parent's Date is cloned because setTime below would otherwise change the parent's
        // own install date. The caller makes sure the parent has a non-null install date.
        Date installDate = (Date) parentIC.getInstallDate().clone();
        long newTime = installDate.getTime();
        // Each child is placed before the parent by its distance from the end of the reference
        // list. For example, with numRefs = 3 the children get parent time minus 3, 2 and 1 ms.
        // Children keep reference order and all sort before the parent.
        newTime -= (numRefs - refNum) * DB_STAMP_PRECISION;
        installDate.setTime(newTime);
        return installDate;
    }

    /**
     * Creates the component containment instance
     * link from the parent to the given child.
     */
    private void updateAncestorLinks(
            InstalledComponent parentIC,
            InstalledComponentID newInstCompID)
        throws PersistenceManagerException
    {
        InstalledCompToInstalledCompLinkTable t =
            InstalledCompToInstalledCompLinkTable.DEFAULT;
        t.addLink(parentIC.getID(), newInstCompID);
    }

    /**
     * Finds all installed resources for the parent IC and
     * moves the child's portion to the child installed component
     */
    private void updateInstalledResources(
            InstalledComponent parentIC,
            InstalledComponentID newInstCompID,
            Component childComp)
        throws PersistenceManagerException
    {
        // get the resource id
        ResourceID childRsrcID = childComp.getResource().getResourceID();

        // reassign the parent's installed resources of the child's
        // resource to the new installed component
        PersistentInstalledResourceTable t =
                PersistentInstalledResourceTable.DEFAULT;
        // Only the parent's installed resources with the child's resource ID move. If two
        // references use components with the same resource, the first child takes them all, and
        // later updates match no rows.
        execute(
            t.update(uList(set(t.InstalledComponentID, newInstCompID)),
                     where(and(equals(t.InstalledComponentID, parentIC.getID()),
                               equals(t.ResourceID, childRsrcID)))));

    }

    /**
     * Check for some special cases and create dependencies to
     * resource handlers for this component as necessary.
     */
    private void createDependencies(
            InstalledComponent parentIC,
            Component childComp,
            InstalledComponentID newInstCompID,
            InstallDBContext idbCtx,
            TargetedConfigContext tcCtx)
        throws PersistenceManagerException, RPCException, InstallDBException
    {
        // skip if the parent has been uninstalled
        if (parentIC.getUninstallDate() == null) {
            // check to see if child is a resource handler type.
            ComponentType rhType = ComponentType.create("resource handler");
            // Dependencies are made only for resource handler children, and only while the parent
            // is still installed.
            if (childComp.isInstanceOf(rhType)) {
                // create a dep from child to resource handler type
                SystemServiceTargeter targeter =
                    new SystemServiceTargeter(childComp.getExtendsTypeName());
                // The child is read back after the insert, so it must run after the row exists.
                InstalledComponent childIC = newInstCompID.getByIDQuery()
                                                          .select();
                Caller caller = new Caller(childIC, childComp,
                                           childComp.getExtendsType().getComponent());
                // The dependency is recorded from the child's caller to the handler targeted by
                // the child's base type name.
                idbCtx.createDependency("type2handler", caller,
                                        targeter, tcCtx);
            }
        }
    }
}

/*
 * Migrates four plugins in a fixed order, and for each one it creates a plugin repository from the
 * base 1.0 archive and then imports the matching 1.0to1.1 upgrade archive from the upgrade
 * directory. The constructor registers an AddUserListener around a PluginEventsHandler before any
 * import runs. During each import, pluginAdded first gives the admin user to that plugin's
 * components, plans and resources that have no user, and only then passes the event on. The old
 * folders of the last three plugins are moved under the folder found at "/com/sun/" before their
 * repositories are created. The last plugin also has its host-type overrides pruned before the
 * move and its stub components pointed at an empty resource after import. migrate reports the
 * outcome as 0 or 1 instead of throwing.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.migrate.EntityMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.VarOverrideTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginDescriptor;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginEventListener;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginNotificationException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.web.custom.PluginEventsHandler;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Migrates the system, linux, windows and weblogic plugins.<br>
 * <br>
 */
class PluginMigrator implements EntityMigrator {

    /**
     * Directory holding both the 1.0 and the 1.0to1.1 archives; getDescriptor resolves every
     * archive name against it.
     */
    private File mPluginPatchUpgradePath;
    /**
     * Read once in the constructor and written by updateUsers into rows whose UserID is null.
     */
    private UserID mAdminUserID;


    /**
     * Create a new instance of this migrator.
     *
     * @param pluginPatchUpgradePath directory containing the plugin
     *        archives used for the upgrade.
     * @param app the application used for the plugin event handler.
     */
    PluginMigrator(String pluginPatchUpgradePath, Application app) throws IOException {
        // The path is not checked here, so a missing archive first shows up in getDescriptor as an
        // IOException, which migrate catches and turns into 1.
        mPluginPatchUpgradePath = new File(pluginPatchUpgradePath);

        // create new event handler with the old handler as the delegate
        PluginEventsHandler pluginListener = new PluginEventsHandler(app);
        PluginDBSubsystem pdb = PluginDBSubsystem.getInstance();
        // This has to be registered before migrate calls importPlugin, because only this wrapper
        // runs updateUsers when a plugin is added.
        pdb.registerPluginEventListener(new AddUserListener(pluginListener));

        try {
            // Looked up after the listener is registered, so the listener is already in place if
            // this lookup fails.
            mAdminUserID =
                pdb.getApplication().getUserDBSubsystem()
                    .getLocalUserDBAdmin().getUserManager().getAdminUserID();
        } catch (UnsupportedSubsystemException e) {
            // The constructor declares only IOException, so the missing-subsystem case is reported
            // as one.
            throw new IOException("userdb subsystem unavailable");
        }
    }

    /**
     * The steps depend on order: the system plugin goes first, and newSun is looked up once and
     * then used as the target of all three folder moves.
     */
    public int migrate() throws PersistenceManagerException {
        try {
            PluginDBSubsystem pdb = PluginDBSubsystem.getInstance();

            if ( Logger.isInfoEnabled( this ) )
                Logger.info( "migrating system plugin", this );

            // The repository is built from the base 1.0 descriptor, and the upgrade archive on the
            // next line is imported into it.
            pdb.createRepoForPlugin(getDescriptor("system_1.0.jar"));
            importPlugin("system_1.0to1.1.jar");

            if ( Logger.isInfoEnabled( this ) )
                Logger.info( "migrating linux plugin", this );
            FolderID oldLinux =
                SingleFolderQuery.byPath("/system/linux/")
                .selectSummaryView().getID();
            // The later moves of the win32 and weblogic folders reuse this ID, so the folder must
            // exist before migrate runs.
            FolderID newSun =
                SingleFolderQuery.byPath("/com/sun/")
                .selectSummaryView().getID();
            // The second argument is null here and for the weblogic move, while the win32 move
            // passes "windows".
            oldLinux.move(newSun, null);
            pdb.createRepoForPlugin(getDescriptor("com.sun.linux_1.0.jar"));
            importPlugin("com.sun.linux_1.0to1.1.jar");

            if ( Logger.isInfoEnabled( this ) )
                Logger.info( "migrating windows plugin", this );
            FolderID oldWin =
                SingleFolderQuery.byPath("/system/win32/")
                .selectSummaryView().getID();
            oldWin.move(newSun, "windows");
            pdb.createRepoForPlugin(getDescriptor("com.sun.windows_1.0.jar"));
            importPlugin("com.sun.windows_1.0to1.1.jar");

            if ( Logger.isInfoEnabled( this ) )
                Logger.info( "migrating weblogic plugin", this );
            // Overrides are pruned while the host types still have their current names and before
            // the plugin folder is moved.
            resetWeblogicHostOverrides();
            FolderID oldWL =
                SingleFolderQuery.byPath("/system/weblogic/")
                .selectSummaryView().getID();
            oldWL.move(newSun, null);
            pdb.createRepoForPlugin(getDescriptor("com.sun.weblogic_1.0.jar"));
            importPlugin("com.sun.weblogic_1.0to1.1.jar");
            // oldWL still holds the moved folder's ID, and resetWeblogicStubComponents uses it to
            // match components by PathID.
            resetWeblogicStubComponents(oldWL);

        } catch ( Exception e ) {
            if ( Logger.isErrorEnabled( this ) )
                Logger.error( "Error migrating plugins", e, this );

            // Any exception from any step, including a missing archive or a failed import, is
            // logged and reported as 1. Steps that already ran are not undone.
            return 1;
        }

        return 0;
    }


    /**
     * Each call opens the jar again and builds a descriptor from it, passing true as the second
     * argument. The finally block closes the stream even when parsing throws. importPlugin reads
     * its archive through this method as well.
     */
    PluginDescriptor getDescriptor(String archiveName)
        throws IOException, PersistenceManagerException {
        File jar = new File(mPluginPatchUpgradePath, archiveName);
        FileInputStream fin = new FileInputStream(jar);
        try {
            return new PluginDescriptor(fin, true);
        } finally {
            fin.close();
        }
    }

    PluginID importPlugin(String archiveName)
        throws IOException, PersistenceManagerException, RPCException {
        // join waits for the import to finish; a null result is treated as an interrupted import
        // and turned into an IOException that names the archive.
        PluginID result = Plugin.importPlugin(getDescriptor(archiveName)).join();
        if (result == null)
            throw new IOException("plugin import interrupted while importing "
                                  + archiveName);
        return result;
    }

    /**
     * Deletes every variable override on the three named host types except those for adminUser and
     * adminPassword. For example, an override of "port" on "com.sun.weblogic#Server" is deleted,
     * an "adminUser" override on the same type is kept, and overrides on any other host type are
     * left alone.
     */
    private void resetWeblogicHostOverrides()
        throws PersistenceManagerException {
        VarOverrideTable vot = VarOverrideTable.DEFAULT;
        HostTypeImplTable htt = HostTypeImplTable.DEFAULT;
        String[] wlTypeNames = { "com.sun.weblogic#Admin Server",
                                 "com.sun.weblogic#Server",
                                 "com.sun.weblogic#Cluster" };
        String[] goodVars = { "adminUser",
                              "adminPassword" };
        // A subquery of host type IDs used inside the IN of the delete, so the matching is done by
        // the database and not in Java.
        Select wlTypeIDs =
            htt.select(HostTypeImplTable.sList(htt.ID),
                       HostTypeImplTable.where(HostTypeImplTable.in(htt.Name,
                                               HostTypeImplTable.rList(wlTypeNames))));
        VarOverrideTable.execute(vot.delete(VarOverrideTable.where(VarOverrideTable.and(
                                     VarOverrideTable.in(vot.HostTypeID, wlTypeIDs),
                                     VarOverrideTable.not(VarOverrideTable.in(vot.VarName,
                                            HostTypeImplTable.rList(goodVars)))))));
    }

    /**
     * Points LocalResourceID of the five named stub components in the given folder at the resource
     * named "/com/sun/weblogic/empty". Components with these names in other folders are not
     * touched.
     */
    private void resetWeblogicStubComponents(FolderID wlFolderID)
        throws PersistenceManagerException, RPCException {
        ComponentImplTable ct = ComponentImplTable.DEFAULT;
        ResourceTable rt = ResourceTable.DEFAULT;
        // Used as a scalar subquery; under SQL rules, a name that matches no row sets the column
        // to NULL.
        Select wlEmptyRsrcID =
            rt.select(ResourceTable.sList(rt.ID),
                      ResourceTable.where(ResourceTable.equals(rt.Name, "/com/sun/weblogic/empty")));
            
        String[] stubNames = { "EJB Config Stub",
                               "Entapp Config Stub",
                               "Webapp Config Stub",
                               "WebLogic JAR Stub",
                               "WebLogic WAR Stub" };
        // A single UPDATE whose WHERE requires both the folder ID and one of the stub names.
        ComponentImplTable.execute(ct.update(ComponentImplTable.uList(ComponentImplTable.set(ct.LocalResourceID,
                                    ComponentImplTable.scalar(wlEmptyRsrcID))),
                          ComponentImplTable.where(ComponentImplTable.and(
                                    ComponentImplTable.equals(ct.PathID, wlFolderID),
                                    ComponentImplTable.in(ct.Name, ComponentImplTable.rList(stubNames))))));
    }

    /** wrapper for the registered PluginEventListener that also calls our
        updateUsers method after pluginAdded. */
    private class AddUserListener implements PluginEventListener {
        // delegate to call in addition to updting user.
        private PluginEventListener mDelegate;

        /**
         * Every event is passed to this delegate; only pluginAdded does extra work first.
         */
        public AddUserListener ( PluginEventListener delegate ) {
            mDelegate = delegate;
        }

        /**
         * updateUsers runs first, so the delegate sees the rows already owned by the admin user,
         * and a failed update throws before the delegate is called.
         */
        public void pluginAdded( PluginID pluginID ) throws PluginNotificationException {
            updateUsers( pluginID );
            mDelegate.pluginAdded( pluginID );
        }

        /**
         * Passed straight through; the stream contents are not changed here.
         */
        public void transform( PluginID plugin, InputStream in, OutputStream out )
            throws PluginNotificationException {
            mDelegate.transform(plugin, in, out);
        }

        public void pluginDeleted( PluginID pluginID ) throws PluginNotificationException {
            mDelegate.pluginDeleted( pluginID );
        }

        public void pluginEdited( PluginID pluginID ) throws PluginNotificationException {
            mDelegate.pluginEdited( pluginID );
        }
    }

    /**
     * Runs three UPDATEs with the same shape on components, execution plans and resources: set
     * UserID to the admin ID where PluginID equals the plugin and UserID is null. Rows that
     * already have an owner keep it, so calling this twice for the same plugin changes nothing
     * more.
     */
    private void updateUsers( PluginID plugin ) throws PluginNotificationException {
        try {
            ComponentImplTable ct = ComponentImplTable.DEFAULT;
            ComponentImplTable.execute(ct.update(ComponentImplTable.uList(ComponentImplTable.set(ct.UserID, mAdminUserID)),
                              ComponentImplTable.where(ComponentImplTable.and(
                                        ComponentImplTable.equals(ct.PluginID, plugin),
                                        ComponentImplTable.isNull(ct.UserID)))));

            ExecutionPlanImplTable pt = ExecutionPlanImplTable.DEFAULT;
            ExecutionPlanImplTable.execute(pt.update(ExecutionPlanImplTable.uList(ExecutionPlanImplTable.set(pt.UserID, mAdminUserID)),
                              ExecutionPlanImplTable.where(ExecutionPlanImplTable.and(
                                        ExecutionPlanImplTable.equals(pt.PluginID, plugin),
                                        ExecutionPlanImplTable.isNull(pt.UserID)))));

            ResourceTable rt = ResourceTable.DEFAULT;
            ResourceTable.execute(rt.update(ResourceTable.uList(ResourceTable.set(rt.UserID, mAdminUserID)),
                              ResourceTable.where(ResourceTable.and(
                                        ResourceTable.equals(rt.PluginID, plugin),
                                        ResourceTable.isNull(rt.UserID)))));
        } catch (PersistenceManagerException e) {
            // The listener methods may only throw PluginNotificationException, so persistence
            // errors are wrapped in it.
            throw new PluginNotificationException(e);
        }
    }
}

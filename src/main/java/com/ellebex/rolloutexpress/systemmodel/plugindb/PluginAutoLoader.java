/*
 * Scans <home>/custom/plugins for .jar files named name_version.jar or name_fromtoto.jar. For each
 * plugin name it builds a map from a from-version (0 for a full install) to the highest to-version
 * found. loadPlugins looks up each name's current repository version and follows that chain,
 * importing one file per step. Any dependencies named in a descriptor are loaded first by
 * recursion, and a shared set of processed names keeps each name from being handled twice. During
 * the run the registered plugin event listener is swapped for a wrapper, so that components, plans
 * and resources without an owner are given to the admin user as each plugin is added. The original
 * listener is restored afterwards.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Responsible for automatically loading plug-ins that are in the
 * autoload plug-in directory to the sytem.
 */

class PluginAutoLoader {

    /** full file path where plug-in is located */
    private File mPluginDir;

    /** maps plug-in names to maps of version pairs */
    private HashMap mNameToVersionsMap;

    /** the admin user ID to assign new plugin objects to */
    private UserID   mAdminUserID;

    /**
     * Source of the Application and of the registered plugin event listener, which loadPlugins
     * swaps out and then restores.
     */
    private PluginDBSubsystem mPluginDB;

    /**
     * Used both to filter directory entries and to strip the suffix when parsing a name.
     */
    private static final String PLUGIN_SUFFIX = ".jar";

    /** separator used between plug-in name and version info in file name */
    private static final char VERSION_SEP = '_';

    /** separator used between plug-in from and to versions */
    private static final String UPGRADE_VERSION_SEP = "to";

    /** special constant for incomming plug-in with no existing version */
    private static final VersionNumber NO_UPGRADE_VERSION = new VersionNumber(0);


    /**
     * The directory is read here, once, so a missing directory or a badly named jar makes
     * construction fail. Files added later are not seen by this loader.
     */
    public PluginAutoLoader(PluginDBSubsystem pluginDB)
        throws IOException, PluginException, UnsupportedSubsystemException {
        mPluginDB = pluginDB;

        Application app = mPluginDB.getApplication();

        mPluginDir = new File(app.getHomeDirAbsPath() + File.separator
                              + "custom" + File.separator + "plugins");
        mNameToVersionsMap = readPluginDir();
        mAdminUserID = app.getUserDBSubsystem().getLocalUserDBAdmin().
            getUserManager().getAdminUserID();
    }

    /**
     * Loads any plug-ins that need to be automatically added to
     * the repository.
     */
    public synchronized void loadPlugins() throws PersistenceManagerException {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("starting to load plug-ins", this);
        }

        // this is a bit of a hack
        PluginEventListener origListener =
            mPluginDB.getPluginEventListener();
        // Wraps the current listener so that every notification still reaches it after the
        // admin-ownership update.
        PluginEventListener newListener =
            new AddUserListener(origListener);

        mPluginDB.registerPluginEventListener(newListener);

        try {
            HashSet loadedPluginNames = new HashSet();
            PluginIDSet loadedPlugins = new PluginIDSet();

            // Names come in HashMap order, which is unspecified. This does not matter for
            // dependencies, because loadAllVersionsOf loads them on demand before the plugin that
            // needs them.
            for (Iterator pluginsToLoad = mNameToVersionsMap.keySet().iterator();
                 pluginsToLoad.hasNext(); ) {
                loadAllVersionsOf((String) pluginsToLoad.next(),
                                  loadedPluginNames,
                                  loadedPlugins);
            }
        } catch (RPCException e) {
            throw PluginException.unexpectedError(e);
        } catch (IOException e) {
            throw PluginException.unexpectedError(e);
        } finally {
            // Runs even when loading throws, so the wrapper listener never stays registered after
            // this method.
            mPluginDB.registerPluginEventListener(origListener);
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("plugin-in loading complete", this);
        }
    }

    /**
     * Returns a list of plug-ins that will be automatically loaded by
     * this plug-in auto load handler.
     *
     * @return
     *     a the full names of all plugins to be auto-loaded.
     *     If this plugin auto-loader doesn't load any plugins the
     *     list will be zero-length
     */
    public String[] getAutoLoadPluginNames() {
        // Returns the distinct plugin names in unspecified order, or a zero-length array when no
        // jars were found.
        return (String[]) mNameToVersionsMap.keySet().toArray(new String[0]);
    }

    /** builds mapping from plugin to version numbers */
    private HashMap readPluginDir() throws IOException, PluginException {
        // File.list returns null when the path is not a directory or cannot be read; that case is
        // reported as an invalid plugin directory below.
        String[] files = mPluginDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(PLUGIN_SUFFIX);
                }
            });

        if (files == null) {
            throw PluginException.invalidPluginDir(mPluginDir);
        }

        HashMap result = new HashMap();

        for (int i = 0; i < files.length; i++) {
            String file = files[i];

            // pick out from plug-in name and to plug-in name
            int ndx = file.lastIndexOf(VERSION_SEP);
            if (ndx == -1) {
                throw PluginException.invalidPluginFilename(file);
            }

            String pluginName = file.substring(0, ndx);
            // Drops the 4-character ".jar" suffix from the end; for "a_b_2to3.jar" this leaves
            // "2to3".
            String versionPart = file.substring(ndx + 1,
                                                file.length() -
                                                PLUGIN_SUFFIX.length());
            VersionNumber oldVersion;
            VersionNumber newVersion;
            // The first "to" splits from-version and to-version, so "2to3" parses "2" as old and
            // "3" as new.
            ndx = versionPart.indexOf(UPGRADE_VERSION_SEP);
            if (ndx == -1) {
                // Without "to" the file is a full install, stored under the version-0 key, which
                // is also the start point for plugins not yet in the repository.
                oldVersion = NO_UPGRADE_VERSION;
                newVersion = parseVersion(file, versionPart, 0,
                                          versionPart.length());
            } else {
                oldVersion = parseVersion(file, versionPart, 0, ndx);
                newVersion = parseVersion(file, versionPart,
                                          ndx + UPGRADE_VERSION_SEP.length(),
                                          versionPart.length());
            }

            Map versionMap = (Map) result.get(pluginName);
            if (versionMap == null) {
                versionMap = new HashMap();
                result.put(pluginName, versionMap);
            }

            VersionNumber storedNewVersion =
                (VersionNumber) versionMap.get(oldVersion);
            // When several files share a from-version, only the highest to-version is kept. For
            // example, given 0→2 and 0→3, only 0→3 remains, so the 0→2 file is never loaded.
            if ((storedNewVersion == null) ||
                newVersion.isGreaterThan(storedNewVersion)) {
                versionMap.put(oldVersion, newVersion);
            }
        }

        return result;
    }

    /** parse a version part of a filename */
    private VersionNumber parseVersion(String file, String versionStr,
                                       int start, int end)
        throws PluginException
    {
        try {
            // A version string that VersionNumber rejects is reported as an invalid file name,
            // quoting the whole file name rather than the bad part.
            return new VersionNumber(versionStr.substring(start, end));
        } catch (PersistenceManagerException e) {
            throw PluginException.invalidPluginFilename(file);
        }
    }

    /**
     * Loaded the chain of plug-in versions for the plug-in to the repository
     */
    private void loadAllVersionsOf(String pluginName,
                                   HashSet loadedPluginNames,
                                   PluginIDSet loadedPlugins)
        throws PersistenceManagerException, IOException, RPCException
    {
        // check to see if plug-in name has already been processed
        if (loadedPluginNames.contains(pluginName)) {
            // Skips names already processed or still in progress, since a name is added before its
            // chain is loaded. This stops the recursion when dependencies form a cycle.
            return;
        }

        Map availableVersions = (Map) mNameToVersionsMap.get(pluginName);
        if (availableVersions == null) {
            // Names with no jars in the directory are skipped; this happens when a dependency has
            // no autoload file.
            return;
        }

        // The name is marked before any loading, so a dependency cycle that leads back here
        // returns at the check above.
        loadedPluginNames.add(pluginName);

        VersionNumber currentVersion;

        try {
            currentVersion =
                SinglePluginQuery.byName(pluginName).selectSummaryView().
                getVersionNumber();
        } catch (NoResultsFoundException e) {
            // A plugin not yet in the repository starts from version 0, which selects the
            // full-install files.
            currentVersion = NO_UPGRADE_VERSION;
        }

        // Follows the upgrade chain from the current version. For example, with the repository at
        // 1 and the map {0→2, 1→2, 2→3}, it loads 1to2 and then 2to3, and stops because there is
        // no entry for 3.
        for (;;) {
            VersionNumber newVersion =
                (VersionNumber) availableVersions.get(currentVersion);

            if (newVersion == null) {
                return;
            }

            loadPlugin(pluginName, currentVersion, newVersion,
                       loadedPluginNames, loadedPlugins);

            currentVersion = newVersion;
        }
    }

    /**
     * Loads a version-specific plug-in found the filesystem.
     */
    private void loadPlugin(String pluginName, VersionNumber oldVersion,
                            VersionNumber newVersion,
                            HashSet loadedPluginNames,
                            PluginIDSet loadedPlugins)
        throws PersistenceManagerException, IOException, RPCException
    {
        // build file name to load plug-in from
        String fileName = pluginName + VERSION_SEP;
        // Rebuilds the file name from the parsed versions: "name_new.jar" when upgrading from 0,
        // otherwise "name_oldtonew.jar".
        if (! oldVersion.equals(NO_UPGRADE_VERSION)) {
            fileName += oldVersion.getAsString() + UPGRADE_VERSION_SEP;
        }
        fileName += newVersion.getAsString() + PLUGIN_SUFFIX;

        File pluginFile = new File(mPluginDir, fileName);
        // A missing file throws FileNotFoundException, an IOException, before the try block. Once
        // opened, the stream is always closed in the finally below.
        InputStream pluginStream = new FileInputStream(pluginFile);

        try {
            //  import the plug-in to the repository
            loadPlugin(new PluginDescriptor(pluginStream, true),
                       pluginName, newVersion,
                       loadedPluginNames, loadedPlugins);
        } finally {
            pluginStream.close();
        }
    }

    /**
     * Imports a plug-in from its descriptor after loading its dependencies.
     */
    private void loadPlugin(PluginDescriptor desc,
                            String expectedName,
                            VersionNumber expectedVersion,
                            HashSet loadedPluginNames,
                            PluginIDSet loadedPlugins)
        throws PersistenceManagerException, IOException, RPCException
    {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("loading plug-in: " + expectedName + " v." +
                         expectedVersion.getAsString(), this);
        }

        // The descriptor's own name and version must match those parsed from the file name;
        // otherwise the load fails without importing anything.
        if (!expectedName.equals(desc.getName()) ||
            !expectedVersion.equals(desc.getVersion())) {
            throw PluginException.unmatchedPluginFilename(expectedName,
                                                          expectedVersion,
                                                          desc.getName(),
                                                          desc.getVersion());
        }

        // load any dependencies
        PluginDependency[] dependencies = desc.getDependencyList();
        // Each dependency's full chain is loaded first, whatever version it declares, so the
        // dependency exists before this plugin is imported.
        for (int i = 0; i < dependencies.length; i++) {
            loadAllVersionsOf(dependencies[i].getName(),
                              loadedPluginNames, loadedPlugins);
        }

        // join turns the import session into the imported plugin's ID, and a null ID is reported
        // as an interrupted import.
        PluginID result =
            Plugin.importPlugin(desc).join();

        if (result == null) {
            throw PluginException.importInterrupted(expectedName,
                                                    expectedVersion);
        }

        loadedPlugins.add(result);

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("plug-in load complete: " + expectedName + " v." +
                         expectedVersion.getAsString(), this);
        }
    }


    /**
     * Passes all four events through to the delegate. Only pluginAdded does more: it runs
     * updateUsers first, so if that throws, the delegate is not told about the addition.
     */
    private class AddUserListener implements PluginEventListener {
        private PluginEventListener mDelegate;

        public AddUserListener(PluginEventListener delegate) {
            mDelegate = delegate;
        }

        public void pluginAdded(PluginID pluginID)
            throws PluginNotificationException {
            updateUsers(pluginID);
            mDelegate.pluginAdded(pluginID);
        }

        public void transform(PluginID plugin,
                              InputStream in,
                              OutputStream out)
            throws PluginNotificationException {
            mDelegate.transform(plugin, in, out);
        }

        public void pluginDeleted(PluginID pluginID)
            throws PluginNotificationException {
            mDelegate.pluginDeleted(pluginID);
        }

        public void pluginEdited(PluginID pluginID)
            throws PluginNotificationException {
            mDelegate.pluginEdited(pluginID);
        }
    }

    /**
     * Runs three updates on the component, execution plan and resource tables. Each sets UserID to
     * the admin only on rows for this plugin whose UserID is null, so rows that already have an
     * owner keep it. A persistence failure in any of the three is rethrown as a
     * PluginNotificationException.
     */
    private void updateUsers(PluginID plugin)
        throws PluginNotificationException {

        try {
            {
                ComponentImplTable ct =
                    ComponentImplTable.DEFAULT;
                ComponentImplTable.execute(
                    ct.update(
                        ComponentImplTable.uList(
                            ComponentImplTable.set(ct.UserID, mAdminUserID)),
                        ComponentImplTable.where(
                            ComponentImplTable.and(
                                ComponentImplTable.equals(ct.PluginID, plugin),
                                ComponentImplTable.isNull(ct.UserID)))));
            }
            {
                ExecutionPlanImplTable pt =
                    ExecutionPlanImplTable.DEFAULT;
                ExecutionPlanImplTable.execute(
                    pt.update(
                        ExecutionPlanImplTable.uList(
                            ExecutionPlanImplTable.set(pt.UserID, mAdminUserID)),
                        ExecutionPlanImplTable.where(
                            ExecutionPlanImplTable.and(
                                ExecutionPlanImplTable.equals(pt.PluginID, plugin),
                                ExecutionPlanImplTable.isNull(pt.UserID)))));
            }
            {
                ResourceTable rt =
                    ResourceTable.DEFAULT;
                ResourceTable.execute(
                    rt.update(
                        ResourceTable.uList(
                            ResourceTable.set(rt.UserID, mAdminUserID)),
                        ResourceTable.where(
                            ResourceTable.and(
                                ResourceTable.equals(rt.PluginID, plugin),
                                ResourceTable.isNull(rt.UserID)))));
            }
        } catch (PersistenceManagerException e) {
            throw new PluginNotificationException(e);
        }
    }
}

/*
 * Describes how one old component is renamed during migration: its old service and component
 * names, its new service, path and component name, one block rename, argument renames, and extra
 * arguments to add. Static factories each return a fresh instance preset for one old handler kind,
 * most pointing at the metabase or windows services targets under WIN32_PATH. Package-private
 * calls (mapBlockName, mapArgName, addExtraArg) fill in the mapping, and public getters read it
 * back. The list of extra argument names is cached, and addExtraArg clears that cache.
 */
package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.config.VariableSettingsHolder;

import java.util.HashMap;

/**
 * A class which represents the mapping between the old name of a component and
 * its new name; along with mappings for the old block name to a new block
 * name, and the old property names to new property names.
 */
public class NameMapping {
    /**
     * Name of default main block
     */
    public static final String DEFAULT_BLOCK_NAME = "*DEFAULT*";

    /**
     * The old and new service and component fields are assigned only by the constructor and have
     * no setters, so they are fixed per instance.
     */
    private String mOldServiceName;

    private String mOldComponentName;

    /**
     * Old and new block names start as DEFAULT_BLOCK_NAME, set by the constructor, and change only
     * through mapBlockName.
     */
    private String mOldBlockName;

    private String mNewServiceName;

    private String mNewComponentPath;

    private String mNewComponentName;

    private String mNewBlockName;

    /**
     * Raw map from old argument name to new; lookups go through mapArgName(String), which falls
     * back to the old name.
     */
    private HashMap mArgNameMap = new HashMap();

    private VariableSettingsHolder mExtraArgs = new VariableSettingsHolder();

    /**
     * Cached copy of the extra argument names; null means it must be reread from mExtraArgs.
     */
    private String[] mExtraArgNames;

    public String getOldComponentName() {
        return mOldComponentName;
    }

    public String getOldServiceName() {
        return mOldServiceName;
    }

    public String getOldBlockName() {
        return mOldBlockName;
    }

    public String getNewComponentPath() {
        return mNewComponentPath;
    }

    public String getNewComponentName() {
        return mNewComponentName;
    }

    public String getNewServiceName() {
        return mNewServiceName;
    }

    /**
     * Returns the stored value as is, which may be the DEFAULT_BLOCK_NAME marker rather than a
     * real block name.
     */
    public String getNewBlockName() {
        return mNewBlockName;
    }

    /**
     * The marker means the block keeps its name: with the constructor defaults, "install" yields
     * "install", but after mapBlockName("a", "b") every argument yields "b".
     */
    public String getNewBlockName(String oldBlockName) {
        return (DEFAULT_BLOCK_NAME.equals(mNewBlockName)
                ? oldBlockName
                : mNewBlockName);
    }

    /**
     * Only one old/new pair is held, so a later call replaces an earlier one.
     */
    void mapBlockName(String oldName, String newName) {
        mOldBlockName = oldName;
        mNewBlockName = newName;
    }

    /**
     * Identity mapping; the constructor uses it with the marker so both block fields start as
     * DEFAULT_BLOCK_NAME.
     */
    void mapBlockName(String oldName) {
        mapBlockName(oldName, oldName);
    }

    /**
     * A second call with the same old name overwrites the earlier new name.
     */
    void mapArgName(String oldName, String newName) {
        mArgNameMap.put(oldName, newName);
    }

    /**
     * Names with no entry pass through unchanged: after mapArgName("a", "b"), "a" gives "b" and
     * "c" gives "c"; an entry whose value is null also falls back to the old name.
     */
    public String mapArgName(String oldName) {
        String result = (String)mArgNameMap.get(oldName);
        if (result == null) {
            result = oldName;
        }

        return result;
    }

    /**
     * Clearing the cache first makes the next index lookup reread the names, so the new argument
     * becomes reachable by index.
     */
    void addExtraArg(String name, String value) {
        mExtraArgNames = null;
        mExtraArgs.setVarValue(name, value);
    }

    /**
     * Counts straight from the holder rather than the cached array.
     */
    public int getNumExtraArgs() {
        return mExtraArgs.size();
    }

    /**
     * Indexes into the cached name array, so indexes keep the same meaning until the next
     * addExtraArg; an index at or past the array's length throws ArrayIndexOutOfBoundsException.
     */
    public String getExtraArgName(int ndx) {
        return getExtraArgNames()[ndx];
    }

    /**
     * Resolves the index to a name first, then reads that name's value from the holder.
     */
    public String getExtraArgValue(int ndx) {
        return mExtraArgs.getVarValue(getExtraArgName(ndx));
    }

    /**
     * Fills the cache lazily on first use after construction or after any addExtraArg.
     */
    private String[] getExtraArgNames() {
        if (mExtraArgNames == null) {
            mExtraArgNames = mExtraArgs.getVarNames();
        }

        return mExtraArgNames;
    }

    /**
     * Block mapping starts at the marker, so until mapBlockName is called getNewBlockName(String)
     * returns whatever block name it is given.
     */
    public NameMapping(String oldServiceName, String oldCompName,
    String newServiceName, String newCompPath, String newCompName) {
        mOldServiceName = oldServiceName;
        mOldComponentName = oldCompName;
        mNewServiceName = newServiceName;
        mNewComponentPath = newCompPath;
        mNewComponentName = newCompName;

        mapBlockName(DEFAULT_BLOCK_NAME);
    }

    /**
     * Path shared by every new target below except core services.
     */
    private static final String WIN32_PATH = "/system/win32";

    // metabase services
    private static final String METABASE_SS = "metabase services";

    /**
     * Several old kinds collapse into this one metabase target, so they share service, path and
     * name.
     */
    private static final String METABASE_PATH = WIN32_PATH;

    private static final String METABASE_NAME = "Metabase SS";

    // windows services
    private static final String WINDOWS_SS = "windows services";

    /**
     * The windows services target is likewise shared by batch files, scripts, COM objects, MSI
     * files and registry files.
     */
    private static final String WINDOWS_PATH = WIN32_PATH;

    private static final String WINDOWS_NAME = "Windows Services SS";

    // IIS site
    private static final String OLD_IIS_SITE_SS =
        "IIS web site or virtual directory settings";

    private static final String OLD_IIS_SITE_NAME = "IIS Site RH";

    /**
     * IIS sites move into the shared metabase target.
     */
    private static final String NEW_IIS_SITE_SS = METABASE_SS;
    private static final String NEW_IIS_SITE_PATH = METABASE_PATH;
    private static final String NEW_IIS_SITE_NAME = METABASE_NAME;

    /**
     * Each call builds a new instance, so block and argument changes made on one result do not
     * affect later calls.
     */
    public static NameMapping newIISSite() {
        return new NameMapping(OLD_IIS_SITE_SS, OLD_IIS_SITE_NAME,
                NEW_IIS_SITE_SS,
                NEW_IIS_SITE_PATH, NEW_IIS_SITE_NAME);
    }

    // IIS global settings
    private static final String OLD_IIS_GLOBAL_SS =
        "IIS global settings";

    private static final String OLD_IIS_GLOBAL_NAME =
        "IIS Global Settings RH";

    private static final String NEW_IIS_GLOBAL_SS = METABASE_SS;
    private static final String NEW_IIS_GLOBAL_PATH = METABASE_PATH;
    private static final String NEW_IIS_GLOBAL_NAME = METABASE_NAME;

    /**
     * IIS global settings also map into the metabase target.
     */
    public static NameMapping newIISGlobalSettings() {
        return new NameMapping(OLD_IIS_GLOBAL_SS, OLD_IIS_GLOBAL_NAME,
                NEW_IIS_GLOBAL_SS, NEW_IIS_GLOBAL_PATH, NEW_IIS_GLOBAL_NAME);
    }

    // site ISAPI filter
    private static final String OLD_ISAPI_SITE_SS =
        "website ISAPI filter settings";

    private static final String OLD_ISAPI_SITE_NAME = "Website ISAPI Filter RH";

    private static final String NEW_ISAPI_SITE_SS = METABASE_SS;
    private static final String NEW_ISAPI_SITE_PATH = METABASE_PATH;
    private static final String NEW_ISAPI_SITE_NAME = METABASE_NAME;

    /**
     * Site-level ISAPI filter settings map into the metabase target.
     */
    public static NameMapping newISAPISite() {
        return new NameMapping(OLD_ISAPI_SITE_SS, OLD_ISAPI_SITE_NAME,
                NEW_ISAPI_SITE_SS, NEW_ISAPI_SITE_PATH, NEW_ISAPI_SITE_NAME);
    }

    // global ISAPI filter
    private static final String OLD_ISAPI_GLOBAL_SS =
        "global ISAPI filter settings";

    private static final String OLD_ISAPI_GLOBAL_NAME =
        "Global ISAPI Filter RH";

    private static final String NEW_ISAPI_GLOBAL_SS = METABASE_SS;
    private static final String NEW_ISAPI_GLOBAL_PATH = METABASE_PATH;
    private static final String NEW_ISAPI_GLOBAL_NAME = METABASE_NAME;

    /**
     * Global ISAPI filter settings map into the metabase target as well.
     */
    public static NameMapping newISAPIGlobal() {
        return new NameMapping(OLD_ISAPI_GLOBAL_SS, OLD_ISAPI_GLOBAL_NAME,
                NEW_ISAPI_GLOBAL_SS,
                NEW_ISAPI_GLOBAL_PATH, NEW_ISAPI_GLOBAL_NAME);
    }

    // COM+ application
    private static final String OLD_COM_PLUS_SS = "COM+ application";
    private static final String OLD_COM_PLUS_NAME = "COMPlus RH";

    private static final String NEW_COM_PLUS_SS = "COM+ application services";
    private static final String NEW_COM_PLUS_PATH = WIN32_PATH;
    private static final String NEW_COM_PLUS_NAME = "COMPlus SS";

    /**
     * COM+ gets its own new service and component under WIN32_PATH rather than a shared target.
     */
    public static NameMapping newCOMPlus() {
        return new NameMapping(OLD_COM_PLUS_SS, OLD_COM_PLUS_NAME,
                NEW_COM_PLUS_SS, NEW_COM_PLUS_PATH, NEW_COM_PLUS_NAME);
    }

    // registry key
    private static final String OLD_REG_KEY_SS = "registry key";
    private static final String OLD_REG_KEY_NAME = "Registry RH";

    private static final String NEW_REG_KEY_SS = "registry key services";
    private static final String NEW_REG_KEY_PATH = WIN32_PATH;
    private static final String NEW_REG_KEY_NAME = "Registry Key SS";

    /**
     * Registry keys get a dedicated new service under WIN32_PATH.
     */
    public static NameMapping newRegistryKey() {
        return new NameMapping(OLD_REG_KEY_SS, OLD_REG_KEY_NAME,
                NEW_REG_KEY_SS, NEW_REG_KEY_PATH, NEW_REG_KEY_NAME);
    }

    // data source name
    private static final String OLD_DSN_SS = "data source name";
    private static final String OLD_DSN_NAME = "DSN RH";

    private static final String NEW_DSN_SS = "data source name services";
    private static final String NEW_DSN_PATH = WIN32_PATH;
    private static final String NEW_DSN_NAME = "DSN SS";

    /**
     * Data source names get a dedicated new service under WIN32_PATH.
     */
    public static NameMapping newDSN() {
        return new NameMapping(OLD_DSN_SS, OLD_DSN_NAME,
                NEW_DSN_SS, NEW_DSN_PATH, NEW_DSN_NAME);
    }

    // batch file
    private static final String OLD_BATCH_FILE_SS = "windows batch file";
    private static final String OLD_BATCH_FILE_NAME = "Batch File RH";

    private static final String NEW_BATCH_FILE_SS = WINDOWS_SS;
    private static final String NEW_BATCH_FILE_PATH = WINDOWS_PATH;
    private static final String NEW_BATCH_FILE_NAME = WINDOWS_NAME;

    /**
     * Batch files move into the shared windows services target.
     */
    public static NameMapping newBatchFile() {
        return new NameMapping(OLD_BATCH_FILE_SS, OLD_BATCH_FILE_NAME,
                NEW_BATCH_FILE_SS, NEW_BATCH_FILE_PATH, NEW_BATCH_FILE_NAME);
    }

    // script file
    private static final String OLD_CSCRIPT_FILE_SS =
        "windows scripting host script";

    private static final String OLD_CSCRIPT_FILE_NAME =
        "Windows Scripting Host RH";

    private static final String NEW_CSCRIPT_FILE_SS = WINDOWS_SS;
    private static final String NEW_CSCRIPT_FILE_PATH = WINDOWS_PATH;
    private static final String NEW_CSCRIPT_FILE_NAME = WINDOWS_NAME;

    /**
     * Scripting host scripts move into the shared windows services target.
     */
    public static NameMapping newCscriptFile() {
        return new NameMapping(OLD_CSCRIPT_FILE_SS, OLD_CSCRIPT_FILE_NAME,
                NEW_CSCRIPT_FILE_SS, NEW_CSCRIPT_FILE_PATH,
                NEW_CSCRIPT_FILE_NAME);
    }

    // windows services
    private static final String OLD_WIN_SERVICES_SS = "windows services";
    private static final String OLD_WIN_SERVICES_NAME = "Windows Services SS";

    private static final String NEW_WIN_SERVICES_SS = "windows services";
    private static final String NEW_WIN_SERVICES_PATH = WINDOWS_PATH;
    private static final String NEW_WIN_SERVICES_NAME = WINDOWS_NAME;

    /**
     * Old and new service and component names are identical here, so this mapping only adds the
     * WIN32_PATH location.
     */
    public static NameMapping newWindowsServices() {
        return new NameMapping(OLD_WIN_SERVICES_SS, OLD_WIN_SERVICES_NAME,
                NEW_WIN_SERVICES_SS, NEW_WIN_SERVICES_PATH,
                NEW_WIN_SERVICES_NAME);
    }

    // core services
    private static final String OLD_CORE_SERVICES_SS = "windows services";
    private static final String OLD_CORE_SERVICES_NAME = "Windows Services SS";

    private static final String NEW_CORE_SERVICES_SS = "core services";
    /**
     * Unlike the other targets, this path is "/system/" rather than WIN32_PATH.
     */
    private static final String NEW_CORE_SERVICES_PATH = "/system/";
    private static final String NEW_CORE_SERVICES_NAME = "Core Services SS";

    /**
     * Starts from the same old service and component names as newWindowsServices but points to
     * core services, so two factories share one old identity.
     */
    public static NameMapping newCoreServices() {
        return new NameMapping(OLD_CORE_SERVICES_SS, OLD_CORE_SERVICES_NAME,
                NEW_CORE_SERVICES_SS, NEW_CORE_SERVICES_PATH,
                NEW_CORE_SERVICES_NAME);
    }

    // COM objects
    private static final String OLD_COM_OBJECT_SS = "COM object";

    private static final String OLD_COM_OBJECT_NAME =
        "COM Component RH";

    private static final String NEW_COM_OBJECT_SS = "windows services";
    private static final String NEW_COM_OBJECT_PATH = WINDOWS_PATH;
    private static final String NEW_COM_OBJECT_NAME = WINDOWS_NAME;

    /**
     * COM objects move into the shared windows services target.
     */
    public static NameMapping newCOMObject() {
        return new NameMapping(OLD_COM_OBJECT_SS, OLD_COM_OBJECT_NAME,
                NEW_COM_OBJECT_SS, NEW_COM_OBJECT_PATH, NEW_COM_OBJECT_NAME);
    }

    // MSI file
    private static final String OLD_MSI_FILE_SS = "windows installer file";
    private static final String OLD_MSI_FILE_NAME = "MSI RH";

    private static final String NEW_MSI_FILE_SS = "windows services";
    private static final String NEW_MSI_FILE_PATH = WINDOWS_PATH;
    private static final String NEW_MSI_FILE_NAME = WINDOWS_NAME;

    /**
     * Installer files move into the shared windows services target.
     */
    public static NameMapping newMSIFile() {
        return new NameMapping(OLD_MSI_FILE_SS, OLD_MSI_FILE_NAME,
                NEW_MSI_FILE_SS, NEW_MSI_FILE_PATH, NEW_MSI_FILE_NAME);
    }

    // registry file
    private static final String OLD_REG_FILE_SS = "windows registry file";
    private static final String OLD_REG_FILE_NAME = "Registry File RH";

    private static final String NEW_REG_FILE_SS = "windows services";
    private static final String NEW_REG_FILE_PATH = WINDOWS_PATH;
    private static final String NEW_REG_FILE_NAME = WINDOWS_NAME;

    /**
     * Registry files move into the shared windows services target.
     */
    public static NameMapping newRegistryFile() {
        return new NameMapping(OLD_REG_FILE_SS, OLD_REG_FILE_NAME,
                NEW_REG_FILE_SS, NEW_REG_FILE_PATH, NEW_REG_FILE_NAME);
    }
}

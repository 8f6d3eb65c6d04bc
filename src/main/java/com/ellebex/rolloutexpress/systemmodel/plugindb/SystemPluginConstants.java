/*
 * Looks up the persistent ids of a fixed set of system-owned objects once and keeps them in a
 * lazily created singleton: the system plugin, three folders, twenty-eight platform host sets, one
 * host type and one execution plan. getInstance builds the instance, whose constructor runs
 * PluginConstantsContextTx through PersistentServicesInit.transact. That transaction queries each
 * object by name or path and fills a ValueHolder, and the constructor copies the holder into
 * public final fields. On the way, every host set id goes through newPlatformID, which records it
 * in ALL_PLATFORM_IDS so that isPlatformID can later test membership against exactly those ids.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostTypeQuery;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SingleExecutionPlanQuery;

/**
 * Static resource class for internal use.  Exposes a number of important plugin
 * ids and names, so that other (CR-specific) code does not have to refer to
 * them by the literal strings.
 */
public class SystemPluginConstants {

    /**
     * Prefix of every qualified name built below, and also the name used to look up
     * SYSTEM_PLUGIN_ID. Because it is a literal, it is a compile-time constant, so the static
     * initializers below can read it whatever their textual order.
     */
    public static final String SYSTEM_PLUGIN_NAME = "system";

    /**
     * Folder paths are passed unchanged to SingleFolderQuery.byPath, so each one must match the
     * stored path exactly, trailing slash included.
     */
    public static final String SYSTEM_FOLDER_PATH = "/system/";

    public static final String AUTOGEN_FOLDER_PATH = "/system/autogen/";

    public static final String MINIPLAN_FOLDER_PATH = "/system/miniplan/";

    /**
     * Each qualified name is SYSTEM_PLUGIN_NAME, then Plugin.NAME_SEPARATOR, then a suffix, built
     * at class load. Unlike SYSTEM_PLUGIN_NAME these are not compile-time constants, because they
     * are computed at runtime. The lookup key is the full string, so changing a suffix changes
     * which host set is found.
     */
    public static final String ALL_PLATFORMS_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("any").toString();

    public static final String ALL_AIX_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("AIX - any version").toString();

    public static final String AIX_5_3_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("AIX 5.3").toString();

    public static final String AIX_5_2_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("AIX 5.2").toString();

    /**
     * This constant's key ends in "AIX 5.1", so AIX_5_ID resolves the host set stored under that
     * suffix; the field name does not take part in the lookup.
     */
    public static final String AIX_5_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("AIX 5.1").toString();

    /**
     * The key here ends in "AIX 4.3.3", and AIX_4_ID is whatever host set carries that full name.
     */
    public static final String AIX_4_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("AIX 4.3.3").toString();

    public static final String ALL_SUNOS_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Solaris - any version").toString();

    public static final String SUNOS_6_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Solaris 6").toString();

    public static final String SUNOS_7_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Solaris 7").toString();

    public static final String SUNOS_8_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Solaris 8").toString();

    public static final String SUNOS_9_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Solaris 9").toString();

    public static final String SUNOS_10_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Solaris 10").toString();

    public static final String WIN_2K_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Windows 2000 Server").toString();

    public static final String WIN_2K3_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Windows Server 2003").toString();

    public static final String ALL_WIN_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Windows - any version").toString();

    public static final String ALL_LINUX_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Linux - any version").toString();

    public static final String ALL_REDHAT_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Red Hat Linux - any version").toString();

    /**
     * For these Red Hat entries only the suffix string, such as "Red Hat Linux 7.2", is matched
     * against the database; the field names are labels only.
     */
    public static final String REDHAT_ENIGMA_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Red Hat Linux 7.2").toString();

    public static final String REDHAT_VALHALLA_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Red Hat Linux 7.3").toString();

    public static final String REDHAT_PSYCHE_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Red Hat Linux 8.0").toString();

    public static final String REDHAT_PENSACOLA_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Red Hat Linux Adv Server 2.1").toString();

    public static final String REDHAT_TAROON_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Red Hat Linux Adv Server 3.0").toString();

    public static final String REDHAT_NAHANT_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("Red Hat Linux Adv Server 4.0").toString();

    public static final String ALL_SUSE_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("SuSE Linux - any version").toString();

    public static final String SUSE_SLES8_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("SuSE Linux Enterprise 8").toString();

    public static final String SUSE_SLES9_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("SuSE Linux Enterprise 9").toString();

    public static final String ALL_HPUX_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("HP-UX - any version").toString();

    /**
     * Pairs with HPUX_11i_v1_ID, which is filled from the holder field HPUX_11i_ID.
     */
    public static final String HPUX_11i_v1_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("HP-UX 11i v1").toString();

    /**
     * Names a host type, not a host set. It is resolved with SingleHostTypeQuery and never
     * registered as a platform id.
     */
    public static final String DEFAULT_HOST_TYPE_NAME = new StringBuffer()
        .append(SystemPluginConstants.SYSTEM_PLUGIN_NAME)
        .append(Plugin.NAME_SEPARATOR)
        .append("crhost").toString();

    /**
     * Unlike the names above, this one has no plugin prefix; it is looked up as a plan name inside
     * the system folder.
     */
    public static final String PREP_HOSTS_PLAN_NAME = "prepHostsPlan";

    //FIELDS
    private static SystemPluginConstants sInstance;

    /**
     * Public final id fields, each assigned exactly once in the private constructor from values
     * read from the database on the first getInstance call.
     */
    public final PluginID SYSTEM_PLUGIN_ID;
    public final FolderID SYSTEM_FOLDER_ID;
    public final FolderID AUTOGEN_FOLDER_ID;
    public final FolderID MINIPLAN_FOLDER_ID;

    /**
     * Each HostSetID field from here through HPUX_11i_v1_ID is assigned through newPlatformID, so
     * each one is also a member of ALL_PLATFORM_IDS.
     */
    public final HostSetID ALL_PLATFORMS_ID;
    public final HostSetID ALL_AIX_ID;
    public final HostSetID AIX_5_3_ID;
    public final HostSetID AIX_5_2_ID;
    public final HostSetID AIX_5_ID;
    public final HostSetID AIX_4_ID;
    public final HostSetID ALL_SUNOS_ID;
    public final HostSetID SUNOS_6_ID;
    public final HostSetID SUNOS_7_ID;
    public final HostSetID SUNOS_8_ID;
    public final HostSetID SUNOS_9_ID;
    public final HostSetID SUNOS_10_ID;
    public final HostSetID WIN_2K_ID;
    public final HostSetID WIN_2K3_ID;
    public final HostSetID ALL_WIN_ID;
    public final HostSetID ALL_LINUX_ID;
    public final HostSetID ALL_REDHAT_ID;
    public final HostSetID REDHAT_ENIGMA_ID;
    public final HostSetID REDHAT_VALHALLA_ID;
    public final HostSetID REDHAT_PSYCHE_ID;
    public final HostSetID REDHAT_PENSACOLA_ID;
    public final HostSetID REDHAT_TAROON_ID;
    public final HostSetID REDHAT_NAHANT_ID;
    public final HostSetID ALL_SUSE_ID;
    public final HostSetID SUSE_SLES8_ID;
    public final HostSetID SUSE_SLES9_ID;
    public final HostSetID ALL_HPUX_ID;
    public final HostSetID HPUX_11i_v1_ID;

    /**
     * Kept apart from the platform set; isPlatformID takes only host set ids.
     */
    public final HostTypeID DEFAULT_HOST_TYPE_ID;

    /**
     * Depends on SYSTEM_FOLDER_ID, because the transaction looks the plan up inside that folder.
     */
    public final ExecutionPlanID PREP_HOSTS_PLAN_ID;



    //CONSTRUCTOR
    public static synchronized SystemPluginConstants getInstance() throws PersistenceManagerException,
                                                             RPCException {
        //create a singleton instance...will be a Singleton
        if(sInstance == null) {
            // The method is synchronized, so concurrent first callers cannot build two instances.
            // If the constructor throws, sInstance stays null, the exception reaches the caller,
            // and the next call runs every query again.
            sInstance = new SystemPluginConstants();
        }
        // Later calls return the same instance without touching the database, so the ids reflect
        // the database as it was at first use.
        return sInstance;
    }

    private SystemPluginConstants() throws PersistenceManagerException,
                                           RPCException {
        //initialize the id's of the local objects

        ValueHolder ids =
            (ValueHolder)this.transact(new PluginConstantsContextTx());

        // Copies the non-platform ids straight from the holder. The ValueHolder only carries
        // values out of the transaction, and the final fields here are what callers see.
        SYSTEM_PLUGIN_ID = ids.SYSTEM_PLUGIN_ID;
        SYSTEM_FOLDER_ID = ids.SYSTEM_FOLDER_ID;
        AUTOGEN_FOLDER_ID = ids.AUTOGEN_FOLDER_ID;
        MINIPLAN_FOLDER_ID = ids.MINIPLAN_FOLDER_ID;

        /*
         * The host set id's initialized below are not normalized other than
         * the fact that they are pulled straight from the database.
         */
        ALL_PLATFORMS_ID = newPlatformID(ids.ALL_PLATFORMS_ID);
        // The order of these newPlatformID calls only affects insertion order into
        // ALL_PLATFORM_IDS, not which ids end up in it.
        ALL_AIX_ID = newPlatformID(ids.ALL_AIX_ID);
        AIX_5_3_ID = newPlatformID(ids.AIX_5_3_ID);
        AIX_5_2_ID = newPlatformID(ids.AIX_5_2_ID);
        AIX_5_ID = newPlatformID(ids.AIX_5_ID);
        AIX_4_ID = newPlatformID(ids.AIX_4_ID);
        ALL_SUNOS_ID = newPlatformID(ids.ALL_SUNOS_ID);
        SUNOS_6_ID = newPlatformID(ids.SUNOS_6_ID);
        SUNOS_7_ID = newPlatformID(ids.SUNOS_7_ID);
        SUNOS_8_ID = newPlatformID(ids.SUNOS_8_ID);
        SUNOS_9_ID = newPlatformID(ids.SUNOS_9_ID);
        SUNOS_10_ID = newPlatformID(ids.SUNOS_10_ID);
        WIN_2K_ID = newPlatformID(ids.WIN_2K_ID);
        WIN_2K3_ID = newPlatformID(ids.WIN_2K3_ID);
        ALL_WIN_ID = newPlatformID(ids.ALL_WIN_ID);
        ALL_LINUX_ID = newPlatformID(ids.ALL_LINUX_ID);
        ALL_REDHAT_ID = newPlatformID(ids.ALL_REDHAT_ID);
        REDHAT_ENIGMA_ID = newPlatformID(ids.REDHAT_ENIGMA_ID);
        REDHAT_VALHALLA_ID = newPlatformID(ids.REDHAT_VALHALLA_ID);
        REDHAT_PSYCHE_ID = newPlatformID(ids.REDHAT_PSYCHE_ID);
        REDHAT_PENSACOLA_ID = newPlatformID(ids.REDHAT_PENSACOLA_ID);
        REDHAT_TAROON_ID = newPlatformID(ids.REDHAT_TAROON_ID);
        REDHAT_NAHANT_ID = newPlatformID(ids.REDHAT_NAHANT_ID);
        ALL_SUSE_ID = newPlatformID(ids.ALL_SUSE_ID);
        SUSE_SLES8_ID = newPlatformID(ids.SUSE_SLES8_ID);
        SUSE_SLES9_ID = newPlatformID(ids.SUSE_SLES9_ID);
        ALL_HPUX_ID = newPlatformID(ids.ALL_HPUX_ID);
        // The holder field is named HPUX_11i_ID, while the public field and name constant carry a
        // _v1 suffix; the transaction fills HPUX_11i_ID from HPUX_11i_v1_NAME.
        HPUX_11i_v1_ID = newPlatformID(ids.HPUX_11i_ID);

        // Assigned directly rather than through newPlatformID, so isPlatformID never matches it.
        DEFAULT_HOST_TYPE_ID = ids.DEFAULT_HOST_TYPE_ID;

        // Last assignment. Every public final field must be assigned on all normal paths out of
        // the constructor, or the class does not compile.
        PREP_HOSTS_PLAN_ID = ids.PREP_HOSTS_PLAN_ID;
    }



    //create a set to store the host set ids of the platforms
    private final HostSetIDSet ALL_PLATFORM_IDS = new HostSetIDSet();

    /**
     * Adds the passed in host set id to the internal list of ids.
     *
     * @param id
     *      the host set id to add to the internal set of platform ids
     * @return
     *      the passed in host set id instance.  The returned value, even when
     *      passed in, should be assigned through to the corresponding id
     *      since this is where any necessary normalization rules should take
     *      place for host set ids in this class
     */
    private HostSetID newPlatformID(HostSetID id) {
        // ALL_PLATFORM_IDS is declared below the constructor, but Java runs instance field
        // initializers before the constructor body, so the set already exists when the constructor
        // calls this method.
        ALL_PLATFORM_IDS.add(id);
        // Returns the argument unchanged, so a caller can register and assign in one expression,
        // as the constructor does.
        return id;
    }

    /**
     * Determines if the passed in id represents a platform by comparing the
     * ids of the platforms in this class against the one provided.  If null
     * is passed to this method, it will return false.
     *
     * <font color='red'><b>NOTE: The host set id passed into this method
     * should be normalized in the same manner that the host set ids passed in
     * to newPlatformID(HostSetID) were normalized.  Otherwise the
     * results of this call will be unexpected.</b></font>
     *
     * @param hostSetID
     *      the id to check against the list of platform ids.  Can be null
     * @return
     *      true if the id is within the list of platform ids, false otherwise.
     *      If null is passed in, false is returned
     */
    public boolean isPlatformID(HostSetID hostSetID) {
        // The null check short-circuits, so null yields false without reaching the set. For other
        // values the answer comes from HostSetIDSet.contains, with whatever equality that set
        // uses.
        return (hostSetID != null && ALL_PLATFORM_IDS.contains(hostSetID));
    }

    //UTIL
    private Object transact(RPCTransaction tx)
        throws RPCException, PersistenceManagerException {
        // The constructor casts the returned object to ValueHolder, so it relies on this call
        // handing back the context that PluginConstantsContextTx.executeMS built. RPCException and
        // PersistenceManagerException from the transaction pass straight through to getInstance
        // callers.
        return PersistentServicesInit.transact(tx);
    }


    //TRANSACTION CLASS
    private static class PluginConstantsContextTx extends RPCTransaction {
        /**
         * Private, so only this class creates the transaction; the meaning of the false flag lies
         * in RPCTransaction.
         */
        private PluginConstantsContextTx() {
            super(false);
        }

        /**
         * Runs the lookups one after another into a single holder. If any one query fails, the
         * whole method fails and no partial holder is returned, so the singleton is never built
         * with only some ids.
         */
        public PersistContext executeMS() throws PersistenceManagerException {
            ValueHolder ids = new ValueHolder();
            try {
                // Each lookup follows the same chain: build a single-result query by name or path,
                // select its summary view, then take its id.
                ids.SYSTEM_PLUGIN_ID =
                    SinglePluginQuery.byName(
                        SystemPluginConstants.SYSTEM_PLUGIN_NAME)
                        .selectSummaryView().getID();

                // Must stay before the plan lookup near the end, which reads ids.SYSTEM_FOLDER_ID
                // as the folder to search.
                ids.SYSTEM_FOLDER_ID =
                    SingleFolderQuery.byPath(
                        SystemPluginConstants.SYSTEM_FOLDER_PATH)
                        .selectSummaryView().getID();

                ids.AUTOGEN_FOLDER_ID =
                    SingleFolderQuery.byPath(
                        SystemPluginConstants.AUTOGEN_FOLDER_PATH)
                        .selectSummaryView().getID();

                ids.MINIPLAN_FOLDER_ID =
                    SingleFolderQuery.byPath(
                        SystemPluginConstants.MINIPLAN_FOLDER_PATH)
                        .selectSummaryView().getID();

                // Host sets are looked up by their full qualified name, plugin prefix and
                // separator included, not by suffix alone.
                ids.ALL_PLATFORMS_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.ALL_PLATFORMS_NAME)
                        .selectSummaryView().getID();
                ids.ALL_AIX_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.ALL_AIX_NAME)
                        .selectSummaryView().getID();
                ids.AIX_5_3_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.AIX_5_3_NAME)
                        .selectSummaryView().getID();
                ids.AIX_5_2_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.AIX_5_2_NAME)
                        .selectSummaryView().getID();
                ids.AIX_5_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.AIX_5_NAME)
                        .selectSummaryView().getID();
                ids.AIX_4_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.AIX_4_NAME)
                        .selectSummaryView().getID();
                ids.ALL_SUNOS_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.ALL_SUNOS_NAME)
                        .selectSummaryView().getID();
                ids.SUNOS_6_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.SUNOS_6_NAME)
                        .selectSummaryView().getID();
                ids.SUNOS_7_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.SUNOS_7_NAME)
                        .selectSummaryView().getID();
                ids.SUNOS_8_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.SUNOS_8_NAME)
                        .selectSummaryView().getID();
                ids.SUNOS_9_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.SUNOS_9_NAME)
                        .selectSummaryView().getID();
                ids.SUNOS_10_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.SUNOS_10_NAME)
                        .selectSummaryView().getID();
                ids.WIN_2K_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.WIN_2K_NAME)
                        .selectSummaryView().getID();
                ids.WIN_2K3_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.WIN_2K3_NAME)
                        .selectSummaryView().getID();
                ids.ALL_WIN_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.ALL_WIN_NAME)
                        .selectSummaryView().getID();
                ids.ALL_LINUX_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.ALL_LINUX_NAME)
                        .selectSummaryView().getID();
                ids.ALL_REDHAT_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.ALL_REDHAT_NAME)
                        .selectSummaryView().getID();
                ids.REDHAT_ENIGMA_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.REDHAT_ENIGMA_NAME)
                        .selectSummaryView().getID();
                ids.REDHAT_VALHALLA_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.REDHAT_VALHALLA_NAME)
                        .selectSummaryView().getID();
                ids.REDHAT_PSYCHE_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.REDHAT_PSYCHE_NAME)
                        .selectSummaryView().getID();
                ids.REDHAT_PENSACOLA_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.REDHAT_PENSACOLA_NAME)
                        .selectSummaryView().getID();
                ids.REDHAT_TAROON_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.REDHAT_TAROON_NAME)
                        .selectSummaryView().getID();
                ids.REDHAT_NAHANT_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.REDHAT_NAHANT_NAME)
                        .selectSummaryView().getID();
                // Same lookup as the entries above, only formatted on fewer lines.
                ids.ALL_SUSE_ID =
                    SingleHostSetQuery.byName(SystemPluginConstants.ALL_SUSE_NAME)
                        .selectSummaryView().getID();
                ids.SUSE_SLES8_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.SUSE_SLES8_NAME)
                        .selectSummaryView().getID();
                ids.SUSE_SLES9_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.SUSE_SLES9_NAME)
                        .selectSummaryView().getID();
                ids.ALL_HPUX_ID =
                    SingleHostSetQuery.byName(SystemPluginConstants.ALL_HPUX_NAME)
                        .selectSummaryView().getID();
                // Stores into HPUX_11i_ID, the holder field the constructor reads for
                // HPUX_11i_v1_ID.
                ids.HPUX_11i_ID =
                    SingleHostSetQuery.byName(
                        SystemPluginConstants.HPUX_11i_v1_NAME)
                        .selectSummaryView().getID();

                // A different query type from the host set lookups, because this name belongs to a
                // host type.
                ids.DEFAULT_HOST_TYPE_ID =
                    SingleHostTypeQuery.byName(
                        SystemPluginConstants.DEFAULT_HOST_TYPE_NAME)
                        .selectSummaryView().getID();

                // Finds the plan by folder and plain name, with null as the third argument, using
                // the folder id resolved earlier in this same method. Moving this above the folder
                // lookup would pass a null folder id.
                ids.PREP_HOSTS_PLAN_ID =
                    SingleExecutionPlanQuery.byName(ids.SYSTEM_FOLDER_ID,
                                                    SystemPluginConstants.PREP_HOSTS_PLAN_NAME,
                                                    null)
                        .selectSummaryView().getID();

                // ValueHolder extends PersistContext, which is what lets it be returned here.
                return ids;
            } catch(RPCException e) {
                // executeMS declares only PersistenceManagerException, so RPCException thrown by
                // the queries is wrapped rather than propagated as is.
                throw new PersistenceManagerException(e);
            }
        }
    }

    /**
     * Mutable, package-visible carrier that exists only to move the ids out of executeMS as a
     * PersistContext. Its field order has no effect, because the constructor copies each field by
     * name.
     */
    private static class ValueHolder extends PersistContext {
        PluginID SYSTEM_PLUGIN_ID;
        FolderID SYSTEM_FOLDER_ID;
        FolderID AUTOGEN_FOLDER_ID;
        FolderID MINIPLAN_FOLDER_ID;

        HostSetID ALL_PLATFORMS_ID;
        HostSetID ALL_AIX_ID;
        HostSetID AIX_5_3_ID;
        HostSetID AIX_5_2_ID;
        HostSetID AIX_5_ID;
        HostSetID AIX_4_ID;
        HostSetID ALL_SUNOS_ID;
        HostSetID SUNOS_6_ID;
        HostSetID SUNOS_7_ID;
        HostSetID SUNOS_8_ID;
        HostSetID SUNOS_9_ID;
        HostSetID SUNOS_10_ID;
        /**
         * WIN_2K3_ID is declared before WIN_2K_ID here, unlike the public fields; the order does
         * not matter, because all access is by field name.
         */
        HostSetID WIN_2K3_ID;
        HostSetID WIN_2K_ID;
        HostSetID ALL_WIN_ID;
        HostSetID ALL_LINUX_ID;
        HostSetID ALL_REDHAT_ID;
        HostSetID REDHAT_ENIGMA_ID;
        HostSetID REDHAT_VALHALLA_ID;
        HostSetID REDHAT_PSYCHE_ID;
        HostSetID REDHAT_PENSACOLA_ID;
        HostSetID REDHAT_TAROON_ID;
        HostSetID REDHAT_NAHANT_ID;
        HostSetID ALL_SUSE_ID;
        HostSetID SUSE_SLES8_ID;
        HostSetID SUSE_SLES9_ID;
        HostSetID ALL_HPUX_ID;
        /**
         * Note the name difference from the public HPUX_11i_v1_ID; the constructor maps one to the
         * other explicitly.
         */
        HostSetID HPUX_11i_ID;

        /**
         * Set from a host type query and copied without registration as a platform.
         */
        HostTypeID DEFAULT_HOST_TYPE_ID;

        /**
         * Filled last in executeMS, after the folder id it depends on.
         */
        ExecutionPlanID PREP_HOSTS_PLAN_ID;
    }
}

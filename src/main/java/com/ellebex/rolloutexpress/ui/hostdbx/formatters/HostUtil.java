/*
 * Formats host-database model objects as indented, human-readable text on a PrintWriter: hosts,
 * host types, host sets, host searches, app instances, targets and summary lists. Every label is a
 * message key resolved by toText through Context, and most values are appended after ": " on a
 * line that starts with the caller's prefix. The single-object writers print labeled lines and
 * then hand off to the array writers, which lay out fixed-width columns through Table. A host
 * therefore ends with a table of its parent host or its app instances, and a host set ends with
 * tables of its members. Writers that run by-ID queries or converters declare Exception and pass
 * failures on to the caller.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.formatters;

import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVar;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVarList;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostType;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SummaryPlugin;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.UIAppInstanceUpdate;
import com.ellebex.rolloutexpress.ui.plugindb.formatters.PluginUtil;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;

/**
 * Utility object for formatting the host-related system model data objects.
 *
 */
public final class HostUtil {
    /**
     * Message keys for host labels and column headings; every host key below shares this
     * "ui.hdb.format.h." stem and becomes text only when passed to toText.
     */
    private static final String HOST_FORMAT_PREFIX = "ui.hdb.format.h.";
    private static final String HOST_ID_HEADER = "ui.hdb.format.h.ID_HEADER";
    private static final String HOST_NAME_HEADER = "ui.hdb.format.h.NAME_HEADER";
    private static final String HOST_DESCRIPTION_HEADER = "ui.hdb.format.h.DESCRIPTION_HEADER";
    private static final String HOST_OSNAME_HEADER = "ui.hdb.format.h.OSNAME_HEADER";
    private static final String HOST_OSVERSION_HEADER = "ui.hdb.format.h.OSVERSION_HEADER";
    private static final String HOST_OSARCHITECTURE_HEADER = "ui.hdb.format.h.OSARCHITECTURE_HEADER";
    private static final String HOST_PLATFORM_SUPPORTED = "ui.hdb.format.h.PLATFORM_SUPPORTED";
    private static final String HOST_PLATFORM_NOT_SUPPORTED = "ui.hdb.format.h.PLATFORM_NOT_SUPPORTED";
    private static final String HOST_LAST_PREPARED_HEADER =
        "ui.hdb.format.h.LAST_PREPARED_HEADER";
    private static final String HOST_NOT_PREPARED = "ui.hdb.format.h.NOT_PREPARED";
    private static final String HOST_IS_HIDDEN_HEADER = "ui.hdb.format.h.IS_HIDDEN_HEADER";
    private static final String HOST_IS_VIRTUAL_HEADER = "ui.hdb.format.h.IS_VIRTUAL_HEADER";
    private static final String HOST_CREATED_BY_COMPONENT_HEADER =
        "ui.hdb.format.h.CREATED_BY_COMPONENT";
    private static final String HOST_ATTRIBUTES_HEADER = "ui.hdb.format.h.ATTRIBUTES_HEADER";
    private static final String HOST_ATTRIBUTE_COLUMN = "ui.hdb.format.h.ATTRIBUTE_COLUMN";
    private static final String HOST_DEFAULT_COLUMN = "ui.hdb.format.h.DEFAULT_COLUMN";
    private static final String HOST_OVERRIDE_COLUMN = "ui.hdb.format.h.OVERRIDE_COLUMN";
    private static final String HOST_TYPE_ID_HEADER = "ui.hdb.format.h.TYPE_ID_HEADER";
    private static final String HOST_APPLICATIONS_HEADER =
        "ui.hdb.format.h.APPLICATIONS_HEADER";
    private static final String HOST_PARENT_HEADER = "ui.hdb.format.h.PARENT_HEADER";
    private static final String HOST_COLUMN_ID = "ui.hdb.format.h.COLUMN_ID";
    private static final String HOST_COLUMN_NAME = "ui.hdb.format.h.COLUMN_NAME";

    /**
     * Message keys for the Target writer: an ID label plus a name and ID label for each of the
     * initial, physical and current host.
     */
    private static final String TARGET_FORMAT_PREFIX = "ui.hdb.format.t.";
    private static final String TARGET_ID_HEADER = "ui.hdb.format.t.ID_HEADER";
    private static final String TARGET_INITIAL_ID_HEADER = "ui.hdb.format.t.INITIAL_ID_HEADER";
    private static final String TARGET_INITIAL_NAME_HEADER = "ui.hdb.format.t.INITIAL_NAME_HEADER";
    private static final String TARGET_PHYSICAL_ID_HEADER = "ui.hdb.format.t.PHYSICAL_ID_HEADER";
    private static final String TARGET_PHYSICAL_NAME_HEADER = "ui.hdb.format.t.PHYSICAL_NAME_HEADER";
    private static final String TARGET_CURRENT_ID_HEADER = "ui.hdb.format.t.CURRENT_ID_HEADER";
    private static final String TARGET_CURRENT_NAME_HEADER = "ui.hdb.format.t.CURRENT_NAME_HEADER";

    /**
     * Message keys for host type details and for the SummaryHostType table columns.
     */
    private static final String HOSTTYPE_FORMAT_PREFIX = "ui.hdb.format.ht.";
    private static final String HOSTTYPE_ID_HEADER = "ui.hdb.format.ht.ID_HEADER";
    private static final String HOSTTYPE_NAME_HEADER = "ui.hdb.format.ht.NAME_HEADER";
    private static final String HOSTTYPE_DESCRIPTION_HEADER =
        "ui.hdb.format.ht.DESCRIPTION_HEADER";
    private static final String HOSTTYPE_FROM_PLUGIN_HEADER =
        "ui.hdb.format.ht.FROM_PLUGIN_HEADER";
    private static final String HOSTTYPE_IS_HIDDEN_HEADER =
        "ui.hdb.format.ht.IS_HIDDEN_HEADER";
    private static final String HOSTTYPE_ATTRIBUTES_HEADER =
        "ui.hdb.format.ht.ATTRIBUTES_HEADER";
    private static final String HOSTTYPE_ATTRIBUTE_COLUMN =
        "ui.hdb.format.ht.ATTRIBUTE_COLUMN";
    private static final String HOSTTYPE_DEFAULT_COLUMN =
        "ui.hdb.format.ht.DEFAULT_COLUMN";
    private static final String HOSTTYPE_COLUMN_ID = "ui.hdb.format.ht.COLUMN_ID";
    private static final String HOSTTYPE_COLUMN_NAME = "ui.hdb.format.ht.COLUMN_NAME";

    /**
     * Message keys for host set details and for the SummaryHostSet table columns.
     */
    private static final String HOSTSET_FORMAT_PREFIX = "ui.hdb.format.hs.";
    private static final String HOSTSET_ID_HEADER = "ui.hdb.format.hs.ID_HEADER";
    private static final String HOSTSET_NAME_HEADER = "ui.hdb.format.hs.NAME_HEADER";
    private static final String HOSTSET_DESCRIPTION_HEADER =
        "ui.hdb.format.hs.DESCRIPTION_HEADER";
    private static final String HOSTSET_FROM_PLUGIN_HEADER =
        "ui.hdb.format.hs.FROM_PLUGIN_HEADER";
    private static final String HOSTSET_IS_HIDDEN_HEADER =
        "ui.hdb.format.hs.IS_HIDDEN_HEADER";
    private static final String HOSTSET_STATIC_HOSTS_HEADER =
        "ui.hdb.format.hs.STATIC_HOSTS_HEADER";
    private static final String HOSTSET_SUBHOSTS_HEADER =
        "ui.hdb.format.hs.SUBHOSTS_HEADER";
    private static final String HOSTSET_SUBSEARCHES_HEADER =
        "ui.hdb.format.hs.SUBSEARCHES_HEADER";
    private static final String HOSTSET_COLUMN_ID = "ui.hdb.format.hs.COLUMN_ID";
    private static final String HOSTSET_COLUMN_NAME = "ui.hdb.format.hs.COLUMN_NAME";

    /**
     * Message keys for host search details and for the SummaryHostSearch table columns; the key
     * stem here is "hr".
     */
    private static final String HOSTSEARCH_FORMAT_PREFIX = "ui.hdb.format.hr.";
    private static final String HOSTSEARCH_ID_HEADER = "ui.hdb.format.hr.ID_HEADER";
    private static final String HOSTSEARCH_NAME_HEADER = "ui.hdb.format.hr.NAME_HEADER";
    private static final String HOSTSEARCH_DESCRIPTION_HEADER =
        "ui.hdb.format.hr.DESCRIPTION_HEADER";
    private static final String HOSTSEARCH_FROM_PLUGIN_HEADER =
        "ui.hdb.format.hr.FROM_PLUGIN_HEADER";
    private static final String HOSTSEARCH_IS_HIDDEN_HEADER =
        "ui.hdb.format.hr.IS_HIDDEN_HEADER";
    private static final String HOSTSEARCH_QUERY_HEADER =
        "ui.hdb.format.hr.QUERY_HEADER";
    private static final String HOSTSEARCH_FILTER_HEADER =
        "ui.hdb.format.hr.FILTER_HEADER";
    private static final String HOSTSEARCH_PHYSCRIT_HEADER =
        "ui.hdb.format.hr.PHYSCRIT_HEADER";
    private static final String HOSTSEARCH_NULLFILTER =
        "ui.hdb.format.hr.NULLFILTER";
    private static final String HOSTSEARCH_COLUMN_ID = "ui.hdb.format.hr.COLUMN_ID";
    private static final String HOSTSEARCH_COLUMN_NAME = "ui.hdb.format.hr.COLUMN_NAME";

    /**
     * Message keys for app instance details, the update warning line and the AppInstance table
     * columns.
     */
    private static final String APP_FORMAT_PREFIX = "ui.hdb.format.a.";
    private static final String WARNING_HEADER = "ui.hdb.format.a.WARNING_HEADER";
    private static final String APP_ID_HEADER = "ui.hdb.format.a.ID_HEADER";
    private static final String APP_PARENT_ID_HEADER = "ui.hdb.format.a.PARENT_ID_HEADER";
    private static final String APP_HOST_ID_HEADER = "ui.hdb.format.a.HOST_ID_HEADER";
    private static final String APP_TYPE_HEADER = "ui.hdb.format.a.TYPE_HEADER";
    private static final String APP_IP_ADDRESS_HEADER = "ui.hdb.format.a.IP_ADDRESS_HEADER";
    private static final String APP_PORT_HEADER = "ui.hdb.format.a.PORT_HEADER";
    private static final String APP_PARAMETERS_HEADER = "ui.hdb.format.a.PARAMETERS_HEADER";
    private static final String APP_CONNECTION_HEADER = "ui.hdb.format.a.CONNECTION_HEADER";
    private static final String APP_COLUMN_ID = "ui.hdb.format.a.COLUMN_ID";
    private static final String APP_COLUMN_TYPE = "ui.hdb.format.a.COLUMN_TYPE";
    private static final String APP_COLUMN_PARAMETERS = "ui.hdb.format.a.COLUMN_PARAMETERS";

    /**
     * Only static methods
     */
    private HostUtil() {}

    /**
     * Write the host info to the PrintWriter, in human-readable form.
     *
     * @param pw
     */
    public static void write(
        PrintWriter pw,
        Host h,
        String prefix)
        throws Exception
    {
        // h.getID() is used twice: printed here, and asked later whether the host's platform is
        // supported when the OS name line is built.
        pw.print(prefix);
        pw.println(
            toText(HOST_ID_HEADER)
            + ": "
            + h.getID());

        pw.print(prefix);
        pw.println(
            toText(HOST_NAME_HEADER)
            + ": "
            + h.getName());

        pw.print(prefix);
        pw.println(
            toText(HOST_DESCRIPTION_HEADER)
            + ": "
            + h.getDescription());

        // A null machine info is treated as "not prepared" on this line and the next two.
        // Otherwise the OS name gets a supported or not-supported suffix chosen by
        // h.getID().isSupported().
        pw.print(prefix);
        pw.println(
            toText(HOST_OSNAME_HEADER)
            + ": "
            + (h.getMachineInfo() != null ?
               (h.getMachineInfo().getOSName()
                + " ("
                + (h.getID().isSupported() ?
                     toText(HOST_PLATFORM_SUPPORTED)
                   : toText(HOST_PLATFORM_NOT_SUPPORTED))
                + ")") :
               toText(HOST_NOT_PREPARED)));

        pw.print(prefix);
        pw.println(
            toText(HOST_OSVERSION_HEADER)
            + ": "
            + (h.getMachineInfo() != null ?
               h.getMachineInfo().getOSVersion() :
               toText(HOST_NOT_PREPARED)));

        pw.print(prefix);
        pw.println(
            toText(HOST_OSARCHITECTURE_HEADER)
            + ": "
            + (h.getMachineInfo() != null ?
               h.getMachineInfo().getOSArch() :
               toText(HOST_NOT_PREPARED)));

        // This line tests isPrepared() rather than a null machine info. The timestamp goes through
        // the converter handler to become a String, and a conversion failure propagates as
        // Exception.
        pw.print(prefix);
        pw.println(
            toText(HOST_LAST_PREPARED_HEADER)
            + ": "
            + (h.isPrepared() ?
               convert(h.getMachineInfoTimestamp(), String.class) :
               toText(HOST_NOT_PREPARED)));

        pw.print(prefix);
        pw.println(
            toText(HOST_IS_VIRTUAL_HEADER)
            + ": "
            + h.isVirtual());

        pw.print(prefix);
        pw.println(
            toText(HOST_IS_HIDDEN_HEADER)
            + ": "
            + Visibility.HIDDEN.equals(h.getVisibility()));

        pw.print(prefix);
        pw.println(
            toText(HOST_TYPE_ID_HEADER)
            + ": "
            + h.getHostTypeID());

        // The created-by line is printed only when the host has an installed component ID, so
        // hosts without one produce no line and no placeholder.
        if (h.getInstalledComponentID() != null) {
            pw.print(prefix);
            pw.println(
                toText(HOST_CREATED_BY_COMPONENT_HEADER)
                + ": "
                + h.getInstalledComponentID().toString());
        }

        pw.print(prefix);
        pw.println(
            toText(HOST_ATTRIBUTES_HEADER)
            + ":");

        // The attribute table has three left-aligned columns 25, 15 and 15 characters wide: name,
        // type default and effective override.
        Column[] columns = new Column[] {
            new Column(25, Column.ALIGN_LEFT, toText(HOST_ATTRIBUTE_COLUMN)),
            new Column(15, Column.ALIGN_LEFT, toText(HOST_DEFAULT_COLUMN)),
            new Column(15, Column.ALIGN_LEFT, toText(HOST_OVERRIDE_COLUMN))
        };

        // Rows are indented one space deeper than the caller's prefix, so they sit under the
        // attributes header.
        Table t = new Table(pw, columns, prefix+" ");

        // Variable names come from the host, and the default for each is looked up on its host
        // type. Only names the host reports get a row.
        HostType ht = h.getHostType();
        String[] varnames = h.getVarNames();
        // One array is refilled for each row. Each printRow call receives an enumeration over its
        // current contents before the next iteration overwrites them.
        String[] data = new String[3];

        for (int i = 0; i < varnames.length; i++) {
            String varname = varnames[i];
            String vardef = ht.getVarValue(varname);
            String varoverride = h.getOverrideVarValue(varname);

            data[0] = varname;
            data[1] = vardef;
            // Without an override, the override column shows the default with "*" appended. For
            // example, default "8080" and no override prints "8080" then "8080*". A null default
            // prints "null*".
            data[2] = (varoverride != null ?
                       varoverride :
                       vardef+"*");

            t.printRow(CollectionUtil.getEnumeration(data));
        }

        // endPrinting closes the table before any further plain lines are written to the same
        // writer.
        t.endPrinting();

        // The prefix is printed once here, so whichever header the branch below picks starts at
        // the same indentation.
        pw.print(prefix);

        if (h.isVirtual()) {
            pw.println(toText(HOST_PARENT_HEADER) + ":");
            // A virtual host lists its parent as a one-row summary table. A physical host lists
            // its app instances instead. Both tables use a fixed one-space indent, not the
            // caller's prefix.
            write(pw, toHostArray(h.getParentHostID()), " ");
        } else {
            pw.println(toText(HOST_APPLICATIONS_HEADER) + ":");
            write(pw, h.getAppInstances(), " ");
        }
    }

    /**
     * Looks up the host by ID, takes its summary view and wraps it in a one-element array so the
     * SummaryHost[] table writer can print it. A failing query propagates as Exception.
     */
    private static SummaryHost[] toHostArray(HostID id)
        throws Exception
    {
        return new SummaryHost[] { id.getByIDQuery().selectSummaryView() };
    }

    /**
     * Write the host type info to the PrintWriter, in human-readable form.
     *
     * @param pw
     */
    public static void write(
        PrintWriter pw,
        HostType h,
        String prefix)
        throws Exception
    {
        // Host type details follow the same labeled-line pattern as hosts: prefix, label, ": ",
        // value.
        pw.print(prefix);
        pw.println(
            toText(HOSTTYPE_ID_HEADER)
            + ": "
            + h.getID());

        pw.print(prefix);
        pw.println(
            toText(HOSTTYPE_NAME_HEADER)
            + ": "
            + h.getName());

        pw.print(prefix);
        pw.println(
            toText(HOSTTYPE_DESCRIPTION_HEADER)
            + ": "
            + h.getDescription());

        // The prefix printed here belongs to the plugin header when a plugin ID exists. Otherwise
        // it belongs to the hidden line below.
        pw.print(prefix);

        if (h.getPluginID() != null) {
            pw.println(toText(HOSTTYPE_FROM_PLUGIN_HEADER)
                       + ":");
            // The owning plugin is fetched by ID and written in detail, one space deeper than the
            // prefix.
            PluginUtil.detailedWrite(
                pw,
                new SummaryPlugin[]{h.getPluginID().getByIDQuery().selectSummaryView()},
                prefix+" ");
            // The prefix is printed again after the plugin block so the hidden line starts
            // indented like the other fields.
            pw.print(prefix);
        }

        pw.println(
            toText(HOSTTYPE_IS_HIDDEN_HEADER)
            + ": "
            + Visibility.HIDDEN.equals(h.getVisibility()));

        pw.print(prefix);
        pw.println(
            toText(HOSTTYPE_ATTRIBUTES_HEADER)
            + ":");

        // The host type table has two left-aligned columns, 20 characters for the attribute name
        // and 40 for its default value.
        Column[] columns = new Column[] {
            new Column(20, Column.ALIGN_LEFT, toText(HOSTTYPE_ATTRIBUTE_COLUMN)),
            new Column(40, Column.ALIGN_LEFT, toText(HOSTTYPE_DEFAULT_COLUMN))
        };

        Table t = new Table(pw, columns, prefix+" ");

        HostTypeVarList vars = h.getVarList();
        String[] data = new String[2];

        // Variables are read by index from the list, so rows follow the list's own order; an empty
        // list prints no rows.
        for (int i = 0; i < vars.size(); i++) {
            HostTypeVar var = vars.getVar(i);

            data[0] = var.getName();
            data[1] = var.getDefaultValue();

            t.printRow(CollectionUtil.getEnumeration(data));
        }

        t.endPrinting();
    }

    /**
     * Write the hostset info to the PrintWriter, in human-readable form.
     *
     * @param pw
     */
    public static void write(
        PrintWriter pw,
        HostSet h,
        String prefix)
        throws Exception
    {
        pw.print(prefix);
        pw.println(
            toText(HOSTSET_ID_HEADER)
            + ": "
            + h.getID());

        pw.print(prefix);
        pw.println(
            toText(HOSTSET_NAME_HEADER)
            + ": "
            + h.getName());

        pw.print(prefix);
        pw.println(
            toText(HOSTSET_DESCRIPTION_HEADER)
            + ": "
            + h.getDescription());

        // This prefix is used by the plugin header when a plugin ID is present, and by the hidden
        // line when it is not.
        pw.print(prefix);

        if (h.getPluginID() != null) {
            pw.println(toText(HOSTSET_FROM_PLUGIN_HEADER)
                       + ":");
            // The plugin detail block is indented one space deeper than the caller's prefix.
            PluginUtil.detailedWrite(
                pw,
                new SummaryPlugin[]{h.getPluginID().getByIDQuery().selectSummaryView()},
                prefix+" ");
        }

        // The hidden flag is true only when the visibility equals Visibility.HIDDEN. Any other
        // value, including null, prints false.
        pw.println(
            toText(HOSTSET_IS_HIDDEN_HEADER)
            + ": "
            + Visibility.HIDDEN.equals(h.getVisibility()));

        pw.print(prefix);
        pw.println(
            toText(HOSTSET_STATIC_HOSTS_HEADER)
            + ":");

        // Static member hosts are loaded by their ID set and written as a table with a one-space
        // indent.
        write(pw, h.getMemberHostIDSet().getByIDsQuery().select(), " ");

        // Member host sets and searches are both loaded before their headers are printed. If
        // either query fails, output stops after the static hosts table.
        HostSet[] sets = h.getMemberHostSetIDSet().getByIDsQuery().select();
        HostSearch[] searches = h.getMemberHostSearchIDSet().getByIDsQuery().select();

        // The sub-set and sub-search headers are written without the caller's prefix.
        pw.println(
            toText(HOSTSET_SUBHOSTS_HEADER)
            + ":");

        // Member sets go through the write overload that matches the array type the query returns.
        write(pw, sets, " ");

        pw.println(
            toText(HOSTSET_SUBSEARCHES_HEADER)
            + ":");

        // Member searches are written the same way; an empty result prints only the table produced
        // by Table for zero rows.
        write(pw, searches, " ");
    }

    /**
     * Write the hostsearch info to the PrintWriter, in human-readable form.
     *
     * @param pw
     */
    public static void write(
        PrintWriter pw,
        HostSearch h,
        String prefix)
        throws Exception
    {
        pw.print(prefix);
        pw.println(
            toText(HOSTSEARCH_ID_HEADER)
            + ": "
            + h.getID());

        pw.print(prefix);
        pw.println(
            toText(HOSTSEARCH_NAME_HEADER)
            + ": "
            + h.getName());

        pw.print(prefix);
        pw.println(
            toText(HOSTSEARCH_DESCRIPTION_HEADER)
            + ": "
            + h.getDescription());

        pw.print(prefix);

        // As with host types, the plugin header uses the prefix already printed. The prefix is
        // printed again after the plugin detail for the hidden line.
        if (h.getPluginID() != null) {
            pw.println(toText(HOSTSEARCH_FROM_PLUGIN_HEADER)
                       + ":");
            PluginUtil.detailedWrite(
                pw,
                new SummaryPlugin[]{h.getPluginID().getByIDQuery().selectSummaryView()},
                prefix+" ");
            pw.print(prefix);
        }

        pw.println(
            toText(HOSTSEARCH_IS_HIDDEN_HEADER)
            + ": "
            + Visibility.HIDDEN.equals(h.getVisibility()));

        pw.print(prefix);
        pw.println(
            toText(HOSTSEARCH_QUERY_HEADER)
            + ":");

        // Each part of the search criteria is turned into one line of text by the converter
        // handler and printed one space deeper than the prefix. The attribute criteria list comes
        // first.
        pw.print(prefix + " ");
        pw.println(
            Context.getConverterHandler().convert(
                h.getCriteria().getAttributeCriteriaList(),
                String.class));

        // The filter header and the physical-criteria header below are printed without the
        // caller's prefix.
        pw.println(
            toText(HOSTSEARCH_FILTER_HEADER)
            + ":");

        // The filter line shows the app-type criteria converted to text.
        pw.print(prefix + " ");
        pw.println(
            Context.getConverterHandler().convert(
                h.getCriteria().getAppTypeCriteria(),
                String.class));

        pw.println(
            toText(HOSTSEARCH_PHYSCRIT_HEADER)
            + ":");

        // The physical criteria are converted and indented the same way as the two criteria lines
        // above.
        pw.print(prefix + " ");
        pw.println(
            Context.getConverterHandler().convert(
                h.getCriteria().getPhysicalCriteria(),
                String.class));
    }

    /**
     * Writes an app instance update: an optional warning line, then the full app instance details
     * at the same prefix.
     */
    public static void write(
        PrintWriter pw,
        UIAppInstanceUpdate update,
        String prefix)
    {
        // The warning line appears only when the update carries a non-null warning; otherwise
        // output starts directly with the instance details.
        if (update.getWarning() != null) {
            pw.print(prefix);
            pw.println(
                toText(WARNING_HEADER)
                + ": "
                + update.getWarning());
        }

        write(pw, update.getAppInstance(), prefix);
    }

    /**
     * Writes eight labeled lines for one app instance. Each value is appended by string
     * concatenation, so a null value prints as "null".
     */
    public static void write(
        PrintWriter pw,
        AppInstance appInstance,
        String prefix)
    {
        pw.print(prefix);
        pw.println(
            toText(APP_ID_HEADER)
            + ": "
            + appInstance.getID());

        pw.print(prefix);
        pw.println(
            toText(APP_PARENT_ID_HEADER)
            + ": "
            + appInstance.getParentID());

        pw.print(prefix);
        pw.println(
            toText(APP_HOST_ID_HEADER)
            + ": "
            + appInstance.getHostID());

        pw.print(prefix);
        pw.println(
            toText(APP_TYPE_HEADER)
            + ": "
            + appInstance.getType());

        pw.print(prefix);
        pw.println(
            toText(APP_IP_ADDRESS_HEADER)
            + ": "
            + appInstance.getIPAddress());

        pw.print(prefix);
        pw.println(
            toText(APP_PORT_HEADER)
            + ": "
            + appInstance.getPort());

        pw.print(prefix);
        pw.println(
            toText(APP_PARAMETERS_HEADER)
            + ": "
            + appInstance.getParameters());

        pw.print(prefix);
        pw.println(
            toText(APP_CONNECTION_HEADER)
            + ": "
            + appInstance.getConnectionType());
    }

    /**
     * Writes a target as its ID followed by a name line and an ID line for each of its initial,
     * physical and current hosts, in that order.
     */
    public static void write(
        PrintWriter pw,
        Target t,
        String prefix)
    {
        pw.print(prefix);
        pw.println(
            toText(TARGET_ID_HEADER)
            + ": "
            + t.getID());

        // The name is read from the host object returned by getInitialHost(), while the ID line on
        // the next step uses getInitialHostID().
        pw.print(prefix);
        pw.println(
            toText(TARGET_INITIAL_NAME_HEADER)
            + ": "
            + t.getInitialHost().getName());

        pw.print(prefix);
        pw.println(
            toText(TARGET_INITIAL_ID_HEADER)
            + ": "
            + t.getInitialHostID());

        pw.print(prefix);
        // The physical host's name is read from the returned host object, in the same way as the
        // initial host.
        pw.println(
            toText(TARGET_PHYSICAL_NAME_HEADER)
            + ": "
            + t.getPhysicalHost().getName());

        pw.print(prefix);
        pw.println(
            toText(TARGET_PHYSICAL_ID_HEADER)
            + ": "
            + t.getPhysicalHostID());

        pw.print(prefix);
        // The current host's name is read from the returned host object as well; its ID is printed
        // next.
        pw.println(
            toText(TARGET_CURRENT_NAME_HEADER)
            + ": "
            + t.getCurrentHost().getName());

        pw.print(prefix);
        pw.println(
            toText(TARGET_CURRENT_ID_HEADER)
            + ": "
            + t.getCurrentHostID());
    }

    /**
     * Host summaries use the shared two-column writer with the host column heading keys.
     */
    public static void write(PrintWriter pw, SummaryHost[] h, String prefix)
    {
        write(pw, h, prefix, HOST_COLUMN_ID, HOST_COLUMN_NAME);
    }

    /**
     * Shared table writer for any StandardObject array. idHeader and nameHeader are message keys,
     * not display text; they are resolved through toText here.
     */
    public static void write(
        PrintWriter pw,
        StandardObject[] h,
        String prefix,
        String idHeader,
        String nameHeader)
    {
        // Columns are 45 characters for the object ID and 20 for the name, both left-aligned.
        Column[] columns =
            new Column[] {
                new Column(45, Column.ALIGN_LEFT, toText(idHeader)),
                new Column(20, Column.ALIGN_LEFT, toText(nameHeader))
            };

        // Unlike the detail writers, this table is indented by exactly the given prefix.
        Table t = new Table(pw, columns, prefix);

        String[] data = new String[2];

        // Each row shows getObjectID().toString() and getName(). An empty array prints no rows
        // before endPrinting.
        for (int i = 0; i < h.length; i++) {
            data[0] = h[i].getObjectID().toString();
            data[1] = h[i].getName();

            t.printRow(CollectionUtil.getEnumeration(data));
        }

        t.endPrinting();
    }

    /**
     * Host type summaries reuse the shared writer with the host type column heading keys.
     */
    public static void write(PrintWriter pw, SummaryHostType[] h, String prefix)
    {
        write(pw, h, prefix, HOSTTYPE_COLUMN_ID, HOSTTYPE_COLUMN_NAME);
    }

    /**
     * Host set summaries reuse the shared writer with the host set column heading keys.
     */
    public static void write(PrintWriter pw, SummaryHostSet[] h, String prefix)
    {
        write(pw, h, prefix, HOSTSET_COLUMN_ID, HOSTSET_COLUMN_NAME);
    }

    /**
     * Host search summaries reuse the shared writer with the host search column heading keys.
     */
    public static void write(
        PrintWriter pw, SummaryHostSearch[] h, String prefix)
    {
        write(pw, h, prefix, HOSTSEARCH_COLUMN_ID, HOSTSEARCH_COLUMN_NAME);
    }

    /**
     * Lists app instances as a three-column table: ID, type and parameters, 45, 5 and 20
     * characters wide.
     */
    public static void write(
        PrintWriter pw, AppInstance[] appInstances, String prefix)
    {
        Column[] columns =
            new Column[] {
                new Column(45, Column.ALIGN_LEFT, toText(APP_COLUMN_ID)),
                new Column(5, Column.ALIGN_LEFT, toText(APP_COLUMN_TYPE)),
                new Column(20, Column.ALIGN_LEFT, toText(APP_COLUMN_PARAMETERS))
            };

        Table t = new Table(pw, columns, prefix);

        String[] data = new String[3];

        for (int i = 0; i < appInstances.length; i++) {
            data[0] = appInstances[i].getID().toString();
            // The ID and type are converted with toString, and the parameters string is used as
            // is.
            data[1] = appInstances[i].getType().toString();
            data[2] = appInstances[i].getParameters();

            t.printRow(CollectionUtil.getEnumeration(data));
        }

        // endPrinting closes the app instance table after the last row, or directly when the array
        // is empty.
        t.endPrinting();
    }

    /**
     * Resolves a message key to display text through Context. Every label and column heading in
     * this class passes through here.
     */
    protected static String toText(String messageKey)
    {
        return Context.getMessageText(messageKey);
    }

    /**
     * Converts a value to the requested class through the context's converter handler; used here
     * to turn the preparation timestamp into a String.
     */
    private static Object convert(Object inObj, Class cls)
        throws Exception
    {
        return Context.getConverterHandler().convert(inObj, cls);
    }

}

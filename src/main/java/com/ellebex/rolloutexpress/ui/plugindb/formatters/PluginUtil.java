/*
 * Prints plugins as text for the plugin formatters. The single-plugin detailedWrite prints
 * labelled field lines, then a four-column contents table, then a two-column dependencies table.
 * It fills the contents table by querying each kind of object the plugin references: host sets,
 * host searches, components, plans, folders, host types, component types and system services. The
 * array overload prints one three-column table with a row per plugin. Every label comes from a
 * message key resolved through toText, so the wording depends on the context's message text.
 */
package com.ellebex.rolloutexpress.ui.plugindb.formatters;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostType;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SummaryPlugin;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;

/**
 * Utilities for writing plugins in detailed form.
 *
 */
public final class PluginUtil {
  /**
   * Every key below is this prefix plus a suffix; for example, ID_HEADER becomes
   * ui.plugindb.format.p.ID_HEADER before toText resolves it.
   */
  private static final String PLUGIN_FORMAT_PREFIX =
    PackageInfo.PACKAGE_PREFIX + ".p.";

  private static final String ID_HEADER =
    PLUGIN_FORMAT_PREFIX + "ID_HEADER";

  private static final String NAME_HEADER =
    PLUGIN_FORMAT_PREFIX + "NAME_HEADER";

  private static final String VERSION_HEADER =
    PLUGIN_FORMAT_PREFIX + "VERSION_HEADER";

  private static final String ORDER_HEADER =
    PLUGIN_FORMAT_PREFIX + "ORDER_HEADER";

  private static final String DESCRIPTION_HEADER =
    PLUGIN_FORMAT_PREFIX + "DESCRIPTION_HEADER";

  private static final String VENDOR_HEADER =
    PLUGIN_FORMAT_PREFIX + "VENDOR_HEADER";

  private static final String CERTIFICATE_HEADER =
    PLUGIN_FORMAT_PREFIX + "CERTIFICATE_HEADER";

  private static final String CUSTOM_UI_HEADER =
    PLUGIN_FORMAT_PREFIX + "CUSTOM_UI_HEADER";

  private static final String DEPENDENCIES_HEADER =
    PLUGIN_FORMAT_PREFIX + "DEPENDENCIES_HEADER";

  private static final String CONTENTS_HEADER =
    PLUGIN_FORMAT_PREFIX + "CONTENTS_HEADER";

  private static final String OBJECT_HEADER =
    PLUGIN_FORMAT_PREFIX + "OBJECT_HEADER";

  private static final String OBJECT_TYPE_HEADER =
    PLUGIN_FORMAT_PREFIX + "OBJECT_TYPE_HEADER";

  /**
   * The *_OBJECT keys supply the text for the object-type column of the contents table, one key
   * per kind of contained object.
   */
  private static final String HOSTSET_OBJECT =
    PLUGIN_FORMAT_PREFIX + "HOSTSET_OBJECT";

  private static final String HOSTSEARCH_OBJECT =
    PLUGIN_FORMAT_PREFIX + "HOSTSEARCH_OBJECT";

  private static final String COMPONENT_OBJECT =
    PLUGIN_FORMAT_PREFIX + "COMPONENT_OBJECT";

  private static final String PLAN_OBJECT =
    PLUGIN_FORMAT_PREFIX + "PLAN_OBJECT";

  private static final String FOLDER_OBJECT =
    PLUGIN_FORMAT_PREFIX + "FOLDER_OBJECT";

  private static final String HOSTTYPE_OBJECT =
    PLUGIN_FORMAT_PREFIX + "HOSTTYPE_OBJECT";

  private static final String COMPONENTTYPE_OBJECT =
    PLUGIN_FORMAT_PREFIX + "COMPONENTTYPE_OBJECT";

  private static final String SYSTEMSERVICE_OBJECT =
    PLUGIN_FORMAT_PREFIX + "SYSTEMSERVICE_OBJECT";

  /**
   * Not instantiable; all members are static.
   */
  private PluginUtil() {}

  /**
   * Writes one plugin with every line starting with prefix. It runs one query per referenced
   * object kind plus one for dependencies, so any failure in those queries propagates out as
   * Exception.
   */
  public static void detailedWrite(PrintWriter pw, Plugin plg, String prefix)
    throws Exception {

    // Each field line is prefix, header text, ": " and the value; with prefix "  " and an ID
    // header text of "ID", the line reads "  ID: " followed by the plugin ID.
    pw.print(prefix); pw.println(toText(ID_HEADER) +
	    ": " + plg.getID());
    pw.print(prefix); pw.println(toText(NAME_HEADER) +
	    ": " + plg.getName());
    pw.print(prefix); pw.println(toText(VERSION_HEADER) +
	    ": " + plg.getVersionNumber().getAsString());
    // Menu order, description, certificate text and custom page path print as an empty value when
    // null.
    pw.print(prefix); pw.println(toText(ORDER_HEADER) +
	    ": " + (plg.getMenuOrder() == null ? "" : plg.getMenuOrder()));
    pw.print(prefix); pw.println(toText(DESCRIPTION_HEADER) +
	    ": " + (plg.getDescription() == null ? "" : plg.getDescription()));
    pw.print(prefix); pw.println(toText(VENDOR_HEADER) +
	    ": " + plg.getVendor());
    pw.print(prefix); pw.println(toText(CERTIFICATE_HEADER) +
	    ": " + (plg.getCertificateText() == null ? "" : plg.getCertificateText()));
    pw.print(prefix); pw.println(toText(CUSTOM_UI_HEADER) +
	    ": " + (plg.getCustomPagePath() == null ? "" : plg.getCustomPagePath()));
    // This header has no value of its own; the contents table below follows it.
    pw.print(prefix); pw.println(toText(CONTENTS_HEADER) +": ");

    /*
     * Summary HostSets, HostSearches, Components, Plans, Folders,
     * HostTypes, ComponentTypes, and SystemServices
     */

    Column[] columns = new Column[4];
	  // Widths are 45, 25, 15 and 10. The ID and version header texts are reused as column titles.
	  columns[0] = new Column(45, Column.ALIGN_LEFT, toText(ID_HEADER));
	  columns[1] = new Column(25, Column.ALIGN_LEFT, toText(OBJECT_HEADER));
	  columns[2] = new Column(15, Column.ALIGN_LEFT, toText(OBJECT_TYPE_HEADER));
    columns[3] = new Column(10, Column.ALIGN_LEFT, toText(VERSION_HEADER));

	  // Table rows get one more space of indent than the field lines.
	  Table t = new Table(pw,columns,prefix+" ");
	  // One buffer is reused for every row. Each loop sets all four slots before printRow, so
	  // nothing carries over from the previous row.
	  String[] data = new String[columns.length];

    // hostsets
    SummaryHostSet[] shs = plg.getHostSets()
      .getByIDsQuery().selectSummaryView();
    // Host sets have no version, so their version cell is an empty string.
    for (int i = 0; i < shs.length; i++) {
      String cId = shs[i].getID().toString();
      String cObject = shs[i].getName();
      String cObjectType = toText(HOSTSET_OBJECT);
      String cVersion = "";
      data[0] = cId; data[1] = cObject;
      data[2] = cObjectType; data[3] = cVersion;
      t.printRow(CollectionUtil.getEnumeration(data));
    }

    // hostsearches
    SummaryHostSearch[] shsa = plg.getHostSearches()
      .getByIDsQuery().selectSummaryView();
    for (int i = 0; i < shsa.length; i++) {
      String cId = shsa[i].getID().toString();
      String cObject = shsa[i].getName();
      String cObjectType = toText(HOSTSEARCH_OBJECT);
      String cVersion = "";
      data[0] = cId; data[1] = cObject;
      data[2] = cObjectType; data[3] = cVersion;
      t.printRow(CollectionUtil.getEnumeration(data));
    }

    // components
    SummaryComponent[] sc = plg.getComponents()
      .getByIDsQuery().selectSummaryView();
    // Components and plans are the only rows that carry a version string.
    for (int i = 0; i < sc.length; i++) {
      String cId = sc[i].getID().toString();
      String cObject = sc[i].getName();
      String cObjectType = toText(COMPONENT_OBJECT);
      String cVersion = sc[i].getVersionNumber().getAsString();
      data[0] = cId; data[1] = cObject;
      data[2] = cObjectType; data[3] = cVersion;
      t.printRow(CollectionUtil.getEnumeration(data));
    }

    // ExecutionPlans
    SummaryExecutionPlan[] sepa = plg.getPlans()
      .getByIDsQuery().selectSummaryView();
    for (int i = 0; i < sepa.length; i++) {
      String cId = sepa[i].getID().toString();
      String cObject = sepa[i].getName();
      String cObjectType = toText(PLAN_OBJECT);
      String cVersion = sepa[i].getVersionNumber().getAsString();
      data[0] = cId; data[1] = cObject;
      data[2] = cObjectType; data[3] = cVersion;
      t.printRow(CollectionUtil.getEnumeration(data));
    }

    // SummaryFolders
    SummaryFolder[] sfa = plg.getFolders()
      .getByIDsQuery().selectSummaryView();
    for (int i = 0; i < sfa.length; i++) {
      String cId = sfa[i].getID().toString();
      String cObject = sfa[i].getName();
      String cObjectType = toText(FOLDER_OBJECT);
      String cVersion = "";
      data[0] = cId; data[1] = cObject;
      data[2] = cObjectType; data[3] = cVersion;
      t.printRow(CollectionUtil.getEnumeration(data));
    }

    // SummaryHostTypes
    SummaryHostType[] shta = plg.getHostTypes()
      .getByIDsQuery().selectSummaryView();
    for (int i = 0; i < shta.length; i++) {
      String cId = shta[i].getID().toString();
      String cObject = shta[i].getName();
      String cObjectType = toText(HOSTTYPE_OBJECT);
      String cVersion = "";
      data[0] = cId; data[1] = cObject;
      data[2] = cObjectType; data[3] = cVersion;
      t.printRow(CollectionUtil.getEnumeration(data));
    }

    //ComponentTypes
    ComponentTypeRef[] ctra = plg.getComponentTypes()
      .getByIDsQuery().select();
    // Component types and system services come from select() rather than selectSummaryView(),
    // giving reference objects, but they fill the same four cells.
    for (int i = 0; i < ctra.length; i++) {
      String cId = ctra[i].getID().toString();
      String cObject = ctra[i].getName();
      String cObjectType = toText(COMPONENTTYPE_OBJECT);
      String cVersion = "";
      data[0] = cId; data[1] = cObject;
      data[2] = cObjectType; data[3] = cVersion;
      t.printRow(CollectionUtil.getEnumeration(data));
    }

    // system services
    SystemServiceRef[] ssra = plg.getSystemServices()
      .getByIDsQuery().select();
    for (int i = 0; i < ssra.length; i++) {
      String cId = ssra[i].getID().toString();
      String cObject = ssra[i].getName();
      String cObjectType = toText(SYSTEMSERVICE_OBJECT);
      String cVersion = "";
      data[0] = cId; data[1] = cObject;
      data[2] = cObjectType; data[3] = cVersion;
      t.printRow(CollectionUtil.getEnumeration(data));
    }

    // Ends the contents table before the dependencies section goes to the same writer.
    t.endPrinting();

	  pw.print(prefix); pw.println(toText(DEPENDENCIES_HEADER)+": ");

    // Dependencies use a two-column table, ID at width 45 and name at width 25, indented like the
    // contents table.
    Column[] columns1 = new Column[2];
	  columns1[0] = new Column(45, Column.ALIGN_LEFT, toText(ID_HEADER));
	    columns1[1] = new Column(25, Column.ALIGN_LEFT, toText(NAME_HEADER));
	  Table t1 = new Table(pw,columns1,prefix+" ");
    String[] dependencyData = new String[columns1.length];

    // Each dependency is another plugin, read in summary view.
    SummaryPlugin[] dependencies =
      plg.getDependencies().getByIDsQuery().selectSummaryView();
	  for (int i = 0; i < dependencies.length; i++) {
      String id = dependencies[i].getID().toString();
      String name = dependencies[i].getName();
      dependencyData[0] = id; dependencyData[1] = name;
      t1.printRow(CollectionUtil.getEnumeration(dependencyData));
	  }
	  t1.endPrinting();

	  // Leaves the prefix printed with no line break after the dependencies table.
	  pw.print(prefix);
	}

  /**
   * Writes an array of plugins as a single table of ID, name and version, one row per element.
   * Unlike the single-plugin form, it indents rows by prefix alone, without the extra space. An
   * empty array prints no rows.
   */
  public static void detailedWrite(PrintWriter pw, SummaryPlugin[] plgs,
                                   String prefix)
    throws Exception {

    Column[] columns = new Column[3] ;
    columns[0] = new Column(45, Column.ALIGN_LEFT, toText(ID_HEADER));
    columns[1] = new Column(25, Column.ALIGN_LEFT, toText(NAME_HEADER));
    columns[2] = new Column(10, Column.ALIGN_LEFT, toText(VERSION_HEADER));

    Table t = new Table(pw, columns, prefix);
    String[] data = new String[columns.length];

    // All three data slots are overwritten on every pass, so one buffer serves every row.
    for (int i=0; i<plgs.length; i++) {
      data[0] = plgs[i].getID().toString();
      data[1] = plgs[i].getName();
      data[2] = plgs[i].getVersionNumber().getAsString();
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();

  }

  /**
   * Resolves a message key to display text through the UI context; every header and object-type
   * label goes through here.
   */
  protected static String toText(String tag) {
	  return Context.getMessageText(tag);
  }

}

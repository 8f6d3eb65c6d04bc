/*
 * Renders component-database objects as indented plain text: components, resources, variable
 * declarations, procedures, installed components, dependencies, variable settings, component
 * selectors, system service refs and component type refs. Detail writers print one "header: value"
 * line per field, each line starting with the caller's prefix. Nested sections get prefix + " ",
 * so each level is indented one more space. List writers build a Table of fixed-width,
 * left-aligned columns, print one row per element and finish with endPrinting. Header text comes
 * from message keys resolved by toText through Context, and dates go through the Context
 * converter. Several writers run database queries while printing: by-ID lookups, a host query and
 * ID-set resolution, and they delegate nested sections to HostUtil, PlanDBUtil, PluginUtil,
 * UserUtil and to other overloads in this class.
 */
package com.ellebex.rolloutexpress.ui.componentdb.formatters;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.resource.CliRsrcData;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.PosixNodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDescriptor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlock;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceSelectorList;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentIDSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SummaryPlugin;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.hostdbx.formatters.HostUtil;
import com.ellebex.rolloutexpress.ui.plandb.formatters.PlanDBUtil;
import com.ellebex.rolloutexpress.ui.plugindb.formatters.PluginUtil;
import com.ellebex.rolloutexpress.ui.userdb.formatters.UserUtil;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.categories.CategoriesBean;
import com.ellebex.rolloutexpress.ui.web.compx.ComponentDetailsBean;
import com.ellebex.rolloutexpress.ui.web.resources.ResourceDetailsBean;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.filesystem.Mask;
import com.ellebex.util.string.StringUtil;
import com.ellebex.util.table.Column;
import com.ellebex.util.table.Table;

import java.io.PrintWriter;
import java.util.Date;

/**
 * Holds only static members, and the private constructor below keeps it from being instantiated.
 * Callers pick an overload by the static type of the argument, so casting an argument changes
 * which layout is printed.
 */
public final class ComponentDBUtil {

  private ComponentDBUtil() {}

  /**
   * Component-detail keys share this prefix. Each constant below is a complete message key passed
   * to toText, so a changed key needs a matching entry wherever Context looks up message text.
   */
  private static final String COMP_FORMAT_PREFIX = "ui.cdb.format.c.";

  /**
   * Chosen by write(Component) from the target ref's isVirtual flag and shown in parentheses after
   * the host name.
   */
  private static final String CONS_VIRTUAL_HOST =
    "ui.cdb.format.c.VIRTUAL_HOST";
  private static final String CONS_PHYSICAL_HOST =
    "ui.cdb.format.c.PHYSICAL_HOST";

  private static final String COMP_ID_HEADER =
    "ui.cdb.format.c.ID_HEADER";
  private static final String COMP_NAME_HEADER =
    "ui.cdb.format.c.NAME_HEADER";
  private static final String COMP_TYPE_HEADER =
    "ui.cdb.format.c.TYPE_HEADER";
  private static final String COMP_DESCRIPTION_HEADER =
    "ui.cdb.format.c.DESCRIPTION_HEADER";
  private static final String COMP_FROM_PLUGIN_HEADER =
    "ui.cdb.format.c.FROM_PLUGIN_HEADER";
  private static final String COMP_LABEL_HEADER =
    "ui.cdb.format.c.LABEL_HEADER";
  private static final String COMP_VERSION_HEADER =
    "ui.cdb.format.c.VERSION_HEADER";
  private static final String COMP_CHECKIN_DATE_HEADER =
    "ui.cdb.format.c.CHECKIN_DATE_HEADER";
  private static final String COMP_CHECKIN_USER_HEADER =
    "ui.cdb.format.c.CHECKIN_USER_HEADER";
  private static final String COMP_RESOURCES_HEADER =
    "ui.cdb.format.c.RESOURCES_HEADER";
  private static final String COMP_IS_HIDDEN_HEADER =
    "ui.cdb.format.c.IS_HIDDEN_HEADER";
  private static final String COMP_PLATFORM_HEADER =
    "ui.cdb.format.c.PLATFORM_HEADER";
  private static final String COMP_PROCEDURES_HEADER =
    "ui.cdb.format.c.PROCEDURES_HEADER";
  private static final String COMP_TARGET_REF_HEADER =
    "ui.cdb.format.c.TARGET_REF_HEADER";
  private static final String COMP_CATEGORY_HEADER =
    "ui.cdb.format.c.CATEGORY_HEADER";
  private static final String COMP_SOURCE_HEADER =
    "ui.cdb.format.c.COMP_SOURCE_HEADER";
  /**
   * Shown in place of the type when a component has no extends type name, both in the detail view
   * and in the resource selector table.
   */
  private static final String UNTYPED_COMPONENT_TYPE_LABEL =
    "ui.cdb.format.c.UNTYPED_COMPONENT_TYPE_LABEL";
  /**
   * Shown in the resource selector table when a selector has no current component and its type is
   * ComponentType.ROOT.
   */
  private static final String ANY_COMPONENT_TYPE_LABEL =
    "ui.cdb.format.c.ANY_COMPONENT_TYPE_LABEL";
  /**
   * Appended in parentheses to the type line when the component's modifier is ABSTRACT.
   */
  private static final String ABSTRACT_COMPONENT_LABEL =
    "ui.cdb.format.c.ABSTRACT_COMPONENT_LABEL";

  /**
   * Keys for the resource detail block printed by write(PrintWriter, RsrcInfo, String).
   */
  private static final String RSRCINFO_FORMAT_PREFIX = "ui.cdb.format.ri.";

  /**
   * Starting value of every resource field. It is what gets printed for all seven lines when the
   * RsrcInfo argument is null.
   */
  private static final String ABSTRACT_RESOURCE_LABEL =
    "ui.cdb.format.ri.ABSTRACT_RESOURCE_LABEL";

  /**
   * Replaces user, group and permissions when the resource entry's permissions are not
   * PosixNodePerms.
   */
  private static final String NON_POSIX_RESOURCE_LABEL =
    "ui.cdb.format.ri.NON_POSIX_RESOURCE_LABEL";

  private static final String RESOURCE_ID_HEADER =
    "ui.cdb.format.ri.RESOURCE_ID_HEADER";
  private static final String RESOURCE_NAME_HEADER =
    "ui.cdb.format.ri.RESOURCE_NAME_HEADER";
  private static final String RESOURCE_TIMESTAMP_HEADER =
    "ui.cdb.format.ri.RESOURCE_TIMESTAMP_HEADER";
  private static final String RESOURCE_TOTAL_SIZE_HEADER =
    "ui.cdb.format.ri.RESOURCE_TOTAL_SIZE_HEADER";
  private static final String RESOURCE_USER_HEADER =
    "ui.cdb.format.ri.RESOURCE_USER_HEADER";
  private static final String RESOURCE_GROUP_HEADER =
    "ui.cdb.format.ri.RESOURCE_GROUP_HEADER";
  private static final String RESOURCE_PERMISSIONS_HEADER =
    "ui.cdb.format.ri.RESOURCE_PERMISSIONS_HEADER";
  private static final String RESOURCE_OPTIONS_HEADER =
    "ui.cdb.format.ri.RESOURCE_OPTIONS_HEADER";

  /**
   * Column headers for the five-column resource selector table of a non-simple component.
   */
  private static final String RESDEF_FORMAT_PREFIX = "ui.cdb.format.rd.";

  private static final String RESDEF_RESID_HEADER =
    "ui.cdb.format.rd.RESID_HEADER";
  private static final String RESDEF_NAME_HEADER =
    "ui.cdb.format.rd.NAME_HEADER";
  private static final String RESDEF_TYPE_HEADER =
    "ui.cdb.format.rd.TYPE_HEADER";
  private static final String RESDEF_VERSION_HEADER =
    "ui.cdb.format.rd.VERSION_HEADER";
  private static final String RESDEF_READONLY_HEADER =
    "ui.cdb.format.rd.READONLY_HEADER";

  /**
   * Keys for the variable declaration table. COMP_VARIABLES_HEADER is the section title printed by
   * write(Component) before that table.
   */
  private static final String VARDECL_FORMAT_PREFIX = "ui.cdb.format.vd.";

  private static final String COMP_VARIABLES_HEADER =
    "ui.cdb.format.vd.COMP_VARIABLES_HEADER";
  private static final String COMP_VARIABLE_NAME_HEADER =
    "ui.cdb.format.vd.COMP_VARIABLE_NAME_HEADER";
  private static final String COMP_VARIABLE_PROMPT_HEADER =
    "ui.cdb.format.vd.COMP_VARIABLE_PROMPT_HEADER";
  private static final String COMP_VARIABLE_VALUE_HEADER =
    "ui.cdb.format.vd.COMP_VARIABLE_VALUE_HEADER";
  private static final String COMP_VARIABLE_READONLY_HEADER =
    "ui.cdb.format.vd.READONLY_HEADER";

  /**
   * Column headers for the procedure table, which lists name and block type.
   */
  private static final String COMPONENT_PROCEDURE_PREFIX = "ui.cdb.format.cp.";

  private static final String PROCEDURE_NAME_HEADER =
    "ui.cdb.format.cp.NAME_HEADER";
  private static final String PROCEDURE_TYPE_HEADER =
    "ui.cdb.format.cp.TYPE_HEADER";

  /**
   * Keys for the installed-component detail block and for the 1-based index line of the array
   * writer.
   */
  private static final String INSTCOMP_FORMAT_PREFIX = "ui.cdb.format.ic.";

  private static final String INSTCOMP_ID_HEADER =
    "ui.cdb.format.ic.ID_HEADER";
  private static final String INSTCOMP_COMP_HEADER =
    "ui.cdb.format.ic.COMP_HEADER";
  private static final String INSTCOMP_HOST_HEADER =
    "ui.cdb.format.ic.HOST_HEADER";
  private static final String INSTCOMP_TASKID_HEADER =
    "ui.cdb.format.ic.TASKID_HEADER";
  private static final String INSTCOMP_PLAN_HEADER =
    "ui.cdb.format.ic.PLAN_HEADER";
  private static final String INSTCOMP_USER_HEADER =
    "ui.cdb.format.ic.USER_HEADER";
  private static final String INSTCOMP_DATE_HEADER =
    "ui.cdb.format.ic.DATE_HEADER";
  private static final String INSTCOMP_INDEX_HEADER =
    "ui.cdb.format.ic.INDEX_HEADER";
  private static final String INSTCOMP_INSTALLPATH_HEADER =
    "ui.cdb.format.ic.INSTALLPATH_HEADER";
  /**
   * Heads the host found by SingleHostQuery for the installed component ID. That section is
   * printed only when the query returns a result.
   */
  private static final String INSTCOMP_CREATED_HOST_HEADER =
    "ui.cdb.format.ic.INSTALLHOST_HEADER";
  private static final String INSTCOMP_VARSETTINGS_HEADER =
    "ui.cdb.format.ic.VARSETTINGS_HEADER";

  /**
   * Keys for dependency output, covering both the flat table and the per-dependency detail in
   * deepWriteDependency.
   */
  private static final String INSTCOMPDEP_FORMAT_PREFIX =
    "ui.cdb.format.ic.dep.";

  private static final String INSTCOMPDEP_NAME_HEADER =
    "ui.cdb.format.ic.dep.NAME_HEADER";
  private static final String INSTCOMPDEP_DEPENDANT_INSTCOMPID_HEADER =
    "ui.cdb.format.ic.dep.DEPENDANT_INSTCOMPID_HEADER";
  private static final String INSTCOMPDEP_DEPENDEE_INSTCOMPID_HEADER =
    "ui.cdb.format.ic.dep.DEPENDEE_INSTCOMPID_HEADER";
  private static final String INSTCOMPDEP_DEPENDEEINDEX_HEADER =
    "ui.cdb.format.ic.dep.DEPENDEEINDEX_HEADER";
  private static final String INSTCOMPDEP_DEPENDANTINDEX_HEADER =
    "ui.cdb.format.ic.dep.DEPENDANTINDEX_HEADER";

  /**
   * Keys for a single GeneratedVariableSettings block: ID, name, and a two-column variable/value
   * table.
   */
  private static final String GENVARSETTINGS_FORMAT_PREFIX =
    "ui.cdb.format.ic.vs.";

  private static final String GENVARSETTINGS_ID_HEADER =
    "ui.cdb.format.ic.vs.ID_HEADER";
  private static final String GENVARSETTINGS_NAME_HEADER =
    "ui.cdb.format.ic.vs.NAME_HEADER";
  private static final String GENVARSETTINGS_VARTABLE_HEADER =
    "ui.cdb.format.ic.vs.VARTABLE_HEADER";
  private static final String GENVARSETTINGS_VARNAME_HEADER =
    "ui.cdb.format.ic.vs.VARNAME_HEADER";
  private static final String GENVARSETTINGS_VARNAME_PROMPT =
    "ui.cdb.format.ic.vs.VARNAME_PROMPT";
  private static final String GENVARSETTINGS_VARVALUE_HEADER =
    "ui.cdb.format.ic.vs.VARVALUE_HEADER";

  /**
   * Column titles for the list table of generated variable settings, which the installed-component
   * writer uses with a one-element array.
   */
  private static final String GENVARSETTINGS_COLUMN_ID =
    "ui.cdb.format.ic.vs.COLUMN_ID";
  private static final String GENVARSETTINGS_COLUMN_NAME =
    "ui.cdb.format.ic.vs.COLUMN_NAME";

  /**
   * Keys for the ComponentVariableSettings detail block and its five-column variable table.
   */
  private static final String VARSETTINGS_FORMAT_PREFIX =
    "ui.cdb.format.vs.";

  private static final String VARSETTINGS_ID_HEADER =
    "ui.cdb.format.vs.ID_HEADER";
  private static final String VARSETTINGS_NAME_HEADER =
    "ui.cdb.format.vs.NAME_HEADER";
  private static final String VARSETTINGS_COMP_HEADER =
    "ui.cdb.format.vs.COMP_HEADER";
  private static final String VARSETTINGS_VARTABLE_HEADER =
    "ui.cdb.format.vs.VARTABLE_HEADER";
  private static final String VARSETTINGS_VARNAME_HEADER =
    "ui.cdb.format.vs.VARNAME_HEADER";
  private static final String VARSETTINGS_VARPROMPT_HEADER =
    "ui.cdb.format.vs.VARPROMPT_HEADER";
  private static final String VARSETTINGS_DEFAULT_HEADER =
    "ui.cdb.format.vs.DEFAULT_HEADER";
  private static final String VARSETTINGS_OVERRIDE_HEADER =
    "ui.cdb.format.vs.OVERRIDE_HEADER";
  private static final String VARSETTINGS_READONLY_HEADER =
    "ui.cdb.format.vs.READONLY_HEADER";

  /**
   * Column titles for the ID/name list table of ComponentVariableSettings arrays.
   */
  private static final String VARSETTINGS_COLUMN_ID =
    "ui.cdb.format.vs.COLUMN_ID";
  private static final String VARSETTINGS_COLUMN_NAME =
    "ui.cdb.format.vs.COLUMN_NAME";

  /**
   * Column headers and filler values for the component selector table.
   */
  private static final String COMPSEL_FORMAT_PREFIX =
    "ui.cdb.format.cs.";

  private static final String COMPSEL_COMPID_HEADER =
    "ui.cdb.format.cs.COMPID_HEADER";
  private static final String COMPSEL_COMPNAME_HEADER =
    "ui.cdb.format.cs.COMPNAME_HEADER";
  private static final String COMPSEL_COMPVERSION_HEADER =
    "ui.cdb.format.cs.COMPVERSION_HEADER";
  private static final String COMPSEL_VARSETTINGSNAME_HEADER =
    "ui.cdb.format.cs.VARSETTINGSNAME_HEADER";
  /**
   * Fills all four cells of a selector row when no component is selected.
   */
  private static final String COMPSEL_NOVARSETTINGS_VALUE =
    "ui.cdb.format.cs.NOVARSETTINGS_VALUE";
  /**
   * Fills the settings-name cell when a component is selected but no settings name was given for
   * it.
   */
  private static final String COMPSEL_DEFAULT_VALUE =
    "ui.cdb.format.cs.DEFAULT_VALUE";

  /**
   * Keys for the system service ref detail block and its ID/name list table.
   */
  private static final String SSR_FORMAT_PREFIX =
    "ui.cdb.format.ssr.";

  private static final String SSR_ID_HEADER =
    "ui.cdb.format.ssr.ID_HEADER";
  private static final String SSR_NAME_HEADER =
    "ui.cdb.format.ssr.NAME_HEADER";
  private static final String SSR_DESCRIPTION_HEADER =
    "ui.cdb.format.ssr.DESCRIPTION_HEADER";
  private static final String SSR_FROM_PLUGIN_HEADER =
    "ui.cdb.format.ssr.FROM_PLUGIN_HEADER";
  private static final String SSR_INST_COMP_NAME_HEADER =
    "ui.cdb.format.ssr.INST_COMP_NAME_HEADER";
  private static final String SSR_INST_COMP_VERSION_HEADER =
    "ui.cdb.format.ssr.INST_COMP_VERSION_HEADER";
  private static final String SSR_INST_COMP_PATH_HEADER =
    "ui.cdb.format.ssr.INST_COMP_PATH_HEADER";

  /**
   * Keys for the component type ref detail block and its ID/name list table.
   */
  private static final String CTR_FORMAT_PREFIX =
    "ui.cdb.format.ctr.";

  private static final String CTR_ID_HEADER =
    "ui.cdb.format.ctr.ID_HEADER";
  private static final String CTR_NAME_HEADER =
    "ui.cdb.format.ctr.NAME_HEADER";
  private static final String CTR_DESCRIPTION_HEADER =
    "ui.cdb.format.ctr.DESCRIPTION_HEADER";
  private static final String CTR_FROM_PLUGIN_HEADER =
    "ui.cdb.format.ctr.FROM_PLUGIN_HEADER";
  private static final String CTR_ORDER_HEADER =
    "ui.cdb.format.ctr.ORDER_HEADER";
  private static final String CTR_GROUP_HEADER =
    "ui.cdb.format.ctr.GROUP_HEADER";
  private static final String CTR_INDENT_LEVEL_HEADER =
    "ui.cdb.format.ctr.INDENT_LEVEL_HEADER";
  private static final String CTR_COMPONENT_HEADER =
    "ui.cdb.format.ctr.COMPONENT_HEADER";
  private static final String CTR_VERSION_HEADER =
    "ui.cdb.format.ctr.VERSION_HEADER";

  /**
   * Prints the summary fields, one line each, in this order: ID, name, type, version, platform,
   * check-in date, check-in user, label, description, optional plugin, and hidden flag. For
   * example, a component extending "unix" with an ABSTRACT modifier gets a type line of "<type
   * header>: unix (<abstract label>)". With no extends type name, the untyped label is used
   * instead.
   */
  public static void write(PrintWriter pw, SummaryComponent sc,
                           String prefix)
    throws Exception {
    pw.print(prefix);
    pw.println(toText(COMP_ID_HEADER)
               + ": "
               + sc.getID());
    pw.print(prefix);
    pw.println(toText(COMP_NAME_HEADER)
               + ": "
               + sc.getFullName());
    pw.print(prefix);
    String type = toText(COMP_TYPE_HEADER)
                             + ": ";
    if (sc.getExtendsTypeName() == null) {
      type+=toText(UNTYPED_COMPONENT_TYPE_LABEL);
    } else {
      type+=sc.getExtendsTypeName();
    }
    // getModifier must return non-null here, since equals is called on it directly.
    if(sc.getModifier().equals(Modifier.ABSTRACT)) {
       type+=" (" + toText(ABSTRACT_COMPONENT_LABEL)+")";
    }
    pw.println(type);
    pw.print(prefix);
    pw.println(toText(COMP_VERSION_HEADER)
               + ": "
               + getComponentVersion(sc));
    pw.print(prefix);
    pw.println(toText(COMP_PLATFORM_HEADER)
               + ": "
               + sc.getPlatform());
    pw.print(prefix);
    // The timestamp is turned into display text by the Context converter instead of Date.toString.
    pw.println(toText(COMP_CHECKIN_DATE_HEADER)
               + ": "
               + convert(sc.getTimeStamp(), String.class));
    pw.print(prefix);
    pw.println(toText(COMP_CHECKIN_USER_HEADER)
               + ":");
    // The user gets its own block from UserUtil, indented one more space, under the
    // colon-terminated header.
    UserUtil.write(pw, sc.getUserID(), prefix + " ");
    pw.print(prefix);
    pw.println(toText(COMP_LABEL_HEADER)
               + ": "
               + sc.getLabel());
    pw.print(prefix);
    pw.println(toText(COMP_DESCRIPTION_HEADER)
               + ": "
               + sc.getDescription());
    // The prefix is printed before the branch so it serves whichever line comes next. When the
    // plugin block is shown, the prefix is printed again afterwards, so the hidden line still
    // starts indented instead of following the plugin block flush left.
    pw.print(prefix);
    if (sc.getPluginID() != null) {
      pw.println(toText(COMP_FROM_PLUGIN_HEADER)
		 + ":");
      // Loads the plugin summary by ID and prints it as a one-element detailed list.
      PluginUtil.detailedWrite(pw, new SummaryPlugin[] {
                               sc.getPluginID().getByIDQuery().
			       selectSummaryView()}, prefix + " ");
      pw.print(prefix);
    }
    // Prints true only when the visibility equals Visibility.HIDDEN.
    pw.println(toText(COMP_IS_HIDDEN_HEADER)
	       + ": "
	       + new Boolean(sc.getVisibility().equals(Visibility.HIDDEN)));
  }

  /**
   * Extends the summary view with categories, an optional target host, an optional source,
   * resources or a simple component's single resource with options, the variable table and the
   * public procedures. Some steps query the database: creating the ComponentDescriptor and, inside
   * the delegates, loading plugin and user details.
   */
  public static void write(PrintWriter pw, Component c,
                           String prefix)
    throws Exception {
    // The cast selects the SummaryComponent overload, so this prints the shared summary lines
    // instead of calling this method again.
    write(pw, (SummaryComponent) c, prefix);
    CategoryIDSet catSet = c.getCategories();
    pw.print(prefix);
    pw.println(toText(COMP_CATEGORY_HEADER)
	       + ": "
	       + CategoriesBean.getCategoryNamesString(catSet));

    // The target line is printed only when a target ref exists. It shows the host name followed by
    // the virtual or physical label, e.g. "web01 (<virtual label>)".
    if (c.getTargetRef() != null) {
      pw.print(prefix);
      String tempN = c.getTargetRef().getHostName();
      String tempVirtualORPhysical =
        (c.getTargetRef().isVirtual()) ? toText(CONS_VIRTUAL_HOST) :
      toText(CONS_PHYSICAL_HOST);

      pw.println(toText(COMP_TARGET_REF_HEADER)
		 + ": "
                 + tempN + " (" + tempVirtualORPhysical + ")");
    }

    // The source info is read once and used twice: for the source line here, and later for the
    // option descriptions of a simple component.
    SourceInfo si = c.getSourceInfo();
    if (si != null) {
      pw.print(prefix);
      pw.println(toText(COMP_SOURCE_HEADER)
		 + ": "
		 + ComponentDetailsBean.generateComponentSource(si));
    }

    pw.print(prefix);
    // A simple component uses its extends type name as the section title and prints the detail of
    // its one resource. Its options are the source info's variable descriptions, each on its own
    // line as " +description". If there is no source info, the options header is printed with no
    // entries under it.
    if (c.isSimpleComponent()) {
      pw.println(c.getExtendsTypeName()
		 + ":");
      write(pw, c.getResource(), prefix + " ");
      pw.print(prefix);
      pw.println(toText(RESOURCE_OPTIONS_HEADER)
                 + ":");
      if(si != null) {
        String[] optionsDescs = si.getVarDescriptions();
        for(int i = 0; i<optionsDescs.length; i++) {
          pw.print(prefix);
          pw.println(" +"+ optionsDescs[i]);
        }
      }
    } else {
      pw.println(toText(COMP_RESOURCES_HEADER)
		 + ":");
      // A non-simple component's resources are listed through the resource selectors of a
      // descriptor created from its ID.
      ComponentDescriptor cd = ComponentDescriptor.create(c.getID());
      ResourceSelectorList rsl = cd.getResourceSelectors();
      write(pw, rsl, prefix + " ");
    }
    pw.print(prefix);
    pw.println(toText(COMP_VARIABLES_HEADER)
	       + ":");
    // The variable declaration table goes one space deeper than its header.
    write(pw, c.getVarList(null), prefix + " ");
    printProcedures(pw, c, prefix);
  }

  /**
   * Prints the procedures header and then one two-column table. That table holds the public
   * install, uninstall and control blocks, in that order. Because all three lists share one Table,
   * their rows line up under a single header, and endPrinting is called only after the last list.
   */
  private static void printProcedures(PrintWriter pw, Component c,
                                      String prefix) {
    pw.print(prefix);
    pw.println(toText(COMP_PROCEDURES_HEADER)
	       + ":");

    Column[] columns = new Column[] {
                       new Column(30, Column.ALIGN_LEFT,
                                  toText(PROCEDURE_NAME_HEADER)),
                       new Column(30, Column.ALIGN_LEFT,
                                  toText(PROCEDURE_TYPE_HEADER)) };
    NamedBlock[] il = c.getInstallList(CallSpec.PUBLIC);
    NamedBlock[] ul = c.getUninstallList(CallSpec.PUBLIC);
    NamedBlock[] cl = c.getControlList(CallSpec.PUBLIC);
    Table t = new Table(pw, columns, prefix + " ");
    printProcedure(t, NamedBlockType.INSTALL.toString(), il);
    printProcedure(t, NamedBlockType.UNINSTALL.toString(), ul);
    printProcedure(t, NamedBlockType.CONTROL.toString(), cl);
    t.endPrinting();
  }

  /**
   * One row per selector in index order from 0 to size() - 1. The data array is reused for every
   * row, but both branches assign slots 0 to 3 and slot 4 is set after them, so no value from an
   * earlier row leaks into the next.
   */
  private static void write(PrintWriter pw, ResourceSelectorList rsl,
                            String prefix)
    throws Exception {
    Column[] columns = new Column[] {
                       new Column(45, Column.ALIGN_LEFT,
                                  toText(RESDEF_RESID_HEADER)),
                       new Column(15, Column.ALIGN_LEFT,
                                  toText(RESDEF_NAME_HEADER)),
                       new Column(15, Column.ALIGN_LEFT,
                                  toText(RESDEF_TYPE_HEADER)),
                       new Column(7, Column.ALIGN_LEFT,
                                  toText(RESDEF_VERSION_HEADER)),
                       new Column(7, Column.ALIGN_LEFT,
                                  toText(RESDEF_READONLY_HEADER))
                     };
    Table t = new Table(pw, columns, prefix);
    String[] data = new String[5];
    for (int i = 0; i < rsl.size(); i++) {
      ResourceSelector rs = rsl.getSelector(i);
      Component c = rs.getCurrent();
      // With no current component, ID, name and version are left blank. The type cell then
      // describes what the selector accepts: the any-type label for ROOT, otherwise the selector
      // type's own name.
      if (c == null) {
        data[0] = "";
        data[1] = "";
        if (rs.getType().equals(ComponentType.ROOT)) {
          data[2] = toText(ANY_COMPONENT_TYPE_LABEL);
        } else {
          data[2] = rs.getType().getTypeName();
        }
        data[3] = "";
      } else {
        data[0] = c.getID().toString();
        data[1] = c.getFullName();
        if (c.getExtendsTypeName() == null) {
          data[2] = toText(UNTYPED_COMPONENT_TYPE_LABEL);
        } else {
          data[2] = c.getExtendsTypeName();
        }
        data[3] = c.getVersionNumber().getAsString();
      }
      // The read-only flag is written as the literal text true or false.
      data[4] = rs.isReadOnly() ? "true" : "false";
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Every field starts as the abstract label, so a null RsrcInfo prints seven lines of that label.
   * Otherwise the values come from the top resource entry that the Context CLI resource data
   * returns for the resource ID. The output order is ID, name, timestamp, size, user, group and
   * permissions.
   */
  public static void write(PrintWriter pw, RsrcInfo ri,
                           String prefix)
    throws Exception {
    String resourceID = toText(ABSTRACT_RESOURCE_LABEL);
    String fileSystemSize = toText(ABSTRACT_RESOURCE_LABEL);
    String fileSystemName = toText(ABSTRACT_RESOURCE_LABEL);
    String timeStamp = toText(ABSTRACT_RESOURCE_LABEL);
    String userName = toText(ABSTRACT_RESOURCE_LABEL);
    String groupName = toText(ABSTRACT_RESOURCE_LABEL);
    String permissions = toText(ABSTRACT_RESOURCE_LABEL);
    if (ri != null) {
      CliRsrcData resourceMgr = Context.getCliRsrcData();
      ResourceEntry entry =
        resourceMgr.getTopResourceEntry(ri.getResourceID());
      resourceID = ri.getResourceID().toString();
      // Size and name are formatted by ResourceDetailsBean helpers. The name is taken from the
      // RsrcInfo, not from the entry.
      fileSystemSize = ResourceDetailsBean.convertFileSize(entry.getSize());
      fileSystemName = ResourceDetailsBean.extractName(ri.getName());
      // The entry's time is passed to new Date as epoch milliseconds and then formatted by
      // Util.formatDate.
      timeStamp = Util.formatDate(new Date(entry.getTime()));
      NodePerms nodePerms = entry.getPerms();
      if (nodePerms instanceof PosixNodePerms) {
        PosixNodePerms perms = (PosixNodePerms) nodePerms;
        userName = perms.getOwnerName();
        groupName = perms.getGroupName();
        // The permission bits are narrowed to int for Mask. For a directory entry a leading "d" is
        // added, so mask text M becomes "dM".
        permissions = (new Mask((int) perms.getPermBits())).toString();
        if (entry.getType() == SubnodeType.DIRECTORY) {
          permissions = "d" + permissions;
        }
      }
      else {
        userName = toText(NON_POSIX_RESOURCE_LABEL);
        groupName = toText(NON_POSIX_RESOURCE_LABEL);
        permissions = toText(NON_POSIX_RESOURCE_LABEL);
      }
    }
    pw.print(prefix);
    pw.println(toText(RESOURCE_ID_HEADER)
               + ": "
               + resourceID);
    pw.print(prefix);
    pw.println(toText(RESOURCE_NAME_HEADER)
               + ": "
               + fileSystemName);
    pw.print(prefix);
    pw.println(toText(RESOURCE_TIMESTAMP_HEADER)
               + ": "
               + timeStamp);
    pw.print(prefix);
    pw.println(toText(RESOURCE_TOTAL_SIZE_HEADER)
               + ": "
               + fileSystemSize);
    pw.print(prefix);
    pw.println(toText(RESOURCE_USER_HEADER)
               + ": "
               + userName);
    pw.print(prefix);
    pw.println(toText(RESOURCE_GROUP_HEADER)
               + ": "
               + groupName);
    pw.print(prefix);
    pw.println(toText(RESOURCE_PERMISSIONS_HEADER)
               + ": "
               + permissions);
  }

  /**
   * One row per declaration, in array order. The prompt passes through StringUtil.normalizeEmpty
   * before printing. The read-only column is true only when the declaration's modifier equals
   * Modifier.FINAL.
   */
  public static void write(PrintWriter pw, VarDecl[] vda,
                           String prefix)
    throws Exception {
    Column[] columns = new Column[] {
                       new Column(25, Column.ALIGN_LEFT,
                                  toText(COMP_VARIABLE_NAME_HEADER)),
                       new Column(25, Column.ALIGN_LEFT,
                                  toText(COMP_VARIABLE_PROMPT_HEADER)),
                       new Column(25, Column.ALIGN_LEFT,
                                  toText(COMP_VARIABLE_VALUE_HEADER)),
                       new Column(10, Column.ALIGN_LEFT,
                                  toText(COMP_VARIABLE_READONLY_HEADER))
                     };
    Table t = new Table(pw, columns, prefix);
    String[] data = new String[4];
    for (int i = 0; i < vda.length; i++) {
      data[0] = vda[i].getName();
      data[1] = StringUtil.normalizeEmpty(vda[i].getPrompt());
      data[2] = vda[i].getDefaultValue();
      data[3] = vda[i].getModifier().equals(Modifier.FINAL) ? "true" : "false";
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Adds rows to a table owned by the caller and does not end it, so printProcedures can put
   * several lists into one table. Each row pairs a block name with the given type string, and an
   * empty array adds nothing.
   */
  private static void printProcedure(Table t, String procedureType,
                                     NamedBlock[] procedures) {
    String[] data = new String[2];
    for (int i = 0; i < procedures.length; i++) {
      data[0] = procedures[i].getName();
      data[1] = procedureType;
      t.printRow(CollectionUtil.getEnumeration(data));
    }
  }

  /**
   * Version text used by the summary detail and by both component tables. The component must have
   * a version number, since getAsString is called on it directly.
   */
  private static String getComponentVersion(SummaryComponent c) {
    return c.getVersionNumber().getAsString();
  }

  /**
   * Four-column list of ID, name, version and label. Every element must be non-null. Arrays that
   * may hold null entries go through the selector overload below, which handles them.
   */
  public static void write(PrintWriter pw, SummaryComponent[] components,
			   String prefix)
    throws Exception {
    Column[] columns = new Column[] {
                       new Column(45, Column.ALIGN_LEFT,
				  toText(COMP_ID_HEADER)),
                       new Column(15, Column.ALIGN_LEFT,
				  toText(COMP_NAME_HEADER)),
                       new Column(5, Column.ALIGN_LEFT,
				  toText(COMP_VERSION_HEADER)),
                       new Column(10, Column.ALIGN_LEFT,
				  toText(COMP_LABEL_HEADER))
                     };
    Table t = new Table(pw, columns, prefix);
    String[] data = new String[4];
    for (int i = 0; i < components.length; i++) {
      data[0] = components[i].getID().toString();
      data[1] = components[i].getFullName();
      data[2] = getComponentVersion(components[i]);
      data[3] = components[i].getLabel();
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Prints an installed component in this order: ID, the component as a one-row table, the target
   * via HostUtil, task ID, the plan as a one-row table, user, date and install path. Then come the
   * host found for the installed component and the generated variable settings as a one-row table.
   */
  public static void write(PrintWriter pw, InstalledComponentBean c,
			   String prefix)
    throws Exception {
    pw.print(prefix);
    pw.println(toText(INSTCOMP_ID_HEADER)
	       + ": "
	       + c.getInstalledComponentID().toString());
    pw.print(prefix);
    pw.println(toText(INSTCOMP_COMP_HEADER)
	       + ":");
    write(pw, new SummaryComponent[] {c.getComponent()}, prefix + " ");
    pw.print(prefix);
    pw.println(toText(INSTCOMP_HOST_HEADER)
	       + ":");
    HostUtil.write(pw, c.getTarget(), prefix + " ");
    pw.print(prefix);
    pw.println(toText(INSTCOMP_TASKID_HEADER)
	       + ": "
	       + c.getTaskID());
    pw.print(prefix);
    pw.println(toText(INSTCOMP_PLAN_HEADER)
	       + ":");
    PlanDBUtil.write(pw, new SummaryExecutionPlan[] {c.getExecutionPlan()},
		     prefix + " ");
    pw.print(prefix);
    pw.println(toText(INSTCOMP_USER_HEADER)
	       + ":");
    UserUtil.write(pw, c.getUserID(), prefix + " ");
    pw.print(prefix);
    pw.println(toText(INSTCOMP_DATE_HEADER)
	       + ": "
	       + convert(c.getDate(), String.class));
    pw.print(prefix);
    pw.println(toText(INSTCOMP_INSTALLPATH_HEADER)
	       + ": "
	       + c.getComponentInstallPath());
    SummaryHost targetHost = null;
    // The header is printed only after the query returns, so when NoResultsFoundException is
    // thrown the whole host section is absent instead of a header with nothing under it.
    try {
      targetHost = SingleHostQuery.byInstalledComponentID(
          c.getInstalledComponentID()).selectSummaryView();
      pw.print(prefix);
      pw.println(toText(INSTCOMP_CREATED_HOST_HEADER)
	       + ": ");
      HostUtil.write(pw, new SummaryHost[] { targetHost },
        prefix + " ");
    } catch(NoResultsFoundException nrfe ) {
      // no host found: the host section is left out
    }

    pw.print(prefix);
    pw.println(toText(INSTCOMP_VARSETTINGS_HEADER)
	       + ":");
    write(pw, new GeneratedVariableSettings[] {c.getGeneratedVariableSettings()},
	  prefix + " ");
  }

  public static void write(PrintWriter pw,
			   InstalledComponentBean[] a, String prefix)
    throws Exception {
    for (int i = 0; i < a.length; i++) {
      pw.print(prefix);
      pw.println(toText(INSTCOMP_INDEX_HEADER)
		 + ": "
		 + (i + 1));
      write(pw, a[i], prefix + " ");
    }
  }

  /**
   * Flat three-column table of name, dependee ID and dependant ID, one row per dependency in array
   * order.
   */
  public static void writeDependency(PrintWriter pw,
				     Dependency[] d, String prefix)
    throws Exception {
    Column[] columns = new Column[] {
                       new Column(25, Column.ALIGN_LEFT,
				  toText(INSTCOMPDEP_NAME_HEADER)),
                       new Column(45, Column.ALIGN_LEFT,
				  toText(INSTCOMPDEP_DEPENDEE_INSTCOMPID_HEADER)),
                       new Column(45, Column.ALIGN_LEFT,
				  toText(INSTCOMPDEP_DEPENDANT_INSTCOMPID_HEADER))
                     };
    Table t = new Table(pw, columns, prefix);
    String[] data = new String[3];
    for (int i = 0; i < d.length; i++) {
      data[0] = d[i].getName();
      data[1] = d[i].getDependeeInstalledComponentID().toString();
      data[2] = d[i].getDependantInstalledComponentID().toString();
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * isDependee decides which side is shown as a plain ID and which side is loaded and printed in
   * full. When it is true, the dependant ID is printed and the dependee's installed component is
   * loaded. When it is false, the reverse happens. Index lines count from 1 and use the matching
   * dependee or dependant header.
   */
  public static void deepWriteDependency(PrintWriter pw, Dependency[] d,
					 String prefix, boolean isDependee)
    throws Exception {
    for (int i = 0; i < d.length; i++) {
      pw.print(prefix);
      if (isDependee) {
	pw.println(toText(INSTCOMPDEP_DEPENDEEINDEX_HEADER)
		   + ": "
		   + (i + 1));
      }
      else {
	pw.println(toText(INSTCOMPDEP_DEPENDANTINDEX_HEADER)
		   + ": "
		   + (i + 1));
      }
      pw.print(prefix + " ");
      pw.println(toText(INSTCOMPDEP_NAME_HEADER)
		 + ": "
		 + d[i].getName());
      // A fresh set is built for each dependency, so each lookup resolves exactly the one ID added
      // below.
      InstalledComponentIDSet idSet = new InstalledComponentIDSet();
      pw.print(prefix + " ");
      if (isDependee) {
	pw.println(toText(INSTCOMPDEP_DEPENDANT_INSTCOMPID_HEADER)
		   + ": "
		   + d[i].getDependantInstalledComponentID());
	idSet.add(d[i].getDependeeInstalledComponentID());
      }
      else {
	pw.println(toText(INSTCOMPDEP_DEPENDEE_INSTCOMPID_HEADER)
		   + ": "
		   + d[i].getDependeeInstalledComponentID());
	idSet.add(d[i].getDependantInstalledComponentID());
      }
      InstalledComponentBean[] b =
        (InstalledComponentBean[]) idSet.resolveIDs().selectObjects();
      // Anything other than exactly one resolved bean logs a warning and moves on to the next
      // dependency. The index, name and ID lines already printed for this entry stay in the output
      // without the detail block.
      if (b == null || b.length != 1) {
	Logger.warn("Cannot load InstalledComponentBean for " + idSet,
		    ComponentDBUtil.class);
	continue;
      }
      write(pw, b[0], prefix + " ");
    }
  }

  /**
   * Prints ID and name, loads the full Component by ID, and shows it as a one-row table. Then it
   * lists each variable with its prompt, default, effective value and read-only flag. The
   * component is loaded because prompts and defaults come from resolving each variable publicly on
   * it.
   */
  public static void write(PrintWriter pw, ComponentVariableSettings c,
			   String prefix)
    throws Exception {
    pw.print(prefix);
    pw.println(toText(VARSETTINGS_ID_HEADER)
	       + ": "
	       + c.getID());
    pw.print(prefix);
    pw.println(toText(VARSETTINGS_NAME_HEADER)
	       + ": "
	       + c.getName());
    pw.print(prefix);
    // The prefix is already printed before this query runs, so the component header line below
    // continues that same line.
    Component sc = c.getComponent().getID().getByIDQuery().
                               select();
    pw.println(toText(VARSETTINGS_COMP_HEADER)
	       + ":");
    SummaryComponent[] comp = new SummaryComponent[] {sc};
    write(pw, comp, prefix + " ");
    pw.print(prefix);
    pw.println(toText(VARSETTINGS_VARTABLE_HEADER)
	       + ":");
    Column[] columns = new Column[] {
                       new Column(24, Column.ALIGN_LEFT,
				  toText(VARSETTINGS_VARNAME_HEADER)),
                       new Column(18, Column.ALIGN_LEFT,
				  toText(VARSETTINGS_VARPROMPT_HEADER)),
                       new Column(18, Column.ALIGN_LEFT,
				  toText(VARSETTINGS_DEFAULT_HEADER)),
                       new Column(18, Column.ALIGN_LEFT,
				  toText(VARSETTINGS_OVERRIDE_HEADER)),
                       new Column(10, Column.ALIGN_LEFT,
				  toText(VARSETTINGS_READONLY_HEADER))
                     };
    Table t = new Table(pw, columns, prefix + " ");
    String[] varnames = c.getVarNames();
    String[] data = new String[5];
    for (int i = 0; i < varnames.length; i++) {
      String varname = varnames[i];
      // resolveVar is called twice per variable, once for the prompt and once for the default.
      // Each call must return non-null for every settings variable name, or the row fails.
      String varprompt = StringUtil.normalizeEmpty(sc.resolveVar(varname,
        CallSpec.PUBLIC).getPrompt());
      String vardef = sc.resolveVar(varname, CallSpec.PUBLIC).getDefaultValue();
      String varoverride = c.getOverrideVarValue(varname);
      data[0] = varname;
      data[1] = varprompt;
      data[2] = vardef;
      // + binds tighter than ?:, so the asterisk is added only to the default, and only when there
      // is no override. A default of "8080" with no override shows "8080*". With an override of
      // "9090" it shows "9090". A null default with no override shows "null*".
      data[3] = (varoverride != null) ? varoverride : vardef
                + "*";
      data[4] = c.isReadOnlyVar(varname) ? "true" : "false";
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Writes every variable as name=value; on one line and then ends the line. For variables a=1 and
   * b=2 it writes "a=1;b=2;". Values come from getVarValue, and the prefix is not printed.
   */
  public static void defaultsAndOverridesWrite(PrintWriter pw, ComponentVariableSettings c,
			   String prefix)
    throws Exception {
    String [] varNames = c.getVarNames();
    for(int i = 0; i<varNames.length; i++)  {
      pw.print(varNames[i]);
      pw.print("=");
      pw.print(c.getVarValue(varNames[i]));
      pw.print(";");
    }
    pw.println();
  }

  /**
   * Like defaultsAndOverridesWrite, but it skips variables whose override is null. When nothing is
   * overridden, only an empty line is written.
   */
  public static void overridesOnlyWrite(PrintWriter pw, ComponentVariableSettings c,
			   String prefix)
    throws Exception {
    String [] varNames = c.getVarNames();
    for(int i = 0; i<varNames.length; i++)  {
      String varOverride = c.getOverrideVarValue(varNames[i]);
      if(varOverride != null) {
        pw.print(varNames[i]);
        pw.print("=");
        pw.print(varOverride);
        pw.print(";");
      }
    }
    pw.println();
  }


  /**
   * Two-column ID/name list of settings objects, one row each in array order.
   */
  public static void write(PrintWriter pw, ComponentVariableSettings[] c,
			   String prefix)
    throws Exception {
    Column[] columns = new Column[] {
                       new Column(45, Column.ALIGN_LEFT,
				  toText(VARSETTINGS_COLUMN_ID)),
                       new Column(20, Column.ALIGN_LEFT,
				  toText(VARSETTINGS_COLUMN_NAME))
                     };
    Table t = new Table(pw, columns, prefix);
    String[] data = new String[2];
    for (int i = 0; i < c.length; i++) {
      data[0] = c[i].getID().toString();
      data[1] = c[i].getName();
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Splits the selectors into two parallel arrays that share the index i. With no current
   * selection, both entries are null. With a current selection but no current settings, only the
   * settings name is null. The table writer below then turns these nulls into filler labels.
   */
  public static void write(PrintWriter pw, ComponentSelector [] a, String prefix)
    throws Exception {
    SummaryComponent [] components = new SummaryComponent[a.length];
    String [] varsettings = new String[a.length];

    for (int i = 0; i < a.length; i++) {
      if (a[i].getCurrent() != null) {
        components[i] = a[i].getCurrent().getComponent();
        if (a[i].getCurrent().getCurrent() != null) {
          varsettings[i] = a[i].getCurrent().getCurrent().getName();
        }
        else {
          varsettings[i] = null;
        }
      }
      else {
        components[i] = null;
        varsettings[i] = null;
      }
    }
    write(pw, components, varsettings, prefix);
  }

  /**
   * c and v are read with the same index, so v must be at least as long as c. A null component
   * fills all four cells with the no-settings label. A non-null component with a null name gets
   * the default label in the last cell. For example, [comp1, null] with names [null, null] gives a
   * row for comp1 ending in the default label, then a row of four no-settings labels.
   */
  public static void write(PrintWriter pw, SummaryComponent[] c, String[] v,
			   String prefix)
    throws Exception {
    Column[] columns = new Column[] {
                       new Column(45, Column.ALIGN_LEFT,
				  toText(COMPSEL_COMPID_HEADER)),
                       new Column(20, Column.ALIGN_LEFT,
				  toText(COMPSEL_COMPNAME_HEADER)),
                       new Column(5, Column.ALIGN_LEFT,
				  toText(COMPSEL_COMPVERSION_HEADER)),
                       new Column(22, Column.ALIGN_LEFT,
				  toText(COMPSEL_VARSETTINGSNAME_HEADER))
                     };
    Table t = new Table(pw, columns, prefix);
    String[] data = new String[4];
    for (int i = 0; i < c.length; i++) {
      if (c[i] == null) {
	data[0] = toText(COMPSEL_NOVARSETTINGS_VALUE);
	data[1] = toText(COMPSEL_NOVARSETTINGS_VALUE);
        data[2] = toText(COMPSEL_NOVARSETTINGS_VALUE);
	data[3] = toText(COMPSEL_NOVARSETTINGS_VALUE);

      }
      else {
        SummaryComponent comp = c[i];
	data[0] = comp.getID().toString();
	data[1] = comp.getFullName();
	data[2] = getComponentVersion(comp);
        if (v[i] == null) {
	  data[3] = toText(COMPSEL_DEFAULT_VALUE);

        }
        else
	  data[3] = v[i];
      }
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Prints ID, name and description, an optional plugin block, and then the installed component
   * ref's name, version and path. The ref must be non-null. A null install path prints as an empty
   * value instead of "null".
   */
  public static void write(PrintWriter pw, SystemServiceRef ssr, String prefix) throws Exception {
    pw.print(prefix);
    pw.println(toText(SSR_ID_HEADER) + ": " +
               ssr.getID());
    pw.print(prefix);
    pw.println(toText(SSR_NAME_HEADER) + ": " + 
               ssr.getName());
    pw.print(prefix);
    pw.println(toText(SSR_DESCRIPTION_HEADER) + ": " + 
               ssr.getDescription());
    pw.print(prefix);
    // Same prefix handling as the component summary: the prefix is printed again after the plugin
    // block so the next line stays indented.
    if (ssr.getPluginID() != null) {
      pw.println(toText(SSR_FROM_PLUGIN_HEADER) + ":");
      PluginUtil.detailedWrite(pw, new SummaryPlugin[] {
                               ssr.getPluginID().getByIDQuery().selectSummaryView()},
                               prefix + " ");
      pw.print(prefix);
    }
    InstalledComponentRef icr = ssr.getInstalledComponentRef();
    pw.println(toText(SSR_INST_COMP_NAME_HEADER) + ": " + 
               icr.getComponentFullName());
    pw.print(prefix);
    pw.println(toText(SSR_INST_COMP_VERSION_HEADER) + ": " + 
               icr.getComponentVersion());
    pw.print(prefix);
    String path = icr.getInstallPath();
    if (path == null) {
      path = "";
    }
    pw.println(toText(SSR_INST_COMP_PATH_HEADER) + ": " + 
               path);
  }

  /**
   * Two-column ID/name list, one row per ref. No checked exception is declared because none of the
   * calls here declare one.
   */
  public static void write(PrintWriter pw,
                           SystemServiceRef[] a, String prefix)
  {
    Column[] columns = new Column[] {
                       new Column(45, Column.ALIGN_LEFT,
				  toText(SSR_ID_HEADER)),
                       new Column(30, Column.ALIGN_LEFT,
				  toText(SSR_NAME_HEADER))
                     };
    Table t = new Table(pw, columns, prefix);
    String[] data = new String[2];
    for (int i = 0; i < a.length; i++) {
      data[0] = a[i].getID().toString();
      data[1] = a[i].getName();
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Prints ID, name, description, an optional plugin block, then order, group, indent level, and
   * the component ref's name and version. getComponentRef must be non-null.
   */
  public static void write(PrintWriter pw, ComponentTypeRef ctr, String prefix) throws Exception {
    pw.print(prefix);
    pw.println(toText(CTR_ID_HEADER) + ": " +
               ctr.getID());
    pw.print(prefix);
    pw.println(toText(CTR_NAME_HEADER) + ": " + 
               ctr.getName());
    pw.print(prefix);
    pw.println(toText(CTR_DESCRIPTION_HEADER) + ": " + 
               ctr.getDescription());
    pw.print(prefix);
    // The plugin block uses the same re-print of the prefix as the other detail writers, so the
    // order line below stays indented.
    if (ctr.getPluginID() != null) {
      pw.println(toText(CTR_FROM_PLUGIN_HEADER) + ":");
      PluginUtil.detailedWrite(pw, new SummaryPlugin[] {
                               ctr.getPluginID().getByIDQuery().selectSummaryView()},
                               prefix + " ");
      pw.print(prefix);
    }
    pw.println(toText(CTR_ORDER_HEADER) + ": " +
               ctr.getOrder());
    pw.print(prefix);
    pw.println(toText(CTR_GROUP_HEADER) + ": " +
               ctr.getGroup());
    pw.print(prefix);
    pw.println(toText(CTR_INDENT_LEVEL_HEADER) + ": " +
               ctr.getIndentLevel());
    pw.print(prefix);
    pw.println(toText(CTR_COMPONENT_HEADER) + ": " +
               ctr.getComponentRef().getComponentFullName());
    pw.print(prefix);
    pw.println(toText(CTR_VERSION_HEADER) + ": " +
               ctr.getComponentRef().getComponentVersion());
  }

  /**
   * Two-column ID/name list of component type refs, one row each in array order.
   */
  public static void write(PrintWriter pw,
                           ComponentTypeRef[] a, String prefix)
  {
    Column[] columns = new Column[] {
                       new Column(45, Column.ALIGN_LEFT,
				  toText(CTR_ID_HEADER)),
                       new Column(30, Column.ALIGN_LEFT,
				  toText(CTR_NAME_HEADER))
                     };
    Table t = new Table(pw, columns, prefix);
    String[] data = new String[2];
    for (int i = 0; i < a.length; i++) {
      data[0] = a[i].getID().toString();
      data[1] = a[i].getName();
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Prints ID and name, then a two-column table of every variable name and its value, one space
   * deeper than the table header.
   */
  public static void write(PrintWriter pw, GeneratedVariableSettings g,
                           String prefix)
    throws Exception {
    pw.print(prefix);
    pw.println(toText(GENVARSETTINGS_ID_HEADER)
	       + ": "
	       + g.getID());
    pw.print(prefix);
    pw.println(toText(GENVARSETTINGS_NAME_HEADER)
	       + ": "
	       + g.getName());
    pw.print(prefix);
    pw.println(toText(GENVARSETTINGS_VARTABLE_HEADER)
	       + ":");
    Column[] columns = new Column[] {
                       new Column(25, Column.ALIGN_LEFT,
				  toText(GENVARSETTINGS_VARNAME_HEADER)),
                       new Column(25, Column.ALIGN_LEFT,
				  toText(GENVARSETTINGS_VARVALUE_HEADER))
                     };

    Table t = new Table(pw, columns, prefix + " ");
    String[] varnames = g.getVarNames();
    String[] data = new String[2];
    for (int i = 0; i < varnames.length; i++) {
      data[0] = varnames[i];
      data[1] = g.getVarValue(varnames[i]);
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Two-column ID/name list. The installed-component writer calls it with a one-element array for
   * that component's generated settings.
   */
  public static void write(PrintWriter pw, GeneratedVariableSettings[] g,
			   String prefix)
    throws Exception {
    Column[] columns = new Column[] {
                       new Column(45, Column.ALIGN_LEFT,
				  toText(GENVARSETTINGS_COLUMN_ID)),
                       new Column(20, Column.ALIGN_LEFT,
				  toText(GENVARSETTINGS_COLUMN_NAME))
                     };
    Table t = new Table(pw, columns, prefix);
    String[] data = new String[2];
    for (int i = 0; i < g.length; i++) {
      data[0] = g[i].getID().toString();
      data[1] = g[i].getName();
      t.printRow(CollectionUtil.getEnumeration(data));
    }
    t.endPrinting();
  }

  /**
   * Delegates to the converter handler held by Context. In this class it is used only to turn
   * dates into display strings.
   */
  private static Object convert(Object inObj, Class cls) throws Exception
  {
    return Context.getConverterHandler().convert(inObj, cls);
  }

  /**
   * Looks up the display text for a message key through Context. Being protected also makes it
   * reachable from other classes in this package.
   */
  protected static String toText(String messageKey) {
    return Context.getMessageText(messageKey);
  }
}

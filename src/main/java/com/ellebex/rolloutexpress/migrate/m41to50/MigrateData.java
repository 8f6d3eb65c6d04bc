/*
 * Entry point for the 4.1-to-5.0 data migration. The constructor reads two required command-line
 * options, the path of the plan/component XSL file and the plugin patch directory, and fails fast
 * if either is absent. main then starts the migrator and runs the migration, and it always shuts
 * down and exits with an error count as the status. getMigrators assembles the list of entity
 * migrators: XSL transforms over plan, difference, dependency and component data, then reference,
 * plugin and plugin-component migrators. Several of these share the transforms loaded from the two
 * paths.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsTable;
import com.ellebex.rolloutexpress.migrate.EntityMigrator;
import com.ellebex.rolloutexpress.migrate.Migrator;
import com.ellebex.rolloutexpress.migrate.TransformMigrator;
import com.ellebex.rolloutexpress.systemmodel.installdb.DependencyImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.util.file.Transform;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Tool used to migrate the rolloutexpress data from version 4.1 to
 * version 5.0.
 */

public class MigrateData extends Migrator {

  /**
   * Matched with startsWith, so any argument beginning with this flag also counts; the next
   * argument is taken as its value.
   */
  public static final String PLAN_COMP_FILE_ARG    = "-pcfile";
  /**
   * Matched exactly; the following argument is the directory searched by getWLTransform.
   */
  public static final String PLUGIN_PATCH_DIR_ARG  = "-ppdir";


  // Miniplan wrappers for tables that format the miniplan data in this way
  private static final String MINI_PLAN_WRAPPER_OPEN  = "<miniPlan xmlns=\"http://www.sun.com/schema/SPS\">";
  private static final String MINI_PLAN_WRAPPER_CLOSE = "</miniPlan>";
  
  /**
   * Passed with the dependency targeter column, in the same way the miniplan pair is passed with
   * the difference-settings columns.
   */
  private static final String DEPENDENCY_WRAPPER_OPEN = "<dependency xmlns=\"http://www.sun.com/schema/SPS\">";
  private static final String DEPENDENCY_WRAPPER_CLOSE = "</dependency>";

  /**
   * Both paths are set only by the constructor, and the constructor rejects a null for either, so
   * getMigrators can rely on them.
   */
  private String mXSLPlanCompFile = null;
  private String mPluginPatchPath = null;


  public static void main(String[] args) {
    // The exit status is the error count; a Throwable escaping construction, start or migration
    // adds one to whatever count was reached.
    int nErrors = 0;
    MigrateData migrator = null;
    try {
      migrator = new MigrateData(args);
      migrator.start();
      nErrors = migrator.doMigration();
    } catch (Throwable e) {
      nErrors++;
      if (Logger.isErrorEnabled(MigrateData.class)) {
        Logger.error("Unexpected Error: ", e, MigrateData.class);
      }
    } finally {
      // The migrator is null only if the constructor threw, and in that case there is nothing to
      // shut down, so the process exits directly.
      if (migrator != null) {
        try {
          // Runs in finally so shutdown is tried even after a failed migration; a shutdown failure
          // is logged and does not change the exit count.
          migrator.shutdown();
        } catch (EllebexShutdownException rse) {
          if (Logger.isErrorEnabled(MigrateData.class)) {
            Logger.error("Error shutting down: ", rse, MigrateData.class);
          }
        }
        migrator.exitProcess(nErrors);
      } else {
        System.exit(nErrors);
      }
    }

  }

  protected EntityMigrator[] getMigrators() throws IOException {
    // The plan/component transform is loaded once and reused by every transform migrator below.
    Transform xslt[] = {
      getXSLTTransformerFromFile(mXSLPlanCompFile)
    };

    // A separate one-element array that holds the same transform object, handed to the component
    // and dependency migrators.
    Transform xslt_planCompRef[] = {
      xslt[0], // planComp.xsl
    };

    // The list mixes generic TransformMigrators, which each take a table, transforms and one
    // column, with dedicated migrators; the difference-settings table appears four times, once per
    // script column.
    return new EntityMigrator[] {
      new FolderMigrator(),
      new FolderPermissionMigrator(mUserDB),
      new ComponentMigrator(xslt_planCompRef),
      
      new TransformMigrator(ExecutionPlanImplTable.DEFAULT,
        xslt, ExecutionPlanImplTable.DEFAULT.BodyXML),
        
      new TransformMigrator(DifferenceSettingsTable.DEFAULT,
        xslt, DifferenceSettingsTable.DEFAULT.SrcPrepare, MINI_PLAN_WRAPPER_OPEN, MINI_PLAN_WRAPPER_CLOSE),
      new TransformMigrator(DifferenceSettingsTable.DEFAULT,
        xslt, DifferenceSettingsTable.DEFAULT.SrcCleanup, MINI_PLAN_WRAPPER_OPEN, MINI_PLAN_WRAPPER_CLOSE),
      new TransformMigrator(DifferenceSettingsTable.DEFAULT,
        xslt, DifferenceSettingsTable.DEFAULT.DstPrepare, MINI_PLAN_WRAPPER_OPEN, MINI_PLAN_WRAPPER_CLOSE),
      new TransformMigrator(DifferenceSettingsTable.DEFAULT,
        xslt, DifferenceSettingsTable.DEFAULT.DstCleanup, MINI_PLAN_WRAPPER_OPEN, MINI_PLAN_WRAPPER_CLOSE),
        
      new TransformMigrator(DependencyImplTable.DEFAULT,
        xslt_planCompRef, DependencyImplTable.DEFAULT.InstalledComponentTargeterAsString, DEPENDENCY_WRAPPER_OPEN, DEPENDENCY_WRAPPER_CLOSE),

      new CompVarSetMigrator(),
      new GenVarSetMigrator(),

      new CompToCompRefMigrator(),
      new DependencyToCompRefMigrator(),
      new DifferenceSettingsToCompRefMigrator(),
      new PlanToCompRefMigrator(),

      new PlanToPlanRefMigrator(),
      
      new CompVarToComRefMigrator(),
      new ConfigTemplateMigrator(),

      // WEBLOGIC
      new WLComponentMigrator(getWLTransform("wlAdminServer.xsl"), "WL Admin Server", "1.0"),
      new WLComponentMigrator(getWLTransform("wlAdminServer7.xsl"), "WL Admin Server 7.0", "1.1"),
      new WLComponentMigrator(getWLTransform("wlTarget.xsl"), "WL Target", "1.0"),
      new WLComponentMigrator(getWLTransform("wlManagedServer.xsl"), "WL Managed Server", "1.0"),
      new WLComponentMigrator(getWLTransform("wlCluster.xsl"), "WL Cluster", "1.0"),
      new WLComponentMigrator(getWLTransform("wlServices.xsl"), "Weblogic SS", "1.0"),
      new WLComponentMigrator(getWLTransform("wlServices.xsl"), "Weblogic SS", "1.1"),
      new WindowsComponentMigrator(getWLTransform("windowsServices.xsl"), "DSN SS"),
      new WindowsComponentMigrator(getWLTransform("windowsServices.xsl"), "Metabase SS"),
      new WindowsComponentMigrator(getWLTransform("windowsServices.xsl"), "Registry Key SS"),
      new WLCompVarSetMigrator("WL Managed Server", "serverName"),
      new WLCompVarSetMigrator("WL Cluster", "clusterName"),
      new WLInstCompMigrator(),
      
      // PLUGINS
      new PluginMigrator(mPluginPatchPath, this),

      new WLBaseRegCTMigrator(),
      new WLClusterMigrator(),
      new WLBaseCTMigrator(),
      new WLManagedServer2ASMigrator(),
      new WLManagedServer2ClusterMigrator()
    };
  }

  /**
   * Joins the patch directory and the file name with the platform separator; "/patch" and
   * "wlCluster.xsl" give "/patch/wlCluster.xsl" on Unix-like systems.
   */
  private Transform getWLTransform(String transformName) throws IOException {
    return getXSLTTransformerFromFile(mPluginPatchPath + File.separator + transformName);
  }


  MigrateData(String args[]) throws ConfigurationException {
    // The base class gets the full argument array first, and only then are the two options
    // specific to this tool read from it.
    super(args);
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith(PLAN_COMP_FILE_ARG)) {
        // Pre-incrementing i consumes the value so the loop skips it; a flag given as the last
        // argument makes args[++i] throw ArrayIndexOutOfBoundsException.
        mXSLPlanCompFile = args[++i];
      }
      if (args[i].equals(PLUGIN_PATCH_DIR_ARG)) {
        mPluginPatchPath = args[++i];
      }
    }
    // The XSL file is checked before the patch directory, so with both missing only the XSL
    // message is reported.
    if (mXSLPlanCompFile == null) {
      throw new IllegalArgumentException("Please supply the path to the XSL transform file (planComp_4.1_5.0.xsl) as "
        + PLAN_COMP_FILE_ARG + " <fileName>");
    }
    if (mPluginPatchPath == null) {
      throw new IllegalArgumentException("Please supply the path to the directory in which plugin patch upgrade files are found as "
        + PLUGIN_PATCH_DIR_ARG + " <path>");
    }
  }
}

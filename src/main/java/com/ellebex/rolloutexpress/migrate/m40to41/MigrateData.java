package com.ellebex.rolloutexpress.migrate.m40to41;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.migrate.EntityMigrator;
import com.ellebex.rolloutexpress.migrate.Migrator;
import com.ellebex.rolloutexpress.migrate.TransformMigrator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.util.file.Transform;
import com.ellebex.util.logger.Logger;

import java.io.IOException;

/**
 * MigrateData is the main class for the 4.0 to 4.1 data migrator
 * 
 */
public class MigrateData extends Migrator
{
	public static final String PLAN_COMP_FILE_ARG = "-pcfile";
	public static final String NS_FILE_ARG = "-nsfile";
	private String mXSLPlanCompFile = null;
	private String mNamespaceTransformFile = null;

	/**
	 * entry point to MigrateData
	 */
	public static void main(String[] args)
	{
		// create an instance of MigrateData Class and
		MigrateData migrator = null;

		// Invoke doMigration() on the instance created
		int nErrors = 0;

		try {
			migrator =
					new MigrateData(args);
			migrator.start();
			// The count returned by doMigration becomes the process exit status.
			nErrors =
					migrator.doMigration();
		}
		catch (Throwable ex) {
			// backstop: re-catch any errors thrown by doMigration()
			// for Logging purposes
			nErrors = nErrors+1;
			// A throw adds one to the count so far, so a failure in the constructor or in start()
			// gives exit status 1.
			if (Logger.isErrorEnabled(MigrateData.class)) {
				Logger.error("Unexpected Error: ", ex, MigrateData.class);
			}
		}
		finally {
			// do a shutdown
			// log any shutdown errors
			// exit with nErrors as the status
			
			if (migrator != null) {
				// A shutdown failure is only logged and does not change the exit status.
				try {
					// shutdown
					migrator.shutdown();
				} catch (EllebexShutdownException rse) {
					if (Logger.isErrorEnabled(MigrateData.class)) {
						Logger.error("Error shutting down: ", rse, MigrateData.class);
					}
				}
				migrator.exitProcess(nErrors);
			}
			else {
				// The constructor failed, so there is no migrator to shut down or exit through.
				System.exit(nErrors);
			}
		}
	}

	protected EntityMigrator[] getMigrators()
		throws IOException
	{
 		// create an array of EntityMigrators, which consists of
		// TransformMigrator elements
		Transform[] planTransformArray = new Transform[] {
			getPerl5TransformerFromFile(this.mNamespaceTransformFile),
			getXSLTTransformerFromFile(this.mXSLPlanCompFile)
		};

		// Each inline array is indexed at once. The result holds the same two objects as
		// planTransformArray, in the same order: the namespace transform at 0 and the XSL
		// transform at 1.
		Transform[] compTransformArray = new Transform[] {
			new Transform[] {
				planTransformArray[0],	// 0 is the PERL-based namespace xform
				planTransformArray[1]			// 1 is the XSL-based planComp xform
			}[0],
			new Transform[] {
				planTransformArray[0],	// 0 is the PERL-based namespace xform
				planTransformArray[1]			// 1 is the XSL-based planComp xform
			}[1],
		};

		// use the array of transforms declared previously
		TransformMigrator transformMigratorComp =
			new TransformMigrator (ComponentImplTable.DEFAULT,
			compTransformArray,
			ComponentImplTable.DEFAULT.XMLContent);

		// execution plans get the same transforms as the components
		TransformMigrator transformMigratorPlan = new TransformMigrator (
			ExecutionPlanImplTable.DEFAULT,
			planTransformArray,
			ExecutionPlanImplTable.DEFAULT.BodyXML);

		// Add migrators to the array, first component
		return new EntityMigrator[] {
			transformMigratorComp,
			transformMigratorPlan
		};
	}

	MigrateData(String[] args) throws ConfigurationException {
		// call super-class constructor
		super(args);
		
		// parse args looking for the transform file arguments
		for (int i = 0; i < args.length; i++) {
			// startsWith also accepts longer flags such as "-pcfileX". The next argument is taken
			// as the path and skipped by the loop. A flag in last place throws
			// ArrayIndexOutOfBoundsException, and if a flag repeats, the last value wins.
			if (args[i].startsWith(MigrateData.PLAN_COMP_FILE_ARG)) {
				this.mXSLPlanCompFile = args[++i];
			}
			else {
				if (args[i].startsWith(MigrateData.NS_FILE_ARG)) {
					this.mNamespaceTransformFile = args[++i];
				}
			}
		}

		// check that they are not null
		if (this.mXSLPlanCompFile == null) {
			// This exception reaches main's catch with no migrator built, so the process exits
			// with status 1 without a shutdown.
			throw new IllegalArgumentException("Please supply the path to the XSL transform file (planComp_4.0_4.1.xsl) as -pcfile <fileName>");
		}
		if (this.mNamespaceTransformFile == null) {
			throw new IllegalArgumentException("Please supply the path to the perl transform file (namespace_4.0_4.1.xsl) as -nsfile <fileName>");
		}
	}
}

package com.ellebex.rolloutexpress.migrate.m20to30;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.migrate.EntityMigrator;
import com.ellebex.rolloutexpress.migrate.Migrator;
import com.ellebex.rolloutexpress.migrate.TransformMigrator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.util.file.Transform;
import com.ellebex.util.logger.Logger;

import java.io.IOException;

/**
 * This class coordinates the data migrations on the Plan and Component XML
 * object blobs and the component variable settings in the respective tables
 */
public class MigrateData extends Migrator {
    /** command line arg used to specify the file with the plan/comp XSLT transform */
	public static final String PLAN_COMP_FILE_ARG = "-pcfile";
	/** command line arg used to specify the file with the comp/rsrc XSLT transform */
	public static final String COMP_RSRC_FILE_ARG = "-crfile";
	/** command line arg used to specify the file with the namespace fix transform */
	public static final String NS_FILE_ARG        = "-nsfile";

	/** file name of the plan/comp XSLT transform file */
	private String mXSLPlanCompFile         = null;
	/** file name of the comp/rsrc XSLT transform file */
	private String mXSLCompRsrcVerFile      = null;
	/** file name of the namespace perl transform file */
	private String mNamespaceTransformFile  = null;

	/**
	 * Constructor.
	 * @param args program arguments.
	 */
	MigrateData(String[] args) throws ConfigurationException {
		super(args);

		// Every argument is also passed to the superclass. A flag matches by prefix and takes the
		// next argument as its value, and the last occurrence wins. A flag given as the final
		// argument throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith(PLAN_COMP_FILE_ARG)) {
				mXSLPlanCompFile = args[++i];
			} else if (args[i].startsWith(COMP_RSRC_FILE_ARG)) {
				mXSLCompRsrcVerFile = args[++i];
			} else if (args[i].startsWith(NS_FILE_ARG)) {
				mNamespaceTransformFile = args[++i];
			}
		}

		// All three transform files are required. A missing one aborts construction before any
		// migration starts.
		if (mXSLPlanCompFile == null) {
			throw new IllegalArgumentException("Please supply the path to the XSL transform file (planComp_2.0_3.0.xsl) as " + 
					PLAN_COMP_FILE_ARG + " <fileName>");
		}
		if (mXSLCompRsrcVerFile == null) {
			throw new IllegalArgumentException("Please supply the path to the XSL transform file (compRsrcVersion_2.0_3.0.xsl) as " + 
					COMP_RSRC_FILE_ARG + " <fileName>");
		}

		if (mNamespaceTransformFile == null) {
			throw new IllegalArgumentException("Please supply the path to the perl transform file (namespace_2.0_3.0.xsl) as " + 
					NS_FILE_ARG + " <fileName>");
		}
	}

	public static void main(String[] args) {
		int nErrors = 0;
		// Stays null if the constructor throws. In that case shutdown is skipped and the process
		// exits with status 1.
		MigrateData migrator = null;

		try {
			migrator = new MigrateData(args);
			migrator.start();
			// Replaces the count with the number of errors reported by the migration. Any
			// exception instead adds one to it.
			nErrors = migrator.doMigration();
		} catch (Exception e) {
			nErrors++;
			if (Logger.isErrorEnabled(MigrateData.class)) Logger.error("Unexpected Error: ", e, MigrateData.class);
		} finally {
			if (migrator != null) {
				try {
					migrator.shutdown();
				} catch (EllebexShutdownException rse) {
					if (Logger.isErrorEnabled(MigrateData.class)) Logger.error("Error shutting down: ", rse, MigrateData.class);
				}
				migrator.exitProcess(nErrors);
			} else {
				System.exit(nErrors);
			}
		}
	}

	/** 
	 * Get the list of migrators to run.
	 */
	protected EntityMigrator[] getMigrators() throws IOException {

		// The namespace Perl transform comes before the plan/comp XSLT.
		Transform[] planTransforms = new Transform[]{
				getPerl5TransformerFromFile(mNamespaceTransformFile),
				getXSLTTransformerFromFile(mXSLPlanCompFile)};
		
		// Components get the same two transform objects as plans, in the same order, followed by
		// the comp/rsrc version XSLT.
		Transform[] compTransforms = new Transform[]{
				planTransforms[0], 
				planTransforms[1],
				getXSLTTransformerFromFile(mXSLCompRsrcVerFile)};

		// Both table migrators parse array strings against the persistence manager's default
		// database.
		return new EntityMigrator[]
		    {new CompRsrcLinkMigrator(mPM.getDefaultDatabase()), 
		
		     new TransformMigrator(ComponentImplTable.DEFAULT, 
									compTransforms, 
									ComponentImplTable.DEFAULT.XMLContent),

		      new TransformMigrator(ExecutionPlanImplTable.DEFAULT, 
									planTransforms, 
									ExecutionPlanImplTable.DEFAULT.BodyXML),

		      new CompVarValueMigrator(mPM.getDefaultDatabase(), 
		      							ComponentVariableSettingsImplTable.DEFAULT, 
		      							ComponentVariableSettingsImplTable.DEFAULT.OverrideSettings)
		      						};
	}
}

/*
 * Runs the data migration as a standalone program: main builds the migrator from the command-line
 * arguments, starts it, runs doMigration and exits with the error count as the process status,
 * while getMigrators supplies the four entity migrators the run works through.
 */
package com.ellebex.rolloutexpress.migrate.m50to51;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.migrate.EntityMigrator;
import com.ellebex.rolloutexpress.migrate.Migrator;
import com.ellebex.util.logger.Logger;

import java.io.IOException;

public class MigrateData
    extends Migrator {
    /*========================================================================
     * Main and constructors
     *======================================================================*/

    public static void main (String[] args) {

        // Any Throwable adds one to this count, so a failure in the constructor or start, before
        // doMigration returns, exits with status 1.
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
            // Just continue below.  We'll shutdown normal below
        } finally {
            // The migrator is null only when the constructor threw, so there is nothing to shut
            // down and the JVM exits directly.
            if (migrator != null) {
                try {
                    // A shutdown failure is only logged; it does not change nErrors, and
                    // exitProcess still runs.
                    migrator.shutdown();
                } catch (EllebexShutdownException rse) {
                    if (Logger.isErrorEnabled(MigrateData.class)) {
                        Logger.error("Error shutting down: ", rse,
                                     MigrateData.class);
                    }
                }
                migrator.exitProcess(nErrors);
            } else {
                System.exit(nErrors);
            }
        }
    }

    /*========================================================================
     * Protected overrides
     *======================================================================*/

    protected EntityMigrator[] getMigrators () throws IOException {
        // Building this array can throw IOException, which getMigrators declares.
        return new EntityMigrator [] {
            new ResourceMigrator(getResourceSubsystem()),
            new SysVarCompMigrator(),
            new InstRsrcMigrator(),
            new PluginSIMigrator()
        };
    }

    /*========================================================================
     * Constructors
     *======================================================================*/

    MigrateData (String[] args)
        throws ConfigurationException {

        super(args);
    }
}

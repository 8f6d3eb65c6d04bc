/*
 * Builds and runs the ordered list of node upgrade steps: back up files that will be replaced,
 * install new Unix helper utilities and make them executable, rewrite the product name in the
 * Windows restart script, then run a VBScript migration on Windows. Each step carries a constraint
 * that decides at run time whether it applies to the current platform and application type (RA or
 * LD). Order matters: the restart script is backed up before it is rewritten, and the rewrite
 * reads the backup copy and writes the result back into the application home.
 */
package com.ellebex.rolloutexpress.migrate.m51to52;

import com.ellebex.rolloutexpress.migrate.node.ChmodFileStep;
import com.ellebex.rolloutexpress.migrate.node.CopyFileStep;
import com.ellebex.rolloutexpress.migrate.node.ExecCommandUpgradeStep;
import com.ellebex.rolloutexpress.migrate.node.IncludePlatformStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.LDStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeApp;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeContext;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeStep;
import com.ellebex.rolloutexpress.migrate.node.Perl5TransformFileStep;
import com.ellebex.rolloutexpress.migrate.node.RAStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.StepConstraint;
import com.ellebex.rolloutexpress.migrate.node.StepConstraintBuilder;
import com.ellebex.rolloutexpress.migrate.node.UpgradeTransformStep;
import com.ellebex.util.executor.Exec;
import com.ellebex.util.file.Perl5Transform;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Stat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * This class is the main node application for the 5.1 to 5.2
 * upgrade.
 *
 */
public class NodeUpgrade extends NodeUpgradeApp {

    public static void main(String[] inArgs) {
        // Any exception from run is logged and turned into a failed exit instead of escaping main.
        NodeUpgrade theUpgrader = new NodeUpgrade();
        try {
            theUpgrader.run();
        } catch (Exception e) {
            theUpgrader.logError(e);
            theUpgrader.exitFailed();
        }
    }

    /**
     * The four groups are appended in a fixed order, and the runner receives them in that order,
     * so a step may rely on files written by earlier ones.
     */
    public NodeUpgradeStep[] getUpgradeSteps() {
        List theStepList = new ArrayList();
        //backup
        theStepList.addAll(getBackupSteps());
        //unix utility updates.
        theStepList.addAll(getUnixUtilSteps());
        //name + version updates
        theStepList.addAll(getNameAndVersionUpdateSteps());
        // perform win32 .vbs upgrade
        theStepList.addAll(getExecCommandUpgradeSteps());

        // The list is raw, so toArray with a zero-length typed array is used to get a real
        // NodeUpgradeStep[] back; the cast is needed because of the raw type.
        return (NodeUpgradeStep[])theStepList.toArray(new NodeUpgradeStep[0]);
    }

    /* backup the existing files we're replacing */
    private List getBackupSteps() {
        // Each copy reads from the application home and writes to the same relative path under the
        // backup base; the final true creates missing backup directories such as backup/bin.
        List theList = new ArrayList();

        // Windows only: keeps the original restart script, which the name update later reads as
        // its source.
        theList.add(new CopyFileStep(WIN32_CONSTRAINT, RESTART_FILE,
                                     RESTART_FILE, APP_HOME_RESOLVER,
                                     BACKUP_RESOLVER, true));
        // Unix RA nodes only, matching the steps below that overwrite these utilities.
        theList.add(new CopyFileStep(UNIX_RA_CONSTRAINT, EXECBKG_FILE,
                                     EXECBKG_FILE, APP_HOME_RESOLVER,
                                     BACKUP_RESOLVER, true));
        theList.add(new CopyFileStep(UNIX_RA_CONSTRAINT, EXECUSER_FILE,
                                     EXECUSER_FILE, APP_HOME_RESOLVER,
                                     BACKUP_RESOLVER, true));

        return theList;
    }

    /* unix utility updates */
    private List getUnixUtilSteps() {
        List theList = new ArrayList();

        // The source is the bare name looked up in the platform- and architecture-specific upgrade
        // temp area; the destination is bin/execbkg under the application home.
        theList.add(new CopyFileStep(UNIX_RA_CONSTRAINT, "execbkg",
                                     EXECBKG_FILE, PLATFORM_TMP_RESOLVER,
                                     APP_HOME_RESOLVER,true));
        theList.add(new CopyFileStep(UNIX_RA_CONSTRAINT, "execuser",
                                     EXECUSER_FILE, PLATFORM_TMP_RESOLVER,
                                     APP_HOME_RESOLVER,true));

        // Decided when the list is built, not by a step constraint; the chmod steps then use
        // ChmodFileStep's default Unix constraint and the application home resolver, and unlike
        // the copies they are not limited to RA nodes.
        if (PlatformUtil.isUnix()) {
            long theMode = (Stat.RWXU | Stat.RGRP | Stat.XGRP | Stat.ROTH | Stat.XOTH); //0755
            // Recursive is true; for a plain file this just sets that file's mode.
            theList.add(new ChmodFileStep(EXECBKG_FILE, theMode, true));
            theList.add(new ChmodFileStep(EXECUSER_FILE, theMode, true));
        }

        return theList;
    }

    /* steps which run an exec command */
    private static class VBScriptExecCommandStep extends ExecCommandUpgradeStep {

        /* string representation of whether ra or ld */
        private String mTarget;

        /**
         * inTarget is passed to the script as its last argument, e.g. "-ra" or "-ld".
         */
        public VBScriptExecCommandStep(StepConstraint inConstraint,
                                       long inTimeout, String inTarget)   {
            super(inConstraint, inTimeout);
            mTarget = inTarget;
        }

        /**
         * Produces, for example, cscript <upgrade temp>/migrate.vbs -ra; the script path is
         * resolved against the context on every call.
         */
        protected String[] getCmdArray(NodeUpgradeContext ctx) {
            return new String[] { "cscript",
                                  UPGRADE_TMP_RESOLVER.resolveFile(ctx, "migrate.vbs").
                                  getPath(),
                                  mTarget };
        }
    }

    /**
     * Both steps are built, with no timeout; the RA and LD constraints decide which of them runs
     * on a given Windows node. Arrays.asList gives a fixed-size list, which is fine because
     * callers only read it through addAll.
     */
    private List getExecCommandUpgradeSteps() {
        return Arrays.asList(new ExecCommandUpgradeStep[] {
            new VBScriptExecCommandStep(WIN32_RA_CONSTRAINT, Exec.TIMEOUT_INDEFINITE, "-ra"),
            new VBScriptExecCommandStep(WIN32_LD_CONSTRAINT, Exec.TIMEOUT_INDEFINITE, "-ld"),
        });
    }

    /* name + version updates */
    private List getNameAndVersionUpdateSteps() {
        List theList = new ArrayList();

        // One substitution that replaces the old version name string with the new one.
        Perl5Transform.Sub n1restartSub = new Perl5Transform.Sub(OLD_VERSION_NAME, NEW_VERSION_NAME);
        // Source is the backed-up restart script and destination is the live one in the
        // application home, so this depends on the backup step having run first.
        theList.add(new Perl5TransformFileStep(WIN32_CONSTRAINT,
                                               new Perl5Transform.Sub[] { n1restartSub },
                                               RESTART_FILE, RESTART_FILE,
                                               BACKUP_RESOLVER, APP_HOME_RESOLVER));

        return theList;
    }

    /* resolvers */
    private static final UpgradeTransformStep.FileResolver UPGRADE_TMP_RESOLVER =
        UpgradeTransformStep.FileResolver.UpgradeTemp;
    private static final UpgradeTransformStep.FileResolver APP_HOME_RESOLVER =
        UpgradeTransformStep.FileResolver.ApplicationHome;
    private static final UpgradeTransformStep.FileResolver BACKUP_RESOLVER =
        UpgradeTransformStep.FileResolver.UpgradeBackupBase;
    private static final UpgradeTransformStep.FileResolver PLATFORM_TMP_RESOLVER =
        UpgradeTransformStep.FileResolver.PlatformAndArchUpgradeTemp;

    /* constraints */

    private static final StepConstraint UNIX_RA_CONSTRAINT =
        new StepConstraintBuilder().
            add(RAStepConstraint.INSTANCE).
            add(new IncludePlatformStepConstraint().addUnix());

    /**
     * Platform only, with no RA/LD check, so the backup and name update run on every Windows node.
     */
    private static final StepConstraint WIN32_CONSTRAINT =
        new IncludePlatformStepConstraint().addWin32();

    /**
     * Combines the LD application check with the Windows platform check.
     */
    private static final StepConstraint WIN32_LD_CONSTRAINT =
        new StepConstraintBuilder().
            add(LDStepConstraint.INSTANCE).
            add(new IncludePlatformStepConstraint().addWin32());

    /**
     * Combines the RA application check with the Windows platform check.
     */
    private static final StepConstraint WIN32_RA_CONSTRAINT =
        new StepConstraintBuilder().
            add(RAStepConstraint.INSTANCE).
            add(new IncludePlatformStepConstraint().addWin32());

    /**
     * Paths are relative and are joined to a resolver's base directory; on Unix RESTART_FILE
     * becomes "bin/restart.cmd", on Windows "bin\restart.cmd".
     */
    private static final String SEP = File.separator;
    private static final String RESTART_FILE =
        new StringBuffer().append("bin").append(SEP).append("restart.cmd").toString();
    private static final String EXECBKG_FILE =
        new StringBuffer().append("bin").append(SEP).append("execbkg").toString();
    private static final String EXECUSER_FILE =
        new StringBuffer().append("bin").append(SEP).append("execuser").toString();

    private static final String OLD_VERSION_NAME = "N1 Service Provisioning System 5.1";
    private static final String NEW_VERSION_NAME = "N1 Service Provisioning System 5.2";
}

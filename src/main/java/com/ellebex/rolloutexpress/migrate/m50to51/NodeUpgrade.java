/*
 * Builds the ordered list of steps that upgrades a node install to 5.1, and runs them through the
 * inherited NodeUpgradeApp machinery from main. getUpgradeSteps concatenates groups of steps:
 * backups into the upgrade backup area, fresh Unix helper scripts and their permissions, soap jar
 * relocation for older sources, regenerated crkeys, cr_agent and cr_ld scripts, Windows scripts
 * run through cscript, name and version rewrites, and password encoding in config.properties. Each
 * step carries a StepConstraint built from platform, RA or LD role, source version or the line
 * count of crkeys.cmd. Path constants are relative names that the FileResolver constants place
 * under application home, backup or temp areas.
 */
package com.ellebex.rolloutexpress.migrate.m50to51;

import com.ellebex.rolloutexpress.migrate.node.ChmodFileStep;
import com.ellebex.rolloutexpress.migrate.node.CopyFileStep;
import com.ellebex.rolloutexpress.migrate.node.ExecCommandUpgradeStep;
import com.ellebex.rolloutexpress.migrate.node.IncludePlatformStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.LDStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.MkdirStep;
import com.ellebex.rolloutexpress.migrate.node.MoveFileStep;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeApp;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeContext;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeStep;
import com.ellebex.rolloutexpress.migrate.node.Perl5TransformFileStep;
import com.ellebex.rolloutexpress.migrate.node.PropertiesFileTransformStep;
import com.ellebex.rolloutexpress.migrate.node.RAStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.SourceVersionLessThanConstraint;
import com.ellebex.rolloutexpress.migrate.node.StepConstraint;
import com.ellebex.rolloutexpress.migrate.node.StepConstraintBuilder;
import com.ellebex.rolloutexpress.migrate.node.UpgradeTransformStep;
import com.ellebex.util.executor.Exec;
import com.ellebex.util.file.Perl5Transform;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Stat;
import com.ellebex.util.string.PasswordEscape;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Upgrades a previous RX install to 5.1
 *
 */
public class NodeUpgrade extends NodeUpgradeApp
{
    public static void main(String[] args)
    {
        NodeUpgrade upgradeApp = new NodeUpgrade();

        // Any exception from the step run is logged before the process is ended through
        // exitFailed.
        try {
            upgradeApp.run();
        } catch (Exception e) {
            upgradeApp.logError(e);
            upgradeApp.exitFailed();
        }
    }

    /**
     * The group order matters: the backup copies come first because the password and name/version
     * steps later read config.properties, ShowBuild.cmd and restart.cmd from the backup area and
     * write the changed copies back into application home.
     */
    public NodeUpgradeStep[] getUpgradeSteps()
    {
        List stepList = new ArrayList();

        stepList.addAll(getBackupSteps());
        stepList.addAll(getUnixUtilSteps());
        stepList.addAll(getSoapJarSteps());
        stepList.addAll(getUnixCRKeysSteps());
        stepList.addAll(getWindowsCRKeysSteps());
        stepList.addAll(getCRAgentSteps());
        stepList.addAll(getCRDistributorSteps());
        stepList.addAll(getNameAndVersionUpdateSteps());
        stepList.addAll(getEncodedPasswordSteps());
        stepList.addAll(getExecCommandUpgradeSteps());

        // The list is raw, so the typed zero-length array gives toArray the element type; a step
        // of another type here would fail with ArrayStoreException.
        return (NodeUpgradeStep[])stepList.toArray(new NodeUpgradeStep[0]);
    }

    /**
     * Copies each file that later steps overwrite or rewrite from application home into the backup
     * area, under the same relative name and gated by the same platform and role constraint as the
     * step that changes it.
     */
    private List getBackupSteps()
    {
        List stepList = new ArrayList();

        stepList.add(new CopyFileStep(WIN32_CONSTRAINT,
                                      RESTART_FILE, RESTART_FILE,
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
                                      true));
        stepList.add(new CopyFileStep(WIN32_CONSTRAINT,
                                      SHOWBUILD_FILE, SHOWBUILD_FILE,
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
                                      true));

        stepList.add(new CopyFileStep(UNIX_CONSTRAINT,
                                      CRKEYS_FILE, CRKEYS_FILE,
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
                                      true));
        stepList.add(new CopyFileStep(UNIX_CONSTRAINT,
                                      EXECUSER_FILE, EXECUSER_FILE,
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
                                      true));
        stepList.add(new CopyFileStep(UNIX_CONSTRAINT,
                                      EXECBKG_FILE, EXECBKG_FILE,
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
                                      true));
        stepList.add(new CopyFileStep(UNIX_RA_CONSTRAINT,
                                      CRAGENT_FILE, CRAGENT_FILE,
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
                                      true));
        stepList.add(new CopyFileStep(UNIX_LD_CONSTRAINT,
                                      CRLD_FILE, CRLD_FILE,
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
                                      true));
        // No constraint is passed, so config.properties is copied on every platform and role; the
        // password step reads this backup.
        stepList.add(new CopyFileStep(null,
                                      CONFIG_FILE, CONFIG_FILE,
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
				      true));

        // crkeys.cmd is backed up only for Windows installs whose current crkeys.cmd passes
        // OldCRKeysConstraint; the RA and LD variants differ only in role, matching the two
        // CRKeysExecCommand steps.
        stepList.add(new CopyFileStep(WIN32_CRKEYS_RA_CONSTRAINT,
                                      new StringBuffer().append(CRKEYS_FILE).append(".cmd").toString(),
                                      new StringBuffer().append(CRKEYS_FILE).append(".cmd").toString(),
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
				      true));

        stepList.add(new CopyFileStep(WIN32_CRKEYS_LD_CONSTRAINT,
                                      new StringBuffer().append(CRKEYS_FILE).append(".cmd").toString(),
                                      new StringBuffer().append(CRKEYS_FILE).append(".cmd").toString(),
                                      APP_HOME_RESOLVER, BACKUP_RESOLVER,
				      true));
        return stepList;
    }
	
    /**
     * Upgrade steps that move the new soap.jar and soap-rpc.jar
     * over to the new lib directory.
     */
    private List getSoapJarSteps()
    {
        List stepList = new ArrayList();

        // mkdir new lib directory
        stepList.add(new MkdirStep(SOURCE_VERSION_501, SOAP_OUTPUT_DIR));
	
        // copy the new soap.jar to the new lib directory
        stepList.add(new CopyFileStep(SOURCE_VERSION_501, SOAP_FILE,
                                      SOAP_OUTPUT_DIR + SEP + "soap.jar",
                                      APP_HOME_RESOLVER, APP_HOME_RESOLVER,
				      true));
	
        stepList.add(new MoveFileStep(SOURCE_VERSION_501, "soap-rpc.jar",
                                      SOAP_OUTPUT_DIR + SEP + "soap-rpc.jar"));

        return stepList;
    }
	
    /**
     * One key-creation command per role; each constraint also needs Windows and the
     * OldCRKeysConstraint line count, so at most the matching role's command runs.
     */
    private List getWindowsCRKeysSteps()
    {
        return Arrays.asList(
           new ExecCommandUpgradeStep[]
           {
               new CRKeysExecCommand(WIN32_CRKEYS_RA_CONSTRAINT, -1, true),
               new CRKeysExecCommand(WIN32_CRKEYS_LD_CONSTRAINT, -1, false),
           });
    }

    /**
     * Regenerates bin/crkeys from the template in the upgrade temp area, filling in paths of this
     * install; each substitution replaces a whole matching line.
     */
    private List getUnixCRKeysSteps()
    {
        List stepList = new ArrayList();

        // CR_HOME is the parent of application home: with application home /opt/rx/agent,
        // CR_HOME=/opt/rx, CR_APP_HOME=/opt/rx/agent and JRE_HOME=/opt/rx/agent/jvm/jre.
        String home = getApplicationHomeDir().getParent();
        String appHome = getApplicationHomeDir().getPath();
        String jreHome = new File(appHome, JRE_DIR).getPath();
        // The user running the upgrade is written as CR_USER.
        String crUser = System.getProperty("user.name");
        Perl5Transform.Sub homeSub = new Perl5Transform.Sub("^CR_HOME=.*",
                                               new StringBuffer().append("CR_HOME=").append(home).toString());
        Perl5Transform.Sub appHomeSub = new Perl5Transform.Sub("^JRE_HOME=.*",
                                                  new StringBuffer().append("JRE_HOME=").append(jreHome).toString());
        Perl5Transform.Sub jreHomeSub = new Perl5Transform.Sub("^CR_APP_HOME=.*",
                                                  new StringBuffer().append("CR_APP_HOME=").append(appHome).toString());
        Perl5Transform.Sub crUserSub = new Perl5Transform.Sub("^CR_USER=.*",
                                                 new StringBuffer().append("CR_USER=").append(crUser).toString());

        stepList.add(new Perl5TransformFileStep(UNIX_CONSTRAINT,
                                      new Perl5Transform.Sub[] { homeSub, appHomeSub, jreHomeSub, crUserSub }, "crkeys",
                                      CRKEYS_FILE,
                                      UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER));
        return stepList;
    }

    /**
     * Same template substitution as the crkeys step but for bin/cr_agent and only on Unix RA
     * installs; the app-home line here is CR_AGENT_HOME and no user line is set.
     */
    private List getCRAgentSteps()
    {
        List stepList = new ArrayList();

        String home = getApplicationHomeDir().getParent();
        String appHome = getApplicationHomeDir().getPath();
        String jreHome = new File(appHome, JRE_DIR).getPath();
        Perl5Transform.Sub homeSub = new Perl5Transform.Sub("^CR_HOME=.*",
                                               new StringBuffer().append("CR_HOME=").append(home).toString());
        Perl5Transform.Sub appHomeSub = new Perl5Transform.Sub("^JRE_HOME=.*",
                                                  new StringBuffer().append("JRE_HOME=").append(jreHome).toString());
        Perl5Transform.Sub jreHomeSub = new Perl5Transform.Sub("^CR_AGENT_HOME=.*",
                                                  new StringBuffer().append("CR_AGENT_HOME=").append(appHome).toString());
        stepList.add(new Perl5TransformFileStep(UNIX_RA_CONSTRAINT,
                                      new Perl5Transform.Sub[] { homeSub, appHomeSub, jreHomeSub }, "cr_agent",
                                      CRAGENT_FILE,
                                      UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER));
        return stepList;
    }

    /**
     * Same substitution for bin/cr_ld on Unix LD installs; here the app-home line is CR_LD_HOME
     * and the user line is CRUSER, not CR_USER.
     */
    private List getCRDistributorSteps()
    {
        List stepList = new ArrayList();

        String home = getApplicationHomeDir().getParent();
        String appHome = getApplicationHomeDir().getPath();
        String jreHome = new File(appHome, JRE_DIR).getPath();
        String crUser = System.getProperty("user.name");
        Perl5Transform.Sub homeSub = new Perl5Transform.Sub("^CR_HOME=.*",
                                               new StringBuffer().append("CR_HOME=").append(home).toString());
        Perl5Transform.Sub appHomeSub = new Perl5Transform.Sub("^JRE_HOME=.*",
                                                  new StringBuffer().append("JRE_HOME=").append(jreHome).toString());
        Perl5Transform.Sub jreHomeSub = new Perl5Transform.Sub("^CR_LD_HOME=.*",
                                                  new StringBuffer().append("CR_LD_HOME=").append(appHome).toString());
        Perl5Transform.Sub crUserSub = new Perl5Transform.Sub("^CRUSER=.*",
                                                 new StringBuffer().append("CRUSER=").append(crUser).toString());
        stepList.add(new Perl5TransformFileStep(UNIX_LD_CONSTRAINT,
                                      new Perl5Transform.Sub[] { homeSub, appHomeSub, jreHomeSub, crUserSub }, "cr_ld",
                                      CRLD_FILE,
                                      UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER));
        return stepList;
    }
    
    /**
     * Installs fresh execuser and execbkg helpers from the platform upgrade temp area into bin,
     * replacing the copies backed up earlier.
     */
    private List getUnixUtilSteps()
    {
        List stepList = new ArrayList();

        stepList.add(new CopyFileStep(UNIX_CONSTRAINT,
                                      "execuser", EXECUSER_FILE,
                                      PLATFORM_TMP_RESOLVER, APP_HOME_RESOLVER,
				      true));
        stepList.add(new CopyFileStep(UNIX_CONSTRAINT, "execbkg", EXECBKG_FILE,
                                      PLATFORM_TMP_RESOLVER, APP_HOME_RESOLVER,
				      true));

        // The host platform is checked while the list is built, so the chmod steps exist only on a
        // Unix host and carry no constraint of their own.
        if (PlatformUtil.isUnix()) {
            // Owner read/write/execute plus group and others read/execute, i.e. rwxr-xr-x.
            long mode = Stat.RWXU | Stat.RGRP | Stat.XGRP | Stat.ROTH | Stat.XOTH;
            stepList.add(new ChmodFileStep(EXECUSER_FILE, mode, true));
            stepList.add(new ChmodFileStep(EXECBKG_FILE, mode, true));
        }

        return stepList;
    }

    /**
     * Replaces a property value with the output of PasswordEscape.encodePassword, as the per-value
     * transform of PropertiesFileTransformStep.
     */
    private static class EncodedPasswordTransform
        implements PropertiesFileTransformStep.Transform
    {
        public String transform(String value)
            throws IOException
        {
            return PasswordEscape.encodePassword(value);
        }
    }

    /**
     * Reads config.properties from the backup area, encodes the keystore password property and
     * writes the result to application home; no constraint is passed.
     */
    private List getEncodedPasswordSteps()
    {
        List stepList = new ArrayList();

        stepList.add(new PropertiesFileTransformStep(null, SSL_KEYSTORE_PASSWORD_PROPERTY,
                                                     new EncodedPasswordTransform(),
                                                     CONFIG_FILE, CONFIG_FILE,
                                                     BACKUP_RESOLVER, APP_HOME_RESOLVER));

        return stepList;
    }

    /**
     * Builds the cscript command that runs CreateCRKeys.vbs from the upgrade temp area for one
     * role of a Windows install.
     */
    private static class CRKeysExecCommand
        extends ExecCommandUpgradeStep
    {
        /**
         * <code>true</code> if this is an RA, <code>false</code> if this is
         * an LD.
         */
        private boolean mIsRA;

        public CRKeysExecCommand(StepConstraint constraint,
                                long timeout
                                ,boolean isRA)
        {
            super(constraint, timeout);

            mIsRA = isRA;
        }
        
        /**
         * Resulting command: cscript, the script path, "agent" or "ld", the install root with
         * trailing separator, then "cragent" or "crdistributor".
         */
        protected String[] getCmdArray(NodeUpgradeContext ctx)
        {
            String crHome = ctx.getApplicationHomeDir().getParent();

	    // append a trailing file.separator if it is not already present
            if (crHome.lastIndexOf(File.separatorChar) !=
                (crHome.length() - 1)) {

                crHome = new StringBuffer().append(crHome).
                    append(File.separator).toString();
            }
            String appName = (mIsRA) ? "agent" : "ld";
            String serviceName = (mIsRA) ? "cragent" : "crdistributor";

            return new String[] {
                "cscript",
                UPGRADE_TMP_RESOLVER.resolveFile(ctx, "CreateCRKeys.vbs").getPath(),
                appName, crHome, serviceName
            };
        }
    }

    /**
     * Resolvers used as base locations: the upgrade temp area holds the new templates and scripts,
     * application home is the live install, and the backup base holds the copies made by
     * getBackupSteps.
     */
    private static final UpgradeTransformStep.FileResolver UPGRADE_TMP_RESOLVER = UpgradeTransformStep.FileResolver.UpgradeTemp;
    private static final UpgradeTransformStep.FileResolver APP_HOME_RESOLVER = UpgradeTransformStep.FileResolver.ApplicationHome;
    private static final UpgradeTransformStep.FileResolver BACKUP_RESOLVER = UpgradeTransformStep.FileResolver.UpgradeBackupBase;

    private static final UpgradeTransformStep.FileResolver PLATFORM_TMP_RESOLVER = UpgradeTransformStep.FileResolver.PlatformUpgradeTemp;

    private static final StepConstraint UNIX_CONSTRAINT =
        new IncludePlatformStepConstraint()
            .addUnix();

    /**
     * Role and platform combined; the Unix RA, Windows LD and Windows RA constants below follow
     * the same pattern.
     */
    private static final StepConstraint UNIX_LD_CONSTRAINT =
        new StepConstraintBuilder()
            .add(LDStepConstraint.INSTANCE)
            .add(new IncludePlatformStepConstraint()
                    .addUnix());

    private static final StepConstraint UNIX_RA_CONSTRAINT =
        new StepConstraintBuilder()
            .add(RAStepConstraint.INSTANCE)
            .add(new IncludePlatformStepConstraint()
                    .addUnix());

    private static final StepConstraint WIN32_CONSTRAINT =
        new IncludePlatformStepConstraint()
            .addWin32();

    private static final StepConstraint WIN32_LD_CONSTRAINT =
        new StepConstraintBuilder()
            .add(LDStepConstraint.INSTANCE)
            .add(new IncludePlatformStepConstraint()
                    .addWin32());

    private static final StepConstraint WIN32_RA_CONSTRAINT =
        new StepConstraintBuilder()
            .add(RAStepConstraint.INSTANCE)
            .add(new IncludePlatformStepConstraint()
                    .addWin32());

    /**
     * Adds OldCRKeysConstraint to the Windows RA case, so a crkeys.cmd that fails the line count
     * skips both its backup and its regeneration.
     */
    private static final StepConstraint WIN32_CRKEYS_RA_CONSTRAINT =
        new StepConstraintBuilder()
            .add(new IncludePlatformStepConstraint()
                    .addWin32())
            .add(RAStepConstraint.INSTANCE)
            .add(new OldCRKeysConstraint());

    private static final StepConstraint WIN32_CRKEYS_LD_CONSTRAINT =
        new StepConstraintBuilder()
            .add(new IncludePlatformStepConstraint()
                    .addWin32())
            .add(LDStepConstraint.INSTANCE)
            .add(new OldCRKeysConstraint());

    /**
     * Relative paths below use the host separator, so the same constants resolve on Unix and
     * Windows.
     */
    private static final String SEP = File.separator;
    private static final String RESTART_FILE = new StringBuffer().append("bin").append(SEP)
        .append("restart.cmd").toString();
    private static final String SHOWBUILD_FILE = new StringBuffer().append("bin").append(SEP)
        .append("ShowBuild.cmd").toString();


    private static final String CONFIG_FILE = new StringBuffer().append("config").append(SEP)
            .append("config.properties").toString();
    private static final String CRKEYS_FILE = new StringBuffer().append("bin").append(SEP)
            .append("crkeys").toString();
    private static final String CRAGENT_FILE = new StringBuffer().append("bin").append(SEP)
            .append("cr_agent").toString();
    private static final String CRLD_FILE = new StringBuffer().append("bin").append(SEP)
            .append("cr_ld").toString();
    private static final String JRE_DIR = new StringBuffer().append("jvm").append(SEP)
            .append("jre").toString();

    /* soap.jar file and its upgrade location */
    private static final String SOAP_FILE =
      new StringBuffer().append("..").append(SEP).append("common").
      append(SEP).append("lib").append(SEP).append("soap.jar").toString();
    
    /**
     * Resolves to lib/platform/common/upgrade/5.0.1 under application home.
     */
    private static final String SOAP_OUTPUT_DIR =
      new StringBuffer().append("lib").append(SEP).append("platform").
      append(SEP).append("common").append(SEP).append("upgrade").
      append(SEP).append("5.0.1").toString();

    private static final String EXECUSER_FILE = new StringBuffer().append("bin").append(SEP)
            .append("execuser").toString();

    private static final String EXECBKG_FILE = new StringBuffer().append("bin").append(SEP)
            .append("execbkg").toString();

    /**
     * Matches only installs whose source version is below 5.0.1.
     */
    private static final StepConstraint SOURCE_VERSION_501 = new SourceVersionLessThanConstraint("5.0.1");

    private static final String SSL_KEYSTORE_PASSWORD_PROPERTY =
        "net.ssl.key.store.pass";

    /**
     * Reads bin/crkeys.cmd under application home and allows the step only when it has exactly 14
     * lines.
     */
    private static class OldCRKeysConstraint
        implements StepConstraint
    {
        public boolean shouldRunStep(NodeUpgradeContext ctx)
        {
            File crkeys = new File(new File(ctx.getApplicationHomeDir(), "bin"), "crkeys.cmd");
            int numLines = 0;

            try {
                numLines = countLines(crkeys);
            }
            catch (Exception e) {
                // A missing or unreadable file is logged and treated as not matching, so the step
                // is skipped rather than failing the upgrade.
                ctx.logError(e);
                return false;
            }


            return (14 == numLines);
        }
    }

    /**
     * Reads every line and returns the reader's final line number, which equals the number of
     * lines read; an empty file gives 0.
     */
    private static int countLines (File file) throws Exception
    {
        LineNumberReader in = new LineNumberReader (new FileReader (file));

        while (in.readLine() != null ) {
            /* empty */
        }

        in.close();

        return in.getLineNumber();
    }


    /**
     * Runs migrate.vbs from the upgrade temp area through cscript with one target argument.
     */
    private static class VBScriptExecCommandStep
        extends ExecCommandUpgradeStep
    {
        /**
         * Argument passed to migrate.vbs.
         */
        private String mTarget;

        public VBScriptExecCommandStep(StepConstraint constraint,
					long timeout , String target)
        {
            super(constraint, timeout);
            mTarget = target;
        }

        protected String[] getCmdArray(NodeUpgradeContext ctx)
        {
            return new String[] {
                "cscript",
                UPGRADE_TMP_RESOLVER.resolveFile(ctx, "migrate.vbs").getPath(),
                mTarget
            };
        }
    }

    private List getExecCommandUpgradeSteps()
    {
        // Both commands run with Exec.TIMEOUT_INDEFINITE; "-ra" is passed on Windows RA installs
        // and "-ld" on Windows LD installs.
        return Arrays.asList(
           new ExecCommandUpgradeStep[]
           {
               new VBScriptExecCommandStep(WIN32_RA_CONSTRAINT, Exec.TIMEOUT_INDEFINITE, "-ra"),
               new VBScriptExecCommandStep(WIN32_LD_CONSTRAINT, Exec.TIMEOUT_INDEFINITE, "-ld")
           });
    }

    /**
     * Rewrites product name and version text in the Windows ShowBuild.cmd and restart.cmd, reading
     * the backed-up copies and writing into application home.
     */
    private List getNameAndVersionUpdateSteps()
    {
        List stepList = new ArrayList();

        Perl5Transform.Sub n1SPSSub = new Perl5Transform.Sub("echo N1 Grid Service Provisioning System",
                                                            "echo N1 Service Provisioning System");
	// "[.]{0,1}" makes the dot optional, so both "... 5.0" and "... 50" become "... 5.1".
	Perl5Transform.Sub n1restartSub = new Perl5Transform.Sub("N1 Grid Service Provisioning System 5[.]{0,1}0",
                                                            "N1 Service Provisioning System 5.1");

	stepList.add(new Perl5TransformFileStep(WIN32_CONSTRAINT, new Perl5Transform.Sub[] { n1SPSSub },
                                                SHOWBUILD_FILE, SHOWBUILD_FILE,
                                                BACKUP_RESOLVER, APP_HOME_RESOLVER));

        stepList.add(new Perl5TransformFileStep(WIN32_CONSTRAINT, new Perl5Transform.Sub[] { n1restartSub },
                                                RESTART_FILE, RESTART_FILE, BACKUP_RESOLVER, APP_HOME_RESOLVER));

        return stepList;
    }
}

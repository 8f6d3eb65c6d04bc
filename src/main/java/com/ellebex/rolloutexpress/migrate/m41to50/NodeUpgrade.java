package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.migrate.node.ChmodFileStep;
import com.ellebex.rolloutexpress.migrate.node.CopyFileStep;
import com.ellebex.rolloutexpress.migrate.node.CreateFileStep;
import com.ellebex.rolloutexpress.migrate.node.ExecCommandUpgradeStep;
import com.ellebex.rolloutexpress.migrate.node.IncludePlatformStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.MkdirStep;
import com.ellebex.rolloutexpress.migrate.node.MoveFileStep;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeApp;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeContext;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeStep;
import com.ellebex.rolloutexpress.migrate.node.Perl5TransformFileStep;
import com.ellebex.rolloutexpress.migrate.node.PlatformStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.StepConstraint;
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
 * An app that handles upgrading an SPS 4.1.X client to 5.0.  All of the 
 * real work of upgrading step types is handled in the base class.
 *
 */
public class NodeUpgrade extends NodeUpgradeApp
{
    /**
     * Any exception from run is logged before exitFailed is called.
     */
    public static void main(String[] args)
    {
        NodeUpgrade upgradeApp = new NodeUpgrade();
        try {
            upgradeApp.run();
        }
        catch (Exception e) {
            upgradeApp.logError(e);
            upgradeApp.exitFailed();
        }
    }

    /**
     * Get all of the upgrade steps that make up the upgrade process.
     *
     * @return  An array of {@link NodeUpgradeStep} objects to execute when
     * performing the SPS node upgrade process.
     */
    public NodeUpgradeStep [] getUpgradeSteps()
    {
        // Order matters: the backup steps must run first, because the .redirect, ShowBuild.cmd and
        // restart.cmd transforms read their input from the backup directory. Backup also moves the
        // old .proxy out of the path that getLibrariesFileSteps later fills with the new one.
        List stepList = new ArrayList();

        stepList.addAll(getBackupSteps());

        stepList.addAll(getLicenseSteps());

        stepList.addAll(getProxyJVMSteps());

        stepList.addAll(getNameAndVersionUpdateSteps());

        stepList.addAll(getExecCommandUpgradeSteps());

        stepList.addAll(getLibrariesFileSteps());

        stepList.addAll(getNativeWindowsLibsSteps());

        return (NodeUpgradeStep [])stepList.toArray(new NodeUpgradeStep[0]);
    }

    /**
     * We need to move a new README/LICENSE file so all client components have
     * one.  Create a readme directory, and move the license file from the ld
     * and ra directories to the readme directory.
     *
     * @return List<NodeUpgradeStep>  A list of steps needed to create the
     * components readme/license files.
     */
    private List getLicenseSteps()
    {
        List stepList = new ArrayList();

        String readme = "README";
        String destLicense = readme + File.separator + "LICENSE";

        String agentSrcLicense =
            "agent" + File.separator +
            readme + File.separator +
            "LICENSE";

        String ldSrcLicense =
            "ld" + File.separator +
            readme + File.separator +
            "LICENSE";

        // A null constraint means every node gets the README directory, and it is created before
        // either move writes into it.
        stepList.add(new MkdirStep(null, readme));

        // RA and LD nodes take the license from different source directories but write it to the
        // same destination.
        stepList.add(new MoveFileStep(RA_CONSTRAINT, agentSrcLicense, destLicense,
                UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER));

        stepList.add(new MoveFileStep(LD_CONSTRAINT, ldSrcLicense, destLicense,
                UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER));

        return stepList;
    }


    /**
     * Get all steps that handle backing up client files as required.
     *
     * @return List<NodeUpgradeStep>  A list of steps needed to back up key
     * client files.
     */
    private List getBackupSteps()
    {
        // Files that are later transformed are copied, so the backup keeps the original as
        // transform input. .proxy is moved instead, which clears its path for the new file.
        List stepList = new ArrayList();

        // add .redirect to backup directory.
        stepList.add(new CopyFileStep(null, REDIRECT_FILE, REDIRECT_FILE,
                APP_HOME_RESOLVER, BACKUP_RESOLVER, true));

        // add ShowBuild.cmd to backup directory.
        stepList.add(new CopyFileStep(WIN32_CONSTRAINT, SHOWBUILD_FILE, SHOWBUILD_FILE,
                APP_HOME_RESOLVER, BACKUP_RESOLVER, true));

        // add restart.cmd to backup directory.
        stepList.add(new CopyFileStep(WIN32_CONSTRAINT, RESTART_FILE, RESTART_FILE,
                APP_HOME_RESOLVER, BACKUP_RESOLVER, true));

        // move .proxy to backup directory.
        stepList.add(new MoveFileStep(UNIX_CONSTRAINT, PROXY_FILE, PROXY_FILE,
                APP_HOME_RESOLVER, BACKUP_RESOLVER));
        
        return stepList;
    }

    /**
     * Runs the migrate.vbs script from the upgrade temp directory with
     * cscript, passing the given target as its argument.
     */
    private static class VBScriptExecCommandStep extends ExecCommandUpgradeStep
    {
        private String mTarget;

        public VBScriptExecCommandStep(StepConstraint constraint, 
                                 long timeout,
                                 String target)
        {
            super(constraint, timeout);
            mTarget = target;
        }

        protected String [] getCmdArray(NodeUpgradeContext ctx)
        {
            // migrate.vbs is resolved against the upgrade temp directory on the node being
            // upgraded.
            return new String[] {"cscript",
                                 UPGRADE_TMP_RESOLVER.resolveFile(ctx,
                                            "migrate.vbs").getPath(),
                                 mTarget};
        }
    }


    /**
     * Get all steps that create the .libraries file on unix and move the
     * new .proxy file into the jvm bin directory.
     */
    private List getLibrariesFileSteps()
    {
        List stepList = new ArrayList();

        // Create a .libraries file at jvm/jre/bin with all ld lib paths.
        String libFile = SPS_JVM_HOME + File.separator + ".libraries";
        // OVERWRITE runs first to replace any existing file, then APPEND adds the common entry;
        // swapping them would discard the upgrade entry.
        stepList.add(new CreateFileStep(UNIX_CONSTRAINT, libFile,
                new UpgradeLibHome(), CreateFileStep.ConcatType.OVERWRITE,
                APP_HOME_RESOLVER));

        stepList.add(new CreateFileStep(UNIX_CONSTRAINT, libFile,
                new CommonLibHome(), CreateFileStep.ConcatType.APPEND,
                APP_HOME_RESOLVER));

        // move the new .proxy file into jvm/jre/bin.
        String proxySrc = "libraries_file" + File.separator + ".proxy";
        String proxyDest = SPS_JVM_HOME + File.separator + ".proxy";
        stepList.add(new MoveFileStep(UNIX_CONSTRAINT, proxySrc, proxyDest,
                UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER));

        // Decided when the steps are built, from the platform running this program. The mode gives
        // the owner rwx and group and others r-x, which is 0755.
        if (PlatformUtil.isUnix()) {
            long mode = Stat.RWXU | Stat.RGRP | Stat.XGRP | Stat.ROTH | Stat.XOTH;
            stepList.add(new ChmodFileStep(proxyDest, mode, true));
        }

        return stepList;
    }

    // The relative location of the jvm bin on ra 4.1.
    private static final String SPS_JVM_HOME = 
        "jvm" + File.separator + "jre" + File.separator + "bin";

    // The filename for 4.1's .redirect.
    private static final String REDIRECT_FILE =
        SPS_JVM_HOME + File.separator + ".redirect";

    // The filename for 4.1's restart.cmd.
    private static final String RESTART_FILE =
        "bin" + File.separator + "restart.cmd";

    // The filename for 4.1's ShowBuild.cmd.
    private static final String SHOWBUILD_FILE =
        "bin" + File.separator + "ShowBuild.cmd";

    // The filename for 4.1's .proxy file.
    private static final String PROXY_FILE =
        SPS_JVM_HOME + File.separator + ".proxy";

    // The JRE home written into .redirect.
    private static final String JRE_HOME = "../../../jvm/jre1.4.2_03/bin";

    // The Windows JRE home written into .redirect.
    private static final String JRE_HOME_WIN = "..\\\\..\\\\..\\\\jvm\\\\jre1.4.2_03\\\\bin";

    // The JRE home for AIX.
    private static final String JRE_HOME_AIX = "../../../jvm/jre1.4.1/bin";

    // ShortHand: resolve a file relative to SPS_HOME
    private static final UpgradeTransformStep.FileResolver APP_HOME_RESOLVER =
        UpgradeTransformStep.FileResolver.ApplicationHome;

    // ShortHand: resolve a file relative to the upgrade temp directory
    private static final UpgradeTransformStep.FileResolver UPGRADE_TMP_RESOLVER =
        UpgradeTransformStep.FileResolver.UpgradeTemp;

    // ShortHand: resolve a file relative to the upgrade backup directory
    private static final UpgradeTransformStep.FileResolver BACKUP_RESOLVER =
        UpgradeTransformStep.FileResolver.UpgradeBackupBase;

    // ShortHand: a win32 step constraint 
    private static final PlatformStepConstraint WIN32_CONSTRAINT =
        (new IncludePlatformStepConstraint()).addWin32();

    // ShortHand: a unix step constraint 
    private static final PlatformStepConstraint UNIX_CONSTRAINT =
        (new IncludePlatformStepConstraint()).addUnix();

    // ShortHand: an LD step constraint
    private static final PlatformStepConstraint LD_CONSTRAINT =
        (new LDStepConstraint()).addWin32().addUnix();

    // ShortHand: an RA step constraint
    private static final PlatformStepConstraint RA_CONSTRAINT =
        (new RAStepConstraint()).addWin32().addUnix();

    // ShortHand: an Win32-only LD step constraint
    private static final PlatformStepConstraint WIN32_LD_CONSTRAINT =
        (new LDStepConstraint()).addWin32();

    // ShortHand: an Win32-only RA step constraint
    private static final PlatformStepConstraint WIN32_RA_CONSTRAINT =
        (new RAStepConstraint()).addWin32();

    /**
     * Only executes when upgrading an RA.
     */
    private static class RAStepConstraint extends IncludePlatformStepConstraint
    {
        public boolean shouldRunStep(NodeUpgradeContext ctx)
        {
            // Both the platform check and the node type must hold.
            return currentPlatform() && ctx.isAppRA();
        }
    }

    /**
     * Only executes when upgrading an LD.
     */
    private static class LDStepConstraint extends IncludePlatformStepConstraint
    {
        public boolean shouldRunStep(NodeUpgradeContext ctx)
        {
            return currentPlatform() && ctx.isAppLD();
        }
    }


    /**
     * Get all steps that handle updating the RA executable / LD batch files
     * on Windows.  This renames the product references to N1 Grid Service
     * Provisioning System.
     */
    private List getNameAndVersionUpdateSteps()
    {
        List stepList = new ArrayList();

        // Only echo lines in ShowBuild.cmd are rewritten.
        Perl5Transform.Sub n1SPSSub = new Perl5Transform.Sub("echo N1 Service Provisioning System",
                "echo N1 Grid Service Provisioning System");

        // "[.]{0,1}" matches both "4.1" and "41".
        Perl5Transform.Sub n1RASub = new Perl5Transform.Sub("N1 Service Provisioning System 4[.]{0,1}1",
                "N1 Grid Service Provisioning System 5.0");

        // Reads the backed-up copy and writes into the application home, so getBackupSteps must
        // already have run.
        stepList.add(new Perl5TransformFileStep(WIN32_CONSTRAINT, 
                                                new Perl5Transform.Sub[]{n1SPSSub},
                                                SHOWBUILD_FILE,
                                                SHOWBUILD_FILE, 
                                                BACKUP_RESOLVER, 
                                                APP_HOME_RESOLVER));

        stepList.add(new Perl5TransformFileStep(WIN32_CONSTRAINT, 
                                                new Perl5Transform.Sub[]{n1RASub},
                                                RESTART_FILE, 
                                                RESTART_FILE, 
                                                BACKUP_RESOLVER, 
                                                APP_HOME_RESOLVER));

        return stepList;
    }

    /**
     * Get all steps that rewrite the .redirect file to point at the
     * platform's bundled JRE.
     */
    private List getProxyJVMSteps()
    {
        List stepList = new ArrayList();

        Perl5Transform.Sub redirectSub;

        // The platform is checked when the steps are built. AIX is tested before the generic Unix
        // case because it uses a different JRE. The pattern replaces every whole line that
        // contains "bin".
        if (PlatformUtil.isAix()) {
            redirectSub = new Perl5Transform.Sub("^.*bin.*$", JRE_HOME_AIX);
        }
        else if (PlatformUtil.isWin32()) {
            redirectSub = new Perl5Transform.Sub("^.*bin.*$", JRE_HOME_WIN);
        }
        else {
            redirectSub = new Perl5Transform.Sub("^.*bin.*$", JRE_HOME);
        }

        // A null constraint means the step runs on every platform.
        stepList.add(new Perl5TransformFileStep(null,
                new Perl5Transform.Sub[]{redirectSub},
                REDIRECT_FILE, REDIRECT_FILE,
                BACKUP_RESOLVER, APP_HOME_RESOLVER));

        return stepList;
    }

    /**
     * Creation of a library file text entry.
     */
    private class UpgradeLibHome implements CreateFileStep.TextGenerator
    {
        public String generateText(NodeUpgradeContext ctx)
        {
            // Relative to the application home. On Linux this becomes lib/upgrade/5.0/linux, and
            // the trailing colon separates it from the entry appended next.
            String path = "lib/upgrade/5.0/";

            // add extra path component determined by OS.
            if (PlatformUtil.isAix()) {
                path += "aix";
            }
            else if (PlatformUtil.isLinux()) {
                path += "linux";
            }
            else {
                // Every platform other than AIX or Linux falls back to solaris. The step runs only
                // under UNIX_CONSTRAINT.
                path += "solaris";
            }

            path += ":";

            return APP_HOME_RESOLVER.resolveFile(ctx, path).getAbsolutePath();
        }
    }

    /**
     * Creation of a library file text entry.
     */
    private class CommonLibHome implements CreateFileStep.TextGenerator
    {
        public String generateText(NodeUpgradeContext ctx)
        {
            String path = "../common/lib/";

            // add extra path component determined by OS.
            if (PlatformUtil.isAix()) {
                path += "aix";
            }
            else if (PlatformUtil.isLinux()) {
                path += "linux";
            }
            else {
                path += "solaris";
            }

            return APP_HOME_RESOLVER.resolveFile(ctx, path).getAbsolutePath();
        }
    }

    
    private List getNativeWindowsLibsSteps()
    {
        List stepList = new ArrayList();

        // Windows only. Copies leave the originals in the upgrade temp directory.
        stepList.add(new CopyFileStep(WIN32_CONSTRAINT,
                "izm\\izmcomjni.jar", "lib\\platform\\win32\\izmcomjni.jar",
                UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER, true));

        stepList.add(new CopyFileStep(WIN32_CONSTRAINT,
                "izm\\izmjnicom.dll", "lib\\platform\\win32\\izmjnicom.dll",
                UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER, true));

        stepList.add(new CopyFileStep(WIN32_CONSTRAINT,
                "izm\\winutils.jar", "lib\\platform\\win32\\winutils.jar",
                UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER, true));

        stepList.add(new CopyFileStep(WIN32_CONSTRAINT,
                "izm\\21100220.LIC", "lib\\platform\\win32\\21100220.LIC",
                UPGRADE_TMP_RESOLVER, APP_HOME_RESOLVER, true));

        return stepList;
    }

    private List getExecCommandUpgradeSteps()
    {
        // One step per node type, and each runs only on Windows nodes of that type. addAll copies
        // the elements, so the fixed-size list is not modified.
        return Arrays.asList(new ExecCommandUpgradeStep[]{
            new VBScriptExecCommandStep(WIN32_RA_CONSTRAINT, Exec.TIMEOUT_INDEFINITE, "-ra"), 
            new VBScriptExecCommandStep(WIN32_LD_CONSTRAINT, Exec.TIMEOUT_INDEFINITE, "-ld")
        });
    }


}

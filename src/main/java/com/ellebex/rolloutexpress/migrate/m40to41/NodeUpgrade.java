/*
 * Builds the ordered list of file and command steps that upgrade an installed node: it installs a
 * new JVM into the application home, backs up the files it will rewrite, renames the properties
 * file, rewrites scripts and policy files with regular-expression substitutions, runs
 * edition-specific migration commands and finally removes the old properties file. Every step
 * names a file by a relative path plus a shared FileResolver constant, which maps that path to the
 * application home, upgrade temp, backup or platform temp directory when the step runs against a
 * NodeUpgradeContext. Shared constraint objects limit steps to Unix or Win32 and to the RA or LD
 * edition. The rewrite steps read the backup copies and write into the application home, so the
 * backup group must come before them in the list.
 */
package com.ellebex.rolloutexpress.migrate.m40to41;

import com.ellebex.rolloutexpress.migrate.node.ChmodFileStep;
import com.ellebex.rolloutexpress.migrate.node.CopyFileStep;
import com.ellebex.rolloutexpress.migrate.node.ExecCommandUpgradeStep;
import com.ellebex.rolloutexpress.migrate.node.IncludePlatformStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.MkdirStep;
import com.ellebex.rolloutexpress.migrate.node.MoveFileStep;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeApp;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeContext;
import com.ellebex.rolloutexpress.migrate.node.NodeUpgradeStep;
import com.ellebex.rolloutexpress.migrate.node.Perl5TransformFileStep;
import com.ellebex.rolloutexpress.migrate.node.PlatformStepConstraint;
import com.ellebex.rolloutexpress.migrate.node.RemoveFileStep;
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
 * Supplies the step list; file names, patterns, resolvers and constraints are all static, so each
 * call to getUpgradeSteps builds new step objects over the same shared configuration.
 */
public class NodeUpgrade extends NodeUpgradeApp
{
    /**
     * Any exception thrown by run is caught here, logged, and turned into a failed exit instead of
     * leaving main.
     */
    public static void main(String[] args)
    {
        NodeUpgrade upgradeApp = new NodeUpgrade();
        // NOTE: args are not parsed.

        try
        {
            // run the app
            upgradeApp.run();
        }
        catch (Exception e)
        {
            // The error is logged before exitFailed is called, so the cause is recorded first.
            upgradeApp.logError(e);
            upgradeApp.exitFailed();
        }
    }

    /**
     * Creates the list of steps for this upgrade.
     *
     * @return the array of steps to be used for this upgrade
     */
    public NodeUpgradeStep[] getUpgradeSteps()
    {
        // The raw lists hold only NodeUpgradeStep objects; each group method returns its steps in
        // order, and the groups are appended in a fixed sequence because later groups depend on
        // earlier ones.
        ArrayList stepList = new ArrayList();
        List steps;

        steps = getProxyJVMSteps();
        stepList.addAll(steps);

        // The backups must precede the Perl5 and restart rewrites, which take their input from
        // mBackupDir and write the result into mAppHomeDir.
        steps = getBackupSteps();
        stepList.addAll(steps);

        // centerrun.properties is copied to config.properties here, before the cleanup group
        // deletes the original.
        steps = getPropertiesFileSteps();
        stepList.addAll(steps);

        steps = getPerl5TransformFileSteps();
        stepList.addAll(steps);

        steps = getExecCommandUpgradeSteps();
        stepList.addAll(steps);

        steps = getRestartTransformFileSteps();
        stepList.addAll(steps);

        steps = getJExecUpgradeSteps();
        stepList.addAll(steps);

        // Cleanup is last, so the old properties file is deleted only after it has been both
        // backed up and copied to its new name.
        steps = getCleanupSteps();
        stepList.addAll(steps);

        // Passing a zero-length typed array lets toArray allocate a NodeUpgradeStep[] of the right
        // size; the cast is needed because the list is raw.
        return (NodeUpgradeStep[])stepList.toArray(new NodeUpgradeStep[0]);
    }

    /**
     * The package-private constructor does no setup; main creates the instance.
     */
    NodeUpgrade()
        throws IllegalArgumentException
    {
    }


    // --------------------------------------------------------------------
    // Proxy JVM Upgrade
    // --------------------------------------------------------------------

    private List getProxyJVMSteps()
    {
        // The jvm directory is created first, so the move of jvm/jre from the platform temp
        // directory has a parent to land in.
        ArrayList stepList = new ArrayList();

        // make sure ${app}/jvm directory exists
        stepList.add(new MkdirStep(null, mJvmDirname));

        // move jvm/jre from platform upgrade temp dir to app home dir
        stepList.add(new MoveFileStep(null, mJvmJreDirname, mJvmJreDirname,
                                      mPlatformTempDir, mAppHomeDir));

        // The platform check runs while the list is built, so on non-Unix hosts the chmod steps
        // are left out of the list entirely rather than skipped later by a constraint.
        if (PlatformUtil.isUnix())
        {
            // chmod jvm/jre so all of the java executables are u+x, g+x, o+x
            long mode = Stat.RWXU | Stat.RGRP | Stat.XGRP | Stat.ROTH | Stat.XOTH;
            // The mode is rwxr-xr-x, so the moved JRE binaries stay executable for owner, group
            // and others.
            stepList.add(new ChmodFileStep(mJvmJreDirname, mode, true));

            // chmod .redirect so it is rw for the owner and readable by all.
            mode = Stat.RUSR | Stat.WUSR | Stat.RGRP | Stat.ROTH;
            // The mode is rw-r--r--. .redirect lies inside jvm/jre/bin, and this step comes after
            // the jvm/jre one, so this is the last mode set on that file.
            stepList.add(new ChmodFileStep(mRedirectFilename, mode, true));
        }

        return stepList;
    }


    // --------------------------------------------------------------------
    // Backup steps
    // --------------------------------------------------------------------

    private List getBackupSteps()
    {
        // Each backup copies a file under the same relative name from the application home to the
        // backup directory. Each constraint covers the platforms and editions of the rewrite steps
        // that later read that copy; for example, cr_agent is backed up only on Unix RA nodes, and
        // crkeys on every Unix node.
        ArrayList stepList = new ArrayList();

        // This copy has no constraint; cleanup later removes the file from the application home.
        stepList.add(new CopyFileStep(null, mCRProperties, mCRProperties,
                                      mAppHomeDir, mBackupDir, true));

        stepList.add(new CopyFileStep(mUnixRAStepConstraint,
                                      mCR_AgentFilename, mCR_AgentFilename,
                                      mAppHomeDir, mBackupDir, true));
        stepList.add(new CopyFileStep(mUnixLDStepConstraint,
                                      mCR_LDFilename, mCR_LDFilename,
                                      mAppHomeDir, mBackupDir, true));
        stepList.add(new CopyFileStep(mUnixStepConstraint,
                                      mUnixCRKeysFilename, mUnixCRKeysFilename,
                                      mAppHomeDir, mBackupDir, true));

        stepList.add(new CopyFileStep(mWin32StepConstraint,
                                      mShowBuildFilename, mShowBuildFilename,
                                      mAppHomeDir, mBackupDir, true));
        stepList.add(new CopyFileStep(mWin32StepConstraint,
                                      mRestartFilename, mRestartFilename,
                                      mAppHomeDir, mBackupDir, true));
        stepList.add(new CopyFileStep(mWin32StepConstraint,
                                      mWin32CRKeysFilename, mWin32CRKeysFilename,
                                      mAppHomeDir, mBackupDir, true));

        stepList.add(new CopyFileStep(mLDStepConstraint,
                                      mROXPolicyFilename, mROXPolicyFilename,
                                      mAppHomeDir, mBackupDir, true));

        // .redirect is backed up only on Win32, matching its rewrite step; on Unix it is only
        // chmodded.
        stepList.add(new CopyFileStep(mWin32StepConstraint,
                                      mRedirectFilename, mRedirectFilename,
                                      mAppHomeDir, mBackupDir, true));

        return stepList;
    }


    // --------------------------------------------------------------------
    // Properties file steps
    // --------------------------------------------------------------------

    private List getPropertiesFileSteps()
    {
        // Arrays.asList returns a fixed-size list, which is enough because the only caller just
        // reads it through addAll.
        return Arrays.asList(new CopyFileStep[]
        {
            // copy config/centerrun.properties to config/config.properties
            new CopyFileStep(null, mCRProperties, mConfigProperties,
                             mAppHomeDir, mAppHomeDir),
        });
    }


    // --------------------------------------------------------------------
    // Migrating file content using Perl5 Regular Expressions
    // --------------------------------------------------------------------

    /**
     * Create a list of steps that will Perl5 transform files.
     *
     * @return a list of steps
     */
    private List getPerl5TransformFileSteps()
    {
        Perl5Transform.Sub propertiesSub =
            new Perl5Transform.Sub(mCRPropPattern, mCRPropSubstitution);
        // The pattern includes the trailing space, so the empty replacement removes the old name
        // together with the space after it; n1SPSSub puts a name back followed by a space, so word
        // spacing is kept.
        Perl5Transform.Sub emptyStringSub =
            new Perl5Transform.Sub(mCenterRunPattern, mEmptyStringSubstitution);
        // Example: JRE_HOME=/opt/app/common/jre matches with $1 = /opt/app and becomes
        // JRE_HOME=/opt/app/agent/jvm/jre; unixLDJRESub turns the same line into
        // /opt/app/ld/jvm/jre. Because of the anchors, an assignment with anything after
        // common/jre is not changed.
        Perl5Transform.Sub unixAgentJRESub =
            new Perl5Transform.Sub(mUnixJREPattern, mUnixAgentJRESubstitution);
        Perl5Transform.Sub unixLDJRESub =
            new Perl5Transform.Sub(mUnixJREPattern, mUnixLDJRESubstitution);
        // This is the only Sub array built ahead of time; its replacement text is the
        // mRoxHomeAppPattern constant.
        Perl5Transform.Sub[] policySub = new Perl5Transform.Sub[]
        {
            new Perl5Transform.Sub(mRoxHomeLibPattern, mRoxHomeAppPattern)
        };
        Perl5Transform.Sub n1SPSSub =
            new Perl5Transform.Sub(mCenterRunPattern, mN1SPSSubstitution);
        // Example: set JRE_HOME=C:\app\common\jre gives $1 = C:\app, and the agent substitution
        // puts that prefix in front of the agent jvm\jre path.
        Perl5Transform.Sub win32AgentJRESub =
            new Perl5Transform.Sub(mWin32JREPattern, mWin32AgentJRESubstitution);
        Perl5Transform.Sub win32LDJRESub =
            new Perl5Transform.Sub(mWin32JREPattern, mWin32LDJRESubstitution);
        // The whole line ending in \common\jre\bin is replaced with a fixed relative path,
        // whatever came before it on that line.
        Perl5Transform.Sub win32RedirectSub =
            new Perl5Transform.Sub(mWin32RedirectPattern,
                                   mWin32RedirectSubstitution);

        // Each rewrite reads the backup copy and writes the result under the same relative name
        // into the application home, overwriting the live file. A file that needs different JRE
        // paths per edition gets one step per edition, and each step's constraint selects the
        // substitution for that edition.
        return Arrays.asList(new Perl5TransformFileStep[]
        {
            // modify rox.policy files for the new code base path
            new Perl5TransformFileStep(mLDStepConstraint, policySub,
                                       mROXPolicyFilename, mROXPolicyFilename,
                                       mBackupDir, mAppHomeDir),

            // modify crkeys* files for property and JRE paths
            new Perl5TransformFileStep(mUnixRAStepConstraint,
                                       new Perl5Transform.Sub[]
                                       {
                                           propertiesSub,
                                           unixAgentJRESub,
                                       },
                                       mUnixCRKeysFilename, mUnixCRKeysFilename,
                                       mBackupDir, mAppHomeDir),

            new Perl5TransformFileStep(mUnixLDStepConstraint,
                                       new Perl5Transform.Sub[]
                                       {
                                           propertiesSub,
                                           unixLDJRESub,
                                       },
                                       mUnixCRKeysFilename, mUnixCRKeysFilename,
                                       mBackupDir, mAppHomeDir),

            // modify cr_agent and cr_ld files for product name and JRE paths
            new Perl5TransformFileStep(mUnixRAStepConstraint,
                                       new Perl5Transform.Sub[]
                                       {
                                           emptyStringSub,
                                           unixAgentJRESub,
                                       },
                                       mCR_AgentFilename, mCR_AgentFilename,
                                       mBackupDir, mAppHomeDir),

            new Perl5TransformFileStep(mUnixLDStepConstraint,
                                       new Perl5Transform.Sub[]
                                       {
                                           emptyStringSub,
                                           unixLDJRESub,
                                       },
                                       mCR_LDFilename, mCR_LDFilename,
                                       mBackupDir, mAppHomeDir),

            // modify ShowBuild.cmd files for product name and JRE paths
            new Perl5TransformFileStep(mWin32RAStepConstraint,
                                       new Perl5Transform.Sub[]
                                       {
                                           n1SPSSub,
                                           win32AgentJRESub
                                       },
                                       mShowBuildFilename, mShowBuildFilename,
                                       mBackupDir, mAppHomeDir),

            new Perl5TransformFileStep(mWin32LDStepConstraint,
                                       new Perl5Transform.Sub[]
                                       {
                                           n1SPSSub,
                                           win32LDJRESub
                                       },
                                       mShowBuildFilename, mShowBuildFilename,
                                       mBackupDir, mAppHomeDir),

            // modify crkeys.cmd files for JRE paths
            new Perl5TransformFileStep(mWin32RAStepConstraint,
                                       new Perl5Transform.Sub[]
                                       {
                                           win32AgentJRESub,
                                       },
                                       mWin32CRKeysFilename, mWin32CRKeysFilename,
                                       mBackupDir, mAppHomeDir),

            new Perl5TransformFileStep(mWin32LDStepConstraint,
                                       new Perl5Transform.Sub[]
                                       {
                                           win32LDJRESub,
                                       },
                                       mWin32CRKeysFilename, mWin32CRKeysFilename,
                                       mBackupDir, mAppHomeDir),

            // need to modify .redirect files to point to new jvm/jre
            new Perl5TransformFileStep(mWin32StepConstraint,
                                       new Perl5Transform.Sub[]
                                       {
                                           win32RedirectSub,
                                       },
                                       mRedirectFilename, mRedirectFilename,
                                       mBackupDir, mAppHomeDir),
        });
    }


    // --------------------------------------------------------------------
    // exec-command upgrade
    // --------------------------------------------------------------------

    private List getExecCommandUpgradeSteps()
    {
        // These run only on Win32. They run migrate.vbs under cscript, once with -ra for RA nodes
        // and once with -ld for LD nodes, with no time limit.
        return Arrays.asList(new ExecCommandUpgradeStep[]
        {
            new VBScriptExecCommandStep(mWin32RAStepConstraint,
                                        Exec.TIMEOUT_INDEFINITE, "-ra"),
            new VBScriptExecCommandStep(mWin32LDStepConstraint,
                                        Exec.TIMEOUT_INDEFINITE, "-ld"),
        });
    }

    /**
     * A command step whose command line is rebuilt from the context each time getCmdArray is
     * called; mTarget is its only per-instance state.
     */
    private static class VBScriptExecCommandStep extends ExecCommandUpgradeStep
    {
        private String mTarget;

        public VBScriptExecCommandStep(StepConstraint constraint, long timeout,
                                       String target)
        {
            super(constraint, timeout);
            mTarget = target;
        }

        /**
         * Create the cmd array for this step based on the given context.
         *
         * @param ctx the context, in case we need information from it
         * @return an array of command and arguments
         */
        protected String[] getCmdArray(NodeUpgradeContext ctx)
        {
            // The script path is resolved inside the upgrade temp directory for this context, so
            // the full command is known only when the step runs, not when the list is built.
            return new String[]
            {
                "cscript",
                mUpgradeDir.resolveFile(ctx, "migrate.vbs").getPath(),
                mTarget
            };
        }
    }

    private List getJExecUpgradeSteps()
    {
        ArrayList stepList = new ArrayList();

        // The chmod is added only on Unix hosts and carries the same Unix RA constraint as the
        // command that follows, which launches updjexec.sh directly and so needs its execute bit.
        if (PlatformUtil.isUnix())
        {
            // chmod updjexec.sh to be u+x, g+x, o+x
            long mode = Stat.RWXU | Stat.RGRP | Stat.XGRP | Stat.ROTH | Stat.XOTH;
            stepList.add(new ChmodFileStep(mUnixRAStepConstraint,
                                           mUpdateJExecFilename, mode, true,
                                           mUpgradeDir));
        }

        // This step is added on every host, but mUnixRAStepConstraint still limits it to Unix RA
        // nodes. It must stay after the chmod, because the script is the first element of the
        // command array, with no shell in front of it.
        stepList.add(new UpdateJExecCommandStep(mUnixRAStepConstraint, Exec.TIMEOUT_INDEFINITE));

        return stepList;
    }

    /**
     * Runs updjexec.sh with three jexec paths: the live one in the application home, the new one
     * in the platform temp directory, and the matching path under the backup directory.
     */
    private static class UpdateJExecCommandStep extends ExecCommandUpgradeStep
    {
        public UpdateJExecCommandStep(StepConstraint constraint, long timeout)
        {
            super(constraint, timeout);
        }

        /**
         * Create the cmd array for this step based on the given context.
         *
         * @param ctx the context, in case we need information from it
         * @return an array of command and arguments
         */
        protected String[] getCmdArray(NodeUpgradeContext ctx)
        {
            // The paths passed to the script use forward slashes, which matches this step's
            // Unix-only constraint; the script path itself is the executable.
            return new String[]
            {
                mUpgradeDir.resolveFile(ctx, mUpdateJExecFilename).getPath(),
                mAppHomeDir.resolveFile(ctx, "bin/protect/jexec").getPath(),
                mPlatformTempDir.resolveFile(ctx, "jexec").getPath(),
                mBackupDir.resolveFile(ctx, "bin/protect/jexec").getPath(),
            };
        }
    }


    // --------------------------------------------------------------------
    // Restart script upgrade
    // --------------------------------------------------------------------

    private List getRestartTransformFileSteps()
    {
        // Each array holds one substitution that replaces the full 4.0 title string for that
        // edition with the 4.1 title string; the LD array does the same for the distributor title.
        Perl5Transform.Sub[] n1RASub =
            { new Perl5Transform.Sub(mCR40RAPattern, mN141RASubstitution) };
        Perl5Transform.Sub[] n1LDSub =
            { new Perl5Transform.Sub(mCR40LDPattern, mN141LDSubstitution) };

        // Both steps read the backed-up restart.cmd, which is backed up on every Win32 node, and
        // the edition constraint decides which title substitution applies.
        return Arrays.asList(
            // modify restart.cmd for product name (agent edition)
            new Perl5TransformFileStep(mWin32RAStepConstraint, n1RASub,
                                       mRestartFilename, mRestartFilename,
                                       mBackupDir, mAppHomeDir),

            // modify restart.cmd for product name (distributor edition)
            new Perl5TransformFileStep(mWin32LDStepConstraint, n1LDSub,
                                       mRestartFilename, mRestartFilename,
                                       mBackupDir, mAppHomeDir));
    }


    // --------------------------------------------------------------------
    // Cleanup steps
    // --------------------------------------------------------------------

    private List getCleanupSteps()
    {
        // By this point the file has a backup copy and a copy named config.properties.
        ArrayList stepList = new ArrayList();

        // remove old config/centerrun.properties file
        stepList.add(new RemoveFileStep(null, mCRProperties, mAppHomeDir));

        return stepList;
    }


    // --------------------------------------------------------------------
    // Static Data
    // --------------------------------------------------------------------

    private static final String mCRProperties =
        "config" + File.separator + "centerrun.properties";

    /**
     * Relative paths are joined with File.separator so they fit the host file system once a
     * FileResolver puts a base directory in front; the substitution patterns below use explicit /
     * or \ instead, because they match file content, not paths.
     */
    private static final String mConfigProperties =
        "config" + File.separator + "config.properties";

    private static final String mUnixCRKeysFilename =
        "bin" + File.separator + "crkeys";

    private static final String mCR_AgentFilename =
        "bin" + File.separator + "cr_agent";

    private static final String mCR_LDFilename =
        "bin" + File.separator + "cr_ld";

    private static final String mROXPolicyFilename =
        "lib" + File.separator + "security" + File.separator + "rox.policy";

    private static final String mShowBuildFilename =
        "bin" + File.separator + "ShowBuild.cmd";

    private static final String mRestartFilename =
        "bin" + File.separator + "restart.cmd";

    private static final String mWin32CRKeysFilename =
        "bin" + File.separator + "crkeys.cmd";

    /**
     * This is a bare name, resolved against the upgrade temp directory by both the chmod and the
     * command step.
     */
    private static final String mUpdateJExecFilename =
        "updjexec.sh";

    private static final String mJvmDirname =
        "jvm";

    private static final String mJvmJreDirname =
        "jvm" + File.separator + "jre";

    /**
     * Built from mJvmJreDirname, so the .redirect path follows any change to the JRE directory
     * name.
     */
    private static final String mRedirectFilename =
        mJvmJreDirname + File.separator + "bin" + File.separator + ".redirect";

    // substitution patterns
    private static final String mCRPropPattern =
        "centerrun.properties";
    private static final String mCRPropSubstitution =
        "config.properties";
    private static final String mCenterRunPattern =
        "CenterRun ";
    private static final String mCR40LDPattern =
        "CenterRun 4.0 Distributor";
    private static final String mCR40RAPattern =
        "CenterRun 4.0 Agent";
    /**
     * The empty replacement deletes the matched text outright.
     */
    private static final String mEmptyStringSubstitution =
        "";
    private static final String mN1SPSSubstitution =
        "N1 Service Provisioning System ";
    private static final String mN141LDSubstitution =
        "N1 Service Provisioning System 4.1 Distributor";
    private static final String mN141RASubstitution =
        "N1 Service Provisioning System 4.1 Agent";
    /**
     * The Java literal yields one backslash before the opening brace, which makes the brace
     * literal in the regex; for example, {rox_home_dir}/../common/lib/- becomes
     * {rox_home_dir}/../-.
     */
    private static final String mRoxHomeLibPattern =
        "\\{rox_home_dir}/../common/lib/-";
    private static final String mRoxHomeAppPattern =
        "{rox_home_dir}/../-";
    private static final String mUnixJREPattern =
        "^JRE_HOME=(.*)/common/jre$";
    private static final String mUnixAgentJRESubstitution =
        "JRE_HOME=$1/agent/jvm/jre";
    private static final String mUnixLDJRESubstitution =
        "JRE_HOME=$1/ld/jvm/jre";
    /**
     * Each four-backslash group in the literal becomes an escaped backslash in the regex and
     * matches one backslash in the file.
     */
    private static final String mWin32JREPattern =
        "^set JRE_HOME=(.*)\\\\common\\\\jre$";
    private static final String mWin32AgentJRESubstitution =
        "set JRE_HOME=$1\\\\agent\\\\jvm\\\\jre";
    private static final String mWin32LDJRESubstitution =
        "set JRE_HOME=$1\\\\ld\\\\jvm\\\\jre";
    /**
     * The leading .* and the anchors make the match cover the whole line, so its whole content is
     * replaced.
     */
    private static final String mWin32RedirectPattern =
        "^.*\\\\common\\\\jre\\\\bin$";
    private static final String mWin32RedirectSubstitution =
        "..\\\\..\\\\jre1.3.1_09\\\\bin";

    // file resolution
    private static final UpgradeTransformStep.FileResolver mAppHomeDir =
        UpgradeTransformStep.FileResolver.ApplicationHome;
    /**
     * A resolver yields a File only when resolveFile is called with a context, as the command
     * steps do in getCmdArray.
     */
    private static final UpgradeTransformStep.FileResolver mUpgradeDir =
        UpgradeTransformStep.FileResolver.UpgradeTemp;
    private static final UpgradeTransformStep.FileResolver mBackupDir =
        UpgradeTransformStep.FileResolver.UpgradeBackupBase;
    private static final UpgradeTransformStep.FileResolver mPlatformTempDir =
        UpgradeTransformStep.FileResolver.PlatformUpgradeTemp;

    /**
     * Each constraint object is shared by several steps. addUnix and addWin32 choose the platforms
     * that are included, and the RA and LD subclasses below add a test on the edition.
     */
    private static final PlatformStepConstraint mUnixStepConstraint =
        new IncludePlatformStepConstraint().addUnix();
    private static final PlatformStepConstraint mUnixRAStepConstraint =
        new RAStepConstraint().addUnix();
    private static final PlatformStepConstraint mUnixLDStepConstraint =
        new LDStepConstraint().addUnix();
    private static final PlatformStepConstraint mWin32StepConstraint =
        new IncludePlatformStepConstraint().addWin32();
    private static final PlatformStepConstraint mWin32RAStepConstraint =
        new RAStepConstraint().addWin32();
    private static final PlatformStepConstraint mWin32LDStepConstraint =
        new LDStepConstraint().addWin32();
    /**
     * Accepts LD nodes on both Win32 and Unix; rox.policy is backed up and rewritten under this
     * constraint.
     */
    private static final PlatformStepConstraint mLDStepConstraint =
        new LDStepConstraint().addWin32().addUnix();


    /**
     * Runs a step only when the inherited currentPlatform check passes and the context reports an
     * RA application; LDStepConstraint does the same with isAppLD.
     */
    private static class RAStepConstraint extends IncludePlatformStepConstraint
    {
        public boolean shouldRunStep(NodeUpgradeContext ctx)
        {
            // Because && short-circuits, the context is asked about the edition only on an
            // included platform.
            return currentPlatform() && ctx.isAppRA();
        }
    }

    private static class LDStepConstraint extends IncludePlatformStepConstraint
    {
        public boolean shouldRunStep(NodeUpgradeContext ctx)
        {
            return currentPlatform() && ctx.isAppLD();
        }
    }
}

/*
 * Compares a directory or single file on a source host against its counterpart on a destination
 * host by sending file specs to the destination's II agent. runSelf first resolves the hosts, the
 * agent info and the file-operation interfaces. It then optionally runs prepare mini-plans on both
 * hosts and refetches both specs. Next it either walks the source tree into batches, each sent to
 * diffBatch, or makes one diffSingleFile call. Cleanup mini-plans run in a finally block. The
 * fields hold state that runSelf sets and that createBatches reads, so createBatches only works
 * after runSelf's setup. Progress is reported at 5, 10, from 10 to 90 across the batches, and at
 * 95.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.commandresult.DirectorySpec;
import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.command.rpcinterfaces.FileOperationsInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.executor.PlanSubsystem;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.CallStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecNativeStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.util.DOMElementEnumeration;
import com.ellebex.util.Util;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.file.XMLUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Performs a difference between the two nodes of an II difference.
 *
 */
class IIWorker extends TeamWorker
{
    private Host               mSrcHost;
    private IIContext.IIAgentInfo mDstInfo;
    /**
     * Destination root from the settings with any trailing slash trimmed. createBatches joins it
     * with a relative path and an entry name to probe the destination for matching subdirectories.
     */
    private String             mDstGiven;
    private FileOperationsInterface  mDstFileOps;
    private PlanSubsystem      mPlan;

    IIWorker(TeamContext context, DifferenceSettings settings) {
        super(context, settings);
    }

    /**
     * One unit of work for the destination agent: the relative path of a visited source directory,
     * paired with every entry listed in that directory. One Batch is created per directory that is
     * not skipped.
     */
    private static class Batch
    {
        private IIDifferencePath mPath;
        private FileSpec[] mSpecs;

        Batch(IIDifferencePath path, FileSpec[] specs) {
            mPath = path;
            mSpecs = specs;
        }

        IIDifferencePath getPath() {
            return mPath;
        }

        FileSpec[] getSpecs() {
            return mSpecs;
        }
    }

    // Depth-first traversal of the source directory, appending a new
    // Batch to batches for each directory.
    private void createBatches(DirectorySpec srcSpec, IIDifferencePath path,
                               Vector batches)
        throws InterruptedException, EllebexException
    {
        if (Logger.isDebugEnabled(this))
            Logger.debug("Creating batch for: '" + path + "'", this);

        // If this source is ignored, bail out now.
        if (mDstInfo.getAgentEngineII().matchImpreciseEnd(mDstInfo.getHandle(),
                                                          path))
            return;
        testFlow();

        // Lists the directory's entries on the source host, following symlinks only when the
        // settings ask for it.
        FileSpec[] specs = FileSpec.getDirectoryFileSpecs(getSettings().getFollowSymlinks(),
                getApplication(), mSrcHost, srcSpec.getPath());
        testFlow();

        // The readability check uses java.io.File on this machine, with the path converted to
        // local separators. An empty listing from a readable directory is not an error; it still
        // produces an empty batch.
        File sourceDirectory = new File(FileSpec.convertPathSeparatorToLocal(srcSpec.getPath()));
        if ((specs.length == 0) && !sourceDirectory.canRead()) {
            // report the error and skip this directory
            reportError(PackageInfo.createUnreadableDirFailure(
                    sourceDirectory.getAbsolutePath(), null));
            return;
        }

        Vector batch = new Vector();
        Vector subdirs = new Vector();
        for (int i = 0; i < specs.length; i++) {
            FileSpec spec = specs[i];
            // if it's a directory and the corresponding directory exists on
            // the destination side, we'll need to walk it eventually.
            // Every entry is included in the current batch.
            if (spec.isDirectory()) {
                // Set to false when the destination lookup throws, so a missing or unreachable
                // destination directory is not descended into. The entry itself is still added to
                // the batch below.
                boolean foundRemoteDirectorySpec = true;
                try {
                    // Builds the remote path by joining mDstGiven, path.getFilePath() and the
                    // entry name with FileSpec.UNIVERSAL_FILE_SEPARATOR.
                    foundRemoteDirectorySpec = FileSpec.createFileSpec(getSettings().getFollowSymlinks(), mDstFileOps,
                                    mDstGiven + FileSpec.UNIVERSAL_FILE_SEPARATOR +
                                    path.getFilePath() + FileSpec.UNIVERSAL_FILE_SEPARATOR +
                                    spec.extractName()).isDirectory();
                } catch (EllebexException ex) {
                    foundRemoteDirectorySpec = false;
                }
                if (foundRemoteDirectorySpec) {
                    // yes, there's a directory on the destination side.
                    subdirs.addElement(spec);
                }
            }
            // add it to the current batch
            batch.addElement(spec);
            testFlow();
        }

        // The parent batch is appended before any recursion, so batches end up in pre-order: each
        // directory comes before its subdirectories.
        batches.addElement(new Batch(path, (FileSpec[])CollectionUtil.mapClass(batch, FileSpec[].class)));

        if (getSettings().getIncludeSubdirectories()) {
            for (Enumeration e = subdirs.elements(); e.hasMoreElements();
                    ) {
                // Assumes every entry whose isDirectory() is true is a DirectorySpec, since only
                // such entries were put in subdirs.
                DirectorySpec srcDir = (DirectorySpec)e.nextElement();
                // The child path is built by the destination agent's extend, so the relative paths
                // follow that agent's path rules.
                createBatches(srcDir, (IIDifferencePath)mDstInfo.getAgentEngineII().extend(path, srcDir.extractName()), batches);
                testFlow();
            }
        }
    }

    /**
     * An execution failure is reported rather than thrown. A failed prepare plan does not stop the
     * diff, and a failed source cleanup still lets the destination cleanup run.
     */
    private void runMiniPlan(Vector steps, HostID hID, String defaultDir) throws InterruptedException {
        try {
            mPlan.execNonPlanSteps((ExecStep[])CollectionUtil.mapClass(steps, ExecStep[].class), hID, this, defaultDir,
                                   SystemPluginConstants.getInstance().MINIPLAN_FOLDER_ID);
        } catch (EllebexException ex) {
            reportError(new DifferenceException("diff.ERR_MINIPLAN_EXECUTION",
                                                ex));
        }
    }

    /**
     * Turns mini-plan XML into execution steps. Child elements of the parsed root named execNative
     * or call become ExecNativeStep or CallStep; other tags are logged and skipped. An empty plan
     * string gives an empty Vector, which runMiniPlan still passes on.
     */
    private Vector getMiniPlan(String miniPlan)
        throws SystemModelParseException
    {
        Vector steps = new Vector();
        if (StringUtil.isEmpty(miniPlan))
            return steps;
        DOMElementEnumeration e = new DOMElementEnumeration
            (XMLUtil.parse(miniPlan).getFirstChild());
        while (e.hasMoreElements()) {
            Element element = e.nextElement();
            String name = element.getTagName();
            ExecStep step = null;
            if (name.equals("execNative")) {
                step = new ExecNativeStep(element);
            } else if (name.equals("call")) {
                step = new CallStep(element);
            } else {
                if (Logger.isDebugEnabled(this))
                    Logger.debug("Ignoring the step: " + name, this);
                continue;
            }
            steps.addElement(step);
        }
        return steps;
    }

    /**
     * Directory a mini-plan runs in: the path itself for a directory, otherwise its parent. For
     * example, "/opt/app/conf.xml" gives "/opt/app", while a bare name with no separator gives
     * null.
     */
    private String getImpliedDirectory(String raw, FileSpec spec) {
        if (spec.isDirectory())
            return raw;
        return new File(raw).getParent();
    }

    protected void runSelf() throws InterruptedException {
        DifferenceEngine diffEngine = null;
        try {
            mPlan = getApplication().getPlanSubsystem();
            diffEngine = getApplication().getDiffEngineSubsystem();
        } catch (UnsupportedSubsystemException ex) {
            // A missing subsystem ends the job before any host lookup or remote call.
            reportError(new DifferenceException("diff.ERR_MISSING_SUBSYS"));
            return;
        }
        DifferenceEngine.GetRequestValidator validator =
            diffEngine.getValidator();
        DifferenceEngine.AgentOperationValidator agentOpValidator =
            diffEngine.getAgentOpValidator();

        HostID srcID = new HostID(getSettings().getSrcHostID());
        HostID dstID = new HostID(getSettings().getDstHostID());
        try {
            mSrcHost = DifferenceUtil.getHost(srcID);
            Host dstHost = DifferenceUtil.getHost(dstID);
            mDstInfo = (IIContext.IIAgentInfo)getAgentInfo(dstHost);
            RoxAddress srcAddress = mSrcHost.getRARoxAddress();
            // Trimming the trailing slash means the separator added in createBatches is the only
            // one between the root and the relative path.
            String srcGiven = Util.trimTrailingSlash(getSettings().getSrcDir());
            FileOperationsInterface srcFileOps = (FileOperationsInterface)
                getApplication().getRPCInterface(srcAddress, FileOperationsInterface.class);
            // These first specs only decide the implied directories for the mini-plans. They are
            // fetched again after the prepare plans run.
            FileSpec srcSpec = FileSpec.createFileSpec(getSettings().getFollowSymlinks(), srcFileOps, srcGiven);
            RoxAddress dstAddress = dstHost.getRARoxAddress();
            mDstFileOps = (FileOperationsInterface)
                getApplication().getRPCInterface(dstAddress, FileOperationsInterface.class);
            mDstGiven = Util.trimTrailingSlash(getSettings().getDstDir());
            FileSpec dstSpec = FileSpec.createFileSpec(getSettings().getFollowSymlinks(), mDstFileOps, mDstGiven);
            String srcDir = getImpliedDirectory(srcGiven, srcSpec);
            String dstDir = getImpliedDirectory(mDstGiven, dstSpec);

            Vector srcPrepare = null;
            Vector dstPrepare = null;
            Vector srcCleanup = null;
            Vector dstCleanup = null;
            if (getSettings().getUseMiniPlans()) {
                srcPrepare = getMiniPlan(getSettings().getSrcPrepare());
                // When the destination reuses the source prepare plan, the same step Vector is run
                // on both hosts.
                dstPrepare = getSettings().getDstUseSrcP()
                    ? srcPrepare : getMiniPlan(getSettings().getDstPrepare());
                srcCleanup = getMiniPlan(getSettings().getSrcCleanup());
                dstCleanup = getSettings().getDstUseSrcC()
                    ? srcCleanup : getMiniPlan(getSettings().getDstCleanup());

                runMiniPlan(srcPrepare, srcID, srcDir);
                reportProgress(5);
                runMiniPlan(dstPrepare, dstID, dstDir);
            }
            // Progress reaches 10 whether or not any mini-plans ran.
            reportProgress(10);

            // The finally block runs the cleanup plans even if diffing throws, including on
            // InterruptedException.
            try {
                IIContext.IIAgentInfo srcInfo = (IIContext.IIAgentInfo)getAgentInfo(mSrcHost);

                // refetch now that the plans (if any) have been executed.
                srcSpec = FileSpec.createFileSpec(getSettings().getFollowSymlinks(),
                                                  srcFileOps, srcGiven);
                dstSpec = FileSpec.createFileSpec(getSettings().getFollowSymlinks(),
                                                  mDstFileOps, mDstGiven);

                testFlow();

                // A tree walk happens only when both sides are directories. Any other pairing,
                // such as file against file or directory against file, goes to the single-file
                // branch with both specs.
                if (srcSpec.isDirectory() && dstSpec.isDirectory()) {
                    Vector batches = new Vector();
                    // walk the source directory
                    createBatches((DirectorySpec)srcSpec,
                                  new IIDifferencePath(), batches);

                    // Now run the batches
                    int i = 0;
                    for (Enumeration e = batches.elements();
                            e.hasMoreElements(); ) {
                        testFlow();
                        Batch b = (Batch)e.nextElement();
                        if (Logger.isDebugEnabled(this))
                            Logger.debug("Comparing: " + b.getPath(), this);
                        try {
                            // The engine's validators are told which get requests and which agent
                            // operation this batch will cause before diffBatch is called. The
                            // finally block withdraws both expectations whether the call succeeds
                            // or fails.
                            validator.expectGetRequestsFor(
                                b.getSpecs(),
                                dstAddress,
                                srcAddress,
                                getJobID());
                            agentOpValidator.expectOperationFor(dstAddress,
                                    getJobID());
                            mDstInfo.getAgentEngineII().diffBatch(
                                mDstInfo.getHandle(), b.getPath(), b.getSpecs());
                        } catch (EllebexException ex) {
                            // A failed batch is reported, and the loop goes on with the next
                            // batch.
                            reportError(new DifferenceException("diff.ERR_SEND_FILE_BATCH", ex));
                        } finally {
                            validator.doneWithGetRequestsFor(b.getSpecs(),
                                    dstAddress, srcAddress, getJobID());
                            agentOpValidator.doneWithOperationFor(dstAddress,
                                    getJobID());
                        }
                        i++;
                        // Spreads progress from 10 to 90 over the batches, using floating-point
                        // division. With 4 batches, finishing the first gives 10 + 80.0 * 1 / 4 =
                        // 30, and finishing the last gives 90.
                        reportProgress(10 + 80.0 * i / batches.size());
                    }
                } else {
                    // single file
                    try {
                        validator.expectGetRequestsFor(
                            new FileSpec[] {srcSpec}, dstAddress, srcAddress,
                            getJobID());
                        agentOpValidator.expectOperationFor(dstAddress,
                                getJobID());
                        // An EllebexException here is not caught locally. It passes through the
                        // cleanup finally block and is reported as a setup error by the outer
                        // catch.
                        mDstInfo.getAgentEngineII().diffSingleFile(
                            mDstInfo.getHandle(), srcSpec, dstSpec,
                            new IIDifferencePath());
                    }
                    finally {
                        validator.doneWithGetRequestsFor(
                            new FileSpec[] {srcSpec}, dstAddress, srcAddress,
                            getJobID());
                        agentOpValidator.doneWithOperationFor(dstAddress,
                                getJobID());
                    }
                }
            } finally {
                // The same setting guards this block as the one that created the cleanup Vectors,
                // so null plans are never run.
                if (getSettings().getUseMiniPlans()) {
                    runMiniPlan(srcCleanup, srcID, srcDir);
                    reportProgress(95);
                    runMiniPlan(dstCleanup, dstID, dstDir);
                }
            }
        } catch (EllebexException ex) {
            // Catches failures from host lookup, interface lookup, spec creation, mini-plan
            // parsing and the single-file diff, and reports each one as a setup error.
            reportError(new DifferenceException("diff.ERR_SETUP", ex));
        }
    }
}

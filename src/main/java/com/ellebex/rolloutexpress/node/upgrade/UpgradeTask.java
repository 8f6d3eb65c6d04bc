/*
 * Runs one upgrade across a tree of node application instances as a background task, in fixed
 * phases: ping the leaves, read each node's version to pick the nodes that need upgrading, lock
 * them, find upgrade jar routes, push the jars down the tree and install them, then schedule
 * restarts. Each phase is a visitor over the shared root UpgradeNode. Per-node results are kept as
 * node states that later phases test, so the order of the phases matters. Task-level state,
 * detail, failure and times live in fields that the execution manager reads through package-level
 * getters. computeTaskStatus and trimUpgradedNodes both lock on the root, so a status read never
 * overlaps trimming.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.HostNotFound;
import com.ellebex.rolloutexpress.net.transport.TransportControl;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.node.NodeUtils;
import com.ellebex.rolloutexpress.node.bootstrap.UpgradeBootStrap;
import com.ellebex.rolloutexpress.node.bootstrap.VersionComparator;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.Platform;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.RunnableContext;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Upgrade Task Executes a single upgrade action
 *
 */
public class UpgradeTask extends RunnableContext
{

    /**
     * Only logs the throwable at error level; unlike the catch block in safeRun, it sets no
     * failure, abort flag or task state.
     */
    protected final void failed(Throwable t) {
        Logger.error("Upgrade task Failed:", t, this);
    }

    /**
     * Phases run in a strict order because each reads states set by the one before:
     * findUpgradePaths only handles NOT_STARTED nodes, which markUpgradableNodes sets, and
     * restartDeployedNodes only handles DEPLOYED nodes, which pushUpgradeJars sets;
     * runningNextStep is called between phases.
     */
    protected final void safeRun() {
        // Stays false until lockForUpgrade returns, so the finally block unlocks only nodes that
        // were actually locked, and never after an early return or a failure before locking.
        boolean nodesLocked = false;
        HashSet upgradableNodes = null;
        mStartTime = new Date();
        HashMap requests = null;

        try {
            logUpgradeTree();
            // Leaf ping errors are swallowed except interrupts, so an unreachable leaf does not
            // stop the task at this step.
            pingAllLeaves();
            logUpgradeTree();

            runningNextStep();
            // The set holds only non-root nodes whose version needs upgrading; nodes that could
            // not be queried are marked FAILED and left out of it.
            upgradableNodes = markUpgradableNodes();
            logUpgradeTree();

            // With nothing to upgrade the task returns early, but the outer finally still marks it
            // COMPLETED and notifies the manager, and skips unlocking because nothing was locked.
            if (upgradableNodes.isEmpty()) {
                setDetail(new ROXMessage(
						"node.upgrade.NO_UPGRADABLE_NODES").toString());
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("No upgradable nodes found", this);
                }
                return;
            }
            // Only the nodes that need upgrading are locked, which is why locking follows marking.
            mExecutionManager.lockForUpgrade(upgradableNodes);
            nodesLocked = true;

            // Runs after locking and before path finding, detaching leaves that
            // markUpgradableNodes found already UPGRADED.
            trimUpgradedNodes();
            logUpgradeTree();

            setTaskState(UpgradeTaskState.FIND_UPGRADE_PACKAGES);
            runningNextStep();

            findUpgradePaths();
            logUpgradeTree();

            try {
                // The returned map is keyed by UpgradeFileData and gives each file's
                // FileAssociationRequest; pushUpgradeJars and expireAllRequests both read it, and
                // the inner finally always hands it back to expireAssignedDataIds, even when a
                // later phase throws.
                requests = mExecutionManager.assignDataIds(getRoot());
                setTaskState(UpgradeTaskState.UPGRADING_NODES);
                runningNextStep();

                pushUpgradeJars(requests);
                logUpgradeTree();
                // Each node is told to expire its data IDs once all jars are pushed, before any
                // restart is scheduled.
                expireAllRequests(requests);

                setTaskState(UpgradeTaskState.RESTARTING_NODES);
                runningNextStep();

                // Only nodes that reached DEPLOYED get a restart, delayed by the manager's restart
                // seconds.
                restartDeployedNodes(mExecutionManager.mNodeRestartSeconds);
                logUpgradeTree();

                // Waits twice the restart delay in milliseconds, e.g. 30 seconds gives 30 * 1000 *
                // 2 = 60000 ms, before the inner finally expires the data IDs; an interrupt during
                // the sleep reaches the outer catch and aborts the task.
                Thread.sleep(mExecutionManager.mNodeRestartSeconds * 1000 * 2);
            } finally {
                mExecutionManager.expireAssignedDataIds(requests);
            }
        } catch (Exception e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(new StringBuffer()
                        .append("Error executing upgrade task:")
                        .append(getTaskID())
                        .toString(), e, this);
            }
            // An interrupt marks the task aborted as well as failed; any other exception only
            // records the failure, whose text replaces any detail set earlier.
            if (EllebexException.isInterruptedException(e)) {
                setTaskAborted();
            }
            setFailure(e);
        } finally {
            // This block runs on success, on failure and on the early return: COMPLETED and the
            // end time are set before the manager hears the task finished, and locked nodes are
            // released last.
            setComplete();
            mExecutionManager.taskCompleted(this);
            if (nodesLocked) {
                mExecutionManager.unlockNodes(upgradableNodes);
            }
            Logger.debug("Done Upgrade task:", this);
            logUpgradeTree();
        }
    }

    /**
     * Post-order walk, so children get their restart scheduled before their parent. A failure on
     * one node marks it ACTION_REQUIRED with the exception message and the walk goes on; only
     * interrupts propagate out.
     */
    private void restartDeployedNodes(final long restartSeconds)
            throws Exception {
        getRoot().traversePostOrder(new UpgradeNodeVisitor() {
            public boolean visit(UpgradeNode node) throws Exception {
                if (UpgradeNodeState.DEPLOYED.equals(node.getState())) {
                    try {
                        UpgradeServices services =
                                getService(node.getAppInstance());
                        services.scheduleRestart(restartSeconds);

                        // once the restart is scheduled, upgrade API
                        // upgrades are only partially completed
                        if (node.isUpgradeAPIUpgrade()) {
                            // An upgrade of the upgrade API itself ends PARTIALLY_COMPLETED here
                            // rather than SUCCESSFUL.
                            node.setState(UpgradeNodeState.PARTIALLY_COMPLETED);
                        } else {
                            node.setState(UpgradeNodeState.SUCCESSFUL);
                        }
                    } catch (Exception e) {
                        if (EllebexException.isInterruptedException(e)) {
                            throw e;
                        }
                        node.setState(UpgradeNodeState.ACTION_REQUIRED);
                        node.setDetail(e.getMessage());
                    }
                }
                return true;
            }
        });
    }

    /**
     * For each node with deploy files, looks up each file's request in the map and asks that node
     * to expire its data ID. An error on one node skips that node's remaining files and sets no
     * node state; interrupts propagate.
     */
    private void expireAllRequests(final HashMap requests) throws Exception {
        getRoot().traversePreOrder(new UpgradeNodeVisitor() {
            public boolean visit(UpgradeNode node) throws Exception {
                if (node.hasFilesToDeploy()) {
                    FileAssociationRequest request = null;

                    try {
                        UpgradeServices services =
                                getService(node.getAppInstance());
                        UpgradeFileData[] data = node.getDeployFiles();

                        for (int i = 0; i < data.length; i++) {
                            request =
                                    (FileAssociationRequest)
									requests.get(data[i]);

                            services.expire(request.getDataId());
                        }
                    } catch (Exception e) {
                        if (EllebexException.isInterruptedException(e)) {
                            throw e;
                        }
                        return false;
                    }
                }
                return true;

            }
        });
    }


    /**
     * Pre-order walk, so a parent has already received each file before a child asks it to relay
     * that file. The root only registers its files with the manager's transfer handler. Every
     * other node with files gets a temporary file for each data ID, and then the file is sent to
     * it. Nodes that can be upgraded then have their upgrade jars installed.
     */
    private void pushUpgradeJars(final HashMap requests) throws Exception {
        getRoot().traversePreOrder(new UpgradeNodeVisitor() {
            public boolean visit(UpgradeNode node) throws Exception {
                FileAssociationRequest request = null;

                // The root has no parent. Each of its deploy files is associated with its request
                // through the transfer handler, and nothing is sent or installed for it.
                if (node.getParent() == null) {
                    UpgradeFileData[] data = node.getDeployFiles();
                    for (int i = 0; i < data.length; i++) {
                        request =
                                (FileAssociationRequest)
								requests.get(data[i]);
                        mExecutionManager.getTransferHandler()
                                .associate(request,
                                        data[i].getFile());
                    }
                    return true;
                } else if (node.hasFilesToDeploy()) {
                    try {
                        if (node.canBeUpgraded()) {
                            node.setState(UpgradeNodeState.UPGRADING);
                        }
                        UpgradeServices services =
                                getService(node.getAppInstance());

                        UpgradeServices parentServices = null;
                        // A parent that is not the root relays the file. For children of the root,
                        // parentServices stays null and the manager's transfer handler sends the
                        // file instead.
                        if (node.getParent().getParent() != null) {
                            parentServices =
                                    getService(node.getParent()
									.getAppInstance());
                        }

                        UpgradeFileData[] data = node.getDeployFiles();

                        // Move upgrade jars to node
                        for (int i = 0; i < data.length; i++) {
                            request =
                                    (FileAssociationRequest)
									requests.get(data[i]);
                            // The temporary file is created on the receiving node before the file
                            // is sent under the same data ID.
                            services.createTemporaryFile(request);
                            if (parentServices != null) {
                                parentServices.sendFile(
										node.getAppInstance().getRoxAddress(),
                                        request.getDataId());
                            } else {
                                mExecutionManager.getTransferHandler()
                                        .sendFile(
                                                node.getAppInstance()
												.getRoxAddress(),
                                                request.getDataId());
                            }
                        }

                        if (node.canBeUpgraded()) {
                            try {
                                // Find the actual deploy directory and extract
                                data = node.getUpgradeJars();

                                AbsoluteFilePath homeDir =
                                        services.getHomeDirectory();

                                for (int i = 0; i < data.length; i++) {
                                    request =
                                            (FileAssociationRequest)
											requests.get(data[i]);

                                    // Old-API nodes get the jar extracted straight into
                                    // home/../common/lib/upgrade/<target version>, with no staging
                                    // directory, native fix-up or post-upgrade app.
                                    if (node.willUseOldUpgradeAPI()) {
                                        AbsoluteFilePath jarPath =
                                                (AbsoluteFilePath) homeDir
                                                .clone();
                                        jarPath.extend(COMMON_LIB_SUB_PATH);
                                        jarPath.extend(data[i]
                                                .getTargetVerString());

                                        services.extractJar(
                                                request.getDataId(), jarPath);
                                    } else {
                                        // New-API nodes extract into a staging directory, fix
                                        // native subdirectories, optionally run the post-upgrade
                                        // app, then move the staging directory into place; e.g.
                                        // home /opt/rox and target 4.2 give staging
                                        // /opt/rox/lib/upgrade/upgradeCan and final
                                        // /opt/rox/lib/upgrade/4.2.
                                        AbsoluteFilePath appLibPath =
                                                (AbsoluteFilePath) homeDir
                                                .clone();
                                        appLibPath.extend(APP_LIB_SUB_PATH);

                                        AbsoluteFilePath jarPath =
                                                (AbsoluteFilePath) appLibPath
                                                .clone();
                                        jarPath.extend(data[i]
                                                .getTargetVerString());

                                        AbsoluteFilePath tmpJarPath =
                                                (AbsoluteFilePath) appLibPath
                                                .clone();
                                        tmpJarPath.extend("upgradeCan");

                                        services.extractJar(
                                                request.getDataId(), tmpJarPath);

                                        // check for native dir all upgrade jars
                                        NodeInfo nodeInfo =
                                                services.getNodeInfo();
                                        // Built from the OS name and architecture the node reports
                                        // now, with an empty middle argument; it is compared below
                                        // with the subdirectory derived from the platform name
                                        // that markUpgradableNodes stored on the node.
                                        Platform platform = new Platform(
                                                nodeInfo.getOSName(), "",
                                                nodeInfo.getOSArch());

                                        String nativeSubDir =
                                                NodeUtils.getNativeSubDir(
                                                node.getPlatform());

                                        String nativeArchSubDir =
                                                NodeUtils.getNativeArchSubDir(
                                                platform);

                                        // When the two native subdirectory names differ and the
                                        // jar carries a directory for the reported architecture,
                                        // that directory is moved onto the name derived from the
                                        // stored platform, inside the staging directory; equal
                                        // names mean nothing moves.
                                        if (!nativeSubDir.equals(
                                                nativeArchSubDir)
                                                && data[i].hasNativeArchSubDir(
                                                nativeArchSubDir)) {
                                            // Both paths are separate new objects over the staging
                                            // directory, so extending one changes neither the
                                            // other nor tmpJarPath.
                                            AbsoluteFilePath to_dir =
                                                    new AbsoluteFilePath(
                                                    tmpJarPath.toFile());
                                            AbsoluteFilePath from_dir =
                                                    new AbsoluteFilePath(
                                                    tmpJarPath.toFile());
                                            to_dir.
                                                    extend(nativeSubDir
                                                    .toString());
                                            from_dir.
                                                    extend(nativeArchSubDir
                                                    .toString());

                                            services.move(from_dir, to_dir);
                                        }

                                        // execute post upgrade actions
                                        // if any
                                        String upgradeApp =
                                                data[i]
                                                .getUpgradeAppMainClassName();
                                        // The app runs only when the jar names a main class. The
                                        // command is built element by element, and nextElement
                                        // ends the current element.
                                        if (upgradeApp != null) {
                                            CommandLine.Builder cmdBuilder =
                                                    CommandLine.getBuilder();

                                            // homeDir is passed as a clone, so whatever the
                                            // manager does to the path cannot change homeDir,
                                            // which is used again below.
                                            mExecutionManager
											.computeAndAddJVMPath(cmdBuilder,
															(AbsoluteFilePath)
																	homeDir.
																	clone(),
															data[i],
															node);

                                            cmdBuilder.nextElement();
                                            cmdBuilder.addString(
											"-Drox_home_dir=");
                                            cmdBuilder.addPath(homeDir);

                                            cmdBuilder.nextElement();
                                            // LD and RA instances each add their own true-valued
                                            // flag property; other app types add neither.
                                            if (AppType.LD.equals(
                                                    node.getAppInstance()
											.getType())) {
                                                cmdBuilder.addString(
                                                        new StringBuffer()
                                                        .append("-Drox_is_ld=")
                                                        .append(Boolean.TRUE)
                                                        .toString());
                                            }

                                            if (AppType.RA.equals(
                                                    node.getAppInstance()
											.getType())) {
                                                cmdBuilder.addString(
                                                        new StringBuffer()
                                                        .append("-Drox_is_ra=")
                                                        .append(Boolean.TRUE)
                                                        .toString());
                                            }

                                            cmdBuilder.nextElement();
                                            cmdBuilder.addString(
                                                    new StringBuffer()
                                                    .append("-Drox_upgrade_"
													+"source_version=")
                                                    .append(
                                                    data[i].getSourceVersion())
                                                    .toString());

                                            cmdBuilder.nextElement();
                                            cmdBuilder.addString(
                                                    new StringBuffer()
                                                    .append("-Drox_upgrade_"
													+"target_version=")
                                                    .append(
                                                    data[i]
                                                    .getTargetVerString())
                                                    .toString());

                                            cmdBuilder.nextElement();
                                            mExecutionManager
											.addNodeUpgradeAppJVMArgs(
															cmdBuilder);

                                            // The classpath is only cr_bs.jar inside the staging
                                            // directory, and the main class is UpgradeBootStrap.
                                            // The upgrade app's class name is passed as an
                                            // argument after it, preceded by -verbose when debug
                                            // logging is on.
                                            cmdBuilder.addString("-classpath");
                                            cmdBuilder.nextElement();
                                            AbsoluteFilePath bootStrapPath =
                                                    (AbsoluteFilePath) tmpJarPath
                                                    .clone();
                                            bootStrapPath.extend("cr_bs.jar");
                                            cmdBuilder.addPath(bootStrapPath);
                                            cmdBuilder.nextElement();

                                            cmdBuilder
											.addString(UPGRADE_BOOTSTRAP_CLASS);
                                            cmdBuilder.nextElement();

                                            if (Logger.isDebugEnabled(this)) {
                                                cmdBuilder.addString("-verbose");
                                                cmdBuilder.nextElement();
                                            }

                                            cmdBuilder.addString(upgradeApp);
                                            cmdBuilder.nextElement();
                                            CommandLine command =
                                                    cmdBuilder.
                                                    getCommandLine();

                                            String commandString =
                                                    command.toString();

                                            if (Logger.isInfoEnabled(this)) {
                                                Logger.info(
                                                        new StringBuffer()
                                                        .append("Executing "
														+"command:")
                                                        .append(commandString)
                                                        .toString(), this);
                                            }
                                            // Runs on the node with the node-upgrade-app timeout
                                            // from the subsystem configuration.
                                            services.executeCommand(command,
                                                    mExecutionManager
                                                    .getSubsystem()
                                                    .
                                                    getConfigNodeUpgradeAppTimeout
                                                    (), true);
                                        }
                                        // The staging directory becomes the versioned directory
                                        // only after the native fix-up and the app both succeed;
                                        // any exception before this leaves the node FAILED instead
                                        // of DEPLOYED.
                                        services.move(tmpJarPath, jarPath);
                                    }
                                }
                                // Set once all of the node's jars are installed;
                                // restartDeployedNodes acts only on this state.
                                node.setState(UpgradeNodeState.DEPLOYED);
                            } catch (Exception e) {
                                if (Logger.isDebugEnabled(this)) {
                                    Logger.debug("Exception when upgrading "
									+"node",e, this);
                                }
                                if (EllebexException.isInterruptedException(e)) {
                                    throw e;
                                }
                                // An install failure marks only this node FAILED, with the
                                // exception's text, and the visit still returns true.
                                node.setState(UpgradeNodeState.FAILED);
                                node.setDetail(e.toString());
                            }
                        }
                        return true;
                    } catch (Exception e) {
                        if (Logger.isDebugEnabled(this)) {
                            Logger.debug("Exception when deploying files"
							+" to node", e, this);
                        }
                        if (EllebexException.isInterruptedException(e)) {
                            throw e;
                        }
                        // A failure while creating or sending files marks this node and each
                        // descendant that can be upgraded FAILED with the message; interrupts were
                        // rethrown above.
                        node.traversePostOrder(
								new UpgradeNodeVisitor() {
                                    public boolean visit(UpgradeNode node) {
                                        if (node.canBeUpgraded()) {
                                            node.setState(UpgradeNodeState
											.FAILED);
                                            node.setDetail(e.getMessage());
                                        }
                                        return true;
                                    }
                                });

                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Post-order walk over NOT_STARTED nodes. Each one gets a jar route from its own version to
     * this application's version, and is then either moved to IN_PROGRESS with that route stored
     * or marked FAILED with a reason message.
     */
    private void findUpgradePaths() throws Exception {
        final String targetVersion =
                mExecutionManager.getSubsystem().getApplication()
                .getRoxVersionNumber();

        final UpgradeJarFinder jarFinder =
                new UpgradeJarFinder(mExecutionManager.getUpgradeJarDir());

        getRoot().traversePostOrder(new UpgradeNodeVisitor() {
            public boolean visit(UpgradeNode node) {
                if (UpgradeNodeState.NOT_STARTED.equals(node.getState())) {
                    UpgradeFileData upgradeRoute[] = null;
                    try {
                        upgradeRoute = jarFinder.findUpgradePath(
							node.getVersion(), targetVersion);
                    } catch (IOException ioe) {
                        node.setState(UpgradeNodeState.FAILED);
                        node.setDetail(ioe.toString());
                        return true;
                    }
                    // A null route is reported as a downgrade when the target is older, e.g.
                    // target 2.0 and node 3.1 compare below zero and give INVALID_UPGRADE_VERSION,
                    // while a node at 1.5 gives NO_UPGRADE_JARS; the arguments are app name, host,
                    // node version and target.
                    if (upgradeRoute == null) {
                        node.setState(UpgradeNodeState.FAILED);

                        boolean isDowngrade =
                                (VersionComparator.INSTANCE
                                .compareVersion(targetVersion, node
                                .getVersion()) < 0);

                        node.setDetail(
                                new ROXMessage(isDowngrade
                                        ? "node.upgrade.INVALID_UPGRADE_VERSION"
                                        : "node.upgrade.NO_UPGRADE_JARS",
                                        new Object[]{
                                            node.getAppInstance()
											.getType().
                                    getApplicationName(),
								node.getHostName(),
								node.getVersion(),
								targetVersion}).
								getMessageString());
                    } else {
                        // Check platform's support and required patches

                        try {

                            // Nodes on the old upgrade API take their route without the platform
                            // and patch checks.
                            if (UpgradeEnvironmentDependencies
                                    .willUseOldUpgradeAPI(
									node.getVersion())) {
                                node.setUpgradeJars(upgradeRoute);
                                node.setState(UpgradeNodeState.IN_PROGRESS);
                            } else {
                                UpgradeServices service = getService(
                                        node.getAppInstance());
                                // Both checks run before either result is tested. An unsupported
                                // platform is reported ahead of missing patches when both fail.
                                String platformsDesupported =
                                        UpgradeTaskUtil
                                        .checkPlatformSupport(
										upgradeRoute, service);

                                String missingPatchesFile =
                                        UpgradeTaskUtil.checkMissingPatches(
										upgradeRoute, service);

                                if (platformsDesupported != null) {
                                    node.setState(UpgradeNodeState.FAILED);
                                    node.setDetail(
                                            new ROXMessage(
                                                    "node.upgrade"
													+".NODE_PLATFORM_NOT_"
													+"SUPPORTED",
                                                    new Object[]{
                                                        node.getHostName(),
                                                        platformsDesupported})
                                            .getMessageString());
                                } else if (missingPatchesFile != null) {
                                    node.setState(UpgradeNodeState.FAILED);
                                    node.setDetail(
                                            new ROXMessage(
                                                    "node.upgrade"
													+".NODE_REQUIRED_"
													+"PATCHES_MISSING",
                                                    new Object[]{
                                                        node.getHostName(),
                                                        missingPatchesFile})
                                            .getMessageString());
                                } else {
                                    node.setUpgradeJars(upgradeRoute);
                                    node.setState(UpgradeNodeState.IN_PROGRESS);
                                }
                            }
                        } catch (Exception e) {
                            // Any error from the service lookup or the checks fails only this
                            // node.
                            node.setState(UpgradeNodeState.FAILED);
                            node.setDetail(e.toString());
                        }
                    }

                }
                return true;
            }
        });
    }

    private void trimUpgradedNodes() throws Exception {
        // Holds the same root lock as computeTaskStatus, so a status read never traverses the tree
        // while nodes are being detached.
        synchronized (getRoot()) {
            trimUpgradedChildren(getRoot());
        }
    }

    /**
     * Children are trimmed first, so the hasChildren test on a node sees its subtree after
     * trimming. A leaf in state UPGRADED is detached from its parent.
     */
    private void trimUpgradedChildren(UpgradeNode node) {
        UpgradeNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            trimUpgradedChildren(children[i]);
        }

        if (!node.hasChildren() && UpgradeNodeState.UPGRADED.equals(node
				.getState())) {
            node.setParent(null);
        }
    }

    /**
     * Pre-order walk that skips the root and asks each node over RPC for its application version
     * and platform name, then stores them on the node. A node whose version needs upgrading
     * becomes NOT_STARTED, is reported and is added to the set; otherwise it becomes UPGRADED. A
     * query failure marks that node and its whole subtree FAILED and reported, and returns false;
     * interrupts propagate.
     */
    private HashSet markUpgradableNodes() throws Exception {
        final HashSet upgradableNodes = new HashSet();

        getRoot().traversePreOrder(new UpgradeNodeVisitor() {
            public boolean visit(UpgradeNode node) throws Exception {
                try {
                    if (node.getParent() == null) {
                        // Skip root
                        return true;
                    }

                    UpgradeServices service = getService(node.getAppInstance());

                    node.setVersion(service.getApplicationVersion());
                    node.setPlatform(service.getPlatformName());

                    if (UpgradeExecutionManager.needsUpgrade(mExecutionManager
                            .getSubsystem().getApplication(),
                            node.getVersion())) {

                        node.setState(UpgradeNodeState.NOT_STARTED);
                        // In this class only nodes that need upgrading and nodes that fail here
                        // get reportStatus set, so computeTaskStatus leaves out nodes found
                        // already upgraded.
                        node.setReportStatus(true);
                        upgradableNodes.add(node);
                    } else {
                        node.setState(UpgradeNodeState.UPGRADED);
                    }
                    return true;
                } catch (Exception e) {
                    if (EllebexException.isInterruptedException(e)) {
                        throw e;
                    }
                    node.traversePostOrder(new UpgradeNodeVisitor() {
                        public boolean visit(UpgradeNode node) {
                            node.setReportStatus(true);
                            node.setState(UpgradeNodeState.FAILED);
                            node.setDetail(e.getMessage());
                            return true;
                        }
                    });

                    return false;
                }
            }
        });

        return upgradableNodes;
    }

    /**
     * Sends an asynchronous ping to each node that has no children. Transport, host-not-found and
     * other errors are ignored; only interrupts propagate.
     */
    private void pingAllLeaves() throws Exception {
        final TransportControl control = mExecutionManager.getSubsystem()
                .getApplication().
                getNetSubsystem().getTransport().getControl();

        getRoot().traversePostOrder(new UpgradeNodeVisitor() {
            public boolean visit(UpgradeNode node) throws Exception {
                if (!node.hasChildren()) {
                    try {
                        control.pingAsync(node.getAppInstance()
								.getRoxAddress());
                    } catch (TransportException ignored) {
                    } catch (HostNotFound ignored) {
                    } catch (Exception e) {
                        if (EllebexException.isInterruptedException(e)) {
                            throw e;
                        }
                    }
                }
                return true;
            }
        });
    }


    /**
     * Services come from the manager. An RPCException thrown here is caught by the per-node
     * handlers of the phases above.
     */
    private UpgradeServices getService(AppInstance app) throws RPCException {
        return mExecutionManager.getService(app);
    }


    protected UpgradeTask(UpgradeExecutionManager manager,
                          UpgradeNode root, UpgradeTaskID taskID)
    {
        // The thread context is named by the task ID string, under the shared top-level context.
        super(taskID.toString(), TOP_LEVEL_CONTEXT);
        mTaskID = taskID;
        mRoot = root;
        mExecutionManager = manager;
    }

    private UpgradeNode getRoot() {
        return mRoot;
    }

    UpgradeTaskID getTaskID() {
        return mTaskID;
    }

    boolean isTaskAborted() {
        return mIsTaskAborted;
    }

    Exception getFailure() {
        return mFailure;
    }

    void setTaskAborted() {
        mIsTaskAborted = true;
    }

    /**
     * Replaces any earlier detail with the exception's text.
     */
    private void setFailure(Exception e) {
        mFailure = e;
        setDetail(e.toString());
    }

    /**
     * The end time is set together with COMPLETED, so getEndTime returns null until then.
     */
    private void setComplete() {
        setTaskState(UpgradeTaskState.COMPLETED);
        mEndTime = new Date();
    }

    String getDetail() {
        return mDetail;
    }

    private void setDetail(String detail) {
        mDetail = detail;
    }

    /**
     * Null until safeRun starts.
     */
    Date getStartTime() {
        return mStartTime;
    }

    Date getEndTime() {
        return mEndTime;
    }

    UpgradeTaskState getTaskState() {
        return mTaskState;
    }

    private void setTaskState(UpgradeTaskState taskState) {
        mTaskState = taskState;
        if (Logger.isDebugEnabled(this)) {
            Logger.debug(new StringBuffer()
                    .append("Setting upgrade task state:")
                    .append(taskState)
                    .toString(), this);
        }
    }

    /**
     * Runs the flow check before moving on to the next step.
     */
    protected void runningNextStep() throws Exception {
        testFlow();
    }

    private void logUpgradeTree() {
        if (Logger.isDebugEnabled(this)) {
            try {
                getRoot().traversePreOrder(new UpgradeNodeVisitor() {
                    public boolean visit(UpgradeNode node) {
                        Logger.debug(node.toString(), this);
                        return true;
                    }
                });
            } catch (Exception e) {
                if (Logger.isErrorEnabled(this)) {
                    Logger.error("Error logging upgrade tree:", e, this);
                }
            }
        }
    }

    /**
     * Collects a status for each node with reportStatus set, while holding the root lock. A
     * traversal error is logged and whatever was collected so far is returned.
     */
    UpgradeTaskStatus computeTaskStatus() {

        final UpgradeTaskStatus status = new UpgradeTaskStatus(this);

        synchronized (getRoot()) {
            try {
                getRoot().traversePreOrder(new UpgradeNodeVisitor() {
                    public boolean visit(UpgradeNode node) throws Exception {
                        if (node.isReportStatus()) {
                            status.addStatus(node.getStatus());
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                Logger.error("Error computing status", e, this);
            }
        }

        return status;
    }


    private UpgradeNode mRoot;

    private UpgradeTaskID mTaskID;

    /**
     * safeRun never sets this first state, so the task reports FIND_UPGRADE_NODES from creation
     * until it reaches the package-finding phase.
     */
    private UpgradeTaskState mTaskState = UpgradeTaskState.FIND_UPGRADE_NODES;

    /**
     * Set only through setTaskAborted, which safeRun calls when an interrupt ends the task.
     */
    private boolean mIsTaskAborted;

    private Exception mFailure;

    private String mDetail;

    private Date mStartTime;

    private Date mEndTime;

    private UpgradeExecutionManager mExecutionManager;

    private static final Context TOP_LEVEL_CONTEXT =
            new Context("UpgradeTask");

    /**
     * Relative to the node's home directory: the new-API install location.
     */
    private static final String[] APP_LIB_SUB_PATH = { "lib", "upgrade" };

    /**
     * Goes up one level from the home directory into a sibling common directory: the old-API
     * install location.
     */
    private static final String[] COMMON_LIB_SUB_PATH =
            { "..", "common", "lib", "upgrade" };

    /**
     * Main class of every post-upgrade app command line.
     */
    private static final String UPGRADE_BOOTSTRAP_CLASS =
            UpgradeBootStrap.class.getName();


}

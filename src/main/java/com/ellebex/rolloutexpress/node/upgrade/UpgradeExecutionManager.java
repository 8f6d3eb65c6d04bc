package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.ft.FileTransferException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.node.NodeAdminSubsystem;
import com.ellebex.rolloutexpress.node.NodeUtils;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiAppInstanceQuery;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The ExecutionManager takes care of dealing with upgrade task issues to
 * start task, or abort tasks. It dispatches the NodeUpgradeTasks at the
 * subsystem's task manager. Initializes the file transfer handler, generates
 * dataIds for deploy files. Also interacts with the subsystem for maintaining
 * task histories.
 *
 */
public class UpgradeExecutionManager {

    /**
     * The two parts of the data id long.
     */
    private long mDataId1 = 0;
    /**
     * Together with mDataId1 this forms a two-part counter. It starts at (0, 0), so the first id
     * handed out is (0, 1).
     */
    private long mDataId2 = 0;

    /**
     * A hash set of active data ids.
     */
    private HashSet mActiveIDSet = new HashSet();

    /**
     *  The directory where deploy jar files are downloaded.
     */
    private File mUpgradeJarDir = null;

    /**
     *  The bootid for this servlet.
     */
    private final ServerBootID mBootID = ServerBootID.generateServerBootID();

    /**
     * A reference to the subsystem.
     */
    private NodeAdminSubsystem mSubsystem;

    /**
     * A reference to the file transfer handler
     */
    private UpgradeFileTransferHandler mTransferHandler;

    /**
     * Variable to indicate that an upgrade nodetask is running for entire network.
     */
    private volatile UpgradeTaskID mUpgradeEntireNetwork;

    /**
     * A hashmap of upgradetasks and their status histories.
     */
    private HashMap mUpgradeTasks = new HashMap();
    /**
     * Statuses of finished tasks, oldest first. It is capped at mMaxUpgradeTaskHistory entries and
     * guarded by the mUpgradeTasks monitor, not its own.
     */
    private LinkedList mUpgradeTaskHistory = new LinkedList();

    /**
     * A hashset of locked nodes
     */
    private HashSet mLockedNodes = new HashSet();

    /**
     * The max size to keep around for upgradetask histories.
     */
    private final int mMaxUpgradeTaskHistory;

    /**
     * The config variable for the number of seconds to wait after
     * performing an upgrade, to restart a node.
     */
    final int mNodeRestartSeconds;

    /**
     * Reference to the RoRexec/jre/bin/java script
     */
    private static final String[] COMMON_JRE_SUB_PATH = {
            "..", "common", "jre", "bin", "java"
    };

    /**
     * reference to the app/jvm/jre/bin/java script on Unix. This is the path passed
     * in to the system service executable. This path gets verified of existence, in the
     * executeUpgradeCommand method.
     */
    private static final String[] APP_JRE_SUB_PATH_UNIX = {
            "jvm", "jre", "bin", "java"
    };

    /**
     * reference to the app/jvm/jre/bin/java script on Windows. This is the path passed
     * in to the system service executable. This path gets verified of existence, in the
     * executeUpgradeCommand method.
     */
    private static final String[] APP_JRE_SUB_PATH_WIN = {
            "jvm", "jre", "bin", "java.cmd"
    };

    /**
     * Reference to the RoRexec/jvm/jre/bin/java script
     */
    private static final String[] APP_JRE_TMP_SUB_PATH = {
            "bin", "java"
    };

    /**
     * Constructor.
     *
     * @param subsystem - NodeAdminSubsystem.
     * @param upgradeWorkDir - work directory for upgrade stuff.
     * @throws FileTransferException.
     * @throws ConfigurationException.
     */
    public UpgradeExecutionManager(NodeAdminSubsystem subsystem,
            File upgradeWorkDir)
            throws FileTransferException, ConfigurationException {

        // The handler is registered with the file transfer manager before the config values are
        // read.
        mSubsystem = subsystem;
        mTransferHandler = new UpgradeFileTransferHandler(upgradeWorkDir);
        subsystem.getApplication().getNetSubsystem().getFTManager().
                registerHandler(mTransferHandler);
        mMaxUpgradeTaskHistory = subsystem.getConfigMaxUpgradeTaskHistory();
        mNodeRestartSeconds = subsystem.getConfigNodeRestartSeconds();
        // Deploy jars live in the parent of the upgrade work directory, not in the work directory
        // itself.
        mUpgradeJarDir = upgradeWorkDir.getParentFile();

    }

    /**
     * Determines whether a single application that is being pointed to by
     * appID needs to be upgraded.
     *
     * @param  appID - A AppInstanceID
     * @return boolean - true if node's version is not current Ms version.
     * @exception UpgradeServiceException if the AppInstance cannot be determined
     *            or the UpgradeServices RPC interface fails.
     */
    public final boolean needsUpgrade(AppInstanceID appID)
            throws UpgradeServiceException {

        try {

            // The version comes from the remote node over RPC. It is compared with the version of
            // the application running this manager.
            String version = getService(appID).getApplicationVersion();

            return needsUpgrade(mSubsystem.getApplication(), version);

        } catch (RPCException ex) {
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.ERR_CHECK_UPGRADE",
                    appID.toString()), ex);
        } catch (PersistenceManagerException ex2) {
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.ERR_CHECK_UPGRADE",
                    appID.toString()), ex2);
        }
    }

    /**
     * Upgrades a single application that is being pointed to by the
     * appID. Dispatches upgradetask at the NodeAdminSubsystem for processing.
     *
     * @param  appID - A AppInstanceID
     * @return UpgradeTaskID - a task id representing the status of this request.
     * @exception UpgradeServiceException if the upgradetask cannot be dispatched.
     */
    public final synchronized UpgradeTaskID upgradeNode(AppInstanceID appID)
            throws UpgradeServiceException {

        checkIfUpgradingEntireNetwork();

        UpgradeNode childNode = null;
        AppInstance app = null;
        UpgradeNode node = null;
        UpgradeTask task = null;

        try {

            // This walks upward from the requested node through each parent id, building one
            // UpgradeNode per level. The loop ends when an instance has no parent, so on exit node
            // is the topmost ancestor. The resulting tree is a single chain from that ancestor
            // down to the requested node.
            while (appID != null) {

                app = appID.getByIDQuery().select();
                node = new UpgradeNode(app);

                // The node built on the previous pass is one level lower, so it becomes a child of
                // this one.
                if (childNode != null) {
                    childNode.setParent(node);
                }

                childNode = node;
                appID = app.getParentID();
            }

            // The task is built from the top of the chain, which is the ancestor, not the
            // requested node.
            task = createUpgradeTask(node);

            mSubsystem.startSubsystemTask(task);

        } catch (Exception ex) {
            if (task != null) {
                synchronized (mUpgradeTasks) {
                    mUpgradeTasks.remove(task.getTaskID());
                }
            }
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.ERR_UPGRADING_NODES"), ex);
        }

        return task.getTaskID();
    }

    /**
     * Upgrades multiple nodes in the network identified by appIDs.
     *
     * @param appIDs the array of instance ids of the nodes to be upgraded.
     * @return the task id of the long running task spawned
     * @throws UpgradeServiceException.
     */
    public final synchronized UpgradeTaskID upgradeMultipleNodes(AppInstanceID[] appIDs) throws UpgradeServiceException {
        checkIfUpgradingEntireNetwork();
        UpgradeNode root = null;
        UpgradeTask task = null;

        try {

            // The whole network is built first and then pruned. This keeps the ancestors of every
            // requested node in the tree.
            root = fetchEntireNetwork();

            // Duplicate ids collapse here. Ids that match no node in the network have no effect.
            HashSet appIDSet = new HashSet(Arrays.asList(appIDs));

            filterNodes(root, appIDSet);

            task = createUpgradeTask(root);

            mSubsystem.startSubsystemTask(task);

        }
        catch (Exception e) {
            if (task != null) {
                synchronized (mUpgradeTasks) {
                    mUpgradeTasks.remove(task.getTaskID());
                }
            }
            throw new UpgradeServiceException(new ROXMessage("node.upgrade.ERR_UPGRADING_ENTIRE_NETWORK"), e);
        }

        return task.getTaskID();
    }

    /**
     * Prunes the tree represented by the root to contain only thode upgrade nodes
     * that are contained in the hashset of appIDs. This works thus: since the
     * entire network assumption is not applied and entire network is fetched,
     * a tree is constructed. This private method prunes the tree to contain
     * only nodes that were part of the input appIDSet array, and their corresponding
     * ancestors.
     *
     * @param node the root of the tree.
     * @param appIDSet the set of nodes that should be part of the upgrade.
     */
    private void filterNodes(UpgradeNode node, HashSet appIDSet) {
        // Children are filtered before this node is tested. A parent whose children were all
        // pruned is then judged as a leaf itself.
        UpgradeNode[] children = node.getChildren();
        for(int i = 0; i < children.length; i++) {
            filterNodes(children[i], appIDSet);
        }
        // A node stays if it has remaining children or was requested. So every requested node
        // keeps its full chain of ancestors.
        if(!node.hasChildren() && !appIDSet.contains(node.getAppInstance().getID())) {
            node.setParent(null);
        }
    }

    /**
     * Upgrades the entire network, provided that there are no other
     * upgrade requests running concurrently. Even if there are no
     * new upgrades that have arrived, if they are already being running
     * for entire network, upgrade will not be allowed.
     *
     * @return UpgradeTaskID the task id representing the status of this
     * request.
     * @throws UpgradeServiceException if primary fetched to restart
     * system cannot be found or if upgrade is currently on its way
     * for the entire network.
     */
    public final synchronized UpgradeTaskID upgradeEntireNetwork()
            throws UpgradeServiceException {

        // Callers of this and the other upgrade entry points hold this object's monitor. The check
        // and the later assignment of mUpgradeEntireNetwork therefore cannot interleave between
        // them.
        checkIfUpgradingEntireNetwork();

        UpgradeNode root = null;
        UpgradeTask task = null;

        try {
            //if not allowed, throws exception.

            root = fetchEntireNetwork();

            task = createUpgradeTask(root);

            // The id is recorded before the task starts. If the task finished before this line,
            // taskCompleted would find no match and the flag would stay set, blocking every later
            // upgrade.
            mUpgradeEntireNetwork = task.getTaskID();

            mSubsystem.startSubsystemTask(task);

        } catch (Exception ex) {
            if (task != null) {
                synchronized (mUpgradeTasks) {
                    mUpgradeTasks.remove(task.getTaskID());
                    if (task.getTaskID().equals(mUpgradeEntireNetwork)) {
                        mUpgradeEntireNetwork = null;
                    }
                }
            }
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.ERR_UPGRADING_ENTIRE_NETWORK"), ex);
        }

        return task.getTaskID();
    }

    /**
     * Returns the overall upgrade task status for a particular
     * task id.
     *
     * @param taskID - the UpgradeTaskID for which the status is queried.
     * @return UpgradeTaskStatus the task status for an upgrade Task ID.
     * @throws UpgradeServiceException if the call to get status of
     * an unknown taskid is made. Or if the task status not found
     * for a task id.
     */
    public UpgradeTaskStatus getUpgradeTaskStatus(UpgradeTaskID taskID)
            throws UpgradeServiceException {

        UpgradeTask task;

        // Active tasks are checked first, then the history. A task is removed from mUpgradeTasks
        // in the same locked block that adds its status to the history, so a finished task is
        // found in one or the other.
        synchronized (mUpgradeTasks) {

            task = (UpgradeTask) mUpgradeTasks.get(taskID);
            if (task == null) {
                //try the history
                Iterator iter = mUpgradeTaskHistory.iterator();
                UpgradeTaskStatus taskStatus;
                while (iter.hasNext()) {

                    taskStatus = (UpgradeTaskStatus) iter.next();
                    if (taskID.equals(taskStatus.getTaskID())) {
                        return taskStatus;
                    }
                }
            }
        }

        // The id is in neither the active tasks nor the retained history. This also covers
        // finished tasks already evicted from the history.
        if (task == null) {
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.ERR_UNKNOWN_TASK_FOR_STATUS",
                    taskID.toString()));
        }

        // Status is computed outside the lock so a slow task does not block other callers.
        return task.computeTaskStatus();
    }

    /**
     * Returns the vector of upgrade task summaries
     * for all active upgrade tasks that are running, as
     * well as for the history.
     *
     * @return UpgradeTaskSumary [] - for all upgrade tasks
     * @throws UpgradeServiceException
     */
    public UpgradeTaskSummary[] getAllUpgradeTaskSummary() 
                throws UpgradeServiceException {
        
        Vector vTaskSummary = new Vector();  
        UpgradeTaskSummary[] allTaskSummary = null;
            
        //make copy of all the upgradeTasks and upgradeTaskHistory in synchronized block
        UpgradeTask[] currentTask;   
        UpgradeTaskStatus[] historyTaskStatus;         
           
        int count = 0;
        // The active tasks and history are copied under the lock. Statuses and summaries are
        // computed from the copies after it is released.
        synchronized(mUpgradeTasks) {            
            currentTask = new UpgradeTask[mUpgradeTasks.size()];
            historyTaskStatus = new UpgradeTaskStatus[mUpgradeTaskHistory.size()];
            
            //process for current tasks
            //make copy of all the currentTasks in the array
            Iterator iterCurrent = mUpgradeTasks.values().iterator();
    
            while (iterCurrent.hasNext()) {
               currentTask[count++] = (UpgradeTask) iterCurrent.next();
            }
            
            //process for history
            //make a copy of the upfrade task status in the array
            count = 0;
            if(null != mUpgradeTaskHistory) {
                Iterator iterHistory = mUpgradeTaskHistory.iterator();
                while(iterHistory.hasNext()) {
                    historyTaskStatus[count++] = (UpgradeTaskStatus)iterHistory.next();
                }
            }                
        }
        
        //iterate on the array which stores the copy of currenttask status      
        UpgradeTaskStatus currentTaskStatus = null;
        UpgradeTaskSummary currentTaskSummary = null;
        
        // Active tasks come first, in HashMap iteration order, which is unspecified. History
        // entries follow, oldest first.
        for(int i = 0; i < currentTask.length; i++) {
            
            currentTaskStatus = currentTask[i].computeTaskStatus();
            currentTaskSummary = currentTaskStatus.computeUpgradeTaskSummary();                       
            vTaskSummary.addElement(currentTaskSummary);
        }
            
        //Iterate on the array which stores the copy of the upgradetaskstatus
        UpgradeTaskSummary historyTaskSummary = null;
        for(int j = 0; j < historyTaskStatus.length; j++) {              
            historyTaskSummary = historyTaskStatus[j].computeUpgradeTaskSummary();
            vTaskSummary.addElement(historyTaskSummary);                
        }
            
        allTaskSummary = new UpgradeTaskSummary[vTaskSummary.size()];
        vTaskSummary.copyInto(allTaskSummary);                  

        return allTaskSummary;
    }    

    /**
     * Attempts to abort an upgrade task.
     *
     * @param taskID - the UpgradeTaskID.
     * @throws UpgradeServiceExcpetion if an upgrade task is not possible
     * for the taskId passed in. This tends to happen when the task has
     * completed or there is no task running for task ID.
     */
    public final void abortTask(UpgradeTaskID taskID)
            throws UpgradeServiceException {

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Aborting task:" + taskID, this);
        }

        UpgradeTask task;

        synchronized (mUpgradeTasks) {

            // Only the lookup is locked. Stopping the task happens outside the lock.
            task = (UpgradeTask) mUpgradeTasks.get(taskID);
        }

        if (task == null) {
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.ERR_UNKNOWN_TASK_FOR_ABORT",
                    taskID.toString()));
        }

        // The subsystem knows the task by the string form of its id. A false return means it had
        // no such running task.
        if (!mSubsystem.stopSubsystemTask(taskID.toString())) {
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.ERR_UNKNOWN_TASK_FOR_ABORT",
                    taskID.toString()));
        }

        // The task is marked aborted only after the subsystem confirmed the stop.
        task.setTaskAborted();
    }

    /**
     * Fetches the tree like structure of all the upgrade nodes in the network.
     *
     * @return UpgradeNode the root of the tree.
     * @throws UpgradeServiceException, PersistenceManagerException, RPCException.
     */
    UpgradeNode fetchEntireNetwork()
            throws UpgradeServiceException, PersistenceManagerException,
            RPCException {

        //the whole idea is to go bottom-up
        AppInstance[] all = MultiAppInstanceQuery.all().select();

        AppInstance o = null;
        UpgradeNode root = null,
                node = null,
                child = null;

        Hashtable parents = new Hashtable();


        // This is a single pass in any order. A table keyed by instance id holds either the
        // parent's UpgradeNode, once that parent is seen, or a Vector of children still waiting
        // for it.
        for (int i = 0; i < all.length; i++) {

            o = all[i];
            node = new UpgradeNode(o);

            // If several MS instances exist, the last one seen becomes the root.
            if (AppType.MS.equals(o.getType())) {
                root = node;
            }

            //do for Master Distributor and Local Distributor
            if (AppType.MS.equals(o.getType()) || AppType.LD.equals(o.getType())) {
                // MS and LD nodes can be parents. Any children that arrived earlier are adopted
                // now.
                Object obj = parents.get(o.getID());
                if (obj == null) {
                    parents.put(o.getID(), node);
                } else {
                    Vector vec = (Vector) obj;
                    for (Enumeration e = vec.elements(); e.hasMoreElements();) {
                        child = (UpgradeNode) e.nextElement();
                        child.setParent(node);
                    }
                    // The waiting list is replaced by the node, so children seen later link to it
                    // directly.
                    parents.put(o.getID(), node);
                }
            }

            // RA and LD nodes have a parent. An LD passes through both branches, acting as a child
            // of its parent and a parent of its own children.
            if (AppType.RA.equals(o.getType()) || AppType.LD.equals(o.getType())) {
                Object obj = parents.get(o.getParentID());
                if (obj == null) {
                    Vector vec = new Vector();
                    vec.add(node);
                    parents.put(o.getParentID(), vec);
                } else if (obj instanceof Vector) {
                    ((Vector) obj).add(node);
                } else {
                    // The parent was already seen, so the link is made immediately.
                    node.setParent((UpgradeNode) obj);
                }
            }
        }

        // Without an MS there is no root for the tree.
        if (root == null) {
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.NO_MASTER_SERVER_FOUND"));
        }

        Enumeration iter = parents.keys();
        AppInstanceID appID = null;

        // Any Vector left means a group of children whose parent id never appeared as an MS or LD.
        // Only the first child of the first such group found is named in the error.
        while (iter.hasMoreElements()) {
            appID = (AppInstanceID) iter.nextElement();
            Object children = parents.get(appID);
            if (children instanceof Vector) {
                node = (UpgradeNode) ((Vector) children).get(0);
                throw new UpgradeServiceException(new ROXMessage(
                        "node.upgrade.PARENT_MISSING",
                        node.getAppInstance().getType().getApplicationName(),
                        node.getHostName()));
            }
        }

        return root;
    }

    /**
     * Returns the upgrade jar directory.
     *
     * @return File - the upgrade jar file.
     */
    File getUpgradeJarDir() {
        return mUpgradeJarDir;
    }

    /**
     * Creates an upgrade task and returns it.
     *
     * @param root the root of upgradenode tree which specifies what and how
     * extensively to upgrade.
     * @return the newly created upgradetask
     * @throws Exception
     */
    private UpgradeTask createUpgradeTask(UpgradeNode root) throws Exception {

        // The task is registered in mUpgradeTasks before the caller starts it. Status and abort
        // calls can therefore find it as soon as the id is returned.
        UpgradeTaskID taskID = UpgradeTaskID.generateID();

        UpgradeTask task = instantiateUpgradeTask(root, taskID);

        synchronized (mUpgradeTasks) {
            mUpgradeTasks.put(task.getTaskID(), task);
        }
        return task;
    }

    /**
     * Instantiates the upgrade task.
     *
     * @param root the root of upgradenode tree which specifies what and how
     * extensively to upgrade.
     * @param taskID the taskid for the upgrade task.
     */
    protected UpgradeTask instantiateUpgradeTask(UpgradeNode root,
            UpgradeTaskID taskID) {
        return new UpgradeTask(this, root, taskID);
    }

    /**
     * This method is called iff an upgrade succeeded for that UpgradeTask.
     * The subsystem is then notified of the same.
     *
     * taskCompleted means it did not error
     *
     * @param task - the upgradetask just completed.
     */
    final void taskCompleted(UpgradeTask task) {

        synchronized (mUpgradeTasks) {
            //reset for upgrade items.
            mUpgradeTasks.remove(task.getTaskID());
            // Only upgradeEntireNetwork sets this field, so the block on other upgrades lifts only
            // when that task completes.
            if (task.getTaskID().equals(mUpgradeEntireNetwork)) {
                mUpgradeEntireNetwork = null;
            }

            //add to task history.
            mUpgradeTaskHistory.addLast(task.computeTaskStatus());

            //check whether task history needs removing.
            if (mUpgradeTaskHistory.size() > mMaxUpgradeTaskHistory) {
                // One entry is added per call, so removing one keeps the size at most the maximum.
                // For example, with a maximum of 10, the 11th completion drops the oldest entry.
                mUpgradeTaskHistory.removeFirst();
            }
        }

        // The subsystem is told outside the lock, by the task name rather than by its id.
        mSubsystem.subsystemTaskComplete(task.getName());
    }

    /**
     * Instantiate the RPC client side stub, to make the RPC call.
     *
     * @param appInstance - the application instance.
     * @return UpgradeServices - the upgrade service client side stub.
     * @throws RPCException
     */
    private UpgradeServices getService(AppInstanceID appInstance)
            throws RPCException, PersistenceManagerException {

        AppInstance app = appInstance.getByIDQuery().select();

        return getService(app);
    }

    /**
     * Throws an upgrade exception if an upgrade is currently running for the
     * entire network.
     *
     * @throws UpgradeServiceException.
     */
    private void checkIfUpgradingEntireNetwork() throws UpgradeServiceException {

        // This is read without the mUpgradeTasks lock; the field is volatile, so a clear made
        // by a task thread is seen here. Callers hold this object's monitor.
        UpgradeTaskID networkTaskID = mUpgradeEntireNetwork;
        if (networkTaskID != null) {
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.UPGRADING_ENTIRE_NETWORK",
                    networkTaskID.toString()));
        }
    }
    
    /**
     * Gets a reference to the UpgradeService given an application.
     * 
     * @param app the application instance whose upgrade service is to be
     *            returned
     * @return a reference to the upgrades ervice interface
     * @throws RPCException
     */
    UpgradeServices getService(AppInstance app) throws RPCException {
        
        // The RPC proxy is addressed by the instance's RoxAddress.
        return (UpgradeServices) 
            mSubsystem.getApplication().getNetSubsystem().getRPC().
            getService(app.getRoxAddress(), 
            UpgradeServices.class);  
    }

    /**
     * The download log file command. The log file is downloaded for
     * appID. If the appinstance corresponding to the appID is the
     * primary server, then the logfile is downloaded locally through the local property
     * setting of the app ms log file location, else the data is transferred from the remote
     * agent/distributor. Note, that the outputstream will be closed at the end of this call.
     * There is NO need to close it at the client side.
     *
     * @param  appID - The appID for which logfile is needed.
     * @param  destination - the outputstream.
     * @exception UpgradeServiceException.
     */
    public final void downloadLogFile(AppInstanceID appID,
            OutputStream destination)
            throws UpgradeServiceException {

        RoxAddress addr = null;

        FileAssociationRequest request = null;

        File tempFile = null;

        FileOutputStream fos = null;
        FileInputStream fis = null;

        String appName = "";

        try {

            AppInstance app = appID.getByIDQuery().select();
            // appName is used only in the error message. It stays empty for types other than RA,
            // LD and MS.
            if (AppType.RA.equals(app.getType())) {

                appName = Application.getSubclassName(com.ellebex.rolloutexpress.Agent.class);

            }

            if (AppType.LD.equals(app.getType())) {

                appName = Application.getSubclassName(com.ellebex.rolloutexpress.Distributor.class);
            }

            if (AppType.MS.equals(app.getType())) {

                appName = Application.getSubclassName(com.ellebex.rolloutexpress.Server.class);
            }

            // The MS log is read directly from the local configured location, with no transfer or
            // data id.
            if (AppType.MS.equals(app.getType())) {
                //create input stream locally.
                fis = new FileInputStream(
                        getSubsystem().getConfigLogFileLocation());

            } else {//remote agent or distributor

                addr = app.getRoxAddress();
                // The data id must be registered before the remote side is asked to prepare the
                // file. It is expired in the finally block whatever the outcome.
                request = generateDataId();

                UpgradeServices service = getService(appID);
                service.prepareLogFileForDownload(request);

                // deleteOnExit is a fallback. The file is deleted explicitly in the finally block.
                tempFile = File.createTempFile("download", ".log");
                tempFile.deleteOnExit();

                fos = new FileOutputStream(tempFile);

                // The transfer writes the whole remote log into the temp file before it is read
                // back.
                mTransferHandler.getFile(addr, fos, request.getDataId());

                fos = null; //set it to null;
                fis = new FileInputStream(tempFile);

            }

            byte[] buffer = new byte[1024];
            int len = -1;

            while(true) {
                
                len = fis.read(buffer);

                if(len < 0) { //end of file
                
                    // The caller's stream is closed on success and nulled, so the finally block
                    // does not close it a second time. On any failure the finally block closes it
                    // instead. Either way the caller never has to close it.
                    destination.close();
                    destination = null;
                    break;
                }

                destination.write(buffer, 0, len);
            }
        } catch (Exception ex) {
            throw new UpgradeServiceException(
                    new ROXMessage("node.upgrade.ERR_DOWNLOAD_LOG_FILE", appName), ex);
        } finally {

            // Expiring the id removes it from the active set sent with later file association
            // requests.
            if (request != null) {
                expireId(request.getDataId());
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                    /*ignored*/ }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                    /*ignored*/ }
            }

            // The temp file is deleted only after fis, which reads it, has been closed.
            if (tempFile != null) {
                tempFile.delete();
            }

            if (destination != null) {
                try {
                    destination.close();
                } catch (IOException ignore) {
                    /*ignored*/ }
            }
        }
    }

    /**
     * Returns the upgrade file transfer handler.
     *
     * @return UpgradeFileTransferHandler - the file transfer handler
     */
    UpgradeFileTransferHandler getTransferHandler() {
        return mTransferHandler;
    }

    /**
     * Generates DataIds for every upgrade file that will be deployed for
     * for this UpgradeTask.
     *
     * @param root - the root of the upgrade node tree.
     * @return HashMap - key being UpgradeFileData and value is the
     * FileAssociationRequest.
     */
    final HashMap assignDataIds(UpgradeNode root) {

        HashMap requests = new HashMap();
        FileAssociationRequest request;
        UpgradeFileData[] deployFiles;


        // One fresh data id is generated per deploy file, keyed by the file. Every id stays active
        // until expireAssignedDataIds is called with this map.
        deployFiles = root.getDeployFiles();
        for (int i = 0; i < deployFiles.length; i++) {
            request = generateDataId();
            requests.put(deployFiles[i], request);
        }

        return requests;
    }

    /**
     * Expires ids that were assigned ids for this upgrade task.
     *
     * @param HashMap requests - values expected to be instanceof FileAssociationRequest.
     */
    final void expireAssignedDataIds(HashMap requests) {

        // A null map is accepted, so a failed or partial setup can call this unconditionally.
        if (requests != null) {
            for (Iterator iter = requests.values().iterator();
                    iter.hasNext();) {

                expireId(((FileAssociationRequest) iter.next()).getDataId());
            }
        }
    }

    /**
     * Generates a data id and the list of active ids an returns them in a file
     * association request.
     *
     * @return FileAssociationRequest
     */
    private FileAssociationRequest generateDataId() {
        synchronized (mActiveIDSet) {
            // This is a carry-based increment. mDataId2 counts from 1 to Long.MAX_VALUE, then
            // carries into mDataId1 and resets to 1. For example, (0, MAX) becomes (1, 1).
            if (mDataId1 == Long.MAX_VALUE) {
                if (mDataId2 == Long.MAX_VALUE) {
                    // Both parts are exhausted, so the counter wraps to (0, 1). mDataId2 is never
                    // 0 after the first call.
                    mDataId1 = 0;
                    mDataId2 = 1;
                } else {
                    mDataId2++;
                }
            } else if (mDataId2 == Long.MAX_VALUE) {
                // mDataId2 is at its maximum, so the carry goes into mDataId1 and mDataId2
                // restarts at 1.
                mDataId1++;
                mDataId2 = 1;
            } else {
                mDataId2++;
            }

            DataId id = new DataId(mDataId1, mDataId2);
            // The new id is added before the active set is copied, so the request always lists its
            // own id.
            mActiveIDSet.add(id);

            // getActiveIdSet takes the same monitor again. Java monitors are reentrant, so this
            // does not block.
            return new FileAssociationRequest(id, getActiveIdSet(), 
                        mDataId2, mBootID);
        }
    }

    /**
     *  Expires an id outside of a file association request.
     *
     *  @param id - the dataId for expiring.
     */
    private void expireId(DataId id) {
        synchronized (mActiveIDSet) {
            mActiveIDSet.remove(id);
        }
    }

    /**
     * Returns the active id set of all the id's that are outstanding.
     *
     * @return An array of DataId's representing the active id set.
     */
    private DataId[] getActiveIdSet() {
        synchronized (mActiveIDSet) {
            // This returns a copy, so callers never see later additions or removals.
            return (DataId[]) mActiveIDSet.toArray(new DataId[ mActiveIDSet.size()]);
        }
    }

    /**
     * Gets a handle to the subsystem.
     */
    NodeAdminSubsystem getSubsystem() {
        return mSubsystem;
    }

    /**
     *  Locks nodes so multiple upgrades are not attempted on the same node.
     *  This method will throw an exception if any of the nodes are already
     *  locked, in which case none of the nodes will be locked.  This method
     *  is not reentrant.
     *
     *  @param upgradableNodes - hashset of upgradeable nodes
     *  @exception UpgradeServiceException - if a node has the same instance id
     *   as an existing upgrading node.
     */
    final void lockForUpgrade(HashSet upgradableNodes)
            throws UpgradeServiceException {

        UpgradeNode node;
        AppInstanceID id;

        // Ids are collected here first. mLockedNodes changes only after every node has passed the
        // check, which makes the lock all-or-nothing.
        HashSet lockIDSet = new HashSet();


        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Locking for upgrades:" + upgradableNodes +
                    ":locked set:" + mLockedNodes, this);
        }

        // The check against mLockedNodes and the addAll happen under one lock. Two concurrent
        // callers cannot both lock the same id.
        synchronized (mLockedNodes) {
            for (Iterator iterator = upgradableNodes.iterator();
                    iterator.hasNext();) {

                node = (UpgradeNode) iterator.next();
                id = node.getAppInstance().getID();
                if (mLockedNodes.contains(id)) {
                    throw new UpgradeServiceException(new ROXMessage(
                            "node.upgrade.ERR_LOCK_NODE",
                            node.getAppInstance().getType().getApplicationName(),
                            node.getHostName()));
                }
                // Two nodes with the same id in one call do not conflict, because they are checked
                // only against ids locked earlier.
                lockIDSet.add(id);
            }
            mLockedNodes.addAll(lockIDSet);
        }
    }

    /**
     *  Removes the nodes from the locked hashset.
     *
     *  @param upgradableNodes - the set of upgradeable nodes to remove
     */
    final void unlockNodes(HashSet upgradableNodes) {

        // A null or empty set is a no-op.
        if (upgradableNodes != null && !upgradableNodes.isEmpty()) {
            synchronized (mLockedNodes) {
                for (Iterator iterator = upgradableNodes.iterator();
                        iterator.hasNext();) {
                    mLockedNodes.remove(
                            ((UpgradeNode) iterator.next()).getAppInstance().getID());
                }
            }
        }
    }

    /**
     *  Determines whether an app version needs upgrading.
     *
     *  @param inMSApplication
     *  @param inVersionNumber
     *  @return boolean
     */
    static boolean needsUpgrade(Application inMSApplication, String inVersionNumber) {

        // Any difference counts, older or newer. The comparison is exact string equality, not an
        // ordering.
        return !inMSApplication.getRoxVersionNumber().equals(inVersionNumber);
    }


    /**
     *  Adds platform specific upgrade agent script's command line arguments to the
     *  command line builder (the base layer does nothing for any platform).
     *  Subclasses may override the method to add their own arguments.
     *
     *  @param inCmdBuilder - the builder to which the args will be added
     */
    protected void addNodeUpgradeAppJVMArgs(CommandLine.Builder inCmdBuilder) {}

    /**
     *  Method which takes a filepath and adds it to the command line builder.
     *  Subclasses may override it to add the path differently.
     *
     *  @param  inCmdBuilder - the command line builder
     *  @param  inJvmPath - the path to the java executable to add appropriately.
     *  @param  inTargetVersion - the version to upgrade to.
     */
    protected  void addJVMPath(CommandLine.Builder inCmdBuilder, 
            AbsoluteFilePath inJvmPath, String inTargetVersion) {
        inCmdBuilder.addPath(inJvmPath);
    }

    /**
     * Formats the compute and add java absolute path based on whether
     * the jvm is upgraded or not.
     *
     * @param  inCmdBuilder - the builder to use.
     * @param  inHomeDir - the home directory of the app
     * @param  currentData - the current upgrade file data
     * @param  node - the upgrade node
     * @throws CloneNotSupportedException, IOException.
     */
    void computeAndAddJVMPath(CommandLine.Builder inCmdBuilder,
            AbsoluteFilePath inHomeDir, UpgradeFileData currentData, UpgradeNode node)
                        throws CloneNotSupportedException, IOException {
        
        AbsoluteFilePath jvmPath = computeJVMPath(inHomeDir, currentData, node);
            
        addJVMPath(inCmdBuilder, jvmPath, currentData.getTargetVerString());
    }
    
    /**
     * Computes the JVM path based on whether the path is upgraded or not, by
     * extending the given home directory path.
     *
     * @param  inHomeDir - the homedir represented using the root..
     * @param  currentData - the uppgrade data for the Node specified by an appInstance
     * @param  node - the upgradenode
     * @return AbsoluteFilePath - the java jvm path
     * @throws IOException 
     */
    private static AbsoluteFilePath computeJVMPath(AbsoluteFilePath inHomeDir, 
            UpgradeFileData currentData, UpgradeNode node) throws IOException {

        AbsoluteFilePath jvmPath = inHomeDir;
        String jvmSubDir = null;
        
        // There are three layouts. With a JRE bundled in the upgrade for this platform, the path
        // is home/jvm/<subdir>/bin/java. A source version whose JVM path is already upgraded uses
        // home/jvm/jre/bin/java, or java.cmd on Windows. Anything else uses
        // home/../common/jre/bin/java.
        if((jvmSubDir = currentData.isPlatformJREUpgradeIncluded(node.getPlatform())) != null) {
            
            //included in ugprade.jar
            jvmPath.extend("jvm");
            jvmPath.extend(jvmSubDir);
            jvmPath.extend(APP_JRE_TMP_SUB_PATH);
        }
        else if(UpgradeEnvironmentDependencies.isJVMPathUpgraded(currentData.getSourceVersion())) {
            
            // Only Unix is tested for. Every other platform gets the Windows path.
            if(NodeUtils.getPlatform(node.getPlatform()).isUnix()) {
            
                jvmPath.extend(APP_JRE_SUB_PATH_UNIX);
            }
            else {                                  //windows
                
                jvmPath.extend(APP_JRE_SUB_PATH_WIN);
            }
        }
        else {
            jvmPath.extend(COMMON_JRE_SUB_PATH);
        }

        return jvmPath;
    }
    
}

package com.ellebex.rolloutexpress.ui.node.commands;

import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Arrays;
import java.util.Vector;

/**
 * This class represents the task="upgrade" command line task in the
 * interactive RoXClient shell.
 */
public class NodeUpgradeTaskRun extends SessionBase {

    /**
     * One help instance is shared by every instance of the command.
     */
    private static CommandHelp sHelp = new NodeUpgradeTaskRunHelp();
    private UpgradeTaskID mResult;

    private HostID[] mHostIDs;
    private HostSetID[] mHostSetIDs;
    private AppInstanceID[] mAppInstanceIDArr;
    /**
     * This flag and the three ID arrays are meant to be mutually exclusive; validateUserInput()
     * checks the combination.
     */
    private boolean mAll = false;


    /**
     * Basic constructor.
     */
    public NodeUpgradeTaskRun() {
    }

    /**
     * Provides easy access to the CommandHelp of this command.
     *
     * @return The CommandHelp instance of this command.
     */
    public CommandHelp getHelp(){
        return sHelp;
    }

    /**
     * Returns the host IDs of the hosts to upgrade.
     *
     * @return host IDs of the hosts to upgrade.
     */
    public HostID[] getHostIDArray() {
        return mHostIDs;
    }

    /**
     * Sets the host IDs of the hosts to upgrade.
     *
     * @param hostIDs The host IDs to set.
     */
    public void setHostIDArray( HostID[] hostIDs ) {
        mHostIDs = hostIDs;
    }

    /**
     * Returns the host set IDs of the hosts to upgrade.
     *
     * @return host set IDs of the hosts to upgrade.
     */
    public HostSetID[] getHostSetIDArray() {
        return mHostSetIDs;
    }

    /**
     * Sets the host set IDs of the hosts to upgrade.
     *
     * @param hostSetIDs The host set IDs to set.
     */
    public void setHostSetIDArray( HostSetID[] hostSetIDs ) {
        mHostSetIDs = hostSetIDs;
    }

    /**
     * Returns the app instance IDs of the appinstances
     *
     * @return app instance IDs to upgrade
     */
    public AppInstanceID[] getAppInstanceIDArray() {
        return mAppInstanceIDArr;
    }

    /**
     * Sets the appinstance ids
     *
     * @param appInstanceIDArr ids to set.
     */
    public void setAppInstanceIDArray
        ( AppInstanceID[] appInstanceIDArr ) {
        mAppInstanceIDArr = appInstanceIDArr;
    }

    public boolean getAll(){
        return mAll;
    }

    public void setAll( boolean all ) {
        mAll = all;
    }

    public UpgradeTaskID getResult() {
        return mResult;
    }

    protected void setResult(UpgradeTaskID result) {
        mResult = result;
    }

    public void execute() throws Exception {
        // The checks run before any upgrade request is made.
        validateUserInput();

        NodeManagementServices nodeMS = Context.getNodeManagementServices();

        if (mAll) {
            // Upgrades the whole network. The ID arrays are not read on this path.
            setResult(nodeMS.upgradeEntireNetwork());
        }
        else if (! ((null == mHostIDs) &&
                    (null == mHostSetIDs) &&
                    (null == mAppInstanceIDArr))){
            // collect the app instance ids given directly
            AppInstanceIDSet allAppInstanceIDs = new AppInstanceIDSet();
            // Direct app instance IDs, direct host IDs and the hosts of each host set are all
            // gathered. A null or empty array contributes nothing.
            if (mAppInstanceIDArr != null && mAppInstanceIDArr.length > 0) {
                allAppInstanceIDs.addAll( Arrays.asList(mAppInstanceIDArr)  ) ;
            }

            // get hosts from the host set ids
            HostIDSet hset = new HostIDSet();
            // add direct hosts
            if (mHostIDs!=null && mHostIDs.length>0) {
                hset.addAll(Arrays.asList(mHostIDs));
            }
            // add hosts in host sets
            if (mHostSetIDs!=null && mHostSetIDs.length>0) {
                for (int i=0; i<mHostSetIDs.length; i++) {
                    // Each host set is expanded to its member hosts with one query per set.
                    SummaryHost[] hosts = mHostSetIDs[i].
                        getAllHostsQuery().selectSummaryView();
                    for (int j=0; j<hosts.length; j++) {
                        SummaryHost host = hosts[j];
                        hset.add(host.getID());
                    }
                }
            }

            // fill all app instances for the machines selected by the set ids
            AppInstance[] apps = hset.getAllAppInstancesQuery().select();
            // The app instances on every collected host join the directly given ones, so naming a
            // host upgrades all of its instances.
            if (apps!=null && apps.length>0) {
                for (int i=0; i<apps.length; i++) {
                    allAppInstanceIDs.add(apps[i].getID());
                }
            }

            // upgrade all collected app instances
            if (!allAppInstanceIDs.isEmpty()) {
                // One upgrade request covers every collected instance, and its ID becomes the
                // result.
                setResult(nodeMS.upgradeMultipleNodes
                          ((AppInstanceID[])allAppInstanceIDs.toArray()));
            }
            else {
                // Nothing was found to upgrade, so no result is set on this path.
                PackageInfo.throwNoAppInstancesForHost();
            }
        }
    }

    // ensure that the user provided an appropriate combination of input
    // tags.  Either ids or all should be set, but not both.
    private void validateUserInput() throws Exception {
        // Neither IDs nor "all" were given. A non-null but empty array counts as not given.
        if (((null == mHostIDs) || (0 >= mHostIDs.length)) &&
            ((null == mHostSetIDs) || (0 >= mHostSetIDs.length)) &&
            ((null == mAppInstanceIDArr) || (0 >= mAppInstanceIDArr.length)) &&
            (! mAll)) {
            PackageInfo.throwNoTagIllegalForAutoUpgradeRun();
        }
        // IDs and "all" were given together.
        if ((((null != mHostIDs) && (0 < mHostIDs.length)) ||
             ((null != mHostSetIDs) && (0 < mHostSetIDs.length)) ||
             ((null != mAppInstanceIDArr) && (0 < mAppInstanceIDArr.length))) &&
            mAll) {
            PackageInfo.throwTagIllegalForAutoUpgradeRun();
        }
    }

    protected static class NodeUpgradeTaskRunHelp extends SessionBaseHelp {

        // String constants to use with keyed messages:
        private static final String COMMAND_PREFIX = "KEY:ui.node.au.run.";

        private static final String HOSTID_DESC  =
            COMMAND_PREFIX + "HOSTID_DESC";
        private static final String HOSTSETID_DESC  =
            COMMAND_PREFIX + "HOSTSETID_DESC";
        private static final String APPINSTANCEID_DESC  =
            COMMAND_PREFIX + "APPINSTANCEID_DESC";
        private static final String ALL_DESC  =
            COMMAND_PREFIX + "ALL_DESC";
        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";

        /**
         * Argument names match the command's property accessors, e.g. "hostIDArray" for
         * setHostIDArray and "all" for setAll. Keep both sides in step when renaming.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();

            map.addElement(
                new RequiredPossiblyArgInfo("hostIDArray",
                                            HOSTID_DESC, "hID"));
            map.addElement(
                new RequiredPossiblyArgInfo("hostSetIDArray",
                                            HOSTSETID_DESC, "hsID"));
            map.addElement(
                new RequiredPossiblyArgInfo("appInstanceIDArray",
                                            APPINSTANCEID_DESC, "ID"));
            map.addElement(
                new RequiredPossiblyArgInfo("all",
                                            ALL_DESC ));
            return map;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        NodeUpgradeTaskRunHelp() {
            // Ties this help to the command class and its description key.
            super(NodeUpgradeTaskRun.class, MSG_COMMAND_DESC); 
        }

    }
}

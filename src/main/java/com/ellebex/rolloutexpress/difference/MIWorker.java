/*
 * Diffs the snapshots of installed components by asking remote agents to compare each host that a
 * snapshot visited. runSelf resolves the destination host and the config, plan and
 * difference-engine subsystems into fields that the diff methods read, so it must run first. It
 * then picks either every current root component on that host or one configured component. Each
 * root expands to all components in its container, each component to all of its snapshots, and
 * each snapshot to the hosts it visited. Failures go through reportError, and work goes on with
 * the next item where the catch blocks allow.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.executor.PlanSubsystem;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiSnapshotQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.Snapshot;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotStatus;
import com.ellebex.util.Progress;

class MIWorker extends TeamWorker {

    /**
     * Destination host, parsed from the settings in runSelf; in host scope it is used to query the
     * host's installed components.
     */
    private HostID                         mDstHostID;
    /**
     * Resolved from mDstHostID; only its name is used, in the error for a host with no components.
     */
    private Host                           mDstHost;
    /**
     * Set in runSelf; diffSnapshot uses it to build the component's config manager for resolving
     * ignore paths.
     */
    private ConfigGenSubsystem             mConfig;
    /**
     * Set in runSelf; diffSnapshot runs the snapshot's steps through it before and after the host
     * requests.
     */
    private PlanSubsystem                  mPlan;
    /**
     * Taken from the difference engine in runSelf; each agent diff call is bracketed by its expect
     * and done calls for the destination address and job ID.
     */
    private DifferenceEngine.AgentOperationValidator
                                           mAgentOpValidator;

    MIWorker(TeamContext context, DifferenceSettings settings) {
        super(context, settings);
    }

    /**
     * Diff the root component, including any transitive
     * components contained within it.
     */
    private void diffRootComponent(Progress p,
                                   InstalledComponentID icID)
        throws InterruptedException
    {
        //get the components.
        InstalledComponent[] result;
        try {
            //diff the root.
            result = MultiInstalledComponentQuery.byRootContainer(icID).selectICView();
            // Replaces p with a progress nested into result.length steps, so each p.next below
            // counts one component of this root.
            p = p.nest(result.length);
            for ( int i = 0; i < result.length; i++ ) {
                // testFlow is checked before each item in every loop of this worker, so flow
                // control is applied between items rather than during one.
                testFlow();
                // diffComponent catches its own EllebexException, so one failing component does not
                // stop the rest.
                diffComponent(p, result[i].getID());
                p.next();
            }
        }
        catch ( EllebexException ex ) {
            // Only the container query can end up here, and in that case nothing under this root
            // is diffed.
            reportError(new DifferenceException("diff.ERR_COMP_QUERY", ex));
            return;
        }
    }

    /**
     * One path object is built per component and reused for all its snapshots and hosts; setters
     * overwrite earlier values, so a field set for one snapshot or host stays until it is
     * replaced.
     */
    private void diffComponent(Progress p, InstalledComponentID icID)
        throws InterruptedException
    {
        try {
            //have the path object.
            MIDifferencePath path = new MIDifferencePath();
            path.setComponentID(icID);
            //get the component and install component.
            InstalledComponent ic = icID.getByIDQuery().select();
            // The component definition supplies the version and full name that every error for
            // this component quotes.
            Component c = ic.getComponentID().getByIDQuery().select();
            path.setComponentVersion(c.getVersionNumber());
            path.setComponentName(c.getFullName());
            //get all the snapshots
            MultiSnapshotQuery q = icID.getSnapshotsQuery();

            // We need to query all the snapshots irrespective of there
            // status because we want to diff even the failed snapshots.
            // So it doesn't matter whether the snapshot is completed or not.
            q.setStatusFilter(null);

            Snapshot[] s = q.select();
            // No snapshots means no work and no error; p is not nested, so the caller's step still
            // advances once.
            if (s.length == 0){
                //if there are no snapshots available for diff, then return.
                return;
            }
            // Nested into one step per snapshot, whichever branch below handles it.
            p = p.nest(s.length);
            for ( int i = 0; i < s.length; i++ ) {
                testFlow();
                path.setSnapshotName(s[i].getName());
                // The snapshot failed to get created, report error
                if (s[i].getStatus().equals(SnapshotStatus.CREATED)) {
                    // The message quotes the component name and version already on the path, not
                    // the snapshot name.
                    reportError(
                        new DifferenceException(
                            "diff.ERR_SNAPSHOT_FAILED",
                            new Object[]{
                                path.getComponentName(),
                                path.getComponentVersion().getAsString()
                            }
                        )
                    );
                }
                else {
                    // Set only on this branch, right before the snapshot is diffed, so the path
                    // sent to the agents carries this snapshot's ID.
                    path.setSnapshotID(s[i].getID());
                    //Diff each snapshot.
                    diffSnapshot(p, path, ic, c, s[i]);
                }
                // Runs for both branches, so progress reaches s.length steps even when some
                // snapshots are only reported.
                p.next();
            }
        }
        catch ( EllebexException ex ) {
            // Covers the component, definition and snapshot lookups; diffSnapshot reports its own
            // failures, so one bad snapshot does not end the loop.
            reportError(
                new DifferenceException("diff.ERR_IN_COMP_DIFF",ex)
            );
        }
    }

    //Diffs a snapshot.
    private void diffSnapshot(Progress       p,
                              MIDifferencePath path,
                              InstalledComponent ic,
                              Component      c,
                              Snapshot       snapshot)
        throws InterruptedException
    {
        try {
            // Saved so the outer finally can put the settings' original list back after this
            // snapshot.
            String[] oldIgnores = getSettings().getGlobalIgnorePaths();
            ComponentConfigManager gen =
                mConfig.getConfigGenerator().newComponentManager(
                    ic.getVariableSettingsID()
                );
            // Ignore paths come from the component, evaluated against a config manager built from
            // this installed component's variable settings.
            String[] cmpIgnores = c.getIgnorePaths(gen);

            //merge the ignore lists.
            String[] newIgnores = new String[
                oldIgnores.length + cmpIgnores.length];
            // Global entries go first, then component entries. For example, 2 global and 3
            // component paths give newIgnores a length of 5, with global entries at 0 and 1 and
            // component entries at 2 through 4. Duplicates are kept.
            int newIndex = 0;
            for ( int oldIndex = 0;
                  oldIndex < oldIgnores.length;
                  ++oldIndex )
                { newIgnores[newIndex++] = oldIgnores[oldIndex]; }

            for ( int cmpIndex = 0;
                  cmpIndex < cmpIgnores.length;
                  ++cmpIndex )
                { newIgnores[newIndex++] = cmpIgnores[cmpIndex]; }

            // The merged list lives in the shared settings only while this snapshot is processed.
            // Because the list is restored after each call, every snapshot starts from the saved
            // global list rather than an accumulated one.
            getSettings().setGlobalIgnorePaths(newIgnores);
            try {
                //get hold of on all the visited hosts.
                //key on the physical HostID.
                mPlan.executeSnapshotSteps(snapshot , true, this, null);
                // Visited hosts are read after the snapshot steps run with true; the inner finally
                // pairs that call with a run using false.
                HostID[] physicalID = snapshot.getID().getVisitedHosts();

                try {
                    // Returning here still runs both finally blocks, so the steps are run with
                    // false and the ignore list is restored.
                    if (physicalID.length == 0) {
                        //if there are no hosts to release/hold.
                        return;
                    }
                    // One progress step per visited host.
                    p = p.nest(physicalID.length);
                    for ( int hostIndex = 0;
                          hostIndex < physicalID.length;
                          ++hostIndex )
                    {
                        testFlow();
                        reportProgress(p.getValue());
                        //get the host and send a snapshot diff request.
                        Host physical = physicalID[hostIndex].getByIDQuery()
                            .select();
                        RoxAddress dstHostAddress;
                        try {
                            // If the agent address cannot be read, the error is reported and the
                            // method returns, skipping this snapshot's remaining hosts; the
                            // finally blocks still run.
                            dstHostAddress = physical.getRARoxAddress();
                        }
                        catch ( HostDBException hostExp ) {
                            reportError(hostExp);
                            return;
                        }

                        // Host name and ID on the shared path are replaced for each host, so the
                        // agent receives this host's identity.
                        path.setHostName(physical.getName());
                        path.setHostID(physical.getID());
                        //send the diff request to the appropriate agent.
                        MIContext.MIAgentInfo ai = (MIContext.MIAgentInfo)getAgentInfo(physical);
                        try {
                            // The done call sits in a finally, so every expect for this address
                            // and job is matched even when the agent call throws.
                            mAgentOpValidator.expectOperationFor(dstHostAddress, getJobID());
                            // Locking the agent info serializes diff requests from any threads
                            // that hold the same object; testFlow is checked again once the lock
                            // is held.
                            synchronized (ai) {
                                testFlow();
                                ai.getAgentEngineMI().diffSnapshot(
                                    ai.getHandle(),
                                    path
                                );
                            }
                        }
                        finally {
                            mAgentOpValidator.doneWithOperationFor(dstHostAddress, getJobID());
                        }
                        p.next();
                    }
                }
                finally {
                    // Runs whenever the true run at the start of the outer try succeeded,
                    // including when a host fails or the job is interrupted.
                    mPlan.executeSnapshotSteps(snapshot, false, this, null);
                }
            }
            finally{
                // Restores the saved global list on every exit, including exceptions and
                // InterruptedException.
                getSettings().setGlobalIgnorePaths(oldIgnores);
            }
        }
        catch ( EllebexException ex ) {
            // Any EllebexException from ignore-path resolution, snapshot steps, host lookup or the
            // agent call ends this snapshot. It is reported with the component's name and version,
            // and the caller continues with the next snapshot.
            reportError(
                new DifferenceException(
                    "diff.ERR_IN_SNAPSHOT_DIFF",
                    ex,
                    new Object[]{
                        path.getComponentName(),
                        path.getComponentVersion().getAsString()
                    }
                )
            );
        }
    }

    /**
     * Only two scope values do work: host scope diffs every current root component on the
     * destination host, and 0 diffs the single configured installed component. Any other value
     * returns after setup with nothing reported.
     */
    protected void runSelf()
        throws InterruptedException
    {
        //get the necessary objects.
        mDstHostID = new HostID(getSettings().getDstHostID());
        try {
            // A host that cannot be resolved ends the job before any subsystem is fetched.
            mDstHost = DifferenceUtil.getHost(mDstHostID);
        }
        catch ( DifferenceException ex ) {
            reportError(ex);
            return;
        }
        //get the necessary subsystems.
        DifferenceEngine diffEngine;
        // All three subsystems are needed; if any is unsupported, one generic error is reported
        // and nothing is diffed.
        try {
            mConfig = getApplication()
                                                .getConfigGenSubsystem();
            mPlan   = getApplication()
                                                .getPlanSubsystem();
            diffEngine = getApplication()
                                                .getDiffEngineSubsystem();
        }
        catch ( UnsupportedSubsystemException ex ) {
            reportError(
                new DifferenceException("diff.ERR_MISSING_SUBSYS"));
            return;
        }
        //get some info.
        mAgentOpValidator = diffEngine.getAgentOpValidator();

        // scope 2: all components on the destination host
        if ( getSettings().getDiffScope() == DifferenceSettings.DIFF_SCOPE_HOST ) {
            //get the ICs for the dest. host.
            InstalledComponentID[] icIDs = null;
            try {
                InstalledComponent[] result =
                    MultiInstalledComponentQuery.byHost(
                        mDstHostID, TargetType.CURRENT).selectICView();
                // A host with no current components is reported as an error rather than finishing
                // with no differences.
                if (result.length == 0) {
                    reportError(
                        new DifferenceException(
                            "diff.ERR_NO_COMP_INSTALLED",
                            new Object[] { mDstHost.getName() }));
                    return;
                }
                //collect the component IDs.
                icIDs = new InstalledComponentID[result.length];
                for ( int i = 0; i < result.length; i++ ) {
                    icIDs[i] = result[i].getID();
                }
            }
            catch ( EllebexException ex ) {
                reportError(
                    new DifferenceException("diff.ERR_COMP_QUERY",
                                             ex));
                return;
            }

            // One step per root component; diffRootComponent nests its own steps inside each.
            Progress p = new Progress(icIDs.length);
            //diff each component.
            for ( int i = 0; i < icIDs.length; i++ ) {
                testFlow();
                diffRootComponent(p, icIDs[i]);
                p.next();
            }

        }
        // scope 0: a single installed component
        else if ( getSettings().getDiffScope()
                  == 0 ) {
            //get the component.
            diffRootComponent(new Progress(1),
                              getSettings().getInstalledComponentID());

        }
    }
}

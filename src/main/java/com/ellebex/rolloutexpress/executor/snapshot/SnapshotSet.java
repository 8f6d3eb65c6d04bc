/*
 * Collects the snapshot directives for one installed component: the file captures and resource
 * captures that together make up a full snapshot. addFileStep and addResourceStep each build a
 * directive and pass it through addDirective into one shared Vector, so the stored order is the
 * order of those calls. Consumers read the directives forward or in reverse through the
 * enumeration methods. The snapshot ID is not set by the public constructor and stays null until
 * setSnapshotID is called.
 */
package com.ellebex.rolloutexpress.executor.snapshot;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.PlanExecutorMessages;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureFileStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.CaptureResourceStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.SnapshotFilter;
import com.ellebex.rolloutexpress.systemmodel.plandb.SnapshotOwnership;
import com.ellebex.util.logger.Logger;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A SnapshotSet contains all the makings of a full Snapshot.  It contains
 * a list of all the files and resources to capture.
 */
public class SnapshotSet implements RPCSerializable, PlanExecutorMessages{

    /**
     * The snapshot ID is left null here; a caller assigns it later through setSnapshotID.
     */
    public SnapshotSet(InstalledComponentID inICompID) {
        mInstalledComponentID = inICompID;
    }



    /**
     * FileSnapshot's constructor throws when the path is not absolute for the given machine, so a
     * rejected step is never added to the set.
     */
    public void addFileStep(CaptureFileStep inStep, MachineInfo inMI)
        throws PlanExecutionException {

        addDirective(new FileSnapshot(inStep, inMI));
    }

    public void addResourceStep(CaptureResourceStep inStep,
                               ResourceDefinition inGeneratedRDef)
        throws PlanExecutionException {

        // first, get the resource info and set up a snapshot
        // for it.
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("path:" + inGeneratedRDef.getFullTargetPath(), this);
        }

        String resourcePath = inGeneratedRDef.getFullTargetPath();

        SnapshotFilter filter;

        // Only the ADD_TO deploy mode narrows the capture to files, since the resource adds to an
        // existing location; every other mode falls through to BOTH.
        if (DeployMode.ADD_TO.equals(inGeneratedRDef.getDeployMode())) {
            filter = SnapshotFilter.FILES;
        } else {
            // we default to snapping both files and dirs.
            filter = SnapshotFilter.BOTH;
        }

        addDirective(new ResourceSnapshot(resourcePath, filter));
    }

    public InstalledComponentID getInstalledComponentID() {
        return mInstalledComponentID;
    }
    public SnapshotID getSnapshotID() {
        return mSnapshotID;
    }

    /**
     * Yields directives in the order they were added, read straight from the live Vector.
     */
    public Enumeration getSnapshotDirectives() {
        return mFiles.elements();
    }

    /**
     * Reverses a shallow clone so the stored order is untouched; the directive objects themselves
     * are shared. For example, if A, B and C were added, this yields C, B, A.
     */
    public Enumeration getSnapshotDirectivesReverseOrder() {
        Vector clone = (Vector) mFiles.clone();
        Collections.reverse(clone);
        return clone.elements();
    }

    /**
     * Both add methods funnel through here, so this is the single place where a directive enters
     * the set.
     */
    private void addDirective(SnapshotDirective inDirective) {
        mFiles.add(inDirective);
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("added directive:" + inDirective, this);
        }

    }



    /**
     * Don't use this, it is for serialization only
     */
    private SnapshotSet() {
    }

    /**
     * Common read-only view of one capture request; the concrete type decides where each value
     * comes from, and getDisplayName may return null.
     */
    public abstract static class SnapshotDirective implements RPCSerializable{
        public abstract String getPath();
        public abstract SnapshotOwnership getOwnership();
        public abstract boolean getIsRecursive();
        public abstract SnapshotFilter getFilter();
        public abstract String getDisplayName();
    }

    /**
     * A capture of a resource target path: always recursive, owned as SET_SELF, with no display
     * name.
     */
    static class ResourceSnapshot extends SnapshotDirective {
        ResourceSnapshot(String inPath, SnapshotFilter inFilter) {
            mPath = inPath;
            mFilter = inFilter;
        }

        public String getPath() {
            return mPath;
        }

        public SnapshotFilter getFilter() {
            return mFilter;
        }

        public boolean getIsRecursive() {
            return true;
        }

        public SnapshotOwnership getOwnership() {
            return SnapshotOwnership.SET_SELF;
        }

        public String getDisplayName() {
            return null;
        }

        public String toString() {
            return "ResourceSnapshot,Path:" + mPath + ":filter:" + mFilter;
        }

        private String mPath;
        private SnapshotFilter mFilter;
    }

    /**
     * Every accessor reads the wrapped CaptureFileStep on each call rather than copying its
     * values.
     */
    static class FileSnapshot extends SnapshotDirective {
        FileSnapshot(CaptureFileStep inFileStep, MachineInfo inMI)
            throws PlanExecutionException {
            mFileStep = inFileStep;

            // Runs after mFileStep is assigned, because getPath() reads through that field.
            if (!FileSpec.getIsAbsolutePath(getPath(), inMI)) {
                throw new PlanExecutionException(new ROXMessage("pe.SNAP_NOT_ABS_PATH", getPath()));
            }
        }

        public String getPath() {
            return mFileStep.getPath();
        }
        public SnapshotOwnership getOwnership() {
            return mFileStep.getOwnership();
        }
        public boolean getIsRecursive() {
            return mFileStep.getIsRecursive();
        }
        public SnapshotFilter getFilter() {
            return mFileStep.getFilter();
        }
        public String getDisplayName() {
            return mFileStep.getDisplayName();
        }

        public String toString() {
            return "FileSnapshot," +
                "path:" + mFileStep.getPath() +
                ":Ownr:" + mFileStep.getOwnership() +
                ":recursive:" + mFileStep.getIsRecursive() +
                ":filter:" + mFileStep.getFilter() +
                ":displayName:" + mFileStep.getDisplayName();
        }

        private CaptureFileStep mFileStep;
    }


    public String toString() {
        return "SnapshotID:" + mSnapshotID +
            ":instID:" + mInstalledComponentID +
            ":details:" + mFiles;
    }

    public void setSnapshotID(SnapshotID snapshotID){
        mSnapshotID = snapshotID;
    }


    /**
     * Holds SnapshotDirective instances of both kinds, despite the field's name.
     */
    private Vector mFiles = new Vector();

    private SnapshotID mSnapshotID;
    private InstalledComponentID mInstalledComponentID;

}

/*
 * Compares the components currently installed on a source host with those on a destination host
 * and reports each difference. getComponents turns a host's current components into a table
 * mapping component name to a table of install path to version and installed-component ID. runSelf
 * builds both tables and compares their name sets without regard to order. NameListener reports
 * names found on one side only and, for shared names, compares path sets with PathListener, which
 * reports one-sided paths and version mismatches. Every difference is reported with a new
 * MMDifferencePath.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.util.collections.Compare;
import com.ellebex.util.collections.UnorderedListener;

import java.util.Enumeration;
import java.util.Hashtable;

class MMWorker extends TeamWorker {

    /**
     * Value stored per install path: the component version as a string and the installed
     * component's ID string, which the listeners compare and report.
     */
    private static class Pair {
        private String mVersion;
        private String mID;

        Pair(String version, String ID) {
            mVersion = version;
            mID = ID;
        }

        String getVersion() { return mVersion; }
        String getID() { return mID; }
    }

    /**
     * Compares the install-path keys of one component name across both hosts.
     */
    private class PathListener implements UnorderedListener {

        private Hashtable mSrcPathMap;
        private Hashtable mDstPathMap;

        PathListener(Hashtable srcPathMap, Hashtable dstPathMap) {
            mSrcPathMap = srcPathMap;
            mDstPathMap = dstPathMap;
        }

        //unexpected
        public void missing1(Object dstKey, int dstIndex) {
            // A path found only in the destination map is reported with its ID in the destination
            // slot of the Difference.
            report(((Pair)mDstPathMap.get(dstKey)).getID(),
                   Difference.DIFF_COMPONENT_MISSING_PATH, false);
        }

        //missing
        public void missing2(Object srcKey, int srcIndex) {
            // A path found only in the source map is reported with its ID in the source slot.
            report(((Pair)mSrcPathMap.get(srcKey)).getID(),
                   Difference.DIFF_COMPONENT_MISSING_PATH, true);
        }

        public void match(Object srcKey, int srcIndex,
                          Object dstKey, int dstIndex) {
            Pair srcVersionPair = (Pair)mSrcPathMap.get(srcKey);
            Pair dstVersionPair = (Pair)mDstPathMap.get(dstKey);
            // Same name and same path but different version strings, for example 1.0 against 1.1,
            // gives one mismatch carrying both IDs; equal strings report nothing.
            if (!srcVersionPair.getVersion().equals(
                dstVersionPair.getVersion())) {
                reportDifference(new Difference(Difference.DIFF_COMPONENT_VERSION_MISMATCH,
                                                srcVersionPair.getID(),
                                                dstVersionPair.getID()));
            }
        }
    }

    private class NameListener implements UnorderedListener {

        private Hashtable mSrcNameMap;
        private Hashtable mDstNameMap;

        NameListener(Hashtable srcNameMap, Hashtable dstNameMap) {
            mSrcNameMap = srcNameMap;
            mDstNameMap = dstNameMap;
        }

        //unexpected.
        public void missing1(Object dstKey, int dstIndex) {
            // A name found only on the destination host reports every install path under it as a
            // missing component, each in the destination slot.
            reportPaths((Hashtable)mDstNameMap.get(dstKey),
                        Difference.DIFF_COMPONENT_MISSING, false);
        }

        //missing
        public void missing2(Object srcKey, int srcIndex) {
            reportPaths((Hashtable)mSrcNameMap.get(srcKey),
                        Difference.DIFF_COMPONENT_MISSING, true);
        }

        public void match(Object srcKey, int srcIndex,
                          Object dstKey, int dstIndex) {
            //must compare paths now.
            Hashtable srcPathMap = (Hashtable)mSrcNameMap.get(srcKey);
            Hashtable dstPathMap = (Hashtable)mDstNameMap.get(dstKey);
            // Both keys index inner path tables, so a shared name leads one level down into a path
            // comparison.
            Compare.compareUnordered(
                srcPathMap.keySet(), dstPathMap.keySet(),
                new PathListener(srcPathMap, dstPathMap));
        }
    }

    //The NotificationManager.
    private NotificationManager mNotification;
    //The InstallDB.
    private InstallDBSubsystem  mInstallDB;

    MMWorker(TeamContext context, DifferenceSettings settings) {
        super(context, settings);
    }

    /**
     * source selects the slot: true puts ID first with null second, false puts them the other way
     * round.
     */
    private void report(String ID, int type, boolean source) {
        Difference d;
        if (source)
            d = new Difference(type, ID, null);
        else
            d = new Difference(type, null, ID);

        reportDifference(d);
    }

    private void reportPaths(Hashtable pathMap, int type, boolean source) {
        Enumeration e = pathMap.keys();
        while (e.hasMoreElements()) {
            report(((Pair)pathMap.get(e.nextElement())).getID(),
                   type, source);
        }
    }

    /**
     * Returns name to (install path to Pair). Two installs of one name at different paths share
     * one inner table; two at the same path keep only the last one read, since put overwrites.
     */
    private Hashtable getComponents(String hIDstr)
        throws DifferenceException, InterruptedException
    {
        //get the components over the hosts.
        try {
            HostID hID = new HostID(hIDstr);
            InstalledComponent[] result =
                MultiInstalledComponentQuery.byHost(
                        hID, TargetType.CURRENT).selectICView();
            //map to be returned.
            Hashtable nameMap = new Hashtable();
            for ( int index = 0; index < result.length; index++ ) {
                InstalledComponent ic = result[index];
                InstalledComponentID icID = ic.getID();
                SummaryComponent c = ic.getComponentID().getByIDQuery().selectSummaryView();
                String name = c.getName();
                //get the path map.
                Hashtable pathMap = (Hashtable)nameMap.get(name);
                if ( pathMap == null ) {
                    pathMap = new Hashtable();
                    nameMap.put(name, pathMap);
                }
                pathMap.put(ic.getInstallPath(),
                            new Pair(c.getVersionNumber().getAsString(),
                                     icID.toString()));
            }
            return nameMap;
        }
        catch ( EllebexException ex ) {
            // Query failures become one DifferenceException, which runSelf reports before
            // comparing anything.
            throw new DifferenceException(
                "diff.ERR_COMP_QUERY", ex);
        }
    }

    /**
     * Routes every difference from this worker, including those from the listeners, through the
     * two-argument form with a fresh MMDifferencePath.
     */
    protected void reportDifference(Difference d) {
        reportDifference(new MMDifferencePath(), d);
    }

    protected void runSelf() throws InterruptedException {
        try {
            mNotification = getApplication().getNotificationManager();
            mInstallDB     = getApplication().getInstallDBSubsystem();
        }
        catch ( UnsupportedSubsystemException ex ) {
            reportError(
                    new DifferenceException(
                            "diff.ERR_MISSING_SUBSYS"));
            return;
        }

        //get the lists of installed components,
        Hashtable srcMap;
        Hashtable dstMap;
        try {
            // Progress is set to 25 after the source host's table and 50 after the destination's;
            // the comparison below reports no further progress.
            srcMap = getComponents(getSettings().getSrcHostID());
            reportProgress(25.0);
            dstMap = getComponents(getSettings().getDstHostID());
            reportProgress(50.0);
        }
        catch ( DifferenceException ex ) {
            reportError(ex);
            return;
        }

        // Top-level comparison by component name; all differences are reported from the listener
        // callbacks during this call.
        Compare.compareUnordered(srcMap.keySet(), dstMap.keySet(),
                                 new NameListener(srcMap, dstMap));
    }
}

/*
 * Keeps one process-wide registry of check-in jobs, keyed by check-in ID and guarded by
 * synchronizing on the map. Monitors register through attach and call update when released, and
 * update prunes finished jobs so at most twenty completed ones remain. Query and cancel calls look
 * monitors up by ID and return fresh info snapshots. Single-ID forms throw on an unknown ID, while
 * array forms skip it, and the recent-check-in queries return snapshots sorted by host, then
 * component name.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Manages ComponentCheckIn jobs.
 *
 */

class CompCheckInManager implements CompCheckInServices {
    
    //###########################################################################
    //# Constants
    //###########################################################################
    private static final int MAX_COMPLETE = 20;

    //###########################################################################
    //# Singleton Support
    //###########################################################################
    private static CompCheckInManager ourInstance;
    /**
     * Lazily creates the single instance; the method lock keeps two first callers from building
     * separate registries.
     */
    public static synchronized CompCheckInManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new CompCheckInManager();
        }
        return ourInstance;
    }

    //###########################################################################
    //# Instance Fields and Private Constructor
    //###########################################################################
    private HashMap mCompCheckIns = new HashMap();
    private CompCheckInManager() { }

    //###########################################################################
    //# CompCheckInServices Methods
    //###########################################################################
    public CompStatus getStatus(CompCheckInID id) throws RPCException {
        // Returns null for an unknown or already-pruned ID, unlike the info and cancel lookups,
        // which throw.
        CompCheckInMonitor mon = getMonitor(id);
        if (mon == null) {
            return null;
        } else {
            return mon.getStatus();
        }
    }

    public CompCheckInInfo getCompCheckInInfo(CompCheckInID id)
        throws CompCheckInException, RPCException {

        CompCheckInMonitor mon = getMonitor(id);
        if (mon == null) {
            throw CompCheckInException.idNotFound(id);
        } else {
            return new CompCheckInInfo(mon);
        }
    }

    /**
     * The result can be shorter than ids, because IDs with no monitor are dropped; the rest keep
     * input order. An empty array gives an empty result.
     */
    public CompCheckInInfo[] getCompCheckInInfo(CompCheckInID[] ids)
        throws RPCException {
        Vector v = new Vector();
        for (int i = 0; i < ids.length; i++) {
            CompCheckInMonitor mon = getMonitor(ids[i]);
            if (mon != null) {
                v.add(new CompCheckInInfo(mon));
            }
        }
        return (CompCheckInInfo[])(v.toArray(new CompCheckInInfo[0]));
    }

    public CompCheckInInfo cancel(CompCheckInID id)
        throws CompCheckInException, PersistenceManagerException, RPCException {
        CompCheckInMonitor mon = getMonitor(id);
        if (mon == null) {
            throw CompCheckInException.idNotFound(id);
        } else {
            // The boolean from cancel is ignored, so a job that had already reached a final status
            // still yields a snapshot showing that earlier status.
            mon.cancel();
            return new CompCheckInInfo(mon);
        }
    }

    /**
     * Each ID is cancelled independently: an unknown ID or a persistence failure leaves that ID
     * out and the loop moves on, while an RPCException ends the loop and propagates.
     */
    public CompCheckInInfo[] cancel(CompCheckInID[] ids) throws RPCException {
        Vector v = new Vector();
        for (int i = 0; i < ids.length; i++) {
            try {
                v.add(cancel(ids[i]));
            } catch (PersistenceManagerException e) {
            } catch (CompCheckInException e) {
            }
        }
        return (CompCheckInInfo[])(v.toArray(new CompCheckInInfo[0]));
    }

    //###########################################################################
    //# Package Local Methods
    //###########################################################################
    public CompCheckInMonitor getMonitor(CompCheckInID id) {
        // The map lock is shared with attach, pruning and the bulk snapshot, so a lookup never
        // sees the map mid-prune.
        synchronized (mCompCheckIns) {
            return (CompCheckInMonitor)(mCompCheckIns.get(id));
        }
    }

    public void attach(CompCheckInMonitor monitor) {
        CompCheckInID id = monitor.getCheckInID();
        synchronized (mCompCheckIns) {
            // A monitor whose ID is already present replaces the earlier one. Sub-component
            // monitors are not attached by their constructor.
            mCompCheckIns.put(id, monitor);
        }
    }

    public void update(CompCheckInID id) {
        // The ID argument is ignored; every update runs a full prune of the registry.
        maintainCheckIns();
    }
    
    public CompCheckInInfo[] getRecentCheckIns() throws RPCException {
        TreeSet theSet = new TreeSet(INFO_COMPARATOR);
        synchronized (mCompCheckIns) {
            // Entries are copied and turned into snapshots while the map lock is held, so pruning
            // cannot remove a monitor mid-iteration.
            Map.Entry[] mapEntries = (Map.Entry[])
                mCompCheckIns.entrySet().toArray(new Map.Entry[0]);
            for (int i = 0; i < mapEntries.length; i++) {
                CompCheckInMonitor monitor =
                    (CompCheckInMonitor) mapEntries[i].getValue();
                theSet.add(new CompCheckInInfo(monitor));
            }
        }

        // Because INFO_COMPARATOR never returns 0, two jobs with the same host and component name
        // are both kept.
        return (CompCheckInInfo[]) theSet.toArray(new CompCheckInInfo[0]);
    }

    public CompCheckInInfo[] getRecentCheckIns(CompCheckInID[] ids)
        throws RPCException {
        // Each ID is looked up under its own short lock, so the result is not one consistent
        // snapshot; unknown IDs are skipped.
        TreeSet theSet = new TreeSet(INFO_COMPARATOR);
        for (int i = 0; i < ids.length; i++) {
            CompCheckInMonitor monitor = getMonitor(ids[i]);
            if (monitor != null) {
                theSet.add(new CompCheckInInfo(monitor));
            }
        }

        return (CompCheckInInfo[]) theSet.toArray(new CompCheckInInfo[0]);
    }

    //###########################################################################
    //# Private Methods
    //###########################################################################
    private void maintainCheckIns() {
        synchronized (mCompCheckIns) {
            // Pruning starts only once the registry holds more than twenty entries. With 25
            // entries maxRemove is 5; with 20 it is 0 and nothing happens.
            int maxRemove = mCompCheckIns.size() - MAX_COMPLETE;
            if (maxRemove > 0) {
                TreeSet completed = new TreeSet(TIME_COMPARATOR);

                // Query Completed Statuses
                Iterator iter = mCompCheckIns.entrySet().iterator();
                while (iter.hasNext()) {
                    CompCheckInMonitor mon = (CompCheckInMonitor)
                        ((Map.Entry) iter.next()).getValue();
                    // A job whose status end time is 0 counts as unfinished and is never a removal
                    // candidate.
                    if (mon.getStatus().getEndTime() != 0) {
                        completed.add(mon);
                    }
                }

                // Remove all but N latest
                int numRemove = completed.size() - MAX_COMPLETE;
                // Completed monitors iterate oldest end time first, so the earliest finishers go.
                // With 24 completed, 4 are removed. With 15 completed numRemove is negative and
                // nothing is removed, even if running jobs keep the map above twenty.
                Iterator compIter = completed.iterator();
                while (numRemove-- > 0) {
                    CompCheckInMonitor remMonitor =
                        (CompCheckInMonitor) compIter.next();
                    mCompCheckIns.remove(remMonitor.getCheckInID());
                }
            }
        }
    }
    
    //###########################################################################
    //# Private Static Members
    //###########################################################################
    private final static Comparator INFO_COMPARATOR = new Comparator() {
        public int compare(Object a, Object b) {
            CompCheckInInfo ia = (CompCheckInInfo) a;
            CompCheckInInfo ib = (CompCheckInInfo) b;

            // First compare hostnames. Make sure nulls go to end of list, after
            // non-null values.
            int cmp = ResourceStringUtils.dictionaryCompare(
                useHost(ia), useHost(ib));
            if (cmp != 0) {
                return cmp;
            }

            // Next compare component names
            cmp = ResourceStringUtils.dictionaryCompare(
                ia.getComponentName(), ib.getComponentName());
            if (cmp != 0) {
                return cmp;
            }

            // Never report equality, so the set keeps every entry.
            return 1;
        }

        private String useHost(CompCheckInInfo info) {
            String host = info.getHostName();
            if (host == null) {
                // A missing host becomes a one-character string holding the highest char value, so
                // the host comparison never receives null.
                return String.valueOf(Character.MAX_VALUE);
            } else {
                return host;
            }
        }
    };

    private final static Comparator TIME_COMPARATOR = new Comparator() {
        public int compare(Object a, Object b) {
            long aEnd = ((CompCheckInMonitor) a).getStatus().getEndTime();
            long bEnd = ((CompCheckInMonitor) b).getStatus().getEndTime();
            // Sorts ascending by end time. Equal end times return -1 rather than 0, so the TreeSet
            // keeps monitors that finished in the same millisecond.
            return (aEnd <= bEnd) ? -1 : 1;
        }
    };
    
}

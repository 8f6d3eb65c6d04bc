/*
 * Pairs a difference job with its settings and a running flag, built from query rows.
 * RunningDiffBeanResultSetProcessor walks a result set, reads one job and one settings object from
 * each row through the two tables, and wraps them in a bean. A bean is marked running when its job
 * has no completion date. The beans gather in a Vector in row order.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceJob;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceJobTable;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsTable;
import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class RunningDiffBean extends ParentBean
    implements DifferenceJobInterface
{

    /**
     * Null when the no-argument constructor was used; getDifferenceSettingsID needs it to be
     * non-null.
     */
    private DifferenceSettings mDifferenceSettings;
    /**
     * May be null; the date and ID getters return null in that case.
     */
    private DifferenceJob mDifferenceJob;

    /**
     * Defaults to false; the result set processor sets it from the job's completion date.
     */
    private boolean mIsRunning = false;

    public RunningDiffBean() {
    }

    public RunningDiffBean(DifferenceSettings inSettings,
                           DifferenceJob inDiffJob)
    {
        mDifferenceSettings = inSettings;
        mDifferenceJob = inDiffJob;
        setIsValid(true);
    }

    public boolean getIsRunning() {
        return mIsRunning;
    }

    public void setIsRunning(boolean inIsRunning) {
        mIsRunning = inIsRunning;
    }

    public Date getStartDate() {
        DifferenceJob j = getDifferenceJob();
        return (null == j)? null : j.getDifferenceStart();
    }

    public Date getCompleteDate() {
        DifferenceJob j = getDifferenceJob();
        return (null == j)? null : j.getDifferenceComplete();
    }

    public DifferenceJobID getDifferenceJobID() {
        DifferenceJob j = getDifferenceJob();
        return (null == j)? null : j.getID();
    }

    public DifferenceSettingsID getDifferenceSettingsID() {
        // The settings' generic object ID is cast to its specific ID type.
        return (DifferenceSettingsID) mDifferenceSettings.getObjectID();
    }

    public DifferenceSettings getDifferenceSettings() {
        return mDifferenceSettings;
    }

    public DifferenceJob getDifferenceJob() {
        return mDifferenceJob;
    }

    public void doLookup() {
        // no-op
    }

    public static class RunningDiffBeanResultSetProcessor extends ResultSetProcessor
    {
        /**
         * Collects beans across every processResultSet call and is never cleared, so a second
         * result set is appended to the first.
         */
        Vector mResults = new Vector();
        ROXEventFactoryTable mEventTable;
        DifferenceJobTable mDiffJobTable;
        DifferenceSettingsTable mDiffSettingsTable;

        public RunningDiffBeanResultSetProcessor(DifferenceJobTable inDiffJobTable,
                                                 DifferenceSettingsTable inDiffSettingsTable)
        {
            mDiffJobTable = inDiffJobTable;
            mDiffSettingsTable = inDiffSettingsTable;
        }

        public void processResultSet(ResultSet inResultSet)
            throws ClassMapException, SQLException, QueryException
        {
            // Both tables read their object from the same current row, so each row must carry the
            // columns of both a job and its settings.
            while ( inResultSet.next() ) {
                DifferenceJob theDiffJob =
                    mDiffJobTable.retrieveObject(inResultSet);
                DifferenceSettings theDiffSettings =
                    mDiffSettingsTable.retrieveObject(inResultSet);
                // A job whose completion date is null is still running: one that has started but
                // not finished yields true, and a finished one yields false.
                RunningDiffBean theBean =
                    new RunningDiffBean(theDiffSettings, theDiffJob);

                // set the running state of the diff job
                theBean.setIsRunning(theDiffJob.getDifferenceComplete() == null);
                
                // add diff to vector
                mResults.add(theBean);
            }
        }
        
        public boolean loadAssociations()
        {
            return false;
        }

        /**
         * Returns the live Vector rather than a copy, so later processing also changes what the
         * caller holds.
         */
        public Vector getResults()
        {
            return mResults;
        }
    }

}

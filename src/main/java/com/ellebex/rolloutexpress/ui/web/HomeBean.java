/*
 * Gathers the most recent execution plans and comparisons for the home page. loadPlans and
 * loadDiffs each query the notification interface for at most five running or completed entries
 * and replace one set of parallel arrays, in which index i of every array in the set describes the
 * same entry; the home action calls loadPlans before loadDiffs. The getters hand those arrays to
 * the page unchanged, and until a load runs they return empty arrays. Completion text comes from
 * the application's message resources: the running message with the start date, or the completed
 * message with the completion date.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXDifferenceStartEvent;
import com.ellebex.rolloutexpress.event.query.bean.RunningDiffBean;
import com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean;

import java.util.Vector;

import org.apache.struts.util.MessageResources;

public class HomeBean 
     extends ServletBean
     {
    
    /**
     * Message key for a finished entry, given the entry's completion date as its argument.
     */
    private static final String MSG_COMPLETION_STATUS_NOTRUNNING =
        "homePage.taskCompletion.completed";
    /**
     * Message key for an entry still running, given the entry's start date as its argument.
     */
    private static final String MSG_COMPLETION_STATUS_RUNNING =
        "homePage.taskCompletion.running";
        
    /**
     * The plan arrays start empty and loadPlans replaces all five together with arrays of one
     * length, so they always match in size.
     */
    private String[]   mPlanNames = new String[0];
    private String[]   mPlanCompletes = new String[0];
    private String[]    mPlanIDs = new String[0];
    private String[]    mTaskIDs = new String[0];
    private boolean[]  mPlanIsRunning = new boolean[0];

    /**
     * The comparison arrays follow the same rule as the plan arrays, with loadDiffs replacing all
     * five together.
     */
    private String[]   mComparisonNames = new String[0];
    private String[]   mComparisonCompletes = new String[0];
    private String[]    mJobIDs = new String[0];
    private String[]    mSettingIDs = new String[0];
    private boolean[]   mDiffIsRunning = new boolean[0];
    
    private NotificationRPCInterface mNotMgr = null;
    private DifferenceDBInterface    mDiffDB = null; 
    
    protected MessageResources mMessages = null;



    public
    HomeBean( NotificationRPCInterface  notMgr,
			  DifferenceDBInterface     diffDB )
        {
        mNotMgr = notMgr;
        mDiffDB = diffDB;
        mMessages = ApplicationResources.getMessageResources();
        }


    public String[] getPlanIDs() { return( mPlanIDs );  }
    public String[] getTaskIDs() { return( mTaskIDs );  }
    public String[] getPlanNames() { return mPlanNames;  }
    public String[] getPlanCompletes() { return mPlanCompletes;  }
    public boolean[] getPlanIsRunning() { return mPlanIsRunning; }

    public String[] getJobIDs() { return( mJobIDs );  }
    public String[] getSettingIDs() { return( mSettingIDs );  }
    public String[] getComparisonNames() { return mComparisonNames; }
    public String[] getComparisonCompletes() { return mComparisonCompletes; }
    public boolean[] getDiffIsRunning() { return mDiffIsRunning; }
    
    
    public void
    loadPlans()
    	throws EllebexException
        {
        // get running plans from server
        RunningPlanBean[] newPlans =  (RunningPlanBean[])mNotMgr.queryRunningOrCompletedPlans(null,
					     NUM_MAX_PLANS).toArray( new RunningPlanBean[0] );
							   
        // len follows the returned list, which the query was asked to cap at NUM_MAX_PLANS; an
        // empty list leaves every plan array at length zero.
        int len = newPlans.length;
    
        // copy values into arrays for easy access
        mPlanNames = new String[len];
        mPlanCompletes = new String[len];
        mPlanIDs = new String[len];
        mTaskIDs = new String[len];
        mPlanIsRunning = new boolean[len];
        for (int i = 0; i < newPlans.length; i++)
        	{
        	mPlanNames[i] = newPlans[i].getExecutionPlan().getFullName();
        	mPlanIDs[i] =
        		newPlans[i].getExecutionPlanID().toString();
        	mTaskIDs[i] =
        		newPlans[i].getTaskID().toString();
        	if( newPlans[i].getIsRunning() )
        		{
        		mPlanIsRunning[i] = true;
        		mPlanCompletes[i] = ApplicationResources.getMessage( MSG_COMPLETION_STATUS_RUNNING,
                	                                                 newPlans[i].getStartDate() );
        		}
        	else
        		{
        		mPlanIsRunning[i] = false;
        		mPlanCompletes[i] = ApplicationResources.getMessage( MSG_COMPLETION_STATUS_NOTRUNNING,
                	                                                 newPlans[i].getCompleteDate() );
        		}
        	}
        }


    public void
    loadDiffs()
    	throws EllebexException
    		{
			// Unlike the plan query, the diff query takes only the count limit.
			RunningDiffBean[] newDiffs =  (RunningDiffBean[])mNotMgr.queryRunningOrCompletedDiffs( 
												NUM_MAX_DIFFS ).toArray( new RunningDiffBean[0] );

			int len = newDiffs.length;
			
			mComparisonNames = new String[len];
        	mComparisonCompletes = new String[len];
        	mSettingIDs = new String[len];
        	mJobIDs = new String[len];
        	mDiffIsRunning = new boolean[len];
        	
			for( int i = 0; i < len; i++ )
				{
				mJobIDs[i] = newDiffs[i].getDifferenceJobID().toString();

				if( newDiffs[i].getIsRunning()  )
					{
    				mDiffIsRunning[i] = true;
					mComparisonCompletes[i] = ApplicationResources.getMessage( MSG_COMPLETION_STATUS_RUNNING,
                                                                               newDiffs[i].getStartDate() );
					}
				else
					{
    				mDiffIsRunning[i] = false;
					mComparisonCompletes[i] = ApplicationResources.getMessage( MSG_COMPLETION_STATUS_NOTRUNNING,
                                                                               newDiffs[i].getCompleteDate() );
					}

				mSettingIDs[i] = newDiffs[i].getDifferenceSettingsID().toString();
				mComparisonNames[i] = newDiffs[i].getDifferenceSettings().getName();
				}		
			}  

    
    /**
     * Finds the settings ID of a comparison by query-by-example: a start event carrying only the
     * job ID is sent as the single prototype, and the first start event returned supplies the
     * settings ID. An empty result makes get(0) throw ArrayIndexOutOfBoundsException.
     */
    private String
    getSettingIDFromJobID( String jobID )
        throws EllebexException
            {
            String jobIDStr = jobID; 

   	    	DifferenceJobID jobIDObj = new DifferenceJobID( jobIDStr );
            ROXDifferenceStartEvent startedEventProto = 
                                    new ROXDifferenceStartEvent();
        	Vector  protos  = new Vector(); 
            
    		startedEventProto.setDifferenceJobID( jobIDObj );
    		protos.add( startedEventProto );

        	Vector startedEventArray = mNotMgr.query( protos );
			ROXDifferenceStartEvent startedEvent = 
							  (ROXDifferenceStartEvent)	
	    								startedEventArray.get(0);
									    
			return startedEvent.getDifferenceSettingsID().toString();

             }
    

    /**
     * Upper bounds passed to the two queries; raising them lengthens every array on the home page.
     */
    private static final int NUM_MAX_PLANS = 5;
    private static final int NUM_MAX_DIFFS = 5;

    }

/*
 * Holds the state of one difference task for a web page: job ID, progress, status, sort choice and
 * a DiffResultsObject built from difference events. Getters that read the results return an empty
 * array, an empty string or -1 while no results are loaded. loadDiffSettings adds readable source
 * names to the settings the parent bean loads. setResults must run before setPath, which works on
 * the results object directly. stopDiff and loadPermissions look up the job by mJobID, so setJobID
 * must be called before them.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferenceInterface;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceJob;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.ui.web.data.DiffResultsObject;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsBean;
import com.ellebex.util.logger.Logger;

/**
 * Backing bean for Task Details page.  <p>
 * 
 * This bean is used to store properties of a Difference Task.
 *
 */
public class DiffTasksBean extends DiffsBean {



   /**
    * Message keys resolved by ApplicationResources in getSortLabels; their order matches
    * SORT_BY_PATH and SORT_BY_TYPE in getSortValues, so label and value line up by index.
    */
   private static final String SORT_LABEL_BY_PATH = "label.diffs.sort.pathname";
   private static final String SORT_LABEL_BY_TYPE = "label.diffs.sort.differencetype";
   /**
    * Returned by getters when mResults is null; a zero-length array has no elements to change, so
    * one instance serves every caller.
    */
   private static final String[] EMPTY_STRING_ARRAY = new String[0];
   private static final String  EMPTY_STRING = "";


   public static final String SORT_BY_PATH = "path";
   public static final String SORT_BY_TYPE = "type";

   protected String mJobID = "";
   protected String mSrcHostSetName = "";
   protected String mSrcComponentName = "";
   protected String mSrcInstallPath = "";
   protected DiffResultsObject mResults = null;
   protected String mCurrPath = "";
   protected int mPercentageComplete = 0;
   /**
    * Kept as text and set from outside through setTotalDifferenceCount, apart from the per-path
    * count that getDifferenceCount reads from mResults.
    */
   protected String mTotalDifferenceCount = "0";
   /**
    * Meant to hold one of the STATUS_ constants below; setStatus stores any int as given.
    */
   protected int mStatus;

   /**
    * Exposed to the page only as the text "true" or "false" through getForceRefreshAsString.
    */
   protected boolean mForceRefresh = false;
   private boolean mIsFlatView = false;
   /**
    * Starts as true and only changes when loadPermissions runs.
    */
   private boolean mIsUserTaskOwner = true;

   /**
	 * Valid values for the job status.
	 */
   public static final int STATUS_PROGRESS       = 0;
   public static final int STATUS_COMPLETE       = 1;
   public static final int STATUS_ABORT_REQUESTED = 2;
   public static final int STATUS_ABORTED        = 3;


   /**
    * New beans sort by path until setSelectedSort is called.
    */
   private String mSelectedSort = DiffTasksBean.SORT_BY_PATH;


   public DiffTasksBean(DifferenceDBInterface diffDB,
						DifferenceInterface diffInf,
						NotificationRPCInterface notInf,
						InstallDBManager installDB) {

	  super(diffDB, diffInf, notInf, installDB);

   }

    public void loadDiffSettings(String id)
	throws EllebexException {
	   super.loadDiffSettings(id);
	   // The name is looked up only when the ID exists and its text is not blank; otherwise the
	   // field keeps its earlier value, which is "" on a new bean.
	   if ((getSrcHostSetID() != null) && !getSrcHostSetID().toString().trim().equals("")){
	   mSrcHostSetName = (HostSetsBean.getSummaryHostSetByID(getSrcHostSetID())).getName();
	   }
	   if ((getSrcInstalledComponentID() != null) && !getSrcInstalledComponentID().toString().trim().equals("")){
	    // Two lookups: the installed component by its ID, then the Component it points to for the
	    // full name, while the install path comes from the installed record itself.
	    InstalledComponent theInstalledComponent = new InstalledComponentID(
		    getSrcInstalledComponentID()).getByIDQuery().select();

	    Component comp =  (theInstalledComponent.getComponentID()).
								 getByIDQuery().
								 select();

        mSrcComponentName = comp.getFullName();
		mSrcInstallPath = theInstalledComponent.getInstallPath();
	   }
    }

   /**
     * Returns the job ID.
     */
   public String getID() {
      // getID is overridden to mean the job ID, so the parent's settings ID stays reachable only
      // through getSettingsID.
      return getJobID();
   }

	/**
	  * Used for the DifferenceSetting ID.
	  * The getID method is still used to access the job ID.
	  *
	  */
   public String getSettingsID() {
      return super.getID();
   }

   public String getJobID() {
      return mJobID;
   }

   public String getSrcHostSetName() {
	  return mSrcHostSetName;
   }

   public String getSrcComponentName() {
     return mSrcComponentName;
   }

   public String getSrcInstallPath() {
	  return mSrcInstallPath;
   }

   public String[] getPath() {
	  if (mResults == null) {
		 return EMPTY_STRING_ARRAY;
	  }
      return mResults.getPath();
   }

   public String[] getSubdirectories() {
	  if (mResults == null) {
		 return EMPTY_STRING_ARRAY;
	  }
      return mResults.getSubDirectories();
   }

   public String[] getSubdirectoryTypes() {
	  if (mResults == null) {
		 return EMPTY_STRING_ARRAY;
	  }
      return mResults.getSubDirectoryTypes();
   }

   public String [] getSubdirectoryCounts() {
	  if (mResults == null) {
		 return EMPTY_STRING_ARRAY;
	  }
      return mResults.getSubdirectoryCounts();
   }

   public String[] getDifferenceFilenames() {
	  if (mResults == null) {
		 return EMPTY_STRING_ARRAY;
	  }
      return mResults.getDifferenceFilenames();
   }

   public String[] getFileCounts() {
	  if (mResults == null) {
		 return EMPTY_STRING_ARRAY;
	  }
      return mResults.getFileCounts();

   }

   /**
   	 * get index of current difference for task page display.
     */
   public int getCurrentDifferenceIndex() {
	  if (mResults == null) {
		 // -1 tells the page there is no current difference because nothing is loaded.
		 return -1;
	  }
      return mResults.getCurrentDifferenceIndex();
   }

    /**
     * get the current difference for the task page display
     */
    public String getCurrentDifference() {
	if (mResults == null) {
	    return EMPTY_STRING;
	}
	return mResults.getCurrentDifference();
    }

   /**
     * get all current differences for tabular display
     */
   public String [] getAllCurrentDifferences() {
	  if (mResults == null) {
		 return new String[0];
	  }
      return mResults.getAllCurrentDifferences();
   }

    /**
     * get all Difference paths for the flat view.
     * @return String[] the paths of all differences
     */
    public String[] getAllDifferencePaths()  {
	if (mResults == null) {
	    return new String[0];
	}
	return mResults.getAllDifferencePaths();
    }

    /**
     * get all Difference sizes for the flat view.
     * @return int[] the sizes of all differences
     */
    public int[] getAllDifferenceSizes() {
	if (mResults == null) {
	    return new int[0];
	}
	return mResults.getAllDifferenceSizes();
    }



   public String getDifferenceCount()  {
	  if (mResults == null) {
		 return EMPTY_STRING;
	  }
      return mResults.getDifferenceCount();
   }

   public String getTotalDifferenceCount() {
      return mTotalDifferenceCount;
   }

	public String getFlatViewTotalDifferences() {
	  if (mResults == null) {
		 return EMPTY_STRING;
	  }
      // The numeric total from the results is turned into text, e.g. 12 becomes "12".
      return String.valueOf(mResults.getTotalDifferences());
	}



	public String[] getPathTypes() {
	  if (mResults == null) {
		 return EMPTY_STRING_ARRAY;
	  }
      return mResults.getPathTypes();
   }

   public String getPercentageComplete() {
      // Joining with "" gives the decimal text of the rounded value, e.g. 45 becomes "45".
      return "" + mPercentageComplete;
   }

	public boolean getIsFlatView(){
		return mIsFlatView;
	}

	 public boolean getIsUserTaskOwner() {
		return mIsUserTaskOwner;
	 }

	public String[] getSortValues() {
		// Index 0 is path and index 1 is type, the same order as the labels from getSortLabels.
		return new String[] {DiffTasksBean.SORT_BY_PATH, DiffTasksBean.SORT_BY_TYPE};
	}

	public String[] getSortLabels() {
		return new String[] {ApplicationResources.getMessage(DiffTasksBean.SORT_LABEL_BY_PATH),
			ApplicationResources.getMessage(DiffTasksBean.SORT_LABEL_BY_TYPE)};
	}

	public String getSelectedSort() {
		return mSelectedSort;
	}

	/**
	 * @param inSort
	 */
	public void setSelectedSort(String inSort) {
		mSelectedSort = inSort;
	}

	public void setIsFlatView( boolean flatView ) {
		mIsFlatView = flatView;
	}

    public synchronized void setResults(ROXDifferenceFoundEvent[] results) {

    	// Each call builds a fresh results object that replaces the previous one, and the style is
    	// copied in before loading. The flat view flag wins over style; otherwise "repo2repo"
    	// loads model-to-model, "repo2inst" loads model-to-install, and any other style loads
    	// install-to-install results.
    	mResults = new DiffResultsObject( mInstallDB );
		mResults.setStyle( getStyle() );
		if ( getIsFlatView() ) {
			mResults.loadFlatResults( results, getDiffDB() );
		} else if ( getStyle().equals ( "repo2repo" )) {
			mResults.loadModel2ModelResults( results, getDiffDB() );
		} else if ( getStyle().equals ( "repo2inst" )) {
			mResults.loadModel2InstallResults( results, getDiffDB() );
		} else {
			mResults.loadInstall2InstallResults( results, getDiffDB() );
		}
    }

   public void setJobID(String in) {
      mJobID = in;
   }

   public void setTotalDifferenceCount(String in) {
      mTotalDifferenceCount = in;
   }


	/**
	  *
	  * @param inPath
	  *
	  */
	 public void setPath(String inPath) {
		// Moves the results to the given path, then recomputes the current difference text from
		// the difference DB so both reflect the new location.
		mResults.setPath(inPath);
		mResults.setCurrentDifferenceStr(getDiffDB());
	 }

   /**
     * Rounds the percentage down to a multiple of five.
     * @param inPercent
     */
   public void setCompletedPercentageValue(int inPercent)  {
	 // Integer division drops the remainder: 47 / 5 gives 9, times 5 gives 45; 4 gives 0, and -7
	 // gives -5 because division truncates toward zero.
	 int inFiveDiv = inPercent / 5;
      mPercentageComplete = inFiveDiv * 5;
   }

   /**
     *
     * @param status
     */
   public void setStatus(int status) {
		mStatus = status;
	}

   public void setForceRefresh(boolean forceRefresh) {
		mForceRefresh = forceRefresh;
   }

   public int getCompletedPercentageValue() {
      return mPercentageComplete;
   }

   public int getStatus() {
		return mStatus;
   }

	 public String getStatusAsString() {
		// Gives the decimal text of the status, e.g. STATUS_ABORTED becomes "3".
		return (new Integer(mStatus)).toString();
	 }


   /**
     * @return String
     */
   public String getForceRefreshAsString() {
	   if ( mForceRefresh ) {
		   return "true";
	   } else {
		   return "false";
	   }
   }

	public void stopDiff()
	throws EllebexException {
		// Asks the difference interface to halt the job named by the current job ID.
		mDiffInf.halt( new DifferenceJobID(getJobID()));
	}

	/**
	  * @exception EllebexException
	  */
	 public void loadPermissions() throws EllebexException {
		DifferenceJobID jobID = new DifferenceJobID(mJobID);
		// Loads the stored job record so the permission checker can decide whether the current
		// user owns this task.
		DifferenceJob dj = jobID.getByIDQuery().select();
		mIsUserTaskOwner = PermissionChecker.hasTaskOwnerPermission(dj);
	 }


	  /**
		  * Print out attributes of the current bean
		  */
		 public void debugObject(String inStage) {
			// Any exception while gathering the values is caught and only logged at debug level,
			// so debug output never fails the caller.
			try {
				if ( Logger.isDebugEnabled(this) ){
			 	Logger.debug( "About to debug a DiffTasksBean", this);
		 		}
			 	super.debugObject(inStage);
			 debugValue(getPercentageComplete(), "getPercentageComplete");
			 debugValue(getName(), "getName");
			 debugValue(getDescription(), "getDescription");
			 // The current path array is logged under the label "getOldPath".
			 debugArray(getPath(), "getOldPath");
			 debugArray(getSubdirectories(), "getSubdirectories");
			 debugArray(getDifferenceFilenames(), "getDifferenceFilenames");
			 debugValue("" + getCurrentDifferenceIndex(), "getCurrentDifferenceIndex");
			 debugValue( getCurrentDifference(), "getCurrentDifference");
			 } catch(Exception e) {
				if ( Logger.isDebugEnabled(this) ){
					Logger.debug( "Exception in debugObject(): " + e.toString(), this);
					}
				}
        }

}

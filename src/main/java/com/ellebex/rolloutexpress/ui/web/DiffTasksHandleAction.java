package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferenceInterface;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.event.EmptyQueryException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXDifferenceAbortEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceAbortRequestedEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceFailedEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceProgressEvent;
import com.ellebex.rolloutexpress.event.ROXDifferenceStartEvent;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.query.EventOrder;
import com.ellebex.rolloutexpress.event.query.MultiDifferenceFoundQuery;
import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class implements a (web) viewport to Diff Tasks (aka Difference
 * Jobs).  It shows the progress of a difference job and, once the job
 * has finished, its detailed results, either as a tree or as a flat list.
 */
public class DiffTasksHandleAction
  extends UIActionServlet
  implements ActionModeConstants {

  public static final String MSG_ERROR_VIEW = "error.diffTasks.view";
  public static final String MSG_ERROR_CANCEL = "error.diffTasks.cancel";
  public static final String MSG_ERROR_STOP = "error.diffTasks.stop";
  public static final String MSG_ERROR_FOUND_ERRORS = "error.diffTasks.foundErrors";
  public static final String MSG_ERROR_CANCEL_REQUESTED_MAJOR = 
    "error.diffTasks.cancelRequested.major";
  public static final String MSG_ERROR_CANCEL_REQUESTED_MINOR = 
    "error.diffTasks.cancelRequested.minor";
  public static final String MSG_ERROR_JOB_CANCELLED = 
    "error.diffTasks.jobCancelled";
  public static final String MSG_ERROR_NO_SETTINGS_ID = 
      "error.diffTasks.noSettingsId";
      
	/**
	 * {@inheritDoc}
	 */
  public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {

    String mode = assertGetParam(request, "mode");

    DiffTasksBean bean = (DiffTasksBean)servletInfo.getBean();
    // The mode is recorded before dispatch, so it is set even when the mode is unknown and the
    // exception below is thrown.
    bean.setIncomingMode(mode);

    if (Logger.isDebugEnabled(this)) {
      Logger.debug(Thread.currentThread().toString()+" coming through "
        +"DiffTasksHandleAction: "+mode, this);
    }
    
    if (mode.equals("view")) {
      handleView(request, servletInfo);
    } else if (mode.equals("flatview")) { 
      handleFlatView(request, servletInfo);
    } else if (mode.equals("refresh")) {
      handleRefresh(request, servletInfo);
    } else if (mode.equals("cancel")) {
      handleCancel(request, servletInfo);
    } else if (mode.equals("stop")) {
      handleStop(request, servletInfo);
    } else if (mode.equals("expand")) {
      handleExpand(request, servletInfo);
    } else if (mode.equals("render")) {
      handleRender(request, servletInfo);
    } else if (mode.equals("poll")) {
      handlePoll(request, servletInfo);
    } else {
      throw new IllegalArgumentException("Unknown mode ("+mode+") "+
                                         " passed to DiffTasksHandleAction.");
    }

    if (Logger.isDebugEnabled(this)) {
      Logger.debug(Thread.currentThread().toString()+
                   " off to "+servletInfo.getDestPage(), this);
    }

	}


  /**
   * Create an empty java bean to save state.
	 * @param request the request object that may be useful to get
	 * at the appropriate bean type or find the already existing bean
   * instance in the session via a key
   * @return the created (or found) java bean
   */
  public ServletBean createBean(HttpServletRequest request) {
    
    // To create the bean we have to determine the correct type
    
    String mode = assertGetParam(request, "mode");

    DiffTasksBean bean = null;

    // First see if this is a view mode that will bring us value
    // that causes the bean to be created.  Such values include
    // the job id.
    if (mode.equals("view") ||
        mode.equals("flatview")) {
  
      // Instantiate a bean from the information passed in
      // in this request.  Basic values should be set up.

      // We need some interfaces to the difference job database
      // interface for looking up job ids, etc.  The difference
      // interfaces to run difference jobs and get status.
      // An install manager interface for retrieving
      // information about install objects.
      // And a notification interface for polling for notifications.
      DifferenceDBInterface diffDB =
        getApplication().getDifferenceDBInterface();
      DifferenceInterface diffInf =
        getApplication().getDifferenceInterface();
      NotificationRPCInterface notificationMan =
        getApplication().getNotificationInterface();
        
      InstallDBManager installDB = getApplication().getInstallDBManager();

      // View and flatview always start a fresh bean. handleView and handleFlatView then fill in
      // the job id and settings.
      bean = new DiffTasksBean(diffDB, diffInf, notificationMan, installDB);

    } else {
	    // I need to check into the Session and see if the appropriate
	    // bean has already been created

	    String id = request.getParameter("id");
	    // Every mode other than view and flatview reuses the bean stored in the session under the
	    // request's "id" parameter. If none is stored there, the request fails instead of building
	    // a bean with no job id.
	    bean = (DiffTasksBean)request.getSession().getAttribute(id);
  
	    if (bean == null) {
        // If I can't find the right bean, then I'm sunk
        throw new IllegalArgumentException("Expected Bean not found.");
	    }
    }
    

    return bean;
  }


  /**
   * Returns the default page destination for this petite servlet.
   * Note that this is a URI pointing to this default page, not to the full
   * path on the server.
   * @return the default page destination
   */
  public String getDefaultPage() {
    return "/diffs.jsp";
  }


  /**
   * Returns the appropriate major error to display in case of a thrown
   * exception.
   * @param inRequest the request object that may be useful to determine
   * the appropriate major error for this UI Action
   * @return the errorKey associated with a message to display at the
   * top of the page (which is often closely related to the activity just
   * tried) in case of a thrown exception
   */
  public String getMajorError(HttpServletRequest inRequest) {

    String mode = assertGetParam(inRequest, "mode");

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Coming through DiffTasksHandleAction: "+mode, this);
    }
    
    // This mode list must match the dispatch in doUIAction. A mode missing here throws instead of
    // yielding an error key.
    if (mode.equals("view") ||
        mode.equals("flatview") ||
        mode.equals("refresh")) {
      
      return MSG_ERROR_VIEW;
    } else if (mode.equals("cancel")) {
      
      return MSG_ERROR_CANCEL;
    } else if (mode.equals("stop")) {

      return MSG_ERROR_STOP;
    } else if (mode.equals("expand")) {

      return MSG_ERROR_VIEW;
    } else if (mode.equals("render")) {
      
      return MSG_ERROR_VIEW;
    } else if (mode.equals("poll")) {

      return MSG_ERROR_VIEW;
    } else {
      throw new IllegalArgumentException("Unknown mode ("+mode+") "+
                                         " passed to DiffTasksHandleAction.");
    }
	}


  protected void handleExpand(HttpServletRequest request,
                              ServletInfo servletInfo)
    throws EllebexException {

    DiffTasksBean bean = (DiffTasksBean)servletInfo.getBean();
    
    // If this was a transition from flat view to expanded view, we want to
    // go through the view mode that does the transition
    if (bean.getIsFlatView()) {
      
      // Expand mode loads no results. When leaving flat view, the tree results are therefore first
      // reloaded through a "view" refresh, and the flat flag must be cleared before it.
      bean.setIsFlatView(false);

      refreshCurrentStatus(bean, servletInfo.getErrors(), "view");
    }

    // The only thing that is really needed during an expand is to drill down
    // from within the bean and then send you off to the diffTaskDetails
    // page to display the results

    refreshCurrentStatus(bean, servletInfo.getErrors(), "expand");

    String path = request.getParameter("directoryName");
    bean.setPath(path);

    servletInfo.setDestPage("/diffTaskDetails.jsp");
    servletInfo.setShouldRedirect(false);
    

  }


  protected void handleCancel(HttpServletRequest request, 
                              ServletInfo servletInfo) {

    // This is called to handle when the "cancel" button is hit.  It
    // just redirects to the Diffs page.

    servletInfo.setDestPage("/Diffs");
    // Cancel is the only mode that redirects, and it never touches the bean or the job.
    servletInfo.setShouldRedirect(true);
  }

  
  protected void handleStop(HttpServletRequest request,
                            ServletInfo servletInfo)
    throws EllebexException {

    // In this case, just do the stop job then proceed as if the page
    // were refreshing

    DiffTasksBean bean = (DiffTasksBean)servletInfo.getBean();

    bean.stopDiff();
    
    // If this refresh finds no finished or aborted event, the percentage stays under 100 and the
    // progress page is shown.
    refreshCurrentStatus(bean, servletInfo.getErrors(), "stop");

    if (bean.getCompletedPercentageValue() >= 100) {
      // If we're done, don't really make the use wait for the next refresh
      // we'll just update now
      bean.setTotalDifferenceCount(bean.getDifferenceCount());
      servletInfo.setDestPage("/diffTaskDetails.jsp");
    } else {
      servletInfo.setDestPage("/diffProgress.jsp");
    }

    servletInfo.setShouldRedirect(false);
  }


  /**
   * Loads the permissions, refreshes the status and renders the top
   * progress frame.
   * @param request the request for this servlet
   * @param servletInfo information about how to handle this page
   */
  protected void handleRender(HttpServletRequest request,
                              ServletInfo servletInfo)
    throws EllebexException {

    DiffTasksBean bean = (DiffTasksBean)servletInfo.getBean();
    
    bean.loadPermissions();
    
    refreshCurrentStatus(bean, servletInfo.getErrors(), "render");

    servletInfo.setDestPage("/diffProgressTop.jsp");
    servletInfo.setShouldRedirect(false);

  }

  
  /**
   * Called to poll.  This calls common code to refresh the status
   * information, then it proceeds to the bottom progress frame.
   * @param request the request for this servlet
   * @param servletInfo information about how to handle this page
   */
  protected void handlePoll(HttpServletRequest request,
                            ServletInfo servletInfo)
    throws EllebexException {

    DiffTasksBean bean = (DiffTasksBean)servletInfo.getBean();

    refreshCurrentStatus(bean, servletInfo.getErrors(), "poll");

    servletInfo.setDestPage("/diffProgressBottom.jsp");
    servletInfo.setShouldRedirect(false);

  }

  
  protected void handleView(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {

    DiffTasksBean bean = (DiffTasksBean)servletInfo.getBean();

    String jobid = assertGetParam(request, "jobid");
    bean.setJobID(jobid);    
    
    bean.setIsFlatView(false);
    
    // A settingsid parameter takes precedence over the start-event lookup. Flat view has no such
    // override and always uses the start event.
    String settingsID = null;

    // If a settings ID was handed in as a parameter, use that
    if (request.getParameter("settingsid") != null) {
    	settingsID = request.getParameter("settingsid");
    } else {
      // Try to get the settings id from the start event we got for this
      // job.
      settingsID = getSettingIDFromJobID(jobid);      
      // Without a start event there is no settings id. The bean keeps the new job id, but no
      // settings are loaded and no refresh runs.
      if (settingsID == null) {
      	servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_VIEW);
        servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NO_SETTINGS_ID);
        
        servletInfo.setDestPage("/errorhome.jsp");
        servletInfo.setShouldRedirect(false);
        return;
      }
    }
    
    bean.loadDiffSettings(settingsID);

    // The rest of this does the common status refresh.
    refreshCurrentStatus(bean, servletInfo.getErrors(), "view");

    // Last, send them off to the appropriate jsp, depending on whether
    // the diff job was finished and ready for viewing.
    if (bean.getCompletedPercentageValue() >= 100) {
      bean.setTotalDifferenceCount(bean.getDifferenceCount());
      servletInfo.setDestPage("/diffTaskDetails.jsp");
    } else {
      servletInfo.setDestPage("/diffProgress.jsp");
    }

    servletInfo.setShouldRedirect(false);
  }
  
  
  protected void handleFlatView(HttpServletRequest request
  															, ServletInfo servletInfo)
    throws EllebexException {

    DiffTasksBean dtb = (DiffTasksBean)servletInfo.getBean();

    String jobid = assertGetParam(request, "jobid");

    dtb.setJobID(jobid);
    
    dtb.setIsFlatView(true);

    // Get the current sort, that I need for flat view
    String sort = assertGetParam(request, "sortName");
    // The sort must be stored before the refresh, which reads it to order the flat list.
    dtb.setSelectedSort(sort);

    String settingsID = getSettingIDFromJobID(jobid);

    if (settingsID == null) {
    	servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_VIEW);
      servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NO_SETTINGS_ID);
      
      servletInfo.setDestPage("/errorhome.jsp");
      servletInfo.setShouldRedirect(false);
      return;
    }
    
    dtb.loadDiffSettings(settingsID);

    refreshCurrentStatus(dtb, servletInfo.getErrors(), "flatview");

    // If the job has completed, link to diff summary page.  Otherwise,
    // just go off to the diffProgress page and let that do it's automatic
    // refreshing.
    if (dtb.getCompletedPercentageValue() >= 100) {
      servletInfo.setDestPage("/diffTaskDetails.jsp");    
    } else {
      servletInfo.setDestPage("/diffProgress.jsp");
    }
    servletInfo.setShouldRedirect(false);    
  }

  
  protected void handleRefresh(HttpServletRequest request,
                               ServletInfo servletInfo)
    throws EllebexException {
    
    DiffTasksBean bean = (DiffTasksBean)servletInfo.getBean();

    // Cleared before the refresh, so only a new entry into abort-requested turns it back on.
    bean.setForceRefresh(false);
    
    refreshCurrentStatus(bean, servletInfo.getErrors(), "refresh");

    // Now proceed off to the correct jsp for display
    if (bean.getCompletedPercentageValue() >= 100) {
      bean.setTotalDifferenceCount(bean.getDifferenceCount());
      servletInfo.setDestPage("/diffTaskDetails.jsp");
    } else {
      servletInfo.setDestPage("/diffProgress.jsp");
    }

    servletInfo.setShouldRedirect(false);
  }

  private void refreshCurrentStatus(DiffTasksBean bean
  																		, ServletErrors errors
                                      , String mode)
    throws EllebexException {

    // Determine the overall status of this difference.  We need it to
    // determine what optional refreshing needs to happen.
    // Status values: 0 unfinished, 1 finished, 2 abort requested, 3 aborted.
    int status = determineStatus(bean);

    if (Logger.isDebugEnabled(this)) {
      Logger.debug(Thread.currentThread().toString()
                   +" Refresh status: "+status+" mode: "+mode, this);
    }


    String jobID = bean.getJobID();
    
    // Built once and reused for the result queries in the finished branch.
    DifferenceJobID jobIDObj = new DifferenceJobID(jobID);

    // While the job is unfinished, keep checking as long as the progress
    // already reports full completion.
    while (status == DiffTasksBean.STATUS_PROGRESS) {

      // The loop ends only when the progress reads below 100 or the status leaves 0. A progress of
      // 100 with no complete, abort or abort-requested event keeps it querying.
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Taking actions for an unfinished diff", this);
      }

      // Determine a percentage complete
      int pctComplete = determineCompletedPercentage(bean);
      // If the job is still in progress, break out of the while loop
      if (pctComplete < 100) {
        // Breaking here leaves status at 0, so none of the branches below run and the bean is
        // stored with status 0.
        break;
      }

      // Refresh the status too because I've got to check that while I'm
      // here
      status = determineStatus(bean);
    }

    // In the finished case, we need to do a little more checking/work
    if (status == DiffTasksBean.STATUS_COMPLETE) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug(Thread.currentThread().toString()
                     + " Taking actions for a finished diff", this);
      }

      // Forcing 100 here sends the handlers' >= 100 checks to the details page, whatever the last
      // progress event reported.
      bean.setCompletedPercentageValue(100);        
      
      // Render mode never collects failed events, so the top frame adds no minor errors from the
      // job.
      if (!mode.equals("render")) {        
        // Check for errors
        ROXEvent[] errorMsgs = checkError(bean);
        if (errorMsgs != null) {
          if (Logger.isDebugEnabled(this)) {
            Logger.debug("Diff reported some errors", this);
          }
          for (int i=0; i<errorMsgs.length; i++) {
            ROXDifferenceFailedEvent failedEvent =
              (ROXDifferenceFailedEvent) errorMsgs[i];
            errors.addMinorError(failedEvent);
          }
          // The major key is set only when the collected errors include ERROR severity. Lower
          // severities leave the major key as it was.
          if (errors.isSeverityPresent(Severity.ERROR)) {
          	errors.setMajorErrorKey(MSG_ERROR_FOUND_ERRORS);
          }
        }        
      }

      // Differences are only loaded in the refresh, view, stop and
      // flat view modes.
      if (mode.equals("refresh") ||
          mode.equals("view") ||
          mode.equals("stop")) {

        // Grab all the difference found notifications we can for this job
        ROXDifferenceFoundEvent prototype =
          new ROXDifferenceFoundEvent();
        
        // Expand, poll and render load no results. The tree shown on expand is the one loaded by
        // an earlier view, refresh or stop.
        prototype.setDifferenceJobID(jobIDObj);
        
        ROXEvent[] matchingEvents = singlePrototypeNotificationQuery(prototype);

        ROXDifferenceFoundEvent [] results =
          new ROXDifferenceFoundEvent[matchingEvents.length];

        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Recieved "+results.length+" differences!", this);
        }
        
        for (int i=0; i<results.length; i++) {
          results[i] = (ROXDifferenceFoundEvent) matchingEvents[i];
        }
          
        // Set results into bean
        bean.setResults(results);
      }
      else if (mode.equals("flatview")) {
        // If we're in flat view, then I don't really care about mapping
        // out Directory / File structures... just solid lists of differences.

        MultiDifferenceFoundQuery mdfq =
          MultiDifferenceFoundQuery.allDifferencesFound(jobIDObj);

        // Only the exact value "path" sorts by path. Any other sort name sorts by type.
        if (bean.getSelectedSort().equals("path")) {
          mdfq.setObjectOrder(EventOrder.BY_PATH_ASC);
        } else {
          mdfq.setObjectOrder(EventOrder.BY_TYPE_ASC);          
        }

        ROXEvent [] matchingEvents = mdfq.select();

        ROXDifferenceFoundEvent [] results =
          new ROXDifferenceFoundEvent[matchingEvents.length];

        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Recieved "+results.length+" differences!", this);
        }
        
        for (int i=0; i<results.length; i++) {
          results[i] = (ROXDifferenceFoundEvent) matchingEvents[i];
        }
                    
        // Set results into bean
        bean.setResults(results);	    

        // Flat view takes its total from the flat list here. That is why handleFlatView does not
        // set the total after its refresh, as the other view handlers do.
        bean.setTotalDifferenceCount(bean.getFlatViewTotalDifferences());
      }

    } else if (status == DiffTasksBean.STATUS_ABORT_REQUESTED) {
      // In the abort-requested case, we don't have really have much to check

      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Taking actions for an abort-requested diff", this);
      }

      // Determine a percentage complete
      determineCompletedPercentage(bean);

      // Set the error messages
      errors.setMajorErrorKey(MSG_ERROR_CANCEL_REQUESTED_MAJOR);
      errors.addMinorErrorKey(MSG_ERROR_CANCEL_REQUESTED_MINOR);

      // In this case, I always want to refresh until something better
      // comes along
      if (bean.getStatus() != DiffTasksBean.STATUS_ABORT_REQUESTED) {
        bean.setForceRefresh(true);
      }
    } else if (status == DiffTasksBean.STATUS_ABORTED) {
      // In the aborted case, we don't have really have much to check

      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Taking actions for an aborted diff", this);
      }

      // Job has ended, so I'm free to set this now
      bean.setCompletedPercentageValue(100);

      // Set the error messages
      if (!mode.equals("render")) {
      	// Only non-render modes set the cancelled key, even though the percentage is already 100.
      	errors.setMajorErrorKey(MSG_ERROR_JOB_CANCELLED);
      }
    }

    if (Logger.isDebugEnabled(this)) {
      Logger.debug(Thread.currentThread().toString()+" DTB status: "+status,
                   this);
    }

    // Update the status to the latest value
    bean.setStatus(status);
  }


  /**
   * Main driver method used internally to this object to determine the state of
   * the given difference job: 0 unfinished, 1 finished, 2 abort requested,
   * 3 aborted.
   */
  private int determineStatus(DiffTasksBean bean)
    throws EllebexException {

    // All three queries run on every call, whatever the first returns. The order below then
    // decides: a job with both a complete and an abort event counts as aborted (3), and a finished
    // job that also has an abort request counts as finished (1). Any number of matching events
    // counts as present.
    boolean finished = checkFinished(bean);
    boolean aborted = checkAborted(bean);
    boolean abortRequested = checkAbortRequested(bean);

    // State testing gets prioritized out here
    if (aborted) {
      return DiffTasksBean.STATUS_ABORTED;
    } else if (finished) {
      return DiffTasksBean.STATUS_COMPLETE;
    } else if (abortRequested) {
      return DiffTasksBean.STATUS_ABORT_REQUESTED;
    } else {
      return DiffTasksBean.STATUS_PROGRESS;
    }
  }


  /**
   * Main driver method used internally to this object to retriveve the 
   * percentage complete of the job.  Also sets the percentage
   * into the DiffTasksBean.
   */
  private int determineCompletedPercentage(DiffTasksBean bean)
    throws EllebexException {

    // First instantiate a progress notification Query
    ROXDifferenceProgressEvent prototype =
      new ROXDifferenceProgressEvent();
    
    prototype.setDifferenceJobID(new DifferenceJobID(bean.getJobID()));

    ROXEvent[] matchingEvents = singlePrototypeNotificationQuery(prototype);

    // So long as we've got only one match, we're good to go.
    int percentageComplete = 0;
    // With no progress event, or more than one, the bean's stored percentage is left as it was and
    // 0 is returned. The caller's loop then treats the job as still in progress.
    if (matchingEvents.length == 1) {
      ROXDifferenceProgressEvent progressEv =
        (ROXDifferenceProgressEvent) matchingEvents[0];

      // The event carries a fraction (DifferenceUtil.reportProgress): 0.425 becomes 42.
      percentageComplete = (int)(progressEv.getProgress() * 100);
      bean.setCompletedPercentageValue(percentageComplete);
    }
    
    // We return the total percentage complete, which may end up
    // being zero.
    return percentageComplete;
  }  
  
  
  /**
   * Called internally to query whether the job has finished.  A notification
   * should be received if it has
   */
  private boolean checkFinished(DiffTasksBean bean)
    throws EllebexException {
    
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("About to check if job has finished", this);
    }
        
    // First instantiate a complete notification Query
    ROXDifferenceCompleteEvent completeEvent =
      new ROXDifferenceCompleteEvent();
    completeEvent.setDifferenceJobID(
                                     new DifferenceJobID(bean.getJobID()));

    // Try to get one finished notification for my job
    ROXEvent[] matchingEvents =
      singlePrototypeNotificationQuery(completeEvent);

    // If there are no notifications, we can't be finished
    if (matchingEvents.length == 0) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Did not recieve a finished event", this);
      }
      return false;        
    }
    
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Recieved a finished event", this);
    }
    return true;            
  }


  /**
   * Called internally to query whether the job has aborted.  A notification
   * should be received if it has
   */
  private boolean checkAborted(DiffTasksBean bean)
    throws EllebexException {

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("About to check if job has aborted", this);
    }
        
    // First instantiate an abort notification Query
    ROXDifferenceAbortEvent abortEvent =
      new ROXDifferenceAbortEvent();
    
    abortEvent.setDifferenceJobID(
                                  new DifferenceJobID(bean.getJobID()));

    // Try to get one aborted notification for my job
    ROXEvent[] matchingEvents =
      singlePrototypeNotificationQuery(abortEvent);
    
    if (matchingEvents.length == 0) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Did not recieve a aborted event", this);
      }
      return false;        
    }

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Recieved a aborted event", this);
    }
    return true;            
  }


  /**
   * Called internally to query whether the job has requested abort.
   * A notification should be received if it has
   */
  private boolean checkAbortRequested(DiffTasksBean bean)
    throws EllebexException {

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("About to check if job has abort-requested", this);
    }
        
    // First instantiate an abort-requested notification Query
    ROXDifferenceAbortRequestedEvent abortReqEvent =
      new ROXDifferenceAbortRequestedEvent();
    
    abortReqEvent.setDifferenceJobID(
                                     new DifferenceJobID(bean.getJobID()));

    // Try to get one abort-requested notification for my job
    ROXEvent[] matchingEvents =
      singlePrototypeNotificationQuery(abortReqEvent);

    if (matchingEvents.length == 0) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Did not recieve a abort-requested event", this);
      }
      return false;        
    }
    
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Recieved a abort-requested event", this);
    }
    return true;            
  }



  /**
   * Returns null if there are no errors for this job, or if there are errors,
   * it returns the notification array of errors from the diff.
   * @return the errors for this job, or null
   * @exception EllebexException an exception occured and was wrapped into
   * a nicer general exception class
   */
  private ROXEvent[] checkError(DiffTasksBean bean)
    throws EllebexException {

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("About to check if job has failed", this);
    }
    
    // First instantiate a failed notification Query
    ROXDifferenceFailedEvent fEvent = new ROXDifferenceFailedEvent();
    fEvent.setDifferenceJobID(
                              new DifferenceJobID(bean.getJobID()));
    // Prototype severity of 0
    fEvent.setSeverity(ROXEvent.ALL);

    // Try to get the failed notifications for my job
    ROXEvent[] matchingEvents =
      singlePrototypeNotificationQuery(fEvent);
    if (matchingEvents.length == 0) {
      if (Logger.isDebugEnabled(this)) {
          Logger.debug("Did not recieve a failed event", this);
      }
      // Null, not an empty array, means no errors, and refreshCurrentStatus tests for null.
      return null;        
    }

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Recieved a failed event", this);
    }
    return matchingEvents;
  }
  
  
  /**
   * Looks up the difference settings id of a job from its start event.
   * @param jobID the difference job id
   * @return null if no start event is found
   * @throws EllebexException
   */
  private String getSettingIDFromJobID(String jobID) throws EllebexException{
    // Look for the diff start notification of this job, which carries
    // the settings id.
    ROXDifferenceStartEvent startedEventProto =
      new ROXDifferenceStartEvent();
    
    startedEventProto.setDifferenceJobID(
                                         new DifferenceJobID(jobID));

    ROXEvent[] startedEventArray =
      singlePrototypeNotificationQuery(startedEventProto);
    // If there weren't any matching notifications, there is no settings id
    if (startedEventArray.length == 0) {
        return null;
    }

    // If several start events match, the first one returned is used.
    ROXDifferenceStartEvent startedEvent = (ROXDifferenceStartEvent)
      startedEventArray[0];

    return startedEvent.getDifferenceSettingsID().toString();
  }
  

  /**
   * Performs a query for a single prototype object and returns any results
   * found as an array.  If no results are found, a zero length array is
   * returned.
   * @param inEvent the prototype object to query for
   * @return the matching events
   * @exception EllebexException one of several specific exception types
   * properly described in the exception hierarchy
   */  
  private ROXEvent[] singlePrototypeNotificationQuery(ROXEvent inEvent)
    throws EllebexException {

    NotificationRPCInterface notMan = 
      getApplication().getNotificationInterface();
    
    Vector prototypes = new Vector();
    
    prototypes.add(inEvent);
    
    // Callers rely on a non-null array. An EmptyQueryException becomes a zero-length array, so
    // callers test the length instead of catching.
    try {
      Vector matchingEvents = notMan.query(prototypes);
      
      return (ROXEvent[])matchingEvents.toArray(new ROXEvent[0]);
    } catch (EmptyQueryException eqe) {
      // If no entries were found, just return a zero length
      // array of events.
      return new ROXEvent[0];
    }
  }



}

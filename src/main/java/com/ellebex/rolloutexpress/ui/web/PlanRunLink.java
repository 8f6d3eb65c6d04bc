package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.executor.TaskStatusBean;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.security.AccessControlException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used to manage the various places where
 * we might want to send the user to an appropriate page
 * to view the status of a preflight or a deployment.  For
 * instance the user could be on the PlanRunHistory page
 * and click on the current preflight running status, in
 * which the user should go to the live page.  However, if
 * the preflight finishes while looking at the planRunHistory
 * page, when the user click on the preflight running status,
 * the user should now go the the results page.
 * 
 * Thus this servlet is passed a mode=<string> which indicates
 * what type of transition the user should go through.
 */
public class PlanRunLink extends LoggedOnServlet 
    implements ParameterConstants, PageConstants, ActionModeConstants 
{
    /** The error message */
    public final static String MSG_ERROR = "error.PlanRunLink";
    
    /**
     * Dispatches on the required "mode" parameter. Every handler looks up the task by the required
     * "id" parameter and redirects. EllebexException and AccessControlException both forward to
     * /errorhome.jsp with MSG_ERROR as the major error. The IllegalArgumentException for an
     * unknown mode is not caught here.
     */
    public void executeServlet( HttpServletRequest request, HttpServletResponse response )
	    throws IOException, ServletException
    {
	    try {
	        String mode = assertGetParam(request,"mode");
	
			if (Logger.isDebugEnabled(this))
				Logger.debug("Coming through PlanRunLink: "+mode, this);
		
			if(mode.equals("preflightliveorresults")) {
				handlePreflightLiveOrResults(request, response);
			} else if(mode.equals("deploymentliveorresults")) {
				handleDeploymentLiveOrResults(request, response);
			} else if(mode.equals("planprogressordetails")) {
				handlePlanProgressOrDetails(request, response);
			} else if(mode.equals("preflightcomplete")) {
				handlePreflightComplete(request,response);
			} else {
				throw new IllegalArgumentException("Unknown mode ("+mode+") passed to PlanRunLink.");
			}
	    } catch (EllebexException re) {
	        ServletErrors errors = new ServletErrors();
	        errors.setMajorErrorKey(MSG_ERROR);
	        // Passes the raw exception text as the minor error, whereas the access-control branch
	        // adds a message key.
	        errors.addMinorError(re.getMessage());
	        request.setAttribute("error.location",errors);
	        forwardRequest(request,response,"/errorhome.jsp");
	    } catch (AccessControlException ace) {
	        ServletErrors errors = new ServletErrors();
	        errors.setMajorErrorKey(MSG_ERROR);
	        errors.addMinorErrorKey(ACExToString(ace));
	        request.setAttribute("error.location",errors);
	        forwardRequest(request,response,"/errorhome.jsp");
        }
    }
    
    private void handlePreflightLiveOrResults(HttpServletRequest request, HttpServletResponse response)
    	throws EllebexException, IOException
    {
        String taskID = assertGetParam(request,"id");
        TaskStatusBean tsb = fetchTaskStatusBean(taskID);
        TaskStatus ts = tsb.getTaskStatus();
        
        String uri = "";
        // NOT_STARTED is treated like a running preflight, so a run that has not begun still opens
        // the live page.
        if(ts.equals(TaskStatus.NOT_STARTED) ||
           ts.equals(TaskStatus.PREFLIGHT_RUNNING)) {
            // send them to live page
            uri = Util.preflightLiveURI(taskID);
           } else {
            // send them to results page
            uri = Util.preflightResultsURI(taskID);
        }
        response.sendRedirect(uri);
    }
    
    private void handleDeploymentLiveOrResults(HttpServletRequest request, HttpServletResponse response)
	    throws EllebexException, IOException
    {
        String taskID = assertGetParam(request,"id");
        TaskStatusBean tsb = fetchTaskStatusBean(taskID);
        TaskStatus ts = tsb.getTaskStatus();
        
        String uri = "";
        // Only DEPLOYMENT_RUNNING opens the live page. Every other status, including preflight
        // running, goes to results.
        if(ts.equals(TaskStatus.DEPLOYMENT_RUNNING)) {
	        // send them to live 
	        uri = Util.runLiveURI(taskID);	    	
	    } else {
        // send them to results page
        uri = Util.runResultsURI(taskID);
        }
        response.sendRedirect(uri);
}
    
    private void handlePlanProgressOrDetails(HttpServletRequest request, HttpServletResponse response)
	    throws EllebexException, IOException
    {
        String taskID = assertGetParam(request,"id");
		// These three are optional and null when absent. A null value is simply not carried over.
		String cancelling = request.getParameter("cancelling");
		String isFiltered = request.getParameter("isFiltered");
		String filterHostName = request.getParameter("filterHostName");

        TaskStatusBean tsb = fetchTaskStatusBean(taskID);
        TaskStatus ts = tsb.getTaskStatus();
        
        String uri = "";
        if(ts.equals(TaskStatus.NOT_STARTED) ||
           ts.equals(TaskStatus.PREFLIGHT_RUNNING)) {
			// send them to the preflight live results page
		    uri = Util.preflightLiveURI(taskID);
	    } else if (ts.equals(TaskStatus.DEPLOYMENT_RUNNING)) {
	        // send them to run live page
	        uri = Util.runLiveURI(taskID);	    	
	    } else {
	        // no longer running, go to details
	        uri = UriUtil.planRunHistoryDetailsURI(taskID);
	    }
        
		// Carry over the cancelling flag if it has been passed in.
		if(cancelling != null) {
			// Each carried value is URL-encoded before being joined with '&'.
			uri = uri + "&cancelling=" + Util.encodeURL(cancelling);
		}
		
        // Carry over the filter flag if it has been passed in.
        if(isFiltered != null)
            uri = uri + "&isFiltered=" + Util.encodeURL(isFiltered);
        
        // Carry over the hostname if it has been passed in.
        if(filterHostName != null)
            uri = uri + "&filterHostName=" + Util.encodeURL(filterHostName);
		
        response.sendRedirect(uri);
    }

    
    private void handlePreflightComplete(HttpServletRequest request, HttpServletResponse response)
	    throws EllebexException, IOException
    {
        String taskID = assertGetParam(request,"id");
        TaskStatusBean tsb = fetchTaskStatusBean(taskID);
        
        String uri = "";
        
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Preflight failed: " + tsb.getPreflightFailed()
            			+ ", preflight only: " + tsb.getPreflightOnly(), this);
        }
        
        // A preflight-only run never moves on to deployment, so it shares the results page with a
        // failed preflight. Only a successful full run goes to the live deploy page.
        if(tsb.getPreflightFailed() || tsb.getPreflightOnly()) {
	        // in these cases, preflight results page should be shown
            uri = Util.preflightResultsURI(taskID);
	    } else {
	        // 
	        // Preflight succeeded; send them to live page for deploy
	        //
	        uri = Util.runLiveURI(taskID);
        }
        response.sendRedirect(uri);
    }
    
    /**
     * Queried fresh on every request, so each redirect follows the task's current status.
     */
    private TaskStatusBean fetchTaskStatusBean(String taskID) throws EllebexException {
		PlanInterface planInterface = getApplication().getPlanInterface();
        return planInterface.taskStatusQuery(new TaskID(taskID));
	}
    
}

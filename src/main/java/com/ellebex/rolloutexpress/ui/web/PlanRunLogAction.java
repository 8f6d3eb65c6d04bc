/*
 * Serves the plan run log page. It builds a PlanRunLogBean from the application's plan interface
 * and user manager, then picks a handler from the "mode" request parameter. Refresh stores the
 * task ID and the cancelling flag on the bean. Render loads the error logs for the task into the
 * bean. Both handlers show /planRunLog.jsp without a redirect and don't keep the bean in the
 * session.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

public class PlanRunLogAction extends UIActionServlet 
implements ActionModeConstants, PlansErrorConstants {	

	private static final String PLANHISTORY_ERRORMSG_RESULTS = "error.planrunLog.results";
	
	public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException {
		
		PlanRunLogBean       prlb = (PlanRunLogBean) servletInfo.getBean();
		
		String displayMode   = request.getParameter("displayMode");
		
		// The display mode is set before the mode dispatch, so both handlers see it, with "stderr"
		// when the parameter is absent.
		if (displayMode == null) {
			displayMode = "stderr";
		}
		
		prlb.setDisplayMode(displayMode);
		
		String mode = request.getParameter("mode");
		
		// getMajorError applies this same default, so a request without a mode reports its errors
		// under the key for refresh.
		if( mode == null )
			mode = "refresh";
		
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("Coming through PlanRunLogAction: "+mode, this);
		}
		
		if(mode.equals("refresh")) {
			handleRefresh(request, servletInfo) ;
		} else if(mode.equals("render")) {
			handleRender(request, servletInfo);
		} else {
			// This is an unchecked exception, not an EllebexException, so it escapes the declared
			// throws clause.
			throw new IllegalArgumentException("Unknown mode passed to PlanRunLogAction.");
		}
	}
	
	public ServletBean createBean(HttpServletRequest request) {
		PlanInterface planInf = getApplication().getPlanInterface();
		UserManager userMgr = getApplication().getUserManager();
		return new PlanRunLogBean(planInf,userMgr); 
	}
	
	public String getDefaultPage() {
		return "/planRunLog.jsp";
	}
	
	public String getMajorError(HttpServletRequest inRequest) {
		// As in doUIAction, a missing mode means refresh. Both valid modes report the same error key.
		String mode = inRequest.getParameter("mode");
		
		if( mode == null )
			mode = "refresh";
	
		if ( mode.equals("render")) {
			return PLANHISTORY_ERRORMSG_RESULTS;
		} else if ( mode.equals("refresh")) {
			return PLANHISTORY_ERRORMSG_RESULTS;
		} else {
			throw new IllegalArgumentException("Unknown mode passed to PlanRunLogAction.");
		}
	}
	
	private void handleRefresh(HttpServletRequest request, ServletInfo servletInfo) {
		PlanRunLogBean bean = (PlanRunLogBean)servletInfo.getBean();
		
		String taskID = assertGetParam(request,"id");
		
		bean.setTaskID(taskID);
		
		String cancelling = request.getParameter("cancelling");
		// Only the exact string "true" sets the flag. Any other value leaves the bean's flag as it
		// was, since nothing here sets it to false.
		if(cancelling != null && cancelling.equals("true")) {
			bean.setCancelling(true);
		}
		
		servletInfo.setDestPage("/planRunLog.jsp");
		servletInfo.setShouldRedirect(false);
		servletInfo.setSaveInSession(false);
	}
	
	private void handleRender(HttpServletRequest request, ServletInfo servletInfo) 
	throws EllebexException {
		// disable save on this servlet
		servletInfo.setSaveInSession(false);
		
		PlanRunLogBean bean = (PlanRunLogBean)servletInfo.getBean();
		
		// Unlike refresh, render doesn't store the ID on the bean and passes it straight to
		// loadAllErrorLogs along with the servlet's error collection.
		String taskID = assertGetParam(request,"id");
		
		String cancelling = request.getParameter("cancelling");
		if(cancelling != null && cancelling.equals("true")) {
			bean.setCancelling(true);
		}
		
		bean.loadAllErrorLogs(taskID, servletInfo.getErrors());
		
		servletInfo.setDestPage("/planRunLog.jsp");
		servletInfo.setShouldRedirect(false);
	}
}

package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * <br><table border="1">
 * <tr><td>Target of Use:</td><td>The editing and viewing of plans
 *  that have already been executed.</td></tr>
 * </table>
 */
public class PlanRunHistoryAction extends UIActionServlet
          implements ActionModeConstants, PlansErrorConstants {

    /**
     * A label for a major error when performing the list action.
     * <br><br><b>Value:</b> error.planrunhistory.list
     */
    private static final String PLANHISTORY_ERRORMSG_LIST =
        "error.planrunhistory.list";


/**
 * Run the action.  Extract any necessary parameters, interact with model,
 * and place result bean in servletInfo.
 * param request the request.
 * param servletInfo results destination.
 *
 */
public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
	throws EllebexException
{
	// If no mode is given, it defaults to runhistory.
	String mode = request.getParameter("mode");
	if (mode == null) {
		mode = "runhistory";
	}

	Logger.debug("Coming through PlanRunHistoryAction: " + mode, this);

	if (mode.equals("runhistory")) {
		handleRunHistory(request, servletInfo);
	}
    else if (mode.equals("generatedrunhistory")) {
        handleGeneratedRunHistory(request, servletInfo);
    }
	else if (mode.equals("deletenotconfirmed")) {
		handleDeleteNotConfirmed(request, servletInfo);
	}
	else {
		// Any other mode throws instead of falling back to the history view.
		throw new IllegalArgumentException("Unknown mode passed to " +
			"PlanRunHistoryAction.");
	}
}


/**
 * Creates a new bean
 * param request the request.
 * @return the new bean.
 */
public ServletBean createBean(javax.servlet.http.HttpServletRequest request) {
	// The bean needs the plan, user and notification interfaces that the application provides.
	PlanInterface planInterface = getApplication().getPlanInterface();
	UserManager userManager = getApplication().getUserManager();
	NotificationRPCInterface notMgr = getApplication().getNotificationInterface();
	return new PlanRunHistoryBean(planInterface, userManager, notMgr);
}


/**
 * By default go to the list jsp.
 * @return the default action mode
 */
public String getDefaultPage()
{
	return "/planRunHistory.jsp";
}


/**
 * Get the major error to call the servletInfo
 * setMajorError method with, if an error happens when
 * running this action with an invalid mode.
 * param request - unused in default implementation
 * @return the major error.
 */
public String getMajorError(HttpServletRequest inRequest) {
	return PLANHISTORY_ERRORMSG_LIST;
}


/**
 * Handle the execution of the action in the runhistory mode.
 *
 * param request the request parameter.
 * param servletInfo the servletInfo parameter.
 */
private void handleRunHistory(HttpServletRequest request,
	ServletInfo servletInfo) throws EllebexException
{
	PlanRunHistoryBean prhb =
		(PlanRunHistoryBean)servletInfo.getBean();

	// Only the id parameter selects which history is loaded.
	String id = assertGetParam(request, "id");
	prhb.loadPlanExecutionHistory(id);

	prhb.processBeans(servletInfo);
	servletInfo.setShouldRedirect(false);
	servletInfo.setSaveInSession(false);
}


/**
 * Handle MODE for [generatedrunhistory].
 * Pass in the component and procedure, and load up this data.
 *
 * param request the request parameter.
 * param servletInfo the servletInfo parameter.
 */
private void handleGeneratedRunHistory(HttpServletRequest request,
	ServletInfo servletInfo)
    throws EllebexException
{
	PlanRunHistoryBean prhb =
		(PlanRunHistoryBean)servletInfo.getBean();

    String componentID = assertGetParam(request, "componentID");
    String procedureName = assertGetParam(request, "procedureName");
    String procedureType = assertGetParam(request, "procedureType");
	// The name comes before the type here, unlike the order in which they are read from the
	// request.
	prhb.loadGeneratedHistory(componentID, procedureName, procedureType);

	prhb.processBeans(servletInfo);
	// Only this mode calls determinePlanID, and only after the history has been loaded and
	// processed.
	prhb.determinePlanID();
	servletInfo.setShouldRedirect(false);
	servletInfo.setSaveInSession(false);
}


/**
 * Handle the deletenotconfirmed mode.
 *
 * param request the request parameter.
 * param servletInfo the servletInfo parameter.
 */
private void handleDeleteNotConfirmed(HttpServletRequest request,
	ServletInfo servletInfo) throws com.ellebex.rolloutexpress.EllebexException
{
	// No deletion happens in this mode. The errors are set first so the reloaded history view
	// shows them.
	servletInfo.getErrors().setMajorErrorKey(
		"error.planrunhistory.delete.major");
	servletInfo.getErrors().addMinorErrorKey(
		"error.planrunhistory.noselection");

	//Return to the run history view.
	handleRunHistory(request, servletInfo);
}


}

package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * A UI action corresponding to the run plan directly dialogue. <br>
 *
 * <table border="1">
 * <tr><td>Servlet location:</td><td>planRunDirect.jsp</td></tr>
 * <tr><td>Code:</td>
 *	<td>com.ellebex.rolloutexpress.ui.web.PlanRunDirectHandleAction</td></tr>
 * <tr><td>Target of Use:</td><td>The dialogue to handle the direct run.</td></tr>
 * </table>
 *
 */
public class PlanRunDirectHandleAction extends UIActionServlet 
          implements ActionModeConstants {

	public static final String MSG_ERROR = "error.plans.direct";

	public static final String MSG_ERROR_NONE_INSTALLED = "error.plans.direct.noneinstalled";

	public static final String MSG_ERROR_NONE_SELECTED = "error.plans.direct.noneselected";


/**
 * Run the action.  Extract any necessary parameters, interact with model,
 * and place result bean in servletInfo.
 */
public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
	throws EllebexException
{

	// If no mode is given, it defaults to list.
	String mode = request.getParameter("mode");
	if (mode == null) {
		mode = "list";
	}

	if (Logger.isDebugEnabled(this)) {
        Logger.debug("Coming through PlanRunDirectHandleAction: " + mode, this);
    }
	if (mode.equals("list")) {
		handleList(request, servletInfo);
	} else if (mode.equals("noneselected")) {
		handleNoneSelected(request, servletInfo);
	} else {
		// Any mode other than list or noneselected throws instead of falling back.
		throw new IllegalArgumentException("Unknown mode (" + mode + ") passed to " +
			"HostsHandleAction.");
	}
}


/**
 * Handle the list mode.
 *
 * @param request Incoming request
 * @param servletInfo Results
 */
private void handleList(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException
{
	PlanRunDirectBean prdb
		= (PlanRunDirectBean)servletInfo.getBean();

	// All three parameters are read before any lookup.
	String componentID = assertGetParam(request, "componentID");
	String procedureType = assertGetParam(request, "procedureType");
	String procedureName = assertGetParam(request, "procedureName");

	prdb.fetchOutput(componentID, procedureType, procedureName);

	// When nothing is installed, errors are added but the page is still shown. No exception is
	// thrown.
	if (prdb.getAllHostPaths().length == 0) {
		servletInfo.getErrors().setMajorErrorKey(MSG_ERROR);
		servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NONE_INSTALLED);
	}

	//Set destination info
	servletInfo.setDestPage("/planRunDirect.jsp");
	// The page is rendered in this request and the bean is not kept in the session, so each
	// request rebuilds it.
	servletInfo.setShouldRedirect(false);
	servletInfo.setSaveInSession(false);
}


/**
 * Handle the none selected mode.
 *
 * @param request Incoming request
 * @param servletInfo Results
 */
private void handleNoneSelected(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException
{
	PlanRunDirectBean prdb = (PlanRunDirectBean)servletInfo.getBean();

	String componentID = assertGetParam(request, "componentID");
	String procedureType = assertGetParam(request, "procedureType");
	String procedureName = assertGetParam(request, "procedureName");

	// The same data is loaded again so the dialogue can be redrawn next to the error.
	prdb.fetchOutput(componentID, procedureType, procedureName);

	// These errors are always set in this mode, whatever the request holds.
	servletInfo.getErrors().setMajorErrorKey(MSG_ERROR);
	servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NONE_SELECTED);

	//Set destination info
	servletInfo.setDestPage("/planRunDirect.jsp");
	servletInfo.setShouldRedirect(false);
	servletInfo.setSaveInSession(false);
}


/**
 * Creates a new bean.
 *
 * @param request the request.
 * @return the new bean.
 */
public ServletBean createBean(javax.servlet.http.HttpServletRequest request) {
	return new PlanRunDirectBean();
}


/**
 * Gets the default destination page for this action.
 *
 * @return the default destination page.
 */
public String getDefaultPage() {
	return "/planRunDirect.jsp";
}


/**
 * Get the major error to call the servletInfo
 * setMajorError method with.
 * @param inRequest the request
 * @return the major error.
 */
public String getMajorError(HttpServletRequest inRequest) {
	// This key is the same for every request.
	return MSG_ERROR;
}

}

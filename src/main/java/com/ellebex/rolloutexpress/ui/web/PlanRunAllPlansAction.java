package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;

import javax.servlet.http.HttpServletRequest;

/**
 * A UI action corresponding to the Plan listing page. <br><br>
 *
 * <table border="1">
 * <tr><td>Servlet location:</td><td>planRunAllPlans.jsp</td></tr>
 * <tr><td>Code:</td>
 *	<td>com.ellebex.rolloutexpress.ui.web.PlanRunAllPlansAction</td></tr>
 * <tr><td>Target of Use:</td><td>List of filtered Plans</td></tr>
 * </table>
 */
public class PlanRunAllPlansAction extends UIActionListServlet
          implements ActionModeConstants, PlansErrorConstants {



/**
 * Run the action.  Extract any necessary parameters, interact with model,
 * and place result bean in servletInfo.
  */

public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
	throws EllebexException
{

		// This action has only one mode, so every request is treated as a list request.
		handleList(request, servletInfo);

}


/**
 * Handle the list execution mode.
 *
 * @param request the incoming request object.
 * @param servletInfo the results.
 */
private void handleList(HttpServletRequest request, ServletInfo servletInfo)
	throws EllebexException
{
	PlanRunAllPlansBean prapb = (PlanRunAllPlansBean) servletInfo.getBean();

	//Set any potential errors found in the parameters
	String majorErrorKey = request.getParameter("majorErrorKey");
	// Error keys may come in as request parameters. Each is applied only when present.
	if (majorErrorKey != null) {
		servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
	}

	String minorErrorKey = request.getParameter("minorErrorKey");
	if (minorErrorKey != null) {
		servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
	}

	// Category filters load before the list parameters are read. Both must happen before
	// generateList, which uses them.
	prapb.loadCategoryFilters();
	loadListParameters(request, prapb);

	//Generate the complete list
	prapb.generateList();

	// This must be read after generateList, which replaces the bean's MultiCheckbox with one built
	// from the new task IDs.
	MultiCheckbox mc = prapb.getMultiCheckbox();

	//Store the multicheckbox bean in the session
	ServletSessionBroker ssb = ServletSessionBroker.getBroker(request.getSession());
	// The checkbox bean is stored in the session under its own ID so a later request can find it
	// by that ID.
	ssb.put(mc.getID(), mc);

	//Set destination info
    servletInfo.setDestPage("/planRunAllPlans.jsp");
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

	return new PlanRunAllPlansBean();
}


/**
 * Gets the default destination page for this action.
 *
 * @return the default destination page.
 */
public String getDefaultPage() {
	return "/planRunAllPlans.jsp";
}


/**
 * Get the major error to call the servletInfo
 * setMajorError method with.
 * @return the major error.
 */
public String getMajorError(HttpServletRequest request) {
	// This key is the same for every request.
	return "error.plans.loading";
}

}

package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import javax.servlet.http.HttpServletRequest;

/**
 *  Used by hostSets.jsp
 *  <P>
 *  Main purpose of this class is to maintain the HostSetsListBean which
 *  maintains a list of the HostSets.
 */
public final class HostSetsAction
	extends UIActionListServlet
	implements ActionModeConstants
{
	private static final String MSG_ERROR = "error.hostSets.list";


	/**
	 * Access point for requests related to the HostSets.
	 */
	public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		// Every request is handled as a list request whatever mode is passed.
		String mode = request.getParameter("mode");

		if (mode == null)
			mode = "";

    	handleList(request, servletInfo);
	}


    /**
     * Handles listing the host sets.
     */
	private void handleList(HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		HostSetsListBean bean = (HostSetsListBean)servletInfo.getBean();

		// this may be set if we are returning to this page with an error
		String majorErrorKey = request.getParameter("majorErrorKey");
		if (majorErrorKey != null)
		{
			// Error keys passed back in the request are shown as-is on the list page.
			servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
		}
		String minorErrorKey = request.getParameter("minorErrorKey");
		if (minorErrorKey != null)
		{
			servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
		}

		loadListParameters(request, bean);

		bean.generateList();

		servletInfo.setDestPage("/hosts/hostSets.jsp");
		// The list bean is not kept in the session; it is regenerated on every request.
		servletInfo.setSaveInSession(false);
	}

	public ServletBean createBean(HttpServletRequest request)
	{
		return new HostSetsListBean();
	}

	public String getDefaultPage()
	{
		return "/hosts/hostSets.jsp";
	}

	public String getMajorError(HttpServletRequest request)
	{
		// The same error key is used for every failure on this page.
		return MSG_ERROR;
	}
}

/*
 * Shows the result of one plan step, given by task, step map and phase, across all hosts. The
 * handler reads the required parameters and an optional host-name filter, loads the list
 * parameters into the bean, and then has the bean load the results, with errors collected into the
 * request's ServletErrors.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet for showing the results of a plan run step on all hosts.
 *
 */
public class PlanRunAllHostsAction
    extends UIActionListServlet
    implements PlansErrorConstants
{

	public void doUIAction(HttpServletRequest inRequest, ServletInfo servletInfo)
		throws EllebexException
	{
        // The bean is rebuilt on each request rather than kept in the session.
        servletInfo.setSaveInSession(false);

		PlanRunAllHostsBean bean = (PlanRunAllHostsBean)servletInfo.getBean();

		String taskID = assertGetParam(inRequest,"id");
		String stepMapID = assertGetParam(inRequest,"stepmapID");
        String phase = assertGetParam(inRequest,"phase");

		String isFiltered = inRequest.getParameter("isFiltered");
        String filterHostName;

		// The filter host name is required only when isFiltered is exactly "true"; otherwise null
		// is passed to mean no filter.
		if (isFiltered != null && isFiltered.equals("true")) {
			filterHostName = assertGetParam(inRequest,"filterHostName");
         } else {
			filterHostName = null;
         }
        
            
		// List parameters are loaded before the results so that they are in place when the rows
		// are loaded.
		loadListParameters(inRequest, bean);

		bean.loadAllHostsResults(taskID, filterHostName, phase,
                                 servletInfo.getErrors(), stepMapID);


        servletInfo.setDestPage("/planRunAllHosts.jsp");
        servletInfo.setShouldRedirect(false);

	}

     public ServletBean createBean(HttpServletRequest inRequest) {
        PlanInterface planInf = getApplication().getPlanInterface();
        UserManager userMgr = getApplication().getUserManager();
        return new PlanRunAllHostsBean(planInf, userMgr);
    }

    public String getDefaultPage() {
        return "/planRunAllHosts.jsp";
    }

    public String getMajorError(HttpServletRequest inRequest)
	{
		// Every failure maps to the same step-information error key, whatever the parameters.
		return "error.plans.stepInfo";
 	}
}

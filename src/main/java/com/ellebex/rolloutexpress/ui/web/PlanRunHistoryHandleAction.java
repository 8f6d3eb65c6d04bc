package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.VariableSettingsManager;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles requests to show the details of a plan run.
 */
public class PlanRunHistoryHandleAction extends UIActionServlet
    implements ActionModeConstants, PlansErrorConstants {

    //
    // Error message keys.
    //
    protected static final String PLANHISTORY_ERRORMSG_DETAILS = "error.planrunhistory.details";

    /**
     * Dispatches on the mode parameter. Only details is supported, and a missing mode is treated
     * as details.
     */
    public void doUIAction(
    HttpServletRequest inRequest,
    ServletInfo inServletInfo)
    throws EllebexException {

        String mode = inRequest.getParameter("mode");

        if (Logger.isDebugEnabled(this) ) {
            Logger.debug("Coming through PlanRunHistoryHandleAction, mode = "+mode, this);
        }

        if (mode == null) {
            mode = "details";
        }

        if (mode.equals("details")) {
            handleDetails(inRequest, inServletInfo);
        } else {
            // Any other mode is rejected; there is no fallback page.
            throw new IllegalArgumentException("Unknown mode ("+mode+") passed to PlanRunHistoryHandleAction.");
        }
    }

    private void handleDetails(
    HttpServletRequest inRequest, ServletInfo inServletInfo) throws EllebexException
    {
        // Relies on the request's bean being a PlanRunHistoryDetailsBean, as created by
        // createBean; any other type throws ClassCastException.
        PlanRunHistoryDetailsBean bean = (PlanRunHistoryDetailsBean)inServletInfo.getBean();

        bean.loadTaskExecutionDetails(inServletInfo);
        inServletInfo.setDestPage("/planRunHistoryDetails.jsp");

        // The page is rendered from this request's freshly loaded bean, with no redirect, and the
        // bean is not kept in the session.
        inServletInfo.setShouldRedirect(false);
        inServletInfo.setSaveInSession(false);
    }

    /**
     * Create a new ServletBean object for the current request.
     * @param inRequest the HttpServletRequest currently being processed.
     * @return the new ServletBean object for this request.
     */
    public ServletBean createBean(HttpServletRequest inRequest) {
        // This parameter is required, and its value is the task ID string the details bean loads.
        String id = assertGetParam(inRequest, "id");

        PlanInterface planInterface = getApplication().getPlanInterface();
        UserManager userManager = getApplication().getUserManager();
        VariableSettingsManager varSettingsMgr = getApplication().getVariableSettingsManager();

        return new PlanRunHistoryDetailsBean(id, planInterface, userManager, varSettingsMgr);
    }

    /**
     * Get the name of the default page to display when this action is run.
     * This will be used only if a request is not made with a destPage parm
     * which specifies a different page to display.
     * This returns a path which must be relative to the root of the web
     * server.
     * @return the path to the  default page.
     */
    public String getDefaultPage() {
        return "/planRunHistoryDetails.jsp";
    }

    /**
     * Returns the key of the error message to use based on the current mode.
     *
     * @param inRequest the HttpServletRequest which is currently being processed
     * @return the key of the error message for the current form processing request.
     */
    public String getMajorError(HttpServletRequest inRequest) {
        String mode = inRequest.getParameter("mode");
        // a missing mode is handled as details, as in doUIAction
        if (mode == null || mode.equals("details")) {
            return PLANHISTORY_ERRORMSG_DETAILS;
        }

        String errMsg = "Unknown mode ("+mode+") passed to PlanRunHistoryHandleAction.";
        // Rejects the same modes as doUIAction, so the error key and the dispatch stay in step.
        throw new IllegalArgumentException(errMsg);
    }
}

/*
 * Serves the popup that shows one step's captured output. Each request gets a new bean. The action
 * reads stepID with assertGetParam and takes mode from the request, defaulting to "stdout". It
 * sets the mode before fetchOutput because fetchOutput reads it. It then forwards to the page
 * without a redirect and without saving the bean in the session.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;

import javax.servlet.http.HttpServletRequest;

public class PlanRunNativeHandleAction extends UIActionServlet {
    /**
     * Message key reported when this action fails.
     */
    public static final String MSG_ERROR =
        "error.planrunhistory.native";

    public void doUIAction(HttpServletRequest request,
            			   ServletInfo servletInfo)
        throws EllebexException {
	
        PlanRunNativeBean prnb = (PlanRunNativeBean) servletInfo.getBean();

        String stepID = assertGetParam(request, "stepID");
        String mode = request.getParameter("mode");
        if (mode == null) {
            mode = "stdout";
        }
        prnb.setMode(mode);

        prnb.fetchOutput(stepID);

        servletInfo.setDestPage("/planRunNative.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }


    @Override
    public ServletBean createBean(HttpServletRequest request) {

        PlanInterface planInterface 
        				= getApplication().getPlanInterface();

        return new PlanRunNativeBean(planInterface);
    }

    public String getDefaultPage() {
        return "/planRunNative.jsp";
    }

    public String getMajorError(HttpServletRequest inRequest) {
        return MSG_ERROR;
    }

    @Override
    protected boolean isPopup(HttpServletRequest request) {
        return true;
    }
}

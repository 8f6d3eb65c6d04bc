/*
 * Dispatches preparation requests by the "mode" parameter, which defaults to "prompt", to one of
 * four handlers that all use a PlanPrepareBean. "prompt" resolves host names and shows the
 * confirmation page. "prepare" starts the task and fetches its first status. "refresh" and
 * "cancel" take the task ID from the "id" parameter and fetch status again, and "cancel" first
 * asks for a halt. Each handler renders its page directly, without a redirect, and the bean is not
 * kept in the session. getMajorError follows the same mode rules to pick an error key.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;

import javax.servlet.http.HttpServletRequest;

public class PlanPrepareHandleAction
    extends UIActionServlet
    implements ActionModeConstants
{
    
    public static final String MSG_ERROR_PROMPT = "error.planrunprepare.prompt";
    /**
     * Prepare and refresh failures share the prompt message key; only cancel has its own.
     */
    public static final String MSG_ERROR_PREPARE = MSG_ERROR_PROMPT;
    public static final String MSG_ERROR_REFRESH = MSG_ERROR_PROMPT;
    public static final String MSG_ERROR_CANCEL = "error.planrunprepare.cancel";

	public void doUIAction(HttpServletRequest inRequest,
							ServletInfo          servletInfo)
		throws EllebexException
	{
        
		String mode = inRequest.getParameter("mode");
		if (mode == null) {
			mode = "prompt";
		}
        
		if (mode.equals("prompt")) {
			handlePrompt(inRequest, servletInfo);

		} else if (mode.equals("prepare")) {
            handlePrepare(inRequest, servletInfo);
            
        } else if (mode.equals("refresh")) {
            handleRefresh(inRequest, servletInfo);
            
        } else if (mode.equals("cancel")) {
            handleCancel(inRequest, servletInfo);
            
		} else {
			// An unknown mode throws IllegalArgumentException, not EllebexException.
			throw new IllegalArgumentException("Unknown mode (" + mode +
                                               ") passed to PlanPrepareHandleAction.");
            
		}
	}



	public ServletBean createBean(HttpServletRequest inRequest)
	{
        PlanInterface planInf = getApplication().getPlanInterface();
        SessionManager sessionManager = getApplication().getUserSessionManager();
		return new PlanPrepareBean(planInf, sessionManager);
	}
    

	public String getDefaultPage()
	{
		return "/planPrepareProgress.jsp";
	}
    
    
	public String getMajorError(HttpServletRequest inRequest)
	{
		String mode = inRequest.getParameter("mode");
		if (mode == null) {
			mode = "prompt";
		}

		if (mode.equals("prompt")) {
			return MSG_ERROR_PROMPT;

		} else if (mode.equals("prepare")) {
            return MSG_ERROR_PREPARE;

        } else if (mode.equals("refresh")) {
            return MSG_ERROR_REFRESH;
            
        } else if (mode.equals("cancel")) {
            return MSG_ERROR_CANCEL;
            
		} else {
			throw new IllegalArgumentException("Unknown mode (" + mode +
                                               ") passed to PlanPrepareHandleAction.");
		}
        
	}


    private void handlePrompt(HttpServletRequest inRequest, ServletInfo servletInfo)
            throws EllebexException {

        PlanPrepareBean ppb = (PlanPrepareBean) servletInfo.getBean();
        ppb.setMode("prompt");

        // Reading the request also calls resolveHostIDs, so the prompt page gets host names.
        readFromRequest(inRequest, ppb);

        servletInfo.setDestPage("/planPreparePrompt.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);

    }


    private void handlePrepare(HttpServletRequest inRequest, ServletInfo servletInfo)
            throws EllebexException {

        PlanPrepareBean ppb = (PlanPrepareBean) servletInfo.getBean();

        readFromRequest(inRequest, ppb);
        // The task must be started before fetchOutput, which needs the task ID that kickOffPrepare
        // stores.
        ppb.kickOffPrepare();
        ppb.fetchOutput();

        servletInfo.setDestPage("/planPrepareProgress.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);

    }


    private void handleRefresh(HttpServletRequest inRequest, ServletInfo servletInfo)
            throws EllebexException {

        PlanPrepareBean ppb = (PlanPrepareBean) servletInfo.getBean();

        String taskID = assertGetParam(inRequest,"id");
        ppb.setTaskID(taskID);

        // Only whether these parameters are present matters; any value, even an empty one, sets
        // the flag.
        if (inRequest.getParameter("cancelling") != null) {
            ppb.setCancelling(true);
        }
        if (inRequest.getParameter("previousRunning") != null) {
            ppb.setPreviousRunning(true);
        }

        ppb.fetchOutput();

        servletInfo.setDestPage("/planPrepareProgress.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);

    }


    private void handleCancel(HttpServletRequest inRequest, ServletInfo servletInfo)
            throws EllebexException {

        PlanPrepareBean ppb = (PlanPrepareBean) servletInfo.getBean();

        String taskID = assertGetParam(inRequest,"id");
        ppb.setTaskID(taskID);

        // The halt request comes first; previousRunning is then cleared so the page does not carry
        // over the earlier flag, and fetchOutput shows the state after the request.
        ppb.cancelPrepare();
        ppb.setPreviousRunning(false);
        ppb.fetchOutput();

        servletInfo.setDestPage("/planPrepareProgress.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);

    }


    private void readFromRequest(HttpServletRequest request, PlanPrepareBean ppb)
            throws EllebexException {

        String hostID = request.getParameter("hostID");
        String multiLocation = request.getParameter("multiLocation");
        String selected = request.getParameter("selected");
        HostIDSet hostIDSet = null;

        // Missing parameters become empty strings, because the bean tests for "" rather than null.
        if (hostID == null) {
            hostID = "";
        }
        if (selected == null) {
            selected = "";
        }
        if (multiLocation == null) {
            multiLocation = "";
        }

        if (!multiLocation.equals("")) {

            MultiCheckbox mc;
            // multiLocation names the session attribute that holds the MultiCheckbox; if that
            // attribute is absent, mc is null and the bean moves on to the next host source.
            mc = (MultiCheckbox) request.getSession().getAttribute(multiLocation);
            ppb.setMultiCheckbox(mc);

        }

        // The session host set is used only when neither a single host nor a checkbox location was
        // given. With a location whose attribute is missing, no source applies and kickOffPrepare
        // would start with an empty set.
        if (   (hostID.equals(""))
            && (multiLocation.equals(""))
        ) {
            hostIDSet = (HostIDSet)request.getSession().getAttribute("session.hostidset");
        }

        ppb.setHostID(hostID);
        ppb.setMultiLocation(multiLocation);
        ppb.setSelected(selected);
        ppb.setHostIDSet(hostIDSet);

        // Resolving names here, after all the setters, means every mode that reads the request
        // also validates and names the hosts.
        ppb.resolveHostIDs();

    } // end readFromRequest(HttpServletRequest)


    
}

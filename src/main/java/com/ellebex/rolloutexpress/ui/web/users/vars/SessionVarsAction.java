/*
 * Serves the session-variable list page and its bulk-delete flow, choosing the step from the
 * "mode" parameter. No mode or an unrecognised one shows the list. "delete" or "deletefromlist"
 * shows a confirmation page for the checked rows, and "deleteconfirmed" deletes them and shows the
 * refreshed list. Every handler works on the SessionVarsListBean built by createBean and fetched
 * back through servletInfo.getBean(). Each one names its JSP and turns off redirect and session
 * saving, so the page renders from that bean.
 */
package com.ellebex.rolloutexpress.ui.web.users.vars;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles requests for the sessionVars.jsp UI.  This servlet reacts to normal
 * GETS by displaying the list of session variables, and to GETS
 * with mode=deletefromlist by displaying a confirmation page for deleting one
 * or more of the session variables.
 *
 */
public class SessionVarsAction extends UIActionListServlet implements ActionModeConstants
{
    /** The default error message */
    private static final String MSG_ERROR = "error.sessionVars.list";
    /** The error message for when a delete fails */
    private static final String MSG_ERROR_DELETE = "error.sessionVars.delete";
    /** The error key for when a mode=delete is done but nothing is selected */
    private static final String MSG_ERROR_NO_SELECTION =
                                                 "error.sessionVars.noselection";


    /** Implementation of abstract method */
    public void doUIAction(HttpServletRequest request,
                           ServletInfo servletInfo) throws
        EllebexException
    {
        String mode = request.getParameter("mode");
        // A missing mode becomes the empty string, so the equals checks below cannot fail on null
        // and the request falls through to the list view.
        if(mode == null)
            mode = "";
        if (mode.equals("deletefromlist"))
        {
            handleDeleteFromList(request, servletInfo);
        }
        else if (mode.equals("delete"))
        {
            // "delete" is handled exactly like "deletefromlist": both only show the confirmation
            // page, and nothing is removed until "deleteconfirmed".
            handleDeleteFromList(request, servletInfo);
        }
        else if (mode.equals("deleteconfirmed"))
        {
            handleDeleteConfirmed(request, servletInfo);
        }
        else
        {
            handleList(request, servletInfo);
        }
    }


    public ServletBean createBean(HttpServletRequest request)
    {
        SessionManager sessionManager
                            = getApplication().getUserSessionManager();

        return new SessionVarsListBean(sessionManager);
    }


    public String getDefaultPage()
    {
        return("/users/vars/sessionVars.jsp");
    }


    public String getMajorError(HttpServletRequest inRequest)
    {
        String mode = inRequest.getParameter("mode");
        if(mode == null)
            mode = "";

        // All three delete-related modes share one major error key; any other mode, including
        // none, gets the generic list error.
        if (mode.equals("delete"))
        {
            return(MSG_ERROR_DELETE);
        }
        if (mode.equals("deletefromlist"))
        {
            return(MSG_ERROR_DELETE);
        }
        if (mode.equals("deleteconfirmed"))
        {
            return(MSG_ERROR_DELETE);
        }
        return(MSG_ERROR);
    }


    private void handleList(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        // get params
		SessionVarsListBean svlb = (SessionVarsListBean)servletInfo.getBean();
        // Rebuilding the list on every call makes the page show the current descriptors, including
        // right after a delete.
        svlb.generateList();
		String name = request.getParameter("name");
		String value = request.getParameter("value");
        String passwordFlagStr = request.getParameter("passwordFlag");
        boolean passwordFlag = false;
        // The flag is true only for the exact string "true"; an absent or any other value leaves
        // it false.
        if (passwordFlagStr != null)
            passwordFlag = passwordFlagStr.equals("true");

        // Name and value are copied only when present, so a plain list request keeps the bean's
        // empty defaults.
        if (name != null)
            svlb.setName(name);
        if (value != null)
		    svlb.setValue(value);
        svlb.setPasswordFlag(passwordFlag);

        servletInfo.setDestPage("/users/vars/sessionVars.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }


    private void handleDeleteFromList(HttpServletRequest request,
                                      ServletInfo servletInfo)
        throws EllebexException
    {
 		SessionVarsListBean svlb = (SessionVarsListBean)servletInfo.getBean();

   		// get the selected results
		MultiCheckbox in = new MultiCheckbox("bulk", request);
		String[] selected = in.getSelected();

		// With nothing checked, the request gets a delete error plus a no-selection detail and
		// falls back to the list page instead of an empty confirmation.
		if(selected.length == 0)
        {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_DELETE);
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NO_SELECTION);
            handleList(request, servletInfo);
        }
		else
        {
			svlb.loadSelectedVars(selected);

			// The raw mode ("delete" or "deletefromlist") is stored on the bean, where the
			// confirmation page can read it through getMode.
			svlb.setMode(request.getParameter("mode"));
	        servletInfo.setDestPage("/users/vars/sessionVarDelConf.jsp");
	        servletInfo.setShouldRedirect(false);
	        servletInfo.setSaveInSession(false);
        }
    }

	private void handleDeleteConfirmed(HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
    {
		SessionVarsListBean svlb = (SessionVarsListBean)servletInfo.getBean();

		// get the selected results
		MultiCheckbox in = new MultiCheckbox("bulk", request);
		String[] selected = in.getSelected();

		// Deleting before handleList means the regenerated list no longer shows the removed
		// variables; an empty selection deletes nothing and just relists.
		svlb.deleteSelectedVars(selected);
		handleList(request, servletInfo);
    }
}

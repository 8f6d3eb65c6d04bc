/*
 * Drives the single session-variable detail page through view, add, edit, refresh, save, cancel
 * and delete steps chosen by the "mode" parameter. Each handler fills or reads the SessionVarsBean
 * that createBean builds and then names the next page. Detail-page steps render
 * sessionVarDetails.jsp directly, while a successful save, cancel and delete redirect to
 * /SessionVariables. On refresh and save the form posts every field back, and saveRequestValues
 * copies them into the bean before anything is persisted. createBean decides from the
 * user-database configuration whether a save also checks the password and stores the variables.
 */
package com.ellebex.rolloutexpress.ui.web.users.vars;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ServerWebUIApplication;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles requests for the sessionVarDetails.jsp UI.
 *
 */
public class SessionVarsHandleAction
    extends UIActionServlet
    implements ActionModeConstants
{
    public static final String MSG_ERROR_CREATE =
                                                 "error.sessionVars.create";
    public static final String MSG_ERROR_CANCEL =
                                                 "error.sessionVars.cancel";
    public static final String MSG_ERROR_DETAILS =
                                                 "error.sessionVars.details";
    public static final String MSG_ERROR_EDIT =
                                                 "error.sessionVars.edit";
    public static final String MSG_ERROR_REFRESH =
                                                 "error.sessionVars.refresh";
    public static final String MSG_ERROR_SAVE_MAJOR =
                                                 "error.sessionVars.save.major";
    public static final String MSG_ERROR_DELETE =
                                                 "error.sessionVars.delete";


	/**
	 * Implementation of abstract method
	 *
     */
	public void doUIAction(HttpServletRequest request,
                       ServletInfo servletInfo)
        throws EllebexException
    {
        String mode = assertGetParam(request, "mode");
        Logger.debug("Coming through SessionVarsHandleAction: " + mode, this);

        if (mode.equals("add"))
        {
            handleAdd(request, servletInfo);
        }
        else if (mode.equals("details"))
        {
            handleDetails(request, servletInfo);
        }
        else if (mode.equals("edit"))
        {
            handleEdit(request, servletInfo);
        }
        else if (mode.equals("refresh"))
        {
            handleRefresh(request, servletInfo);
        }
        else if (mode.equals("save"))
        {
            handleSave(request, servletInfo);
        }
        else if (mode.equals("cancel"))
        {
            handleCancel(request, servletInfo);
        }
        else if (mode.equals("delete"))
        {
            handleDelete(request, servletInfo);
        }
        else
        {
            // Any mode outside the seven handled ones is rejected with IllegalArgumentException
            // instead of falling back to a default view.
            throw new IllegalArgumentException("Unknown mode passed to " +
                    "SessionVarsHandleAction.");
        }
	}


    public ServletBean createBean(HttpServletRequest request)
    {
        SessionManager sessionManager
                            = getApplication().getUserSessionManager();
		// Defaults to true, so persisting, with its password check, stays on unless the
		// user-database configuration can be read and says otherwise.
		boolean allowPersist = true;

        try
        {
			// The cast throws ClassCastException when the application is not a
			// ServerWebUIApplication; that case, like a ConfigurationException, is caught below
			// and leaves allowPersist at true.
			ServerWebUIApplication app =
					    (ServerWebUIApplication)getApplication();
			UserDBSubsystem userDB = app.getUserDBSubsystem();
			allowPersist = userDB.getConfigSessionVariablePersist();
        }
		catch (ClassCastException cce)
		{
			// not a server application; keep the default
		}
        catch (ConfigurationException ce)
        {
            // configuration not available; keep the default
        }

        SessionVarsBean svb = new SessionVarsBean(sessionManager);
        // When true, SessionVarsBean.persist validates the form's current password first and saves
        // the variables with it at the end; when false, only the descriptor and the session
        // manager's variable set are updated.
        svb.setAllowPersist(allowPersist);

		return(svb);
    }


    public String getDefaultPage()
    {
        return("/users/vars/sessionVarDetails.jsp");
    }


    public String getMajorError(HttpServletRequest inRequest)
    {
        // Mirrors the dispatch in doUIAction so each mode reports its own major error key, and an
        // unknown mode is rejected the same way.
        String mode = assertGetParam(inRequest, "mode");

        if (mode.equals("add"))
        {
            return(MSG_ERROR_CREATE);
        }
        if (mode.equals("details"))
        {
            return(MSG_ERROR_DETAILS);
        }
        if (mode.equals("delete"))
        {
            return(MSG_ERROR_DELETE);
        }
        if (mode.equals("edit"))
        {
            return(MSG_ERROR_EDIT);
        }
        if (mode.equals("refresh"))
        {
            return(MSG_ERROR_REFRESH);
        }
        if (mode.equals("save"))
        {
            return(MSG_ERROR_SAVE_MAJOR);
        }
        if (mode.equals("cancel"))
        {
            return(MSG_ERROR_CANCEL);
        }
        throw new IllegalArgumentException("Unknown mode passed to " +
                "SessionVarsHandleAction.");
    }


    private void handleAdd(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        // get params and set them in the bean
		SessionVarsBean svb = (SessionVarsBean)servletInfo.getBean();
		String name = request.getParameter("name");
		String value = request.getParameter("value");
        String passwordFlagStr = request.getParameter("passwordFlag");
        boolean passwordFlag = false;
        if (passwordFlagStr != null)
            passwordFlag = passwordFlagStr.equals("true");

        // createVar marks the bean as new and clears its ID, and the form then opens in edit mode
        // so the values can be completed before saving; absent name or value parameters are passed
        // on as null.
        svb.createVar(name, value, passwordFlag);
        svb.setIsNew(true);
        svb.setMode("edit");
        servletInfo.setDestPage("/users/vars/sessionVarDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    private void handleSave(HttpServletRequest request, ServletInfo servletInfo)
         throws EllebexException
    {
        SessionVarsBean svb = (SessionVarsBean)servletInfo.getBean();

        // Form values go into the bean before persisting, so on failure the edit page redisplays
        // what the user entered.
        saveRequestValues(svb, request);

        try
        {
            svb.persist();
        }
        catch (PersistenceManagerException re)
        {
            // Only these two exception types become page errors that return to the edit form. Any
            // other EllebexException propagates.
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(re.getMessage());
            // Returns to edit mode without a redirect, so the bean still holding the rejected
            // input and the error messages reach the detail page.
            svb.setMode("edit");
            servletInfo.setDestPage("/users/vars/sessionVarDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        catch (UserDBException re)
        {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(re.getMessage());
            svb.setMode("edit");
            servletInfo.setDestPage("/users/vars/sessionVarDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }

        // On success the browser is sent to the list page with a redirect instead of rendering the
        // form again.
        servletInfo.setDestPage("/SessionVariables");
        servletInfo.setShouldRedirect(true);
    }


    private void handleDetails(HttpServletRequest request,
                               ServletInfo servletInfo)
        throws EllebexException
    {
        SessionVarsBean svb = (SessionVarsBean)servletInfo.getBean();
        String id = assertGetParam(request, "id");
        // Passing true shows a secure variable's value as the localized starred-out label instead
        // of its real value.
        svb.loadSingleVar(id, true);
        svb.setMode("details");

        servletInfo.setDestPage("/users/vars/sessionVarDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    private void handleEdit(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        SessionVarsBean svb = (SessionVarsBean)servletInfo.getBean();
        String id = assertGetParam(request, "id");
        // False loads the real value, but for a secure variable it is blanked right after, so the
        // edit form starts empty instead of showing the secret or the starred label.
        svb.loadSingleVar(id, false);
        svb.setMode("edit");

        // auto blank out value text if this is a password type
        if (svb.getPasswordFlag())
        {
            svb.setValue("");
        }

        servletInfo.setDestPage("/users/vars/sessionVarDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    private void handleRefresh(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        SessionVarsBean svb = (SessionVarsBean)servletInfo.getBean();

        // Refresh re-renders the edit form from the posted values without persisting anything.
        saveRequestValues(svb, request);
        svb.setMode("edit");

        servletInfo.setDestPage("/users/vars/sessionVarDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    private void handleCancel(HttpServletRequest request,
                              ServletInfo servletInfo)
    {
        // Cancel persists nothing and only redirects to the list page.
        servletInfo.setDestPage("/SessionVariables");
        servletInfo.setShouldRedirect(true);
    }

    private void handleDelete(HttpServletRequest request,
                              ServletInfo servletInfo) {
        // Nothing is deleted here: the redirect carries mode=delete and a one-entry "bulk"
        // selection (bulk_size=1, bulk0 set to the id), the same checkbox name SessionVarsAction
        // reads through MultiCheckbox.
        servletInfo.setDestPage("/SessionVariables?mode=delete&bulk_size=1&bulk0=" +
                                 assertGetParam(request, "id"));
        servletInfo.setShouldRedirect(true);
    }

    /**
     * Saves all form values in the incoming request to the session variable
     * bean.
     *
     * @param svb the session variables bean
     * @param request the current request object
     * @throws EllebexException upon failure
     */
    private void saveRequestValues(SessionVarsBean svb,
                                   HttpServletRequest request)
        throws EllebexException
    {
		String name = request.getParameter("name");
		String desc = request.getParameter("description");
		String value = request.getParameter("value");
        String passwordFlagStr = request.getParameter("passwordFlag");
        boolean passwordFlag = false;
        // Both flags are true only when the parameter is exactly "true"; a missing field leaves
        // them false.
        if (passwordFlagStr != null)
            passwordFlag = passwordFlagStr.equals("true");
        String id = request.getParameter("id");
        String updateCount = request.getParameter("updateCount");
        String isNewStr = request.getParameter("isNew");
        boolean isNew = false;
        if (isNewStr != null)
            isNew = isNewStr.equals("true");
        String crPassword = request.getParameter("crpassword");

        // Absent text parameters are stored as null, replacing the bean's empty-string defaults.
        svb.setName(name);
        svb.setDescription(desc);
        svb.setValue(value);
        svb.setPasswordFlag(passwordFlag);
        svb.setID(id);
        // updateCount must be present and numeric; a missing or malformed value makes
        // Integer.parseInt throw NumberFormatException before the last two setters run.
        svb.setUpdateCount(Integer.parseInt(updateCount));
        svb.setIsNew(isNew);
        // persist uses this password only when persisting is allowed.
        svb.setCRPassword(crPassword);
    }
}

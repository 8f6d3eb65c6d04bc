package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.userdb.ClearSessionVarsException;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.users.LoginConfigurationBean;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the action class for Users UI.  It handles the
 * <b>Add</b>, <b>Edit</b>, <b>Cancel</b>, <b>Save</b>, <b>Save As
 * Copy</b>, <b>Save As Copy Confirmed</b>, <b>Name Not
 * Confirmed</b>, <b>Refresh</b> and group update requests, and the
 * rendering of the top and bottom parts of the user details page.
 *
 */
public class UsersHandleAction extends UIActionServlet
    implements ActionModeConstants{

        // the major error strings
    private static final String MSG_ERROR_CREATE =
        "error.users.create";
    private static final String MSG_ERROR_EDIT =
        "error.users.edit";
    private static final String MSG_ERROR_CANCEL =
        "error.users.cancel";
    private static final String MSG_ERROR_SAVE_MAJOR =
        "error.users.save.major";
        // the saving errors
    private static final String MSG_ERROR_SAVE_PASSWORDS_DIFF =
        "error.users.save.diffPasswords";
    private static final String MSG_ERROR_SAVE_PASSWORDS_NONE =
        "error.users.save.noPasswords";

    // error messages for save session variables
    private static final String MSG_ERROR_SAVE_SESSION_VARIABLES_MAJOR =
        "error.users.sessionvariables.major";

    // error messages for login configuration
    private static final String MSG_ERROR_LOGIN_INVALID_MAJOR =
        "error.users.logininvalid.major";
    private static final String MSG_ERROR_LOGIN_INVALID_MINOR =
        "error.users.logininvalid.minor";

    /**
     * This method is where all of the action for this servlet takes
     * place.
     * @param inRequest the object representing the request being
     *                  handled.
     */
    public void doUIAction(HttpServletRequest inRequest,
                           ServletInfo servletInfo)
        throws EllebexException
    {
        // Every request must carry a mode. A value not matched below throws
        // IllegalArgumentException.
        String mode = this.assertGetParam(inRequest,
            "mode");

        if (Logger.isDebugEnabled(this)){
            Logger.debug("Coming through UsersHandleAction: " + mode,
                         this);
        }

        if (mode.equals("add"))
        {
            handleAdd(inRequest, servletInfo);
        }
        else if (mode.equals( "edit" ))
        {
            handleEdit(inRequest, servletInfo);
        }
        else if (mode.equals( "cancel" ))
        {
            handleCancel(inRequest, servletInfo);
        }
        else if (mode.equals( "save" ))
        {
            handleSave(inRequest, servletInfo);
        }
        else if (mode.equals( "saveas" ))
        {
            handleSaveAs(inRequest, servletInfo);
        }
        else if (mode.equals( "saveconfirmed") )
        {
            handleSaveAsConfirmed(inRequest, servletInfo);
        }
        else if (mode.equals( "refresh" ))
        {
            handleRefresh(inRequest, servletInfo);
        }
        else if (mode.equals( "cancelsave"))
        {
            handleNotConfirmed(inRequest, servletInfo);
        }
        else if( mode.equals( "updategroups") )
        {
            handleUpdateGroups(inRequest, servletInfo);
        }
        else if( mode.equals( "renderbottom") ){
            // The render modes only choose a page without redirecting. The bean they show comes
            // from the session, as createBean describes.
            servletInfo.setDestPage("/userDetailsBottom.jsp");
            servletInfo.setShouldRedirect(false);
        }
        else if( mode.equals("rendertop")){
            servletInfo.setDestPage( "/userDetailsTop.jsp" );

            servletInfo.setShouldRedirect(false);
        } else {
            // error condition
            throw new IllegalArgumentException(
                "Unknown mode (" + mode +
                ") passed to UsersHandleAction.");
        }
    }

    public ServletBean createBean(HttpServletRequest inRequest)
    {
        String mode = this.assertGetParam(inRequest,
            "mode");

        // Only add and edit get a fresh bean. Every other mode needs the bean already stored in
        // the session under the name given by the "id" parameter, and fails if it is absent.
        if ( mode.equals("add") ||
             mode.equals("edit") )
        {
            UserManager userMgr = getApplication().getUserManager();
            GroupManager uGroupMgr = getApplication().getUserGroupManager();
            PermissionManager uPermMgr = getApplication().getUserPermissionManager();
            SessionManager uSessionMgr = getApplication().getUserSessionManager();

            return new UsersBean(userMgr, uGroupMgr, uPermMgr, uSessionMgr);
        }
        else
        {
            // use the "id" param to figure out the correct bean
            String id = inRequest.getParameter("id");
            UsersBean bean = (UsersBean) inRequest.getSession().getAttribute(id);
            if (bean == null)
            {
                throw new IllegalArgumentException("Expected Bean not found.");
            } else {
                return bean;
            }
        }
    }


    /**
     * Returns a message specific to the current request mode.
     */
    public String getMajorError(HttpServletRequest inRequest)
    {
        String mode = this.assertGetParam(inRequest,
            "mode");

        // The cancelsave and refresh modes have no entry here. Calling this method for them
        // reaches the throw below.
        if (mode.equals("add"))        return MSG_ERROR_CREATE;
        if (mode.equals("edit"))       return MSG_ERROR_EDIT;
        if (mode.equals("cancel"))     return MSG_ERROR_CANCEL;
        if (mode.equals("save"))       return MSG_ERROR_SAVE_MAJOR;
        if (mode.equals("saveas"))     return MSG_ERROR_SAVE_MAJOR;
        if (mode.equals("saveconfirmed")) return MSG_ERROR_SAVE_MAJOR;
        if( mode.equals( "updategroups") )return MSG_ERROR_EDIT;
        if( mode.equals( "renderbottom" ) ) return MSG_ERROR_EDIT;
        if( mode.equals( "rendertop" ) ) return MSG_ERROR_EDIT;

        // error condition
        throw new IllegalArgumentException(
            "Unknown mode passed to UsersHandleAction.");
    }

    /**
     * This method returns the String representing the location that
     * should be accessed if no <b>go_to_*_page</b> argument has been
     * supplied to the servlet.
     *
     * @return the URL to direct to after <b>this</b> servlet is
     *          finished processing.
     */
    public String getDefaultPage()
    {
        return "/users.jsp";
    }

    /**
     * This method is called by "doUIAction" to perform the work of
     * saving a copy of changes to a new user.  This combines the
     * processing necessary for the save-confirmation page.
     *
     * @param inRequest the object representing the request being
     * handled.
     * @param servletInfo the object used to control output from this
     * servlet.
     */

    protected void handleSaveAsConfirmed(HttpServletRequest inRequest,
                                         ServletInfo servletInfo)
        throws EllebexException
    {
        UsersBean ub = (UsersBean)servletInfo.getBean();

        // Both password fields are required on this request. Whether they are used depends on the
        // configuration flag that readFromRequest sets.
        String password1 = assertGetParam(inRequest, "password1");
        String password2 = assertGetParam(inRequest, "password2");

        // The copy must be marked new before persisting. Otherwise persistCopy would see the flags
        // of the user being copied.
        ub.setIsNew(true);
        // readFromRequest must run before the internal-configuration check, because it computes
        // that flag.
        readFromRequest(inRequest, ub);

        // Check the passwords against what the user input
        if( ub.getConfigurationIsInternal() ) {
            ub.setPassword(password1, password2);
        } else {
            ub.setNoPassword();
        }

        // If there are problems then log them and return.
        if( this.checkSaveErrorCases(ub, servletInfo.getErrors()) )
        {
            servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_SAVE_MAJOR);
            ub.setMode("saveas");

            servletInfo.setDestPage("/userConfirm.jsp");

            servletInfo.setShouldRedirect(false);

            return;
        }

        // The override is on only when the saveOverride field is present in the request.
        ub.setSaveOverride(inRequest.getParameter("saveOverride") != null);

        try {
            ub.persistCopy(ub.getName(), ub.getSaveOverride());
        } catch (ClearSessionVarsException c) {
            servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_SAVE_SESSION_VARIABLES_MAJOR);
            servletInfo.getErrors().addMinorError(c.getMessage());

            ub.setMode("edit");
            ub.setSaveOverride(true);

            servletInfo.setDestPage("/userDetails.jsp");

            servletInfo.setShouldRedirect(false);

            return;
        } catch (UserDBException e) {
            servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(e.getMessage());

            ub.setMode("saveas");
            servletInfo.setDestPage("/userConfirm.jsp");

            servletInfo.setShouldRedirect(false);

            return;
        } catch (AccessControlException e) {
            servletInfo.getErrors().setMajorErrorKey(
                getMajorError(inRequest));
            servletInfo.getErrors().addMinorError(ACExToString(e));

            ub.setMode("saveas");
            servletInfo.setDestPage("/userConfirm.jsp");

            servletInfo.setShouldRedirect(false);

            return;
        }

        // Success returns to the users list. It goes through redirect.jsp with a "url" request
        // attribute rather than a servlet redirect.
        servletInfo.setDestPage("/redirect.jsp");
        inRequest.setAttribute("url","/Users");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * This method is called by "doUIAction" to perform the work of
     * saving modified user records through the "Users" table.
     *
     * @param inRequest the object representing the request being
     * handled.
     * @param servletInfo the object used to control output from this
     * servlet.
     */

    protected void handleSave(HttpServletRequest inRequest,
                              ServletInfo servletInfo)
        throws EllebexException
    {
        UsersBean ub = (UsersBean)servletInfo.getBean();

        // make sure our "isnew" and "isnameset" flags are correct.
        ub.resetEventFlags();

        String password1 = assertGetParam(inRequest, "password1");
        String password2 = assertGetParam(inRequest, "password2");
        String newGroupIDs = assertGetParam(inRequest, "newGroupIDs");
        // The group ids arrive as a single comma-separated string and are split here.
        String[] newGrpIDArray = com.ellebex.rolloutexpress.ui.web.Util.arrayifyCommaSeparated(newGroupIDs);

        readFromRequest(inRequest, ub);

        // Check the passwords against what the user input
        if(ub.getConfigurationIsInternal()){
            ub.setPassword(password1, password2);
        }else{
            ub.setNoPassword();
        }

        // A checkbox counts as ticked when its parameter is present. "isDeactivated" being absent
        // means the user is active.
        ub.setIsHidden(inRequest.getParameter("isHidden") != null);
        ub.setIsActive(inRequest.getParameter("isDeactivated") == null);

        ub.setGroupIDs(newGrpIDArray);

        ub.setSaveOverride(inRequest.getParameter("saveOverride") != null);

        if( this.checkSaveErrorCases(ub, servletInfo.getErrors()) )
        {
            // we have to reinitialize the page so that all of the
            // data isn't lost because of the error.
            String newGroupNames = assertGetParam(inRequest, "newGroupNames");
            String[] newGrpNamesArray = com.ellebex.rolloutexpress.ui.web.Util.arrayifyCommaSeparated(newGroupNames);
            ub.loadGroupNamesAndIDs(newGrpNamesArray, newGrpIDArray);

            ub.updateOtherGroups(newGrpNamesArray, newGrpIDArray);
            servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_SAVE_MAJOR);
            ub.setMode("edit");

            servletInfo.setDestPage("/userDetails.jsp");

            servletInfo.setShouldRedirect(false);

            return;
        }

        try {
            // A new user is persisted under its name. An existing user passes null as the name.
            if( ub.getIsNew() )
            {
                ub.persist(ub.getName(), ub.getSaveOverride());
            } else {
                ub.persist(null, ub.getSaveOverride());
            }
        } catch (ClearSessionVarsException c) {
            servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_SAVE_SESSION_VARIABLES_MAJOR);
            servletInfo.getErrors().addMinorError(c.getMessage());

            ub.setMode("edit");
            // Same handling as in handleSaveAsConfirmed: back to edit mode with the override
            // forced on.
            ub.setSaveOverride(true);

            servletInfo.setDestPage("/userDetails.jsp");

            servletInfo.setShouldRedirect(false);

            return;
        } catch (UserDBException e) {
            servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(e.getMessage());

            ub.setMode("edit");

            servletInfo.setDestPage("/userDetails.jsp");

            servletInfo.setShouldRedirect(false);

            return;
        } catch (AccessControlException e) {
            servletInfo.getErrors().setMajorErrorKey(
                getMajorError(inRequest));
            servletInfo.getErrors().addMinorError( ACExToString(e) );

            ub.setMode("edit");
            servletInfo.setDestPage("/userDetails.jsp");
            servletInfo.setShouldRedirect(false);

            return;
        }

        servletInfo.setDestPage("/redirect.jsp");
        inRequest.setAttribute("url","/Users");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * This method is called by "doUIAction" to perform the work of
     * saving a copy of changes to a new user.  This will also check
     * to ensure the password is input before the user presses the
     * save button by generating the "confirmation page".  This
     * bounces the user there and lets them back up if they haven't
     * confirmed.
     *
     * @param inRequest the object representing the request being
     * handled.
     * @param servletInfo the object used to control output from this
     * servlet.
     */

    private void handleSaveAs(HttpServletRequest inRequest,
                              ServletInfo servletInfo)
        throws EllebexException
    {
        UsersBean ub = (UsersBean)servletInfo.getBean();

        // make sure our "isnew" and "isnameset" flags are correct.
        ub.resetEventFlags();

        // Save-as only validates and shows the confirm page. Nothing is persisted until the
        // saveconfirmed mode runs.
        ub.setMode("saveas");

        String newGroupIDs   = this.assertGetParam(inRequest, "newGroupIDs");
        // Unlike handleSave and handleRefresh, here both flags are required parameters. They count
        // as set when their value is non-empty, not merely present.
        String isHiddenS     = this.assertGetParam(inRequest, "isHidden");
        String isDeactiveS   = this.assertGetParam(inRequest, "isDeactivated");


        boolean isHiddenB      = !StringUtil.isEmpty( isHiddenS );
        boolean isDeactiveB    = !StringUtil.isEmpty( isDeactiveS );


        readFromRequest(inRequest, ub);

        String[] newGrpIDArray = com.ellebex.rolloutexpress.ui.web.Util.arrayifyCommaSeparated(newGroupIDs);

        ub.setGroupIDs(newGrpIDArray);
        // Group names are loaded here so that the confirm page can show them.
        ub.loadGroupNames( newGrpIDArray );
        ub.setIsHidden( isHiddenB);
        ub.setIsActive( !isDeactiveB );

        // Check for any errors, and forward to confirmation
        // message if successful, otherwise, forward again to the
        // edit page.

        if( this.checkSaveErrorCases(ub, servletInfo.getErrors()) )
        {
            // A password error returns to the edit page rather than the confirm page.
            servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_SAVE_MAJOR);
            ub.setMode("edit");

            servletInfo.setDestPage("/userDetails.jsp");

            servletInfo.setShouldRedirect(false);

            return;
        }

        // forward to userConfirm.jsp
        servletInfo.setDestPage("/userConfirm.jsp");

        servletInfo.setShouldRedirect(false);
    }

    /**
     * This method is called by "doUIAction" to perform the work of
     * cancelling a user edit or add.  It returns the user to the user
     * list listing page.
     *
     * @param inRequest the object representing the request being
     * handled.
     * @param servletInfo the object used to control output from this
     * servlet.
     */

    protected void handleCancel(HttpServletRequest inRequest,
                                ServletInfo servletInfo) {
        // forward to user list page
        servletInfo.setDestPage("/redirect.jsp");
        // Cancel only leaves the page. The bean is not changed.
        inRequest.setAttribute("url","/Users");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * This method is called by "doUIAction" to perform the work of
     * cancelling a save as copy.  It returns the user back to the
     * edit/add page, sets the "isNew" flag to false and reloads the
     * old user.
     *
     * @param inRequest the object representing the request being
     * handled.
     * @param servletInfo the object used to control output from this
     * servlet.
     */

    protected void handleNotConfirmed(HttpServletRequest inRequest,
                                      ServletInfo servletInfo) {
        UsersBean ub = (UsersBean)servletInfo.getBean();
        // The new-user flag is cleared before reloading, so the details page is back to editing
        // the user that was being copied.
        ub.setIsNew(false);
        ub.reloadOldUser();

        servletInfo.setDestPage("/userDetails.jsp");

        servletInfo.setShouldRedirect(false);
    }

    /**
     * This method is called by "doUIAction" to perform the work of
     * refreshing the user details page.
     *
     * @param inRequest the object representing the request being
     * handled.
     * @param servletInfo the object used to control output from this
     * servlet.
     */
    protected void handleRefresh(HttpServletRequest inRequest,
                                 ServletInfo servletInfo)
        throws EllebexException
    {
        UsersBean  ub = (UsersBean)servletInfo.getBean();

        // readFromRequest must come first, because it sets the configuration flag tested just
        // below.
        readFromRequest(inRequest, ub);
        String password1 = this.assertGetParam(inRequest, "password1");
        String password2 = this.assertGetParam(inRequest, "password2");

        // Check the passwords against what the user input
        if(ub.getConfigurationIsInternal()){
            ub.setPassword(password1, password2);
        }else{
            ub.setNoPassword();
        }

        String newGroupIDs = this.assertGetParam(inRequest, "newGroupIDs");
        String[] newGrpIDArray = com.ellebex.rolloutexpress.ui.web.Util.arrayifyCommaSeparated(newGroupIDs);
        ub.setGroupIDs(newGrpIDArray);
        // Permissions are reloaded from the submitted group ids, so the page reflects group
        // changes that have not been saved yet.
        ub.loadGroupPermissions(newGrpIDArray);

        ub.setIsHidden(inRequest.getParameter("isHidden") != null);
        ub.setIsActive(inRequest.getParameter("isDeactivated") == null);

        ub.setMode("edit");

        servletInfo.setDestPage("/userDetails.jsp");

        servletInfo.setShouldRedirect(false);
    }


    /**
     * This method is called by "doUIAction" to perform the work of
     * adding a new user through the user table.
     *
     * @param inRequest the object representing the request being
     * handled.
     * @param servletInfo the object used to control output from this
     * servlet.
     */
    protected void handleAdd(HttpServletRequest inRequest,
                             ServletInfo servletInfo)
        throws EllebexException
    {
        UsersBean ub = (UsersBean)servletInfo.getBean();

        // The users array is reloaded before the user is created.
        ub.loadUsersArray();

        String name = inRequest.getParameter( "name" );

        if (Logger.isDebugEnabled(this)){
            Logger.debug("we are adding a user:" + name,
                         this);
        }

        // The name comes from the plain request parameter and may be null.
        ub.createUser( name );
        ub.setIsNew(true);

        ub.setMode("add");

        servletInfo.setDestPage("/userDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * This method is called by "doUIAction" to perform the work of
     * displaying the editable user page.
     *
     * @param inRequest the object representing the request being
     * handled.
     * @param servletInfo the object used to control output from this
     * servlet.
     */
    protected void handleEdit(HttpServletRequest inRequest,
                              ServletInfo servletInfo)
        throws EllebexException
    {
        UsersBean  ub = (UsersBean)servletInfo.getBean();

        // make sure our "isnew" and "isnameset" flags are correct.
        ub.resetEventFlags();

        // update list of users in case another one was added
        ub.loadUsersArray();

        String id = inRequest.getParameter("id");
        // The "id" parameter picks which user is loaded into the bean.
        ub.loadSingleUser(id);

        ub.setMode("edit");

        String userID = ub.getUserID().toString();
        UserManager userMgr = getApplication().getUserManager();

        // The admin check compares the string forms of the two ids, not the id objects.
        ub.setIsAdmin( userID.equals( userMgr.getAdminUserID().toString() ) );

        // The error flag is read after loadSingleUser. readFromRequest always clears it, so only
        // this path reports an invalid login configuration, passing the configuration as the
        // message argument.
        if( ub.getIsError() ) {
            servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_LOGIN_INVALID_MAJOR
            );
            servletInfo.getErrors().addMinorErrorKey(
                MSG_ERROR_LOGIN_INVALID_MINOR, ub.getConfiguration()
            );
        }

        servletInfo.setDestPage("/userDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * This method is called by "doUIAction" to perform the work of
     * updating the group permissions when the groups are changed.
     *
     * @param inRequest the object representing the request being
     * handled.
     * @param servletInfo the object used to control output from this
     * servlet.
     */
    protected void handleUpdateGroups(HttpServletRequest inRequest,
                                      ServletInfo servletInfo)
        throws EllebexException
    {
        UsersBean ub = (UsersBean) servletInfo.getBean();

        String name = this.assertGetParam(inRequest, "name");
        String newGroupIDs   = this.assertGetParam(inRequest, "newGroupIDs");
        String[] newGrpIDArray = com.ellebex.rolloutexpress.ui.web.Util.arrayifyCommaSeparated(newGroupIDs);

        ub.setName(name);
        ub.setGroupIDs(newGrpIDArray);
        ub.loadGroupNames(newGrpIDArray);
        // updateOtherGroups uses the names loaded on the previous line, so these two calls must
        // stay in this order.
        ub.updateOtherGroups( ub.getGroupNames(), newGrpIDArray );
        ub.loadGroupPermissions(newGrpIDArray);

        ub.setMode("updategroups");
        // The update-groups flag and mode stay on the bean for the top-of-page view chosen below.
        ub.setUpdateGroups(true);

        servletInfo.setDestPage("/userDetailsTop.jsp");

        servletInfo.setShouldRedirect(false);
    }

    /**
     * This method is used to check for any errors that might have
     * occurred while saving (modifies and adds).  It checks for
     * missing and mismatched passwords.  If any are found, they are
     * alerted to the user.
     *
     * @param ub the bean for the user servlets.
     * @param errors the logging object used to hold error messages.
     * @return true iff any errors were found in any portion of the
     * data in the UsersBean.
     */

    private boolean checkSaveErrorCases(UsersBean ub, ServletErrors errors)
    {
        boolean hasErrors = false;

        // check for password errors (0 means no error)
        if( ub.getPasswordError() != UsersBean.NO_ERROR )
        {
            if (Logger.isDebugEnabled(this)){
                Logger.debug(
                  "in checkSaveErrorCases, we got error code:" + ub.getPasswordError(), this);
            }
            // Only password errors are checked, so the result is true exactly when the password
            // error code is non-zero.
            hasErrors = true;
            switch( ub.getPasswordError() )
            {
            case UsersBean.ERROR_PASSWORD_MISMATCH:
                // the passwords do not match
                errors.addMinorErrorKey(MSG_ERROR_SAVE_PASSWORDS_DIFF);
                break;
            default:
                errors.addMinorErrorKey(MSG_ERROR_SAVE_PASSWORDS_NONE);
                break;
            }
        }

        // return true iff there were any errors.
        return hasErrors;
    }

    private void readFromRequest( HttpServletRequest request, UsersBean ub )
    {
        ub.setName( this.assertGetParam(request, "name") );
        String loginConfig = this.assertGetParam(request, "configuration");

        ub.setConfiguration( loginConfig );
        // A configuration counts as internal only if it is also valid. An invalid configuration is
        // treated as external, so no password is set for it.
        boolean isLoginValid = LoginConfigurationBean.isLoginConfigurationValid( loginConfig );
        ub.setConfigurationIsInternal( isLoginValid
                                       && LoginConfigurationBean.isLoginConfigurationInternal( loginConfig ) );
        // Every read clears the error flag, so a stale invalid-login error never survives a form
        // submission.
        ub.setIsError( false );
    }
}

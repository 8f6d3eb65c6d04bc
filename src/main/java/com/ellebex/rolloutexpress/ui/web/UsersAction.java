package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the action class for Users UI.  It handles all
 * of the parsing and enactment of <b>List Users</b> requests.
 *
 */
public final class UsersAction extends UIActionServlet
                implements ActionModeConstants {

    /**
     * This is the message key for the major error string displayed
     * if an error occurs processing a user list request.
     */
    public static final String MSG_ERROR =
            "error.users.list";

    /**
     * This is the message key for the major error string displayed
     * if an error occurs during processing an activate request.
     */
    public static final String MSG_ERROR_ACTIVATE =
            "error.users.activate.major";

    /**
     * This is the message key for the major error string displayed
     * if an error occurs during processing an deactivate request.
     */
    public static final String MSG_ERROR_DEACTIVATE =
            "error.users.deactivate.major";

    /**
     * This is the message key for the minor error string displayed
     * if an attempt is made to activate or deactivate w/o any selections.
     */
    public static final String MSG_ERROR_NOSELECTION =
            "error.users.noselection";


    /**
     * This method creates a Bean for use by this servlet.
     *
     * @param inRequest  the servlet request object that can be used for
     *                   in the process of generating the bean.
     * @return the newly constructed bean.
     */
    public ServletBean createBean(HttpServletRequest inRequest){
        // A new bean is built on every request from the application's user, group, permission and
        // session managers. Nothing from the request goes into it.
        UserManager userMgr = getApplication().getUserManager();
        GroupManager uGroupMgr = getApplication().getUserGroupManager();
        PermissionManager uPermMgr = getApplication().getUserPermissionManager();
        SessionManager uSessionMgr = getApplication().getUserSessionManager();

        return new UsersBean(userMgr, uGroupMgr, uPermMgr, uSessionMgr);
    }

    /**
     * This method does the actual work associated with a given action.
     * The "mode" parameter selects activation, deactivation or, by
     * default, listing of the users.
     *
     * @param inRequest  the object representing the request being handled.
     * @param servletInfo the object used to control output from this
     *                    servlet.
     * @throws EllebexException if handling the request fails.
     */
    public void doUIAction(HttpServletRequest inRequest, ServletInfo servletInfo)
        throws EllebexException{

        String mode = inRequest.getParameter("mode");
        // A missing or empty mode parameter falls back to listing.
        if(mode == null || mode.equals("")){
            mode ="list";
        }

        // Only the exact strings "activate" and "deactivate" are treated specially. Any other
        // value, including one with a different case, lists the users without raising an error.
        if(mode.equals("activate")){
            handleActivate(inRequest, servletInfo);
        }else if(mode.equals("deactivate")){
            handleDeactivate(inRequest, servletInfo);
        }else {
            handleList(inRequest, servletInfo);
        }
    }

    /**
     * This method is called by the doUIAction method to perform
     * the work of listing Users
     *
     * @param inRequest the object representing the request being handled.
     */
    private void handleList(HttpServletRequest inRequest,
            ServletInfo servletInfo) throws EllebexException {

        UsersBean ub = (UsersBean)servletInfo.getBean();

        // The show-hidden flag must be set before the users array is loaded. Otherwise the list
        // would be built with the previous setting.
        ServletPreferenceBroker  spb = ServletPreferenceBroker.getBroker(inRequest.getSession());
        ub.setShowHidden( spb.trackBoolean(Preference.SHOW_HIDDEN_GLOBAL, inRequest) );

        ub.loadUsersArray();
        servletInfo.setDestPage("/users.jsp");
        // Listing never keeps the bean in the session. Each list request starts from the bean made
        // by createBean.
        servletInfo.setSaveInSession( false );
    }

    /**
     * This method is called by the doUIAction method to perform
     * the work of activating Users
     *
     * @param inRequest the object representing the request being handled.
     */
    private void handleActivate(HttpServletRequest inRequest,
            ServletInfo servletInfo) throws EllebexException {

        UsersBean ub = (UsersBean)servletInfo.getBean();
        // The selected ids come from the "bulk" checkbox group. An empty array means nothing was
        // ticked.
        MultiCheckbox   in = new MultiCheckbox("bulk", inRequest);
        String[]     ids = in.getSelected();

        // With no selection, both error keys are set and activateUsers is never called. The list
        // is still rendered so the page can show the errors.
        if(ids.length == 0){
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_ACTIVATE  );
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NOSELECTION );
            handleList(inRequest, servletInfo);

            return;
        }
        // Only an access denial is caught here. It becomes a minor error and the list is still
        // shown. Any other exception propagates out of doUIAction.
        try {
            ub.activateUsers(ids);
        }catch(AccessControlException ace){
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_ACTIVATE  );
            servletInfo.getErrors().addMinorError( ACExToString(ace) );
        }

        // The session flag is cleared on both the success path and the denied path before the list
        // is redrawn.
        servletInfo.setSaveInSession( false );
        handleList(inRequest, servletInfo);
    }

    /**
     * This method is called by the doUIAction method to perform
     * the work of deactivating Users
     *
     * @param inRequest the object representing the request being handled.
     */
    private void handleDeactivate(HttpServletRequest inRequest,
            ServletInfo servletInfo) throws EllebexException {

        UsersBean ub = (UsersBean)servletInfo.getBean();
        MultiCheckbox  in = new MultiCheckbox("bulk", inRequest);
        String[]     ids = in.getSelected();

        if(ids.length == 0){
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_DEACTIVATE );
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NOSELECTION );

            handleList(inRequest, servletInfo);

            return;
        }
        try {
            // Deactivation also catches UserDBException and shows its message. Activation has no
            // such branch.
            ub.deactivateUsers(ids);
        }catch(UserDBException e){

            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_DEACTIVATE );

            servletInfo.getErrors().addMinorError( e.getMessage() );

            servletInfo.setSaveInSession( false );
            // forward back to the bean listing the users
            handleList( inRequest, servletInfo);
            // This early return ends in the same state as the shared tail below.
            return;
        }catch(AccessControlException ace){
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_DEACTIVATE  );
            servletInfo.getErrors().addMinorError( ACExToString(ace) );
        }


        servletInfo.setSaveInSession( false );
        handleList(inRequest, servletInfo);
    }

    /**
     * This method returns the String representing the message key
     * associated with the major Error passed.
     *
     * @param inRequest the request that is currently being serviced.
     */
    public String getMajorError(HttpServletRequest inRequest){
        // The same major key is used whatever the mode.
        return MSG_ERROR;
    }

    /**
     * This method returns the String representing the location that
     * should be accessed if no <b>go_to_*_page</b> argument has been
     * supplied to the servlet.
     *
     * @return the URL to direct to after <b>this</b> servlet is
     *          finished processing.
     */
    public String getDefaultPage(){
        return "/users.jsp";
    }

}

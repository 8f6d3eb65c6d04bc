package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;

import javax.servlet.http.HttpServletRequest;

/**
 *  UserGroupsAction is responsible for doing actions related to
 *  the User Groups screen.
 */
public class UserGroupsAction
	extends UIActionListServlet
	implements ActionModeConstants
{
    public final static String MSG_ERROR = "error.userGroups.list";
    public final static String MSG_ERROR_DELETE_MAJOR
        = "error.userGroups.delete.major";
    public final static String MSG_ERROR_NO_SELECTION
        = "error.userGroups.noselection";
    public final static String MSG_ERROR_DELETENOTCONFIRMED
        = "error.delete.deleteNotConfirmed";
    public final static String MSG_ERROR_DELETEFAILED
        = "error.delete.deleteFailed";


    /**
     *  Generates the user group list and navigates to the list page.
     *
     *  @param inReq               HTTP servlet request.
     *  @param inSvltInfo      ServletInfo containing a UserGroupsBean.
     */
    public void doUIAction(HttpServletRequest inReq, ServletInfo inSvltInfo)
        throws EllebexException
    {
        String mode = inReq.getParameter("mode");
        if (mode == null)
            mode = "";

        // Every mode value, including none, leads to the list.
        handleList(inReq, inSvltInfo);

    }


    /**
     *  Handle the list.
     */
    private void handleList(HttpServletRequest inReq,
                            ServletInfo inSvltInfo)
        throws EllebexException
    {
        UserGroupsBean ugb = (UserGroupsBean)inSvltInfo.getBean();

        // Error keys may arrive as request parameters, such as minorErrorKey from a URL built
        // elsewhere. Each is applied only when present, so a plain request shows no error.
        String majorErrorKey = inReq.getParameter("majorErrorKey");
        if (majorErrorKey != null)
        {
            inSvltInfo.getErrors().setMajorErrorKey(majorErrorKey);
        }
        String minorErrorKey = inReq.getParameter("minorErrorKey");
        if (minorErrorKey != null)
        {
            inSvltInfo.getErrors().addMinorErrorKey(minorErrorKey);
        }

        // load the list parameters before generating the list.
        loadListParameters(inReq, ugb);
        ugb.generateList();
        inSvltInfo.setDestPage("/userGroups.jsp");
        // The bean is not kept in the session, so the list is rebuilt on every request.
        inSvltInfo.setSaveInSession(false);
    }


    /**
     *  @param inReq HttpServletRequest.
     *  @return UserGroupsBean object.
     */
    public ServletBean createBean(HttpServletRequest inReq)
    {
        // The bean receives the user, user group and permission managers from the application when
        // it is created.
        return new UserGroupsBean(getApplication().getUserManager(),
                                  getApplication().getUserGroupManager(),
                                  getApplication().getUserPermissionManager());
    }


    /**
     *  Get the default page to send the user to.
     */
    public String getDefaultPage()
    {
        return "/userGroups.jsp";
    }


    /**
     *  Get the major error message to use for the given request.
     */
    public String getMajorError(HttpServletRequest inRequest)
    {
        // The same list error key is returned whatever the request holds.
        return MSG_ERROR;
    }
}

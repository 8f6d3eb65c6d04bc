package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import javax.servlet.http.HttpServletRequest;

/**
 * This class implements a wrapper around the hostSearches list for 
 * action-web servlets.
 */
public final class HostSearchesAction
    extends UIActionListServlet
    implements ActionModeConstants {


    /**
     * This message key is what getMajorError reports for failures of this action.
     */
    public static final String MSG_ERROR =
        "error.hostSearches.list";


    /**
     * Handles the action; every mode shows the list of host searches.
     */
    public void doUIAction(HttpServletRequest   request,
                           ServletInfo          servletInfo)
        throws EllebexException
    {
        String mode = request.getParameter("mode");
        // A missing mode parameter is treated as an empty string.
        if (mode == null) {
            mode = "";
        }

        // The list is shown whatever the mode value is.
        handleList(request, servletInfo);
    }

    /**
     * Handles the list function. Generates the list of searches and the
     * appropriate bean information for rendering.
     */
    private void handleList(HttpServletRequest   request,
                            ServletInfo          servletInfo)
        throws EllebexException
    {
        //-----------------------------------------------------------
        //Get the bean
        //-----------------------------------------------------------
        HostSearchesListBean	bean =
            (HostSearchesListBean)servletInfo.getBean();

        //-----------------------------------------------------------
        //Check for errors
        //-----------------------------------------------------------
        String  majorErrorKey = request.getParameter("majorErrorKey");
        // Error keys passed in the request are copied into this page's errors, and an absent
        // parameter leaves the errors unchanged. A major key replaces the current one, while a
        // minor key is added to the existing ones.
        if (majorErrorKey != null) {
            servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
        }
        String  minorErrorKey = request.getParameter("minorErrorKey");
        if (minorErrorKey != null) {
            servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
        }

        //-----------------------------------------------------------
        //Load list parameters and run the list
        //-----------------------------------------------------------
        loadListParameters(request, bean);
        // List parameters are loaded first so that the generated list reflects the request.
        bean.generateList();

        //-----------------------------------------------------------
        //Set the destination and saveInSession flag.
        //-----------------------------------------------------------
        servletInfo.setDestPage("/hosts/hostSearches.jsp");
        // The list bean is not kept in the session, so it is rebuilt on every request.
        servletInfo.setSaveInSession(false);
    }



    /**
     * Create a bean.
     *
     * @param inRequest The HttpServletRequest.
     * @return The newly-created bean, ready for use.
     */
    public ServletBean createBean(HttpServletRequest inRequest) {
        // Each call returns a new, empty list bean. The request is not consulted.
        return new HostSearchesListBean();
    }

    /**
     * Get the default destination page.
     *
     * @return The default destination page.
     */
    public String getDefaultPage() {
        // This must match the page that handleList sets, so keep the two in step.
        return "/hosts/hostSearches.jsp";
    }

    /**
     * Get the major error key from the request.
     *
     * @param inRequest The HttpServletRequest.
     * @return The major error key.
     */
    public String getMajorError(HttpServletRequest inRequest) {
        return MSG_ERROR;
    }

}

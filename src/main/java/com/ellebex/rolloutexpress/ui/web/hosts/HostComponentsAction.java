package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Struts action class for viewing a host's current component list.
 */

public class HostComponentsAction extends UIActionListServlet {

    /*** standard constants and strings */
    public static final String MSG_ERROR = "error.hosts.components";
    
    /*** standard error handling */
    public String getMajorError(HttpServletRequest inRequest) {
        // Message key reported when this action fails.
        return MSG_ERROR;
    }

    /**
     * Called be the controller servlet to actually do the UI operation.
     */
    public void doUIAction(HttpServletRequest req, ServletInfo info)
        throws EllebexException {

        /*** load up the filters? */
        HostComponentsBean hcb = (HostComponentsBean) info.getBean();
        // Category filters and list parameters are loaded before generateList, so the query sees
        // them.
        hcb.loadCategoryFilters();
        
        /*** handle sort and start index for list, then generate */
        loadListParameters(req, hcb);
        
        /*** load the host information */
        hcb.setHostID(assertGetParam(req, "id"));
        // The host ID must be set from the required "id" parameter before loadHostInfo and
        // generateList, because both read it.
        hcb.loadHostInfo();

        /*** generate the list of components */
        hcb.generateList();

        /*** show the page without redirect or saving the bean in the session */
        info.setDestPage("/hosts/hostComponents.jsp");
        // The bean is not kept in the session, so every request builds it afresh.
        info.setShouldRedirect(false);
        info.setSaveInSession(false);
    }
    
    /**
     * Called by super class to create a Bean, you must override this
     * method and return a new instance of your Bean object.
     */
    public ServletBean createBean(HttpServletRequest req) {
        // The bean receives the application's notification interface at creation.
        NotificationRPCInterface notInf = getApplication().
            getNotificationInterface();
        return new HostComponentsBean(notInf);
    }
    
    /**
     * Must be overriden for the try/catch.  This is the default page sent
     * to the user if there is an error.
     * @returns the path of the default page for the servlet.
     */
    public String getDefaultPage() {
        // The error page is the same JSP as the success page.
        return "/hosts/hostComponents.jsp";
    }
}

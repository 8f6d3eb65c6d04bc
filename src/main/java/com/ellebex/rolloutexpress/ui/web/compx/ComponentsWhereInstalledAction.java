/*
 * Serves the "where installed" list request. It takes the bean supplied through ServletInfo, loads
 * the list parameters, requires the component "id" request parameter, and generates the list. It
 * then forwards to the where-installed JSP without saving the bean in the session.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import javax.servlet.http.HttpServletRequest;

public class ComponentsWhereInstalledAction extends UIActionListServlet {
    private static final String COMP_ERRORMSG_LOAD =
        "error.components.loadwhereinstalled";

    public void doUIAction(HttpServletRequest inRequest, ServletInfo servletInfo) throws EllebexException {
        ComponentWhereInstalledBean cwib = (ComponentWhereInstalledBean)servletInfo.getBean();
        loadListParameters(inRequest, cwib);
        // assertGetParam is applied to the id before generateList runs, so the ID is in place when
        // the list is built.
        cwib.setComponentID(assertGetParam(inRequest, "id"));
        cwib.generateList();
        servletInfo.setDestPage(getDefaultPage());
        servletInfo.setSaveInSession(false);
    }

    public ServletBean createBean(HttpServletRequest request) {
        return new ComponentWhereInstalledBean();
    }

    public String getDefaultPage() {
        return "/compx/componentWhereInstalled.jsp";
    }    

    /**
     * The same error message key is returned for every request.
     */
    public String getMajorError(HttpServletRequest inRequest) {
        return COMP_ERRORMSG_LOAD;
    }
}

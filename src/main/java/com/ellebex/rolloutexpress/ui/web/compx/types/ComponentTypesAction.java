/*
 * Serves the component type list page: every request, whatever its mode, fills the list bean from
 * the request and forwards to the list JSP. Error keys carried as request parameters are copied
 * into the page's errors before the list is generated, so they are shown alongside it.
 * setAdditionalFindFilters copies the name, version, order and group filters from the request onto
 * the same bean.
 */
package com.ellebex.rolloutexpress.ui.web.compx.types;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

public class ComponentTypesAction extends UIActionListServlet
                                  implements ActionModeConstants {

    private static final String MSG_ERROR =
        "error.componentTypes.load";


    public void doUIAction( HttpServletRequest request,
                            ServletInfo servletInfo )
        throws EllebexException {

        //retrieve the mode
        String mode = request.getParameter("mode");
        // A missing mode becomes the empty string so the debug message never prints null; the mode
        // changes nothing else, as handleList runs for every value.
        if (mode == null) {
            mode = "";
        }
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through ComponentTypesAction: "+mode,
                         this);
        }

        handleList(request, servletInfo);
    }


    public ServletBean createBean(HttpServletRequest request) {
        // handleList and setAdditionalFindFilters both cast the bean they receive to
        // ComponentTypesListBean, so this must keep returning that type.
        return new ComponentTypesListBean();
    }


    public String getDefaultPage() {
        return "/compx/types/componentTypes.jsp";
    }


    public String getMajorError(HttpServletRequest inRequest) {
        return MSG_ERROR;
    }




    private void handleList( HttpServletRequest request,
                             ServletInfo servletInfo )
        throws EllebexException {

        //load the bean
        ComponentTypesListBean ctlb =
            (ComponentTypesListBean)servletInfo.getBean();

        //save the errors
        String majorErrorKey =
            request.getParameter("majorErrorKey");
        // Each key is applied only when its parameter is present; absent ones leave the errors
        // untouched, and the minor key is added rather than replacing earlier ones.
        if (majorErrorKey != null) {
            servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
        }
        String minorErrorKey =
            request.getParameter("minorErrorKey");
        if (minorErrorKey != null) {
            servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
        }

        //load in the parameters
        loadListParameters(request, ctlb);

        //generate the list
        ctlb.generateList();

        //setup the info values
        servletInfo.setDestPage("/compx/types/componentTypes.jsp");
        servletInfo.setSaveInSession(false);
    }
                               

    protected void setAdditionalFindFilters( HttpServletRequest request,
                                             ServletListBean bean ) {

        ComponentTypesListBean ctlb = (ComponentTypesListBean)bean;

        // getParameter returns null for an absent parameter, so any filter not in the request is
        // set to null on the bean.
        ctlb.setFindComponentRef(request.getParameter("componentName"));
        ctlb.setFindVersionNumber(request.getParameter("versionNumber"));
        ctlb.setFindOrder(request.getParameter("order"));
        ctlb.setFindGroup(request.getParameter("group"));
    }

}

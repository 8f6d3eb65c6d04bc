package com.ellebex.rolloutexpress.ui.web.compx.services;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles actions performed on the system services page.
 */
public class ServicesAction extends UIActionListServlet
                                  implements ActionModeConstants {

    private static final String MSG_ERROR = "error.services.load";

    /**
     * Dispatches the request by its mode; the list mode is used
     * when no mode is given.
     */
    public void doUIAction(HttpServletRequest request,
                           ServletInfo servletInfo) throws EllebexException {

        // get mode
        String mode = request.getParameter("mode");
        // A missing mode falls back to "list", so the bare page URL shows the list.
        if (mode == null) {
            mode = "list";
        }
        if( Logger.isDebugEnabled(this) )
        {
            Logger.debug("Coming through ServicesAction: "+mode, this);
        }

        // "list" is the only mode handled; anything else throws IllegalArgumentException.
        if (mode.equals("list")) {
            handleList(request, servletInfo);
        } else {
            throw new IllegalArgumentException("Unknown mode ("+mode+")  passed to "+
                                               "ServicesAction.");
        }
    }

    /**
     *  Additional bean setup.
     *
     *  @param request  The incoming {@link HttpServletRequest user request}.
     *
     *  @return an instance of the associated bean
     */
    public ServletBean createBean(HttpServletRequest request) {
        return new ServicesListBean();
    }

    /**
     *  Returns the default page if no action parameters are found in the
     *  user's {@link HttpServletRequest request}.
     *
     *  @return String the default value.
     */
    public String getDefaultPage() {
        return "/compx/services/services.jsp";
    }

    /**
     *  Get major error key for when an exception is thrown.
     */
    public String getMajorError(HttpServletRequest inRequest) {
        // The same error key is returned whatever the mode.
        return MSG_ERROR;
    }

    /**
     *  Set up the bean with the appropriate data.
     */
    private void handleList(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        ServicesListBean slb = (ServicesListBean)servletInfo.getBean();

        // track errors
        String majorErrorKey = request.getParameter("majorErrorKey");
        // Error keys passed on the request are copied into this page's errors, so they show with
        // the list.
        if(majorErrorKey != null) {
            servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
        }
        String minorErrorKey = request.getParameter("minorErrorKey");
        if(minorErrorKey != null) {
            servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
        }

        // Paging and sort parameters must be loaded into the bean before the list is generated.
        loadListParameters(request, slb);
        slb.generateList();

        servletInfo.setDestPage("/compx/services/services.jsp");
    }

}

package com.ellebex.rolloutexpress.ui.web.plugins;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Plugins Action - these are the Plugins in the system.
 *
 * <b>Interface:</b><BR>
 *  prefix:          PluginsAction
 *  parameters:      mode - Tells the Action what to do - right now only one mode.
 *                          default - Lists all Plugins
 *   output:              list of Plugins
 */
public class PluginsAction
  extends UIActionListServlet
  implements ActionModeConstants
{
    private static final String MSG_ERROR_LIST_MAJOR = "error.plugins.load.major";

  /**
   * Performs the authenticated action of this servlet, which is
   * getting the list of all Plugins (the main list on the
   * Plugins page).
   *
   * @param request The request object that was passed to the servlet.
   * @param servletInfo The info carrier object for this servlet.
   */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        // The mode is read only for the debug message below. Every mode, including a missing one,
        // produces the same list.
        String mode = request.getParameter("mode");
        if (mode == null) {
            mode = "";
        }
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through PluginsAction: " + mode, this);
        }

        handleList(request, servletInfo);
    }

/**
 * Creates a new plugin list bean
 */
public ServletBean createBean(HttpServletRequest request)
{
  return new PluginsListBean();
}

/**
 * The default page location to forward to
 */
public String getDefaultPage()
{
  // This must match the destination page set in handleList, so the default page and the list page
  // stay the same.
  return "/plugins/plugins.jsp";
}

/**
 * The major error for this servlet
 */
public String getMajorError(HttpServletRequest request)
{
  return MSG_ERROR_LIST_MAJOR;
}

  /**
   * Handles the list for Plugins.
   *
   * @param request The request object that was passed to the servlet.
   * @param servletInfo The info carrier object for this servlet.
   *
   * @throws EllebexException If there is an error performing the operation.
   */
    private void handleList(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        // The cast relies on createBean always returning a PluginsListBean.
        PluginsListBean plb = (PluginsListBean)servletInfo.getBean();

        // add the parameters to the error
        String majorErrorKey = request.getParameter("majorErrorKey");
        // Error keys passed in as request parameters are shown on the list page, and each one is
        // applied only when present.
        if (majorErrorKey != null) {
            servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
        }
        String minorErrorKey = request.getParameter("minorErrorKey");
        if (minorErrorKey != null) {
            servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
        }

        // loads the parameters which are stored or passed in (for list management)
        loadListParameters(request, plb);

        // generate the list
        plb.generateList();

        // forward to the list page without keeping the bean in the session
        servletInfo.setDestPage("/plugins/plugins.jsp");
        // The bean is not kept in the session, so the list is built again from the request
        // parameters on every visit.
        servletInfo.setSaveInSession(false);
    }
}

package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.VariableSettingsManager;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles actions performed on the variable settings popup page.
 */
public class VariableSettingsAction extends UIActionServlet
                                    implements ActionModeConstants {

    private static final String MSG_ERROR = "error.components.loadgeneratedset";

    public void doUIAction(HttpServletRequest request,
                         ServletInfo servletInfo) throws EllebexException {

        // Only the modes "asinstalled" and "planrunview" are handled; any other value ends the
        // request with IllegalArgumentException.
        String mode = assertGetParam(request, "mode");
        if( Logger.isDebugEnabled(this) ) {
            Logger.debug("Coming through VariableSettingsAction: "+mode,
                         this);
        }

        if( mode.equals("asinstalled") ) {
            handleAsInstalled(request, servletInfo);
        } else if( mode.equals("planrunview") ) {
            handlePlanRunView(request, servletInfo);
        } else {
            throw new IllegalArgumentException("Unknown mode ("+mode+")  passed to "+
                                               "VariableSettingsAction.");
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

        // retrieve the VariableSettingsManager that should be in the
        // Application
        VariableSettingsManager varSetMgr =
            getApplication().getVariableSettingsManager();

        // create the bean with the varSetMgr
        return new VariableSettingsBean(varSetMgr);
    }

    /**
     *  Returns the default page if no action parameters are found in the
     *  user's {@link HttpServletRequest request}.
     *
     *  @return String the default value.
     */
    public String getDefaultPage() {
        return "/compx/variableSettingsPopup.jsp";
    }

    /**
     *  Get major error key for when an exception is thrown.
     */
    public String getMajorError(HttpServletRequest inRequest) {

        // This repeats the mode check from doUIAction, so an unknown mode also fails here. Both
        // known modes map to the same error key.
        String mode = assertGetParam(inRequest, "mode");
        if( Logger.isDebugEnabled(this) ) {
            Logger.debug("Coming through VariableSettingsAction: "+mode,
                         this);
        }

        if( mode.equals("asinstalled") ) {
            return MSG_ERROR;
        } else if( mode.equals("planrunview") ) {
            return MSG_ERROR;
        } else {
            throw new IllegalArgumentException("Unknown mode ("+mode+")  passed to "+
                                               "VariableSettingsAction.");
        }
    }




    /**
     *  Handle a request from a Component's page, to view the variable
     *  settings of a generated variable settings object.
     */
    private void handlePlanRunView(HttpServletRequest request,
                                   ServletInfo servletInfo)
    throws EllebexException {

        VariableSettingsBean bean =
            (VariableSettingsBean)servletInfo.getBean();

        // The planrunview page passes the component as "componentID", while asinstalled uses "id".
        // Links into each mode must use the matching parameter name.
        String componentID = assertGetParam(request, "componentID");
        // Passing true below shows only the values the generated set actually holds, highlighted,
        // and declared defaults for the rest.
        String genVarSetID = assertGetParam(request, "gvsID");

        // load data into the bean.
        bean.loadDataFromGVS(componentID, genVarSetID, true);
            // highlight values colors

        bean.setMode("planrunview");

        // The popup is reached without a redirect, so it stays in the same request as the bean
        // filled above.
        servletInfo.setDestPage("/compx/variableSettingsPopup.jsp");
        servletInfo.setShouldRedirect(false);
    }




    /**
     *  Handle a request from a Component's page, to view the variable
     *  settings of a generated variable settings object.
     */
    private void handleAsInstalled(HttpServletRequest request,
                                   ServletInfo servletInfo)
    throws EllebexException {

        VariableSettingsBean bean =
            (VariableSettingsBean)servletInfo.getBean();

        // The component parameter is named "id" in this mode.
        String componentID = assertGetParam(request, "id");
        String genVarSetID = assertGetParam(request, "gvsID");
        String hostName = assertGetParam(request, "hostname");

        // Passing false takes every value from the set merged with component defaults, and nothing
        // is highlighted.
        bean.loadDataFromGVS(componentID, genVarSetID, false);
            // don't highlight on values from GVS

        bean.setMode("asinstalled");
        // Only this mode sets a host name. In planrunview it keeps whatever the bean held, which
        // is "" on a fresh bean.
        bean.setHostName(hostName);

        servletInfo.setDestPage("/compx/variableSettingsPopup.jsp");
        servletInfo.setShouldRedirect(false);

    }

} // VariableSettingsAction

/*
 * Serves a popup page about one application instance, picking by the "mode" request parameter
 * between a network trace, a configuration view, a log view and a cache clear. Each handler reads
 * the required "id" parameter, has the HostTraceBean from createBean load the instance, then calls
 * one bean action and forwards to a JSP without a redirect. Failures of that action are recorded
 * as a major error key plus a minor message rather than thrown, so the page still renders with
 * whatever the bean holds. getMajorError maps the same mode names to message keys, and the cache
 * clear finishes by running the configuration handler.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.transport.HostNotFound;
import com.ellebex.rolloutexpress.net.transport.TraceFailed;
import com.ellebex.rolloutexpress.net.transport.TransportServices;
import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Performs a trace action.
 *
 */
public final class HostTraceAction extends UIActionServlet
        implements ActionModeConstants {

    // Error messages
    public static final String MSG_ERROR_CONNECTION =
        "error.hostTrace.connection";

    /**
     * Used when a trace fails partway; the hops reached so far are still displayed beneath it.
     */
    public static final String MSG_ERROR_UNREACHABLE =
        "error.hostTrace.unreachable";

    /**
     * Added as a minor key under MSG_ERROR_CONNECTION when the transport reports HostNotFound.
     */
    public static final String MSG_ERROR_NOT_FOUND =
        "error.hostTrace.notFound";

    public static final String MSG_ERROR_CONFIGURATION =
        "error.hostTrace.configuration";

    public static final String MSG_ERROR_LOG =
        "error.hostTrace.log";

    public static final String MSG_ERROR_CLEARCACHE =
        "error.hostTrace.clearcache";


    /**
     * Does all business logic on this page.
     */
    public void doUIAction(HttpServletRequest request,
                           ServletInfo servletInfo)
        throws EllebexException {

        // A request with no mode gets the connection trace, the same default getMajorError
        // applies, so the error key always matches the handler that ran.
        String mode = request.getParameter("mode");
        if (mode == null) {
            mode = "connection";
        }
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through HostTraceAction: "+mode,this);
        }

        // Each handler sets this again at its end; handleClearCache gets its final setting from
        // handleConfiguration.
        servletInfo.setSaveInSession(false);

        if (mode.equals("connection")) {
            handleConnection(request,servletInfo);

        } else if (mode.equals("configuration")) {
            handleConfiguration(request,servletInfo);

        } else if (mode.equals("log")) {
            handleLog(request,servletInfo);

        } else if (mode.equals("clearcache")) {
            handleClearCache(request,servletInfo);

        } else {
            // An unknown mode is thrown rather than recorded in servletInfo errors, so no page is
            // chosen for it.
            throw new IllegalArgumentException("Unknown mode (" + mode + ")"
                                               + " passed to HostTraceAction.");
        }
    }


	/**
	 * Resolves the mode exactly as doUIAction does; for example mode "log" gives
	 * "error.hostTrace.log", a missing mode gives the connection key, and an unrecognised mode
	 * throws.
	 */
	public String getMajorError(HttpServletRequest inRequest) {
        String mode = inRequest.getParameter("mode");
        if (mode == null) {
            mode = "connection";
        }
        if (mode.equals("connection")) {
			return MSG_ERROR_CONNECTION;

        } else if (mode.equals("configuration")) {
			return MSG_ERROR_CONFIGURATION;

        } else if (mode.equals("log")) {
			return MSG_ERROR_LOG;

        } else if (mode.equals("clearcache")) {
			return MSG_ERROR_CLEARCACHE;

        } else {
            throw new IllegalArgumentException("Unknown mode (" + mode + ")"
                                               + " passed to HostTraceAction.");
        }
	}


    private void handleConnection(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        // The cast relies on createBean having built this bean.
        HostTraceBean htb = (HostTraceBean)servletInfo.getBean();

        String id = assertGetParam(request,"id");
        htb.setMode("connection");

        // fetchInstance fills the IP address and port that doTrace reads, so it must run first.
        htb.fetchInstance(id);

        try {
            htb.doTrace();
        } catch (TraceFailed tf) {
            // Keeping the partial result lets processResult below still build the per-hop rows up
            // to the failure.
            htb.setTraceResult(tf.getPartialResult());
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_UNREACHABLE);
            servletInfo.getErrors().addMinorError(tf.getMessage());
        } catch (HostNotFound hnf) {
            // No result is stored on this path, so the trace table is rendered only if the bean
            // already held a result.
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_CONNECTION);
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NOT_FOUND);
        }

        // Runs after both a full success and a partial failure; processResult can set
        // MSG_ERROR_UNREACHABLE again when the overall trace failed.
        if (htb.getTraceResult() != null) {
            htb.processResult(servletInfo);
        }

        servletInfo.setDestPage("/hosts/hostTrace.jsp");

        // The page is rendered within this request, using the bean filled above.
        servletInfo.setShouldRedirect(false);

        servletInfo.setSaveInSession(false);
    }


    private void handleConfiguration(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        HostTraceBean htb = (HostTraceBean)servletInfo.getBean();

        String id = assertGetParam(request,"id");
        htb.setMode("configuration");

        htb.fetchInstance(id);

        try {
            // On failure the configuration page still renders, showing whatever configuration
            // fields the bean already held.
            htb.fetchConfig();
        } catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_CONFIGURATION);
            servletInfo.getErrors().addMinorError(re.getMessage());
        }

        servletInfo.setDestPage("/hosts/hostConfiguration.jsp");

        servletInfo.setShouldRedirect(false);

        servletInfo.setSaveInSession(false);
    }


    private void handleLog(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        HostTraceBean htb = (HostTraceBean)servletInfo.getBean();

        String id = assertGetParam(request,"id");
        htb.setMode("log");

        htb.fetchInstance(id);

        try {
            // On failure the log page still renders with the bean's existing log fields.
            htb.fetchLog();
        } catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_LOG);
            servletInfo.getErrors().addMinorError(re.getMessage());
        }

        servletInfo.setDestPage("/hosts/hostLog.jsp");

        servletInfo.setShouldRedirect(false);

        servletInfo.setSaveInSession(false);
    }


    private void handleClearCache(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        HostTraceBean htb = (HostTraceBean)servletInfo.getBean();

        String id = assertGetParam(request,"id");
        try {
            // A failed clear is recorded but does not stop the configuration being fetched and
            // shown afterwards.
            htb.clearCache(id);
        } catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_CLEARCACHE);
            servletInfo.getErrors().addMinorError(re.getMessage());
        }

        // Reloads the instance and its status after the clear and selects hostConfiguration.jsp;
        // if fetchConfig also fails it sets its own major error key.
        handleConfiguration(request,servletInfo);
    }


    /**
     * Creates an instance of a bean needed by the action.
     *
     * @see com.ellebex.rolloutexpress.ui.web.UIActionServlet#createBean
     */
    public ServletBean createBean(HttpServletRequest request) {

        TransportServices transServ;

        // The transport services serve the trace, and the node management services serve status,
        // log and cache calls.
        transServ = getApplication().getTransportServices();

        NodeManagementServices nodeAdmin;

        nodeAdmin =
            getApplication().getNodeManagementServices();

        return new HostTraceBean(transServ,nodeAdmin);
    }

    /**
     * Used when no handler has chosen a page; it is the connection trace page.
     */
    public String getDefaultPage() {
        return "/hosts/hostTrace.jsp";
    }

    /**
     * This is a popup action.
     */
    protected boolean isPopup(HttpServletRequest request) { return(true); }
}

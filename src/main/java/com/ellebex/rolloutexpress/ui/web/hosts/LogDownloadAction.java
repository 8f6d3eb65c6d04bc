package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.node.NodeAdminSubsystem;
import com.ellebex.rolloutexpress.node.admin.NodeServiceException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.ui.web.LoggedOnServlet;
import com.ellebex.rolloutexpress.ui.web.ParameterConstants;
import com.ellebex.rolloutexpress.ui.web.ServletErrors;
import com.ellebex.util.logger.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This action is non-graphical and exists solely to dump a host trace onto
 * the output stream, which a browser will notice as a file download request.
 */
public class LogDownloadAction extends LoggedOnServlet
    implements ParameterConstants
{

    /**
     * The error message key for a generic DBX communication or other fatal error
     */
    public static final String MSG_ERROR_MAJOR = "error.hostTrace.download";    


    /**
     * Streams the log file of the given app instance to the response.
     *
     * @param request The request from the user.
     * @param response The response back to them.
     */
    public void executeServlet( final HttpServletRequest request,
                                final HttpServletResponse response )
        throws IOException, ServletException
    {
       request.getParameter("mode");
       // "id" is required, and it is read as an AppInstanceID for both the size lookup and the
       // download.
       String id = assertGetParam(request, "id");
       
        try {
           NodeAdminSubsystem mNodeAdmin = getApplication().getNodeAdminSubsystem();
           
            // The content type and length are set before the output stream is written, because
            // headers cannot change once the body starts.
            response.setContentType("text/plain");
            // The length comes from a separate snapshot call, not from the bytes actually streamed
            // below.
            response.setHeader("Content-Length", Long.toString(mNodeAdmin.getLogFileSnapshot(new AppInstanceID(id)).getTotalSize()));
            mNodeAdmin.downloadLogFile(new AppInstanceID(id), response.getOutputStream());
        } catch (NodeServiceException e) {
        	// The errors are stored under "error.location" for errorhome.jsp to show, with the
        	// fixed major key and the exception message as the minor error.
        	ServletErrors errors = new ServletErrors();
                Logger.debug("Exception caught in LogDownloadAction: " +
                             e.getMessage(), e, this);
                errors.setMajorErrorKey(MSG_ERROR_MAJOR);
                errors.addMinorError(e.getMessage());
                request.setAttribute("error.location", errors);
                if (response.isCommitted()) throw new ServletException(e);
                response.reset();
                forwardRequest(request, response, "/errorhome.jsp");
            }
        catch (RPCException e) {
            // RPC failures are reported the same way as node service failures.
            ServletErrors errors = new ServletErrors();
                    Logger.debug("Exception caught in LogDownloadAction: " +
                                 e.getMessage(), e, this);
                    errors.setMajorErrorKey(MSG_ERROR_MAJOR);
                    errors.addMinorError(e.getMessage());
                    request.setAttribute("error.location", errors);
                    if (response.isCommitted()) throw new ServletException(e);
                    response.reset();
                    forwardRequest(request, response, "/errorhome.jsp");
        }
    }
}

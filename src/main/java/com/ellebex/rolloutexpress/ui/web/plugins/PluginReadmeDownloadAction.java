package com.ellebex.rolloutexpress.ui.web.plugins;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.LoggedOnServlet;
import com.ellebex.rolloutexpress.ui.web.ServletErrors;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet streams the ReadMe info of a plugin as text to be
 * viewed. It does not stream the information as a file to download.<BR>
 *
 * <b>Interface:</b><BR>
 *  prefix:          PluginReadmeDownloadAction
 *  parameters:      id - PluginID.
 *  output:          Raw text
 */
public class PluginReadmeDownloadAction
    extends LoggedOnServlet
    implements ActionModeConstants
{
    public static final String FILENAME = "ReadMe.txt";
    private static final String MSG_ERROR_MAJOR =
        "error.plugins.download.major";

    /**
     * Performs the authenticated action of this servlet, which is
     * sending the readme text of a plugin.
     *
     * @param request The request object that was passed to the servlet.
     * @param response The response object for this request.
     *
     * @throws IOException If there is a network error.
     * @throws ServletException If there is a servlet error.
     */
    public void executeServlet(HttpServletRequest request,
                               HttpServletResponse response)
        throws IOException, ServletException
    {
        try {
            // The plugin ID comes only from the "id" request parameter.
            String pluginID = assertGetParam(request, "id");

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Trying to retrieve plugin with id:" +
                             pluginID, this);
            }

            // The full Plugin is loaded, since the summary view is not used to read readme text.
            Plugin p = new PluginID(pluginID).getByIDQuery().select();


            // The content type with its charset must be set before getWriter. Otherwise the
            // writer's encoding is already fixed and the UTF-8 setting has no effect.
            response.setContentType("text/plain; charset=UTF-8");

            PrintWriter out = response.getWriter();
            // PrintWriter.print writes the four characters "null" for a null string, so a plugin
            // with no readme text is sent as empty text.
            String readMe = p.getReadMeText();
            out.print(readMe == null ? "" : readMe);
        }
        catch (EllebexException re) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Exception caught in PluginReadmeDownloadAction",
                             re, this);
            }

            // Only EllebexException is turned into an error page. An IOException from the writer
            // propagates to the container.
            ServletErrors errors = new ServletErrors();
            errors.setMajorErrorKey(MSG_ERROR_MAJOR);
            errors.addMinorError(re.getMessage());
            request.setAttribute("error.location", errors);

            // The forward happens only when the failure came before any output was written,
            // because the lookup precedes getWriter.
            forwardRequest(request,
                           response,
                           "/errorhome.jsp");
        }
    }
}

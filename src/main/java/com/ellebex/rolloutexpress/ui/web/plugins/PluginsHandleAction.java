/*
 * Routes one plugin request, chosen by its "mode" parameter, to a handler that fills the
 * PluginDetailsBean held by ServletInfo and sets the destination page, redirect flag and session
 * flag. The import is a chain of requests. "import" shows the upload form, and "importStart" hands
 * the uploaded JAR to the bean and shows a progress page. "importRefresh" polls the import
 * session's status, "importCancelRequest" asks for an abort, and "importCancelled" redirects to
 * the plugin list. getMajorError maps the same modes to the message key used when a request fails.
 */
package com.ellebex.rolloutexpress.ui.web.plugins;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginImportSessionInfo;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginImportSessionStatus;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.HttpMultipartRequestWrapper;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/***
 * Handles the actions on plugins: details, import, edit, save and the
 * certificate popup.
 */
public class PluginsHandleAction
    extends UIActionServlet
    implements ActionModeConstants
{
    /**
     * Message keys recorded in servletInfo.getErrors(); getMajorError returns the import key for
     * the import, importStart and importRefresh modes alike.
     */
    public static final String MSG_ERROR_IMPORT_MAJOR =
        "error.plugins.import.major";

    /**
     * Minor key added by handleImportStart when the upload field produced no local file.
     */
    public static final String MSG_ERROR_FILE_NOT_FOUND =
        "error.plugins.import.filenotfound.minor";

    public static final String MSG_ERROR_IMPORT_CANCEL_MAJOR =
        "error.plugins.import.cancel.major";

    public static final String MSG_ERROR_DETAILS_MAJOR =
        "error.plugins.details.major";

    public static final String MSG_ERROR_EDIT_MAJOR =
        "error.plugins.edit.major";

    public static final String MSG_ERROR_SAVE_MAJOR =
        "error.plugins.save.major";

    /**
     * Added with Severity.INFO rather than as a failure, both right after a cancel request and
     * while the session status is ABORT_REQUESTED.
     */
    public static final String MSG_ERROR_TRYING_TO_CANCEL =
        "error.plugins.abortpending.major";

    public PluginsHandleAction()
    {
        super();
    }

    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {

        // The multipart wrapper is needed because importStart reads uploaded-file parameters, and
        // mode itself is read through it; only handleImportStart receives the wrapper, while the
        // others use the raw request.
        HttpMultipartRequestWrapper wrapper = null;

        try
        {
            wrapper = HttpMultipartRequestWrapper.wrapRequest(request);
        }
        catch (IOException ioe)
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("wrapRequest throwing IOException in " +
                             "PluginsHandleAction's doUIAction", ioe, this);
            }
            // doUIAction may only throw EllebexException, so the IOException is wrapped rather than
            // rethrown.
            throw new EllebexException( ioe );
        }

        // Get the mode of the request.
        String mode = wrapper.assertGetParameter("mode");

        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Coming through PluginsHandleAction: " + mode, this);
        }

        // An unrecognised mode throws IllegalArgumentException, which is unchecked and so escapes
        // even though only EllebexException is declared.
        if (mode.equals("details"))
        {
            handleDetails(request, servletInfo);
        }
        else if (mode.equals("import"))
        {
            handleImport(request, servletInfo);
        }
        else if (mode.equals("importStart"))
        {
            handleImportStart(wrapper, servletInfo);
        }
        else if (mode.equals("importRefresh"))
        {
            handleImportRefresh(request, servletInfo);
        }
        else if (mode.equals("importCancelRequest"))
        {
            handleImportCancelRequest(request, servletInfo);
        }
        else if (mode.equals("importCancelled"))
        {
            handleImportCancelled(request, servletInfo);
        }
        else if (mode.equals("edit"))
        {
            handleEdit(request, servletInfo);
        }
        else if (mode.equals("save"))
        {
            handleSave(request, servletInfo);
        }
        else
        if (mode.equals("showcert"))
        {
            handleCertPopup(request, servletInfo);
        }
        else
        {
            throw new IllegalArgumentException(
                "Unknown mode passed to PluginsHandleAction.");
        }
    }

    public ServletBean createBean(HttpServletRequest request)
    {
       // The handlers cast servletInfo.getBean() to PluginDetailsBean, so this is the bean type
       // they all expect.
       return new PluginDetailsBean();
    }

    public String getDefaultPage()
    {
        // Same JSP that the details and edit modes forward to.
        return "/plugins/pluginDetails.jsp";
    }

    public String getMajorError(HttpServletRequest request)
    {
        // Wraps the request again so the mode can be read the same way doUIAction reads it.
        HttpMultipartRequestWrapper wrapper = null;

        try
        {
            wrapper = HttpMultipartRequestWrapper.wrapRequest(request);
        }
        catch (IOException ioe)
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("IOException in getMajorError.", ioe, this);
            }
        }

        String mode;
        // If wrapping failed, the IOException is only logged and the details key is used, so
        // building an error message does not itself throw.
        if(wrapper==null)
        {
            mode = "details";
        }
        else
        {
            mode = wrapper.assertGetParameter("mode");
        }

        if (mode.equals("details"))
        {
            return MSG_ERROR_DETAILS_MAJOR;
        }
        else if (mode.equals("import"))
        {
            return MSG_ERROR_IMPORT_MAJOR;
        }
        else if (mode.equals("importStart"))
        {
            return MSG_ERROR_IMPORT_MAJOR;
        }
        else if (mode.equals("importRefresh"))
        {
            return MSG_ERROR_IMPORT_MAJOR;
        }
        else if (mode.equals("importCancelRequest"))
        {
            return MSG_ERROR_IMPORT_CANCEL_MAJOR;
        }
        else if (mode.equals("importCancelled"))
        {
            return MSG_ERROR_IMPORT_CANCEL_MAJOR;
        }
        else if (mode.equals("edit"))
        {
            return MSG_ERROR_EDIT_MAJOR;
        }
        else if (mode.equals("save"))
        {
            return MSG_ERROR_SAVE_MAJOR;
        }
        else if (mode.equals("showcert"))
        {
            // The certificate popup shares the details error key, since both only load plugin
            // details.
            return MSG_ERROR_DETAILS_MAJOR;
        }
        else
        {
            throw new IllegalArgumentException(
                "Unknown mode passed to PluginsHandleAction.");
        }
    }

    private void handleDetails(HttpServletRequest request,
                               ServletInfo       servletInfo)
        throws EllebexException
    {
        PluginDetailsBean pdb =
            (PluginDetailsBean)(servletInfo.getBean());

        // Here "id" is the plugin ID whose details are loaded.
        String id = assertGetParam(request, "id");

        pdb.loadDetails(id);

        pdb.setMode("details");
        // Forward instead of redirect, so the loaded bean reaches the JSP within this request;
        // nothing is kept in the session.
        servletInfo.setDestPage("/plugins/pluginDetails.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    private void handleImport(HttpServletRequest request,
                              ServletInfo servletInfo)
        throws EllebexException
    {
        PluginDetailsBean pdb =
            (PluginDetailsBean)(servletInfo.getBean());

        // Sets only mode and page. It also serves as the fallback for failed imports, which keeps
        // any errors already recorded and any JAR path already set.
        pdb.setMode("import");
        servletInfo.setDestPage("/plugins/pluginImport.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    private void handleImportStart(HttpMultipartRequestWrapper wrapper,
                                   ServletInfo servletInfo)
        throws EllebexException
    {
        PluginDetailsBean pdb =
            (PluginDetailsBean)(servletInfo.getBean());

        // localFile is the server-side copy of the "pluginJAR" upload, while the client file name
        // is only the path the user picked.
        File localFile =
            wrapper.getParameterLocalFile("pluginJAR");
        String pluginJARFilePath =
            wrapper.getParameterClientFileName("pluginJAR");

        // Set before the null check, so that the form shown after a failure can still display the
        // chosen path.
        pdb.setPluginJARFilePath(pluginJARFilePath);

        // Add a minor error to indicate file wasn't found
        if (localFile == null)
        {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_IMPORT_MAJOR);
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_FILE_NOT_FOUND);
            handleImport(wrapper.getRequest(), servletInfo);
            return;
        }

        // Any failure to start the import ends the method early; only success reaches the progress
        // page below.
        try
        {
            // Both failure types send the user back to the import form with the cause as a minor
            // error. An IOException is wrapped so addMinorError gets a EllebexException.
            pdb.importPlugin(localFile);
        }
        catch (EllebexException re)
        {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_IMPORT_MAJOR);
            servletInfo.getErrors().addMinorError(re);
            handleImport(wrapper.getRequest(), servletInfo);
            return;
        }
        catch (IOException ioe)
        {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_IMPORT_MAJOR);
            servletInfo.getErrors().addMinorError(new EllebexException(ioe));
            handleImport(wrapper.getRequest(), servletInfo);
            return;
        }

        // The progress page is reached only when importPlugin returned normally.
        pdb.setMode("importStart");
        servletInfo.setDestPage("/plugins/pluginImportProgress.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    private void handleImportRefresh(HttpServletRequest request,
                                     ServletInfo servletInfo)
        throws EllebexException
    {
        PluginDetailsBean pdb =
            (PluginDetailsBean)(servletInfo.getBean());

        // On refresh, "id" is the import session ID, not a plugin ID; "filePath" carries the
        // client file name from one refresh to the next.
        String pluginImportSessionID =
            assertGetParam(request, "id");
        String pluginJARFilePath =
            assertGetParam(request, "filePath");

        pdb.setPluginImportSessionID(pluginImportSessionID);
        pdb.setPluginJARFilePath(pluginJARFilePath);

        // The status picks the outcome. COMPLETE redirects to the details URI of the new plugin
        // ID. NOT_STARTED and IMPORT_RUNNING show the progress page again. ABORT_REQUESTED does
        // the same with an info note, ABORTED redirects to the list, and FAILED returns to the
        // form. A status outside these leaves servletInfo untouched by this method.
        PluginImportSessionInfo info = pdb.getImportSessionInfo();
        PluginImportSessionStatus status = info.getStatus();

        if (status.equals(PluginImportSessionStatus.COMPLETE))
        {
            servletInfo.setDestPage(
                UriUtil.pluginDetailsURI(
                    info.getPluginID().toString()));
            // Redirect, so the browser ends up on the plugin's own details URI rather than on the
            // progress URL.
            servletInfo.setShouldRedirect(true);
            servletInfo.setSaveInSession(false);
        }
        else if (status.equals(PluginImportSessionStatus.NOT_STARTED) ||
                 status.equals(PluginImportSessionStatus.IMPORT_RUNNING))
        {
            pdb.setMode("importRefresh");
            servletInfo.setDestPage("/plugins/pluginImportProgress.jsp");
            servletInfo.setShouldRedirect(false);
            servletInfo.setSaveInSession(false);
        }
        else if (status.equals(PluginImportSessionStatus.ABORT_REQUESTED))
        {
            pdb.setMode("importRefresh");
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_TRYING_TO_CANCEL,
                                                     Severity.INFO);
            servletInfo.setDestPage("/plugins/pluginImportProgress.jsp");
            servletInfo.setShouldRedirect(false);
            servletInfo.setSaveInSession(false);
        }
        else if (status.equals(PluginImportSessionStatus.ABORTED))
        {
            handleImportCancelled(request, servletInfo);
        }
        else if (status.equals(PluginImportSessionStatus.FAILED))
        {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_IMPORT_MAJOR);
            // Only the exception's message text is recorded, not the exception itself as in
            // handleImportStart.
            servletInfo.getErrors().addMinorError(info.getException().getMessage());
            // The return is the last statement anyway; handleImport sets the form page and flags.
            handleImport(request, servletInfo);
            return;
        }
    }

    private void handleImportCancelRequest(HttpServletRequest request,
                                           ServletInfo servletInfo)
        throws EllebexException
    {
        PluginDetailsBean pdb =
            (PluginDetailsBean)(servletInfo.getBean());
        String pluginImportSessionID =
            assertGetParam(request, "id");
        String pluginJARFilePath =
            assertGetParam(request, "filePath");

        pdb.setPluginImportSessionID(pluginImportSessionID);
        pdb.setPluginJARFilePath(pluginJARFilePath);

        // The mode stays importRefresh, so the progress page keeps polling; cancelImport only
        // issues the request, and the resulting status is handled by handleImportRefresh.
        pdb.setMode("importRefresh");
        pdb.cancelImport();

        servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_TRYING_TO_CANCEL,
                                                 Severity.INFO);
        servletInfo.setDestPage("/plugins/pluginImportProgress.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    private void handleImportCancelled(HttpServletRequest request,
                                       ServletInfo servletInfo)
        throws EllebexException
    {
        // Uses no bean or parameters, so it serves both a direct request and an ABORTED status
        // found during a refresh.
        servletInfo.setDestPage("/Plugins");
        servletInfo.setShouldRedirect(true);
        servletInfo.setSaveInSession(false);
    }

    private void handleEdit(HttpServletRequest request,
                            ServletInfo servletInfo)
        throws EllebexException
    {
        PluginDetailsBean pdb =
            (PluginDetailsBean)(servletInfo.getBean());

        String id = assertGetParam(request, "id");

        // Edit loads exactly what details loads; only the mode differs, and that is what the
        // shared JSP receives.
        pdb.loadDetails(id);

        pdb.setMode("edit");
        servletInfo.setDestPage("/plugins/pluginDetails.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    private void handleSave(HttpServletRequest request,
                            ServletInfo servletInfo)
        throws EllebexException
    {
        PluginDetailsBean pdb =
            (PluginDetailsBean)(servletInfo.getBean());

        // All three parameters are required. A non-numeric updateCount makes Integer.parseInt
        // throw NumberFormatException.
        String pluginID = assertGetParam(request, "id");
        String menuOrder = assertGetParam(request, "order");
        String updateCount = assertGetParam(request, "updateCount");

        // Details are loaded first and the form values are set afterwards, so the submitted ID,
        // menu order and update count are what persist() sees.
        pdb.loadDetails(pluginID);
        pdb.setPluginID(pluginID);
        pdb.setPluginMenuOrder(menuOrder);
        pdb.setUpdateCount(Integer.parseInt(updateCount));
        pdb.setMode("details");

        try
        {
            // Only PersistenceManagerException is caught here; any other EllebexException from
            // persist propagates to the caller.
            pdb.persist();
        }
        catch (PersistenceManagerException pme)
        {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(pme.getMessage());
            // On a save failure, the mode goes back to edit so the same JSP shows the form again
            // with the submitted values and the error.
            pdb.setMode("edit");
        }

        servletInfo.setDestPage("/plugins/pluginDetails.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    private void handleCertPopup(HttpServletRequest request,
                               ServletInfo       servletInfo)
        throws EllebexException
    {
        PluginDetailsBean pdb =
            (PluginDetailsBean)(servletInfo.getBean());

        String pluginID = assertGetParam(request, "id");

        // Only details are loaded and no mode is set; the popup JSP gets whatever mode the bean
        // already holds.
        pdb.loadDetails(pluginID);

        servletInfo.setDestPage("/plugins/pluginCertDetails.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }
}

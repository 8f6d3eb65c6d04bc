package com.ellebex.rolloutexpress.ui.web.compx.services;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is responsible for the user actions in the System Services UI.
 * It handles operations on both individual Services entries and on the
 * overall collection.
 *
 */
public class ServicesHandleAction extends UIActionServlet implements
                                        ActionModeConstants {
    //
    //  Constants
    //

    //  The key into the properties file of the specific major error messages.
    public static final String MSG_ERROR_CANCEL         = "error.services.cancel";
    public static final String MSG_ERROR_CREATE         = "error.services.create";
    public static final String MSG_ERROR_DETAILS        = "error.services.details";
    public static final String MSG_ERROR_EDIT           = "error.services.edit";
    public static final String MSG_ERROR_PICK           = "error.services.pick";
    public static final String MSG_ERROR_SAVE_MAJOR     = "error.services.save.major";


    /**
     * Dispatches on the required mode parameter. An unknown mode throws IllegalArgumentException
     * rather than falling back to the default page. The mode strings here must match those in
     * getMajorError.
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
        String mode = assertGetParam(request, "mode");
        Logger.debug("Coming through ServicesHandleAction: " + mode, this);

        /**
         * The 'cancel' mode returns the user to the services list.  No bean
         * manipulation is done in this mode.
         */
        if (mode.equals("add")) {
            // Add a new service.
            handleAdd(request, servletInfo);
        } else if (mode.equals("details")) {
            // Show the details page for this service.
            handleDetails(request, servletInfo);
        } else if (mode.equals("edit")) {
            // Show the edit page for this service.
            handleEdit(request, servletInfo);
        } else if (mode.equals("pick")) {
            // Handle the picking of a new component..
            handlePick(request, servletInfo);
        } else if (mode.equals("save")) {
            // Save this service.
            handleSave(request, servletInfo);
        } else if (mode.equals("cancel")) {
            // Cancel never reads the bean, so it is the only mode that cannot fail on missing form
            // fields.
            handleCancel(request, servletInfo);
        } else {
            throw new IllegalArgumentException("Unknown mode passed to ServicesHandleAction.");
        }
    }

    /**
     * Creates the bean used by the service pages.
     *
     * @param   request The request.
     */
    public ServletBean createBean(HttpServletRequest request) {
        return new ServiceDetailsBean();
    }

    /**
     * Returns the path to the page to which the user should be sent in the
     * case of a recoverable error.
     *
     * @return  Default page to send user if an error occurs.
     */
    public String getDefaultPage() {
        return "/compx/services/serviceDetails.jsp";
    }

    /**
     * Returns a string that identifies the major error type that occurred
     * during processing.
     *
     * @param   inRequest   The request that caused the error.
     * @return  Identifier for the major error type.
     */
    public String getMajorError(HttpServletRequest inRequest) {
        // Maps the same mode strings to message keys. A mode added to doUIAction without an entry
        // here makes error reporting itself throw IllegalArgumentException.
        String mode = assertGetParam(inRequest, "mode");

        if (mode.equals("add")) {
            return MSG_ERROR_CREATE;
        } else if (mode.equals("details")) {
            return MSG_ERROR_DETAILS;
        } else if (mode.equals("edit")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("pick")) {
            return MSG_ERROR_PICK;
        } else if (mode.equals("save")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("cancel")) {
            return MSG_ERROR_CANCEL;
        } else {
            throw new IllegalArgumentException("Unknown mode passed to ServicesHandleAction.");
        }
    }

    //
    //  privates
    //

    private void handleAdd(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
        // Get the bean from the servlet info.
        ServiceDetailsBean sb = (ServiceDetailsBean) servletInfo.getBean();

        // Set the properties.
        String name = request.getParameter("name");
        // Name and description come from getParameter, not assertGetParam, so either may be null
        // when passed to createService.
        String description = request.getParameter("description");
        sb.createService(name, description);
        sb.setIsNew(true);

        // Set the output mode for the bean.
        sb.setMode("edit");

        // Set the destination page.
        servletInfo.setDestPage("/compx/services/serviceDetails.jsp");
        // No redirect, so the page is rendered from the bean filled in this request.
        servletInfo.setShouldRedirect(false);
    }

    private void handleSave(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {

        // Get the bean from the servlet info.
        ServiceDetailsBean sb = (ServiceDetailsBean) servletInfo.getBean();
        // Form values go into the bean before persisting, so a failed save redisplays what the
        // user entered.
        saveRequestValues(sb, request);

        // Do the save.
        try {
            // Only PersistenceManagerException is caught here; any other EllebexException
            // propagates out of doUIAction.
            sb.persist();
        } catch (PersistenceManagerException re) {
            // Report the failure and stay on the edit page.
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            // The exception text becomes a minor error under the save major key.
            servletInfo.getErrors().addMinorError(re.getMessage());

            // Set the output mode for the bean.
            sb.setMode("edit");

            // Set the destination page.
            servletInfo.setDestPage("/compx/services/serviceDetails.jsp");
            servletInfo.setShouldRedirect(false);
            // Returning here keeps the success redirect below from running.
            return;
        }

        // Set the destination page.
        servletInfo.setDestPage("/Services");
        // A successful save redirects to the list instead of rendering the details page.
        servletInfo.setShouldRedirect(true);
    }

    private void handleDetails(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {

        // Get the bean from the servlet info.
        ServiceDetailsBean sb = (ServiceDetailsBean) servletInfo.getBean();

        // Load the service.
        String id = assertGetParam(request, "id");
        // The id parameter is read with assertGetParam, unlike the name and description in
        // handleAdd.
        sb.loadService(id);

        // Set the output mode for the bean.
        sb.setMode("details");

        // Set the destination page.
        servletInfo.setDestPage("/compx/services/serviceDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handleEdit(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {

        // Get the bean from the servlet info.
        ServiceDetailsBean sb = (ServiceDetailsBean) servletInfo.getBean();

        // Load the service.
        String id = assertGetParam(request, "id");
        sb.loadService(id);

        // Set the output mode for the bean.
        sb.setMode("edit");

        // Set the destination page.
        servletInfo.setDestPage("/compx/services/serviceDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * The form values must be saved first. resolveComponent works from the componentID just copied
     * into the bean, and reversing the order would resolve the previous component.
     */
    private void handlePick(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {

        // Get the bean from the servlet info.
        ServiceDetailsBean sb = (ServiceDetailsBean) servletInfo.getBean();

        // Save the values on the page.  Note that one of the request values
        // will be the componentID, which is the thing we're changing.
        saveRequestValues(sb, request);

        // Resolve the component.
        sb.resolveComponent();

        // Set the output mode for the bean.
        sb.setMode("edit");

        // Set the destination page.
        servletInfo.setDestPage("/compx/services/serviceDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handleCancel(HttpServletRequest request, ServletInfo servletInfo) {

        // Set the destination page.
        servletInfo.setDestPage("/Services");
        servletInfo.setShouldRedirect(true);
    }

    /**
     * All ten fields are read through assertGetParam, so this serves save and pick only when the
     * form posts every one of them.
     */
    private void saveRequestValues(ServiceDetailsBean sb, HttpServletRequest request) throws EllebexException {
        String id = assertGetParam(request, "id");
        String name = assertGetParam(request, "name");
        String desc = assertGetParam(request, "description");
        String compID = assertGetParam(request, "componentID");
        String compName = assertGetParam(request, "componentName");
        String compFolderID = assertGetParam(request, "componentFolderID");
        String compVersion = assertGetParam(request, "componentVersion");
        String compInstallPath = assertGetParam(request, "componentInstallPath");
        String updateCount = assertGetParam(request, "updateCount");
        String isNewStr = assertGetParam(request, "isNew");
        // Only the exact string "true" sets the flag. For example, "True" or "1" give false.
        boolean isNew = ((isNewStr != null) && (isNewStr.equals("true")));

        // Save the values.
        sb.setID(id);
        sb.setName(name);
        sb.setDescription(desc);
        sb.setComponentID(compID);
        sb.setComponentName(compName);
        sb.setComponentFolderID(compFolderID);
        sb.setComponentVersion(compVersion);
        sb.setComponentInstallPath(compInstallPath);

        // updateCount must be a decimal integer; for example, "3" gives 3. Anything else makes
        // Integer.parseInt throw NumberFormatException, which is not a EllebexException.
        sb.setUpdateCount(Integer.parseInt(updateCount));
        sb.setIsNew(isNew);
    }
}

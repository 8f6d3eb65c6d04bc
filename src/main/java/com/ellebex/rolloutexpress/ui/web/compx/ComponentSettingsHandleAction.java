package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.HttpMultipartRequestWrapper;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Handle events from the component settings Web page for the Component
 * Extension subtab.  Based on the mode, this class delegates evaluation to the
 * appropriate subordinate method.  The major error shown on the resulting Web
 * page is chosen by mode in getMajorError().
 */
public class ComponentSettingsHandleAction extends UIActionServlet
                                           implements ActionModeConstants {

    //Major error key when the page cannot be loaded.
    private static final String MSG_ERROR_VIEW              = "error.components.settings.load";
    //Major error key when the operation to add a new component setting
    //to a component is invoked, but fails.
    private static final String MSG_ERROR_CREATE            = "error.components.settings.create";
    //Major error key when the operation to add a new component setting to
    //a component, using an already existing setting as a copy basis, is
    //invoked, but fails.
    private static final String MSG_ERROR_CREATECOPY        = "error.components.settings.createcopy";
    //Major error key when the operation to edit an existing component setting
    //is invoked, but fails.
    private static final String MSG_ERROR_EDIT              = "error.components.settings.edit";
    //Major error key when the operation to delete an existing component
    //setting is invoked, but fails.
    private static final String MSG_ERROR_DELETE            = "error.components.settings.delete";
    //Major error key when the operation to save changes made to an existing
    //or new component setting is invoked, but fails.
    private static final String MSG_ERROR_SAVE              = "error.components.settings.save";
    //Major error key when the operation to import a component setting from
    //a file or another component is invoked, but fails.
    private static final String MSG_ERROR_IMPORT            = "error.components.settings.import";
    //Major error key when the operation to cancel an edit or delete is invoked,
    //but fails.
    private static final String MSG_ERROR_CANCEL            = "error.components.settings.cancel";
    //Message indicating that no component settings were imported from another
    //component.
    private static final String MSG_INFO_IMPORTED_NONE      = "info.components.settings.imported.none";
    //Informational message displayed when a single component setting has
    //been imported from another component.
    private static final String MSG_INFO_IMPORTED_ONE       = "info.components.settings.imported.one";
    //Informational message displayed when more than one component setting has
    //been imported from another component.
    private static final String MSG_INFO_IMPORTED_MULTIPLE  = "info.components.settings.imported.multiple";
    //Minor error message indicating that no file was found for the
    //import file path.
    private static final String MSG_ERROR_IMPORT_FILE_NOT_FOUND = "error.components.settings.import.filenotfound";
    //Minor error message indicating that the file specified as the location
    //from which settings should be imported is not a valid component
    //settings file.
    private static final String MSG_ERROR_IMPORT_INVALID_FILE   = "error.components.settings.import.invalidfile";

    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        // The multipart wrapper is used for every parameter read here because a file-import
        // request is multipart/form-data; only the file import handler receives the wrapper, and
        // the other handlers read from the plain request.
        HttpMultipartRequestWrapper wrapper = getMultipartRequestWrapper(request);
        String mode = assertGetParam(wrapper, "mode");

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through ComponentSettingsHandleAction: " + mode, this);
        }

        // The popup flag must reach the settings bean before getDestPage() runs, since
        // getDestPage() chooses the page from it.
        String isPopupStr = wrapper.getParameter("isPopup");
        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();
        settingsBean.setIsPopup(isPopupStr);
        // The destination is set before dispatching, so servletInfo already names a settings page
        // if a handler throws before reaching its own setDestPage() call.
        servletInfo.setDestPage(this.getDestPage(settingsBean));

        // Every mode accepted here must also be listed in getMajorError(), which throws on any
        // mode it does not know. Adding a mode means updating both chains.
        if(mode.equals("view")) {
            handleView(request, servletInfo);
        } else if(mode.equals("create")) {
            handleCreate(request, servletInfo);
        } else if(mode.equals("createcopy")) {
            handleCreateCopy(request, servletInfo);
        } else if(mode.equals("edit")) {
            handleEdit(request, servletInfo);
        } else if(mode.equals("savenotconfirmed")) {
            handleSaveNotConfirmed(request, servletInfo);
        } else if(mode.equals("delete")) {
            handleDelete(request, servletInfo);
        } else if(mode.equals("deletenotconfirmed")) {
            handleDeleteNotConfirmed(request, servletInfo);
        } else if(mode.equals("deleteconfirmed")) {
            handleDeleteConfirmed(request, servletInfo);
        } else if(mode.equals("save")) {
            handleSave(request, servletInfo);
        } else if(mode.equals("cancel")) {
            handleCancel(request, servletInfo);
        } else if(mode.equals("importconfirmed")) {
            handleImportFromComponent(request, servletInfo);
        } else if(mode.equals("import")) {
            handleImportFromFile(wrapper, servletInfo);
        } else {
            // An unknown or misspelled mode is a programming error, not a user error, so it
            // surfaces as an unchecked exception.
            throw new IllegalArgumentException("Unknown mode (" + mode + ") " +
                                               " passed to " +
                                               "ComponentSettingsHandleAction.");
        }
    }

    /**
     * Only a first "view" request, one without selectID, builds a fresh ComponentDetailsBean.
     * Every other request must find the bean already in the session under the attribute named by
     * the componentID parameter's value.
     */
    public ServletBean createBean(HttpServletRequest request) {
        try{
            HttpMultipartRequestWrapper wrapper = getMultipartRequestWrapper(request);
            String mode = assertGetParam(wrapper, "mode");
            String selectID = wrapper.getParameter("selectID");
            UserManager um = getApplication().getUserManager();
            ResourceSubsystem rs = getApplication().getResourceSubsystem();
            PlanInterface pi = getApplication().getPlanInterface();
            ComponentDetailsBean bean = null;

            if (mode.equals("view") && selectID == null){
                bean = new ComponentDetailsBean(um, rs, pi);
            } else {
                String id = wrapper.getParameter("componentID");
                bean = (ComponentDetailsBean) request.getSession().getAttribute(id);

                // A missing session bean, for example after the session expired, fails the request
                // here rather than letting a handler run on an empty bean.
                if (bean == null)
                    throw new IllegalArgumentException("Expected ComponentDetailsBean not found.");
            }

            return bean;
        }catch(EllebexException ex){
            // createBean() does not declare EllebexException, so a wrapping failure is rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }
    }

    public String getDefaultPage() {
        return "/compx/componentSettings.jsp";
    }

    /**
     * Picks the major error key from the mode of the failed request. Both "not confirmed" modes
     * share the cancel key, and both import modes share the import key.
     */
    public String getMajorError(HttpServletRequest inRequest) {
        String mode;

        try{
            HttpMultipartRequestWrapper wrapper = getMultipartRequestWrapper(inRequest);
            mode = assertGetParam(wrapper, "mode");
        }catch(EllebexException ex){
            // getMajorError() cannot throw EllebexException, so a failure to re-wrap the request is
            // rethrown unchecked.
            throw new RuntimeException(ex);
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through with errors on ComponentSettingsHandleAction: " + mode, this);
        }

        if(mode.equals("view")){
            return MSG_ERROR_VIEW;
        } else if(mode.equals("create")){
            return MSG_ERROR_CREATE;
        } else if(mode.equals("createcopy")){
            return MSG_ERROR_CREATECOPY;
        } else if(mode.equals("edit")){
            return MSG_ERROR_EDIT;
        } else if(mode.equals("savenotconfirmed")) {
            return MSG_ERROR_CANCEL;
        } else if(mode.equals("delete")){
            return MSG_ERROR_DELETE;
        } else if(mode.equals("deletenotconfirmed")) {
            return MSG_ERROR_CANCEL;
        } else if(mode.equals("deleteconfirmed")){
            return MSG_ERROR_DELETE;
        } else if(mode.equals("save")){
            return MSG_ERROR_SAVE;
        } else if(mode.equals("cancel")){
            return MSG_ERROR_CANCEL;
        } else if(mode.equals("importconfirmed")){
            return MSG_ERROR_IMPORT;
        } else if(mode.equals("import")){
            return MSG_ERROR_IMPORT;
        } else {
            throw new IllegalArgumentException("Unknown mode (" + mode + ")  " +
                                               "passed to " +
                                               "ComponentSettingsHandleAction.");
        }
    }

    /** Extract a HttpMultipartRequestWrapper object from the specified
     *  HttpServletRequest object.  Used to parse out form fields of a
     *  multipart/form-data request.
     *
     *  @param  request The HttpServletRequest object from which the
     *                  HttpMultipartRequestWrapper should be pulled.
     *  @return The HttpMultipartRequestWrapper extracted from the request object
     *          parameter.
     *  @exception EllebexException If an I/O error occurred while wrapping
     *                             the request.
     */

    private HttpMultipartRequestWrapper getMultipartRequestWrapper(HttpServletRequest request)
        throws EllebexException {

        HttpMultipartRequestWrapper wrapper;

        try{
            // This is called separately from createBean(), doUIAction() and getMajorError(), so it
            // must work when the same request is wrapped more than once.
            wrapper = HttpMultipartRequestWrapper.wrapRequest(request);
            return wrapper;
        }catch(IOException ioe){
            if(Logger.isDebugEnabled(this))
                Logger.debug("wrapRequest throwing IOException in " +
                             "ComponentSettingsHandleAction's doUIAction", ioe, this);

            // The IOException is wrapped so callers only handle EllebexException.
            throw new EllebexException(ioe);
        }
    }

    /** Load the ComponentSettingsBean for the currently selected
     *  component, unless a setting is already selected, in which case only
     *  the selection is updated.
     *
     *  @param  request The HttpServletRequest object containing the
     *          request information.
     *  @param  servletInfo The ServletInfo object with general Web processing
     *                      information.
     *  @exception EllebexException If an error occurs.
     */

    private void handleView (HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        String isPopupStr = request.getParameter("isPopup");
        String componentID = assertGetParam(request, "componentID");
        String selectID = request.getParameter("selectID");

        // Without selectID the details and settings are reloaded from the component and the
        // selection is cleared. With a selectID only the selection changes, and the already loaded
        // settings are reused.
        if (selectID == null)
            detailsBean.loadMinimalDetails(componentID);

        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();
        
        // An empty selectID means no existing setting is selected; handleSave() uses the same
        // value to mean the new, unsaved setting.
        if (selectID == null) {
            settingsBean.loadSettings(componentID);
            settingsBean.setSelectID("");
        } else {
            settingsBean.setSelectID(selectID);
        }
        
        settingsBean.setIsEditing(false);
        settingsBean.setMode("display");
        settingsBean.setIsPopup(isPopupStr);
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Handle the processing for adding a new component setting to this
     *  component.  Any setting currently being edited has its changes
     *  cancelled.  An empty setting is added, the ComponentSettingsBean is
     *  put into editing state, and the standard settings view is displayed.
     *
     *  @param  request The HttpServletRequest object containing the
     *          request information.
     *  @param  servletInfo The ServletInfo object containing processing
     *                      information.
     *  @exception EllebexException Thrown if an error occurs.
     */

    private void handleCreate(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();

        // Pending changes on the previously selected setting are discarded first, so only one
        // setting is ever in editing state at a time.
        if (settingsBean.getIsEditing()) {
            settingsBean.cancelSettingChanges(settingsBean.getSelectID());
        }

        settingsBean.addNewSetting();
        // The new setting has no ID yet; the empty selectID marks it as the unsaved setting that
        // handleSave() treats as new.
        settingsBean.setSelectID("");
        settingsBean.setIsEditing(true);
        settingsBean.setMode("display");
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Handle the processing for adding a new component setting based on an
     *  existing setting for this component.  After checking that the
     *  selected setting exists, a copy of it is added as a new setting.  The
     *  ComponentSettingsBean is put into editing state, and the standard
     *  settings view is displayed.
     *
     *  @param  request The HttpServletRequest object containing the
     *          request information.
     *  @param  servletInfo The ServletInfo object containing processing
     *                      information.
     *  @exception EllebexException Thrown if an error occurs.
     */

    private void handleCreateCopy(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();

        // Pending edits are cancelled before the copy, so an abandoned edit is not carried into
        // the new setting.
        if (settingsBean.getIsEditing()) {
            settingsBean.cancelSettingChanges(settingsBean.getSelectID());
        }

        String selectID = assertGetParam(request, "selectID");
        // The source setting must still exist before it is copied; checkEditExistence() is
        // expected to throw otherwise, which leaves the page state unchanged.
        settingsBean.checkEditExistence(selectID);
        settingsBean.addNewSettingCopy(selectID);
        // The copy is a new unsaved setting, so the selection is cleared to the empty ID rather
        // than pointing at the source.
        settingsBean.setSelectID("");
        settingsBean.setIsEditing(true);
        settingsBean.setMode("display");
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Handle the processing for modifying an existing component setting of
     *  this component.  After testing the existence of the setting (through
     *  ComponentSettingsBean), its update count is saved, the
     *  ComponentSettingsBean is put into editing state, and the standard
     *  settings view is displayed.
     *
     *  @param  request The HttpServletRequest object containing the
     *          request information.
     *  @param  servletInfo The ServletInfo object containing processing
     *                      information.
     *  @exception EllebexException If the underlying functions fail.
     */

    private void handleEdit(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {
        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();

        if (settingsBean.getIsEditing()) {
            settingsBean.cancelSettingChanges(settingsBean.getSelectID());
        }

        String selectID = assertGetParam(request, "selectID");
        settingsBean.checkEditExistence(selectID);
        // The update count is recorded when editing starts; handleSave() later passes the count
        // posted by the form to saveVarSetting().
        settingsBean.saveUpdateCount(selectID);
        settingsBean.setSelectID(selectID);
        settingsBean.setIsEditing(true);
        settingsBean.setMode("display");
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Handle the processing for values from a new or existing component
     *  setting being saved.  ComponentSettingsBean does the work here.  If
     *  the save fails, the error message is set in the ServletInfo and a
     *  newly added setting is restored with the values entered by the user.
     *
     *  @param  request The HttpServletRequest object containing the
     *          request information.
     *  @param  servletInfo The ServletInfo object containing processing
     *                      information.
     *  @exception EllebexException Thrown if the lower-level functions fail
     *             or if an error occurs in revertUnsavedNewSet().
     */

    private void handleSave(HttpServletRequest request, ServletInfo servletInfo) 
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();

        String selectID = assertGetParam(request, "selectID");
        String name = assertGetParam(request, "name");
        String updateCount = assertGetParam(request, "updateCount");
        // Editing state is set before the save attempt, so a failed save leaves the user in the
        // editor with their input still shown.
        settingsBean.setSelectID(selectID);
        settingsBean.setIsEditing(true);
        String[] values = getUserValues(request, settingsBean);
        // The user's values go into the bean before saving, so they survive a failed save and can
        // be redisplayed.
        settingsBean.updateVarSetting(selectID, name, values);
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);

        try{
            settingsBean.saveVarSetting(selectID, updateCount);
        }catch(ComponentDBException e){

            // An empty selectID means the failed save was for a new setting. That set is rebuilt
            // with the user's name and values so the form does not come back blank.
            if(selectID.equals("")){
                revertUnsavedNewSet(settingsBean, name, values);
            }

            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE);
            servletInfo.getErrors().addMinorError(e.getMessage());
            // Returning here leaves editing state on, so the user can correct and resubmit.
            return;
        }

        // Only a successful save reaches this point and leaves editing state.
        settingsBean.setSelectID(selectID);
        settingsBean.setIsEditing(false);
    }

    /** Handle the processing for cancellation of editing of a component setting.
     *  Cause the edited settings changes to be cancelled.
     *
     *  @param  request The HttpServletRequest object containing the
     *          request information.
     *  @param  servletInfo The ServletInfo object containing processing
     *          information.  Its destination page is set to the settings page.
     *  @exception EllebexException Thrown if an error occurs during the call to
     *             cancelSettingChanges().
     */

    private void handleSaveNotConfirmed(HttpServletRequest request,
                                        ServletInfo servletInfo)
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();
        String selectID = assertGetParam(request, "selectID");
        // Discards the changes for the setting named by the request and keeps it selected, so the
        // user returns to viewing the same setting.
        settingsBean.cancelSettingChanges(selectID);
        settingsBean.setSelectID(selectID);
        settingsBean.setIsEditing(false);
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Handle the processing for deleting of a component setting. After
     *  testing the existence of the setting (through ComponentSettingsBean),
     *  the ComponentSettingsBean is put into editing state with the "delete"
     *  mode, and the settings view is displayed so the deletion can be
     *  confirmed.
     *
     *  @param  request The HttpServletRequest object containing the
     *                  request information.
     *  @param  servletInfo The ServletInfo object containing processing
     *                      information.
     *  @exception EllebexException If a EllebexException is thrown by the
     *                 underlying functions or any other error occurs.
     */

    private void handleDelete(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();

        if (settingsBean.getIsEditing()) {
            settingsBean.cancelSettingChanges(settingsBean.getSelectID());
        }

        String selectID = assertGetParam(request, "selectID");
        // The deletion is only staged here. Editing state together with "delete" mode makes the
        // page ask for confirmation, and nothing is removed until "deleteconfirmed".
        settingsBean.checkDeleteExistence(selectID);
        settingsBean.setSelectID(selectID);
        settingsBean.setIsEditing(true);
        settingsBean.setMode("delete");
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Handle the processing for deleting an existing component setting
     *  from this component after the deletion has been confirmed.  The
     *  selection is cleared, the ComponentSettingsBean leaves editing state
     *  in "display" mode, and the standard settings view is displayed.
     *
     *  @param  request The HttpServletRequest object containing the
     *          request information.
     *  @param  servletInfo The ServletInfo object containing processing
     *                      information.
     *  @exception EllebexException If a EllebexException is thrown by the
     *                 underlying functions or any other error occurs.
     */

    private void handleDeleteConfirmed(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();

        String selectID = assertGetParam(request, "selectID");
        settingsBean.deleteVarSetting(selectID);
        // The deleted setting no longer exists, so the selection is cleared instead of pointing at
        // a removed ID.
        settingsBean.setSelectID("");
        settingsBean.setIsEditing(false);
        settingsBean.setMode("display");
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Handle the processing for cancellation of deleting of a component setting.
     *  Cause the settings changes to be cancelled.
     *
     *  @param  request The HttpServletRequest object containing the
     *          request information.
     *  @param  servletInfo The ServletInfo object containing processing
     *          information.  Its destination page is set to the settings page.
     *  @exception EllebexException Thrown if a lower-level exception is thrown.
     */

    private void handleDeleteNotConfirmed(HttpServletRequest request,
                                          ServletInfo servletInfo)
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();
        String selectID = assertGetParam(request, "selectID");
        // Leaves the delete confirmation state and keeps the same setting selected in "display"
        // mode.
        settingsBean.cancelSettingChanges(selectID);
        settingsBean.setSelectID(selectID);
        settingsBean.setIsEditing(false);
        settingsBean.setMode("display");
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Handle a simple exit from the settings display page by redirecting
     *  to the details page of the component whose settings were displayed.
     *
     *  @param  request The HttpServletRequest object containing the request.
     *  @param  servletInfo The ServletInfo object containing the processing
     *          information for the next Web page.
     */

    private void handleCancel(HttpServletRequest request, ServletInfo servletInfo){
        // This is the only handler that redirects rather than forwards, and it ignores the popup
        // flag because it leaves the settings page for the component details page.
        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        servletInfo.setDestPage(UriUtil.componentDetailsURI(detailsBean.getID()));
        servletInfo.setShouldRedirect(true);
    }

    /** Handle the processing for importing the settings from another component into
     *  the current component's settings.  A message listing the imported setting
     *  names is added, and the first imported setting is selected.  Set the
     *  ComponentSettingsBean to "display" mode, then cause the standard
     *  settings view to be displayed.
     *
     *  @param  request The HttpServletRequest object containing the
     *                  request information.
     *  @param  servletInfo The ServletInfo object containing processing
     *                      information.
     *  @exception EllebexException If a EllebexException is thrown by the
     *                     underlying functions or any other error occurs.
     */

    private void handleImportFromComponent(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();
        String importID = assertGetParam(request, "importID");

        // The import message is added even when nothing was imported, so the user always gets a
        // result: the "none" message, or the list of names.
        String[] importedSettingNames = settingsBean.importSettings(importID);

        addImportMessage(servletInfo, importedSettingNames);

        // After an import, the first imported setting becomes the selection; with none imported,
        // the selection is cleared.
        if(importedSettingNames != null && importedSettingNames.length > 0){
            settingsBean.setSelectForName(importedSettingNames[0]);
        }else{
            settingsBean.setSelectID("");
        }

        settingsBean.setIsEditing(false);
        settingsBean.setMode("display");
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Handle the processing for importing settings from a file into a component's
     *  settings collection.  If no file was uploaded, or the file yields no
     *  settings, an import error is reported.  Otherwise a message listing the
     *  imported setting names is added and the first imported setting is
     *  selected.  Set the ComponentSettingsBean to "display" mode, then cause
     *  the standard settings view to be displayed.
     *
     *  @param  wrapper The HttpMultipartRequestWrapper object containing the
     *                  imported file.
     *  @param  servletInfo The ServletInfo object containing processing information.
     *  @exception EllebexException If a EllebexException is thrown by the underlying
     *                             functions or any other error occurs.
     */

    private void handleImportFromFile(HttpMultipartRequestWrapper wrapper,
                                      ServletInfo servletInfo)
        throws EllebexException {

        ComponentDetailsBean detailsBean = (ComponentDetailsBean)servletInfo.getBean();
        ComponentSettingsBean settingsBean = detailsBean.getSettingsBean();
        // A null file means no upload was found for the importFilePath field, which is reported as
        // a file-not-found import error.
        File importFile = wrapper.getParameterLocalFile("importFilePath");

        if(importFile == null){
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_IMPORT);
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_IMPORT_FILE_NOT_FOUND);
        }else{
            String[] importedSettingNames = settingsBean.importSettings(importFile);

            // From a file, an empty or null result is treated as an invalid settings file, an
            // error, unlike importing from a component, where it is only an informational "none"
            // message.
            if(importedSettingNames != null && importedSettingNames.length > 0){
                addImportMessage(servletInfo, importedSettingNames);
                settingsBean.setSelectForName(importedSettingNames[0]);
            }else{
                servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_IMPORT);
                servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_IMPORT_INVALID_FILE);
                settingsBean.setSelectID("");
            }
        }

        // Editing and mode are reset on every path, success or error, so the page never shows a
        // half-started edit after an import.
        settingsBean.setIsEditing(false);
        settingsBean.setMode("display");
        servletInfo.setDestPage(this.getDestPage(settingsBean));
        servletInfo.setShouldRedirect(false);
    }

    /** Gather the value parameters for the check boxes checked in the display
     *  page, where the parameter name is composed of the String "value"
     *  followed by the index which is used to loop through the setting fields.
     *  Each value is placed in the same relative position in a String Array as
     *  in the list of settings variables; unchecked positions stay null.
     *
     *  @param  request The HttpServletRequest object containing the request.
     *  @param  settingsBean The ComponentSettingsBean holding the variable names.
     *  @return The Array containing the list of User selected value settings.
     */

    private String[] getUserValues(HttpServletRequest request, ComponentSettingsBean settingsBean) {
        // Values are aligned by position with getVariableNames(). For three variables with boxes 0
        // and 2 checked, the result is {value0, null, value2}. Unchecked positions stay null, and
        // posted indexes at or beyond the variable count are ignored.
        MultiCheckbox mc = new MultiCheckbox("bulk", request);
        String[] values;
        int length = settingsBean.getVariableNames().length;
        values = new String[length];

        for(int i = 0; i < length; i++){
            if(mc.getChecked(i)){
                values[i] = request.getParameter("value" + i);
            }
        }

        return values;
    }

    /** Return the page to be used to display the component settings information:
     *  componentSettingsPopup.jsp when the settings are shown in a popup window,
     *  otherwise componentSettings.jsp.
     *
     *  @param  settingsBean The ComponentSettingsBean object for the component
     *                       whose details are currently being displayed.
     *  @return The String path for the display page to be loaded.
     */

    private String getDestPage(ComponentSettingsBean settingsBean) {
        // Only the exact, case-sensitive string "true" selects the popup page; any other value
        // selects the normal page.
        if(settingsBean.getIsPopup().equals("true")){
            return "/compx/componentSettingsPopup.jsp";
        }else{
            return "/compx/componentSettings.jsp";
        }
    }

    /** Replace a newly added, unsaved set with a fresh new set holding the
     *  name and values entered by the user.  Called from handleSave() when
     *  the save operation does not succeed.
     *
     *  @param  settingsBean The ComponentSettingsBean object containing the
     *          assembled settings information.
     *  @param  name This is the new component settings set name provided by the
     *          User.
     *  @param  values This is the String array of values included with the
     *          settings.
     *  @exception EllebexException If a EllebexException is thrown by the
     *                             underlying methods.
     */

    private void revertUnsavedNewSet(ComponentSettingsBean settingsBean,
                                     String name,
                                     String[] values)
        throws EllebexException {

        // The failed new set is removed before a fresh one is added, so the bean never holds two
        // unsaved new sets.
        settingsBean.removeUnsavedNewSet();
        settingsBean.addNewSetting();
        // The empty ID addresses the freshly added unsaved set, the same convention used by
        // handleCreate().
        settingsBean.updateVarSetting("", name, values);
    }

    /** Construct the informational message to be set to the response page
     *  listing the settings imported, or stating that none were imported.
     *
     *  @param  servletInfo The ServletInfo object that will contain the
     *                      messages that can be retrieved and displayed on
     *                      Web page.
     *  @param  importedSettingNames The String array of imported setting
     *          names.
     */

    private void addImportMessage(ServletInfo servletInfo, String[] importedSettingNames) {

        // All three messages use Severity.INFO, so they are shown as information, not as errors,
        // even though they go through the minor error list.
        if(importedSettingNames == null || importedSettingNames.length == 0){
            servletInfo.getErrors().addMinorErrorKey(MSG_INFO_IMPORTED_NONE,
                                                     Severity.INFO);
        }else if(importedSettingNames.length == 1){

            servletInfo.getErrors().addMinorErrorKey(MSG_INFO_IMPORTED_ONE,
                                                     "\"" + importedSettingNames[0] + "\"",
                                                     Severity.INFO);
        }else{
            // Each name is quoted and the names are joined with ", ". For {"a", "b", "c"} the
            // argument is "a", "b", "c", each name inside double quotes.
            StringBuffer nameList = new StringBuffer("\"" + importedSettingNames[0] + "\"");
            for(int i = 1; i < importedSettingNames.length; i++){
                nameList.append(", ");
                nameList.append("\"" + importedSettingNames[i] + "\"");
            }

            servletInfo.getErrors().addMinorErrorKey(MSG_INFO_IMPORTED_MULTIPLE,
                                                     nameList.toString(),
                                                     Severity.INFO);
        }
    }

}

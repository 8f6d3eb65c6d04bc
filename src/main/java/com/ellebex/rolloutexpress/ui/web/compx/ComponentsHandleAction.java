/*
 * Servlet action behind the component pages: details, rename, move, version history, visibility,
 * categories, the form editor, the XML editor and the check-in steps. Every request carries a mode
 * parameter. createBean either builds a fresh ComponentDetailsBean for the modes that start a flow
 * or fetches the one kept in the session under the id parameter. doUIAction then sends the same
 * mode to one handler, and getMajorError maps it to the message key shown when the action fails.
 * Handlers copy request parameters into the details bean or its ComponentEditBean, call bean
 * methods to do the work, and end by setting the destination page and the redirect flag on
 * ServletInfo. State that spans requests lives in the session: checkboxes put in the session
 * broker, the FILE_PATH preference, and the checkpoint that a check-in-as takes and a cancel rolls
 * back.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.HttpMultipartRequestWrapper;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.Preference;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.ServletPreferenceBroker;
import com.ellebex.rolloutexpress.ui.web.ServletSessionBroker;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.CSVUtil;

import java.io.IOException;
import java.security.AccessControlException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * One instance serves every mode, so no per-request state is held in fields. The details bean
 * reached through ServletInfo carries everything between requests, and the constants below are
 * message-resource keys rather than display text.
 */
public class ComponentsHandleAction extends UIActionServlet
        implements ActionModeConstants {

    /**
     * Major error key for the three details modes (details, errors, refreshDetails), as mapped in
     * getMajorError.
     */
    private static final String MSG_ERROR_DETAILS = 
        "error.components.loaddetails";

    private static final String MSG_ERROR_VERSION = 
        "error.components.loadversion";

    /**
     * Reported by getMajorError for checkincancel, the mode that abandons a check-in and rolls
     * back a checkpoint taken by checkinas.
     */
    private static final String MSG_ERROR_CANCEL =
        "error.components.cancel";

    private static final String MSG_ERROR_VISIBILITY =
        "error.components.visibility";

    private static final String MSG_ERROR_CATEGORIES =
        "error.components.categories";

    private static final String MSG_ERROR_CREATE = 
        "error.components.auth.create";

    private static final String MSG_ERROR_EDIT = 
        "error.components.auth.edit";

    /**
     * Separate keys for editing an existing component's XML and for creating one through the XML
     * editor, so the failure message can tell the two flows apart.
     */
    private static final String MSG_ERROR_ADVANCED_EDIT =
        "error.components.auth.advancededit";
    private static final String MSG_ERROR_ADVANCED_EDIT_CREATE =
        "error.components.auth.advancededitcreate";
    private static final String MSG_ERROR_REPLACE_XML =
        "error.components.auth.replacexml";
    /**
     * Besides naming a message, this key is compared against the uploaded XML value in
     * handleAdvancedEditReplace: when the multipart wrapper hands back this key in place of the
     * file text, the upload is treated as an unsupported-encoding failure.
     */
    private static final String MSG_ERROR_UNSUPPORTED_ENCODING_MAJOR =
        "error.HttpMultipartRequestWrapper.UnsupportedEncoding.major";
    private static final String MSG_ERROR_UNSUPPORTED_ENCODING_MINOR =
        "error.HttpMultipartRequestWrapper.UnsupportedEncoding.minor";

    private static final String MSG_ERROR_CHECKIN = 
        "error.components.auth.checkin";

    /**
     * Key for failures while choosing a new name or folder on the check-in page (mode
     * movecheckin).
     */
    private static final String MSG_ERROR_MOVE_CHECKIN =
        "error.components.auth.move.checkin";
    /**
     * Major key for failures of the final check-in; handleExceptionInCheckIn sets it for both
     * persistence and access-control errors.
     */
    private static final String MSG_ERROR_CHECKIN_CONFIRMED =
        "error.components.auth.checkinconfirmed";
    private static final String MSG_ERROR_XML_NOT_FOUND =
        "error.components.auth.xmlnotfound";
    /**
     * Minor key for an upload too large to read, shown when reading the uploadxml parameter raises
     * OutOfMemoryError.
     */
    private static final String MSG_ERROR_FILE_TOO_BIG =
        "error.components.auth.filetoobig";
    private static final String MSG_ERROR_BAD_XML =
        "error.components.auth.invalidxml";
    /**
     * Set as the major error when the name inside the checked-in XML differs from the name on the
     * bean; the check-in page is still shown, so this works as a warning rather than a stop.
     */
    private static final String MSG_ERROR_NAMES_DIFFER =
        "error.components.auth.namesdiffer";


    /**
     * Used only by the errors mode, which reports that a plan could not be generated because the
     * component has no procedures; no bean work happens in that mode.
     */
    private static final String MSG_ERROR_NO_PROCEDURES =
        "error.components.details.noprocedure";
    private static final String MSG_ERROR_GENERATION_FAILED =
        "error.components.generateplan";
    private static final String MSG_ERROR_COMPONENT_BROWSER_MAJOR =
        "error.components.auth.compbrowser.major";

    private static final String MSG_ERROR_MOVE =
        "error.components.move.major";
    private static final String MSG_ERROR_RENAME =
        "error.components.rename.major";


    /**
     * Wraps the request so that multipart (file upload) forms can be read, then dispatches on the
     * mode parameter. Only the replace, checkin variants and checkincancel handlers take the
     * wrapper; the rest read the raw request, which works for ordinary form posts. A mode added
     * here also needs an entry in getMajorError and, when it should start with a fresh bean, in
     * createBean. An unrecognised mode throws IllegalArgumentException.
     */
    public void doUIAction(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        HttpMultipartRequestWrapper wrapper = null;
        try {
            // The wrapper has to exist before the mode can be read, because for a multipart post
            // the mode field sits in the request body.
            wrapper = HttpMultipartRequestWrapper.wrapRequest(request);
        } catch(IOException e){
          Logger.debug("IOException in doUIAction", e, this);
          // IOException is checked and the overridden signature allows only EllebexException, so
          // it is wrapped and rethrown after being logged.
          throw new EllebexException(e);  // I use EllebexException here,
                                          // due to the constraints of the 
                                          // overridden doUIAction method.
        }
        String mode = wrapper.assertGetParameter("mode");
        if(Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through ComponentsHandleAction: '" + mode + "'",this);
        }
        if (mode.equals("details")) {
            handleDetails(request, servletInfo);
        } else if (mode.equals("errors")) {
            handleDetailsErrors(request, servletInfo);
        } else if (mode.equals("refreshDetails")) {
            handleDetailsRefresh(request, servletInfo);
        } else if (mode.equals("rename")) {
            handleRename(request, servletInfo);
        } else if (mode.equals("move")) {
            handleMove(request, servletInfo);
        } else if (mode.equals("versionhistory")) {
            handleVersionHistory(request, servletInfo);
        } else if (mode.equals("updatevisibility")) {
            handleUpdateVisibility(request, servletInfo);
        } else if (mode.equals("updatevisibilityofall")) {
            handleUpdateVisibilityAll(request, servletInfo);
        } else if (mode.equals("create")) {
            handleEditCreate(request, servletInfo);
        } else if (mode.equals("edit")) {
            handleEdit(request, servletInfo);
        } else if (mode.equals("refresh")) {
            handleEditRefresh(request, servletInfo);
        } else if (mode.equals("updateVersions")) {
            handleEditUpdateVersions(request, servletInfo);
        } else if (mode.equals("add")) {
            handleEditAdd(request, servletInfo);
        } else if (mode.equals("addfrombrowse")) {
            handleEditAddFromBrowse(request, servletInfo);
        } else if (mode.equals("addtoslot")) {
            handleEditAddToSlot(request, servletInfo);
        } else if (mode.equals("remove")) {
            handleEditRemove(request, servletInfo);
        } else if (mode.equals("moveRef")) {
            handleEditMove(request, servletInfo);
        } else if (mode.equals("settomostrecent")) {
            handleEditMostRecent(request, servletInfo);
        } else if (mode.equals("redirect")) {
            handleEditRedirect(request, servletInfo);
        } else if (mode.equals("return")) {
            handleEditReturn(request, servletInfo);
        } else if (mode.equals("addVariables")) {
            handleEditAddVariables(request, servletInfo);
        } else if (mode.equals("componentcheckinnewversion")) {
            handleEditCheckInNewVersion(request, servletInfo);
        } else if (mode.equals("createVariable")) {
            handleEditCreateVariable(request, servletInfo);
        } else if (mode.equals("moveVariables")) {
            handleEditMoveVariables(request, servletInfo);
        } else if (mode.equals("deleteVariables")) {
            handleEditDeleteVariables(request, servletInfo);
        } else if (mode.equals("browseError")) {
            handleEditBrowseError(request, servletInfo);
        } else if (mode.equals("advancedEditCreate")) {
            handleAdvancedEditCreate(request, servletInfo);
        } else if (mode.equals("advancededit")) {
            handleAdvancedEdit(request, servletInfo);
        } else if (mode.equals("replace")) {
            handleAdvancedEditReplace(wrapper, servletInfo);
        } else if (mode.equals("checkin") || mode.equals("checkinx") || mode.equals("checkinas") || mode.equals("checkinasx")) {
            handleCheckInAndAs(wrapper, servletInfo);
        } else if (mode.equals("movecheckin")) {
            handleMoveCheckin(request, servletInfo);
        } else if (mode.equals("checkinconfirmed")) {
            handleCheckInConfirmed(request, servletInfo);
        } else if (mode.equals("checkincancel")) {
            handleCheckInCancel(wrapper, servletInfo);
        } else if (mode.equals("applycategories")) {
            handleApplyCategories(request, servletInfo);
        } else if (mode.equals("updatecategories")) {
            handleUpdateCategories(request, servletInfo);
        } else {
            throw new IllegalArgumentException("Unknown mode ("
                    + mode + ") " + " passed to doUIAction in "
                    + "ComponentsHandleAction.");
        }
    }


    /**
     * Constructs a <code>ServletBean</code>
     * (ComponentDetailsBean).
     */
    public ServletBean createBean(HttpServletRequest request) {
        HttpMultipartRequestWrapper wrapper = null;
        try {
            wrapper = HttpMultipartRequestWrapper.wrapRequest(request);
        } catch(IOException e) {
            // createBean cannot throw checked exceptions, so a failure to wrap the request becomes
            // an unchecked IllegalStateException.
            throw new IllegalStateException("IOException in createBean");
        }
        UserManager um = getApplication().getUserManager();
        ResourceSubsystem rs = getApplication().getResourceSubsystem();
        PlanInterface pi = getApplication().getPlanInterface();
        ComponentDetailsBean bean = null;
        String mode = wrapper.assertGetParameter("mode");
        // rename and move rebuild the bean because their handlers reload details from the id.
        // updatevisibility is absent here, so it acts on the bean already in the session.
        if (mode.equals("details") ||
                mode.equals("rename") ||
                mode.equals("move") ||
                mode.equals("versionhistory") ||
                mode.equals("updatevisibilityofall") ||
                mode.equals("create") ||
                mode.equals("edit") ||
                mode.equals("advancedEditCreate") ||
                mode.equals("advancededit")) {
            bean = new ComponentDetailsBean(um, rs, pi);
        } else {
            String id = wrapper.getParameter("id");
            bean = (ComponentDetailsBean)
                    request.getSession().getAttribute(id);
            if (bean == null) {
                throw new IllegalArgumentException("Expected "
                        + "ComponentDetailsBean not found.");
            }
        }
        return bean;
    }


    /**
     * Retrieve the default JSP.
     */
    public String getDefaultPage() {
        return "/compx/componentDetails.jsp";
    }


    /**
     * Retrieves the Major Error message for this type of Action.
     */
    public String getMajorError(HttpServletRequest request) {
        HttpMultipartRequestWrapper wrapper = null;
        try {
            wrapper = HttpMultipartRequestWrapper.wrapRequest(request);
        } catch(IOException e) {
            throw new IllegalStateException("got IOException and can't" +
                    " throw it");
        }
        String mode = wrapper.assertGetParameter("mode");
        if(Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through getMajorError in "
                    +"ComponentsHandleAction with mode: "+mode,this);
        }
        if (mode.equals("details") ||
                mode.equals("errors") ||
                mode.equals("refreshDetails")) {
            return MSG_ERROR_DETAILS;
        } else if (mode.equals("rename")) {
            return MSG_ERROR_RENAME;
        } else if (mode.equals("move")) {
            return MSG_ERROR_MOVE;
        } else if (mode.equals("versionhistory")) {
            return MSG_ERROR_VERSION;
        } else if (mode.equals("updatevisibility") ||
                mode.equals("updatevisibilityofall")) {
            return MSG_ERROR_VISIBILITY;
        } else if (mode.equals("updatecategories") ||
                mode.equals("applycategories")) {
            return MSG_ERROR_CATEGORIES;
        } else if (mode.equals("create")) {
            return MSG_ERROR_CREATE;
        } else if (mode.equals("edit") ||
                mode.equals("refresh") ||
                mode.equals("updateVersions") ||
                mode.equals("add") ||
                mode.equals("addfrombrowse") ||
                mode.equals("addtoslot") ||
                mode.equals("remove") ||
                mode.equals("moveRef") ||
                mode.equals("settomostrecent") ||
                mode.equals("redirect") ||
                mode.equals("return") ||
                mode.equals("addVariables") ||
                mode.equals("componentcheckinnewversion") ||
                mode.equals("createVariable") ||
                mode.equals("moveVariables") ||
                mode.equals("deleteVariables") ||
                mode.equals("browseError")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("advancedEditCreate")) {
            return MSG_ERROR_ADVANCED_EDIT_CREATE;
        } else if (mode.equals("advancededit")) {
            return MSG_ERROR_ADVANCED_EDIT;
        } else if (mode.equals("replace")) {
            return MSG_ERROR_REPLACE_XML;
        } else if (mode.equals("checkin") || mode.equals("checkinx") || mode.equals("checkinas") || mode.equals("checkinasx")) {
            return MSG_ERROR_CHECKIN;
        } else if (mode.equals("movecheckin")) {
            return MSG_ERROR_MOVE_CHECKIN;
        } else if (mode.equals("checkinconfirmed")) {
            return MSG_ERROR_CHECKIN_CONFIRMED;
        } else if (mode.equals("checkincancel")) {
            return MSG_ERROR_CANCEL;
        } else {
            throw new IllegalArgumentException("Unknown mode ("
                    + mode + ")  passed to getMajorError in "
                    + "ComponentsHandleAction.");
        }
    }



// MODE HANDLERS

    private void handleDetails(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        String id = assertGetParam(request, "id");
        cdb.loadDetails(id);
      
       // update the file path
        updateFilePath(request, servletInfo);
        
        servletInfo.setDestPage("/compx/componentDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Shows the details page with a fixed pair of keys: plan generation failed and no procedures
     * exist. It uses the bean already in the session and loads nothing.
     */
    private void handleDetailsErrors(HttpServletRequest request,
            ServletInfo servletInfo) {
        servletInfo.getErrors().setMajorErrorKey(
            MSG_ERROR_GENERATION_FAILED);
        servletInfo.getErrors().addMinorErrorKey(
            MSG_ERROR_NO_PROCEDURES);
        servletInfo.setDestPage("/compx/componentDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Handles paging and toggling of the resource trees on the details page without reloading the
     * component.
     */
    private void handleDetailsRefresh(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        String isTreeShowing = request.getParameter("showingTree");

        // An empty showingTree value means the show/hide toggle was not used and a single tree was
        // paged instead. Any non-empty value sets the flag, and only the exact text true shows the
        // trees, so false or any other word hides them.
        if (!isTreeShowing.equals("")) {
            boolean isTreeShowingVal = isTreeShowing.equals("true");
            cdb.setIsTreeShowing(isTreeShowingVal);
        } else { 
            //A single tree has been paged
            String treeID = assertGetParam(request, "treeID");
            
            // The request goes to every tree whose ID string matches treeID; trees with other IDs
            // keep their page. Paging implies the trees are visible, hence the flag forced to true
            // afterwards.
            for(int i =0; i < cdb.getResourceTrees().length; i++) {
                if(treeID.equals(cdb.getResourceTrees()[i].getID().toString())) {
                    cdb.getResourceTrees()[i].handleRequest(request);
                }
            }
            cdb.setIsTreeShowing(true);        
        }
    }


    /**
     * Loads the component, renames it, then loads it again so the page shows the new name. On
     * failure the bean keeps the details from the first load and the message of the
     * EllebexException becomes a minor error below the rename key.
     */
    private void handleRename(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean bean = (ComponentDetailsBean)
                servletInfo.getBean();
        String id = assertGetParam(request, "id");
        String newName = assertGetParam(request, "newName");
        bean.loadDetails(id);
        try {
            bean.renameComponent(newName);
        } catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey(
                    MSG_ERROR_RENAME);
            servletInfo.getErrors().addMinorError(re.getMessage());
            servletInfo.setDestPage("/compx/componentDetails.jsp");
            servletInfo.setShouldRedirect(false);
            // Returning here skips the second load, leaving the page on the pre-rename state
            // together with the error.
            return;
        }
        bean.loadDetails(id);
        servletInfo.setDestPage("/compx/componentDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Same shape as rename, with movePath naming the target folder. After a successful move the
     * details are reloaded and updateFilePath records the bean's new folder as the FILE_PATH
     * preference; a failed move leaves the preference as it was.
     */
    private void handleMove(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean bean = (ComponentDetailsBean)
                servletInfo.getBean();
        String id = assertGetParam(request, "id");
        String newPathID = assertGetParam(request, "movePath");
        bean.loadDetails(id);
        try {
            bean.moveComponent(newPathID);
        } catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_MOVE);
            servletInfo.getErrors().addMinorError(re.getMessage());
            servletInfo.setDestPage("/compx/componentDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        bean.loadDetails(id);
        updateFilePath(request, servletInfo);
        servletInfo.setDestPage("/compx/componentDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Only minimal details are needed for the history page header; the version list itself comes
     * from the version history bean, loaded for the same ID.
     */
    private void handleVersionHistory(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        String id = assertGetParam(request, "id");
        cdb.loadMinimalDetails(id);
        cdb.getVersionHistoryBean().loadVersionHistory(id);
        servletInfo.setDestPage("/compx/componentVersionHistory.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Hides or shows a single version. updateID names the version when present and otherwise falls
     * back to id. Only the exact text true hides it. An AccessControlException is reported through
     * the visibility key, but the handler still goes on to the requested destination page.
     */
    private void handleUpdateVisibility(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        String updateID = request.getParameter("updateID");
        if (updateID == null) {
            updateID = request.getParameter("id");
        }
        String isHidden = assertGetParam(request, "isHidden");
        String destination = assertGetParam(request, "destination");

        boolean isHiddenVal = isHidden.equals("true");

        try {
            cdb.updateVisibility(updateID, isHiddenVal);
        } catch (AccessControlException ex) {
            servletInfo.getErrors().setMajorErrorKey(
                    MSG_ERROR_VISIBILITY);
            servletInfo.getErrors().addMinorError(ACExToString(ex));
        }

        // When returning to the history page, the list is reloaded so the changed visibility flag
        // appears; other destinations are shown as they stand.
        if (destination.equals("/compx/componentVersionHistory.jsp")) {
            cdb.getVersionHistoryBean().loadVersionHistory(updateID);
        }

        // doneCount is the client's counter plus one, stored on the bean; a posted value of 4
        // becomes 5.
        int doneCount = Integer.parseInt(request.getParameter
            ("doneCount")) + 1;
        cdb.setDoneCount(doneCount);
        servletInfo.setDestPage(destination);
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Hides or shows all versions of a component from the history page. The history is loaded
     * before updateVisibilityAll, so the version history bean has the versions it is to update.
     */
    private void handleUpdateVisibilityAll(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        String id = assertGetParam(request, "id");
        String isHidden = assertGetParam(request, "isHidden");

        boolean isHiddenVal = isHidden.equals("true");

        cdb.loadMinimalDetails(id);
        ComponentVersionHistoryBean cvhb =
                cdb.getVersionHistoryBean();
        cvhb.loadVersionHistory(id);
        try {
            cvhb.updateVisibilityAll(id, isHiddenVal);
            // The bean's own hidden flag is updated only when it holds the same component ID,
            // keeping the details view in step with the change just made.
            if (cdb.getID().equals(id)) {
                cdb.setIsHiddenComponent(isHiddenVal);
            }
        } catch (AccessControlException ex) {
            servletInfo.getErrors().setMajorErrorKey(
                    MSG_ERROR_VISIBILITY);
            servletInfo.getErrors().addMinorError(ACExToString(ex));
        }

        // Unlike handleUpdateVisibility, this counter is read through assertGetParam.
        int doneCount = Integer.parseInt
            (assertGetParam(request, "doneCount")) + 1;
        cdb.setDoneCount(doneCount);
        servletInfo.setDestPage("/compx/componentVersionHistory.jsp");
        servletInfo.setShouldRedirect(false);
    }
    
    /**
     * Starts category editing by handing off to the CategoriesPicker servlet. The component's
     * current category IDs go into a MultiCheckbox with every entry selected, which is placed in
     * the session broker under its own ID; the picker then receives that ID as categoryID along
     * with the component ID and the URI to return to.
     */
    public void handleApplyCategories(HttpServletRequest request, 
        ServletInfo servletInfo) throws EllebexException {
            
        ComponentDetailsBean cdb = (ComponentDetailsBean) servletInfo.getBean();
        String componentID = assertGetParam(request, "id");
        String redirectURI = assertGetParam(request, "redirecturi");
        
        // With no category set on the bean, the array stays empty and the picker opens with
        // nothing pre-selected.
        String[] categoryIDs = new String[0];
        CategoryIDSet idSet = cdb.getCategoryIDSet();
        if (idSet != null)
        {
            CategoryID[] catIDs = idSet.toIDArray();
            int          numCatIDs = catIDs.length;
            
            categoryIDs = new String[numCatIDs];   
            for(int i = 0 ; i < numCatIDs ; i++)
                categoryIDs[i] = catIDs[i].toString();
        }
        
        // setSelectedAll marks each existing category as checked, so the picker starts from the
        // component's present assignments.
        MultiCheckbox sharedCategoryMC = new MultiCheckbox("", categoryIDs);
        sharedCategoryMC.setSelectedAll();
        
        String sharedCategoryMCID = sharedCategoryMC.getID();
        ServletSessionBroker ssb = 
            ServletSessionBroker.getBroker(request.getSession());
        ssb.put(sharedCategoryMCID, sharedCategoryMC);
        
        //build up the URI to go to the picker servlet:
        String destPage = ("/CategoriesPicker?mode=list&redirecturi=" +
                            Util.encodeURL(redirectURI) + "&" +
                            "categoryItemID" + "=" +
                            componentID + "&" +
                            "categoryID" + "=" +
                            sharedCategoryMCID);
        
        servletInfo.setDestPage(destPage);
        servletInfo.setShouldRedirect(false);
    }
    
    /**
     * Receives the picker's result. The checkbox stored by handleApplyCategories is fetched from
     * the session by the categoryID it was given, the comma-separated selected list is applied to
     * it, and the chosen IDs are written to the component.
     */
    public void handleUpdateCategories(HttpServletRequest request,
        ServletInfo servletInfo) throws EllebexException {
            
        ComponentDetailsBean cdb = (ComponentDetailsBean) servletInfo.getBean();
        String componentID = assertGetParam(request, "id");
        
        String categoryMCID = assertGetParam(request, "categoryID");
        String selected = assertGetParam(request, "selected");
        
        //if it equals "true", proceed, otherwise don't
        boolean replaceExisting = 
            ("true".equals(assertGetParam(request, "replaceExisting")));
            
        // allVersions is a checkbox: present with any value means the change applies to every
        // version, absent means it does not.
        boolean allVersions = (request.getParameter("allVersions") != null);
        
        MultiCheckbox categoryMC =
            (MultiCheckbox) request.getSession().getAttribute(categoryMCID);

        //set the selected categories from the selected values
        categoryMC.setSelected(selected);
        
        String[] categoryIDs = categoryMC.getSelected();
        
        cdb.updateCategories(componentID,
                             categoryIDs,
                             replaceExisting,
                             allVersions);
        
        // A redirect, not a forward, back to the component's details URI, so the browser shows the
        // details page after the update.
        String destPage =  UriUtil.componentDetailsURI(componentID);
            
        int doneCount = cdb.getDoneCount() + 1;
        cdb.setDoneCount(doneCount);
        
        servletInfo.setDestPage(destPage);
        servletInfo.setShouldRedirect(true);
        
    } // handleUpdateCategories()


    /**
     * Begins the form editor for a new component. Name, label and description are required and
     * componentType is optional; the folder comes from the tracked FILE_PATH preference. The
     * setters must run before createNewComponent, which builds the component from them.
     */
    private void handleEditCreate(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        cdb.setIsNew(true);
        ComponentEditBean ceb = cdb.getEditBean();
        String name = assertGetParam(request, "name");
        String type = request.getParameter("componentType");
        String label = assertGetParam(request, "label");
        String description = assertGetParam(request, "description");
        ServletPreferenceBroker spb =
           ServletPreferenceBroker.getBroker(request.getSession());
        String folderID = spb.trackString(Preference.FILE_PATH, request);
        ceb.setIsNewComponent(true);
        ceb.setComponentName(name);
        ceb.setComponentFolderID(folderID);
        ceb.setComponentLabel(label);
        ceb.setComponentDescription(description);
        if (type != null) {
            ceb.setComponentType(type);
        }

        ceb.createNewComponent();
        // Simple components have no resource list, so only composite components register their
        // resources checkbox in the session broker for later requests to find by its ID.
        if (!ceb.isSimpleComponent()) {
            MultiCheckbox rmc = ceb.getResourcesMCB();
            ServletSessionBroker ssb =
                    ServletSessionBroker.getBroker(request.getSession());
            ssb.put(rmc.getID(), rmc);
        }

        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Opens the form editor on an existing component. The edit bean is given the ID and told it is
     * not new before loadEdit fills it, and composite components again register their resources
     * checkbox.
     */
    private void handleEdit(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        String id = assertGetParam(request, "id");
        cdb.loadMinimalDetails(id);
        ComponentEditBean ceb = cdb.getEditBean();
        ceb.setIsNewComponent(false);
        ceb.setComponentID(id);
        ceb.loadEdit();
        if (!ceb.isSimpleComponent()) {
            MultiCheckbox rmc = ceb.getResourcesMCB();
            ServletSessionBroker ssb =
                    ServletSessionBroker.getBroker(request.getSession());
            ssb.put(rmc.getID(), rmc);
        }
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Re-renders the editor after posting the form. The component update count goes up only for
     * composite components.
     */
    private void handleEditRefresh(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        processStandardParams(request, servletInfo);
        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        if (!ceb.isSimpleComponent()) {
            cdb.setIncrComponentUpdateCount();
        }
        servletInfo.setBean(cdb);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Applies new versions chosen for the listed resources. processStandardParams runs first so
     * the form's other fields are kept, and the resource count is taken after it to size the
     * selectedResource0 .. selectedResourceN-1 reads.
     */
    private void handleEditUpdateVersions(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        processStandardParams(request, servletInfo);
        int numResources = ceb.getResourceFullNames().length;
        String[] newVersions = readParams(request,
                "selectedResource", numResources);
        ceb.updateVersions(newVersions);
        // updateComponentInfo clears the add-variables popup flag, so it has to run before
        // updateChangedResources; the flag that call may set then stays in place for the check
        // below.
        updateComponentInfo(request, servletInfo);
        ceb.updateChangedResources();
        // When the popup is needed, the new-versions checkbox is registered in the session broker
        // under its ID so the popup request can find it.
        if (ceb.getIsAddVariablesPopupCase()) {
            MultiCheckbox nvmc = ceb.getNewVersionsMCB();
            ServletSessionBroker ssb =
                    ServletSessionBroker.getBroker(request.getSession());
            ssb.put(nvmc.getID(), nvmc);
        }
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /** 
     * read in the standard params from the formular
     */
    private void processStandardParams(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        String name = assertGetParam(request, "name");
        String selectedPlatform = assertGetParam(request,
                "selectedplatform");
        String label = assertGetParam(request, "label");
        String description = assertGetParam(request, "description");
        String showDetails = null;

        ceb.setComponentName(name);
        ceb.setComponentPlatform(selectedPlatform);
        ceb.setComponentLabel(label);
        ceb.setComponentDescription(description);

        // Resource fields exist only for composite components. For simple components showDetails
        // stays null, so the view always ends up non-detailed.
        if (!ceb.isSimpleComponent()) {
            int numResources = ceb.getResourceFullNames().length;
            String[] newLocalNames = readParams(request,
                    "localName", numResources);
            ceb.setResourceLocalNames(newLocalNames);
            String[] newInstallModes = readParams(request,
                    "installMode", numResources);
            ceb.setResourceInstallModes(newInstallModes);
            
            showDetails = request.getParameter("showInstalled");
            String isTreeShowing = assertGetParam(request, "showingTree");
            // Paging is handled only when the trees are already showing and the toggle was not
            // used. An empty treeID is skipped, so a post from a page without a paged tree changes
            // nothing.
            if(ceb.isTreeShowing() && isTreeShowing.equals("")) {
                //A single tree has been paged
                String treeID = assertGetParam(request, "treeID");            
                if(!treeID.equals("")) {
                    for(int i =0; i < ceb.getResourceTrees().length; i++) {
                        if(treeID.equals(ceb.getResourceTrees()[i].getID().
                            toString())) {
                            ceb.getResourceTrees()[i].handleRequest(request);
                        }
                    }                    
                }
            }
            if (!isTreeShowing.equals("")) {
                boolean isTreeShowingVal = isTreeShowing.equals("true");
                ceb.setIsTreeShowing(isTreeShowingVal);
            }
            // The detailed-view state checked here is the one from the previous request, since the
            // new value is set only at the end. In that view each resource i has a checkbox group
            // named i plus varOverrideName and values named i plus varOverrideValue plus the
            // variable index; resource 2 with three variables reads 2varOverrideValue0 through
            // 2varOverrideValue2.
            if (ceb.isDetailedView()) {
                Vector varOverrideValues = new Vector();
                for (int i=0; i < numResources; i++) {
                    MultiCheckbox existingMC =
                            ceb.getResourceVarsMCBs()[i];
                    MultiCheckbox checkedMC =
                            new MultiCheckbox(i + "varOverrideName",
                                    request);
                    // The resource's existing checkbox takes its checked state from what the form
                    // posted, so unchecked overrides drop out.
                    existingMC.setSelected(checkedMC);
                    varOverrideValues.add(
                            readParams(request, i + 
                                    "varOverrideValue",
                                    existingMC.getSize()));
                }
                // The Vector holds one String array per resource in index order, giving a jagged
                // array with one row per resource.
                String[][] overrides = new String[numResources][];
                varOverrideValues.toArray(overrides);
                ceb.setResourceVarOvrVals(overrides);
            }
        }
        int numVariables = ceb.getComponentVarName().length;
        String[] newComponentVarOvrValChecks = readParams(request,
                "componentVariableOverrideChecks", numVariables);           
        ceb.setComponentVarOvrValChecked(newComponentVarOvrValChecks);           
        String[] newVariableValues = readParams(request,
                "variableValue", numVariables);
        // Values and prompts of inherited variables whose override box is unchecked are set to
        // null, so those variables keep their inherited value and prompt.
        clearUncheckedValues(newVariableValues, newComponentVarOvrValChecks,
                ceb);
        ceb.setComponentVarOvrVal(newVariableValues);
        String[] newVariablePrompts = readParams(request,
                "variablePrompt", numVariables);
        clearUncheckedValues(newVariablePrompts, newComponentVarOvrValChecks,
                ceb);
        ceb.setComponentPromptOvrs(newVariablePrompts);

        ceb.updateDescriptor();
        // Detailed view stays on only while the showInstalled field is posted.
        ceb.setIsDetailedView(showDetails != null);
    }


    /**
     * Walks the override checkboxes in step with the values. A variable is cleared only if its box
     * was not posted (null) and the bean marks it as inherited; local variables keep their text
     * even when unchecked. For example, boxes {checked, null} with both variables inherited set
     * values[1] to null and leave values[0] alone. The arrays must be at least as long as
     * checkboxes.
     */
    private void clearUncheckedValues (String values[], 
            String checkboxes[], ComponentEditBean ceb) {
        for (int ndx = 0; ndx < checkboxes.length; ndx++) {
            if (checkboxes[ndx] == null) {
                if (ceb.isComponentVarInherited()[ndx]) {
                    values[ndx] = null;
                }
            }
        }
    }

    /**
     * Shared finishing step of the editor handlers. It clears the add-variables popup flag, asks
     * the edit bean to regenerate its output, and registers the resources checkbox of composite
     * components again so the rendered page and later requests find it under its ID.
     */
    private static void updateComponentInfo(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        ceb.setIsAddVariablesPopupCase(false);
        ceb.generateOutput();
        if (!ceb.isSimpleComponent()) {
            MultiCheckbox rmc = ceb.getResourcesMCB();
            ServletSessionBroker ssb =
                    ServletSessionBroker.getBroker(request.getSession());
            ssb.put(rmc.getID(), rmc);
        }
    }


    /**
     * Adds the variables posted as comma-separated variableName and variableValue lists. Prompts
     * are filled with empty strings, one per name, so addVariables receives a prompt array as long
     * as the names.
     */
    private void addReferencedVariables(HttpServletRequest request,
            ServletInfo servletInfo) {
        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        String varNames[] = CSVUtil.splitCSV(
                assertGetParam(request, "variableName"));
        String varDefaults[] = CSVUtil.splitCSV(
                assertGetParam(request, "variableValue"));
        String varPrompts[] = new String[varNames.length];
        for (int i = 0; i < varNames.length; i++) {
            varPrompts[i] = "";
        }
        ceb.addVariables (varNames, varDefaults, varPrompts);
    }


    /**
     * Adds the comma-separated resource IDs posted in selected, then any variables they reference,
     * after first saving the form.
     */
    private void handleEditAdd(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        processStandardParams(request, servletInfo);
        String resourceList = assertGetParam(request, "selected");
        String[] resourceIDs = CSVUtil.splitCSV(resourceList);
        ceb.addResources(resourceIDs);
        addReferencedVariables(request, servletInfo);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Adds a single resource picked in the browser. The form fields are not re-read, since the
     * post comes from the browser rather than the edit form, and the folder preference is
     * refreshed from the bean afterwards.
     */
    private void handleEditAddFromBrowse(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        String[] resourceIDs = new String[1];
        resourceIDs[0] = assertGetParam(request, "selected");
        ceb.addResources(resourceIDs);
        addReferencedVariables(request, servletInfo);
        updateComponentInfo(request, servletInfo);
        updateFilePath(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Puts the chosen component into the given resource slot. index must be a decimal integer or
     * Integer parsing throws NumberFormatException. Unlike addtoslot, the form fields are not read
     * first.
     */
    private void handleEditCheckInNewVersion(HttpServletRequest request,
           ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        String component = assertGetParam(request, "selected");
        String slot = assertGetParam(request, "index");
        ComponentID cid = new ComponentID(component);
        int index = new Integer(slot).intValue();
        ceb.addResource(cid, index); 
        addReferencedVariables(request, servletInfo);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }
    
    /**
     * Saves the form and then adds the posted variables, with no change to resources.
     */
    private void handleEditAddVariables(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        processStandardParams(request, servletInfo);
        addReferencedVariables(request, servletInfo);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Same slot placement as handleEditCheckInNewVersion, but the form is saved first because the
     * request comes from the edit page.
     */
    private void handleEditAddToSlot(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        processStandardParams(request, servletInfo);
        String component = assertGetParam(request, "selected");
        String slot = assertGetParam(request, "index");
        ComponentID cid = new ComponentID(component);
        int index = new Integer(slot).intValue();
        ceb.addResource(cid, index); 
        addReferencedVariables(request, servletInfo);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Removes the resources at the comma-separated positions in selected. The positions refer to
     * the order shown on the page, which is why the form is saved first.
     */
    private void handleEditRemove(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        processStandardParams(request, servletInfo);
        String indexes = assertGetParam(request, "selected");
        String[] positions = CSVUtil.splitCSV(indexes);
        ceb.removeResources(positions);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Moves the selected resources in the posted direction; the bean interprets direction and
     * positions.
     */
    private void handleEditMove(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        processStandardParams(request, servletInfo);
        String direction = assertGetParam(request, "direction");
        String indexes = assertGetParam(request, "selected");
        String[] positions = CSVUtil.splitCSV(indexes);
        ceb.moveResources(positions, direction);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Points the selected resources at their most recent versions. It follows the same order as
     * handleEditUpdateVersions: regenerate first, then updateChangedResources, then register the
     * new-versions checkbox when the popup is needed.
     */
    private void handleEditMostRecent(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        processStandardParams(request, servletInfo);
        String indexes = assertGetParam(request, "selected");
        String[] positions = CSVUtil.splitCSV(indexes);
        ceb.setResourcesToMostRecent(positions);
        updateComponentInfo(request, servletInfo);
        ceb.updateChangedResources();
        if (ceb.getIsAddVariablesPopupCase()) {
            MultiCheckbox nvmc = ceb.getNewVersionsMCB();
            ServletSessionBroker ssb =
                    ServletSessionBroker.getBroker(request.getSession());
            ssb.put(nvmc.getID(), nvmc);
        }
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Saves the editor state and redirects the browser to the page named by redirecturi. The URI
     * is checked before anything else, so a rejected one leaves the edit bean untouched.
     */
    private void handleEditRedirect(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        String redirectURI = assertGetParam(request, "redirecturi");
        if (!isLocalURI(redirectURI)) {
            throw new IllegalArgumentException("Redirect URI ("
                    + redirectURI + ") passed to handleEditRedirect in "
                    + "ComponentsHandleAction is not a local path.");
        }
        processStandardParams(request, servletInfo);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage(redirectURI);
        servletInfo.setShouldRedirect(true);
    }


    /**
     * Accepts only paths that begin with a single slash. For example, /Components passes, while
     * Components, //host/x and /\host/x fail. A leading // would make the destination a
     * network-path reference to another host, and the backslash form is refused alongside it.
     */
    private static boolean isLocalURI(String uri) {
        return uri.startsWith("/")
                && !uri.startsWith("//")
                && !uri.startsWith("/\\");
    }


    /**
     * Coming back to the editor from another page: nothing is read from the request, and the page
     * is simply regenerated from the bean as it stands.
     */
    private void handleEditReturn(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Adds one variable built from the three new-variable fields; the form is saved first so the
     * edits already made stay.
     */
    private void handleEditCreateVariable(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        processStandardParams(request, servletInfo);
        String newVariableName =
                assertGetParam(request, "newVariableName");
        String newVariableValue =
                assertGetParam(request, "newVariableValue");
        String newVariableOvrPrompt =
                assertGetParam(request, "newVariableOveridePrompt");
        ceb.addVariable (newVariableName, newVariableValue,
                newVariableOvrPrompt);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Reorders the selected variables; the bean interprets direction and positions.
     */
    private void handleEditMoveVariables(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        processStandardParams(request, servletInfo);
        String direction = assertGetParam(request, "direction");
        String indexes = assertGetParam(request, "selected");
        String[] positions = CSVUtil.splitCSV(indexes);
        ceb.moveVariables (positions, direction);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Deletes the variables at the comma-separated positions after saving the form.
     */
    private void handleEditDeleteVariables(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        processStandardParams(request, servletInfo);
        String indexes = assertGetParam(request, "selected");
        String[] positions = CSVUtil.splitCSV(indexes);
        ceb.deleteVariables (positions);
        updateComponentInfo(request, servletInfo);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Shows an error raised by the component browser on the edit page. The minor key and its one
     * argument come from the request, under the component-browser major key.
     */
    private void handleEditBrowseError(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        String minorKey = assertGetParam(request, "minorErrorKey");
        String arg1 = assertGetParam(request, "argument1");
        updateComponentInfo(request, servletInfo);
        servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_COMPONENT_BROWSER_MAJOR);
        servletInfo.getErrors().addMinorErrorKey(minorKey, arg1);
        servletInfo.setDestPage("/compx/componentEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Starts the XML editor for a new component. Unlike the form create, componentType is required
     * here. The fields are set on the details bean itself, not the edit bean, before
     * createComponentXML builds the starting XML.
     */
    private void handleAdvancedEditCreate(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        String name = assertGetParam(request, "name");
        String type = assertGetParam(request, "componentType");
        String label = assertGetParam(request, "label");
        String description = assertGetParam(request, "description");
        ServletPreferenceBroker spb =
           ServletPreferenceBroker.getBroker(request.getSession());
        String folderID = spb.trackString(Preference.FILE_PATH, request);

        cdb.setComponentName(name);
        cdb.setComponentFolderID(folderID);
        cdb.setComponentType(type);
        cdb.setComponentLabel(label);
        cdb.setComponentDescription(description);
        cdb.setIsNew(true);
        cdb.createComponentXML();

        servletInfo.setDestPage("/compx/componentAdvancedEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Opens the XML editor on an existing component; minimal details are enough to fill it.
     */
    private void handleAdvancedEdit(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        ComponentDetailsBean bean = (ComponentDetailsBean)
                servletInfo.getBean();
        String id = assertGetParam(request, "id");
        bean.loadMinimalDetails(id);
        servletInfo.setDestPage("/compx/componentAdvancedEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Replaces the XML in the editor with an uploaded file. The posted definition field holds the
     * text the editor showed, and it is put back whenever the upload cannot be used, so the user
     * does not lose the current XML.
     */
    private void handleAdvancedEditReplace(HttpMultipartRequestWrapper
            wrapper, ServletInfo servletInfo) {

        ComponentDetailsBean bean = (ComponentDetailsBean)
                servletInfo.getBean();
        String xml = null;
        try {
            xml = wrapper.getParameter("uploadxml");
        } catch (OutOfMemoryError er) {
            servletInfo.getErrors().setMajorErrorKey(
                    MSG_ERROR_REPLACE_XML);
            servletInfo.getErrors().addMinorErrorKey(
                    MSG_ERROR_FILE_TOO_BIG);
            servletInfo.setDestPage("/compx/componentAdvancedEdit.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        String backupXML = wrapper.assertGetParameter("definition");
        if ((xml != null) && !xml.equals("")) {
            // The wrapper signals an upload it could not decode by returning this message key as
            // the value. The editor keeps the previous XML, and the request's character encoding
            // is passed as the argument of the minor message.
            if (xml.equals(MSG_ERROR_UNSUPPORTED_ENCODING_MAJOR)) {
                bean.setXML(backupXML);
                servletInfo.getErrors().setMajorErrorKey(
                        MSG_ERROR_UNSUPPORTED_ENCODING_MAJOR);
                servletInfo.getErrors().addMinorErrorKey(
                        MSG_ERROR_UNSUPPORTED_ENCODING_MINOR,
                        wrapper.getCharacterEncoding());
            } else {
                bean.setXML(xml);
            }
        } else {
            // Missing or empty upload: restore the editor text and report that no XML was found.
            bean.setXML(backupXML);
            servletInfo.getErrors().setMajorErrorKey(
                    MSG_ERROR_REPLACE_XML);
            servletInfo.getErrors().addMinorErrorKey(
                    MSG_ERROR_XML_NOT_FOUND);
        }
        servletInfo.setDestPage("/compx/componentAdvancedEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * First step of check-in, shared by four modes. checkin and checkinas take the XML, name and
     * folder from the posted XML editor form; checkinx and checkinasx take them from the form
     * editor's bean and are renamed to checkin and checkinas. The bean is then filled and its XML
     * verified. A verification failure returns to the caller's destination with the invalid-XML
     * error. Otherwise the check-in page is shown.
     */
    private void handleCheckInAndAs(HttpMultipartRequestWrapper wrapper,
            ServletInfo servletInfo) {

        ComponentDetailsBean cdb = (ComponentDetailsBean)
                servletInfo.getBean();
        ComponentEditBean ceb = cdb.getEditBean();
        String mode = wrapper.assertGetParameter("mode");
        String destination = wrapper.assertGetParameter("destination");
        String xml = "";
        String name = "";
        String folderID = "";
        boolean isNew = false;
        String xmlName =  null;

        try {

	  // In the XML editor path, the folder is the tracked FILE_PATH preference rather than a form
	  // field.
	  if(mode.equals("checkin") || mode.equals("checkinas")){
              isNew = new Boolean(
                  wrapper.assertGetParameter("isNew")).booleanValue();
              xml = wrapper.assertGetParameter("definition");
              name = wrapper.assertGetParameter("name");
              ServletPreferenceBroker spb =
                  ServletPreferenceBroker.getBroker(wrapper.getRequest().
                                                           getSession());
              folderID = spb.trackString(Preference.FILE_PATH, wrapper.
                                                      getRequest());
              cdb.setIsEditOperation(false);
          } else {
              isNew = new Boolean(
                  wrapper.assertGetParameter("isNew")).booleanValue();
	      // After this rename, only checkin or checkinas reach setMode below, so checkinasx also
	      // takes the checkpoint and can be rolled back on cancel.
	      if(mode.equals("checkinx")) {
                  mode = "checkin";
              } else  if(mode.equals("checkinasx")) {
                  mode = "checkinas";
              }
              xml = ceb.getXML();
              name = ceb.getComponentName();
              folderID = ceb.getComponentFolderID();
              cdb.setIsEditOperation(true);
          }

          cdb.setComponentName(name);
          cdb.setComponentFolderID(folderID);
          cdb.setXML(xml);
          cdb.setDestination(destination);
          cdb.setMode(mode);
          cdb.setIsNew(isNew);
          // verifyComponentXML returns the name found in the XML, or null, in which case the name
          // comparison below is skipped.
          xmlName = cdb.verifyComponentXML();
        } catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey(
                    MSG_ERROR_BAD_XML);
            servletInfo.getErrors().addMinorError(re.toString());
            servletInfo.setDestPage(destination);
            servletInfo.setShouldRedirect(false);
            return;
        }
        if ((xmlName != null) && 
          ! cdb.getComponentName().equals(xmlName)) {
          servletInfo.getErrors().setMajorErrorKey(
              MSG_ERROR_NAMES_DIFFER);
        }
        // The checkpoint lets handleCheckInCancel restore the bean if a save-as is abandoned; a
        // plain check-in does not take one.
        if (mode.equals("checkinas")) {
            cdb.checkpointState();
        }

        servletInfo.setDestPage("/compx/componentCheckin.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Changes the target name and folder on the check-in page and recomputes two permission flags.
     * One is write access on the plugin found through the folder's summary view, the other is
     * write access on the folder itself, so the page can show what the user may do in the chosen
     * folder.
     */
    private void handleMoveCheckin(HttpServletRequest request,
            ServletInfo servletInfo ) throws EllebexException {

        ComponentDetailsBean bean = (ComponentDetailsBean)
            servletInfo.getBean();
        String name = assertGetParam( request, "name" );
        String folderID = assertGetParam( request, "componentPath" );
        bean.setComponentName( name );
        bean.setComponentFolderID( folderID );

        FolderID id = new FolderID( folderID );
        bean.setWriteOnPlugin(
                PermissionChecker.hasWriteOnPlugin(
                    id.getByIDQuery().selectSummaryView()));
         bean.setWriteOnFolder(
                PermissionChecker.hasWriteOnFolder( id ));

        servletInfo.setDestPage( "/compx/componentCheckin.jsp" );
        servletInfo.setShouldRedirect( false );
    }


    /**
     * Final check-in. Name and folder are changed only when posted. Major version is set only for
     * the exact text true, and hiding previous versions for any posted value. Persistence and
     * access-control failures keep the user on the check-in page. On success, the folder
     * preference follows the component and the browser is redirected to the components list.
     */
    private void handleCheckInConfirmed(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean bean = (ComponentDetailsBean)
            servletInfo.getBean();

        String name = request.getParameter( "name" );
        String folderID = request.getParameter( "componentPath" );
        String majorVersion = request.getParameter( "isMajorVersion" );
        String isHidingPrevious = request.getParameter( "isHidingPrevious" );
        if (name != null) {
            bean.setComponentName( name );
        }
        if (folderID != null) {
            bean.setComponentFolderID(folderID);
        }
        bean.setIsMajorVersion("true".equals(majorVersion));
        bean.setIsHidingPrevious((isHidingPrevious != null));
        try {
            bean.checkinComponent();
        } catch (PersistenceManagerException e) {
            handleExceptionInCheckIn(servletInfo, e);
            return;
        } catch (AccessControlException e) {
            handleExceptionInCheckIn(servletInfo, e);
            return;
        }
        updateFilePath(request, servletInfo);
        servletInfo.setDestPage("/Components");
        servletInfo.setShouldRedirect( true );
    }


    /**
     * Abandons a check-in. When the bean's mode is checkinas (which includes checkinasx after the
     * rename), the checkpoint taken in handleCheckInAndAs is rolled back; then the caller's
     * destination is shown.
     */
    private void handleCheckInCancel(HttpMultipartRequestWrapper wrapper,
        ServletInfo servletInfo) throws EllebexException {

        ComponentDetailsBean bean = (ComponentDetailsBean)
            servletInfo.getBean();

        if (bean.getMode().equals("checkinas")) {
            bean.rollbackState();
        }

        String destination = wrapper.assertGetParameter("destination");
        servletInfo.setDestPage(destination);
        servletInfo.setShouldRedirect( false );
    }

/**
 * This method reads the param values from a jspTag by constructing incremeted
 * param names
 * @param request
 * @param paramName the base parameter name
 * @param numFields   the number of values to be read
 */
    private static String[] readParams(HttpServletRequest request,
            String paramName,
            int numFields) {
        // Reads numFields indexed parameters named paramName plus 0, 1 and so on. For example,
        // localName with 3 reads localName0, localName1 and localName2. A missing field gives null
        // in its slot, so the result always has numFields entries, and zero gives an empty array.
        Vector paramValues = new Vector();
        for (int i = 0; i < numFields; i++) {
            String tmp = request.getParameter(paramName + i);
            paramValues.add(tmp);
        }
        String[] params = new String[paramValues.size()];
        paramValues.copyInto(params);
        return params;
    }
    
    /**
     * Shared error path for the final check-in: back to the check-in page under the
     * confirmed-check-in key. Access-control errors are formatted with ACExToString; others
     * contribute their message as the minor error.
     */
    private void  handleExceptionInCheckIn(ServletInfo servletInfo, Exception ex) {
            servletInfo.setDestPage("/compx/componentCheckin.jsp");
            servletInfo.setShouldRedirect( false );
            servletInfo.getErrors().setMajorErrorKey(
                MSG_ERROR_CHECKIN_CONFIRMED);
            if (!(ex instanceof AccessControlException)) {
                servletInfo.getErrors().addMinorError(ex.getMessage());
            } else {
                servletInfo.getErrors().addMinorError(
                    ACExToString((AccessControlException)ex));                
            }                
    }
    
    /**
     * Normalises the bean's folder ID through ChangePathBean.verifyFolderID and stores it as the
     * FILE_PATH preference. This is the same preference key that the create and check-in handlers
     * read through trackString, so the next new component defaults to this folder.
     */
    private void updateFilePath(HttpServletRequest request, ServletInfo servletInfo) {

       ComponentDetailsBean cdb = (ComponentDetailsBean)servletInfo.getBean();
        ServletPreferenceBroker spb =
                ServletPreferenceBroker.getBroker(request.getSession());
        String filePath = 
           ChangePathBean.verifyFolderID( cdb.getComponentFolderID() ); 
        spb.setString( Preference.FILE_PATH, filePath );
        if(Logger.isDebugEnabled(this)) {
            Logger.debug("updateFilePath:  path is now " + filePath, this);
        }
    }
    
}

package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The DiffsAction is the Action class for the Diffs JSP.
 * 
 * Diffs.jsp displays a list of difference settings, and this action
 * handles all list related actions as well as applying categories
 * to the selected entries.
 */
public class DiffsAction extends UIActionListServlet implements
	ActionModeConstants {
    
    /**
     * Constants for keys into the MessageResources, which is the properties
     * files that contain all the error key strings and their messages in
     * the specific locale.
     */
    private static final String MSG_ERROR_LIST = "error.diffs.list";
    private static final String MSG_ERROR_CATEGORIES =
                                                     "error.diffs.categories";
    private static final String MSG_ERROR_NO_SELECTION =
                                                     "error.diffs.noselection";
    private static final String MSG_ERROR_PREVIOUS_RESULTS =
                                                     "error.diffs.previousResults";
    private static final String MSG_ERROR_PREVIOUS_RESULTS_NO_JOBS =
                                     "error.diffs.previousResults.noJobs";

    /**
     * Dispatches on the "mode" parameter: loading the Diffs.jsp list,
     * applying categories to selected records, updating those categories,
     * and the error modes (category selection errors and no previous
     * results).
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
	throws EllebexException
    {
        String mode = request.getParameter("mode");
        if(Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through DiffsAction: " + mode, this);
        }
        
        // A missing or empty mode falls back to the list view.
        if (mode == null || mode.equals("")) {
            mode = "list";
        }

        if (mode.equals("list")) {
            handleList(request, servletInfo);
        } else if (mode.equals("applycategories")) {
            handleApplyCategories(request, servletInfo);
        } else if (mode.equals("updatecategories")) {
            handleUpdateCategories(request, servletInfo);
        } else if (mode.equals("errors")) {
            handleCategoriesErrors(request, servletInfo);
        } else if (mode.equals("previousresultsfromlist")) {
            handleNoPreviousResults(request, servletInfo);
        } else {
            // Any mode not handled above is rejected instead of being treated as the list.
            throw new IllegalArgumentException("Invalid Mode: " + mode);
        }
    }
    
    /** Handles loading the Diffs.jsp page for the list.  Any error keys
     * passed in the request are added, the bean's list is generated and
     * its multi-checkbox is stored in the session.
     */
    public void handleList(HttpServletRequest request, ServletInfo servletInfo)
      throws EllebexException {
        DiffsBean db = (DiffsBean) servletInfo.getBean();
        
        // A major key in the request replaces one already set. In the error modes this can
        // override the key their handler set before calling this method.
        String majorErrorKey = request.getParameter("majorErrorKey");
        if (majorErrorKey != null) {
            servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
        }
        
        
        // Minor keys are added, not replaced, so those set by the error handlers are kept
        // alongside this one.
        String minorErrorKey = request.getParameter("minorErrorKey");
        if (minorErrorKey != null) {
            servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
        }
        
        
        // Determine what the lookaheads will allow for the current user.
        db.loadPermissionLookaheads();
        // Get list of available category filters
        db.loadCategoryFilters();
        // Load the list parameters from the request
        loadListParameters(request, db);
        // Finally, generate the list.
        db.generateList();
        
        MultiCheckbox mc = db.getMultiCheckbox();
        ServletSessionBroker ssb = 
            ServletSessionBroker.getBroker(request.getSession());
        // The checkbox is stored under its own ID so that later requests can find it again. Its ID
        // comes back as "multiLocation" and then as "categoryItemID", and the handlers look it up
        // in the session by that value.
        ssb.put(mc.getID(), mc);
        
        servletInfo.setDestPage("/diffs.jsp");
        // The list page is forwarded to directly and not kept in the session, since the bean is
        // rebuilt on each request.
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }
    
    
    /**
     *
     * This method is called after the user has specified which records they 
     * want to apply categories to from the diffs list screen.  This method then
     * forwards to the categories picker, with the categories shared by all
     * selected records preselected.
     */
    public void handleApplyCategories(HttpServletRequest request,
      ServletInfo servletInfo)
      throws EllebexException {
        String settingMCID = assertGetParam(request, "multiLocation");
        String selected = assertGetParam(request, "selected");
        String redirectURI = assertGetParam(request, "redirecturi");

        // Get the multicheckbox of the selected settings back from the session.
        MultiCheckbox settingMC = (MultiCheckbox)
	    request.getSession().getAttribute(settingMCID);
		// The selection must be set before getSelected() below reads it. Both this step and the
		// category update read this same session object, so the selection set here is the one used
		// when categories are applied.
		settingMC.setSelected(selected);

        // Pull out the selected setting ids and loop through them
        String[] settingIDs = settingMC.getSelected();

        Vector settingList = new Vector();
        for (int i = 0; i < settingIDs.length; i++) {
            settingList.addElement(new DifferenceSettingsID(settingIDs[i]));
        }
        DifferenceSettingsIDSet idSet =
            new DifferenceSettingsIDSet(settingList);
        CategoryID[] catIDs = idSet.getByIDsQuery()
            .selectSharedCategories()
            .toIDArray();
        // If the selected records share no categories, both arrays are empty and the picker opens
        // with nothing preselected.
        int numCatIDs = catIDs.length;
        String[] categoryIDs = new String[numCatIDs]; 
        for (int i = 0; i < numCatIDs; i++) {
            categoryIDs[i] = catIDs[i].toString();
        }
        //
        // Create a multi checkbox we're going use with the next JSP
        //
        MultiCheckbox sharedCategoryMC = new MultiCheckbox("", categoryIDs);
		// Every shared category starts checked, so the picker opens with the categories common to
		// all selected records already chosen.
		sharedCategoryMC.setSelectedAll();

        String sharedCategoryMCID = sharedCategoryMC.getID();
        // Put the checkboxes into the session
        ServletSessionBroker ssb = 
            ServletSessionBroker.getBroker(request.getSession());
        ssb.put(sharedCategoryMCID, sharedCategoryMC);
        
        // Forward to the CategoriesPicker to display a UI to the user
        // so they can pick which categories to apply.
        String destPage = "/CategoriesPicker?mode=list"
            + "&redirecturi=" + Util.encodeURL(redirectURI) +
                "&" + "categoryItemID" +
                "=" + settingMCID +
                "&" + "categoryID" +
                "=" + sharedCategoryMCID;
        servletInfo.setDestPage(destPage);
        servletInfo.setShouldRedirect(false);
    } // handleApplyCategories

    
    
    /**
     * This method completes the apply categories action from the diffs
     * list screen by actually applying the selected categories to the
     * selected records.  The categories will either be added or will replace
     * any existing categories, depending on the user's choice.
     */
    public void handleUpdateCategories(HttpServletRequest request,
      ServletInfo servletInfo)
      throws EllebexException {
        DiffsBean bean = (DiffsBean) servletInfo.getBean();
        
        String settingMCID = assertGetParam(request,
            "categoryItemID");
        String categoryMCID = assertGetParam(request,
            "categoryID");
        String selected = assertGetParam(request, "selected");
        // Only the exact value "true" means replace. Any other value adds the categories to the
        // existing ones.
        boolean replaceExisting = "true".equals(
            assertGetParam(request, "replaceExisting"));
        
        // This is checkbox-style: any value, even an empty one, turns it on, and only an absent
        // parameter turns it off.
        boolean allVersions = request.getParameter("allVersions") != null;
        
        // Load the multi-checkboxes containing the selected settings
        // and categories from the session.
        MultiCheckbox settingMC = (MultiCheckbox)
	    request.getSession().getAttribute(settingMCID);
		// The selection is not reset here. It is the one stored on this session object during
		// applycategories.
		String[] settingIDs = settingMC.getSelected();
        
        MultiCheckbox categoryMC = (MultiCheckbox)
		    request.getSession().getAttribute(categoryMCID);
		categoryMC.setSelected(selected);
		String[] categoryIDs = categoryMC.getSelected();
                
        bean.updateCategories(settingIDs, categoryIDs,
            replaceExisting, allVersions);
        
        // on update, simply redirect back to the diffs list.
        servletInfo.setDestPage("/Diffs");
        // Redirecting rather than forwarding means a browser reload requests the list again
        // instead of resubmitting the update.
        servletInfo.setShouldRedirect(true);
    } // handleUpdateCategories

    
    
    /**
     * Sets the category error with a "no selection" detail, then
     * the list is called so both the error message and list will display.
     */
    public void handleCategoriesErrors(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {
        // These keys are set before handleList runs so the list page shows the message together
        // with the list.
        servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_CATEGORIES);
        servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NO_SELECTION);
        handleList(request, servletInfo);
    } // handleCategoriesErrors

    
    /**
     * Sets the error that there are no jobs with previous results.
     * Then, the list is called so both the error message and list will display.
     */
    private void handleNoPreviousResults(HttpServletRequest inRequest,
      ServletInfo inServletInfo)
      throws EllebexException {
        inServletInfo.getErrors().setMajorErrorKey(MSG_ERROR_PREVIOUS_RESULTS);
        inServletInfo.getErrors().addMinorErrorKey(MSG_ERROR_PREVIOUS_RESULTS_NO_JOBS);
        handleList(inRequest, inServletInfo);
    }
    
    /** Creates a DiffsBean, used for the Diffs jsps.
     */
    public ServletBean createBean(HttpServletRequest request) {
        String mode = request.getParameter("mode");
        if (mode == null || mode.equals("")) {
            mode = "list";
        }

        return new DiffsBean(getApplication().getDifferenceDBInterface(),
            getApplication().getDifferenceInterface(),
            getApplication().getNotificationInterface(),
            getApplication().getInstallDBManager());
    }
    
    /**
     * Returns the default page.
     */
    public String getDefaultPage() {
        return "/diffs.jsp";
    }

    /**
     * Returns the major error key for the page, as defined by the 
     * message resource property file key names.
     * @param request the request from which 'mode' param is retrieved
     * @return a String key of the major error
     */
    public String getMajorError(HttpServletRequest request) {
        String mode = request.getParameter("mode");
        if (mode == null || mode.equals("")) {
            mode = "list";
        }
 
        
        // This mapping must cover the same modes doUIAction dispatches on. As in doUIAction, a
        // missing or empty mode defaults to "list".
        if (mode.equals("list")) {
            return MSG_ERROR_LIST;
        } else if (mode.equals("applycategories") ||
          mode.equals("updatecategories") ||
          mode.equals("errors")) {
            return MSG_ERROR_CATEGORIES;
        } else if(mode.equals("previousresultsfromlist")) {
            return MSG_ERROR_PREVIOUS_RESULTS;
        } else {
            // unrecognized mode
            throw new IllegalArgumentException("Invalid Mode: " + mode);
        }
    }
}

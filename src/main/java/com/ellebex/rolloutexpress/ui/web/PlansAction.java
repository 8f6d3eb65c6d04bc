package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanIDSet;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements plans.jsp
 */
public class PlansAction extends UIActionListServlet
	implements PlansErrorConstants, ActionModeConstants {

	/**
	 * Handles processing of a single URI, dispatching on the "mode"
	 * parameter and pushing actions down into the bean.
	 */
	public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException {

		// An absent or empty mode falls back to "list" below, so a bare request to this servlet
		// shows the plan list.
		String mode = request.getParameter("mode");
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("Coming through PlansAction: " + mode, this);
		}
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
		} else if (mode.equals("deleteerrors")) {
			handleDeleteErrors(request, servletInfo);
		} else if (mode.equals("moveErrors")) {
			handleMoveErrors(request, servletInfo);
		} else if (mode.equals("move")) {
			handleMove(request, servletInfo);
		} else {
			// Unknown modes raise an unchecked exception rather than a EllebexException.
			throw new IllegalArgumentException(
				"Invalid Mode: " + mode);
		}

	}

	// ----------------------- private methods ------------------------ //

	private void handleList(HttpServletRequest request,
		ServletInfo servletInfo)
		throws EllebexException {

		// downcast into PlansListBean -- this cast is known to be safe.
		PlansListBean	plb = (PlansListBean)servletInfo.getBean();
		// Handlers that end in handleList set their errors first; a majorErrorKey parameter here
		// replaces that major key, while minor keys only accumulate.
		String majorErrorKey = request.getParameter("majorErrorKey");
		if (null != majorErrorKey) {
			servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
		}
		String minorErrorKey = request.getParameter("minorErrorKey");
		if (null != minorErrorKey) {
			servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
		}

		plb.loadCategoryFilters();

		loadListParameters(request, plb);

		// The list is generated only after the category filters and list parameters are on the
		// bean, so it reflects both.
		plb.generateList();

		// Add the MultiCheckbox to the session by reference.
		MultiCheckbox mc = plb.getMultiCheckbox();
		// The bean may have no MultiCheckbox; when it has one, it is stored under its own ID so
		// later requests can fetch it by the ID they send back.
		if (mc != null) {
			ServletSessionBroker ssb =
				ServletSessionBroker.getBroker(request.getSession());
			ssb.put(mc.getID(), mc);
		}

        // Forwarded rather than redirected, and the bean is not kept in the session.
        servletInfo.setDestPage("/plans.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
	}

	public void handleApplyCategories(HttpServletRequest request,
			ServletInfo servletInfo)
			throws EllebexException {

		String planMCID = assertGetParam(request, "multiLocation");
		String selected = assertGetParam(request, "selected");
		String redirectURI = assertGetParam(request, "redirecturi");

		// The session must still hold the MultiCheckbox stored under this ID by an earlier list
		// request.
		MultiCheckbox planMC = (MultiCheckbox)
				request.getSession().getAttribute(planMCID);
		// The posted selection replaces the stored state before it is read back.
		planMC.setSelected(selected);
		String[] planIDs = planMC.getSelected();

		Vector planList = new Vector();
		for(int i = 0; i < planIDs.length; i++ ) {
			planList.addElement(new ExecutionPlanID(planIDs[i]));
		}
		ExecutionPlanIDSet idSet = new ExecutionPlanIDSet(planList);

		// categories shared by all the selected plans
		CategoryID[] catIDs =
				idSet.getByIDsQuery().selectSharedCategories().toIDArray();
		int numCatIDs = catIDs.length;

		String[] categoryIDs = new String[numCatIDs];
		for (int i=0; i < numCatIDs; i++) {
			categoryIDs[i] = catIDs[i].toString();
		}

		// create a MultiCheckbox for the category items
		MultiCheckbox sharedCategoryMC =
			new MultiCheckbox("", categoryIDs);
		// Only categories shared by every selected plan are offered, and all of them start
		// checked.
		sharedCategoryMC.setSelectedAll();
		String sharedCategoryMCID = sharedCategoryMC.getID();

		// Add the MultiCheckbox to the session by reference.
		ServletSessionBroker ssb =
			ServletSessionBroker.getBroker(request.getSession());
		// This is stored so the update request can find it by sharedCategoryMCID.
		ssb.put(sharedCategoryMCID, sharedCategoryMC);

		// Send the user to the "pick categories" screen
		String destPage = "/CategoriesPicker" + "?" +
			"mode" + "=" + "list" + "&" +
			"redirecturi" + "=" + Util.encodeURL(redirectURI) + "&" +
			"categoryItemID" + "=" + planMCID + "&" +
			"categoryID" + "=" + sharedCategoryMCID;

		servletInfo.setDestPage(destPage);
		servletInfo.setShouldRedirect(false);
	}

	public void handleUpdateCategories(HttpServletRequest request,
			ServletInfo servletInfo)
			throws EllebexException {

		PlansListBean plb = (PlansListBean)servletInfo.getBean();

		// get the plan MCID, category MCID and the selection.
    	String planMCID = assertGetParam(request,
    			"categoryItemID");
    	String categoryMCID = assertGetParam(request,
    			"categoryID");
		String selected = assertGetParam(request,
				"selected");
		// Only the exact value "true" enables replacement, whereas allVersions is on whenever the
		// parameter is present, even if it is empty.
		boolean replaceExisting = "true".equals(
				assertGetParam(request,
				"replaceExisting"));
		boolean allVersions = (null != request.getParameter(
				"allVersions"));

		// fill in the symbols from the planMultiCheckbox
		MultiCheckbox planMC = (MultiCheckbox)
				request.getSession().getAttribute(planMCID);
		String[] planIDs = planMC.getSelected();

		// set ("select") the ones we're interested in for this
		// page, then get the data from there.
		MultiCheckbox categoryMC = (MultiCheckbox)
				request.getSession().getAttribute(categoryMCID);
		categoryMC.setSelected(selected);

		// do the update
		String[] categoryIDs = categoryMC.getSelected();
		// A persistence failure is reported on the list page instead of aborting; other
		// EllebexExceptions still propagate.
		try {
			plb.updateCategories(planIDs, categoryIDs,
					replaceExisting, allVersions);
		} catch (PersistenceManagerException pme) {
			servletInfo.getErrors().setMajorErrorKey(
					PlansErrorConstants.PLANS_ERRORMSG_CATEGORIES);
			servletInfo.getErrors().addMinorError(pme.getMessage());
		}

		// just do a normal list op
		handleList(request, servletInfo);
	}

	public void handleCategoriesErrors(HttpServletRequest request,
			ServletInfo servletInfo)
			throws EllebexException {

		// just set the errors and move on to handleList
		servletInfo.getErrors().setMajorErrorKey(
				PlansErrorConstants.PLANS_ERRORMSG_CATEGORIES);
		// Reached when the category action was requested with nothing selected.
		servletInfo.getErrors().addMinorErrorKey(
				PlansErrorConstants.PLANS_ERRORMSG_NO_SELECTION);
		handleList(request, servletInfo);
	}

	private void handleDeleteErrors(HttpServletRequest request,
			ServletInfo servletInfo)
			throws EllebexException {

		// just set the errors and move on to handleList
		servletInfo.getErrors().setMajorErrorKey(
				PlansErrorConstants.PLANS_ERRORMSG_DELETE_MAJOR);
		servletInfo.getErrors().addMinorErrorKey(
				PlansErrorConstants.PLANS_ERRORMSG_NO_SELECTION);
		handleList(request, servletInfo);
	}

	private void handleMoveErrors(HttpServletRequest request,
			ServletInfo servletInfo)
			throws EllebexException {

		// just set the errors and move on to handleList
		servletInfo.getErrors().setMajorErrorKey(
				PlansErrorConstants.PLANS_ERRORMSG_MOVE_MAJOR);
		servletInfo.getErrors().addMinorErrorKey(
				PlansErrorConstants.PLANS_ERRORMSG_NO_SELECTION);
		handleList(request, servletInfo);
	}

	private void handleMove(HttpServletRequest request,
			ServletInfo servletInfo)
			throws EllebexException {
		PlansListBean bean = (PlansListBean)servletInfo.getBean();

		String movePath = assertGetParam(request, "movePath");

		// The selection comes from the request's "bulk" checkboxes, not from a session entry.
		MultiCheckbox in = new MultiCheckbox("bulk", request);
		String[] ids = in.getSelected();

		// make sure something was selected
		if (ids.length == 0) {
			handleMoveErrors(request, servletInfo);
			return;
		}

		if (Logger.isDebugEnabled(this)) {
			Logger.debug(
					"Calling move on " + Util.commaSeparated(ids) + " to " +
					movePath, this);
		}

		try {
			bean.move(ids, movePath);
		} catch (PersistenceManagerException pme) {
			servletInfo.getErrors().setMajorErrorKey(
					PlansErrorConstants.PLANS_ERRORMSG_MOVE_MAJOR);
			servletInfo.getErrors().addMinorError(pme.getMessage());
		}

		// just do a normal list op
		handleList(request, servletInfo);
	}

	////////////////////////////////////////////
	// Methods from UIActionListServlet //
	////////////////////////////////////////////

    /**
     * Create a bean that can handle the actions for this servlet.
     */
    public ServletBean createBean(HttpServletRequest request) {

   		NotificationRPCInterface notificationMgr =
   			getApplication().getNotificationInterface();

   		return new PlansListBean(notificationMgr);
    }

    /**
     *  returns the default page for this Servlet, once we've
     *  gotten to the end of execution.
     */
    public String getDefaultPage() {
		return "/plans.jsp";
    }

    public String getMajorError(HttpServletRequest inRequest) {
    	// As in doUIAction, an absent or empty mode is "list"; each mode must map to the same
    	// major key its handler uses.
    	String mode = inRequest.getParameter("mode");
    	if (mode == null || mode.equals("")) {
    		mode = "list";
    	}

    	if (mode.equals("list")) {
			return PlansErrorConstants.PLANS_ERRORMSG_LOADING;
		}
		if (mode.equals("applycategories")) {
			return PlansErrorConstants.PLANS_ERRORMSG_CATEGORIES;
		}
		if (mode.equals("updatecategories")) {
			return PlansErrorConstants.PLANS_ERRORMSG_CATEGORIES;
		}
		if (mode.equals("errors")) {
			return PlansErrorConstants.PLANS_ERRORMSG_CATEGORIES;
		}
		if (mode.equals("deleteerrors")) {
			return PlansErrorConstants.PLANS_ERRORMSG_DELETE_MAJOR;
		}
		if (mode.equals("moveErrors")) {
			return PlansErrorConstants.PLANS_ERRORMSG_MOVE_MAJOR;
		}
		if (mode.equals("move")) {
			return PlansErrorConstants.PLANS_ERRORMSG_MOVE_MAJOR;
		}

    	throw new IllegalArgumentException("Invalid Mode: " + mode);
    }



    /**
     *  Sets the plan-specific find filters (parent name and version number).
     *
     *  @param request an HttpServletRequest, so values for the find filters can
     *  be extracted.
     *  @param bean the list bean to set the filters on.
     */
    protected void setAdditionalFindFilters(HttpServletRequest request,
    		ServletListBean bean) {

    	// the find filters that we'll look for are:
    	String findParentName = request.getParameter("parentName");
    	String findVersion = request.getParameter("versionNumber");

    	// The caller must pass a PlansListBean, or this cast fails.
    	PlansListBean pb = (PlansListBean)bean;

    	// Each filter is set only when its parameter is present; otherwise the bean's current
    	// value is left alone.
    	if (null != findParentName) {
    		pb.setFindParentName(findParentName);
    	}
    	if (null != findVersion) {
    		pb.setFindVersionNumber(findVersion);
    	}
    }

	/**
     *  Sets the flat view and file path filters from the tracked
     *  preferences.
     *
     *  @param request an HttpServletRequest, so values for the filters can
     *  be extracted.
     *  @param bean the list bean to set the filters on.
     */
	protected void setAdditionalFilters(HttpServletRequest request,
			ServletListBean bean) {

		ServletPreferenceBroker spb =
			ServletPreferenceBroker.getBroker(request.getSession());

		// grab the preferences for this page specifically.
		boolean flatView = spb.trackBoolean(Preference.FLAT_VIEW, request);
		String filePathFilter =
			spb.trackString(Preference.FILE_PATH, request);
		// The path is verified before being written back, so the stored preference holds the
		// processed value.
		filePathFilter = ChangePathBean.verifyFolderID(filePathFilter);
		// save the processed value back, so other views don't have to go
		// through these steps
		spb.setString(Preference.FILE_PATH, filePathFilter);

		// pass down the preferences that will be used
		bean.setFilePathFilter(filePathFilter);
		bean.setFlatView(flatView);
	}
}

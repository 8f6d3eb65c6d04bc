package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;

/**
 * The main handler for CRUD of Host Searches
 */
public class HostSearchesHandleAction extends UIActionServlet
	implements ActionModeConstants
{
	// error messages
	public static final String MSG_ERROR_CREATE = "error.hostSearches.create";
	public static final String MSG_ERROR_EDIT = "error.hostSearches.edit";
	public static final String MSG_ERROR_CANCEL = "error.hostSearches.cancel";

	public static final String MSG_ERROR_REMOVE_QUERY = "error.hostSearches.removeQuery";
	public static final String MSG_ERROR_SAVE_MAJOR = "error.hostSearches.save.major";
	public static final String MSG_ERROR_ADD_QUERY = "error.hostSearches.addQuery";
	public static final String MSG_ERROR_ADD_QUERY_BAD_PATTERN = "error.hostSearches.addQuery.badPattern";
	public static final String MSG_ERROR_DISPLAY_HOSTS = "error.hostSearches.displayHosts";

	/**
	 * The entry point for HostSearchesHandleActions.
	 * Entry points for specific CRUD modes for HostSearches
	 */
	public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		String mode = assertGetParam(request, "mode");
		HostSearchesBean hsb = (HostSearchesBean) servletInfo.getBean();
		if (Logger.isDebugEnabled(this))
		{
			Logger.debug("Coming through HostSearchesHandleAction: " + mode, this);
		}
		// The bean is not kept in the session, so every mode rebuilds its state from the posted
		// form fields; each handler must read everything it needs from the request.
		servletInfo.setSaveInSession(false);
		// These mode strings must match the ones in getMajorError; an unrecognised mode throws
		// IllegalArgumentException.
		if (mode.equals("add"))
		{
			this.handleAdd(request, servletInfo);
		}
		else if (mode.equals("cancel"))
		{
			this.handleCancel(request, servletInfo);
		}
		else if (mode.equals("edit"))
		{
			this.handleEdit(request, servletInfo);
		}
		else if (mode.equals("addquery"))
		{
			this.handleAddQuery(request, servletInfo);
		}
		else if (mode.equals("removequery"))
		{
			this.handleRemoveQuery(request, servletInfo);
		}
		else if (mode.equals("changequery"))
		{
			this.handleChangeQuery(request, servletInfo);
		}
		else if (mode.equals("save"))
		{
			this.handleSave(request, servletInfo);
		}
		else if (mode.equals("saveas"))
		{
			this.handleSaveAs(request, servletInfo);
		}
		else if (mode.equals("saveconfirmed"))
		{
			this.handleSaveConfirmed(request, servletInfo);
		}
		else if (mode.equals("notconfirmed"))
		{
			this.handleNotConfirmed(request, servletInfo);
		}
		else
		{
			throw new IllegalArgumentException("Unknown mode passed to HostSearchesHandleAction.");
		}
	}

	public ServletBean createBean(HttpServletRequest request)
	{
		return new HostSearchesBean();
	}
	/**
	 * Getter for displaying a custom major error message in the search edit view.
	 * The messages returned depend on the request "mode" passed back.
	 * @return the error message to display
	 */
	public String getMajorError(HttpServletRequest inRequest)
	{
		// Maps each mode to the error shown if that mode fails; keep this list in step with
		// doUIAction. notconfirmed shares the cancel message and changequery uses the
		// display-hosts message.
		String mode = assertGetParam(inRequest, "mode");
		if (mode.equals("add"))
		{
			return MSG_ERROR_CREATE;
		}
		if (mode.equals("cancel"))
		{
			return MSG_ERROR_CANCEL;
		}
		if (mode.equals("edit"))
		{
			return MSG_ERROR_EDIT;
		}
		if (mode.equals("addquery"))
		{
			return MSG_ERROR_ADD_QUERY;
		}
		if (mode.equals("removequery"))
		{
			return MSG_ERROR_REMOVE_QUERY;
		}
		if (mode.equals("changequery"))
		{
			return MSG_ERROR_DISPLAY_HOSTS;
		}
		if (mode.equals("save"))
		{
			return MSG_ERROR_SAVE_MAJOR;
		}
		if (mode.equals("saveas"))
		{
			return MSG_ERROR_SAVE_MAJOR;
		}
		if (mode.equals("saveconfirmed"))
		{
			return MSG_ERROR_SAVE_MAJOR;
		}
		if (mode.equals("notconfirmed"))
		{
			return MSG_ERROR_CANCEL;
		}
		throw new IllegalArgumentException("Unknown mode passed to HostSearchesHandleAction.");
	}

	/**
	 * Return the default page to display to in the case of error
	 */
	public String getDefaultPage()
	{
		return "/hosts/hostSearchDetails.jsp";
	}

	/**
	 * Handle creating a new Host Search
	 */
	protected void handleAdd(
		HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		HostSearchesBean hsb = (HostSearchesBean)servletInfo.getBean();
		hsb.loadAllAttributes();

		hsb.setIsNew(true);
		// Unlike readFromRequest, name and description are optional here and may be null.
		String name = request.getParameter("name");
		String desc = request.getParameter("description");
		// createHostSearch loads up the empty search into the bean
		hsb.createHostSearch(name, desc);
		// the user might have already entered some query args on the html
		// form; we need to read them in
		readQueryArgsFromRequest(request, hsb);
		hsb.loadPermissionLookaheads();
		hsb.refreshCurrentHostNames();
		// Forwarded rather than redirected so the page renders this request's bean, which is not
		// saved in the session.
		servletInfo.setDestPage(getDetailsPage(request));
		servletInfo.setShouldRedirect(false);
	}

	/**
	 * Handle the user cancelling the edit on the creation of a new search.
	 */
	protected void handleCancel(
		HttpServletRequest request, ServletInfo servletInfo)
	{
		// Cancel needs no bean state, so it redirects straight to the search list.
		servletInfo.setDestPage("/HostSearches");
		servletInfo.setShouldRedirect(true);
	}

	/**
	 * Handle when an existing search is selected for edit
	 */
	protected void handleEdit(
		HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		HostSearchesBean hsb = (HostSearchesBean)servletInfo.getBean();
		// An id is required to load an existing search.
		String id = assertGetParam(request, "id");
		hsb.loadAllAttributes();
		hsb.loadHostSearch(id);

		// an existing search is being edited, not a new one
		hsb.setIsNew(false);
		hsb.refreshCurrentHostNames();
		servletInfo.setDestPage("/hosts/hostSearchDetails.jsp");
		servletInfo.setShouldRedirect(false);
	}

	/**
	 * Add a new query to the search object in the bean.
	 */
	protected void handleAddQuery(
		HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		HostSearchesBean hsb = (HostSearchesBean)servletInfo.getBean();
		hsb.loadAllAttributes();
		// keep track of query args as well
		readFromRequest(request, hsb);
		// A rejected query still leaves the page showing the other criteria, with the bad-pattern
		// detail as a minor error.
		if (!hsb.addNewQuery())
		{
			servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_ADD_QUERY);
			servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_ADD_QUERY_BAD_PATTERN);
		}
		hsb.refreshCurrentHostNames();
		servletInfo.setDestPage(getDetailsPage(request));
		servletInfo.setShouldRedirect(false);
	}

	/**
	 * Remove the query from the search object in the bean.
	 * The index is passed as a request parameter.
	 */
	protected void handleRemoveQuery(
		HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		HostSearchesBean hsb = (HostSearchesBean)servletInfo.getBean();
		hsb.loadAllAttributes();
		// keep track of any newly entered criteria
		readFromRequest(request, hsb);
		// Read after readFromRequest so the index refers to the rows just rebuilt from
		// currentAttributes0..n. A non-numeric value makes parseInt throw NumberFormatException.
		String removeIdxStr = assertGetParam(request, "editIndex");
		int removeIndex = Integer.parseInt(removeIdxStr);
		hsb.removeQuery(removeIndex);
		hsb.refreshCurrentHostNames();
		servletInfo.setDestPage(getDetailsPage(request));
		servletInfo.setShouldRedirect(false);
	}

	/**
	 * Apply any changes in query args to the hosts to display in the result
	 */
	protected void handleChangeQuery(
		HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		HostSearchesBean hsb = (HostSearchesBean)servletInfo.getBean();
		hsb.loadAllAttributes();
		readFromRequest(request, hsb);
		hsb.refreshCurrentHostNames();
		servletInfo.setDestPage(getDetailsPage(request));
		servletInfo.setShouldRedirect(false);
	}

	/**
	 * Handle saving the current search to the back-end.
	 */
	protected void handleSave(
		HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		HostSearchesBean hsb = (HostSearchesBean)servletInfo.getBean();
		hsb.loadAllAttributes();
		String id = assertGetParam(request, "id");
		String isNew = assertGetParam(request, "isNew");
		// only an existing search is loaded; a new one is saved from the form
		if (isNew.equals("false"))
		{
			hsb.loadHostSearch(id);
		}
		// now read the fields from the form
		readFromRequest(request, hsb);
		hsb.refreshCurrentHostNames();
		try
		{
			hsb.persist();
		}
		catch (PersistenceManagerException e)
		{
			servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
			servletInfo.getErrors().addMinorError(e.getMessage());
			hsb.setMode("edit");
			servletInfo.setDestPage(getDetailsPage(request));
			servletInfo.setShouldRedirect(false);
			return;
		}
		catch (AccessControlException e)
		{
			servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
			servletInfo.getErrors().addMinorError(ACExToString(e));
			hsb.setMode("edit");
			servletInfo.setDestPage(getDetailsPage(request));
			servletInfo.setShouldRedirect(false);
			return;
		}
		// Only a successful persist reaches the redirect back to the search list.
		servletInfo.setDestPage("/HostSearches");
		servletInfo.setShouldRedirect(true);
	}

	/**
	 * Handle saving the current search as a new search after the user
	 * confirmed the save
	 */
	protected void handleSaveConfirmed(
		HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		HostSearchesBean hsb = (HostSearchesBean)servletInfo.getBean();
		hsb.loadAllAttributes();
		readFromRequest(request, hsb);
		// clear the loaded search so the bean persists a new one
		hsb.setHostSearch(null);
		hsb.refreshCurrentHostNames();
		try
		{
			hsb.persist();
		}
		catch (PersistenceManagerException e)
		{
			servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
			servletInfo.getErrors().addMinorError(e.getMessage());
			// A failed save-as returns to the confirmation page in saveas mode so the user can
			// retry.
			hsb.setMode("saveas");
			servletInfo.setDestPage(getConfirmPage(request));
			servletInfo.setShouldRedirect(false);
			return;
		}
		catch (AccessControlException e)
		{
			servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
			servletInfo.getErrors().addMinorError(ACExToString(e));
			hsb.setMode("saveas");
			servletInfo.setDestPage(getConfirmPage(request));
			servletInfo.setShouldRedirect(false);
			return;
		}
		// After a successful save, a popup stays in the popup view; otherwise the browser is
		// redirected to the list.
		String paramIsPopup = request.getParameter("isPopup");
		if (paramIsPopup != null)
		{
			servletInfo.setDestPage("/hosts/hostSearchPopup.jsp");
			servletInfo.setShouldRedirect(false);
		}
		else
		{
			servletInfo.setDestPage("/HostSearches");
			servletInfo.setShouldRedirect(true);
		}
	}

	/**
	 * Handle when the user chooses not to save a new host search
	 */
	protected void handleNotConfirmed(
		HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		// Declining the save returns to the details page with the form state intact; nothing is
		// persisted.
		HostSearchesBean hsb = (HostSearchesBean)servletInfo.getBean();
		hsb.loadAllAttributes();
		readFromRequest(request, hsb);
		hsb.refreshCurrentHostNames();
		servletInfo.setDestPage(getDetailsPage(request));
		servletInfo.setShouldRedirect(false);
	}

	/**
	 * Show the confirmation page with the display name and description
	 * when clicking the save icon, so that the user can save a new search
	 */
	protected void handleSaveAs(
		HttpServletRequest request, ServletInfo servletInfo)
		throws EllebexException
	{
		HostSearchesBean hsb = (HostSearchesBean)servletInfo.getBean();
		hsb.loadAllAttributes();
		readFromRequest(request, hsb);
		hsb.refreshCurrentHostNames();
		// Nothing is persisted here; the confirmation page collects the name and description, then
		// posts saveconfirmed or notconfirmed.
		hsb.setMode("saveas");
		servletInfo.setDestPage(getConfirmPage(request));
		servletInfo.setShouldRedirect(false);
	}

	/**
	 * Read the current form parameters into the host search bean, including
	 * simple fields, as well as query criteria
	 */
	private void readFromRequest(HttpServletRequest request, HostSearchesBean hsb)
		throws EllebexException
	{
        // id, name and description are required; pluginID and pluginName may be null.
        hsb.setID(assertGetParam(request, "id"));
        hsb.setName(assertGetParam(request, "name"));
        hsb.setDescription(assertGetParam(request, "description"));
        hsb.setPluginID(request.getParameter("pluginID"));
        hsb.setPluginName(request.getParameter("pluginName"));

        // the flags below take the existence of the key as true
        hsb.setUpdateCount(Integer.parseInt(assertGetParam(request, "updateCount")));

        hsb.setIsHidden(request.getParameter("isHidden") != null);

        // Only "true" marks the search as new; any other value counts as existing.
        boolean isNew = assertGetParam(request, "isNew").equals("true");
        hsb.setIsNew(isNew);

        hsb.setContainsMasterServer(request.getParameter("containsMasterServer") != null);

        hsb.setContainsLocalDistributor(request.getParameter("containsLocalDistributor") != null);

        hsb.setContainsRemoteAgent(request.getParameter("containsRemoteAgent") != null);

        hsb.setIsPhysical(request.getParameter("isPhysical") != null);

        hsb.setIsVirtual(request.getParameter("isVirtual") != null);

		hsb.setNewAttribute(request.getParameter("newAttribute"));
		hsb.setNewComparison(request.getParameter("newComparison"));
		hsb.setNewValue(request.getParameter("newValue"));

		// Clearing first keeps the current rows exactly equal to what the form posted.
		hsb.clearCurrent();
		int i = 0;
		if (Logger.isDebugEnabled(this))
		{
			Logger.debug("Trying to persist current query#" + i, this);
		}
		// Rows are read from index 0 and stop at the first missing currentAttributes<i>. For
		// example, with rows 0, 1 and 3 only rows 0 and 1 are read. For each row present, the
		// comparison and value are required, and the three lists stay aligned by index.
		String currAttr = request.getParameter("currentAttributes" + i);
		while (currAttr != null)
		{
			String currComparison = assertGetParam(request, "currentComparisons" + i);
			String currVal = assertGetParam(request, "currentValues" + i);
			hsb.addCurrentAttribute(currAttr);
			hsb.addCurrentComparison(currComparison);
			hsb.addCurrentValue(currVal);
			i++;
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Trying to persist current query#" + i, this);
			}
			currAttr = request.getParameter("currentAttributes" + i);
		}
		// Query-control args and permission lookaheads are set last, after all search fields are
		// in place.
		this.readQueryArgsFromRequest(request, hsb);
		hsb.loadPermissionLookaheads();
	}

	/**
	 * Read the query control arguments out of the request, in order to
	 * maintain state between query perturbations.
	 */
	private void readQueryArgsFromRequest(HttpServletRequest request, HostSearchesBean hsb)
		throws EllebexException
	{
		// isPopup is always overwritten, even with null. The args below only replace the bean's
		// value when present.
		hsb.setIsPopup(request.getParameter("isPopup"));
		String paramSingle = request.getParameter("isSingle");
		if (paramSingle != null)
		{
			hsb.setIsSingle(paramSingle);
		}
		String paramWhich = request.getParameter("which");
		if (paramWhich != null)
		{
			hsb.setWhich(paramWhich);
		}
		String paramLimitIsSubplan = request.getParameter("limitIsSubplan");
		if (paramLimitIsSubplan != null)
		{
			// Only "true" enables the limit; any other present value disables it.
			hsb.setLimitIsSubplan(paramLimitIsSubplan.equals("true"));
		}
		String paramLimitPlanName = request.getParameter("limitPlanName");
		if (paramLimitPlanName != null)
		{
			hsb.setLimitPlanName(paramLimitPlanName);
		}
		String paramLimitHostSetID = request.getParameter("limitHostSetID");
		if (paramLimitHostSetID != null)
		{
			hsb.setLimitHostSetID(paramLimitHostSetID);
		}
	}

    /**
     * returns the destination of the regular details page, depending on whether
     * this is a straight view page, or a popup
     */
	private String getDetailsPage(HttpServletRequest request)
	{
		// Any isPopup value, even an empty one, selects the popup page.
		String paramIsPopup = request.getParameter("isPopup");
		if (paramIsPopup != null)
		{
			return "/hosts/hostSearchPopup.jsp";
		}
		return "/hosts/hostSearchDetails.jsp";
	}

    /**
     * returns the destination of the save as confirmation page, depending on whether
     * this is a straight view page, or a popup
     */
	private String getConfirmPage(HttpServletRequest request)
	{
		String paramIsPopup = request.getParameter("isPopup");
		if (paramIsPopup != null)
		{
			return "/hosts/hostSearchPopupConfirm.jsp";
		}
		return "/hosts/hostSearchConfirm.jsp";
	}
}

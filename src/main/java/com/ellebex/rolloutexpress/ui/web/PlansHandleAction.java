/*
 * Handles web requests about deployment plans, choosing the work by a required "mode" request
 * parameter: details, run setup, version history, visibility, categories, preflight or run, plan
 * generation and creation, editing, check-in, rename and move. createBean decides per mode whether
 * to build a fresh PlansBean or fetch one that an earlier step stored in the HTTP session, so
 * multi-step flows such as create, edit, checkin and checkinconfirmed share one bean across
 * requests. doUIAction routes to one handler, which works on that bean and sets the destination
 * page and redirect flag on the ServletInfo. getMajorError maps the same modes to error message
 * keys. Many handlers record errors and return to a page instead of throwing.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.executor.HostsUnpreparedException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.IOException;
import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;

public class PlansHandleAction
    extends UIActionServlet
    implements ActionModeConstants, PlansErrorConstants
{
    /**
     * Entry point for an action. Wraps the request first, reads the mode and calls exactly one
     * handler. Modes that read form fields through the multipart wrapper (updatevisibility,
     * create, edit, replace and the checkin family) receive the wrapper; the others receive the
     * raw request. A mode matching none of the branches ends in IllegalArgumentException.
     */
    public void doUIAction(HttpServletRequest inRequest,
                           ServletInfo servletInfo)
        throws EllebexException
    {
        // do this immediately.
        HttpMultipartRequestWrapper wrapper = null;
        try {
            // Wrapping must come before any parameter is read; as noted in handleUpdateVisibility,
            // reading from the raw request forces the content to be loaded locally before the
            // wrapped request is parsed. Any failure here is rethrown as EllebexException.
            wrapper = HttpMultipartRequestWrapper.wrapRequest(inRequest);
        }
        catch (Exception e) {
            throw new EllebexException(e);
        }

        String mode = wrapper.assertGetParameter("mode");

        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Coming through PlansHandleAction: "
                         + mode, this);
        }
            
        if (mode.equals("details"))
        {
            handleDetails(inRequest, servletInfo);
        }
        else if (mode.equals("rundetails"))
        {
            handleRunDetails(inRequest, servletInfo);
        }
        else if (mode.equals("rundetailsgen"))
        {
            handleRunDetailsGen(inRequest, servletInfo);
        }
        else if (mode.equals("versionhistory"))
        {
            handleVersionHistory(inRequest, servletInfo);
        }
        else if (mode.equals("updatevisibility"))
        {
            handleUpdateVisibility(wrapper, servletInfo);
        }
        else if (mode.equals("updatevisibilityofall"))
        {
            handleUpdateVisibilityAll(inRequest, servletInfo);
        }
        else if (mode.equals("applycategories"))
        {
            handleApplyCategories(inRequest, servletInfo);
        }
        else if (mode.equals("updatecategories"))
        {
            handleUpdateCategories(inRequest, servletInfo);
        }
        else if (mode.equals("refresh"))
        {
            handleRefresh(inRequest, servletInfo);
        }
        else if (mode.equals("startpfonly"))
        {
            handleStartPreflight(inRequest, servletInfo);
        }
        else if (mode.equals("startpfrun"))
        {
            handleStartRun(inRequest, servletInfo);
        }
        else if (mode.equals("runhistory"))
        {
            handleRunHistory(inRequest, servletInfo);
        }
        else if (mode.equals("cancel"))
        {
            handleCancel(inRequest, servletInfo);
        }
        else if (mode.equals("generate"))
        {
            handleGenerate(inRequest, servletInfo);
        }
        else if (mode.equals("create"))
        {
            handleCreate(wrapper, servletInfo);
        }
        else if (mode.equals("edit"))
        {
            handleEdit(wrapper, servletInfo);
        }
        else if (mode.equals("checkin"))
        {
            handleCheckin(wrapper, servletInfo);
        }
        else if (mode.equals("checkinas"))
        {
            handleCheckinAs(wrapper, servletInfo);
        }
        else if (mode.equals("movecheckin"))
        {
            handleMoveCheckin(wrapper, servletInfo);
        }
        else if (mode.equals("checkincancel"))
        {
            handleCheckinCancel(wrapper, servletInfo);
        }
        else if (mode.equals("checkinconfirmed"))
        {
            handleCheckinConfirmed(wrapper, servletInfo);
        }
        else if (mode.equals("replace"))
        {
            handleReplace(wrapper, servletInfo);
        }
        else if (mode.equals("rename"))
        {
            handleRename(inRequest, servletInfo);
        }
        else if (mode.equals("move"))
        {
            handleMove(inRequest, servletInfo);
        }
        else {
            // Every mode handled above must also appear in getMajorError, and those that continue
            // a flow must be left out of createBean's fresh-bean list.
            throw new IllegalArgumentException("Unknown mode (" + mode
                                               + ") "
                                               + " passed to PlansHandleAction.");
        }
    }

    /**
     * Modes in the first list start a new flow or show a page from scratch, so they get a new
     * PlansBean built from the application's plan, session, notification and user interfaces.
     * Every other mode continues a flow and needs the bean stored in the HTTP session under the
     * "id" parameter; handleGenerate and handleCreate store it there under bean.getID(). Example:
     * "create" stores bean B under B's ID, and a later "checkin" request carrying id=B gets the
     * same object back.
     */
    public ServletBean createBean(HttpServletRequest inRequest)
    {
        // do this immediately.
        HttpMultipartRequestWrapper wrapper = null;
        try {
            wrapper = HttpMultipartRequestWrapper.wrapRequest(inRequest);
        }
        catch (IOException e) {
            // createBean declares no checked exceptions, so an IOException from wrapping is turned
            // into an unchecked one.
            throw new IllegalStateException("got IOException and can't throw it.");
        }

        String mode = wrapper.assertGetParameter("mode");

        PlanInterface planInterface = getApplication().getPlanInterface();
        SessionManager sessionManager = getApplication().getUserSessionManager();
        NotificationRPCInterface notificationMgr = getApplication().getNotificationInterface();
        UserManager userDBInf = getApplication().getUserManager();

        PlansBean bean = null;
        if (mode.equals("details") ||
            mode.equals("rundetails") ||
            mode.equals("rundetailsgen") ||
            mode.equals("versionhistory") ||
            mode.equals("updatevisibilityofall") ||
            mode.equals("runhistory") ||
            mode.equals("generate") ||
            mode.equals("create") ||
            mode.equals("rename") ||
            mode.equals("move"))
        {
            bean = new PlansBean(planInterface,
                                 sessionManager,
                                 notificationMgr,
                                 userDBInf);
        } else {
            // A missing attribute means no earlier step stored a bean under this ID, and the
            // request is rejected.
            String id = wrapper.getParameter("id");
            bean = (PlansBean) wrapper.getSession().getAttribute(id);
            if (bean == null) {
                throw new IllegalArgumentException("Expected Bean not found.");
            }
        }
        return bean;
    }

    public String getDefaultPage()
    {
        return DEFAULT_PAGE;
    }

    /**
     * Maps each mode to the message key shown as the major error when the action fails. Several
     * modes share a key, for example details, rundetails, rundetailsgen and refresh all use
     * "error.plans.details". A mode not listed here throws, just as in doUIAction.
     */
    public String getMajorError(HttpServletRequest request)
    {
        // do this immediately.
        HttpMultipartRequestWrapper wrapper = null;
        try {
            wrapper = HttpMultipartRequestWrapper.wrapRequest(request);
        }
        catch (IOException e) {
            throw new IllegalStateException("got IOException and can't throw it");
        }

        String mode = wrapper.assertGetParameter("mode");
        
        if (mode.equals("details"))
        {
            return "error.plans.details";
        }
        if (mode.equals("rundetails"))
        {
            return "error.plans.details";
        }
        if (mode.equals("rundetailsgen"))
        {
            return "error.plans.details";
        }
        if (mode.equals("versionhistory"))
        {
            return "error.plans.versionhistory";
        }
        if (mode.equals("updatevisibility"))
        {
            return "error.plans.visibility";
        }
        if (mode.equals("updatevisibilityofall"))
        {
            return "error.plans.visibility";
        }
        if (mode.equals("applycategories"))
        {
            return "error.plans.categories";
        }
        if (mode.equals("updatecategories"))
        {
            return "error.plans.categories";
        }
        if (mode.equals("refresh"))
        {
            return "error.plans.details";
        }
        if (mode.equals("startpfonly"))
        {
            return "error.plans.preflight";
        }
        if (mode.equals("startpfrun"))
        {
            return "error.plans.run";
        }
        if (mode.equals("runhistory"))
        {
            return "error.planrunhistory.list";
        }
        if (mode.equals("cancel"))
        {
            return "error.plans.loading";
        }
        if (mode.equals("generate"))
        {
            return "error.plans.auth.create";
        }
        if (mode.equals("create"))
        {
            return "error.plans.auth.create";
        }
        if (mode.equals("edit"))
        {
            return "error.plans.auth.edit";
        }
        if (mode.equals("replace"))
        {
            return "error.plans.auth.replace";
        }
        if (mode.equals("checkin"))
        {
            return "error.plans.auth.checkin";
        }
        if (mode.equals("checkinas"))
        {
            return "error.plans.auth.checkin";
        }
        if (mode.equals("movecheckin"))
        {
            return "error.plans.auth.move.checkin";
        }
        if (mode.equals("checkincancel"))
        {
            return "error.plans.auth.checkin";
        }
        if (mode.equals("checkinconfirmed"))
        {
            return "error.plans.auth.checkinconfirmed";
        } 
        if (mode.equals("rename"))
        {
            return "error.plans.rename.major";
        }
        if (mode.equals("move"))
        {
            return "error.plans.move.major";
        }
        throw new IllegalArgumentException("Unknown mode (" + mode
                                           + ") "
                                           + " passed to PlansHandleAction.");
            
    }

    /**
     * Loads the plan named by "id", then stores its folder as the current file path preference so
     * folder browsing follows the shown plan. The page is forwarded to, not redirected.
     */
    private void handleDetails(HttpServletRequest inRequest,
                               ServletInfo servletInfo)
        throws EllebexException
    {
        String id = assertGetParam(inRequest, "id");
        PlansBean bean = (PlansBean)servletInfo.getBean();
        
        bean.loadPlanDefinitionByID(id);
        updateFilePath(inRequest, servletInfo);

        servletInfo.setDestPage(DETAILS_PAGE);
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Prepares the run page for an existing plan: defaults first, then the plan by ID, host
     * information, the single host selector plan and finally prompt info.
     */
    private void handleRunDetails(HttpServletRequest inRequest,
                                  ServletInfo servletInfo)
        throws EllebexException
    {
        String id = assertGetParam(inRequest, "id");
        PlansBean bean = (PlansBean)servletInfo.getBean();

        bean.loadPlanDefaults();
        bean.loadPlanDefinitionByID(id);
        bean.loadHostInformation();
        bean.loadSingleHostSelectorPlan();
        bean.loadPlanPromptInfo();

        servletInfo.setDestPage(RUN_DETAILS_PAGE);
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Generates a plan for one component procedure through directAction, then prepares the run
     * page for it. The plan is reloaded by the bean's own ID rather than a request ID, since the
     * plan is created in this request.
     */
    private void handleRunDetailsGen(HttpServletRequest inRequest,
                                     ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        
        
        String componentID = assertGetParam(inRequest, "componentID");
        String procedureType = assertGetParam(inRequest, "procedureType");
        String procedureName = assertGetParam(inRequest, "procedureName");
        // The three procedure fields are required; host names, install paths, component name and
        // version are optional and may be null.
        String hostNames = inRequest.getParameter("hostNames");
        String paths = inRequest.getParameter("installPaths");
        String componentName = inRequest.getParameter("componentName");
        String componentVersion = inRequest.getParameter("componentVersion");

        bean.setComponentName(componentName);
        bean.setComponentVersion(componentVersion);

        // generate the plan for the given component procedure.
        bean.directAction(componentID, procedureType, procedureName, paths);
        bean.loadPlanDefaults();
        bean.loadPlanDefinitionByID(bean.getID());
        bean.loadHostInformation();
        bean.loadSingleHostSelectorPlan();
        bean.loadPlanPromptInfo();
        // For uninstall and control procedures the targets come from the comma-separated
        // "hostNames" and "installPaths" fields and are locked. Example: "h1,h2" and "/a,/b" give
        // host names ["h1","h2"] and paths ["/a","/b"]. Other procedure types leave targets as
        // loaded.
        if (procedureType.equals(NamedBlockType.UNINSTALL.toString()) ||
            procedureType.equals(NamedBlockType.CONTROL.toString()))
        {
            String[] hostNameArray = StringUtil.split(hostNames,
                                                      ",", "");
            String[] hostPathArray = StringUtil.split(paths,
                                                      ",", "");

            bean.setHostNames(hostNameArray);
            bean.setInstallPaths(hostPathArray);
            bean.setTargetsLocked(true);
        }
        // Versions are locked for every generated run, whatever the procedure type.
        bean.setVersionsLocked(true);

        servletInfo.setDestPage(RUN_DETAILS_PAGE);
        servletInfo.setShouldRedirect(false);
    }
    
    /**
     * Loads the plan and its version history, passing the optional "sortName" through, possibly
     * null.
     */
    private void handleVersionHistory(HttpServletRequest request,
                                      ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        String id = assertGetParam(request, "id");
        String sortName = request.getParameter("sortName");

        bean.loadPlanDefinitionByID(id);
        bean.loadPlanVersionHistory(sortName);

        servletInfo.setDestPage(VERSION_HISTORY_PAGE);
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Hides or shows one plan version, then forwards to the page named by "destination", which
     * also decides what is reloaded. The wrapper's getParameter is used first so the optional
     * field is read from the parsed request.
     */
    private void handleUpdateVisibility(HttpMultipartRequestWrapper request,
                                        ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();

        // NB: we have to check to see if 'update ID' was passed
        // in the request, as attempting to retrieve and assert a
        // value from the httpreq itself will force the content to
        // be loaded locally before we parse out the wrapped req.
        String updateID = request.getParameter("updateID");
        // "updateID" is preferred; "id" is required only when "updateID" is absent.
        if (updateID == null) {
            updateID = assertGetParam(request, "id");
        }
        
        String isHidden =
            assertGetParam(request, "isHidden");


        String destination = assertGetParam(request, "destination");
        
        // Only the exact string "true" hides; "TRUE", "yes" or any other value makes the version
        // visible.
        boolean isHiddenVal = isHidden.equals("true");

        try {
            bean.updateVisibility(updateID, isHiddenVal);
        }
        catch (AccessControlException ex) {
            servletInfo.getErrors().setMajorErrorKey("error.plans.visibility");
            servletInfo.getErrors().addMinorError(
                                ACExToString(ex));
        }

        // On the version history page the history is reloaded so the new flag shows. Elsewhere a
        // posted "definition" is put back on the bean so the edit text is kept; without it the
        // bean's definition is left unchanged.
        if (destination.equals(VERSION_HISTORY_PAGE)) {
            bean.loadPlanVersionHistory();
        } else {
            String definition = request.getParameter("definition");
            if (definition != null) {
                bean.setDefinition(definition);
            }
        }

        servletInfo.setDestPage(destination);
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Hides or shows every version of the plan. The plan and its history must be loaded first,
     * because updateVisibilityAll is called on the PlanVersionHistoryBean that the PlansBean hands
     * out. Only "true" hides, as in handleUpdateVisibility.
     */
    private void handleUpdateVisibilityAll(HttpServletRequest request,
                                           ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        String id = assertGetParam(request, "id");
        String isHidden = assertGetParam(request, "isHidden");
        boolean isHiddenVal = isHidden.equals("true");

        bean.loadPlanDefinitionByID(id);
        bean.loadPlanVersionHistory();
        PlanVersionHistoryBean versionBean = bean.getPlanVersionHistoryBean();
        try {
            versionBean.updateVisibilityAll(id, isHiddenVal);
            // if this is the bean's own plan we have to update the
            // visibility of the PlansBean as well.
            if (bean.getID().equals(id)) {
                bean.setIsHidden(isHiddenVal);
            }
        }
        catch (AccessControlException ex) {
            // Access failures are recorded and the version history page is still shown.
            servletInfo.getErrors().setMajorErrorKey("error.plans.visibility");
            servletInfo.getErrors().addMinorError(
                                ACExToString(ex));
        }
        servletInfo.setDestPage(VERSION_HISTORY_PAGE);
        servletInfo.setShouldRedirect(false);
    }
    
    /**
     * Starts category editing: builds a MultiCheckbox listing the plan's current category IDs, all
     * selected, stores it under its own ID and forwards to the CategoriesPicker with that ID, the
     * plan ID and the return URI.
     */
    private void handleApplyCategories(HttpServletRequest request,
                                       ServletInfo servletInfo)
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        String planID = assertGetParam(request, "id");
        String redirectURI = assertGetParam(request, "redirecturi");

        // Send down a sharedCategoryMC (MultiCheckbox)
        // listing the planObject's categoryIDs.  This MC
        // will be modified by the CategoriesPicker to
        // reflect the user's updated set of chosen categories.
        // Put the MC in the serv ses under a known ID
        // so the CategoriesPicker can find it.
            
        // Fetch planObject's categoryIDs & send down an MC.
        // Track it in the serv ses, and pass its ID to the categories picker.
        String[] categoryIDs = new String[0];
        // A plan with no category set yields an empty checkbox list rather than an error.
        CategoryIDSet idSet = bean.getCategoryIDSet();
        if (idSet != null)
        {
            CategoryID[] catIDs = idSet.toIDArray();
            int numCatIDs = catIDs.length;
            categoryIDs = new String[numCatIDs];
            for (int i=0; i<numCatIDs; i++)
                categoryIDs[i] = catIDs[i].toString();
        }
        MultiCheckbox sharedCategoryMC = new MultiCheckbox("", categoryIDs);
        // Everything is selected so the picker opens with the plan's current categories checked.
        sharedCategoryMC.setSelectedAll();
        String sharedCategoryMCID = sharedCategoryMC.getID();
        ServletSessionBroker ssb =
            ServletSessionBroker.getBroker(request.getSession());
        // handleUpdateCategories later looks the checkbox up by this ID, carried there as the
        // "categoryID" parameter.
        ssb.put(sharedCategoryMCID, sharedCategoryMC);
            
        // Start the categories picker...
        String destPage =
            "/CategoriesPicker?mode=list" +
            "&redirecturi=" + Util.encodeURL(redirectURI) +
            "&categoryItemID=" + planID +
            "&categoryID=" + sharedCategoryMCID;
        
        servletInfo.setDestPage(destPage);
        servletInfo.setShouldRedirect( false );
    }
    
    /**
     * Applies the picker's result: the "selected" string is set on the checkbox found in the
     * session under "categoryID", its selected IDs go to updateCategories, and the browser is
     * redirected to the plan details URL.
     */
    public void handleUpdateCategories(HttpServletRequest request,
                                       ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        String planID = assertGetParam(request, "id");
        String categoryMCID = assertGetParam(request, "categoryID");
            
        String selected = assertGetParam(request, "selected");
        // Only the exact string "true" replaces the existing categories.
        boolean replaceExisting =
            "true".equals(assertGetParam(request,
                                         "replaceExisting"));
        // "allVersions" counts by presence alone; "allVersions=" with an empty value still means
        // all versions.
        boolean allVersions = (request.getParameter("allVersions") !=
                               null);
            
        // update the categoryMC via the name of the mc we
        // got from the param set.
        MultiCheckbox categoryMC = (MultiCheckbox)request.getSession().getAttribute(categoryMCID);
        categoryMC.setSelected(selected);
            
        String[] categoryIDs = categoryMC.getSelected();
        bean.updateCategories(planID, categoryIDs, replaceExisting, allVersions);
            
        // Back to the details page.
        String destPage = "/PlanDetails?mode=details&id=" + planID;
        servletInfo.setDestPage(destPage);
        servletInfo.setShouldRedirect( true );
    }

    /**
     * Rebuilds the run page without running: variable setting choices are refreshed, then the
     * user's form entries are read back onto the bean so they survive the round trip, then prompt
     * info is reloaded.
     */
    private void handleRefresh(HttpServletRequest inRequest,
                               ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();

        bean.refreshVarSettingChoices();

        loadUserParameters(inRequest, bean);
        bean.loadPlanPromptInfo();
        servletInfo.setDestPage(RUN_DETAILS_PAGE);
        servletInfo.setShouldRedirect(false);
    }

    private void handleStartPreflight(HttpServletRequest inRequest,
                                      ServletInfo servletInfo)
        throws EllebexException
    {
        handleStartPreflightOrRun(inRequest, servletInfo, true);
    }
    
    private void handleStartRun(HttpServletRequest inRequest,
                                ServletInfo servletInfo)
        throws EllebexException
    {
        handleStartPreflightOrRun(inRequest, servletInfo, false);
    }

    /**
     * Shared by preflight and full run, chosen by isPreflight. Form values are loaded first so
     * hosts, limits, prompts and component choices are on the bean before loadFinalHostIDs and
     * executePlan use them. A UIActionException or EllebexException from either call sends the
     * user back to the run page through handleExceptionInRun.
     */
    private void handleStartPreflightOrRun(HttpServletRequest inRequest,
                                           ServletInfo servletInfo,
                                           boolean isPreflight)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        loadUserParameters(inRequest, bean);
        try {
            bean.loadFinalHostIDs();
            bean.executePlan(isPreflight);
        }
        catch (UIActionException ex) {
            handleExceptionInRun(inRequest, servletInfo, ex);
            return;
        }
        catch (EllebexException ex) {
            handleExceptionInRun(inRequest, servletInfo, ex);
            return;
        }
        // The task ID is read only after executePlan returns; the browser is redirected to the
        // live page for that task.
        String forwardURL = Util.preflightLiveURI( bean.getTaskID().toString() );
        servletInfo.setDestPage( forwardURL );
        servletInfo.setShouldRedirect( true );
    }

    /**
     * Redirects to the run history URL for the plan "id"; the bean is not used.
     */
    private void handleRunHistory(HttpServletRequest inRequest,
                                  ServletInfo servletInfo)
    {
        String id = assertGetParam(inRequest, "id");
        String forwardURL = new StringBuffer()
            .append("/PlanRunHistory?id=").append(id)
            .toString();
        servletInfo.setDestPage(forwardURL);
        servletInfo.setShouldRedirect(true);
    }
    /**
     * Leaves the flow by redirecting to the plan list; nothing on the bean is changed or saved.
     */
    private void handleCancel(HttpServletRequest inRequest,
                              ServletInfo servletInfo)
    {
        String forwardURL = "/Plans";
        servletInfo.setDestPage(forwardURL);
        servletInfo.setShouldRedirect(true);
    }

    /**
     * Generates a new plan from a component's procedures and opens it for editing. The bean is
     * marked new, which handleExceptionInCheckin checks on a failed check-in.
     */
    private void handleGenerate(HttpServletRequest request,
                                ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        // Stored in the session under its own ID so later modes such as edit, replace and checkin
        // find it through createBean.
        request.getSession().setAttribute(bean.getID(), bean);

        ServletPreferenceBroker spb =
            ServletPreferenceBroker.getBroker(request.getSession());

        // The folder for the new plan is the current file path preference, read through
        // trackString with this request.
        String folderID = spb.trackString(Preference.FILE_PATH, request);

        String componentID = assertGetParam(request, "componentID");
        String procedureTypes = assertGetParam(request, "procedureTypes");
        String procedureNames = assertGetParam(request, "procedureNames");
        
        // Both lists are comma-separated and passed side by side, e.g. types "a,b" and names "x,y"
        // become ["a","b"] and ["x","y"].
        String[] procedureTypesArray = StringUtil.split(procedureTypes, ",", "");
        String[] procedureNamesArray = StringUtil.split(procedureNames, ",", "");

        // The generated plan starts with an empty name.
        bean.setName("");
        bean.setFolderID(folderID);
        
        bean.generatePlan(componentID, procedureTypesArray, procedureNamesArray);
        bean.setIsNew(true);
        // at this point we are going to let the user edit
        // the plan.
        // after the plan is edited and submitted, then we
        // will go into the check-in mode

        servletInfo.setDestPage(EDIT_PAGE);
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Same flow as handleGenerate but starts from a blank definition with the posted name and
     * description, which may be null. The preference is tracked against the wrapper's underlying
     * request.
     */
    private void handleCreate(HttpMultipartRequestWrapper request,
                              ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        request.getSession().setAttribute(bean.getID(), bean);

        ServletPreferenceBroker spb =
            ServletPreferenceBroker.getBroker(request.getSession());

        String folderID = spb.trackString(Preference.FILE_PATH, request.getRequest());

        String name = request.getParameter("name");
        String description = request.getParameter("description");

        bean.setName(name);
        bean.setDescription(description);
        bean.setFolderID(folderID);
        
        bean.generateBlankDefinition();
        bean.setIsNew(true);
        // at this point we are going to let the user edit
        // the plan.
        // after the plan is edited and submitted, then we
        // will go into the check-in mode

        servletInfo.setDestPage(EDIT_PAGE);
        servletInfo.setShouldRedirect(false);
    }
    
    /**
     * Replaces the bean's definition with uploaded XML and always ends on the edit page. An
     * OutOfMemoryError while reading the upload is reported as a file that is too big, and the
     * bean is not touched.
     */
    private void handleReplace(HttpMultipartRequestWrapper request,
                               ServletInfo servletInfo)
        throws EllebexException
    {
        String name = request.getParameter("name");

        String xml = null;
        try {
        xml = request.getParameter("uploadxml");
        } catch (OutOfMemoryError er) {
            servletInfo.getErrors().setMajorErrorKey("error.plans.auth.replace");
            servletInfo.getErrors().addMinorErrorKey("error.plans.auth.filetoobig");
            servletInfo.setDestPage(EDIT_PAGE);
            servletInfo.setShouldRedirect(false);
            return;
        }
        PlansBean bean = (PlansBean)servletInfo.getBean();

        // The name is changed only when posted.
        if (name != null) { bean.setName(name); }
        
        if (xml != null
            && !xml.equals(""))
        {
            // A value equal to the wrapper's unsupported-encoding key marks an encoding failure;
            // it is reported with the request's character encoding and not stored as the
            // definition.
            if (xml.equals("error.HttpMultipartRequestWrapper.UnsupportedEncoding.major"))
            {
                servletInfo.getErrors().setMajorErrorKey("error.HttpMultipartRequestWrapper.UnsupportedEncoding.major");
                servletInfo.getErrors().addMinorErrorKey("error.HttpMultipartRequestWrapper.UnsupportedEncoding.minor",
                                                         request.getCharacterEncoding());
            } else {
                bean.setDefinition(xml);
            }
        } else {
            // A missing or empty upload keeps the old definition and reports that no XML was
            // found.
            servletInfo.getErrors().setMajorErrorKey("error.plans.auth.replace");
            servletInfo.getErrors().addMinorErrorKey("error.plans.auth.xmlnotfound");
        }
        servletInfo.setDestPage(EDIT_PAGE);
        servletInfo.setShouldRedirect(false);
    }
    
    /**
     * Opens an existing plan for editing; marking it not new means a failed check-in does not
     * recycle the plan object unless the mode is "checkinas".
     */
    private void handleEdit(HttpMultipartRequestWrapper request,
                            ServletInfo servletInfo)
        throws EllebexException
    {
        String id = request.assertGetParameter("id");
        PlansBean bean = (PlansBean)servletInfo.getBean();
        bean.loadPlanDefinitionByID(id);
        bean.setIsNew(false);
        servletInfo.setDestPage(EDIT_PAGE);
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Puts the posted name and definition on the bean and verifies the definition before showing
     * the check-in page. The mode "checkin" is read later by handleCheckinCancel and
     * handleExceptionInCheckin.
     */
    private void handleCheckin(HttpMultipartRequestWrapper request,
                               ServletInfo servletInfo)
        throws EllebexException
    {
        String definition = request.assertGetParameter("definition");
        String name = request.getParameter("name");

        // temply set the bean's name to whatever is passed.
        PlansBean bean = (PlansBean)servletInfo.getBean();
        bean.setName(name);
        bean.setDefinition(definition);

        bean.setMode("checkin");
        String xmlName = null;
        try {
            // verifyPlanDefinition returns the name found in the XML, or null.
            xmlName = bean.verifyPlanDefinition();
        }
        catch (Exception e) {
            // This was a faulty definition.
            // Send us back to the edit page.
            servletInfo.getErrors().setMajorErrorKey("error.planauth.invalidplan");
            servletInfo.getErrors().addMinorError(e.toString());
            servletInfo.setDestPage(EDIT_PAGE);
            servletInfo.setShouldRedirect(false);
            return;
        }
        // A differing name only sets an error key; the user still reaches the check-in page, so it
        // acts as a warning. A null XML name skips the check.
        if (xmlName != null
            && !bean.getName().equals(xmlName))
        {
            servletInfo.getErrors().setMajorErrorKey("error.planauth.namediffer");
        }
        servletInfo.setDestPage(CHECKIN_PAGE);
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Same as handleCheckin but in "checkinas" mode, with a checkpoint of the bean's state taken
     * after successful verification.
     */
    private void handleCheckinAs(HttpMultipartRequestWrapper request,
                                 ServletInfo servletInfo)
        throws EllebexException
    {
        String definition = request.assertGetParameter("definition");
        String name = request.getParameter("name");

        // temply set the bean's name to whatever is passed.
        PlansBean bean = (PlansBean)servletInfo.getBean();
        bean.setName(name);
        bean.setDefinition(definition);

        bean.setMode("checkinas");
        String xmlName = null;
        try {
            xmlName = bean.verifyPlanDefinition();
        }
        catch (Exception e) {
            // This was a faulty definition.
            // Send us back to the edit page.
            servletInfo.getErrors().setMajorErrorKey("error.planauth.invalidplan");
            servletInfo.getErrors().addMinorError(e.toString());
            servletInfo.setDestPage(EDIT_PAGE);
            servletInfo.setShouldRedirect(false);
            return;
        }
        if (xmlName != null
            && !bean.getName().equals(xmlName))
        {
            servletInfo.getErrors().setMajorErrorKey("error.planauth.namediffer");
        }
        // handleCheckinCancel calls rollbackState only in "checkinas" mode, pairing with this
        // checkpoint; a failed verification returns before any checkpoint is taken.
        bean.checkpointState();
        servletInfo.setDestPage(CHECKIN_PAGE);
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Changes the target name and folder on the check-in page. Both "name" and "planPath" are
     * required. Write permission on the plugin, from the folder's summary view, and on the folder
     * itself are stored on the bean for the check-in page.
     */
    private void handleMoveCheckin(HttpMultipartRequestWrapper request,
                                   ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();

        // there will be values for name and planPath waiting to be used.
        String name = assertGetParam(request, "name");
        String folderID = assertGetParam(request, "planPath");

        bean.setName(name);
        bean.setFolderID(folderID);

        FolderID id = new FolderID(folderID);

        bean.setWriteOnPlugin(PermissionChecker.hasWriteOnPlugin(id.getByIDQuery().selectSummaryView()));
        bean.setWriteOnFolder(PermissionChecker.hasWriteOnFolder(id));
        // forward back to the checkin pg.
        servletInfo.setDestPage(CHECKIN_PAGE);
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Performs the actual check-in using the bean kept from earlier steps. Posted name and folder
     * override the bean only when present. On success the file path preference follows the plan's
     * folder and the browser is redirected to the plan's details URL.
     */
    private void handleCheckinConfirmed(HttpMultipartRequestWrapper request,
                                        ServletInfo servletInfo)
        throws EllebexException
    {
        // We should have a plan defn in the session.
        PlansBean bean = (PlansBean)servletInfo.getBean();

        String name = request.getParameter("name");
        String folderID = request.getParameter("planPath");
        String majorVersion = request.getParameter("isMajorVersion");
        String isHidingPrevious = request.getParameter("isHidingPrevious");
        
        if (name != null) { bean.setName(name); }
        if (folderID != null) { bean.setFolderID(folderID); }
        // Major version needs the exact string "true"; hiding previous versions counts by presence
        // alone.
        bean.setIsMajorVersion("true".equals(majorVersion));
        bean.setIsHidingPrevious(isHidingPrevious != null);
        
        try {
            bean.checkinPlan();
        }
        catch (PersistenceManagerException e) {
            // Persistence and access failures return to the check-in page with errors; other
            // exceptions propagate.
            handleExceptionInCheckin(servletInfo, e);
            return;
        }
        catch (AccessControlException e) {
            handleExceptionInCheckin(servletInfo, e);
            return;
        }
        // we can now forward to the definition page.

        updateFilePath(request.getRequest(), servletInfo);

        String url = UriUtil.planDetailsURI( bean.getID() );
        servletInfo.setDestPage(url);
        servletInfo.setShouldRedirect(true);
    }

    /**
     * Returns to the edit page. Only a "checkinas" flow is rolled back to its checkpoint; a plain
     * check-in keeps the name and definition just set on the bean.
     */
    private void handleCheckinCancel(HttpMultipartRequestWrapper request,
                                     ServletInfo servletInfo)
        throws EllebexException
    {
        // in 'checkin as' mode, revert the bean to its checkpointed state.
        PlansBean bean = (PlansBean)servletInfo.getBean();
        if (bean.getMode().equals("checkinas")) {
            bean.rollbackState();
        }
        servletInfo.setDestPage(EDIT_PAGE);
        servletInfo.setShouldRedirect(false);
    }
    
    /**
     * Reads the run form back onto the bean. Per-plan fields carry an index suffix from 0 to
     * getPlanNames().length - 1, so the bean's plan list must already be loaded. Example with two
     * plans: "hostChecked0" present and "hostChecked1" absent give ["true","false"].
     */
    private void loadUserParameters(HttpServletRequest request,
                                    PlansBean bean)
    {
        int expectedLength = bean.getPlanNames().length;
        String[] hostCheckedArray = new String[expectedLength];
        String[] hostSetCheckedArray = new String[expectedLength];
        String[] hostNames = new String[expectedLength];
        String[] installPaths = new String[expectedLength];
        String[] hostSetIDs = new String[expectedLength];

        for (int i = 0; i < expectedLength; i++) {
            // Checkboxes count by presence and are stored as the strings "true" or "false".
            if (request.getParameter("hostChecked" + i) == null) {
                hostCheckedArray[i] = "false";
            } else {
                hostCheckedArray[i] = "true";
            }
            if (request.getParameter("hostSetChecked" + i) == null) {
                hostSetCheckedArray[i] = "false";
            } else {
                hostSetCheckedArray[i] = "true";
            }
            hostNames[i] = request.getParameter("hostNames" + i);
            installPaths[i] = request.getParameter("installPaths" + i);
            // A missing install path becomes ""; missing host names and host set IDs stay null.
            if (installPaths[i] == null) { installPaths[i] = ""; }
            hostSetIDs[i] = request.getParameter("hostSetIDs" + i);
        }

        // Component name and version keep their earlier bean values when not posted.
        String componentName = request.getParameter("componentName");
        if (componentName != null) {
            bean.setComponentName(componentName);
        }
        String componentVersion = request.getParameter("componentVersion");
        if (componentVersion != null) {
            bean.setComponentVersion(componentVersion);
        }

        // These flags count by presence and are reset to false when absent, unlike component name
        // and version.
        bean.setTargetsLocked(request.getParameter("targetsLocked") != null);
        bean.setVersionsLocked(request.getParameter("versionsLocked") != null);
        bean.setUsingSameTargets(request.getParameter("usingSameTargets") != null);

        // make sure...
        bean.setPreparePopupNeeded(false);
        
        bean.setHostChecked(hostCheckedArray);
        bean.setHostSetChecked(hostSetCheckedArray);
        bean.setHostNames(hostNames);
        bean.setInstallPaths(installPaths);
        bean.setHostSetIDs(hostSetIDs);

        loadPromptValues(request, bean);

        // Only ever set to true here; an absent field leaves the earlier value.
        if (request.getParameter("performDetailedPreflight") != null) {
            bean.setPerformDetailedPreflight(true);
        }

        // A missing or blank limit leaves the bean's current value.
        String hostsRunningLimit = request.getParameter("hostsRunningLimit");
        if (hostsRunningLimit != null
            && !hostsRunningLimit.trim().equals(""))
        {
            bean.setHostsRunningLimit(hostsRunningLimit);
        }
        
        // Missing units default to "hours"; an empty string is kept as posted.
        String nativeUnits = request.getParameter("nativeLimitUnits");
        if (nativeUnits == null) {
            Logger.debug("Didn't get a value for native units.", this);
            nativeUnits = "hours";
        }
        bean.setNativeLimitUnits(nativeUnits);

        // A missing or blank value becomes "0", e.g. "  " is stored as "0".
        String nativeValue = request.getParameter("nativeLimitValue");
        if (nativeValue == null
            || nativeValue.trim().equals(""))
        {
            nativeValue = "0";
        }
        bean.setNativeLimitValue(nativeValue);
        
        // Same defaults as the native limit: "hours" when units are missing, "0" when the value is
        // missing or blank.
        String overallUnits = request.getParameter("overallLimitUnits");
        if (overallUnits == null) {
            Logger.debug("Didn't get a value for native units.", this);
            overallUnits = "hours";
        }
        bean.setOverallLimitUnits(overallUnits);

        String overallValue = request.getParameter("overallLimitValue");
        if (overallValue == null
            || overallValue.trim().equals(""))
        {
            overallValue = "0";
        }
        bean.setOverallLimitValue(overallValue);

        loadComponentChoices(request, bean);
        
    }

    
    /**
     * Reads one value per prompt message; getPromptModes is indexed in step with the messages.
     * Checkbox prompts count by presence, e.g. absent "promptValues0" gives "false". Every other
     * mode requires "promptValues" plus the index, such as "promptValues1".
     */
    private void loadPromptValues(HttpServletRequest request,
                                  PlansBean bean)
    {
        int numPrompts = bean.getPromptMessages().length;
        String[] promptValues = new String[numPrompts];
        for (int i = 0; i < numPrompts; i++) {
            // handle checkboxes.
            if (bean.getPromptModes()[i].equals("checkbox")) {
                if (request.getParameter("promptValues" + i) != null) {
                    promptValues[i] = "true";
                } else {
                    promptValues[i] = "false";
                }
            } else {
                promptValues[i] =
                    assertGetParam(request,
                                   "promptValues" + i);
            }
        }
        bean.setPromptValues(promptValues);
    }

    /**
     * Builds ragged arrays with one row per plan and one entry per component of that plan.
     * Example: plan 0 with two components reads "componentIDs0_0", "componentIDs0_1",
     * "varSettingsIDs0_0" and "varSettingsIDs0_1". Every field is required.
     */
    private void loadComponentChoices(HttpServletRequest request,
                                      PlansBean bean)
    {
        String[][] componentChoices = null;
        String[][] varSettingChoices = null;
        // we have a row for each plan.  For a given plan row,
        // we have an element for each component.
        int numPlans = bean.getPlanNames().length;
        componentChoices = new String[numPlans][];
        varSettingChoices = new String[numPlans][];
        for (int i = 0; i < numPlans; i++) {
            int numComponents = bean.getComponentNames(i).length;
            componentChoices[i] = new String[numComponents];
            varSettingChoices[i] = new String[numComponents];
            for (int j = 0; j < numComponents; j++) {
                componentChoices[i][j] =
                    assertGetParam(request,
                                   "componentIDs"
                                   + i + "_" + j);
                varSettingChoices[i][j] =
                    assertGetParam(request,
                                   "varSettingsIDs"
                                   + i + "_" + j);
            }
        }

        bean.setComponentChoices(componentChoices);
        bean.setVarSettingChoices(varSettingChoices);
    }
    
    /**
     * Takes all of the action necessary for handling an
     * exception in a 'run' mode (i.e. preflight or run) - the user
     * is returned to the run details page with a run error message.
     * If hosts are unprepared, their set is stored in the session
     * and the prepare popup is requested.
     **/
    private void handleExceptionInRun(HttpServletRequest request,
                                      ServletInfo servletInfo,
                                      Exception ex)
        throws EllebexException
    {
        // Prompt info is reloaded before returning to the run page.
        PlansBean bean = (PlansBean)servletInfo.getBean();
        bean.loadPlanPromptInfo();

        // The unprepared host set is stored under "session.hostidset" and the prepare popup flag
        // is set; loadUserParameters clears the flag on the next attempt.
        if (ex instanceof HostsUnpreparedException) {
            HostIDSet his = ((HostsUnpreparedException)ex).getUnpreppedHostSet();
            ServletSessionBroker ssb =
                ServletSessionBroker.getBroker( request.getSession() );
            ssb.put( "session.hostidset", his );
            bean.setPreparePopupNeeded(true);
        }

        // any problem while doing a run is reported as a general
        // run error on the run details page.
        servletInfo.getErrors().setMajorErrorKey("error.plans.run");
        servletInfo.getErrors().addMinorError(ex.getMessage());
        servletInfo.setDestPage( RUN_DETAILS_PAGE );
        servletInfo.setShouldRedirect( false );
    }


    /**
     * Takes the action necessary to handle an exception
     * during checkin.  It sends you back to the checkin page.
     **/
    private void handleExceptionInCheckin(ServletInfo servletInfo,
                                          Exception ex)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        // go back to the checkin page.
        servletInfo.setDestPage(CHECKIN_PAGE);
        servletInfo.setShouldRedirect(false);
        servletInfo.getErrors().setMajorErrorKey("error.plans.auth.checkinconfirmed");
        // Access control exceptions are formatted by ACExToString; all others contribute their
        // message.
        if (ex instanceof AccessControlException == false) {
            servletInfo.getErrors().addMinorError(ex.getMessage());
        } else {
            servletInfo.getErrors().addMinorError(ACExToString((AccessControlException)ex));
        }
        // For a new plan or a check-in-as, recyclePlanObject is called before returning; an
        // ordinary check-in of an existing plan keeps the object as it is.
        if (bean.getIsNew() || bean.getMode().equals("checkinas")) {
            bean.recyclePlanObject();
        }
    }

    /**
     * Renames the plan "id" to "newName". On failure the error is recorded and the details page
     * shows the plan as loaded before the rename.
     */
    private void handleRename(HttpServletRequest request,
                              ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        String id = assertGetParam(request, "id");
        String newName = assertGetParam(request, "newName");
        bean.loadPlanDefinitionByID(id);
        try {
            bean.renamePlan(newName);
        }
        catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey("error.plans.rename.major");
            servletInfo.getErrors().addMinorError(re.getMessage());
            servletInfo.setDestPage( DETAILS_PAGE );
            servletInfo.setShouldRedirect( false );
            return;
        }
        // Reloaded after a successful rename so the details page shows the stored result.
        bean.loadPlanDefinitionByID(id);
        servletInfo.setDestPage(DETAILS_PAGE);
        servletInfo.setShouldRedirect(false);
    }
    

    /**
     * Moves the plan "id" to the folder in "movePath". Failures are handled as in handleRename.
     */
    private void handleMove(HttpServletRequest request,
                            ServletInfo servletInfo)
        throws EllebexException
    {
        PlansBean bean = (PlansBean)servletInfo.getBean();
        String id = assertGetParam(request, "id");
        String newPathID = assertGetParam(request,
                                          "movePath");
        bean.loadPlanDefinitionByID(id);

        try {
            bean.movePlan(newPathID);
        }
        catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey("error.plans.move.major");
            servletInfo.getErrors().addMinorError(re.getMessage());
            servletInfo.setDestPage( DETAILS_PAGE );
            servletInfo.setShouldRedirect( false );
            return;
        }

            
        // Reloaded so the bean holds the new folder, which updateFilePath then reads.
        bean.loadPlanDefinitionByID(id);
        // set the context path to the path where we are now
        updateFilePath( request, servletInfo );
        
        servletInfo.setDestPage(DETAILS_PAGE);
        servletInfo.setShouldRedirect(false);
    }
    
    /**
     * Given a request and servlet info obj, sets the filepath to the
     * path associated with the plan it is working with.  Used to
     * update the cookie after renaming/moving plans.
     **/
    private void updateFilePath( HttpServletRequest request,
                                 ServletInfo servletInfo)
    {
        // get the bean from the servlet info.
        PlansBean pb = (PlansBean)servletInfo.getBean();

        // Runs after the bean's plan is loaded, since the path is taken from pb.getFolderID().
        ServletPreferenceBroker spb =
            ServletPreferenceBroker.getBroker(request.getSession());

        // The folder ID passes through ChangePathBean.verifyFolderID, and that result, not the raw
        // ID, is stored as the file path preference.
        String filePath = ChangePathBean.verifyFolderID(pb.getFolderID());
        spb.setString(Preference.FILE_PATH, filePath);

        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("updateFilePath: path is now " + filePath, this);
        }
    }
    
    /**
     * The default page and the details page are the same JSP.
     */
    private static final String DEFAULT_PAGE = "/planDetails.jsp";
    private static final String DETAILS_PAGE = "/planDetails.jsp";
    private static final String RUN_DETAILS_PAGE = "/planRunDetails.jsp";
    private static final String VERSION_HISTORY_PAGE = "/planVersionHistory.jsp";
    private static final String EDIT_PAGE = "/planEdit.jsp";
    private static final String CHECKIN_PAGE = "/planCheckin.jsp";
}

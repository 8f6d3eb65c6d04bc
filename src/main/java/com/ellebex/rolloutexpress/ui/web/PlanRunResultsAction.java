package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

//----------------------------------------------------------------------------
//Classes:  PlanRunResultsAction
//----------------------------------------------------------------------------
/**
 * Action servlet to deal with the lifecycle of the results listing frame.
 *
 */
//----------------------------------------------------------------------------
public class PlanRunResultsAction extends UIActionServlet
    implements ActionModeConstants, PlansErrorConstants {

    //------------------------------------------------------------------------
    // Member Variables
    //------------------------------------------------------------------------

    /**
     *   Error msg to use when we fail handling the results screen
     */
    private static final String PLANHISTORY_ERRORMSG_RESULTS = "error.planrunhistory.results";




    //------------------------------------------------------------------------
    // Constructor(s)
    //------------------------------------------------------------------------


    /**
     * The default constructor
     *
     */
    public PlanRunResultsAction() {
        super();
    }


    //------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------


    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        // A request with no mode is handled as a refresh, in getMajorError too.
        String mode = request.getParameter("mode");
        if (mode == null) mode = "refresh";

        Logger.debug("Coming through PlanRunResultsAction: " + mode, this);

        if (mode.equals("refresh")) {
            handleRefresh(request, servletInfo);
        } else if (mode.equals("render")) {
            handleRender(request, servletInfo);
        } else if (mode.equals("poll")) {
            handlePoll(request, servletInfo);
        } else if (mode.equals("stop")) {
            // user wishes to abort the running task
            handleStop(request, servletInfo);
        } else {
            // Any mode other than the four above is rejected with an unchecked exception, not a
            // EllebexException.
            throw new IllegalArgumentException("Unknown mode passed to PlanRunResultsAction.");
        }
    }


    /**
     * Every mode handler casts servletInfo.getBean() to PlanRunResultsBean, so this must keep
     * returning that type.
     */
    public ServletBean createBean(HttpServletRequest request) {
        // grab the references
        PlanInterface planInf = getApplication().getPlanInterface();
        UserManager userMgr = getApplication().getUserManager();

        // make the bean
        return new PlanRunResultsBean(planInf, userMgr);
    }


    public String getDefaultPage() {
        return "/planRunHistoryResults.jsp";
    }


    /**
     * Picks the error key shown when a mode fails. Render, refresh and poll share the results key,
     * while stop uses the abort key. The mode list must match the dispatch in doUIAction.
     */
    public String getMajorError(HttpServletRequest inRequest) {

        String mode = inRequest.getParameter("mode");
        if (mode == null) mode = "refresh";

        if (mode.equals("render")) {
            return PLANHISTORY_ERRORMSG_RESULTS;
        } else if (mode.equals("refresh")) {
            return PLANHISTORY_ERRORMSG_RESULTS;
        } else if (mode.equals("poll")) {
            return PLANHISTORY_ERRORMSG_RESULTS;
        } else if (mode.equals("stop")) {
            return "error.plans.abort";
        }

        throw new IllegalArgumentException("Unknown mode passed to PlanRunResultsAction.");
    }



    //------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------

    private void handleRefresh(HttpServletRequest request, ServletInfo servletInfo) {

        // Refresh does not load any results. It only records the filter and task ID, and the poll
        // request made by the returned page does the loading.
        PlanRunResultsBean bean = (PlanRunResultsBean) servletInfo.getBean();

        // parse out the parameters from the URL
        String taskID = assertGetParam(request, "id");
        String phase = assertGetParam(request, "phase");
        String theHostFilter;
        String isFiltered = request.getParameter("isFiltered");

        // Filtering is on only when isFiltered is exactly "true", and then filterHostName is
        // required. Any other value, or none, clears the filter.
        if (isFiltered != null && isFiltered.equals("true")) {
            theHostFilter = assertGetParam(request, "filterHostName");
        } else {
            theHostFilter = null;
        }

        // filter is set here.  if we want to filter, we should pass in
        // the HOST NAME
        bean.setIsFilteredAndFilterHostName(theHostFilter);

        // set the taskID in the bean so we can find it
        // the real loading will take place in the poll action
        bean.setTaskID(taskID);

        // grab and set cancelling bit if available
        String cancelling = request.getParameter("cancelling");

        // The cancelling flag is only ever set here, never cleared. It comes from the stop
        // redirect, which adds cancelling=true.
        if (cancelling != null && cancelling.equals("true")) {
            bean.setCancelling(true);
        }

        // hack to handle the case of live pages.  If we are rendering a
        // live page, we want to render it through the _Top and Bottom jsps,
        // thus requiring a different page handler for our Refresh action servlet

        if (phase.equals("preflightlive")) {
            // preflight frame
            servletInfo.setDestPage("/planPreflight.jsp");
        } else if (phase.equals("runlive")) {
            // run frame
            servletInfo.setDestPage("/planRun.jsp");
        } else {
            // normal render - mustn't be live
            servletInfo.setDestPage("/planRunHistoryResults.jsp");
        }

        // The page is forwarded within this request and the bean is not kept in the session.
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }


    /**
     * Unlike poll, render lets a failure from loadAllRunResults propagate, so getMajorError
     * reports it with the results key.
     */
    private void handleRender(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        // don't save bean in session
        servletInfo.setSaveInSession(false);

        // Filter and cancelling are applied before loading, because loadAllRunResults reads the
        // filter.
        PlanRunResultsBean bean = (PlanRunResultsBean) servletInfo.getBean();

        // parse out the parameters from the URL
        String taskID = assertGetParam(request, "id");
        String phase = assertGetParam(request, "phase");
        String theHostFilter;
        String isFiltered = request.getParameter("isFiltered");

        if (isFiltered != null && isFiltered.equals("true")) {
            theHostFilter = assertGetParam(request, "filterHostName");
        } else {
            theHostFilter = null;
        }

        // filter is set here.  if we want to filter, we should pass in
        // the HOST NAME
        bean.setIsFilteredAndFilterHostName(theHostFilter);

        // grab and set cancelling bit if available
        String cancelling = request.getParameter("cancelling");

        if (cancelling != null && cancelling.equals("true")) {
            bean.setCancelling(true);
        }

        // load all the data -- this will throw an exception
        // if there is an error
        bean.loadAllRunResults(taskID, phase, servletInfo.getErrors());

        // hack to handle the case of live pages.  If we are rendering a
        // live page, we want to render it through the _Top and Bottom jsps,
        // thus requiring a different page for our renderer.

        // renders to Top jsp only since it does not reload the bottom frame
        if (phase.equals("preflightlive")) {
            // preflight frame
            servletInfo.setDestPage("/planPreflightTop.jsp");
        } else if (phase.equals("runlive")) {
            // run frame
            servletInfo.setDestPage("/planRunTop.jsp");
        } else {
            // normal render - mustn't be live
            servletInfo.setDestPage("/planRunHistoryResults.jsp");
        }

        // Live phases go to the _Top pages because the bottom frame is refreshed separately by
        // poll.
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Poll serves the bottom frame of the live pages. It reloads results on every call except the
     * first.
     */
    private void handlePoll(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        servletInfo.setSaveInSession(false);

        PlanRunResultsBean bean = (PlanRunResultsBean) servletInfo.getBean();

        // parse out the parameters from the URL
        String taskID = assertGetParam(request, "id");
        String phase = assertGetParam(request, "phase");
        String theHostFilter;
        String isFiltered = request.getParameter("isFiltered");

        if (isFiltered != null && isFiltered.equals("true")) {
            theHostFilter = assertGetParam(request, "filterHostName");
        } else {
            theHostFilter = null;
        }

        // filter is set here.  if we want to filter, we should pass in
        // the HOST NAME
        bean.setIsFilteredAndFilterHostName(theHostFilter);

        // Only the presence of firstTime matters; its value is ignored.
        if (request.getParameter("firstTime") == null) {
            // not first time, process all the results
            try {
                // we always call out for info regardless of completion of action
                // to make sure we don't miss anything
                bean.loadAllRunResults(taskID, phase, servletInfo.getErrors());
            } catch (UIActionException uiae) {
                // no major error here, just refresh again to make sure we don't miss chance
                // to get results
            }
        } else {
            // first time, just set taskID to make sure JSP can print it out
            bean.setTaskID(taskID);
            // On the first poll no results are loaded, so the bean keeps its initial empty step
            // arrays and 0%.
            if (Logger.isDebugEnabled(this))
                Logger.debug("First time is set, skipping processing", this);
        }

        // hack to handle the case of live pages.  If we are rendering a
        // live page, we want to render it through the _Top and Bottom jsps,
        // thus requiring a different page handler for our Poll action servlet

        if (phase.equals("preflightlive")) {
            // preflight frame
            servletInfo.setDestPage("/planPreflightBottom.jsp");
        } else {
            // run frame
            servletInfo.setDestPage("/planRunBottom.jsp");
        }

        // Every phase other than preflightlive, including history phases, goes to the run bottom
        // page.
        servletInfo.setShouldRedirect(false);
    }


    private void handleStop(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        PlanRunResultsBean bean = (PlanRunResultsBean) servletInfo.getBean();

        // Stop needs only the task ID. Phase and filter are not read.
        String taskID = assertGetParam(request, "id");

        // call stop on the execution
        bean.stopExecution(taskID);

        // redirect to the pp frame, set cancelling bit
        servletInfo.setDestPage("/PlanRunLink" + "?" + "mode" + "=" +
                                "planprogressordetails" + "&" + "id" + "=" +
                                taskID + "&" + "cancelling" + "=" + "true");

        // A redirect makes the browser reload the progress view with cancelling=true, which
        // refresh and render then pass to the bean.
        servletInfo.setShouldRedirect(true);
        servletInfo.setSaveInSession(false);
    }


}

/*
 * Controls the notification rule pages. Each request's "mode" parameter picks the handler to run
 * and the major error key reported if that handler fails. The add and edit modes build a fresh
 * NotRulesBean. Every other mode reuses the bean found in the session under the request's "id"
 * parameter, so it depends on an earlier add or edit. Save copies the form fields into the bean,
 * resolves host names to host IDs, fills metadata and persists. Saveas runs the same checks but
 * first forwards to a confirm page, where "saveconfirmed" persists under a new name and
 * "notconfirmed" returns to the details page. Each handler sets a destination page and whether to
 * redirect: success redirects to the rules list, while failure forwards back to the details or
 * confirm page.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.rule.RuleException;
import com.ellebex.rolloutexpress.event.rule.RuleMetaDataManager;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.web.hosts.HostsBean;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;

/**
 *  This servlet acts as a controller for all of the notification rules pages.
 *  Each mode is dispatched to its own sub-handler.
 */
public class NotRulesHandleAction extends UIActionServlet implements ActionModeConstants {
    /**
     * Request parameter names read by saveRequestValues; handleAdd reads only PARAM_DESC.
     */
    public static final String PARAM_DESC              = "description";
    public static final String PARAM_EVENTTYPE         = "eventType";
    public static final String PARAM_EVENTPATTERN      = "eventPattern";
    public static final String PARAM_HOSTNAMES         = "hostNames";
    public static final String PARAM_HOSTSETID         = "hostSetID";
    public static final String PARAM_SEVERITY          = "severity";
    public static final String PARAM_SEVERITYCOMPARISON = "severityComparison";
    public static final String PARAM_EMAILADDRESS      = "emailAddress";
    public static final String PARAM_TYPE_OR_SEVERITY  = "typeOrSeverity";


    /**
     * Major error keys returned per mode by getMajorError. MSG_ERROR_SAVE_INVALID_HOST is instead
     * added as a minor error once for each host name that fails to resolve.
     */
    public static final String MSG_ERROR_CREATE              = "error.noteRules.create";
    public static final String MSG_ERROR_EDIT                = "error.noteRules.edit";
    public static final String MSG_ERROR_CANCEL              = "error.noteRules.cancel";
    public static final String MSG_ERROR_SAVE_MAJOR          = "error.noteRules.save.major";
    public static final String MSG_ERROR_SAVE_INVALID_HOST   = "error.noteRules.save.invalidHost";


    /**
     * Dispatches the request to the handler for its mode.
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {
        // Mode comparisons below are exact and case-sensitive, so "Save" is an unknown mode and
        // reaches the IllegalArgumentException.
        String mode = assertGetParam(request, "mode");

        Logger.debug("Coming through NotRulesHandleAction: " + mode, this);

        if (mode.equals("add")) {
            handleAdd(request, servletInfo);
        } else if (mode.equals("edit")) {
            handleEdit(request, servletInfo);
        } else if (mode.equals("save")) {
            handleSave(request, servletInfo);
        } else if (mode.equals("saveas")) {
            handleSaveAs(request, servletInfo);
        } else if (mode.equals("cancel")) {
            handleCancel(request, servletInfo);
        } else if (mode.equals("notconfirmed")) {
            handleNotConfirmed(request, servletInfo);
        } else if (mode.equals("saveconfirmed")) {
            handleSaveAsConfirmed(request, servletInfo);
        } else {
            throw new IllegalArgumentException("Unknown mode passed to NotRulesHandleAction.");
        }
    }



    /**
     * Creates a new NotRulesBean for the add and edit modes; otherwise
     * returns the one stored in the session under the request's id.
     */
    public ServletBean createBean(HttpServletRequest request) {
        String mode = assertGetParam(request, "mode");
        NotRulesBean nrb;
        // A missing session bean for the other modes throws IllegalArgumentException rather than
        // falling back to a new bean.
        if (mode.equals("add") || mode.equals("edit")) {
            RuleMetaDataManager ruleMetaDataMgr = getApplication().getRuleMetaDataManager();
            nrb = new NotRulesBean(ruleMetaDataMgr);
        } else {
            String id = request.getParameter("id");
            nrb = (NotRulesBean)request.getSession().getAttribute(id);
            if (nrb == null) {
                throw new IllegalArgumentException("Required bean not found in session for NotRulesHandleAction.");
            }
        }
        return nrb;
    }


    public String getDefaultPage() {
        return "/notRules.jsp";
    }


    /**
     * Mirrors the dispatch in doUIAction: save, saveas and saveconfirmed share
     * MSG_ERROR_SAVE_MAJOR, and cancel and notconfirmed share MSG_ERROR_CANCEL. A mode added to
     * one chain needs a matching branch in the other, or it throws here.
     */
    public String getMajorError(HttpServletRequest inRequest) {
        String mode = assertGetParam(inRequest, "mode");

        if (mode.equals("add")) {
            return MSG_ERROR_CREATE;
        } else if (mode.equals("edit")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("save")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("saveas")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("cancel")) {
            return MSG_ERROR_CANCEL;
        } else if (mode.equals("notconfirmed")) {
            return MSG_ERROR_CANCEL;
        } else if (mode.equals("saveconfirmed")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else {
            throw new IllegalArgumentException("Unknown mode passed to NotRulesHandleAction.");
        }
    }



    ///////////////////////////////////////////////////////////
    // Protected Mode Handling Functions
    ///////////////////////////////////////////////////////////

    protected void handleSaveAsConfirmed(
        HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {
        // Only the new name is read from this request; the other rule fields were copied into the
        // session bean by handleSaveAs on the earlier request.
        NotRulesBean nrb = (NotRulesBean)servletInfo.getBean();
        String name = request.getParameter("name");
        nrb.setName(name);
        // Marks the bean new before fillMetaData and persist, as handleAdd does for a created
        // rule.
        nrb.setIsNew(true);
        nrb.fillMetaData();
        // Persist the rule; all failures here are reported as major.
        try {
            nrb.persist();
        } catch (RuleException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(re.getMessage());
            nrb.setMode("saveas");
            servletInfo.setDestPage("/notRuleConfirm.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        } catch ( AccessControlException e ) {
            // The access failure is turned into minor error text by ACExToString, not by
            // getMessage.
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(
                ACExToString(e) );
            nrb.setMode("saveas");
            servletInfo.setDestPage("/notRuleConfirm.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        servletInfo.setDestPage("/NotificationRules");
        servletInfo.setShouldRedirect(true);
    }



    protected void handleSave(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {
        NotRulesBean nrb = (NotRulesBean)servletInfo.getBean();
        // Form values must be in the bean first, because convertHostNamesToIDs reads the host
        // names back out of it.
        saveRequestValues(nrb, request);
        // every host name must resolve to a host
        if (!convertHostNamesToIDs(nrb, servletInfo.getErrors())) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            nrb.setMode("edit");
            servletInfo.setDestPage("/notRuleDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        // Runs only after setTmpHostIDs has stored a complete set of IDs.
        nrb.fillMetaData();
        // Persist the rule; all failures here are reported as major.
        try {
            nrb.persist();
        } catch (RuleException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(re.getMessage());
            nrb.setMode("edit");
            servletInfo.setDestPage("/notRuleDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }  catch ( AccessControlException e ) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(
                ACExToString(e) );
            nrb.setMode("edit");
            servletInfo.setDestPage("/notRuleDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        servletInfo.setDestPage("/NotificationRules");
        servletInfo.setShouldRedirect(true);
    }



    protected void handleSaveAs(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {
        // Validates exactly as handleSave but never persists; persistence waits for the
        // "saveconfirmed" request.
        NotRulesBean nrb = (NotRulesBean)servletInfo.getBean();
        saveRequestValues(nrb, request);
        // every host name must resolve to a host
        if (!convertHostNamesToIDs(nrb, servletInfo.getErrors())) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            nrb.setMode("edit");
            servletInfo.setDestPage("/notRuleDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        // Move them to another page so they can enter another name.
        nrb.setMode("saveas");
        servletInfo.setDestPage("/notRuleConfirm.jsp");
        servletInfo.setShouldRedirect(false);
    }



    /**
     * Leaves the bean untouched and redirects to the rules list.
     */
    protected void handleCancel( HttpServletRequest request, ServletInfo servletInfo ) {
        servletInfo.setDestPage("/NotificationRules");
        servletInfo.setShouldRedirect(true);
    }



    protected void handleNotConfirmed(HttpServletRequest request, ServletInfo servletInfo) {
        // Nothing is persisted here; the new flag is cleared and the user returns to the details
        // page in edit mode with the values entered earlier.
        NotRulesBean nrb = (NotRulesBean)servletInfo.getBean();
        nrb.setIsNew(false);
        nrb.setMode("edit");
        servletInfo.setDestPage("/notRuleDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }



    protected void handleAdd(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException  {
        NotRulesBean nrb = (NotRulesBean)servletInfo.getBean();
        // A missing name or description is passed on to createRule as null.
        String name = request.getParameter("name");
        String desc = request.getParameter(PARAM_DESC);
        nrb.createRule(name, desc);
        nrb.setIsNew(true);
        nrb.setMode("add");
        servletInfo.setDestPage("/notRuleDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }



    protected void handleEdit(HttpServletRequest request, ServletInfo servletInfo)
    throws EllebexException {
        NotRulesBean nrb = (NotRulesBean)servletInfo.getBean();
        // Unlike add, edit fails without an "id" parameter naming the rule to load.
        String id = assertGetParam(request, "id");
        nrb.loadSingleRule(id);
        nrb.setMode("edit");
        servletInfo.setDestPage("/notRuleDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }



    ///////////////////////////////////////////////////////////
    // Private Non-final Methods
    ///////////////////////////////////////////////////////////

    /**
     * Converts the host names in the bean to host IDs
     * The ID's will go in the temporary place in the bean.
     */
    private boolean convertHostNamesToIDs(NotRulesBean nrb, ServletErrors errors) {
        // hostIDs has one slot per entry. For entries a, bad and c where bad fails to resolve,
        // hostIDs ends as idA, null, idC, one minor error names bad, and the method returns false.
        String[] hosts = Util.arrayifyCommaSemiSeparated(nrb.getHostNames());
        HostID[] hostIDs = new HostID[hosts.length];
        boolean isAllValid = true;
        // The loop keeps going after a failure, so every bad name is reported in one pass instead
        // of one per submit.
        for (int i = 0; i < hosts.length; i++) {
            try {
                hostIDs[i] = HostsBean.getSummaryHostByName(hosts[i]).getID();
            } catch (EllebexException e) {
                isAllValid = false;
                Logger.debug("Couldn't convert hostName (" + hosts[i] + ")to ID", this);
                errors.addMinorErrorKey(MSG_ERROR_SAVE_INVALID_HOST, hosts[i]);
            }
        }
        // The array is stored even when some entries are null; both callers return before
        // persisting in that case.
        nrb.setTmpHostIDs(hostIDs);
        return isAllValid;
    }



    /**
     * Saves the request values into the bean.
     */
    private void saveRequestValues(NotRulesBean nrb, HttpServletRequest request)
    throws EllebexException {
        // Every field is overwritten, and a parameter missing from the form sets its field to
        // null.
        String name          = request.getParameter("name");
        String desc          = request.getParameter(PARAM_DESC);
        String eventType     = request.getParameter(PARAM_EVENTTYPE);
        String eventPattern  = request.getParameter(PARAM_EVENTPATTERN);
        String hostNames     = request.getParameter(PARAM_HOSTNAMES);
        String hostSetID     = request.getParameter(PARAM_HOSTSETID);
        String severity      = request.getParameter(PARAM_SEVERITY);
        String severityComparison = request.getParameter(PARAM_SEVERITYCOMPARISON);
        String emailAddress  = request.getParameter(PARAM_EMAILADDRESS);
        String typeOrSeverity = request.getParameter(PARAM_TYPE_OR_SEVERITY);

        nrb.setName(name);
        nrb.setDescription(desc);
        nrb.setEventType(eventType);
        nrb.setEventPattern(eventPattern);
        nrb.setHostNames(hostNames);
        nrb.setHostSetID(hostSetID);
        // The same hostSetID feeds both setters, the second deriving the host set name from the
        // ID.
        nrb.setHostSetNamefromID(hostSetID);
        nrb.setSeverity(severity);
        nrb.setSeverityComparison(severityComparison);
        nrb.setEmailAddress(emailAddress);
        nrb.setTypeOrSeverity(typeOrSeverity);
    }
}

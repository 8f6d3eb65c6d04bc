/*
 * Dispatches each popup request on its "mode" parameter to one of three handlers that show, start
 * or cancel component check-in jobs through the ResourceCheckinJobsBean held by the ServletInfo.
 * Each handler fills the bean and then stores the bean's job MultiCheckbox through
 * ServletSessionBroker under the checkbox's ID. Later requests name a session attribute in
 * "multiLocation" and read a MultiCheckbox back with getSession().getAttribute. Every handler ends
 * on the default JSP, with no redirect and without saving the bean in the session. getMajorError
 * maps the same modes to error message keys.
 */
package com.ellebex.rolloutexpress.ui.web.resources;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.ServletSessionBroker;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

public class ResourceCheckinJobsAction extends UIActionServlet implements ActionModeConstants {

    /**
     * Message keys returned by getMajorError, one per mode.
     */
    private static final String RSRC_CHECKINJOB_ERRORMSG_DISPLAY =
            "error.resources.checkinjobs.load"; //LOC

    private static final String RSRC_CHECKINJOB_ERRORMSG_CHECKIN_CURRENT =
            "error.resources.checkinjobs.load"; //LOC

    private static final String RSRC_CHECKINJOB_ERRORMSG_CANCEL_CHECKIN_JOBS =
            "error.resources.checkinjobs.load"; //LOC

    /**
     * @see UIActionServlet#doUIAction(HttpServletRequest, ServletInfo)
     */
    public void doUIAction(HttpServletRequest inRequest, ServletInfo servletInfo)
            throws EllebexException {

        // getMajorError reads mode through the same assertGetParam call, so dispatch and error
        // lookup always see the same value.
        String mode = assertGetParam(inRequest, "mode");
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through ResourceCheckinJobsAction: " + mode, this);
        }
        // Mode strings are matched case-sensitively. getMajorError repeats these three branches,
        // so a new mode must be added in both places or one of them throws
        // IllegalArgumentException.
        if (mode.equals("display")) {
            handleDisplay(servletInfo, inRequest);
        } else if (mode.equals("checkincurrent")) {
            handleCheckinCurrent(servletInfo, inRequest);
        } else if (mode.equals("cancelcheckinjobs")) {
            handleCancelCheckinJobs(servletInfo, inRequest);
        } else {
            throw new IllegalArgumentException("Invalid Mode: " + mode); //LOC
        }
    }

    private void handleDisplay(ServletInfo inServletInfo, HttpServletRequest request)
            throws EllebexException {

        // The cast holds because createBean returns a ResourceCheckinJobsBean.
        ResourceCheckinJobsBean rcjb = (ResourceCheckinJobsBean) inServletInfo.getBean();


        String jobID = request.getParameter("checkInJobIDs");
        String jobMCID = request.getParameter("multiLocation");
        String selected = request.getParameter("selected");
        // Only the presence of previousRunning matters; any value, even empty, counts as true.
        boolean running = (request.getParameter("previousRunning") != null);

        // A single checkInJobIDs value wins over the multiLocation checkbox. If neither parameter
        // is present, the bean keeps the IDs it already holds, and an empty array makes
        // generateList load the recent check-ins.
        if (jobID != null) {
            rcjb.setCheckinJobIDs(new String[]{jobID});
        } else if (jobMCID != null) {
            MultiCheckbox incoming = (MultiCheckbox) request.getSession().getAttribute(jobMCID);
            rcjb.setCheckinJobIDs(incoming.getValues());
        }


        // generateList replaces the bean's MultiCheckbox with a new one built from the loaded job
        // IDs, so the selection below has to be applied after this call or it would be lost.
        rcjb.generateList();

        rcjb.setPreviousRunning(running);

        MultiCheckbox jobsMC = rcjb.getMultiCheckbox();
        // finding the newly selected checkbox
        if (selected != null) {
            jobsMC.setSelected(selected);
        }
        ServletSessionBroker ssb = ServletSessionBroker.getBroker(request.getSession());
        // Stores the newly built checkbox so the next request can find it by ID.
        ssb.put(jobsMC.getID(), jobsMC);


        // default page
        inServletInfo.setDestPage(getDefaultPage());
        inServletInfo.setShouldRedirect(false);
        inServletInfo.setSaveInSession(false);
    }

    private void handleCheckinCurrent(ServletInfo inServletInfo,
                                      HttpServletRequest inRequest) throws EllebexException {

        ResourceCheckinJobsBean rcjb = (ResourceCheckinJobsBean) inServletInfo.getBean();


        String[] resourceIDs = null;

        //check to see if id was given as url
        String componentID = inRequest.getParameter("componentID");
        // A componentID parameter checks in just that one resource. Otherwise multiLocation and
        // selected are both required: the submitted selection is applied to the session checkbox
        // first, so getSelected returns the resource IDs chosen on this request.
        if (componentID != null) {
            resourceIDs = new String[]{componentID};
        } else {
            String resourceMCID = assertGetParam(inRequest, "multiLocation");
            String selected = assertGetParam(inRequest, "selected");

            MultiCheckbox resourceMC =
                    (MultiCheckbox) inRequest.getSession().getAttribute(resourceMCID);
            resourceMC.setSelected(selected);
            resourceIDs = resourceMC.getSelected();
        }

        // Starts jobs only for resources whose type allows it and regenerates the list.
        // getMultiCheckbox therefore returns a checkbox over the started jobs, not over the
        // resources.
        rcjb.checkInCurrent(resourceIDs);

        MultiCheckbox jobsMC = rcjb.getMultiCheckbox();
        ServletSessionBroker ssb = ServletSessionBroker.getBroker(inRequest.getSession());
        ssb.put(jobsMC.getID(), jobsMC);

        // default page
        inServletInfo.setDestPage(getDefaultPage());
        inServletInfo.setShouldRedirect(false);
        inServletInfo.setSaveInSession(false);
    }

    private void handleCancelCheckinJobs(ServletInfo servletInfo, HttpServletRequest request)
            throws EllebexException {

        ResourceCheckinJobsBean rcjb = (ResourceCheckinJobsBean) servletInfo.getBean();


        // An "id" parameter cancels one job; otherwise the selection is applied to the session
        // checkbox. multiLocation is required in both cases because the list is rebuilt from that
        // checkbox's values afterward.
        String jobID = request.getParameter("id");
        String jobsMCID = assertGetParam(request, "multiLocation");
        String selected = request.getParameter("selected");

        String[] cancelledIDs = null;

        MultiCheckbox jobsMC = (MultiCheckbox) request.getSession().getAttribute(jobsMCID);
        if (jobID != null) {
            cancelledIDs = new String[]{jobID};
        } else {
            jobsMC.setSelected(selected);

            cancelledIDs = jobsMC.getSelected();
        }
        rcjb.cancelCheckInJobs(cancelledIDs);

        // The list is rebuilt from every job in the previous checkbox, not only the cancelled
        // ones, so the page keeps showing the same jobs with their new statuses.
        rcjb.setCheckinJobIDs(jobsMC.getValues());
        rcjb.generateList();
        MultiCheckbox updatedJobsMC = rcjb.getMultiCheckbox();
        ServletSessionBroker ssb = ServletSessionBroker.getBroker(request.getSession());
        ssb.put(updatedJobsMC.getID(), updatedJobsMC);


        // default page
        servletInfo.setDestPage(getDefaultPage());
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }


    /**
     * @see com.ellebex.rolloutexpress.ui.web.ServletBeanCreator#createBean(HttpServletRequest)
     */
    public ServletBean createBean(HttpServletRequest inRequest) {
        // A new, empty bean whose job ID list is empty until a handler fills it.
        return new ResourceCheckinJobsBean();
    }

    /**
     * @see com.ellebex.rolloutexpress.ui.web.UIActionServlet#getDefaultPage()
     */
    public String getDefaultPage() {
        return "/resources/resourceCheckinJobs.jsp"; //LOC
    }

    /**
     * @see UIActionServlet#getMajorError(HttpServletRequest)
     */
    public String getMajorError(HttpServletRequest inRequest) {

        String mode = assertGetParam(inRequest, "mode");

        if (mode.equals("display")) {
            return RSRC_CHECKINJOB_ERRORMSG_DISPLAY;
        } else if (mode.equals("checkincurrent")) {
            return RSRC_CHECKINJOB_ERRORMSG_CHECKIN_CURRENT;
        } else if (mode.equals("cancelcheckinjobs")) {
            return RSRC_CHECKINJOB_ERRORMSG_CANCEL_CHECKIN_JOBS;
        } else {
            throw new IllegalArgumentException("Invalid Mode: " + mode); //LOC
        }
    }

    /**
     * Returns true for every request, so all three modes run as a popup.
     */
    protected boolean isPopup(HttpServletRequest inRequest) {
        return true;
    }

}

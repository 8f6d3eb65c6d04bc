/*
 * Serves the host pages' form submissions: doUIAction reads the mode parameter and runs one
 * handler per mode, and getMajorError maps the same mode to the message key reported when the
 * action fails. Each handler works on the HostsBean built by createBean, usually refilling it from
 * the posted form through readFromRequest, and then either forwards to a host JSP or redirects.
 * The two saving modes first check agent connection types and ports in isValidValues and then call
 * saveHost. On any failure they return to the form with errors recorded; on success
 * determineDestination picks the hosts list URL, optionally naming a host to update or prepare.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.UpdateIncompleteException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletErrors;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles all dispatches from pages associated with HostsBean
 */

public final class HostsHandleAction extends UIActionServlet implements
        ActionModeConstants {
    /**
     * Message resource keys recorded in ServletErrors; getMajorError picks one major key per mode,
     * and the save and show-parent handlers set them directly when they fail.
     */
    public static final String MSG_ERROR_CREATE = "error.hosts.create";

    public static final String MSG_ERROR_CREATE_TYPE = "error.hosts.create.type";

    public static final String MSG_ERROR_EDIT = "error.hosts.edit";

    public static final String MSG_ERROR_CANCEL = "error.hosts.cancel";

    public static final String MSG_ERROR_SAVE_MAJOR = "error.hosts.save.major";

    public static final String MSG_ERROR_SAVE_DELETED_OBJECT = "error.hosts.save.deletedObject";

    /**
     * Private keys used only by isValidValues, one for each agent kind whose connection type was
     * left at "none".
     */
    private static final String MSG_ERROR_NO_RA_CONNECTION_TYPE = "error.hosts.save.noRAconnectionType";

    private static final String MSG_ERROR_NO_LD_CONNECTION_TYPE = "error.hosts.save.noLDconnectionType";

    public static final String MSG_ERROR_SAVE_BAD_RA_PORT = "error.hosts.save.badRAPort";

    public static final String MSG_ERROR_SAVE_BAD_LD_PORT = "error.hosts.save.badLDPort";

    public static final String MSG_ERROR_HISTORY = "error.hosts.history";

    public static final String MSG_ERROR_SHOW_PARENT = "error.hosts.showParent";

    /**
     * Each bean is handed the application's notification interface; the handlers below read it
     * back with servletInfo.getBean() and cast it to HostsBean.
     */
    public ServletBean createBean(HttpServletRequest request) {
        NotificationRPCInterface notInf = getApplication()
                .getNotificationInterface();
        return new HostsBean(notInf);
    }

    /**
     * Mode strings are compared exactly and case-sensitively; any value not listed ends in an
     * IllegalArgumentException, which is unchecked and so is not declared alongside
     * EllebexException.
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
            throws EllebexException {

        String mode = assertGetParam(request, "mode");
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through HostsHandleAction: " + mode, this);
        }
        servletInfo.setSaveInSession(false); // by default, don't save the bean
        // in the session and we handle
        // it ourselves as necessary

        if (mode.equals("add")) {
            handleAdd(request, servletInfo);
        } else if (mode.equals("details")) {
            handleDetails(request, servletInfo);
        } else if (mode.equals("edit")) {
            handleEdit(request, servletInfo);
        } else if (mode.equals("history")) {
            handleHistory(request, servletInfo);
        } else if (mode.equals("view")) {
            handleView(request, servletInfo);
        } else if (mode.equals("save")) {
            handleSave(request, servletInfo);
        } else if (mode.equals("saveas")) {
            handleSaveAs(request, servletInfo);
        } else if (mode.equals("changetype")) {
            handleChangeType(request, servletInfo);
        } else if (mode.equals("cancel")) {
            handleCancel(request, servletInfo);
        } else if (mode.equals("notconfirmed")) {
            handleNotConfirmed(request, servletInfo);
        } else if (mode.equals("saveasconfirmed")) {
            handleSaveAsConfirmed(request, servletInfo);
        } else if (mode.equals("refresh")) {
            handleRefresh(request, servletInfo);
        } else if (mode.equals("showparent")) {
            handleShowParent(request, servletInfo);
        } else {
            throw new IllegalArgumentException(
                    "Unknown mode ("
                            + mode
                            + ") passed to HostsHandleAction.");
        }

    }

    /**
     * goes to error page if not redirected from servlet
     */
    public String getDefaultPage() {
        return "/hosts/hostDetails.jsp";
    }

    /**
     * returns the major error message key to add to the UIException
     */
    public String getMajorError(HttpServletRequest inRequest) {
        // Mirrors the dispatch in doUIAction and throws the same IllegalArgumentException for an
        // unlisted mode. Modes that only load or redisplay a host (details, edit, view,
        // changetype, refresh) share the edit key, and both save paths share the major save key.
        String mode = assertGetParam(inRequest, "mode");
        if (mode.equals("add")) {
            return MSG_ERROR_CREATE;
        } else if (mode.equals("details")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("edit")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("history")) {
            return MSG_ERROR_HISTORY;
        } else if (mode.equals("view")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("save")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("saveas")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("changetype")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("cancel")) {
            return MSG_ERROR_CANCEL;
        } else if (mode.equals("notconfirmed")) {
            return MSG_ERROR_CANCEL;
        } else if (mode.equals("saveconfirmed")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("saveasconfirmed")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("refresh")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("showparent")) {
            return MSG_ERROR_SHOW_PARENT;
        } else {
            throw new IllegalArgumentException(
                    "Unknown mode ("
                            + mode
                            + ") passed to HostsHandleAction.");
        }
    }

    /**
     * Reads the fields with getParameter rather than assertGetParam, so name and description may
     * arrive as null. The typeID parameter must be present, because equals is called on it.
     */
    private void handleAdd(HttpServletRequest request, ServletInfo servletInfo)
            throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();

        String name = request.getParameter("name");
        String typeID = request.getParameter("typeID");
        String description = request.getParameter("description");

        // "---" is the form's no-selection choice; it is replaced by the system default host type
        // ID so that createHost always receives a real type.
        if (typeID.equals("---")) {
            typeID = SystemPluginConstants.getInstance().DEFAULT_HOST_TYPE_ID
                    .toString();
        }

        hb.createHost(name, description, typeID);

        // Runs after createHost so the permission lookaheads are loaded for the newly created host
        // before the edit page renders.
        hb.loadPermissionLookaheads();

        servletInfo
                .setDestPage("/hosts/hostEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handleDetails(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();

        // The mode is set before fetchHost, whereas handleView sets it after; either way the page
        // sees the mode together with the fetched host.
        hb.setMode("details");
        String id = assertGetParam(request, "id");
        hb.fetchHost(id);

        servletInfo
                .setDestPage("/hosts/hostDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handleEdit(HttpServletRequest request, ServletInfo servletInfo)
            throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();

        String id = assertGetParam(request, "id");
        hb.fetchHost(id);

        servletInfo
                .setDestPage("/hosts/hostEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handleHistory(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();

        String id = assertGetParam(request, "id");
        hb.fetchHost(id);
        // fetchHostHistoryInfo is called after fetchHost, so the history is loaded for the host
        // just fetched by this id.
        hb.fetchHostHistoryInfo();

        servletInfo
                .setDestPage("/hosts/hostHistory.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handleView(HttpServletRequest request, ServletInfo servletInfo)
            throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();

        String id = assertGetParam(request, "id");
        hb.fetchHost(id);

        hb.setMode("view");
        servletInfo
                .setDestPage("/hosts/hostConfirm.jsp");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Forwards rather than redirects on every failure, so the bean's posted values and the
     * recorded errors reach the edit page in the same request. Only a successful save redirects.
     */
    private void handleSave(HttpServletRequest request, ServletInfo servletInfo)
            throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();
        // The bean is refilled from the form before validation, so the checks and saveHost both
        // see exactly what the user submitted, including the update counts.
        readFromRequest(request, hb);

        // isValidValues records one minor error per failed check, and the major key is added here
        // so the page shows a heading above them.
        if (!isValidValues(hb, servletInfo.getErrors())) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            hb.setMode("edit");
            servletInfo
                    .setDestPage("/hosts/hostEdit.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }

        try {
            hb.saveHost();
        } catch (UpdateIncompleteException uie) {
            servletInfo.getErrors().addMinorError(uie);
            hb.setMode("edit");
            servletInfo
                    .setDestPage("/hosts/hostEdit.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        } catch (EllebexException ex) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(ex.getMessage());
            hb.setMode("edit");
            servletInfo
                    .setDestPage("/hosts/hostEdit.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        } catch (AccessControlException e) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(ACExToString(e));
            hb.setMode("edit");
            servletInfo
                    .setDestPage("/hosts/hostEdit.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }

        // A redirect after a successful save means that reloading the resulting page does not
        // resubmit the form.
        String dest = determineDestination(hb);
        servletInfo.setDestPage(dest);
        servletInfo.setShouldRedirect(true);
    }

    /**
     * Nothing is saved here. The form is captured and shown on the confirm page as a new host.
     */
    private void handleSaveAs(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();
        readFromRequest(request, hb);

        // Overwrites the previousIsNew value that readFromRequest set from the checkbox, keeping
        // the form's current isNew flag. For example, editing an existing host posts isNew=false,
        // so previousIsNew becomes false while isNew becomes true; handleNotConfirmed can then
        // restore false.
        hb.setPreviousIsNew(assertGetParam(request, "isNew").equals("true"));
        hb.setIsNew(true);
        servletInfo
                .setDestPage("/hosts/hostConfirm.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handleChangeType(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();
        // A type change only re-reads the form. readFromRequest ends with updateHostTypeInfo,
        // which fills in the attribute descriptors for the newly chosen type before the edit page
        // is shown again.
        readFromRequest(request, hb);

        hb.setMode("edit");
        servletInfo
                .setDestPage("/hosts/hostEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * No bean state is read or kept; the browser is just redirected to the hosts list.
     */
    private void handleCancel(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        servletInfo.setDestPage("/Hosts");
        servletInfo.setShouldRedirect(true);
    }

    private void handleNotConfirmed(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();
        readFromRequest(request, hb);

        hb.setMode("edit");
        // Undoes handleSaveAs by restoring isNew from previousIsNew. At this point previousIsNew
        // comes from whether the previousIsNew field was posted at all, not from its value.
        hb.setIsNew(hb.getPreviousIsNew());

        servletInfo
                .setDestPage("/hosts/hostEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Follows the same steps as handleSave, but on failure it returns to the confirm page with
     * mode "saveas". It has no separate branch for UpdateIncompleteException, so that case is
     * handled as an EllebexException.
     */
    private void handleSaveAsConfirmed(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {

        HostsBean hb = (HostsBean) servletInfo.getBean();

        readFromRequest(request, hb);

        if (!isValidValues(hb, servletInfo.getErrors())) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            hb.setMode("saveas");
            servletInfo
                    .setDestPage("/hosts/hostConfirm.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }

        try {
            hb.saveHost();
        } catch (EllebexException ex) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(ex.getMessage());
            hb.setMode("saveas");
            servletInfo
                    .setDestPage("/hosts/hostConfirm.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        } catch (AccessControlException e) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(ACExToString(e));
            hb.setMode("saveas");
            servletInfo
                    .setDestPage("/hosts/hostConfirm.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }

        String dest = determineDestination(hb);
        servletInfo.setDestPage(dest);
        servletInfo.setShouldRedirect(true);
    }

    private void handleRefresh(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();

        // Re-reading the form also re-runs the fetches inside readFromRequest (hosts with parent
        // apps, children, host sets and type info), so the edit page shows current lookups
        // alongside the user's unsaved input.
        readFromRequest(request, hb);

        hb.setMode("edit");
        servletInfo
                .setDestPage("/hosts/hostEdit.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handleShowParent(HttpServletRequest request,
            ServletInfo servletInfo) throws EllebexException {
        HostsBean hb = (HostsBean) servletInfo.getBean();

        readFromRequest(request, hb);

        // Looks the parent up by the name typed in the form, not by a stored ID, and uses the
        // found host's ID to build the redirect.
        String newID = "";
        try {
            newID = HostsBean.getSummaryHostByName(hb.getParentHostName())
                    .getID().toString();
        } catch (EllebexException ex) {
            // A failed lookup stays on the details page of the current host with the show-parent
            // error, instead of redirecting.
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SHOW_PARENT);
            servletInfo.getErrors().addMinorError(ex.getMessage());
            hb.setMode("details");
            servletInfo
                    .setDestPage("/hosts/hostDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }

        // Redirects to the details servlet so the parent host is fetched fresh. For example, a
        // parent with ID 42 gives /HostDetails?mode=details&id=42.
        servletInfo.setDestPage("/HostDetails?mode="
                + "details" + "&id=" + newID);
        servletInfo.setShouldRedirect(true);
    }

    /**
     * Copies every posted host field into the bean. Checkbox-style fields become true only when
     * the parameter is present, whatever its value. Boolean fields built with new Boolean(String)
     * are true only for "true", ignoring case, and false for null or any other text.
     */
    private void readFromRequest(HttpServletRequest request, HostsBean hb)
            throws EllebexException {
        hb.setName(assertGetParam(request, "name"));
        hb.setDescription(assertGetParam(request, "description"));
        hb.setID(assertGetParam(request, "id"));
        hb.setIsNew(assertGetParam(request, "isNew").equals("true"));
        // An unchecked checkbox is not posted at all, so presence alone is the flag.
        hb.setPreviousIsNew(request.getParameter("previousIsNew") != null);
        hb.setIsHidden(request.getParameter("isHidden") != null);
        // A non-numeric update count throws NumberFormatException, which is unchecked and escapes
        // the EllebexException handling of the callers.
        hb.setUpdateCount(Integer.parseInt(assertGetParam(request,
                "updateCount")));
        hb.setMode(assertGetParam(request, "mode"));
        hb.setHostPhysicality(assertGetParam(request, "hostPhysicality"));
        hb.setParentHostName(assertGetParam(request, "parentHostName"));
        hb.setPrepareHost(request.getParameter("prepareHost") != null);
        hb.setOSName(assertGetParam(request, "OSName"));
        hb.setOSVersion(assertGetParam(request, "OSVersion"));
        hb.setOSArchitecture(assertGetParam(request, "OSArchitecture"));
        hb.setLastPrepared(assertGetParam(request, "lastPrepared"));
        hb.setHasExecuteOnSystemFolder(new Boolean(request
                .getParameter("hasExecuteOnSystemFolder")));
        hb.setHasWriteOnHosts(new Boolean(request.getParameter("hasWriteOnHosts")));
        hb.setInstalledComponentID(request.getParameter("installedComponentID"));
        hb.setComponentName(request.getParameter("componentName"));
        hb.setIsMS(assertGetParam(request, "isMasterServer").equals("true"));
        hb.setMasterServerIPAddress(assertGetParam(request,
                "masterServerIPAddress"));
        hb.setMasterServerPort(assertGetParam(request, "masterServerPort"));
        hb.setIsLD(request.getParameter("isLocalDistributor") != null);
        hb.setLocalDistributorAppID(assertGetParam(request, "localDistributorID"));
        hb.setLocalDistributorConnectionType(assertGetParam(request,
                "localDistributorConnectionType"));
        hb.setLocalDistributorIPAddress(assertGetParam(request,
                "localDistributorIPAddress"));
        hb.setLocalDistributorParentType(assertGetParam(request,
                "localDistributorParentType"));
        hb.setLocalDistributorParentHost(assertGetParam(request,
                "localDistributorParentHost"));
        hb.setLocalDistributorParams(assertGetParam(request,
                "localDistributorParams"));
        hb.setLocalDistributorPort(assertGetParam(request, "localDistributorPort"));

        // The local distributor and remote agent keep their own update counts, alongside the
        // host's own count read above.
        hb.setLDUpdateCount(Integer.parseInt(assertGetParam(request,
                "localDistributorUpdateCount")));

        hb.setIsRA(request.getParameter("isRemoteAgent") != null);
        hb.setRemoteAgentAppID(assertGetParam(request, "remoteAgentID"));
        hb
                .setRemoteAgentConnectionType(assertGetParam(request,
                        "remoteAgentConnectionType"));
        hb.setRemoteAgentIPAddress(assertGetParam(request, "remoteAgentIPAddress"));
        hb
                .setRemoteAgentParentType(assertGetParam(request,
                        "remoteAgentParentType"));
        hb.setRemoteAgentParentHost(assertGetParam(request, "remoteAgentParentHost"));
        hb.setRemoteAgentParams(assertGetParam(request, "remoteAgentParams"));
        hb.setRemoteAgentPort(assertGetParam(request, "remoteAgentPort"));

        hb.setRAUpdateCount(Integer.parseInt(assertGetParam(request,
                "remoteAgentUpdateCount")));

        // Lookups are fetched only after the plain fields are set. fetchChildrenInfo is given the
        // id straight from the request rather than from the bean.
        hb.fetchHostsWithParentApps();

        hb.fetchChildrenInfo(assertGetParam(request, "id"));
        String[] newHostSetIDs = Util
                .arrayifyCommaSeparated(assertGetParam(request, "newHostSetIDs"));
        // When arrayifyCommaSeparated yields null, the bean keeps whatever host-set IDs it already
        // had and updateHostSetInfo is skipped.
        if (newHostSetIDs != null) {
            hb.setHostSetIDs(newHostSetIDs);
            hb.updateHostSetInfo();
        }

        // The type is set before the attribute arrays, and updateHostTypeInfo runs last, so
        // descriptors are matched against the type chosen on this submission.
        hb.setTypeID(assertGetParam(request, "typeID"));

        int i = 0;
        Vector names = new Vector();
        Vector highlights = new Vector();
        Vector values = new Vector();
        String name;
        // Attributes are numbered from 0 and read until the first missing attrnameN, so a gap ends
        // the list. For example, if attrname0, attrname1 and attrname3 are posted, only two
        // attributes are read. Each name must have a matching attrvalueN.
        while ((name = request.getParameter("attrname" + i)) != null) {
            boolean highlight = (request
                    .getParameter("attrHighlights" + i) != null);
            String value = assertGetParam(request, "attrvalue" + i);
            names.add(name);
            highlights.add(new Boolean(highlight));
            values.add(value);
            i++;
        }
        // The three vectors grow together, one entry per index, so names, highlights and values
        // stay aligned. The Boolean objects are unboxed into the primitive array that the bean
        // expects.
        Boolean[] boolObjs = (Boolean[]) highlights.toArray(new Boolean[0]);
        boolean[] attrHighlights = new boolean[boolObjs.length];
        for (i = 0; i < boolObjs.length; i++) {
            attrHighlights[i] = boolObjs[i].booleanValue();
        }
        hb.setAttrNames((String[]) names.toArray(new String[0]));
        hb.setAttrHighlights(attrHighlights);
        hb.setAttrValues((String[]) values.toArray(new String[0]));
        // now the host type variables are set, get their descriptors
        // (and default values if new value was null)
        hb.updateHostTypeInfo();
    }

    /**
     * Checks run only for hosts whose physicality is exactly "physical"; any other value passes
     * unchecked. The checks do not stop at the first failure, so every problem is recorded in one
     * pass. For example, a local distributor with connection type "none" and port "abc" gets both
     * the connection-type error and the bad-port error.
     */
    private boolean isValidValues(HostsBean hb, ServletErrors errors) {
        boolean isAllValid = true;
        if (hb.getHostPhysicality().equals("physical")) {
            // check for LD
            if (hb.getIsLocalDistributor()) {
                if (hb.getLocalDistributorConnectionType()
                        .equals("none")) {
                    errors.addMinorErrorKey(MSG_ERROR_NO_LD_CONNECTION_TYPE);
                    isAllValid = false;
                }
                try {
                    // A port that is not an integer fails in parseInt and is reported the same way
                    // as one that validatePort rejects (HostDBException) for the chosen connection
                    // type.
                    int port = Integer.parseInt(hb.getLocalDistributorPort());
                    String ct = hb.getLocalDistributorConnectionType();
                    AppInstance.validatePort(port, hb
                            .getStringAsConnectionType(ct));
                } catch (NumberFormatException e) {
                    errors.addMinorErrorKey(MSG_ERROR_SAVE_BAD_LD_PORT);
                    isAllValid = false;
                } catch (HostDBException e) {
                    errors.addMinorErrorKey(MSG_ERROR_SAVE_BAD_LD_PORT);
                    isAllValid = false;
                }
            }

            // check for RA
            if (hb.getIsRemoteAgent()) {
                if (hb.getRemoteAgentConnectionType()
                        .equals("none")) {
                    errors.addMinorErrorKey(MSG_ERROR_NO_RA_CONNECTION_TYPE);
                    isAllValid = false;
                }
                try {
                    int port = Integer.parseInt(hb.getRemoteAgentPort());
                    String ct = hb.getRemoteAgentConnectionType();
                    AppInstance.validatePort(port, hb
                            .getStringAsConnectionType(ct));
                } catch (NumberFormatException e) {
                    errors.addMinorErrorKey(MSG_ERROR_SAVE_BAD_RA_PORT);
                    isAllValid = false;
                } catch (HostDBException e) {
                    errors.addMinorErrorKey(MSG_ERROR_SAVE_BAD_RA_PORT);
                    isAllValid = false;
                }
            }
        }
        return isAllValid;
    }

    /**
     * The base destination is the hosts list, and a query parameter is added only when prepareHost
     * is set. Update takes priority over prepare. For example, with prepareHost set, a remote
     * agent, and needsUpgrade true for its ID, the result is /Hosts?singleUpdateHostID=<id>. With
     * no upgrade needed it is /Hosts?singlePrepareHostID=<id>. A host that is only a local
     * distributor and needs no upgrade gets plain /Hosts.
     */
    private String determineDestination(HostsBean hb) throws EllebexException {
        String dest = "/Hosts";

        NodeManagementServices nms = getApplication().getNodeManagementServices();

        if (hb.getPrepareHost()) {
            try {
                // Both IDs are built whatever the agent flags say, but the && checks call
                // needsUpgrade only for the agent kinds this host actually has.
                AppInstanceID raID = new AppInstanceID(hb.getRemoteAgentAppID());
                AppInstanceID ldID = new AppInstanceID(hb.getLocalDistributorAppID());
                if ((hb.getIsRemoteAgent() && nms.needsUpgrade(raID))
                        || (hb.getIsLocalDistributor() && nms.needsUpgrade(ldID))) {
                    dest += "?" + "singleUpdateHostID"
                            + "=" + hb.getID();
                    return dest; // update/prep host panel is first to display
                }
            } catch (EllebexException re) {
                // if error, it probably wasn't an update or prep host, not sure
                // what to do here yet.
            }
            // Preparing is offered only for a remote agent; a host that is only a local
            // distributor gets no prepare parameter.
            if (hb.getIsRemoteAgent()) {
                dest += "?" + "singlePrepareHostID"
                        + "=" + hb.getID();
            }
        }

        return dest;
    }

}

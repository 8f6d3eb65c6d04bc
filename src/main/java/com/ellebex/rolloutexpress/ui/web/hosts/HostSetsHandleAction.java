package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletErrors;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles the events coming from the Host Sets JSP's.  All of the
 * events related to Host Sets go through this Action.
 */

public class HostSetsHandleAction
    extends UIActionServlet
    implements ActionModeConstants
{

//
// Public Constants
//

    public static final String MSG_ERROR_CREATE =
        "error.hostSets.create";
    public static final String MSG_ERROR_EDIT =
        "error.hostSets.edit";
    public static final String MSG_ERROR_CANCEL =
        "error.hostSets.cancel";
    public static final String MSG_ERROR_REMOVE =
        "error.hostSets.remove";
    public static final String MSG_ERROR_SAVE_MAJOR =
        "error.hostSets.save.major";
    public static final String MSG_ERROR_ADD_MEMBER =
        "error.hostSets.addMember";
    public static final String MSG_ERROR_ADD_MEMBER_INVALID_HOST =
        "error.hostSets.addMember.invalidHost";
    public static final String MSG_ERROR_ADD_MEMBER_NO_HOST =
        "error.hostSets.addMember.noHost";
    public static final String MSG_ERROR_ADD_MEMBER_NO_HOSTSET =
        "error.hostSets.addMember.noHostSet";
    public static final String MSG_ERROR_ADD_MEMBER_NO_HOSTSEARCH =
        "error.hostSets.addMember.noHostSearch";
    public static final String MSG_ERROR_ADD_MEMBER_HOST_EXISTS =
        "error.hostSets.addMember.hostExists";
    public static final String MSG_ERROR_ADD_MEMBER_HOSTSET_EXISTS =
        "error.hostSets.addMember.hostSetExists";
    public static final String MSG_ERROR_ADD_MEMBER_HOSTSEARCH_EXISTS =
        "error.hostSets.addMember.hostSearchExists";
    public static final String MSG_ERROR_CHANGE_MEMBER =
        "error.hostSets.changeMember";


//
// Public Methods
//

    /**
     * Grab the mode from the parameters, then call the appropriate
     * sub-handler method based on what the value of that mode is.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException.
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        String mode = assertGetParam(request, "mode");
        Logger.debug("Coming through HostSetsHandleAction: " + mode, this);
        if (mode.equals("add"))
        {
            handleAdd(request, servletInfo);
        }
        else if (mode.equals("edit"))
        {
            handleEdit(request, servletInfo);
        }
        else if (mode.equals("addmember"))
        {
            handleAddMember(request, servletInfo);
        }
        else if (mode.equals("cancel"))
        {
            handleCancel(request, servletInfo);
        }
        else if (mode.equals("viewmember"))
        {
            handleViewMember(request, servletInfo);
        }
        else if (mode.equals("refresh"))
        {
            handleRefresh(request, servletInfo);
        }
        else if (mode.equals("removemember"))
        {
            handleRemoveMember(request, servletInfo);
        }
        else if (mode.equals("save"))
        {
            handleSave(request, servletInfo);
        }
        else if (mode.equals("saveas"))
        {
            handleSaveAs(request, servletInfo);
        }
        else if (mode.equals("saveconfirmed"))
        {
            handleSaveAsConfirmed(request, servletInfo);
        }
        else if (mode.equals("notconfirmed"))
        {
            handleNotConfirmed(request, servletInfo);
        }
        else
        {
            throw new IllegalArgumentException("Unknown mode passed to HostSetsHandleAction.");
        }
    }


    /**
     * Creates the instance of the Java Bean used by the HostSets
     * JSP's.
     *
     * @return A fresh HostSetsBean
     */
    public ServletBean createBean(HttpServletRequest request)
    {
        return new HostSetsBean();
    }


    /**
     * Returns the correct error message, based on the <code>mode</code>
     * parameter.
     *
     * @param inRequest The incoming HTTP request object.
     *
     * @return The appropriate error message resource key.
     */
    public String getMajorError(HttpServletRequest inRequest)
    {
        String mode = assertGetParam(inRequest, "mode");
        if (mode.equals("add"))
        {
            return MSG_ERROR_CREATE;
        }
        else if (mode.equals("edit"))
        {
            return MSG_ERROR_EDIT;
        }
        else if (mode.equals("addmember"))
        {
            return MSG_ERROR_ADD_MEMBER;
        }
        else if (mode.equals("cancel"))
        {
            return MSG_ERROR_CANCEL;
        }
        else if (mode.equals("viewmember"))
        {
            return MSG_ERROR_EDIT;
        }
        else if (mode.equals("refresh"))
        {
            return MSG_ERROR_EDIT;
        }
        else if (mode.equals("removemember"))
        {
            return MSG_ERROR_REMOVE;
        }
        else if (mode.equals("save"))
        {
            return MSG_ERROR_SAVE_MAJOR;
        }
        else if (mode.equals("saveas"))
        {
            return MSG_ERROR_SAVE_MAJOR;
        }
        else if (mode.equals("saveconfirmed"))
        {
            return MSG_ERROR_SAVE_MAJOR;
        }
        else if (mode.equals("notconfirmed"))
        {
            return MSG_ERROR_CANCEL;
        }
        else
        {
            throw new IllegalArgumentException("Unknown mode passed to HostSetsHandleAction.");
        }
    }

    /** overrided to return the correct page. */
    public String getDefaultPage()
    {
        return "/hosts/hostSetDetails.jsp";
    }

    /**
     * Handles the SAVECONFIRMED mode.  Saves the Host Set after the user
     * has confirmed it; on failure returns to the confirm page.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException.
     */
    protected void handleSaveAsConfirmed(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        loadRequestParameters(request, hsb);
        hsb.generateMemberHosts();
        try
        {
            hsb.persist();
        }
        catch(PersistenceManagerException e)
        {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(e.getMessage());
            hsb.setMode("saveas");
            servletInfo.setDestPage("/hosts/hostSetConfirm.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        catch(AccessControlException e)
        {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(ACExToString(e));
            hsb.setMode("saveas");
            servletInfo.setDestPage("/hosts/hostSetConfirm.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        servletInfo.setDestPage("/HostSets");
        servletInfo.setShouldRedirect(true);
    }


    /**
     * Handles the SAVE mode.  Simply calls persist on the local Host Set bean.
     * Returns to the list-oriented view of the Host Sets.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException.
     */
    protected void handleSave(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        loadRequestParameters(request, hsb);
        hsb.generateMemberHosts();
        try
        {
            hsb.persist();
        }
        catch(PersistenceManagerException e)
        {
            /* go back to edit mode. */
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(e.getMessage());
            hsb.setMode("edit");
            servletInfo.setDestPage("/hosts/hostSetDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        catch(AccessControlException e)
        {
            /* go back to edit mode. */
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorError(ACExToString(e));
            hsb.setMode("edit");
            servletInfo.setDestPage("/hosts/hostSetDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        servletInfo.setDestPage("/HostSets");
        servletInfo.setShouldRedirect(true);
    }


    /**
     * Handles the SAVEAS mode.  Marks the Host Set as new and shows
     * the confirm page.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException.
     */
    protected void handleSaveAs(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        loadRequestParameters(request, hsb);
        hsb.generateMemberHosts();
        hsb.setIsNew(true);
        servletInfo.setDestPage("/hosts/hostSetConfirm.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Handles the REMOVEMEMBER mode.  Removes a member from this Host Set.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException
     */
    protected void handleRemoveMember(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        loadRequestParameters(request, hsb);
        String idxStr = assertGetParam(request, "editIndex");
        int index = Integer.parseInt(idxStr);
        hsb.removeMember(index);
        hsb.generateMemberHosts();
        servletInfo.setDestPage("/hosts/hostSetDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Handles the VIEWMEMBER mode.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException
     */
    protected void handleViewMember(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        loadRequestParameters(request, hsb);
        String idxStr = assertGetParam(request, "editIndex");
        int index = Integer.parseInt(idxStr);
        hsb.loadHighlightedMemberHosts(index);
        hsb.generateMemberHosts();
        servletInfo.setDestPage("/hosts/hostSetDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Handles the REFRESH mode.  Mainly, this reloads all of the various arrays.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException
     */
    protected void handleRefresh(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        loadRequestParameters(request, hsb);
        hsb.loadHostSetsAndSearchesArrays();
        hsb.generateMemberHosts();
        servletInfo.setDestPage("/hosts/hostSetDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Handles the ADDMEMBER mode.  Adds a new member to this host set.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException
     */
    protected void handleAddMember(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        loadRequestParameters(request, hsb);
        String memberType = assertGetParam(request, "newMemberType");

        String memberName = null;
        String memberID = null;
        if (memberType.equals("host"))
        {
            memberName = assertGetParam(request, "newHostValue");
        }
        else if (memberType.equals("host set"))
        {
            memberID = request.getParameter("newHostSetValue");
        }
        else
        {
            memberID = request.getParameter("newHostSearchValue");
        }
        addNewMembers(hsb, servletInfo.getErrors(),
                      memberName, memberID, memberType);

        hsb.generateMemberHosts();
        servletInfo.setDestPage("/hosts/hostSetDetails.jsp");
        servletInfo.setShouldRedirect(false);
        return;
    }


    /**
     * Handles the CANCEL mode.  Really doesn't do anything but return to the list-oriented
     * view associated with Host Sets.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     */
    protected void handleCancel(HttpServletRequest request, ServletInfo servletInfo)
    {
        // No actual "cancel" work to do, let the servlet fall through
        // after this.
        servletInfo.setDestPage("/HostSets");
        servletInfo.setShouldRedirect(true);
    }


    /**
     * Handles the NOTCONFIRMED mode.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException
     */
    protected void handleNotConfirmed(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        loadRequestParameters(request, hsb);
        hsb.generateMemberHosts();
        hsb.setMode("edit");
        hsb.setIsNew(false);
        servletInfo.setDestPage("/hosts/hostSetDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Handles the ADD mode.  Really just creates a new Host Set.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException
     */
    protected void handleAdd(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        String name = request.getParameter("name");
        String description = request.getParameter("description");
        hsb.createHostSet(name, description);
        hsb.setMode("add");
        hsb.loadHostSetsAndSearchesArrays();
        hsb.loadPermissionLookaheads(null);
        servletInfo.setDestPage("/hosts/hostSetDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Handles the EDIT mode.
     *
     * @param request The HTTP request object
     * @param servletInfo The ServletInfo for this request-response cycle.
     *
     * @throws EllebexException
     */
    protected void handleEdit(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        HostSetsBean hsb = (HostSetsBean)servletInfo.getBean();
        String id = request.getParameter("id");
        hsb.loadSingleHostSet(id);
        hsb.loadHostSetsAndSearchesArrays();
        hsb.setMode("edit");
        servletInfo.setDestPage("/hosts/hostSetDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


//
// Private Methods
//

    /**
     * Loads a bunch of parameters from the request.
     *
     * @param request The HTTP request object
     * @param hsb  The Host Set Bean to set the parameters in
     *
     * @throws EllebexException.
     */
    private void loadRequestParameters(HttpServletRequest request, HostSetsBean hsb)
        throws EllebexException 
    {
        hsb.setName(assertGetParam(request, "name"));
        hsb.setDescription(assertGetParam(request, "description"));
        hsb.setPluginID(request.getParameter("pluginID"));
        hsb.setPluginName(request.getParameter("pluginName"));
        hsb.setWriteOnPlugin(request.getParameter("writeOnPlugin") != null);
        hsb.setHasWriteOnHostSets(request.getParameter("hasWriteOnHostSets") != null);
        hsb.setID(assertGetParam(request, "id"));
        hsb.setIsNew("true".equals(assertGetParam(request, "isNew")));
        hsb.setIsHidden(request.getParameter("isHidden") != null);
        hsb.setMode(assertGetParam(request, "mode"));
        hsb.setUpdateCount(Integer.parseInt(assertGetParam(request, "updateCount")));

        hsb.setNewMemberHostName(request.getParameter("newHostValue"));
        hsb.setNewMemberHostSetID(request.getParameter("newHostSetValue"));
        hsb.setNewMemberHostSearchID(request.getParameter("newHostSearchValue"));

        int i = 0;
        String name;
        String id;
        String type;
        Vector names = new Vector();
        Vector ids = new Vector();
        Vector types = new Vector();
        while ((name = request.getParameter("membername" + i)) != null)
        {
            id = assertGetParam(request, "memberid" + i);
            type = assertGetParam(request, "membertype" + i);
            names.add(name);
            ids.add(id);
            types.add(type);

            i++;
        }
        hsb.setMemberNames(names);
        hsb.setMemberIDs(ids);
        hsb.setMemberTypes(types);
        hsb.loadHostSetsAndSearchesArrays();
    }

    // Adds the new member(s) of the given type, recording an error for
    // blank, unknown or duplicate entries.  Returns whether anything was added.
    private boolean addNewMembers(HostSetsBean hsb, ServletErrors errors,
                                  String newMemberName, String newMemberID,
                                  String newMemberType)
    {
        boolean isAllValid = true;
        boolean memberAdded = false;

        if (newMemberType.equals("host"))
        {
            if (newMemberName != null &&
                !newMemberName.equals(""))
            {
                String[] hosts = Util.arrayifyCommaSemiSeparated(newMemberName);
                for (int i = 0; i < hosts.length; i++)
                {
                    SummaryHost tmpHost;
                    try
                    {
                        tmpHost = HostsBean.getSummaryHostByName(hosts[i]);// need to get the tmpHost ID
                        if (!Arrays.asList(hsb.getMemberIDs()).contains(tmpHost.getID().toString()))
                        {
                            hsb.addMember(newMemberType,
                                          tmpHost.getID().toString(),
                                          hosts[i]);
                            memberAdded = true;
                        }
                        else  /* it exists! */
                        {
                            errors.addMinorErrorKey(MSG_ERROR_ADD_MEMBER_HOST_EXISTS, hosts[i]);
                            isAllValid = false;
                        }
                    }
                    catch (EllebexException e)
                    {
                        // if the host names aren't in the hostDB, they aren't valid hosts
                        Logger.debug("Couldn't find hostName (" +
                                     hosts[i] +
                                     ") in hostDB", this);
                        errors.addMinorErrorKey(MSG_ERROR_ADD_MEMBER_INVALID_HOST, hosts[i]);
                        isAllValid = false;
                    }
                }
            }
            else  /* you have to type something in if you're gonna add a new member */
            {
                errors.addMinorErrorKey(MSG_ERROR_ADD_MEMBER_NO_HOST);
                isAllValid = false;
            }
        }
        else if (newMemberType.equals("host search"))
        {
            if (newMemberID == null)
            {
                errors.addMinorErrorKey(MSG_ERROR_ADD_MEMBER_NO_HOSTSEARCH);
                isAllValid = false;
            }
            else if (Arrays.asList(hsb.getMemberIDs()).contains(newMemberID))
            {
                errors.addMinorErrorKey(MSG_ERROR_ADD_MEMBER_HOSTSEARCH_EXISTS,
                                        translate(newMemberID, hsb.getHostSearchIDs(), hsb.getHostSearchNames()));
                isAllValid = false;
            }
            else
            {
                hsb.addMember(newMemberType,
                              newMemberID,
                              translate(newMemberID, hsb.getHostSearchIDs(), hsb.getHostSearchNames()));
                memberAdded = true;
            }
        }
        else if (newMemberType.equals("host set"))
        {
            if (newMemberID == null)
            {
                errors.addMinorErrorKey(MSG_ERROR_ADD_MEMBER_NO_HOSTSET);
                isAllValid = false;
            }
            else if (Arrays.asList(hsb.getMemberIDs()).contains(newMemberID))
            {
                errors.addMinorErrorKey(MSG_ERROR_ADD_MEMBER_HOSTSET_EXISTS,
                                        translate(newMemberID, hsb.getHostSetIDs(), hsb.getHostSetNames()));
                isAllValid = false;
            }
            else
            {
                hsb.addMember(newMemberType,
                              newMemberID,
                              translate(newMemberID, hsb.getHostSetIDs(), hsb.getHostSetNames()));
                memberAdded = true;
            }
        }
        else
        {
            isAllValid = false;
        }
        if (isAllValid)
        {
            hsb.setNewMemberHostName("");
            hsb.setNewMemberHostSetID("");
            hsb.setNewMemberHostSearchID("");
        }
        else
        {
            errors.setMajorErrorKey(MSG_ERROR_ADD_MEMBER);
        }
        return memberAdded;
    }

    // translate helper function
    // given id, return value at corresponding index of another list
    private String translate(String id, String[] allIDs, String[] allNames)
    {
        // loop through allIDs to find matching id
        for (int i = 0; i < allIDs.length; i++)
        {
            if (allIDs[i].equals(id))
            {
                if (i < allNames.length)
                {
                    if (allNames[i] != null)
                    {
                        return allNames[i];
                    }
                    else
                    {
                        return "";
                    }
                }
                else
                {
                    return "";
                }
            }
        }
        return ""; // no matching id, so the name is blank
    }

}

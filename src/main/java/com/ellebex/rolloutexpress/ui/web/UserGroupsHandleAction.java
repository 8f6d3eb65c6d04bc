/*
 * Handles form actions for the user group detail and confirm pages, routing on the required "mode"
 * request parameter. createBean builds a fresh UserGroupsBean for add, edit and delete, and
 * otherwise fetches the bean kept in the HTTP session under the "id" parameter. doUIAction then
 * dispatches to a handler that updates that bean from form fields and chooses the next page and
 * whether to redirect. Most handlers first copy the name, description and permission checkboxes
 * into the bean, so in-progress edits survive each round trip. Saves redirect to /UserGroups on
 * success and forward back with error keys on failure, and getMajorError maps the same modes to
 * message keys.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotFoundQueryException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.MultiGroupQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;

public class UserGroupsHandleAction 
    extends UIActionServlet
    implements ActionModeConstants {

    /**
     * Message keys for the major and minor errors reported on failure; the create, edit and cancel
     * keys use the error.users prefix rather than error.userGroups.
     */
    private static final String MSG_ERROR_CREATE      = "error.users.create";
    private static final String MSG_ERROR_EDIT        = "error.users.edit";
    private static final String MSG_ERROR_CANCEL      = "error.users.cancel";

    private static final String MSG_ERROR_SAVE_MAJOR  = "error.userGroups.save.major";
    private static final String MSG_ERROR_REMOVE_MEMBER  = "error.userGroups.removeMember";
    private static final String MSG_ERROR_ADD_MEMBER  = "error.userGroups.addMember";
    private static final String MSG_ERROR_CHANGE_MEMBER  = "error.userGroups.changeMember";
    
    /**
     * Added as a minor error when a plain save fails because the group was not found; the same
     * case also sets the bean's save-override flag.
     */
    private static final String MSG_ERROR_SAVE_DELETED_OBJECT = "error.userGroups.save.deletedObject";
    
    public UserGroupsHandleAction() {

    }

    public void doUIAction(HttpServletRequest inRequest, ServletInfo inServletInfo)
        throws EllebexException {

        String mode = assertGetParam(inRequest, "mode");

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through UserGroupsHandleAction::doUIAction = " + 
                         mode, this);
        }

		// Mode matching is exact and case sensitive, and any value not listed ends in
		// IllegalArgumentException.
		if (mode.equals("highlight")) {
			handleHighlight(inRequest, inServletInfo);
		} else if (mode.equals("add")) {
			handleAdd(inRequest, inServletInfo);
		} else if (mode.equals("edit")) {
			handleEdit(inRequest, inServletInfo);
		} else if (mode.equals("addmember")) {
			handleAddMember(inRequest, inServletInfo);
		} else if (mode.equals("removemember")) {
			handleRemoveMember(inRequest, inServletInfo);
		} else if (mode.equals("changemember")) {
			handleChangeMember(inRequest, inServletInfo);		
		} else if (mode.equals("save")) {
			handleSave(inRequest, inServletInfo);
		} else if (mode.equals("saveas")) {
            handleSaveAs(inRequest, inServletInfo);
        } else if (mode.equals("cancel")) {
            handleCancel(inRequest, inServletInfo);
        } else if (mode.equals("saveconfirmed")) {
            handleSaveAsConfirmed(inRequest, inServletInfo);
        } else if (mode.equals("notconfirmed")) {
            handleNotConfirmed(inRequest, inServletInfo);
        } else {
    		throw new IllegalArgumentException("Unknown mode (" + mode
    						   + ")  passed to UserGroupsHandleAction.");
    	    }
    }

    /**
     * A new bean wired to the application's user, group and permission managers is created for
     * add, edit and delete. Every other mode requires a bean to already exist in the session under
     * the request's id parameter and throws IllegalArgumentException when none is found.
     */
    public ServletBean createBean(HttpServletRequest inRequest) {
        String mode = assertGetParam(inRequest, "mode");

		UserGroupsBean ugb = null;
		if (mode.equals("add") ||
					  mode.equals("edit") ||
					  mode.equals("delete")) {
				UserManager userMgr = 
					getApplication().getUserManager();
				GroupManager uGroupMgr = 
					getApplication().getUserGroupManager();
				PermissionManager uPermMgr = 
					getApplication().getUserPermissionManager();
				ugb = new UserGroupsBean(userMgr, uGroupMgr, uPermMgr);
        } else {
            String id = inRequest.getParameter("id");
            ugb = 
                (UserGroupsBean)inRequest.getSession().getAttribute(id);
				if (ugb == null) {
					throw new IllegalArgumentException("Expected Bean not found.");
				}
		}
		return ugb;
    }

    /**
     * Covers the same modes as doUIAction, for example "saveconfirmed" maps to
     * error.userGroups.save.major and "notconfirmed" to error.users.cancel. The access-control
     * catch blocks also use it to pick their major error key.
     */
    public String getMajorError(HttpServletRequest inRequest) {
        String mode = assertGetParam(inRequest, "mode");

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Error mode is: " + mode, this);
        }
        
        if (mode.equals("highlight")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("add")) {
            return MSG_ERROR_CREATE;
        } else if (mode.equals("edit")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("addmember")) {
            return MSG_ERROR_ADD_MEMBER;
        } else if (mode.equals("removemember")) {
            return MSG_ERROR_REMOVE_MEMBER;
        } else if (mode.equals("changemember")) {
            return MSG_ERROR_CHANGE_MEMBER;
        } else if (mode.equals("save")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("saveas")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("cancel")) {
            return MSG_ERROR_CANCEL;
        } else if (mode.equals("saveconfirmed")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("notconfirmed")) {
            return MSG_ERROR_CANCEL;
        } else {
    		throw new IllegalArgumentException("Unknown mode (" + mode
    						   + ")  passed to UserGroupsHandleAction.");
        }
    }

    public String getDefaultPage() {
        return "/userGroupDetails.jsp";
    }

    /**
     * The submitted name is stored before persistCopy runs, so a failed attempt keeps that name in
     * the bean. Either failure sends the user back to the confirm page in "saveas" mode without a
     * redirect, so the request-scoped errors stay visible.
     */
    protected void handleSaveAsConfirmed(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) throws EllebexException {

        UserGroupsBean bean = 
            (UserGroupsBean)inServletInfo.getBean();
		String name = inRequest.getParameter("name");
		bean.setName(name);
		try {
			bean.persistCopy();
		} catch (UserDBException uDBEx) {
			inServletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
			inServletInfo.getErrors().addMinorError(uDBEx.getMessage());
			bean.setMode("saveas");
			inServletInfo.setDestPage("/userGroupConfirm.jsp");
	        inServletInfo.setShouldRedirect(false);
			return;
		} catch (AccessControlException uACEx) {
			// Here the mode is "saveconfirmed", so getMajorError returns the same save key that
			// the UserDBException branch sets directly.
			inServletInfo.getErrors().setMajorErrorKey(getMajorError(inRequest));
			inServletInfo.getErrors().addMinorError(ACExToString(uACEx));
			bean.setMode("saveas");
			inServletInfo.setDestPage("/userGroupConfirm.jsp");
	        inServletInfo.setShouldRedirect(false);
			return;
		}
		inServletInfo.setDestPage("/UserGroups");
		inServletInfo.setShouldRedirect(true);
    }
    
    protected void handleSave(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo )
        throws EllebexException {

        UserGroupsBean bean = 
            (UserGroupsBean)inServletInfo.getBean();

		// Form fields are copied first so that a failed save shows the user's edits again.
		persistNameAndDescriptionAndPermissions(inRequest, bean);

		// check if there was a save override request
		String saveOverride = inRequest.getParameter("saveOverride");
		boolean isSaveOverride = false;

		// The mere presence of saveOverride, whatever its value, clears the bean flag and switches
		// this save from an update to persistCopy.
		if (saveOverride!=null) {
			bean.setSaveOverride(false);	// turn off flag
			isSaveOverride=true;
		}

		if (Logger.isDebugEnabled(this)) {
			Logger.debug("save override: " + isSaveOverride, this);
		}

    		try {
			if (!isSaveOverride) {
				bean.persist();
			} else {
				bean.persistCopy();
			}	
    		} catch (UserDBException uDBEx) {
	        inServletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
	        // A plain save that fails with a nested ObjectNotFoundQueryException means the group
	        // no longer exists. The bean's override flag is set and a specific message is shown,
	        // so a second submit carrying saveOverride persists a copy instead. A failure during
	        // an override save shows only the raw message.
	        Throwable nested = uDBEx.nestedException();

			if (nested != null && nested instanceof ObjectNotFoundQueryException && !isSaveOverride) {
				if (Logger.isDebugEnabled(this)) {
					Logger.debug("nested: true", this);
				}
				inServletInfo.getErrors().addMinorErrorKey(MSG_ERROR_SAVE_DELETED_OBJECT);
				bean.setSaveOverride(true);
			} else {
				inServletInfo.getErrors().addMinorError(uDBEx.getMessage());
			}

			// Both failure paths return to the details page in edit mode and forward rather than
			// redirect, so the errors survive.
			bean.setMode("edit");
			inServletInfo.setDestPage("/userGroupDetails.jsp");
	        inServletInfo.setShouldRedirect(false);
    			return;
    		} catch (AccessControlException uACEx) {
			inServletInfo.getErrors().setMajorErrorKey(getMajorError(inRequest));
			inServletInfo.getErrors().addMinorError(ACExToString(uACEx));
			bean.setMode("edit");
			inServletInfo.setDestPage("/userGroupDetails.jsp");
	        inServletInfo.setShouldRedirect(false);
			return;
		}
		
		inServletInfo.setDestPage("/UserGroups");
		inServletInfo.setShouldRedirect(true);		
    }

    /**
     * Replaces one member by removing the entry at the bean's stored change index and then adding
     * the submitted one through saveChangedMember. The index comes from the bean, not from the
     * request as in removemember, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    protected void handleChangeMember(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) throws EllebexException {
        
		UserGroupsBean bean = 
            (UserGroupsBean)inServletInfo.getBean();

		persistNameAndDescriptionAndPermissions(inRequest, bean);
		String removeIdxStr = bean.getChangeIndex();
		int removeIdx = Integer.parseInt(removeIdxStr);
		bean.removeMember(removeIdx);
		// Resetting the edit index to "-1" closes the row that was being edited.
		bean.setEditIndex("-1");
		String memberType = assertGetParam(inRequest, "changeMemberType");
		String newMember = null;
		
		// Only "User" and "User Group" select a value parameter; any other type passes a null
		// member to the bean.
		if (memberType.equals("User")) {
			newMember = assertGetParam(inRequest, "changeUserValue");
		} else if (memberType.equals("User Group")) {
			newMember = assertGetParam(inRequest, "changeGroupValue");
		}
		
		bean.clearHighlighted();
		bean.saveChangedMember(memberType, newMember);
		inServletInfo.setDestPage("/userGroupDetails.jsp");
		inServletInfo.setShouldRedirect(false);
	}

    /**
     * Nothing is persisted here. The name is captured before the form copy so setNewNameFlag can
     * compare the old name with the submitted one, and "saveconfirmed" later performs the copy.
     */
    protected void handleSaveAs(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) throws EllebexException {
        
        UserGroupsBean bean = 
            (UserGroupsBean)inServletInfo.getBean();

			bean.setMode("saveas");

			String oldName = bean.getName();

			persistNameAndDescriptionAndPermissions(inRequest, bean);
			bean.loadPermissionsString();
			bean.setNewNameFlag(oldName, bean.getName());
			inServletInfo.setDestPage("/userGroupConfirm.jsp");
			inServletInfo.setShouldRedirect(false);
    }

    protected void handleRemoveMember(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) throws EllebexException {
        
        UserGroupsBean bean = 
            (UserGroupsBean)inServletInfo.getBean();

			persistNameAndDescriptionAndPermissions(inRequest, bean);
			// The index to remove is the required editIndex parameter; highlighting is cleared
			// before removal.
			String removeIdxStr = assertGetParam(inRequest, "editIndex");
			int removeIdx = Integer.parseInt(removeIdxStr);
			bean.clearHighlighted();
			bean.removeMember(removeIdx);
			inServletInfo.setDestPage("/userGroupDetails.jsp");
			inServletInfo.setShouldRedirect(false);
	}

    /**
     * Loads the users of the member at editIndex so the details page can show them highlighted.
     */
    protected void handleHighlight(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) throws EllebexException {

        UserGroupsBean bean = 
            (UserGroupsBean)inServletInfo.getBean();
			persistNameAndDescriptionAndPermissions(inRequest, bean);
			String changeIdxStr = assertGetParam(inRequest, "editIndex");
			int changeIdx = Integer.parseInt(changeIdxStr);
			bean.loadHighlightedMemberUsers(changeIdx);
			inServletInfo.setDestPage("/userGroupDetails.jsp");
			inServletInfo.setShouldRedirect(false);
	}

    /**
     * Unlike the other member handlers, this one adds the member first and copies the name,
     * description and permission fields afterwards.
     */
    protected void handleAddMember(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) throws EllebexException {

        UserGroupsBean bean = 
            (UserGroupsBean)inServletInfo.getBean();
			String memberType = assertGetParam(inRequest, "newMemberType");
			String newMember = null;
			
			bean.clearHighlighted();

			if (memberType.equals("User")) {
				newMember = assertGetParam(inRequest, "newUserValue");
			} else if (memberType.equals("User Group")) {
				newMember = assertGetParam(inRequest, "newGroupValue");
			}
			bean.saveAddedMember(memberType, newMember);
			persistNameAndDescriptionAndPermissions(inRequest, bean);
			inServletInfo.setDestPage("/userGroupDetails.jsp");
			inServletInfo.setShouldRedirect(false);
	}
    /**
     * Redirects to the group list without reading or changing the bean.
     */
    protected void handleCancel(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) {

		inServletInfo.setDestPage("/UserGroups");
		inServletInfo.setShouldRedirect(true);
	} 
    
    /**
     * Returns from the confirm page to the details page by forward, keeping the session bean and
     * its unsaved edits.
     */
    protected void handleNotConfirmed(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) {
        
		inServletInfo.setDestPage("/userGroupDetails.jsp");
		inServletInfo.setShouldRedirect(false);
    }
    
    /**
     * Loads every group and the permission lists, then starts a new group from the name and
     * description parameters and marks the bean as new.
     */
    protected void handleAdd(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) throws EllebexException {
        
        UserGroupsBean bean = 
            (UserGroupsBean)inServletInfo.getBean();
        
		loadUserGroups(bean);
		String name = inRequest.getParameter("name");
		String description = inRequest.getParameter("description");
		bean.createUserGroup(name, description);
		bean.setMode("add");
		bean.setIsNew(true);
		inServletInfo.setDestPage("/userGroupDetails.jsp");
        inServletInfo.setShouldRedirect(false);
    }

    /**
     * Loads every group and the permission lists, then loads the single group named by the id
     * parameter for editing.
     */
    protected void handleEdit(
        HttpServletRequest inRequest,
        ServletInfo inServletInfo ) throws EllebexException {

        UserGroupsBean bean = 
            (UserGroupsBean)inServletInfo.getBean();
        
		loadUserGroups(bean);
		String id = inRequest.getParameter("id");
		bean.loadSingleUserGroup(id);
		bean.setMode("edit");
		inServletInfo.setDestPage("/userGroupDetails.jsp");
        inServletInfo.setShouldRedirect(false);
    }

    /**
     * In this class only handleAdd and handleEdit call this, because those are the modes that
     * start with a fresh bean.
     */
    protected void loadUserGroups(UserGroupsBean inBean)
    				  throws EllebexException {

		MultiGroupQuery mgq = MultiGroupQuery.all();
		Group[] allGroups = mgq.select();
		inBean.loadUserGroupsArray(allGroups);
	inBean.loadBasicPermissionNamesAndIDs();
	inBean.loadRunPermissionNamesAndIDs();
    }

    protected void persistChangedMembers(
        HttpServletRequest inRequest,
        UserGroupsBean inBean) {

		// A missing editIndex also lands in the catch, because Integer.parseInt(null) throws
		// NumberFormatException; either case yields -1 and leaves the bean unchanged.
		int changeIndex = -1;
		try {
			changeIndex = Integer.parseInt(inRequest.getParameter("editIndex"));
		} catch(NumberFormatException nFEx) {
			changeIndex = -1;
		}

		if (changeIndex != -1) {
			String cMType = inRequest.getParameter("changeMemberType");
			String cMUserVal = inRequest.getParameter("changeUserValue");
			String cMUserGroupVal = inRequest.getParameter("changeGroupValue");

			inBean.setChangedMembers(cMType, cMUserVal, cMUserGroupVal);
		}
	}

    protected void persistNewMembers(
        HttpServletRequest inRequest,
        UserGroupsBean inBean) {

		// The raw new-member fields go to the bean as they are, including nulls for absent
		// parameters.
		String cMType = inRequest.getParameter("newMemberType");
		String cMUserVal = inRequest.getParameter("newUserValue");
		String cMUserGroupVal = inRequest.getParameter("newGroupValue");
		inBean.setNewMembers(cMType, cMUserVal, cMUserGroupVal);
	}

    protected void persistNameAndDescriptionAndPermissions(
        HttpServletRequest inRequest,
        UserGroupsBean inBean)
        throws EllebexException {

        String name = inRequest.getParameter("name");
		String description = inRequest.getParameter("description");

		
		// Basic Permissions Box:
		int basicPermsLength = inBean.getBasicPermissionNames().length;
		boolean[] basicPermissionReads = grantedPermissions(inRequest, "basicPermissionReads", basicPermsLength);

		boolean[] basicPermissionWrites = grantedPermissions(inRequest, "basicPermissionWrites", basicPermsLength);

		// Runnable Permissions Box:
		int runnablePermsLength = inBean.getRunnablePermissionNames().length;
		boolean[] runPermissionReads =grantedPermissions(inRequest, "runnablePermissionReads", runnablePermsLength);

		boolean[] runPermissionWrites = grantedPermissions(inRequest, "runnablePermissionWrites", runnablePermsLength);

		//	 now determine which Runable "Runs" are set/unset:
		String pVal;
		String[] runHostSetIDs = new String[runnablePermsLength];
		String[] selectedHostSetIDs = new String[runnablePermsLength];
		String[] selectedHostSetNames = new String[runnablePermsLength];
		boolean[] cbxStates = new boolean[runnablePermsLength];
		
		// For runnable permission i, runnableHostSetPermissionIDs<i> is the selected host set and
		// runnablePermissionRuns<i> is the run checkbox. For example, host set "7" selected with
		// the box unchecked gives selectedHostSetIDs[i]="7", cbxStates[i]=false and
		// runHostSetIDs[i]=null.
		for (int i=0; i< runnablePermsLength; i++ ) {
			
			pVal = inRequest.getParameter("runnableHostSetPermissionIDs"+i);
			selectedHostSetIDs[i] = pVal;
			
			// The display name is looked up only when a host set was selected; otherwise the name
			// entry stays null.
			if (pVal!=null)
				selectedHostSetNames[i] = inBean.getHostSetRunStringFromID (pVal);
			else
				selectedHostSetNames[i] = null;
			
			cbxStates [i] = (inRequest.getParameter("runnablePermissionRuns" +i)!=null); 
			runHostSetIDs[i] = (cbxStates[i]) ? pVal : null;
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("pVal name:" + runHostSetIDs[i], this); 
			}
			
		}
		
		// Every bean setter runs only after all request parsing has finished.
		inBean.setName(name);
		inBean.setDescription(description);

		inBean.setBasicPermissionReads(basicPermissionReads);
		inBean.setBasicPermissionWrites(basicPermissionWrites);
		inBean.setRunnablePermissionReads(runPermissionReads);
		inBean.setRunnablePermissionWrites(runPermissionWrites);
		inBean.setRunPermissionRuns(runHostSetIDs);
		inBean.setRunnablePermissionHostSetIDs(selectedHostSetIDs);
		inBean.setRunnablePermissionHostSetNames(selectedHostSetNames);
		inBean.setRunnablePermissionRuns(cbxStates);
    }
    
    /**
     * Returns an array of numPermissions flags that are true only for the values "true", "on" or
     * "checked"; absent or other values give false. For example, with inParam
     * "basicPermissionWrites", numPermissions 2 and only basicPermissionWrites1=on, the result is
     * [false, true], and numPermissions 0 gives an empty array.
     */
    private boolean[] grantedPermissions(HttpServletRequest inRequest, String inParam, int numPermissions) {
    		boolean []grantedPermissions = new boolean[numPermissions];
        String pVal;
		
    		for (int i=0; i < numPermissions; i++ ) {
            pVal = inRequest.getParameter(inParam + i);
            if ((pVal != null) &&
                (pVal.equals("true") ||
                 pVal.equals("on") ||
                 pVal.equals("checked"))) {
                grantedPermissions[i] = true;
            } else {
                grantedPermissions[i] = false;
            }
        }
    	return grantedPermissions;
	}
}

/*
 * Handles every request from the folder pages and picks an action from the "mode" parameter. Each
 * handler takes the FoldersBean held by the ServletInfo and fills it, either from the folder store
 * or from the form fields. It then loads the group and host set lists that the folder pages use,
 * and sets the target page and whether to redirect. The group permission table travels through the
 * edit form as indexed parameters counted by "bulk_size". The add and delete modes only rebuild
 * that table in the bean, and the save mode writes the folder. The details and move modes also
 * store the folder's parent path as a session preference.
 */
package com.ellebex.rolloutexpress.ui.web.folders;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.Preference;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.ServletPreferenceBroker;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.UserGroupsBean;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Controller for Folders pages.
 *
 */
public class FoldersHandleAction extends UIActionServlet implements
        ActionModeConstants{

    // The root folder has no parent folder path to set on save
    private static final String ROOT_FOLDER_ID = FolderID.ROOT_FOLDER_ID.toString();
    /**
     * Error keys
     */
    public static final String MSG_ERROR_DETAILS =
        "error.folders.details";
    public static final String MSG_ERROR_CREATE =
        "error.folders.create";
    public static final String MSG_ERROR_EDIT =
        "error.folders.edit";
    public static final String MSG_ERROR_SAVE =
        "error.folders.save.major";
    public static final String MSG_ERROR_CANCEL =
        "error.folders.cancel";
    public static final String MSG_ERROR_MOVE =
        "error.folders.move.major";
    public static final String MSG_ERROR_RENAME =
        "error.folders.rename.major";
    public static final String MSG_ERROR_PARENTFOLER_NONEXIST =
        "error.folders.parentfoldernotexist";
    public static final String MSG_ERROR_ADD_GROUP =
        "error.folders.addGroup.major";
    public static final String MSG_ERROR_REMOVE_GROUP =
        "error.folders.removeGroup.major";
    public static final String MSG_ERROR_BULK_REMOVE =
        "error.folders.bulkRemove";
    public static final String MSG_ERROR_NO_SELECTION =
        "error.folders.nogroupselection";
    public static final String MSG_ERROR_EMPTY_SELECTION = 
        "error.folders.emptygroupselection";
    public static final String MSG_ERROR_GROUP_DUPLICATE = 
        "error.folders.groupduplicated";
    public static final String MSG_ERROR_DELETE_MAJOR =
        "error.folders.deletegroup.major";
    
	final String YES_CONST  = "yes";
	
    /**
     * Handle requests from the folder pages.  The servlet will use the
     * parameter in the "mode" parameter to determine what action to take.
     *
     * - details - retrieve the folder details (requires an "id" URL parameter
     *             that contains the folder ID to be viewed.
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        // The mode test below is exact and case-sensitive, and an unknown mode ends in
        // IllegalArgumentException. getMajorError checks the same set of mode strings, so a new
        // mode must be added in both places.
        String mode = assertGetParam(request, "mode");

        // Don't save browse info in the session.
        servletInfo.setSaveInSession(false);

        if (mode.equals("create")){

            handleCreate(request, servletInfo);

        } else if (mode.equals("details")){

            handleDetails(request, servletInfo);

        } else if (mode.equals("edit")){

            handleEdit(request, servletInfo);

        } else if (mode.equals("save")){

            handleSave(request,servletInfo);

        } else if (mode.equals("cancel")) {

            handleCancel(request, servletInfo);

        } else if (mode.equals("rename")) {

            handleRename(request, servletInfo);

        } else if (mode.equals("move")) {

            handleMove(request, servletInfo);

        } else if (mode.equals("addgrouppermission")) {

            handleAddGroupPermisssion(request, servletInfo);

        } else if (mode.equals("deletegrouppermissions")) {

            handleDeleteGroupPermissions(request, servletInfo);

        } else {
            // Reached for any mode string not listed above, including a different letter case such
            // as "Details".
            throw new IllegalArgumentException("Unknown mode (" + mode + ") " +
                                               "passed to FoldersHandleAction.");
        }
    }

    /**
     * Starts a new folder from the create form and shows it on the edit page. Optional fields come
     * from getParameter, so an absent field reaches createFolder as null.
     */
    private void handleCreate(HttpServletRequest request,
                              ServletInfo servletInfo) throws EllebexException {

        FoldersBean folderBean = (FoldersBean) servletInfo.getBean();
        String name = request.getParameter("name");
        String description = request.getParameter("description");
        // For this mode the parent folder ID arrives in the "filePath" field, not in
        // "parentFolderID" as in the edit form.
        String parentID = request.getParameter("filePath");
        String ownerGroupID = request.getParameter("ownerGroupID");

        folderBean.setMode("create");

        folderBean.createFolder(name, description, parentID, ownerGroupID);

        // The group and host set lists are loaded after the folder is set up and before the page
        // is chosen, because the edit page lists them. The details and edit handlers follow the
        // same order.
        folderBean.loadUserGroups(getApplication().getUserGroupManager());
        folderBean.loadHostSets();
        // The page is shown without a redirect so it renders from the bean filled in this request,
        // since doUIAction turns off saving to the session.
        servletInfo.setDestPage("/folders/folderEdit.jsp");
        servletInfo.setShouldRedirect(false);

    }
    /**
     * Retrieve the folder details.  Returns them to the folderDetails.jsp.
     *
     * Takes one URL parameter: id - the folder ID.
     *
     */
    private void handleDetails(HttpServletRequest request,
                                     ServletInfo servletInfo)
        throws EllebexException {

        FoldersBean folderBean = (FoldersBean) servletInfo.getBean();
        // Shows one folder read-only. updateFilePath must come after loadFolder, because it reads
        // the parent folder ID that loadFolder puts in the bean.
        String id = assertGetParam(request, "id");

        folderBean.setMode("details");
        folderBean.loadFolder(id);
        folderBean.loadUserGroups(getApplication().getUserGroupManager());
        folderBean.loadHostSets();
        updateFilePath(request, servletInfo);
        servletInfo.setDestPage("/folders/folderDetails.jsp");
        servletInfo.setShouldRedirect(false);

    }

    private void handleEdit(HttpServletRequest request,
                            ServletInfo servletInfo) throws EllebexException {

        // Like handleDetails but sends the loaded folder to the edit form, and leaves the stored
        // file path as it is.
        FoldersBean folderBean = (FoldersBean) servletInfo.getBean();
        String id = assertGetParam(request, "id");

        folderBean.setMode("edit");
        folderBean.loadFolder(id);
        folderBean.loadUserGroups(getApplication().getUserGroupManager());
        folderBean.loadHostSets();
        servletInfo.setDestPage("/folders/folderEdit.jsp");
        servletInfo.setShouldRedirect(false);

    }

    private void handleSave(HttpServletRequest request,
                            ServletInfo servletInfo) throws EllebexException {

        // Writes the edited folder. On any failure it goes back to the edit form with the
        // submitted values still in the bean, and on success it redirects to the details page.
        FoldersBean folderBean = (FoldersBean) servletInfo.getBean();
        // The new-permission row is read first so that, if the form is shown again after an error,
        // the half-entered group row is still filled in. In "save" mode readFromRequest does not
        // add that row to the table.
        readNewPermFromRequest(request, folderBean);
        readFromRequest(request, folderBean, "save");
        folderBean.loadUserGroups(getApplication().getUserGroupManager());
        folderBean.loadHostSets();
        // The root folder has no parent, so the parent path lookup is skipped for it. For every
        // other folder a missing parent stops the save before saveFolder is called.
        if(!(ROOT_FOLDER_ID.equals(folderBean.getID()))){
        	try {
 	             folderBean.setFolderPath(folderBean.getParentFolderID());
 	   	    }
 	   	    catch (EllebexException re) {
 	   	        // A parent that cannot be resolved gets a fixed message key rather than the
 	   	        // exception text, and editing is disabled on the form shown again.
 	   	        servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE);
 	   	        servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_PARENTFOLER_NONEXIST);
 	   	        folderBean.setMode("edit");
 	   	     	folderBean.setEditDisable(true);
 	   	        servletInfo.setDestPage("/folders/folderEdit.jsp");
 	   	        servletInfo.setShouldRedirect(false);
 	   	        return;
 	   	    }
        } 
        try{
            // Two kinds of failure are handled here: an EllebexException, which may wrap an
            // AccessControlException, and an AccessControlException thrown directly. A permission
            // failure of either kind disables editing, while any other EllebexException shows its
            // message and keeps the form editable.
            folderBean.saveFolder();

        }catch(EllebexException re ){
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE);
            if( re.nestedException()!=null && re.nestedException() instanceof AccessControlException){
            	servletInfo.getErrors().addMinorError(
            	        ACExToString((AccessControlException)re.nestedException()));
            	folderBean.setEditDisable(true);
            }
            else{
            	// For failures other than permission ones, the exception's own message is shown as
            	// the minor error, and the user can still correct and resubmit the form.
            	servletInfo.getErrors().addMinorError(re.getMessage());
            }
            folderBean.setMode("edit");
            servletInfo.setDestPage("/folders/folderEdit.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }catch(AccessControlException ace){
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE);
            servletInfo.getErrors().addMinorError(ACExToString(ace));
            folderBean.setMode("edit");
            folderBean.setEditDisable(true);
            servletInfo.setDestPage("/folders/folderEdit.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }
        // On success the browser is redirected to the details page for the saved ID, so reloading
        // the result does not post the form again.
        String detailPageUrl = UriUtil.folderDetailsURI(folderBean.getID());
        servletInfo.setDestPage(detailPageUrl);
        servletInfo.setShouldRedirect(true);
    }

    /**
     * Renames a folder by ID and shows its details. Unlike move, rename does not change the
     * parent, so the stored file path is left alone.
     */
    private void handleRename(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException{

        FoldersBean folderBean = (FoldersBean) servletInfo.getBean();
        String id = assertGetParam(request, "id");
        String newName = assertGetParam(request, "newName");

        // The folder is loaded first so renameFolder acts on it. If the rename fails, the details
        // page shows the bean as it was loaded here, together with the error.
        folderBean.loadFolder(id);

        try {
            folderBean.renameFolder(newName);
        } catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_RENAME);
            servletInfo.getErrors().addMinorError(re.getMessage());
            servletInfo.setDestPage("/folders/folderDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }

        // Reload the folder after the change.
        folderBean.loadFolder(id);
        // The second loadFolder above shows the name as stored after the rename, not the raw
        // "newName" value.
        servletInfo.setDestPage("/folders/folderDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Moves a folder under a new parent and shows its details. The "movePath" parameter holds the
     * ID of the new parent folder.
     */
    private void handleMove(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        FoldersBean folderBean = (FoldersBean) servletInfo.getBean();
        String id = assertGetParam(request, "id");
        String newParentID = assertGetParam(request, "movePath");

        folderBean.loadFolder(id);

        try {
            // If the move fails, the error is shown on the details page and the stored file path
            // is not changed.
            folderBean.moveFolder(newParentID);
        } catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_MOVE);
            servletInfo.getErrors().addMinorError(re.getMessage());
            servletInfo.setDestPage("/folders/folderDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }

        // Reload the folder after the change.
        folderBean.loadFolder(id);

        // This runs after the reload, so the session's file path follows the folder to its new
        // parent.
        updateFilePath(request, servletInfo);

        servletInfo.setDestPage("/folders/folderDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    /**
     * Ignores the request and the bean and redirects to the main folders page. Nothing is saved.
     */
    private void handleCancel(HttpServletRequest request,
                              ServletInfo servletInfo) {

        servletInfo.setDestPage("/Folders");
        servletInfo.setShouldRedirect(true);

    }

    /**
     * Checks the new group row from the form and either appends it to the permission table or
     * returns an error. Both ways, the form is shown again and nothing is saved.
     */
    private void handleAddGroupPermisssion(HttpServletRequest request,
                                           ServletInfo servletInfo)
        throws EllebexException{

        FoldersBean folderBean = (FoldersBean) servletInfo.getBean();

        // add the new group and permission settings to the groups and
        // permissions arrays
        readNewPermFromRequest(request, folderBean);
        // "bulk_size" is the number of rows already in the table. If it is absent the count stays
        // 0, and if it is not a number parseInt throws NumberFormatException.
        int gSize = 0;
        String listSize = request.getParameter("bulk_size");
        
        if (listSize != null) {
            gSize = Integer.parseInt(listSize);
        }
        // The existing group IDs are collected for the duplicate check. For example, bulk_size=2
        // with groupID0="5" and groupID1="7" gives the array {"5","7"}.
        String[] groupIDs = readParams(request,"groupID",gSize);

        // if no permission settings are set
        if ((!folderBean.getNewWritePerm()) && (!folderBean.getNewAutoRunPerm())
                && (!folderBean.getNewCheckInCurrentPerm())
                && (folderBean.getNewHostSetID() == null)
                && (folderBean.getNewDeleteHistoryHostSetID() == null)){
            // A row with no permission at all is rejected: all three flags are false and neither
            // host set ID was chosen. This check comes first, so a row that is both empty and a
            // duplicate reports only the empty-selection error.
            folderBean.setMode("edit");

            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_ADD_GROUP);
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_EMPTY_SELECTION);
 	        readFromRequest(request, folderBean, "save");
        }
 	    else if (groupExists(folderBean.getNewGroupID(), groupIDs)) {
 	   	    // If newGroupID is already in the table, for example "7" in {"5","7"}, the row is
 	   	    // rejected. Re-reading in "save" mode keeps the table as it was submitted.
 	   	    folderBean.setMode("edit");
 	   	    servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_ADD_GROUP);
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_GROUP_DUPLICATE);
 	        readFromRequest(request, folderBean, "save");
 	    }
 	    else {
 	        // Only this branch uses the "addgrouppermission" mode, which makes readFromRequest
 	        // append the new row. The new-permission inputs are then cleared so the form starts
 	        // empty for the next group.
 	        readFromRequest(request, folderBean, "addgrouppermission");
 	        folderBean.clearNewPermission();
 	    }

        folderBean.loadUserGroups(getApplication().getUserGroupManager());
        folderBean.loadHostSets();
        servletInfo.setDestPage("/folders/folderEdit.jsp");
        servletInfo.setShouldRedirect(false);

    }
    
    /**
     * Looks for newGroup with a straight scan, using equals on each array element. Every element
     * must therefore be non-null, while a null newGroup simply matches nothing and returns false.
     */
    private boolean groupExists(String newGroup, String[] groups) {
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].equals(newGroup)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Removes the checked rows from the permission table and shows the edit form again. The folder
     * is not saved here; that happens only in save mode.
     */
    private void handleDeleteGroupPermissions(HttpServletRequest request,
                                              ServletInfo servletInfo)
        throws EllebexException{

        FoldersBean folderBean = (FoldersBean) servletInfo.getBean();

        // delete groups and permissions
        MultiCheckbox in = new MultiCheckbox("bulk",request);
        // If no box is checked, an error is recorded but processing goes on. readFromRequest then
        // finds no checked "bulk" rows and keeps the whole table.
        String[] ids = in.getSelected();
        if( ids.length==0 ){
            folderBean.setMode("edit");
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_REMOVE_GROUP);
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_NO_SELECTION);
        }
        // Rows are removed by checking each "bulk"+i parameter inside readFromRequest, not by
        // using the ids array above.
        readFromRequest(request, folderBean, "deletegrouppermissions");
        folderBean.loadUserGroups(getApplication().getUserGroupManager());
        folderBean.loadHostSets();
        servletInfo.setDestPage("/folders/folderEdit.jsp");
        servletInfo.setShouldRedirect(false);

    }

    /**
     * Load the new group permission
     * from the Http request to the Folders Bean
     *
     * @param request The HTTP request
     * @param folderBean The Folders Bean
     */
    private void readNewPermFromRequest(HttpServletRequest request,
                                        FoldersBean folderBean)
        throws EllebexException{

        // retrieve the new group and their permission settings
        folderBean.setNewGroupID(request.getParameter("newGroupID"));
        // A checkbox parameter counts as set whenever it is present with any value, because
        // browsers send a checkbox only when it is checked.
        folderBean.setNewWritePerm (request.getParameter("newWrite") != null);
        folderBean.setNewAutoRunPerm(request.getParameter("newAutoRun") != null);
        folderBean.setNewCheckInCurrentPerm
            (request.getParameter("newCheckInCurrent") != null);

        String newPermHostSetRun = request.getParameter("newExecute");
        String newPermHostSetID = request.getParameter("newHostSetID");

        // The host set ID is kept only when its "newExecute" box is checked; otherwise it is null
        // even if a host set was picked. handleAddGroupPermission treats null as "no host set
        // permission".
        folderBean.setNewHostSetID(newPermHostSetRun != null ?
                                   newPermHostSetID : null);
        
        String newDeleteHistory = request.getParameter("newDeleteHistoryHostSet");
        String newDeleteHistoryHostSetID = request.getParameter("newDeleteHistoryHostSetID");
        
        // Same rule for the delete-history host set: the selected ID counts only when the
        // "newDeleteHistoryHostSet" box is present.
        folderBean.setNewDeleteHistoryHostSetID(newDeleteHistory != null ?
        						newDeleteHistoryHostSetID : null);

    }

    /**
     * Load the group, group permissions and the new group permission
     * from the Http request to the Folders Bean
     *
     * @param request The HTTP request
     * @param folderBean The Folders Bean
     * @param mode The Action mode
     */
    private void readFromRequest(HttpServletRequest request,
                                 FoldersBean folderBean,
                                 String mode)
        throws EllebexException{

        // Copies the edit form into the bean. If the user owns the folder, it also rebuilds the
        // group permission table from the indexed rows; "mode" decides whether a row is appended,
        // some rows are dropped, or the table is kept as it is.
        folderBean.setID(assertGetParam(request, "id"));
        folderBean.setName(assertGetParam(request, "name"));
        folderBean.setOwnerGroupID(assertGetParam(request, "ownerGroupID"));
        // An absent description leaves the bean's current description unchanged. An empty one
        // still overwrites it.
        String folderDescription = request.getParameter("description") ;
        if (folderDescription != null)
        	folderBean.setDescription(folderDescription);
       	
	    folderBean.setParentFolderID(assertGetParam(request, "parentFolderID"));

        // Only the exact string "true" marks the folder as new; any other value gives false.
        folderBean.setIsNew("true".equals(assertGetParam(request, "isNew")));

        // This call comes after setOwnerGroupID, so it works from the owner group just read from
        // the request.
        folderBean.updateOwnerGroupInfo();

        // The "user*" and "writeOn*" flags are true only for the exact value "yes". An absent
        // parameter or any other value gives false.
        folderBean.setOwnerPermission("yes".equals(request.getParameter("userOwn")));
        folderBean.setWriteOnFolderDisplay
            ("yes".equals(request.getParameter("userWrite")));
        folderBean.setAutoRunOnFolderDisplay
            ("yes".equals(request.getParameter("userAutoRun")));
        folderBean.setCheckInCurrentOnFolderDisplay
            ("yes".equals(request.getParameter("userCheckIn")));
        // The host set fields are stored as raw strings and may be null when absent.
        folderBean.setExecuteHostSetsOnFolder(request.getParameter("userHostSet"));
        folderBean.setDeleteHistoryHostSetsOnFolder(request.getParameter("deleteHistoryHostSet"));
        folderBean.setWriteOnFolder
            ("yes".equals(request.getParameter("writeOnFolder")));
        folderBean.setWriteOnPlugin
            ("yes".equals(request.getParameter("writeOnPlugin")));

        // if the folder owner doing edit the permission
        if (folderBean.getOwnerPermission()){
            // Load the permission from the request stream into folder Bean
            Vector groupIDVector = new Vector();
            // These seven vectors are parallel lists, and index i describes one table row in all
            // of them. Every add below appends to all seven together, so the lists always keep the
            // same length.
            Vector groupNameVector = new Vector();
            Vector groupPermWriteVector = new Vector();
            Vector groupPermAutoRunVector = new Vector();
            Vector groupPermCheckInVector = new Vector();
            Vector groupPermHostSetIDVector = new Vector();
            Vector deleteHistoryHostSetIDVector = new Vector();
           
            // when loading from the request,
            // bulk_size = number of groups on the group permission table.
            String listSize = request.getParameter("bulk_size");
            // Without "bulk_size" no submitted rows are read. Only a row appended in add mode can
            // then fill the table.
            if (listSize != null) {
                
                int gSize = Integer.parseInt(listSize);
                // The checkbox state from the request is stored first. It is replaced below with
                // one built from the surviving group IDs whenever at least one row remains.
                MultiCheckbox checkboxes = new MultiCheckbox("bulk",request);
                folderBean.setMultiCheckbox(checkboxes);
                for (int i=0; i<gSize; i++){
                    String id = request.getParameter("groupID"+i);
                    String name = request.getParameter("groupName"+i);
                    String writeP = request.getParameter("groupWrite"+i);
                    String autoRunP = request.getParameter("groupAutoRun"+i);
                    String checkInP = request.getParameter("groupCheckIn"+i);
                    String hostRun = request.getParameter("groupHostSetRun"+i);
                    String hostSetID = request.getParameter("groupHostSetID"+i);
                    String checkVal = request.getParameter("bulk"+i);
                    // A host set ID counts only when its "groupHostSetRun"+i box was submitted,
                    // the same rule used for the new row.
                    if (hostRun == null) {
                        hostSetID = null;
                    }
                    
                    String deleteHistory = request.getParameter("deleteHistoryHostSet"+i);
                    String deleteHistoryHostSetID = request.getParameter("deleteHistoryHostSetID"+i);
                    if(deleteHistory == null){
                    	 deleteHistoryHostSetID = null;
                    }
                                       
                    // delete selected groups in DeleteGroupPermissions mode
                    if (!mode.equals("deletegrouppermissions") || checkVal==null ) {
                        // A row is kept unless the mode is "deletegrouppermissions" and its
                        // "bulk"+i box is checked. For example, bulk_size=3 with only bulk1
                        // checked keeps rows 0 and 2, so vSize is 2.
                        groupIDVector.add(id);
                        groupNameVector.add(name);
                        groupPermWriteVector.add(writeP);
                        groupPermAutoRunVector.add(autoRunP);
                        groupPermCheckInVector.add(checkInP);
                        groupPermHostSetIDVector.add(hostSetID);
                        deleteHistoryHostSetIDVector.add(deleteHistoryHostSetID);
                    }
                }
            }
            
            // The new row is appended last. Its flags are written as "on" or null, the same form
            // the submitted checkbox rows take, so the loop below converts every row the same way.
            if (mode.equals("addgrouppermission")) {
                String newGroupID = folderBean.getNewGroupID();
                String newGroupName =
                    UserGroupsBean.getGroupName(new GroupID(newGroupID));
                // UserGroupsBean.getGroupName looks up the display name by GroupID, because the
                // form sends only the ID for the new row.
                String newPermWrite =
                    folderBean.getNewWritePerm() ? "on" : null;
                String newPermAutoRun =
                    folderBean.getNewAutoRunPerm() ? "on" : null;
                String newPermCheckIn =
                    folderBean.getNewCheckInCurrentPerm() ? "on" : null;

                groupIDVector.add(newGroupID);
                groupNameVector.add(newGroupName);
                groupPermWriteVector.add(newPermWrite);
                groupPermAutoRunVector.add(newPermAutoRun);
                groupPermCheckInVector.add(newPermCheckIn);
                groupPermHostSetIDVector.add(folderBean.getNewHostSetID());
                deleteHistoryHostSetIDVector.add(folderBean.getNewDeleteHistoryHostSetID());
             
            }
            // If the table ends up empty, for example when every row is deleted, vSize is 0. The
            // setters below are then skipped and the bean keeps the table it already held.
            int vSize = groupIDVector.size();
            if (vSize > 0) {
                String[] groupID = new String[vSize];
                String[] groupName = new String[vSize];
                boolean[] writePermissions = new boolean[vSize];
                boolean[] autoRunPermissions = new boolean[vSize];
                boolean[] checkInPermissions = new boolean[vSize];
                String[] groupPermHostSetID = new String[vSize];
                String[] deleteHistoryPermHostSetID = new String[vSize];
    

                // copyInto fills each array completely, because every array was sized from the
                // shared vector length vSize.
                groupNameVector.copyInto(groupName);
                groupIDVector.copyInto(groupID);
                groupPermHostSetIDVector.copyInto(groupPermHostSetID);
                deleteHistoryHostSetIDVector.copyInto(deleteHistoryPermHostSetID);
                
                // Any non-null value counts as granted, so "on" from a browser and "on" from the
                // new row both give true.
                for (int i=0 ; i < vSize ; i++){
                    writePermissions[i] =
                        groupPermWriteVector.elementAt(i) == null ? false :true;
                    autoRunPermissions[i] =
                        groupPermAutoRunVector.elementAt(i) == null ? false : true;
                    checkInPermissions[i] =
                        groupPermCheckInVector.elementAt(i) == null ? false : true;
                }

                folderBean.setGroupNames(groupName);
                folderBean.setGroupIDs(groupID);
                folderBean.setWritePermissions(writePermissions);
                folderBean.setAutoRunPermissions(autoRunPermissions);
                folderBean.setCheckInCurrentPermissions(checkInPermissions);
                folderBean.setHostSetIDs(groupPermHostSetID);
                folderBean.setDeleteHistoryHostSetIDs(deleteHistoryPermHostSetID);
                // The checkbox helper is rebuilt from the final group IDs so that it matches the
                // table after rows were added or removed.
                folderBean.setMultiCheckbox(new MultiCheckbox("bulk", groupID));
            }
        }
        // "updateCount" is read in every mode and whether or not the user owns the folder. A
        // non-numeric value makes parseInt throw NumberFormatException.
        folderBean.setUpdateCount(Integer.parseInt
            (assertGetParam(request, "updateCount")));
    }
    
    /**
	 * Reads a bunch of request parameters at once named base0, base1, base2,
	 * ..., then stuffs the values into a String array.
	 * @param request The HTTP request
	 * @param paramName name of the base of the request parameter
	 * @param numFields number of request parameters to read
	 * @return the String[] described above
	 */
    private static String[] readParams(HttpServletRequest request, String paramName, int numFields) {
        // The result always has numFields entries, and an absent parameter leaves null at its
        // index. A numFields of 0 gives an empty array.
        Vector paramValues = new Vector();
        for (int i = 0; i < numFields; i++) {
            String tmp = request.getParameter(paramName + i);
            paramValues.add(tmp);
        }

        // Now stuff the values into the String array
        String[] params = new String[paramValues.size()];
        // copyInto needs an array at least as long as the vector, and params is sized from
        // paramValues.size().
        paramValues.copyInto(params);
        return params;
    }

    /**
     * Details page used as the fallback page for this controller.
     */
    public String getDefaultPage(){
        return "/folders/folderDetails.jsp";
    }

    public String getMajorError(HttpServletRequest request){

        // Picks the major error key for the request's mode. The branches follow doUIAction, and an
        // unknown mode throws the same IllegalArgumentException.
        String mode = assertGetParam(request, "mode");

        if (mode.equals("create")){

            return MSG_ERROR_CREATE;
        } else if (mode.equals("details")){

            return MSG_ERROR_DETAILS;

        } else if (mode.equals("edit")){

            return MSG_ERROR_EDIT;

        } else if (mode.equals("save")){

            return MSG_ERROR_SAVE;

        } else if (mode.equals("cancel")){

            return MSG_ERROR_CANCEL;

        } else if (mode.equals("rename")){

            return MSG_ERROR_RENAME;

        } else if (mode.equals("move")){

            return MSG_ERROR_MOVE;

        } else if (mode.equals("addgrouppermission")) {

            return MSG_ERROR_ADD_GROUP;

        } else if (mode.equals("deletegrouppermissions")) {

            return MSG_ERROR_REMOVE_GROUP;

        } else {

            throw new IllegalArgumentException("Unknown mode (" + mode + ") " +
                                               "passed to FoldersHandleAction.");

        }
    }

    public ServletBean createBean(HttpServletRequest request){

        // Every handler casts getBean() to FoldersBean, so the bean it is given must be of this
        // type.
        return new FoldersBean();

    }
    /**
     * Updates the file path in the ServletPreferenceBroker.
     */
    private void updateFilePath(HttpServletRequest request, ServletInfo servletInfo) {
        FoldersBean fb = (FoldersBean)servletInfo.getBean();
        // The broker is looked up from the HTTP session, so the stored path lasts across this
        // user's later requests.
        ServletPreferenceBroker spb = ServletPreferenceBroker.getBroker(request.getSession());
        // The parent folder ID goes through ChangePathBean.verifyFolderID before it is stored, so
        // the preference may hold the adjusted ID that call returns.
        String filePath = ChangePathBean.verifyFolderID(fb.getParentFolderID());

        spb.setString(Preference.FILE_PATH, filePath);

        // The check avoids building the log message when debug logging is off.
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("updateFilePath: path is now "+filePath,this);
        }
    }
}

package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * GroupPermissionsList session command, which gets the permissions that
 * have been granted to a group through GroupManager.getGrantedPermissions.
 *
 */
public class GroupPermissionsList extends SessionBase {
    //be sure to set this and use it as the return value of getHelp
    private static CommandHelp sHelp = new GroupPermissionsListHelp();

    // arguments
    private GroupID mGroupID;

    // result of execute
    private Permission[] mResult;

    public GroupPermissionsList(){ }

    //---GETTERS AND SETTERS-----------------------------------
    public void setGroupID(GroupID ID) {
        mGroupID = ID;
    }
    public GroupID getGroupID() {
        return mGroupID;
    }

    protected void setResult(Permission[] result) {
        mResult = result;
    }
    public Permission[] getResult() {
        // Null until execute has run; afterwards it holds the permissions returned by
        // getGrantedPermissions.
        return mResult;
    }
    
    /**
     * Every instance shares one static help object, and it is returned here.
     */
    public CommandHelp getHelp() { return sHelp; }

    //---BUSINESS LOGIC-----------------------------------------
    /** Performs the operation represented by this command. */
    public void execute() throws Exception {
        // The group ID is passed on as given. The help marks groupID as required, but this method
        // does not check it for null.
        setResult(Context.getUserDBAdmin().getGroupManager().getGrantedPermissions(getGroupID()));
    }

    //---HELP-ASSOCIATED INNER CLASSES--------------------------
    protected static class GroupPermissionsListHelp
        extends SessionBase.SessionBaseHelp {

        private static final String
            /** command description prefix */
            COMMAND_PREFIX = "KEY:ui.udb.g.lp.",
            /** command descriptions */
            MSG_GROUPID_DESC = COMMAND_PREFIX + "GROUPID_DESC",
            MSG_RESULT_DESC = COMMAND_PREFIX + "RESULT_DESC",
            MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // This is appended after the arguments inherited from SessionBase's help, so those
            // come first in the listing.
            map.addElement(new CommandHelpBase.RequiredArgInfo("groupID", MSG_GROUPID_DESC,
                                               "ID"));
            return map;
        }

        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }
        
        GroupPermissionsListHelp() {
            super(GroupPermissionsList.class,MSG_COMMAND_DESC);
        }
    }
}

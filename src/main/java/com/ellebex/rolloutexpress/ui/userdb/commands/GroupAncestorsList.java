/*
 * Runs a command that lists the ancestor groups of one group. The caller sets the GroupID, and
 * execute asks the GroupManager from Context for the ancestor groups of that ID. It stores the
 * returned array, which getResult hands back. The help class declares the group ID as a required
 * argument and names the result.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/** 
 * List all ancestors of a particular group.
 *
 */
public class GroupAncestorsList extends SessionBase
{
    private static CommandHelp sHelp = new GroupAncestorsListHelp();

    // The GroupID of the group whose ancestors are listed.
    private GroupID     mGroupID;
    // The result list of groups that are ancestors of this group
    private Group[]     mResult;

    public GroupAncestorsList ()
    {
        super ();
    }

    public void setGroupID ( GroupID ID )
    {
        mGroupID = ID;
    }
    public GroupID getGroupID ()
    {
        return mGroupID;
    }

    /**
     * Neither setResult nor getResult copies the array, so callers get the very array the group
     * manager produced and changes to it show through.
     */
    protected void setResult ( Group[] result ) {
        mResult = result;
    }

    public Group[] getResult () {
        return mResult;
    }

    //
    // Public methods
    //
    public CommandHelp getHelp()
    {
        return sHelp;
    }

    public void execute()
        throws Exception
    {
        GroupManager gm;
        Group[]      result;

        gm = Context.getUserDBAdmin().getGroupManager();
        // Whatever getAncestorGroups returns, including null or an empty array, becomes the result
        // unchanged.
        result = gm.getAncestorGroups ( getGroupID() );
        setResult ( result );
    }

    protected static class GroupAncestorsListHelp extends SessionBase.SessionBaseHelp
    {

        private static final String COMMAND_PREFIX   = "KEY:ui.udb.g.lag.";
        private static final String MSG_GROUPID_DESC = COMMAND_PREFIX + "GROUPID_DESC";
        private static final String MSG_RESULT_DESC  = COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector v = super.getArgumentMap();
            // groupID is required and has short name ID; its key is KEY:ui.udb.g.lag.GROUPID_DESC.
            v.addElement ( new CommandHelpBase.RequiredArgInfo ( "groupID", MSG_GROUPID_DESC,
                                                 "ID" ) );
            return v;
        }

        protected CommandHelpBase.ResultInfo getResultMap()
        {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        GroupAncestorsListHelp()
        {
            super(GroupAncestorsList.class,MSG_COMMAND_DESC);
        }
    }

}

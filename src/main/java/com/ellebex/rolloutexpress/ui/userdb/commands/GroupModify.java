/*
 * Modifies an existing group: execute fetches the group by ID from the group manager, applies the
 * options collected in GroupEditBase through setGroup, saves it and exposes the saved group as the
 * result. The nested help class declares the required ID, the optional permission flags and the
 * shared edit arguments, with name made optional.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * GroupModify session command, which calls
 * GroupManager.getGroup to perform the lookup,
 * sets attributes specifed in the command, then calls save on the result.
 *
 */
public class GroupModify extends GroupEditBase {
    //be sure to set this and use it as the return value of getHelp
    private static CommandHelp sHelp = new GroupModifyHelp();

    // arguments
    private GroupID mID;

    // result of execute
    private Group mResult;

    /**
     * Options are supplied through the setters before execute is called.
     */
    public GroupModify(){ }

    //---GETTERS AND SETTERS-----------------------------------
    public void setID(GroupID ID) { mID = ID; }
    public GroupID getID() { return mID; }

    protected void setResult(Group result) { mResult = result; }
    public Group getResult() { return mResult; }
    
    public CommandHelp getHelp() { return sHelp; }

    //---BUSINESS LOGIC-----------------------------------------
    /** Performs the operation represented by this command. */
    public void execute() throws Exception {
        Group u = Context.getUserDBAdmin().getGroupManager()
            .getGroup(getID());
        // Changes are applied to the fetched object before save so that they are persisted; if the
        // lookup, setGroup or save throws, the result stays unset.
        setGroup(u);
        u.save();
        // The result is the same Group instance that was modified and saved.
        setResult(u);
    }

    //---HELP-ASSOCIATED INNER CLASSES--------------------------
    protected static class GroupModifyHelp
        extends GroupEditBaseHelp {

        private static final String
            /** command description prefix */
            COMMAND_PREFIX = "KEY:ui.udb.g.mod.",
            /** command descriptions */
            MSG_ID_DESC = COMMAND_PREFIX + "ID_DESC",
     		MSG_HOST_WRITE_DESC = COMMAND_PREFIX + "HOST_WRITE_DESC",
     		MSG_RULE_WRITE_DESC = COMMAND_PREFIX + "RULE_WRITE_DESC",
     		MSG_ADMIN_WRITE_DESC = COMMAND_PREFIX + "ADMIN_WRITE_DESC",
     		MSG_DIFF_WRITE_DESC = COMMAND_PREFIX + "DIFF_WRITE_DESC",
     		MSG_DIFF_RUN_DESC = COMMAND_PREFIX + "DIFF_RUN_DESC",            
	        MSG_RESULT_DESC = COMMAND_PREFIX + "RESULT_DESC",
            MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // ID is the only required argument here; the permission options map to the tri-state
            // setters in GroupEditBase, and the third value of each entry is its short form.
            map.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
            map.addElement(new CommandHelpBase.OptionalArgInfo("hostWritePermission",
            								   MSG_HOST_WRITE_DESC,
            								   "hostWrite"));               
            map.addElement(new CommandHelpBase.OptionalArgInfo("ruleWritePermission",
											   MSG_RULE_WRITE_DESC,
											   "notRuleWrite"));     
			map.addElement(new CommandHelpBase.OptionalArgInfo("adminWritePermission",
											   MSG_ADMIN_WRITE_DESC,
											   "adminWrite"));             
			map.addElement(new CommandHelpBase.OptionalArgInfo("diffWritePermission",
											   MSG_DIFF_WRITE_DESC,
											   "diffWrite"));     
			map.addElement(new CommandHelpBase.OptionalArgInfo("diffRunPermission",
											   MSG_DIFF_RUN_DESC,
											   "diffRun"));        
            // Passing true makes name optional, since a modification need not rename the group.
            addArguments(map, true);
            return map;
        }

        /**
         * Describes the modified group returned by getResult.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }
        
        /**
         * Registers GroupModify with its command description key.
         */
        GroupModifyHelp() {
            super(GroupModify.class,MSG_COMMAND_DESC);
        }
    }
}

/*
 * Runs a command that creates and saves a new user group. execute gets a fresh group from the
 * GroupManager reached through Context and gives it an empty description. It then passes the group
 * to the inherited setGroup, saves it and keeps it as the result. The help class lists five
 * optional permission arguments, then the arguments that addArguments from the edit base
 * contributes.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Add a user group.
 *
 */
public class GroupAdd extends GroupEditBase
{
    private static CommandHelp sHelp = new GroupAddHelp();

    // The newly created group.
    private Group mResult;

    //
    // Constructor(s)
    //
    public GroupAdd()
    {
        super();
    }

    //
    // Access methods
    //
    protected void setResult ( Group result )
    {
        mResult = result;
    }

    public Group getResult ()
    {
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
        Group group;
        GroupManager groupManager;

        // Create an empty group to set the attributes on.
        groupManager = Context.getUserDBAdmin().getGroupManager();
        group = groupManager.newGroup();
        group.setDescription ("");
        // Order matters: the group is described and handed to setGroup before save, so what save
        // writes includes whatever setGroup applied.
        setGroup ( group );

        // Save the new group.
        group.save();
        // Reached only if save returns normally; if save throws, no result is recorded and
        // getResult stays null.
        setResult (group);
    }


    protected static class GroupAddHelp extends GroupEditBase.GroupEditBaseHelp
    {
        /**
         * Key example: MSG_DIFF_RUN_DESC is KEY:ui.udb.g.add.DIFF_RUN_DESC.
         */
        private static final String COMMAND_PREFIX =
                "KEY:ui.udb.g.add.";
        private static final String MSG_HOST_WRITE_DESC = COMMAND_PREFIX +
                "HOST_WRITE_DESC";
        private static final String MSG_RULE_WRITE_DESC = COMMAND_PREFIX +
                "RULE_WRITE_DESC";
        private static final String MSG_ADMIN_WRITE_DESC = COMMAND_PREFIX +
                "ADMIN_WRITE_DESC";
        private static final String MSG_DIFF_WRITE_DESC = COMMAND_PREFIX +
                "DIFF_WRITE_DESC";
        private static final String MSG_DIFF_RUN_DESC = COMMAND_PREFIX +
                "DIFF_RUN_DESC";

        private static final String MSG_RESULT_DESC = COMMAND_PREFIX +
                "RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX +
                "COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector v = super.getArgumentMap();

            // Each of the five permission arguments is optional and carries its own short name,
            // for example hostWrite for hostWritePermission.
            v.addElement(new CommandHelpBase.OptionalArgInfo("hostWritePermission",
                MSG_HOST_WRITE_DESC, "hostWrite"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("ruleWritePermission",
                 MSG_RULE_WRITE_DESC, "notRuleWrite"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("adminWritePermission",
                MSG_ADMIN_WRITE_DESC, "adminWrite"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("diffWritePermission",
                MSG_DIFF_WRITE_DESC, "diffWrite"));  
            v.addElement(new CommandHelpBase.OptionalArgInfo("diffRunPermission",
                MSG_DIFF_RUN_DESC, "diffRun"));  

            // Appends the group-editing arguments defined by the edit base's help after the
            // permission entries, so they follow them in the listed order.
            addArguments(v, false);

            return v;
        }

        protected CommandHelpBase.ResultInfo getResultMap()
        {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        GroupAddHelp()
        {
            super(GroupAdd.class,MSG_COMMAND_DESC);
        }
    }
}

/*
 * A PermissionModify command whose help lists a required groups argument; it inherits execute,
 * which loads the permission by ID, applies the sub-command values through setPermission and saves
 * it. PermissionModifyHelp.getArgumentMap builds the session arguments, then ID, then calls
 * addArguments(args, true), which this help overrides.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.ui.CommandHelp;

import java.util.Vector;

/**
 * Used to modify a permission in the database
 *
 */
public class PermissionModifyGroups extends PermissionModify
{
    /**
     * The command's help
     */
    private static CommandHelp sHelp = new PermissionModifyGroupsHelp();

    /**
     * Returns the help.
     * 
     * @see com.ellebex.rolloutexpress.ui.commands.CommandBase#getHelp()
     */
    public CommandHelp getHelp() {
        // Returns this class's own static help rather than the inherited PermissionModify help, so
        // the argument listing matches this command.
        return sHelp;
    }

    //==============================================================
    // Help class
    //==============================================================

    protected static class PermissionModifyGroupsHelp
                           extends PermissionModify.PermissionModifyHelp
    {
        /**
         * Prefix for used for all message IDs
         */
        protected static final String COMMAND_PREFIX =
            PermissionModifyHelp.COMMAND_PREFIX + "g.";

        /////////////////////////////////////
        //  Command descriptions
        /////////////////////////////////////

        protected static final String MSG_COMMAND_DESC
            = PermissionModifyGroupsHelp.COMMAND_PREFIX + "COMMAND_DESC";

        /////////////////////////////////////
        //  Args
        /////////////////////////////////////

        protected void addArguments(Vector args, boolean optional) {
            // Ignores the optional flag and always adds groups as required, with short form "ga"
            // and a shared edit message key.
            args.addElement(new RequiredArgInfo("groups",
                "KEY:ui.udb.p.edit.GROUPS_DESC", "ga"));
        }

        PermissionModifyGroupsHelp() {
            // Binds the help to this class and to the "KEY:ui.udb.p.mod.g." description key; the
            // static sHelp field calls it once.
            super(PermissionModifyGroups.class,
                  PermissionModifyGroupsHelp.MSG_COMMAND_DESC);
        }
    }
}

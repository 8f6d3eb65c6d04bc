/*
 * Runs a command that deletes a user group identified by its GroupID. The caller sets the ID, and
 * execute calls delete on it directly, without going through Context or a group manager.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Delete a user group
 *
 */
public class GroupDelete extends SessionBase
{
    //
    // Members
    //

    private static CommandHelp sHelp = new GroupDeleteHelp();
    private GroupID   mID;

    //
    // Constructor(s)
    //
    public GroupDelete()
    {
        super();
    }

    //
    // Access methods
    //
    public void setID (GroupID ID)
    {
        mID = ID;
    }

    public GroupID getID()
    {
        return mID;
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

        // With no ID set, getID returns null and this call fails with a NullPointerException.
        getID().delete();
    }


    protected static class GroupDeleteHelp extends SessionBase.SessionBaseHelp
    {

        private static final String COMMAND_PREFIX =
                "KEY:ui.udb.g.del.";
        private static final String MSG_ID_DESC = COMMAND_PREFIX +
                "ID_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX +
                "COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector v = super.getArgumentMap();
            // ID is required and, unlike the arguments of the other commands here, has no short
            // name; its key is KEY:ui.udb.g.del.ID_DESC.
            v.addElement(new CommandHelpBase.RequiredArgInfo("ID",MSG_ID_DESC));
            return v;
        }

        GroupDeleteHelp()
        {
            super(GroupDelete.class,MSG_COMMAND_DESC);
        }
    }
}

/*
 * Deletes a component by its ID. When the all flag is set, it instead deletes every version
 * returned by that ID's all-versions query. The help class declares ID as required and all as
 * optional, with message keys built from one prefix.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class ComponentDelete
        extends    SessionBase
{
    private static CommandHelp sHelp          = new ComponentDeleteHelp();

    private ComponentID mID;
    /**
     * Boxed flag defaulting to false; execute unboxes it, so it must not be set to null.
     */
    private Boolean             mAll             = new Boolean(false);

    public void setID(ComponentID ID)
    {
        mID = ID;
    }

    public ComponentID getID()
    {
        return mID;
    }

    public void setAll(Boolean all)
    {
        mAll = all;
    }

    public Boolean getAll()
    {
        return mAll;
    }

    /**
     *  Return the help for this command.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     *  Deletes the component, or every version of it when all is set.
     */
    public void execute()
            throws Exception
    {
        if (getAll()) {
            // Each selected version is deleted through its own ID. An empty result deletes
            // nothing, and an exception from one delete stops the loop and leaves the later
            // versions undeleted.
            Component [] comps = getID().getAllVersionsQuery().select();
            for (int i = 0; i < comps.length; i++) {
                comps[i].getID().delete();
            }
        } else {
            // Without the all flag, only the version named by the given ID is deleted.
            getID().delete();
        }
    }

    /**
     * Class descibing the help for this command.
     */

    protected static class ComponentDeleteHelp extends    SessionBaseHelp
    {
        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();

            // Unlike the checkin and list commands, these entries pass no third argument.
            map.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));

            map.addElement(new OptionalArgInfo("all", MSG_ALL_DESC));

            return map;
        }

        ComponentDeleteHelp() //  constructor
        {
            super(ComponentDelete.class, MSG_COMMAND_DESC);
        }

        /**
         * Prefix for this command's message keys, for example "KEY:ui.cdb.c.del.ALL_DESC".
         */
        private static final String COMMAND_PREFIX
                = "KEY:ui.cdb.c.del.";

        private static final String MSG_ID_DESC
                = COMMAND_PREFIX + "ID_DESC";

        private static final String MSG_ALL_DESC
                = COMMAND_PREFIX + "ALL_DESC";

        private static final String MSG_COMMAND_DESC
                = COMMAND_PREFIX + "COMMAND_DESC";
    }
}

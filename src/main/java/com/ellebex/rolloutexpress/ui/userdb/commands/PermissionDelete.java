/*
 * Command that removes one permission, given by the ID argument, through the permission manager
 * reached via the user DB admin in Context. It yields no result. Its help class adds the single
 * required ID argument to those that SessionBase's help provides.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Command responsible for deleting a permission from the system.
 */
public class PermissionDelete extends SessionBase {


    // the command helper reference.
    private static CommandHelp sHelp = new PermissionDeleteHelp();

    /** The ID of the permission to delete */
    private PermissionID mID;

    public void setID(PermissionID ID) {
        mID = ID;
    }
    public PermissionID getID() {
        return mID;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * The ID goes to deletePermission as set; the command runs no check of its own on it before
     * passing it on.
     */
    public void execute() throws Exception {

        PermissionManager permissionManager =  Context.getUserDBAdmin().getPermissionManager();

        // delete the permission.
        permissionManager.deletePermission(getID());
    }

    protected static class PermissionDeleteHelp extends SessionBaseHelp {

        private static final String COMMAND_PREFIX =
          "KEY:ui.udb.p.del.";
        private static final String MSG_ID_DESC =
          COMMAND_PREFIX + "ID_DESC";
        private static final String MSG_COMMAND_DESC =
          COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // This argument is registered with only its long name, ID, and no short form, unlike
            // the other arguments in these commands.
            map.addElement(new CommandHelpBase.RequiredArgInfo(
              "ID", MSG_ID_DESC));
            return map;
        }
        PermissionDeleteHelp() {
            super(PermissionDelete.class,
              MSG_COMMAND_DESC);
        }

    }

}

package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 *    Delete an existing HDB
 */
public class HostSearchDelete extends SessionBase {
    /**
     * Null until setID is called; execute dereferences it without a check.
     */
    private HostSearchID       mID;
    private static CommandHelp sHelp = new HostSearchDeleteHelp();

    /**
     *  Set the ID of the HDB to delete 
     *      @param ID The ID of the HDB to delete.
     */
    public void setID(HostSearchID ID) {
        mID = ID;
    }

    /**
     *  Get the ID of the HDB to delete
     *      @return the ID of the HDB to delete
     */
    public HostSearchID getID() {
        return mID;
    }

    /**
     * Get the command's {@link CommandHelp}.
     *      @return help
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * An unset ID throws a NullPointerException here instead of deleting anything.
     */
    public void execute() throws Exception {
        getID().delete();
    }

    protected static class HostSearchDeleteHelp extends SessionBase.SessionBaseHelp {
        private static final String COMMAND_PREFIX 
            = "KEY:ui.hdb.hr.del"; /*L10N*/
        private static final String MSG_COMMAND_DESC 
            = "KEY:ui.hdb.hr.del.COMMAND_DESC"; /*L10N*/
        private static final String MSG_ID_DESC 
            = "KEY:ui.hdb.hr.del.ID_DESC" /*L10N*/;

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // "ID" is the only argument this command declares.
            map.addElement(new RequiredArgInfo("ID", MSG_ID_DESC /*L10N*/));
            return map;
        }

        HostSearchDeleteHelp() {
            super(HostSearchDelete.class, MSG_COMMAND_DESC); /*L10N*/
        }
    }
}

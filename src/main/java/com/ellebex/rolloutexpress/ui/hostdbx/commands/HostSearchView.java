/*
 * Fetches one host search by its ID and exposes it as the command result, without changing it. The
 * caller sets the ID, and execute() runs the ID's by-ID query and stores whatever select()
 * returns. The nested help class declares the one required ID argument and the "result" output,
 * shared through a static help object.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * ViewHostSearch command.
 *
 *
 */
public class HostSearchView extends SessionBase {

    /**
     * Help metadata. It adds a single required ID argument to the parent's argument list.
     */
    protected static class HostSearchViewHelp
        extends SessionBase.SessionBaseHelp {

        private static final String COMMAND_PREFIX = "KEY:ui.hdb.hr.lo";

        private static final String MSG_COMMAND_DESC =
            "KEY:ui.hdb.hr.lo.COMMAND_DESC";
        private static final String MSG_ID_DESC =
            "KEY:ui.hdb.hr.lo.ID_DESC";
        private static final String MSG_RESULT_DESC =
            "KEY:ui.hdb.hr.lo.RESULT_DESC";

        /**
         * Extends the parent's vector in place, so the inherited argument entries come first and
         * ID follows them.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(
                new CommandHelpBase.RequiredArgInfo(
                    "ID",
                    MSG_ID_DESC));
            return map;
        }

        /**
         * Names the output "result", which matches getResult().
         */
        protected ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo(
                "result",
                MSG_RESULT_DESC);
        }

        /**
         * Ties the help text to this command class and its description key. It is used only to
         * build sHelp below.
         */
        HostSearchViewHelp() {
            super(
                HostSearchView.class,
                MSG_COMMAND_DESC);
        }
    }

    /********************************************************************************
     *
     * Instance Members
     *
     ********************************************************************************/

    private HostSearchID mID;

    /**
     * Holds exactly what select() returned. It stays null if execute() has not run or the query
     * threw.
     */
    private HostSearch mResult;

    /**
     * One help instance is shared by all HostSearchView objects, since the field is static.
     */
    private static CommandHelp sHelp = new HostSearchViewHelp();

    //---------------------------------------------

    /**
     * Sets the HostSearch id that represents the
     * HostSearch being viewed
     *
     * @parameter ID the HostSearchID
     *
     */
    public void setID(HostSearchID ID) {
        mID = ID;
    }

    /**
     * Returns the HostSearch ID
     *
     * @return the HostSearchID
     *
     */
    public HostSearchID getID() {
        return mID;
    }

    //---------------------------------------------

    protected void setResult(HostSearch result) {
        mResult = result;
    }

    //---------------------------------------------

    public HostSearch getResult() {
        return mResult;
    }

    //---------------------------------------------

    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Performs no save, so running it has no effect on the stored HostSearch. If getID() is null,
     * this throws a NullPointerException before any query runs.
     */
    public void execute() throws Exception {
        // fetch the HostSearch
        setResult(getID().getByIDQuery().select());
    }
}

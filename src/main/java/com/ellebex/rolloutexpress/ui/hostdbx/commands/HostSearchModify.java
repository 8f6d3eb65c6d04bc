/*
 * Changes an existing host search. The caller sets the ID, plus any fields to change through the
 * inherited edit setters. execute() then loads the HostSearch with that ID and applies those
 * fields through setHostSearch. It saves the object and keeps it as the result. setID must be
 * called before execute(), because execute() dereferences getID() at once. The nested help class
 * lists the accepted arguments and the result for the shared static help object.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * ModifyHostSearch command.
 *
 *
 */
public class HostSearchModify extends HostSearchEditBase {

    /**
     * Help metadata for this command. Its argument list is the parent's list followed by the
     * entries added in getArgumentMap.
     */
    protected static class HostSearchModifyHelp extends SessionBase.SessionBaseHelp {

        private static final String COMMAND_PREFIX = "KEY:ui.hdb.hr.mod";

        private static final String MSG_ID_DESC =
            "KEY:ui.hdb.hr.mod.ID_DESC";
        private static final String MSG_NAME_DESC =
            "KEY:ui.hdb.hr.mod.NAME_DESC";
        private static final String MSG_DESCRIPTION_DESC =
            "KEY:ui.hdb.hr.mod.DESCRIPTION_DESC";
        private static final String MSG_QUERY_DESC =
            "KEY:ui.hdb.hr.mod.QUERY_DESC";
        private static final String MSG_FILTER_DESC =
            "KEY:ui.hdb.hr.mod.FILTER_DESC";
        private static final String MSG_PHYSCRIT_DESC =
            "KEY:ui.hdb.hr.mod.PHYSCRIT_DESC";
        private static final String MSG_ISHIDDEN_DESC =
            "KEY:ui.hdb.hr.mod.ISHIDDEN_DESC";
        private static final String MSG_RESULT_DESC =
            "KEY:ui.hdb.hr.mod.RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
            "KEY:ui.hdb.hr.mod.COMMAND_DESC";

        /**
         * Adds to the vector from the parent rather than building a new one, so the base entries
         * keep their place and the command's own arguments follow in the order added here.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // ID is the only required argument. It names the HostSearch that execute() loads.
            map.addElement(
                new CommandHelpBase.RequiredArgInfo(
                    "ID",
                    MSG_ID_DESC));
            // Unlike the other optional entries, name is given without an extra short string.
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "name",
                    MSG_NAME_DESC));
            // The remaining optional entries each carry a short string as a third constructor
            // argument: "desc", "q", "filt", "phys" and "hide".
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "description",
                    MSG_DESCRIPTION_DESC,
                    "desc"));
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "attrList",
                    MSG_QUERY_DESC,
                    "q"));
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "appTypes",
                    MSG_FILTER_DESC,
                    "filt"));
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "physicalCriteria",
                    MSG_PHYSCRIT_DESC,
                    "phys"));
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "isHidden",
                    MSG_ISHIDDEN_DESC,
                    "hide"));
            return map;
        }

        /**
         * Declares a single output named "result", matching getResult().
         */
        protected ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo(
                "result",
                MSG_RESULT_DESC);
        }

        /**
         * Binds the help to this command class and its description key. It is created once, for
         * the static sHelp field.
         */
        HostSearchModifyHelp() {
            super(
                HostSearchModify.class,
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
     * Stays null until execute() has loaded and saved the HostSearch. If select() or save()
     * throws, the field keeps its earlier value.
     */
    private HostSearch mResult;

    /**
     * Static, so every instance of the command returns this same help object. It is built when the
     * class is loaded.
     */
    private static CommandHelp sHelp = new HostSearchModifyHelp();

    //---------------------------------------------

    /**
     * Sets the HostSearch id that represents the
     * HostSearch being modified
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

    /**
     * Returns null if execute() has not run or did not get as far as setResult.
     */
    public HostSearch getResult() {
        return mResult;
    }

    //---------------------------------------------

    public CommandHelp getHelp() {
        return sHelp;
    }

    //---------------------------------------------

    public void execute() throws Exception {
        // fetch the HostSearch
        HostSearch h = getID().getByIDQuery().select();

        // set fields
        setHostSearch(h);

        // save it
        h.save();

        // set the result
        setResult(h);
    }

    //---------------------------------------------
}

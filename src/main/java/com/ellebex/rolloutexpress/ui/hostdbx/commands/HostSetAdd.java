/*
 * Creates a new host set from the arguments the caller has supplied. execute() builds an empty
 * HostSet and fills it with setHostSet from HostSetEditBase, which copies only the fields that are
 * non-null. It then saves the set and keeps the saved object as the result. For example, if only
 * name "web" and isHidden true are set, the new set gets setSimpleName("web") and
 * Visibility.HIDDEN. Its description and the three member ID sets are left as a new HostSet has
 * them.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * AddHostSet command.
 *
 *
 */
public class HostSetAdd extends HostSetEditBase {

    /**
     * Help metadata for adding a host set. The arguments listed here map one-to-one onto the
     * setters in HostSetEditBase.
     */
    protected static class HostSetAddHelp extends SessionBase.SessionBaseHelp {

        private static final String COMMAND_PREFIX = "KEY:ui.hdb.hs.add";

        private static final String MSG_NAME_DESC =
            "KEY:ui.hdb.hs.add.NAME_DESC";
        private static final String MSG_DESCRIPTION_DESC =
            "KEY:ui.hdb.hs.add.DESCRIPTION_DESC";
        private static final String MSG_STATICHOSTIDS_DESC =
            "KEY:ui.hdb.hs.add.STATICHOSTIDS_DESC";
        private static final String MSG_SUBHOSTIDS_DESC =
            "KEY:ui.hdb.hs.add.SUBHOSTIDS_DESC";
        private static final String MSG_SUBSEARCHIDS_DESC =
            "KEY:ui.hdb.hs.add.SUBSEARCHIDS_DESC";
        private static final String MSG_ISHIDDEN_DESC =
            "KEY:ui.hdb.hs.add.ISHIDDEN_DESC";
        private static final String MSG_RESULT_DESC =
            "KEY:ui.hdb.hs.add.RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
            "KEY:ui.hdb.hs.add.COMMAND_DESC";

        /**
         * Appends to the parent's argument vector, so the inherited entries stay first and this
         * command's entries follow in the order below.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // Name is the only argument marked required. setHostSet still skips the name when it
            // is null, so that field is only applied when set.
            map.addElement(
                new CommandHelpBase.RequiredArgInfo(
                    "name",
                    MSG_NAME_DESC));
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "description",
                    MSG_DESCRIPTION_DESC,
                    "desc"));
            // The static host IDs become the set's member host IDs through setMemberHostIDSet.
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "staticHostIDs",
                    MSG_STATICHOSTIDS_DESC,
                    "hIDs"));
            // Despite the name, subHostIDs holds a HostSetIDSet, meaning IDs of other host sets to
            // include as members.
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "subHostIDs",
                    MSG_SUBHOSTIDS_DESC,
                    "sIDs"));
            // The sub-search IDs are HostSearch IDs, applied through setMemberHostSearchIDSet.
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "subSearchIDs",
                    MSG_SUBSEARCHIDS_DESC,
                    "rIDs"));
            // isHidden true maps to Visibility.HIDDEN and false to Visibility.VISIBLE. When it is
            // left unset, the visibility is not touched.
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "isHidden",
                    MSG_ISHIDDEN_DESC,
                    "hide"));

            return map;
        }

        /**
         * Declares one output, "result", which is the saved HostSet returned by getResult().
         */
        protected ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo(
                "result",
                MSG_RESULT_DESC);
        }

        /**
         * Associates the help with HostSetAdd and its description key. It is instantiated once,
         * for sHelp.
         */
        HostSetAddHelp() {
            super(
                HostSetAdd.class,
                MSG_COMMAND_DESC);
        }
    }

    /********************************************************************************
     *
     * Instance Members
     *
     ********************************************************************************/

    private HostSet mResult;

    /**
     * Static and shared by all instances of the command.
     */
    private static CommandHelp sHelp = new HostSetAddHelp();

    //---------------------------------------------

    protected void setResult(HostSet result) {
        mResult = result;
    }

    //---------------------------------------------

    public HostSet getResult() {
        // Returns null until execute() has saved the new set. A failure in setHostSet or save()
        // also leaves it null.
        return mResult;
    }

    //---------------------------------------------

    public CommandHelp getHelp() {
        return sHelp;
    }

    //---------------------------------------------

    public void execute() throws Exception {
        // Create a new, empty host set object
        HostSet h = new HostSet();

        // fill in fields
        setHostSet(h);

        // save it to the database
        h.save();

        // set the result
        setResult(h);
    }

    //---------------------------------------------
}

/*
 * Creates a new DifferenceSettings record from the values set on this command and keeps the stored
 * object as the command's result. execute builds an empty object and fills it through the
 * inherited setDifferenceSettings in MODE_ADD. It then saves the object through the difference
 * database interface from Context, puts the returned ID on the same object and records it with
 * setResult. Callers set the argument values first, then call execute, then read getResult. The
 * nested help class describes the accepted arguments and the result, using message keys that all
 * share one prefix.
 */
package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * <code>DifferenceSettingsAdd</code> command. 
 *
 */
public class DifferenceSettingsAdd extends DifferenceSettingsEditBase {
   
    /**
     * One help instance is built when the class loads, and every DifferenceSettingsAdd command
     * returns that same object from getHelp.
     */
    private static CommandHelp     sHelp    =
                                                new DifferenceSettingsAddHelp();

    /**
     * Stays null until an execute call gets past the save, so a failed save leaves no result in
     * place.
     */
    private DifferenceSettings     mResult;

    /**
     * Protected, so subclasses can record their own result in the same field that getResult reads.
     */
    protected void setResult(DifferenceSettings result) {
        mResult = result;
    }

    //
    // Public methods
    //
    public DifferenceSettings getResult() {
        // Returns null if execute has not run or threw before setResult; after a successful run,
        // the object already carries the ID the database assigned.
        return mResult;
    }

    /**
     * Returns the shared static instance rather than building a new help object per command.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * The ID is only known after saveDifferenceSettings returns, so it is set on the object after
     * the save. Any exception from the fill or the save propagates, and setResult is never
     * reached.
     */
    public void execute() throws Exception {
        // setup the default POJO
        DifferenceSettings s = new DifferenceSettings();
        // override with the values that have been set
        setDifferenceSettings(s, MODE_ADD);
        // insert the new DifferenceSettings into the database
        DifferenceSettingsID ID = Context.getDifferenceDBInterface()
                .saveDifferenceSettings(s);
        // store the resultant ID on the object
        s.setObjectID(ID);
        // save resultant object as our result
        setResult(s);
    } // end of execute

    // //////////////////////////////////////////////////////////////////////////
    // DifferenceSettingsAddHelp helper class
    // //////////////////////////////////////////////////////////////////////////
    protected static class DifferenceSettingsAddHelp extends
            SessionBase.SessionBaseHelp {
        /**
         * Each message key is this prefix plus a suffix, so MSG_NAME_DESC becomes
         * "KEY:ui.cmp.ds.add.NAME_DESC"; renaming the prefix changes every key at once.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.cmp.ds.add";

        /**
         * These five keys describe the basic settings arguments: name, description, style, level
         * and scope.
         */
        private static final String MSG_NAME_DESC = COMMAND_PREFIX
                                                           + ".NAME_DESC";
        private static final String MSG_DESCRIPTION_DESC = COMMAND_PREFIX
                                                                 + ".DESCRIPTION_DESC";
        private static final String MSG_STYLE_DESC = COMMAND_PREFIX
                                                           + ".STYLE_DESC";
        private static final String MSG_LEVEL_DESC = COMMAND_PREFIX
                                                           + ".LEVEL_DESC";
        private static final String MSG_SCOPE_DESC = COMMAND_PREFIX
                                                           + ".SCOPE_DESC";

        /**
         * The source side takes a single host ID, while the destination side has keys for both a
         * host ID and a host set ID.
         */
        private static final String MSG_SRCHOSTID_DESC = COMMAND_PREFIX
                                                               + ".SRCHOSTID_DESC";
        private static final String MSG_DSTHOSTID_DESC = COMMAND_PREFIX
                                                               + ".DSTHOSTID_DESC";
        private static final String MSG_DSTHOSTSETID_DESC = COMMAND_PREFIX
                                                                  + ".DSTHOSTSETID_DESC";

        /**
         * Source and destination directory descriptions, paired with the srcDir and dstDir
         * arguments.
         */
        private static final String MSG_SRCDIR_DESC = COMMAND_PREFIX
                                                            + ".SRCDIR_DESC";
        private static final String MSG_DSTDIR_DESC = COMMAND_PREFIX
                                                            + ".DSTDIR_DESC";

        /**
         * Describes the ignorePaths argument.
         */
        private static final String MSG_IGNOREPATHS_DESC = COMMAND_PREFIX
                                                                 + ".IGNOREPATHS_DESC";

        /**
         * Describes the argument registered as installedComponentRef, even though the key suffix
         * is COMPONENTREF_DESC.
         */
        private static final String MSG_COMPONENTREF_DESC = COMMAND_PREFIX
                                                                  + ".COMPONENTREF_DESC";

        /**
         * Describes the timeoutSecs argument, one of the plainly required ones.
         */
        private static final String MSG_TIMEOUTSECS_DESC = COMMAND_PREFIX
                                                                 + ".TIMEOUTSECS_DESC";

        /**
         * Keys for the two arguments that are registered as optional, apart from description.
         */
        private static final String MSG_INCLUDESUBDIRECTORIES_DESC = COMMAND_PREFIX
                                                                           + ".INCLUDESUBDIRECTORIES_DESC";
        private static final String MSG_FOLLOWSYMBOLICLINKS_DESC = COMMAND_PREFIX
                                                                         + ".FOLLOWSYMBOLICLINKS_DESC";

        /**
         * Each of the prepare and cleanup groups has a "use same" flag plus separate source and
         * destination step keys.
         */
        private static final String MSG_USEMINIPLANS_DESC = COMMAND_PREFIX
                                                                  + ".USEMINIPLANS_DESC";
        private static final String MSG_USESAMEPREPARESTEPS_DESC = COMMAND_PREFIX
                                                                         + ".USESAMEPREPARESTEPS_DESC";
        private static final String MSG_SRCPREPARESTEPS_DESC = COMMAND_PREFIX
                                                                     + ".SRCPREPARESTEPS_DESC";
        private static final String MSG_DSTPREPARESTEPS_DESC = COMMAND_PREFIX
                                                                     + ".DSTPREPARESTEPS_DESC";
        private static final String MSG_USESAMECLEANUPSTEPS_DESC = COMMAND_PREFIX
                                                                         + ".USESAMECLEANUPSTEPS_DESC";
        private static final String MSG_SRCCLEANUPSTEPS_DESC = COMMAND_PREFIX
                                                                     + ".SRCCLEANUPSTEPS_DESC";
        private static final String MSG_DSTCLEANUPSTEPS_DESC = COMMAND_PREFIX
                                                                     + ".DSTCLEANUPSTEPS_DESC";

        /**
         * RESULT_DESC labels the single result entry, and COMMAND_DESC is handed to the base
         * constructor.
         */
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX
                                                            + ".RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX
                                                             + ".COMMAND_DESC";

        //
        // Command specific information
        // 
        /**
         * Display the list of required and/or optional arguments for command.
         */
        protected Vector getArgumentMap() {
            // Starts from the superclass list, so the inherited session arguments stay first and
            // the entries below are appended after them in this order.
            Vector map = super.getArgumentMap();
            // Only name, style and timeoutSecs use RequiredArgInfo; description,
            // includeSubdirectories and followSymbolicLinks use OptionalArgInfo; all the others
            // use RequiredPossiblyArgInfo.
            map.addElement(new RequiredArgInfo("name", MSG_NAME_DESC));
            // As with the later entries that pass a third string, "desc" is given alongside the
            // full name "description".
            map.addElement(new OptionalArgInfo("description",
                                               MSG_DESCRIPTION_DESC, "desc"));
            map.addElement(new RequiredArgInfo("style", MSG_STYLE_DESC));
            // level and scope are registered without a third string, unlike the other
            // RequiredPossiblyArgInfo entries.
            map.addElement(new RequiredPossiblyArgInfo("level", MSG_LEVEL_DESC));
            map.addElement(new RequiredPossiblyArgInfo("scope", MSG_SCOPE_DESC));
            map.addElement(new RequiredPossiblyArgInfo("srcHostID",
                                                       MSG_SRCHOSTID_DESC,
                                                       "srchID"));
            map.addElement(new RequiredPossiblyArgInfo("dstHostID",
                                                       MSG_DSTHOSTID_DESC,
                                                       "dsthID"));
            // The destination host ID and host set ID arguments are added next to each other, each
            // with its own short string.
            map.addElement(new RequiredPossiblyArgInfo("dstHostSetID",
                                                       MSG_DSTHOSTSETID_DESC,
                                                       "dsthsID"));
            map.addElement(new RequiredPossiblyArgInfo("srcDir", MSG_SRCDIR_DESC,
                                                       "srcdir"));
            map.addElement(new RequiredPossiblyArgInfo("dstDir", MSG_DSTDIR_DESC,
                                                       "dstdir"));
            map.addElement(new RequiredPossiblyArgInfo("ignorePaths",
                                                       MSG_IGNOREPATHS_DESC,
                                                       "ignp"));
            // The argument name installedComponentRef is longer than its key suffix and is paired
            // with "cRef".
            map.addElement(new RequiredPossiblyArgInfo("installedComponentRef",
                                                       MSG_COMPONENTREF_DESC,
                                                       "cRef"));
            // timeoutSecs is the only required entry that also passes a third string, "tout".
            map.addElement(new RequiredArgInfo("timeoutSecs",
                                               MSG_TIMEOUTSECS_DESC, "tout"));
            map.addElement(new OptionalArgInfo("includeSubdirectories",
                                               MSG_INCLUDESUBDIRECTORIES_DESC,
                                               "incd"));
            map.addElement(new OptionalArgInfo("followSymbolicLinks",
                                               MSG_FOLLOWSYMBOLICLINKS_DESC,
                                               "fsl"));
            // The plan and step entries follow here: useMiniPlans first, then the prepare triple,
            // then the cleanup triple.
            map.addElement(new RequiredPossiblyArgInfo("useMiniPlans",
                                                       MSG_USEMINIPLANS_DESC,
                                                       "usePlans"));
            map.addElement(new RequiredPossiblyArgInfo("useSamePrepareSteps",
                                                       MSG_USESAMEPREPARESTEPS_DESC,
                                                       "dstUseSrcP"));
            map.addElement(new RequiredPossiblyArgInfo("srcPrepareSteps",
                                                       MSG_SRCPREPARESTEPS_DESC,
                                                       "srcP"));
            map.addElement(new RequiredPossiblyArgInfo("dstPrepareSteps",
                                                       MSG_DSTPREPARESTEPS_DESC,
                                                       "dstP"));
            map.addElement(new RequiredPossiblyArgInfo("useSameCleanupSteps",
                                                       MSG_USESAMECLEANUPSTEPS_DESC,
                                                       "dstUseSrcC"));
            map.addElement(new RequiredPossiblyArgInfo("srcCleanupSteps",
                                                       MSG_SRCCLEANUPSTEPS_DESC,
                                                       "srcC"));
            map.addElement(new RequiredPossiblyArgInfo("dstCleanupSteps",
                                                       MSG_DSTCLEANUPSTEPS_DESC,
                                                       "dstC"));
            // Returns the same Vector that the superclass supplied, with these entries added to
            // it.
            return map;
        }

        /**
         * Display the list of acceptable result objects.
         */
        protected ResultInfo getResultMap() {
            // Declares one result named "result", which matches the object that getResult returns.
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        DifferenceSettingsAddHelp() {
            // Passes the command class and its description key to SessionBaseHelp; the constructor
            // is package-private and is reached through the static sHelp initializer.
            super(DifferenceSettingsAdd.class, MSG_COMMAND_DESC);
        }
    } // end of DifferenceSettingsAddHelp

} // end of DifferenceSettingsAdd class

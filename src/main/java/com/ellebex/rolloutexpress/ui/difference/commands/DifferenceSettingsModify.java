/*
 * Modifies a stored difference settings object: execute fetches it from the difference database
 * interface by the ID given to setID, and passes it to the inherited setDifferenceSettings with
 * MODE_MODIFY. It then saves the object, writes the ID that the save returns back onto it, and
 * keeps it as the result for the command line. setID must therefore be called before execute, and
 * getResult stays null until a run finishes. The nested help class describes the accepted
 * arguments and the result using message keys under one prefix.
 */
package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 *  Modify an existing difference settings object.
 */
public class DifferenceSettingsModify 
    extends DifferenceSettingsEditBase
{
    /**
     * Lookup key for the object to modify; it is handed unchanged to getDifferenceSettings, so it
     * has to be set before execute runs.
     */
    private DifferenceSettingsID  mID;
    /**
     * Null until execute completes. It then holds the same object that was fetched and saved,
     * carrying the object ID that the save returned.
     */
    private DifferenceSettings    mResult;

    /**
     * Static, so one help instance is built when the class loads and is shared by every command
     * instance.
     */
    private static CommandHelp sHelp = new DifferenceSettingsModifyHelp();

    ////////// Setter and Getter Accessors //////////

    /**
     *  Set the ID that will be used to retrieve the DiffSet to be modified
     */
    public void setID ( DifferenceSettingsID ID )
        { mID = ID; }

     /**
     * Retrieves the ID that will be used to retrieve.
     */
    public DifferenceSettingsID getID()
    {
        // Returns whatever setID stored, or null if it was never called.
        return mID;
    }

    /**
     * Sets the result of this request.
     */
    protected void setResult(DifferenceSettings result)
    {
        // Only execute calls this, and only as its last step. If the fetch, edit or save throws,
        // the result keeps its previous value.
        mResult = result;
    }

    /**
     * Returns the result of this request.
     * This result is used to pass back information to the Commandline.
     */
    public DifferenceSettings getResult()
    {
        // The command line reads this after execute to show the modified settings.
        return mResult;
    }

      ///////// Runnable Implementation ///////////

    /**
     *  Returns the help for this command
     */
    public CommandHelp getHelp()
        { return sHelp; }
    
    /**
     *  Executes the command on the server
     */
    public void execute ()
        throws Exception
    {
        //  Get the existing difference settings 
        DifferenceSettings settings = Context.getDifferenceDBInterface()
            .getDifferenceSettings(getID());
        //  Set the mutable difference settings
        setDifferenceSettings(settings, MODE_MODIFY);
        //  Now save the modified difference settings object
        DifferenceSettingsID ID = Context.getDifferenceDBInterface()
            .saveDifferenceSettings(settings);
        //  Update the objectID with the saved ID
        settings.setObjectID(ID);
        //  Set the result to be returned.
        setResult(settings);
    }



    //////// Help for this command ///////////

    /**
     *  Help for this command
     */
    protected static class DifferenceSettingsModifyHelp
        extends SessionBase.SessionBaseHelp
    {
        //The command prefix
        private static final String COMMAND_PREFIX = "KEY:ui.cmp.ds.mod";

        //Component specific arguments
        private static final String MSG_ID_DESC = 
            COMMAND_PREFIX + ".ID_DESC"; 

        /**
         * Each key is COMMAND_PREFIX plus a suffix; for example this one is "KEY:ui.cmp.ds.mod"
         * followed by ".DESCRIPTION_DESC".
         */
        private static final String MSG_DESCRIPTION_DESC =
            COMMAND_PREFIX + ".DESCRIPTION_DESC";

        private static final String MSG_STYLE_DESC = 
           COMMAND_PREFIX + ".STYLE_DESC";

        private static final String MSG_LEVEL_DESC = 
            COMMAND_PREFIX + ".LEVEL_DESC";

        private static final String MSG_SCOPE_DESC = 
            COMMAND_PREFIX + ".SCOPE_DESC"; 

        private static final String MSG_SRCHOSTID_DESC = 
            COMMAND_PREFIX + ".SRCHOSTID_DESC";

        private static final String MSG_DSTHOSTID_DESC =
            COMMAND_PREFIX + ".DSTHOSTID_DESC";

        private static final String MSG_DSTHOSTSETID_DESC = 
            COMMAND_PREFIX + ".DSTHOSTSETID_DESC";

        private static final String MSG_SRCDIR_DESC = 
            COMMAND_PREFIX + ".SRCDIR_DESC";

        private static final String MSG_DSTDIR_DESC = 
            COMMAND_PREFIX + ".DSTDIR_DESC";

        private static final String MSG_IGNOREPATHS_DESC =
            COMMAND_PREFIX + ".IGNOREPATHS_DESC";

        private static final String MSG_COMPONENTREF_DESC =
            COMMAND_PREFIX + ".COMPONENTREF_DESC";

        private static final String MSG_TIMEOUTSECS_DESC = 
            COMMAND_PREFIX + ".TIMEOUTSECS_DESC";

        private static final String MSG_INCLUDESUBDIRECTORIES_DESC =
            COMMAND_PREFIX + ".INCLUDESUBDIRECTORIES_DESC";

        private static final String MSG_FOLLOWSYMBOLICLINKS_DESC = 
            COMMAND_PREFIX + ".FOLLOWSYMBOLICLINKS_DESC";

        private static final String MSG_USEMINIPLANS_DESC = 
            COMMAND_PREFIX + ".USEMINIPLANS_DESC";

        private static final String MSG_USESAMEPREPARESTEPS_DESC =
            COMMAND_PREFIX + ".USESAMEPREPARESTEPS_DESC";

        private static final String MSG_SRCPREPARESTEPS_DESC = 
            COMMAND_PREFIX + ".SRCPREPARESTEPS_DESC";

        private static final String MSG_DSTPREPARESTEPS_DESC = 
            COMMAND_PREFIX + ".DSTPREPARESTEPS_DESC";

        private static final String MSG_USESAMECLEANUPSTEPS_DESC =
            COMMAND_PREFIX + ".USESAMECLEANUPSTEPS_DESC";

        private static final String MSG_SRCCLEANUPSTEPS_DESC = 
            COMMAND_PREFIX + ".SRCCLEANUPSTEPS_DESC";

        private static final String MSG_DSTCLEANUPSTEPS_DESC = 
            COMMAND_PREFIX + ".DSTCLEANUPSTEPS_DESC";

        
        /**
         * Paired with the name "result" in getResultMap, matching the getResult accessor.
         */
        private static final String MSG_RESULT_DESC = 
            COMMAND_PREFIX + ".RESULT_DESC";

        //Command specific command description
        private static final String MSG_COMMAND_DESC = 
            COMMAND_PREFIX + ".COMMAND_DESC";


        /** 
         *  Add component specific arguments
         */
        protected Vector getArgumentMap() {
            // Starts from the parent's list so the inherited session arguments come first, and the
            // entries below are appended after them.
            Vector map = super.getArgumentMap();

            // ID is the only RequiredArgInfo added here; it fills setID, which execute needs for
            // the lookup.
            map.addElement( new CommandHelpBase.RequiredArgInfo( "ID", MSG_ID_DESC) );

            //Add the difference specific arguments
            map.addElement( new CommandHelpBase.OptionalArgInfo( "description", MSG_DESCRIPTION_DESC, "desc") );
            // Some entries pass a third string as a short alias, such as "desc" for "description";
            // style is given none.
            map.addElement( new CommandHelpBase.OptionalArgInfo( "style", MSG_STYLE_DESC) );
            // From here on, most settings use RequiredPossiblyArgInfo, a different help type from
            // the OptionalArgInfo used for description and style.
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "level", MSG_LEVEL_DESC) );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "scope", MSG_SCOPE_DESC) );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "srcHostID", MSG_SRCHOSTID_DESC, "srchID") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "dstHostID", MSG_DSTHOSTID_DESC, "dsthID") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "dstHostSetID", MSG_DSTHOSTSETID_DESC, "dsthsID") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "srcDir", MSG_SRCDIR_DESC, "srcdir") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "dstDir", MSG_DSTDIR_DESC, "dstdir") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "ignorePaths", MSG_IGNOREPATHS_DESC, "ignp") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "installedComponentRef", MSG_COMPONENTREF_DESC, "cRef") );
            // timeoutSecs, includeSubdirectories and followSymbolicLinks go back to
            // OptionalArgInfo, each with a short alias.
            map.addElement( new CommandHelpBase.OptionalArgInfo( "timeoutSecs", MSG_TIMEOUTSECS_DESC, "tout") );
            map.addElement( new CommandHelpBase.OptionalArgInfo( "includeSubdirectories", MSG_INCLUDESUBDIRECTORIES_DESC, "incd") );
            map.addElement( new CommandHelpBase.OptionalArgInfo( "followSymbolicLinks", MSG_FOLLOWSYMBOLICLINKS_DESC, "fsl") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "useMiniPlans", MSG_USEMINIPLANS_DESC, "usePlans") );
            // Prepare steps, and the cleanup steps below, each come as a group of three: a useSame
            // flag, then the source steps and the destination steps.
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "useSamePrepareSteps", MSG_USESAMEPREPARESTEPS_DESC, "dstUseSrcP") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "srcPrepareSteps", MSG_SRCPREPARESTEPS_DESC, "srcP") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "dstPrepareSteps", MSG_DSTPREPARESTEPS_DESC, "dstP") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "useSameCleanupSteps", MSG_USESAMECLEANUPSTEPS_DESC, "dstUseSrcC") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "srcCleanupSteps", MSG_SRCCLEANUPSTEPS_DESC, "srcC") );
            map.addElement( new CommandHelpBase.RequiredPossiblyArgInfo( "dstCleanupSteps", MSG_DSTCLEANUPSTEPS_DESC, "dstC") );

            // Returns the parent's list with 22 entries appended in the order above, the ID first
            // and then 21 settings arguments.
            return map;
        }
        
        /** 
         * Add command specific result to help
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            // Builds a new ResultInfo on each call; the name "result" matches the getResult
            // accessor of the command.
            return new CommandHelpBase.ResultInfo( "result", MSG_RESULT_DESC );
        }
        
        /**
         * Package-private, so outside code cannot create this help; the static sHelp field holds
         * the instance.
         */
        DifferenceSettingsModifyHelp () {
            // Passes the command class with the description key, so this help is tied to
            // DifferenceSettingsModify.
            super(DifferenceSettingsModify.class, MSG_COMMAND_DESC);
        }

    }

}

package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 *  Updates the category membership of a difference settings object.
 */
public class DifferenceSettingsSetCategory 
    extends SessionBase
{
    /**
     * Never checked: execute calls updateCategories on it, so a null ID throws
     * NullPointerException.
     */
    private DifferenceSettingsID  mID;
    /**
     * Passed as is to the update context, so it is null if catIDs was never set.
     */
    private CategoryIDSet         mCategoryIDSet;

    private static CommandHelp sHelp = new DifferenceSettingsSetCategoryHelp();

    ////////// Setter and Getter Accessors //////////

    /**
     *  Set the ID that will be used to retrieve the difference settings
     */
    public void setID ( DifferenceSettingsID ID )
        { mID = ID; }

     /**
     * Retrieves the ID that will be used to retrieve.
     */
    public DifferenceSettingsID getID()
    {
        return mID;
    }
    
    /**
     * Set the category ID set for the difference settings. This set represents
     * all the membership of the category.
     */
    public void setCatIDs (CategoryIDSet idSet)
        { mCategoryIDSet = idSet; }

    /**
     * Returns the category ID set.
     */
    public CategoryIDSet getCatIDs() 
        { return mCategoryIDSet; }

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
        CategoryUpdateContext ctx = new CategoryUpdateContext ( getCatIDs() );
        // Replaces the existing membership instead of adding to it, so the given set becomes the
        // whole membership, as setCatIDs describes.
        ctx.setReplaceExisting(true);
        // The update is flagged for all versions.
        ctx.setAllVersions(true);
        
        // No result is recorded. Unlike view and modify, the help defines no result entry.
        mID.updateCategories(ctx);
    }

    //////// Help for this command ///////////

    /**
     *  Help for this command
     */
    protected static class DifferenceSettingsSetCategoryHelp
        extends SessionBase.SessionBaseHelp
    {
        //The command prefix
        private static final String COMMAND_PREFIX = "KEY:ui.cmp.ds.sc.";

        //Difference specific arguments
        private static final String MSG_ID_DESC = 
            COMMAND_PREFIX + "ID_DESC"; 

        /**
         * This prefix ends with a dot, so the suffixes carry none: "KEY:ui.cmp.ds.sc." +
         * "CAT_SET_DESC" gives "KEY:ui.cmp.ds.sc.CAT_SET_DESC".
         */
        private static final String MSG_CAT_SET_DESC =
            COMMAND_PREFIX + "CAT_SET_DESC";

        //Command specific command description
        private static final String MSG_COMMAND_DESC = 
            COMMAND_PREFIX + "COMMAND_DESC";


        /** 
         *  Add component specific arguments
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();

            //Add the difference specific arguments
            map.addElement( new CommandHelpBase.RequiredArgInfo( "ID", MSG_ID_DESC) );
            // Both arguments are required, because the command cannot work without an ID and a
            // set.
            map.addElement( new CommandHelpBase.RequiredArgInfo( "catIDs", MSG_CAT_SET_DESC) );

            return map;
        }
        
        DifferenceSettingsSetCategoryHelp () {
            super(DifferenceSettingsSetCategory.class, MSG_COMMAND_DESC);
        }

    }

}

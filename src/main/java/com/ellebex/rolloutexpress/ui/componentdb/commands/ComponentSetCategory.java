package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Sets the categories of one component version, or of all its versions, from a given set of
 * category IDs.
 */
public class ComponentSetCategory extends SessionBase {

    // the help instance for this command
    private static CommandHelp sHelp = new ComponentSetCategoryHelp();

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Construct the command with default values.
     */
    public ComponentSetCategory() {
    }

    //-------------------------------------------------------------------------
    // Public Methods for Arguments
    //-------------------------------------------------------------------------

    /**
     * {@summary Sets the the ID of the component to categorize.}
     *
     * @param ID <span class='req'>(Required)</span> ID of the component.
     */
    public void setID( ComponentID ID ) {
        mID = ID;
    }

    /**
     * @return <code>ID</code>
     */
    public ComponentID getID() {
        return mID;
    }

    /**
     * {@summary Sets the category IDs to using for categorizing the component.}
     *
     * @param inSet <span class='req'>(Required)</span> Category IDs to use
     * for categorizing the component.
     */
    public void setCatIDs(CategoryIDSet inSet) {
        mCatIDs = inSet;
    }

    /**
     * @return <code>catIDs</code>
     */
    public CategoryIDSet getCatIDs() {
        return mCatIDs;
    }

    /**
     * {@summary Sets if all versions of the component should be categorized.}
     *
     * @param all <span class='opt'>(Optional)</span>
     * @default false
     */
    public void setAll( boolean all ) {
        mAll = all;
    }

    /**
     * @return <code>all</code>
     */
    public boolean getAll() {
        return mAll;
    }

    //-------------------------------------------------------------------------
    // Implementation of CommandHelpFor
    //-------------------------------------------------------------------------

    /**
     * {@summary Get the help instance for this command.}
     *
     * @return The help instance for this command.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    //-------------------------------------------------------------------------
    // Implementation of SessionCommand
    //-------------------------------------------------------------------------

    /**
     * {@summary Execute the command.}
     *
     * @exception Exception Any type of error during execution is possible,
     * since commands can make use of the API, including applicability rules.
     */
    public void execute() throws Exception {
        // The set is handed over as given. A null set is left to CategoryUpdateContext to handle.
        CategoryUpdateContext ctx = new CategoryUpdateContext(getCatIDs() );
        // Replace mode is always on. This command has no argument for adding to the existing
        // categories.
        ctx.setReplaceExisting(true);
        // With the default false, only the version this ID names is updated.
        ctx.setAllVersions(getAll());
        // A null ID fails here with a NullPointerException.
        mID.updateCategories(ctx);
    }

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    // argument values
    private ComponentID       mID;
    private CategoryIDSet     mCatIDs;
    private boolean           mAll = false;

    //-------------------------------------------------------------------------
    // Command Help
    //-------------------------------------------------------------------------

    /**
     * The <code>CommandHelp</code> class for <code>ComponentSetCategory</code>.
     */
    protected static class ComponentSetCategoryHelp
        extends SessionBase.SessionBaseHelp
    {

        //---------------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------------

        /**
         * {@summary Construct the command help.}
         */
        ComponentSetCategoryHelp() {
            // MSG_COMMAND_DESC is a compile-time constant, so it already has its value when sHelp
            // is built during static initialization, even though it is declared further down.
            super( ComponentSetCategory.class, MSG_COMMAND_DESC );
        }

        //---------------------------------------------------------------------
        // Methods from CommandHelp
        //---------------------------------------------------------------------

        /**
         * Calculate all of the argument descriptions used by this command.
         */
        protected Vector getArgumentMap() {
            // start with superclass's args
            Vector map = super.getArgumentMap();
            // populate with the rest of the args
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "ID", MSG_ID_DESC ) );
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "catIDs", MSG_CAT_SET_DESC ) );
            map.addElement( new CommandHelpBase.OptionalArgInfo(
                "all", MSG_ALL_DESC ) );
            return map;
        }

        //---------------------------------------------------------------------
        // Message Keys
        //---------------------------------------------------------------------

        private static final String COMMAND_PREFIX =
            "KEY:ui.cdb.c.sc.";

        /**
         * The prefix ends with ".", so keys are appended without one: "KEY:ui.cdb.c.sc.ID_DESC".
         */
        private static final String MSG_ID_DESC =
            COMMAND_PREFIX + "ID_DESC";
        private static final String MSG_CAT_SET_DESC =
            COMMAND_PREFIX + "CAT_SET_DESC";
        private static final String MSG_ALL_DESC =
            COMMAND_PREFIX + "ALL_DESC";

        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";
    }
}

package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Marks one component version, or every version of it, as hidden or visible.
 */
public class ComponentSetHidden extends SessionBase {

    // the help instance for this command
    private static CommandHelp sHelp = new ComponentSetHiddenHelp();

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Construct the command with default values.
     */
    public ComponentSetHidden() {
    }

    //-------------------------------------------------------------------------
    // Public Methods for Arguments
    //-------------------------------------------------------------------------

    /**
     * {@summary Sets the ID of the component(s) to be hidden.}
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
     * {@summary Sets whether or not component should be hidden.}
     *
     * @param hide <span class='req'>(Required)</span>
     */
    public void setHide( boolean hide ) {
        // hide has no default. If it is never set, the field stays false and execute makes the
        // component visible.
        mHide = hide;
    }

    /**
     * @return <code>hide</code>
     */
    public boolean getHide() {
        return mHide;
    }

    /**
     * {@summary Sets if all versions of the component should
     * be hidden.}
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
        // true maps to HIDDEN and false to VISIBLE. No other visibility state is ever set here.
        Visibility hidden = getHide() ? Visibility.HIDDEN : Visibility.VISIBLE;

        if ( getAll() ) {
            // The all-versions path updates through a query covering every version of this ID.
            MultiComponentQuery q = getID().getAllVersionsQuery();
            // The filter is set to null first, so the update is not limited by any filter
            // getAllVersionsQuery applied.
            q.setVisibilityFilter(null);
            q.updateVisibility(hidden);
        } else {
            // The single path changes only the version this ID names.
            getID().updateVisibility(hidden);
        }
    }

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    // argument values
    private ComponentID mID;
    private boolean     mHide;
    private boolean     mAll = false;

    //-------------------------------------------------------------------------
    // Command Help
    //-------------------------------------------------------------------------

    /**
     * The <code>CommandHelp</code> class for <code>ComponentSetHidden</code>.
     */
    protected static class ComponentSetHiddenHelp
        extends SessionBase.SessionBaseHelp
    {

        //---------------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------------

        /**
         * {@summary Construct the command help.}
         */
        ComponentSetHiddenHelp() {
            // Like the other key constants, MSG_COMMAND_DESC is a compile-time constant, so it is
            // set before this constructor runs during static initialization.
            super( ComponentSetHidden.class, MSG_COMMAND_DESC );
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
                "hide", MSG_HIDE_DESC ) );
            map.addElement( new CommandHelpBase.OptionalArgInfo(
                "all", MSG_ALL_DESC ) );
            return map;
        }

        //---------------------------------------------------------------------
        // Message Keys
        //---------------------------------------------------------------------

        private static final String COMMAND_PREFIX =
            "KEY:ui.cdb.c.sh.";

        /**
         * The prefix ends with ".", so keys are appended without one: "KEY:ui.cdb.c.sh.ID_DESC".
         */
        private static final String MSG_ID_DESC =
            COMMAND_PREFIX + "ID_DESC";
        private static final String MSG_HIDE_DESC =
            COMMAND_PREFIX + "HIDE_DESC";
        private static final String MSG_ALL_DESC =
            COMMAND_PREFIX + "ALL_DESC";

        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";
    }
}

package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.rolloutexpress.ui.web.Util;

import java.util.Vector;

/**
 * Moves a component to the folder and short name taken from one slash-separated full name. The
 * parent folder is looked up before the move, so if that lookup throws, the move is never
 * attempted.
 */
public class ComponentMove extends SessionBase {

    // the help instance for this command
    private static CommandHelp sHelp = new ComponentMoveHelp();

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Construct the command with default values.
     */
    public ComponentMove() {
    }

    //-------------------------------------------------------------------------
    // Public Methods for Arguments
    //-------------------------------------------------------------------------

    /**
     * {@summary Sets the the ID of the component to move.}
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
     * {@summary Sets the destination.}
     *
     * @param fullname <span class='req'>(Required)</span> Path within the
     * folder hierarchy to move the component to.<p>
     * A well-formatted path is composed of the full names of component folders
     * along the path to the component separated by forward slashes(/).  The
     * slash separators must not have any white space before or after them.
     * However, white space is permitted at the beginning or end of each folder
     * name.<br>
     */
    public void setFullname( String fullname ) {
        mFullname = fullname;
    }

    /**
     * @return <code>fullname</code>
     */
    public String getFullname() {
        return mFullname;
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
        // Make sure we have a valid name
        if( getFullname().startsWith( "/" ) == false ) {
            // Only names beginning with "/" get past this check. A null fullname has already
            // failed on startsWith with a NullPointerException.
            PackageInfo.throwFwdSlashRequired();
        }
        // Extract the individual pieces
        SummaryFolder parentFolder = SingleFolderQuery.byPath(
            Util.fullNameToPath( getFullname() ) ).selectSummaryView();
        // Now move the component
        getID().move( Util.fullNameToShortName( getFullname() ),
                                       parentFolder.getID() );
    }

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    // argument values
    private ComponentID mID;
    /**
     * A single string supplies both the destination folder path and the new short name. Util
     * splits it when execute runs.
     */
    private String      mFullname;

    //-------------------------------------------------------------------------
    // Command Help
    //-------------------------------------------------------------------------

    /**
     * The <code>CommandHelp</code> class for <code>ComponentMove</code>.
     */
    protected static class ComponentMoveHelp
        extends SessionBase.SessionBaseHelp
    {

        //---------------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------------

        /**
         * {@summary Construct the command help.}
         */
        ComponentMoveHelp() {
            // Builds the same key as MSG_COMMAND_DESC: "KEY:ui.cdb.c.mv.COMMAND_DESC".
            super( ComponentMove.class, COMMAND_PREFIX + ".COMMAND_DESC" );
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
            // Both arguments are required. The command has no optional arguments and no result.
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "fullname", MSG_NAME_DESC ) );
            return map;
        }

        //---------------------------------------------------------------------
        // Message Keys
        //---------------------------------------------------------------------

        private static final String COMMAND_PREFIX =
            "KEY:ui.cdb.c.mv";

        /**
         * Keys join the prefix with a dot, for example "KEY:ui.cdb.c.mv.ID_DESC".
         */
        private static final String MSG_ID_DESC =
            COMMAND_PREFIX + ".ID_DESC";
        private static final String MSG_NAME_DESC =
            COMMAND_PREFIX + ".NAME_DESC";

        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";
    }
}

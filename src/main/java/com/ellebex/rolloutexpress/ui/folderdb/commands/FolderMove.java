package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.rolloutexpress.ui.web.Util;

import java.util.Vector;

/**
 * Command used to move or rename a folder.
 */
public class FolderMove extends FolderEditBase 
{
	private static CommandHelp 	sHelp = new FolderMoveHelp();

	private FolderID	        mID;

    /**
     * Sets the folder ID for the command
     */
    public void setID(FolderID ID) {
		mID = ID;
	}
	public FolderID getID() {
		return mID;
	}

	/**
	 * Gets the help object for this method.
	 */
	public CommandHelp getHelp() {
		return sHelp;
	}

	/**
	 * Moves or renames the folder.
	 */
	public void execute() 
        throws Exception 
    {
        // the full name must be absolute
        if (!getFullname().startsWith("/")) {
            // This throws, so nothing below runs for a name like "a/b". The existing folder is
            // then selected so that an unknown ID fails before the move. The path part of the full
            // name picks the destination parent, which must already exist. The short-name part
            // becomes the folder's new name.
            PackageInfo.throwFwdSlashRequired();
        }
        // make sure the existing folder can be found
        getID().getByIDQuery().select();
        // first get folder for new name
        Folder parentFolder = SingleFolderQuery.byPath(Util.fullNameToPath(getFullname())).select();

        // now move or rename
        getID().move(parentFolder.getID(), Util.fullNameToShortName(getFullname()));
    }


	protected static class FolderMoveHelp extends SessionBase.SessionBaseHelp 
	{
        private static final String COMMAND_PREFIX = "KEY:" + PackageInfo.MSG_PREFIX + ".f.mv";
		private static final String MSG_ID_DESC                 = COMMAND_PREFIX + ".ID_DESC";
        private static final String MSG_NAME_DESC               = COMMAND_PREFIX + ".NAME_DESC";
		private static final String MSG_COMMAND_DESC            = COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap() 
		{ 
			Vector map = super.getArgumentMap();
			map.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
			// The full name is the absolute destination, parent path plus new name. It must begin
			// with "/".
			map.addElement(new RequiredArgInfo("fullname", MSG_NAME_DESC));
			return map;
		}

		FolderMoveHelp() 
		{
			super(FolderMove.class, MSG_COMMAND_DESC);
		}
	}
}

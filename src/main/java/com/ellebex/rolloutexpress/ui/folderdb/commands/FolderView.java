/*
 * Looks up a single folder by ID as a session command. The caller sets the ID, calls execute, and
 * reads the loaded folder from getResult. The nested help class declares ID as the only required
 * argument and the folder as the result.
 */
package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command used to lookup folders.
 */
public class FolderView extends SessionBase 
{
	private static CommandHelp sHelp = new FolderViewHelp();

	private FolderID	mID;
    /**
     * Stays null until execute has selected the folder.
     */
    private Folder      mResult;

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
	 * This setter is protected so the result is set by execute rather than by callers.
	 */
	protected void setResult(Folder result) {
		mResult = result;
	}
	public Folder getResult() {
		return mResult;
	}

	/**
	 * Gets the help object for this method.
	 */
	public CommandHelp getHelp() {
		return sHelp;
	}

	/**
	 * Looks up the folder.
	 */
	public void execute() 
        throws Exception
    {
        // get folder
        Folder f = getID().getByIDQuery().select();

        // set result
        setResult(f);
}

	protected static class FolderViewHelp extends SessionBaseHelp 
	{
        /**
         * Keys here take the form "KEY:ui.fdb.f.lo.ID_DESC".
         */
        private static final String COMMAND_PREFIX = "KEY:" + PackageInfo.MSG_PREFIX + ".f.lo";
		private static final String MSG_ID_DESC          = COMMAND_PREFIX + ".ID_DESC";
        private static final String MSG_RESULT_DESC         = COMMAND_PREFIX + ".RESULT_DESC";
		private static final String MSG_COMMAND_DESC        = COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap() 
		{ 
			Vector map = super.getArgumentMap();
			map.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
			return map;
		}
        
		protected ResultInfo getResultMap()
		{
			return new ResultInfo("result", MSG_RESULT_DESC);
		}

		FolderViewHelp() 
		{
			super(FolderView.class, MSG_COMMAND_DESC);
		}
	}
}

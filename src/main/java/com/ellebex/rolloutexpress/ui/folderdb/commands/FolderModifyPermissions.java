/*
 * Grants, changes or removes one group's permissions on a folder as a session command. Callers set
 * the folder ID, the group ID and any optional flags or host-set strings through the setters, then
 * call execute. execute validates the flag combination, loads the folder, rewrites its access
 * data, saves it and stores the folder for getResult. The nested help class lists the same
 * property names as required or optional arguments and names the result.
 */
package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermissionItem;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSetID;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command used to modify the folder permissions for folders.
 */
public class FolderModifyPermissions extends SessionBase 
{
	/**
	 * A single help instance is shared by every command object and returned by getHelp.
	 */
	private static final CommandHelp 	sHelp = new FolderModifyPermissionsHelp();

	private FolderID	        mID;
    private GroupID             mGroupID;
    /**
     * These are Boolean rather than boolean so that null means the option was not given; execute
     * treats null differently from FALSE.
     */
    private Boolean             mWrite;
    private Boolean             mCheckin;
    /**
     * Filled by setExecute with either the exact text "allhosts" or a string that execute converts
     * with String2HostSetID.
     */
    private String              mHostSetID;
    private Boolean             mAutoRun;
    /**
     * Stays null until execute completes.
     */
    private Folder		        mResult;
    /**
     * Filled by setDelete and handled like mHostSetID, but for the delete-history permission.
     */
    private String              mDeleteHistoryHostSetID;

    /**
     * Sets the folder ID for the command
     */
    public void setID(FolderID ID) {
		mID = ID;
	}
	public FolderID getID() {
		return mID;
	}

    public void setGroupID(GroupID ID) {
        mGroupID = ID;
    }
    public GroupID getGroupID() {
        return mGroupID;
    }

    public void setWrite(Boolean write) {
        mWrite = write;
    }
    public Boolean getWrite() {
        return mWrite;
    }

    public void setCheckin(Boolean checkin) {
        mCheckin = checkin;
    }
    public Boolean getCheckin() {
        return mCheckin;
    }

    public void setExecute(String hostSetID) {
        mHostSetID = hostSetID;
    }
    public String getExecute() {
        return mHostSetID;
    }

    public void setDelete(String hostSetID) {
        mDeleteHistoryHostSetID = hostSetID;
    }
    public String getDelete() {
        return mDeleteHistoryHostSetID;
    }

    public void setAutoRun(Boolean autoRun) {
        mAutoRun = autoRun;
    }
    public Boolean getAutoRun() {
        return mAutoRun;
    }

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
	 * Modifies the folder permissions of a group.
	 */
	public void execute() 
        throws Exception
        {
            // Only an explicit FALSE blocks write. For example, write=TRUE, checkin=null,
            // autoRun=FALSE throws, while write=TRUE with checkin and autoRun both null passes.
            if (Boolean.TRUE.equals(mWrite) && 
                    ((Boolean.FALSE.equals(mCheckin) || 
                      Boolean.FALSE.equals(mAutoRun)))) {
                throw PackageInfo.createInvalidArgument(); // can't grant write without current and autorun
            }
            
            // Validation runs before this load, so a rejected combination never reads or changes
            // the folder.
            Folder f = getID().getByIDQuery().select();

            // get permissions
            FolderAccessData fad = f.getFolderAccessData();

            // if all are false remove it
            if ((mWrite == null || mWrite.equals(Boolean.FALSE)) && 
                    (mCheckin == null || mCheckin.equals(Boolean.FALSE)) && 
                    (mAutoRun == null || mAutoRun.equals(Boolean.FALSE)) && 
                    (mHostSetID == null) && 
                    (mDeleteHistoryHostSetID == null)) {
                // This branch runs when nothing is granted, for example write=FALSE with every
                // other option null. The group's entry is then removed instead of being stored
                // with every permission off.
                fad.removeACL(mGroupID);
            } else {
                // fill in the folder ACL
                FolderPermissionItem fpi = new FolderPermissionItem(mGroupID);
                // Only options that were given are copied, so omitted ones keep whatever a new
                // FolderPermissionItem starts with.
                if (mWrite != null) {
                    fpi.setWrite(mWrite);
                }
                if (mCheckin != null) {
                    fpi.setCheckin(mCheckin);
                }
                if (mAutoRun != null) {
                    fpi.setAutoRun(mAutoRun);
                }
                if (mHostSetID != null) {
                    // The match is exact and case-sensitive; any other string is passed to
                    // String2HostSetID.convert.
                    if (mHostSetID.equals("allhosts")) {
                        fpi.setExecuteAllHosts(true);
                    } else {
                        fpi.setExecute(String2HostSetID.convert(mHostSetID));
                    }
                }
                if (mDeleteHistoryHostSetID != null) {
                    if (mDeleteHistoryHostSetID.equals("allhosts")) {
                        fpi.setDeleteHistoryAllHosts(true);
                    } else {
                        fpi.setDeleteHistory(String2HostSetID.convert(mDeleteHistoryHostSetID));
                    }
                }
                // add to the ACL
                fad.addACL(fpi);
            }
            
            // set it back on the folder
            f.setFolderAccessData(fad);
            // save
            f.save();            

            // This is reached only after save returns, so the result is always the saved folder.
            setResult(f);
	}

	protected static class FolderModifyPermissionsHelp extends SessionBaseHelp
	{
        /**
         * Message keys are built as, for example, "KEY:ui.fdb.f.mp.ID_DESC".
         */
        private static final String COMMAND_PREFIX = "KEY:" + PackageInfo.MSG_PREFIX + ".f.mp";
		private static final String MSG_ID_DESC                 = COMMAND_PREFIX + ".ID_DESC";
        private static final String MSG_GROUP_ID_DESC           = COMMAND_PREFIX + ".GROUP_ID_DESC";
        private static final String MSG_WRITE_DESC              = COMMAND_PREFIX + ".WRITE_DESC";
        private static final String MSG_CHECKIN_CURRENT_DESC    = COMMAND_PREFIX + ".CHECKIN_CURRENT_DESC";
        private static final String MSG_AUTORUN_DESC            = COMMAND_PREFIX + ".AUTORUN_DESC";
        private static final String MSG_EXECUTE_DESC            = COMMAND_PREFIX + ".EXECUTE_DESC";
        private static final String MSG_DELETE_HISTORY_DESC     = COMMAND_PREFIX + ".DELETE_HISTORY_DESC";
        private static final String MSG_RESULT_DESC             = COMMAND_PREFIX + ".RESULT_DESC";
		private static final String MSG_COMMAND_DESC            = COMMAND_PREFIX + ".COMMAND_DESC";

		protected Vector getArgumentMap()
		{ 
			Vector map = super.getArgumentMap();
			// The argument names match this class's property accessors, for example "execute" to
			// setExecute and "delete" to setDelete.
			map.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            map.addElement(new RequiredArgInfo("groupID", MSG_GROUP_ID_DESC));
            map.addElement(new OptionalArgInfo("write", MSG_WRITE_DESC));
            map.addElement(new OptionalArgInfo("checkin", MSG_CHECKIN_CURRENT_DESC, "checkin-current"));
            map.addElement(new OptionalArgInfo("autoRun", MSG_AUTORUN_DESC, "autorun"));
            map.addElement(new OptionalArgInfo("execute", MSG_EXECUTE_DESC));
            map.addElement(new OptionalArgInfo("delete", MSG_DELETE_HISTORY_DESC, "delete-history"));
			return map;
		}
        
		protected ResultInfo getResultMap()
		{
			// The result is named "result", matching getResult.
			return new ResultInfo("result", MSG_RESULT_DESC);
		}   

		FolderModifyPermissionsHelp() 
		{
			super(FolderModifyPermissions.class, MSG_COMMAND_DESC);
		}
	}
}

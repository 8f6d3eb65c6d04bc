package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsIDSet;
import com.ellebex.rolloutexpress.difference.differencedb.MultiDifferenceSettingsQuery;
import com.ellebex.rolloutexpress.persist.DeleteSessionID;
import com.ellebex.rolloutexpress.persist.DeleteSessionStatus;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * <code>DifferenceSettingsDelete</code> command. 
 *
 */
public class DifferenceSettingsDelete extends SessionBase {
    
    /**
     * Shared by all instances, so it must hold no per-command state.
     */
    private static CommandHelp sHelp = new DifferenceSettingsDeleteHelp();

    private DifferenceSettingsID mID;

    public void setID(DifferenceSettingsID ID) {
        mID = ID;
    }

    //
    // Public methods
    //
    public DifferenceSettingsID getID() {
        return mID;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Deletes every version of the settings named by the ID, not just the one given, and fails the
     * command only when the delete session ends as FAILED.
     */
    public void execute() throws Exception {
        // create a set of the versionIDs to delete
        DifferenceSettingsIDSet idSet = new DifferenceSettingsIDSet();

        // get all versions of the DifferenceSettings that we are meant to
        // delete
        DifferenceSettings[] allVersions = MultiDifferenceSettingsQuery.allVersionsOf(
                                         getID()).select();

        // add each versionID to the set of objects to delete
        for (int i = 0; i < allVersions.length; i++) {
            // Collects the version IDs so all versions go to a single delete call. If the query
            // finds no versions, the set stays empty and the delete is still issued.
            idSet.add(allVersions[i].getID());
        }

        // delete the list of versionIDs
        DeleteSessionID ds = DifferenceSettingsID.delete(idSet, true);

        // block until the delete operation is complete
        ds.join();

        // if the delete failed, report it from this command
        if (ds.getStatus().equals(DeleteSessionStatus.FAILED)) {
            // Only FAILED is reported; any other final status lets execute return normally. The
            // message carries the ID that was asked for, not the individual version IDs.
            PackageInfo.throwDeleteFailed(getID().toString());
        }

    } // end of execute

    // //////////////////////////////////////////////////////////////////////////
    // DifferenceSettingsDeleteHelp helper class
    // //////////////////////////////////////////////////////////////////////////
    protected static class DifferenceSettingsDeleteHelp extends
            SessionBase.SessionBaseHelp {

        private static final String COMMAND_PREFIX = "KEY:ui.cmp.ds.del";
        private static final String MSG_ID_DESC = COMMAND_PREFIX
                                                        + ".ID_DESC";
        private static final String MSG_COMMAND_DESC     = COMMAND_PREFIX
                                                       + ".COMMAND_DESC";

        //
        // Command specific information
        // 
        /**
         * Display the list of required and/or optional arguments for command.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // The single required argument feeds setID and names the settings whose versions are
            // removed.
            map.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            return map;
        }

        DifferenceSettingsDeleteHelp() {
            super(DifferenceSettingsDelete.class, MSG_COMMAND_DESC);
        }
    } // end of DifferenceSettingsDeleteHelp

} // end of DifferenceSettingsDelete class

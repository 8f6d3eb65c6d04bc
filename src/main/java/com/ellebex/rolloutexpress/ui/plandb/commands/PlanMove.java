package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * This command moves the plan to the given folder location under the name
 * taken from the given full name.
 *
 */

public class PlanMove extends SessionBase {
    //arguments for this command
    private ExecutionPlanID mID;
    private String mFullname;

    //command's help and arg definitions
    private static CommandHelp sHelp = new PlanMoveHelp();


    /** Set the ID of the execution plan that should be moved */
    public void setID(ExecutionPlanID ID) {
        mID = ID;
    }

    public ExecutionPlanID getID() {
        return mID;
    }


    /** Set the fullname of the plan's new location */
    public void setFullname(String fullname) {
        mFullname = fullname;
    }

    public String getFullname() {
        return mFullname;
    }


    public CommandHelp getHelp() {
        return sHelp;
    }


    /**
     * Moves the plan into the folder named by the full name's path.  The full
     * name must start with a forward slash.
     *
     * @exception Exception Various exceptions can be thrown.
     */
    public void execute() throws Exception {
        // Only a full name starting with "/" is accepted. Any other name is rejected before the
        // folder lookup or the move happens.
        if(!getFullname().startsWith("/")) {
            PackageInfo.throwFwdSlashRequired();
        }
        // The target folder is resolved from the path part of the full name first, so the move can
        // be made by folder ID.
        SummaryFolder sf = SingleFolderQuery.byPath(
            Util.fullNameToPath(getFullname()))
            .selectSummaryView();
        // The plan gets the short name taken from the full name and the resolved folder's ID, so
        // it can be renamed and relocated in one call.
        getID().move(Util.fullNameToShortName(getFullname()), sf.getID());
    }


    protected static class PlanMoveHelp extends SessionBaseHelp {
        /**
         * This prefix has no trailing dot, so each key below adds its own leading dot.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.pdb.p.mv";
        private static final String MSG_ID_DESC = COMMAND_PREFIX + ".ID_DESC";
        private static final String MSG_NAME_DESC = COMMAND_PREFIX + ".NAME_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        protected java.util.Vector getArgumentMap() {
            java.util.Vector outVector = super.getArgumentMap();
            outVector.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            // Both the plan ID and the full name are required.
            outVector.addElement(new RequiredArgInfo("fullname", MSG_NAME_DESC));
            return outVector;
        }

        //construct the help object with the command class object and the command help message
        PlanMoveHelp() {
            super(PlanMove.class, MSG_COMMAND_DESC);
        }
    }
}

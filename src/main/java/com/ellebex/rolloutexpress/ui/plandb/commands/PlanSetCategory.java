package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * This command sets the categories for the given execution plan.
 *
 */

public class PlanSetCategory extends SessionBase {
    private ExecutionPlanID mID;
    private CategoryIDSet mCategoryIDSet;
    /**
     * This defaults to false, so only the given version is updated unless "all" is set.
     */
    private boolean mAll = false;           //apply to all versions
    
    private static CommandHelp sHelp = new PlanSetCategoryHelp();

    /** Set the ID of the execution plan whose categories should be set */
    public void setID(ExecutionPlanID ID) {
        mID = ID;
    }

    public ExecutionPlanID getID() {
        return mID;
    }


    /** Set the categories to be applied to the plan */
    public void setCatIDs(CategoryIDSet idSet) {
        mCategoryIDSet = idSet;
    }

    public CategoryIDSet getCatIDs() {
        return mCategoryIDSet;
    }


    /** Set whether the categories should be applied to all other versions */
    public void setAll(boolean all) {
        mAll = all;
    }

    public boolean getAll() {
        return mAll;
    }



    public CommandHelp getHelp() {
        return sHelp;
    }


    /**
     * Replaces the plan's categories with the given set.
     *
     * @exception Exception Various exceptions can be thrown.
     */
    public void execute() throws Exception {
        //existing categories are always replaced, optionally on all versions
        CategoryUpdateContext ctx = new CategoryUpdateContext(getCatIDs());
        // The given set replaces the plan's current categories instead of being added to them. An
        // empty set therefore leaves the plan with no categories.
        ctx.setReplaceExisting(true);
        // When this is false, other versions of the plan keep their existing categories.
        ctx.setAllVersions(getAll());
        // The ID field must be set. With no ID, this call throws a NullPointerException.
        mID.updateCategories(ctx);
    }


    protected static class PlanSetCategoryHelp extends SessionBaseHelp {
        /**
         * The prefix ends with a dot, so the keys below append their names without one.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.pdb.p.sc.";
        private static final String MSG_ID_DESC = COMMAND_PREFIX + "ID_DESC";
        private static final String MSG_CAT_SET_DESC = COMMAND_PREFIX + "CAT_SET_DESC";
        private static final String MSG_ALL_DESC = COMMAND_PREFIX + "ALL_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        protected java.util.Vector getArgumentMap() {
            java.util.Vector outVector = super.getArgumentMap();
            outVector.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            outVector.addElement(new RequiredArgInfo("catIDs", MSG_CAT_SET_DESC));
            // "all" is optional. When it is omitted, the field default of false applies.
            outVector.addElement(new OptionalArgInfo("all", MSG_ALL_DESC));
            return outVector;
        }

        //construct the help object with the command class object and the command help message
        PlanSetCategoryHelp() {
            super(PlanSetCategory.class, MSG_COMMAND_DESC);
        }
    }
}

package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FullPathFilter;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanOrder;
import com.ellebex.rolloutexpress.systemmodel.plandb.MultiExecutionPlanQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * Retrieve a list of plans.
 *
 * <P>Argument Descriptions are:
 *
 * <UL><LI><B>showHidden</B> Default is false.  If true, then will show plans
 *                           that are not visibility=VISIBLE.
 *     <LI><B>categoryFilter</B> Default is null.  If set, then will filter by the
 *                         given category.
 *     <LI><B>folderID</B> Default is Root folder.  Finds all plans within
 *                         this folder.
 *     <LI><B>flatView</B> Default is true.  If true, then will display plans
 *                         within sub folders of the parent ID.  If false, will
 *                         just return plans in the parent ID.
 *    </UL>
 */

public class PlanList extends SessionBase {
    //result type for this command
    private ExecutionPlan[] mResult;

    //arguments for this command
    private boolean mShowHidden = false;
    /**
     * A null category filter leaves the query unfiltered by category.
     */
    private CategoryID mCategoryFilter = null;
    /**
     * The default search root is the root folder. With flatView left true, the whole folder tree
     * is searched.
     */
    private FolderID mFolderID = FolderID.ROOT_FOLDER_ID;
    private boolean mFlatView = true;

    //command's help and arg definitions
    private static CommandHelp sHelp = new PlanListHelp();


    


    public boolean getShowHidden() {
        return mShowHidden;
    }

    /** Default is false.  Setting to true list all plans, whether hidden or not **/
    public void setShowHidden(boolean showHidden) {
        mShowHidden = showHidden;
    }

    public CategoryID getCategoryFilter() {
        return mCategoryFilter;
    }

    /**
     * Sets the category to filter on.  The filter is not active unless you set this
     * to something.  Default is null.
     */
    public void setCategoryFilter(CategoryID category) {
        mCategoryFilter = category;
    }

    public FolderID getFolderID() {
        return mFolderID;
    }

    public void setFolderID(FolderID folderID) {
        mFolderID = folderID;
    }

    public boolean getFlatView() {
        return mFlatView;
    }

    public void setFlatView(boolean flatView) {
        mFlatView = flatView;
    }


    /**
     * The result is null until execute runs. Each run replaces it.
     */
    protected void setResult(ExecutionPlan[] result) {
        mResult = result;
    }

    /**
     * Returns all plans that were found from the given filters, ordered by
     * active state ascending.
     */
    public ExecutionPlan[] getResult() {
        return mResult;
    }


    public CommandHelp getHelp() {
        return sHelp;
    }


    /**
     * Queries the plans matching the given filters and stores them as the result.
     *
     * @exception Exception Various exceptions can be thrown.
     */
    public void execute() throws Exception {
        MultiExecutionPlanQuery planQuery = MultiExecutionPlanQuery.all();
        // This ordering is the one getResult documents for the returned array.
        planQuery.setObjectOrder(ExecutionPlanOrder.BY_ACTIVE_ASC);
        // When showHidden is true, a null visibility filter is passed, so plans of every
        // visibility are listed. Otherwise only VISIBLE plans are returned.
        planQuery.setVisibilityFilter(getShowHidden() ? null : Visibility.VISIBLE);
        // The category is passed through as is, so the default null applies no category
        // restriction.
        planQuery.setCategoryFilter(getCategoryFilter());
        FullPathFilter pathFilter = new FullPathFilter();
        // flatView maps directly to recursive mode. true includes plans in subfolders of the
        // search root, and false covers only that folder.
        pathFilter.setRecursiveMode(getFlatView());
        pathFilter.setSearchRoot(getFolderID());
        planQuery.setFullPathFilter(pathFilter);
        setResult(planQuery.select());
    }


    protected static class PlanListHelp extends SessionBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.pdb.p.la.";
        private static final String MSG_PLAN_SHOW_HIDDEN_DESC = COMMAND_PREFIX + "PLAN_SHOW_HIDDEN_DESC";
        private static final String MSG_PLAN_CATEGORY_FILTER_DESC = COMMAND_PREFIX + "CATEGORY_FILTER_DESC";
        private static final String MSG_PLAN_PARENT_FOLDER_DESC = COMMAND_PREFIX + "PARENT_FOLDER_DESC";
        private static final String MSG_PLAN_FLATVIEW_DESC = COMMAND_PREFIX + "FLATVIEW_DESC";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        protected java.util.Vector getArgumentMap() {
            java.util.Vector outVector = super.getArgumentMap();
            // All four arguments are optional. When one is omitted, the field default above
            // applies.
            outVector.addElement(new OptionalArgInfo("showHidden", MSG_PLAN_SHOW_HIDDEN_DESC, "sh"));
            outVector.addElement(new OptionalArgInfo("categoryFilter", MSG_PLAN_CATEGORY_FILTER_DESC, "cat"));
            outVector.addElement(new OptionalArgInfo("folderID", MSG_PLAN_PARENT_FOLDER_DESC));
            outVector.addElement(new OptionalArgInfo("flatView", MSG_PLAN_FLATVIEW_DESC));
            return outVector;
        }

        /**
         * The result is reported as "result", matching the getResult property.
         */
        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        //construct the help object with the command class object and the command help message
        PlanListHelp() {
            super(PlanList.class, MSG_COMMAND_DESC);
        }
    }
}

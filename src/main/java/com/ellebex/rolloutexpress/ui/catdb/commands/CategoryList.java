/*
 * Fetches every category with MultiCategoryQuery.all, sorted by name ascending, and keeps the
 * array as the command's result. The help adds no arguments beyond those of the base help and
 * describes one result named "result".
 */
package com.ellebex.rolloutexpress.ui.catdb.commands;

import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryOrder;
import com.ellebex.rolloutexpress.systemmodel.catdb.MultiCategoryQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * Command to list all defined categories.
 */
public class CategoryList extends SessionBase {

    protected static class CategoryListHelp extends SessionBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.cat.la.";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX
                + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX
                + "COMMAND_DESC";

        CategoryListHelp() {
            super(CategoryList.class, MSG_COMMAND_DESC);
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo(
                    "result", MSG_RESULT_DESC);
        }
    }

    private static CommandHelp sHelp = new CategoryListHelp();

    // result of this command
    private Category[] mResult;

    /**
     * Stores the array reference as given. Until execute completes, getResult returns null.
     */
    protected void setResult(Category[] result) {
        mResult = result;
    }

    /**
     * Returns the result of this command, which is an array of 
     * <code>Category</code> objects.
     */
    public Category[] getResult() {
        return mResult;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    public void execute() throws Exception {
        MultiCategoryQuery query = MultiCategoryQuery.all();
        // The order has to be set on the query before select runs it; otherwise the array does not
        // come back sorted by name.
        query.setObjectOrder(CategoryOrder.BY_NAME_ASC);
        Category[] allCats = query.select();
        setResult(allCats);
    }
}

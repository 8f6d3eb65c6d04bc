/*
 * Creates a new category. execute builds an empty Category, copies the non-null name and
 * description set on the command onto it through setCategory, saves it, and then keeps it as the
 * result. The nested help class declares name and description as required arguments and describes
 * one result named "result".
 */
package com.ellebex.rolloutexpress.ui.catdb.commands;

import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.ui.CommandHelp;

import java.util.Vector;

public class CategoryAdd extends CategoryEditBase {

    protected static class CategoryAddHelp extends CategoryEditBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.cat.add.";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX
                + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX
                + "COMMAND_DESC";

        CategoryAddHelp() {
            super(CategoryAdd.class, MSG_COMMAND_DESC);
        }

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // Both flags are false, so name and description are required when adding, unlike
            // CategoryModify, where both are optional.
            addArguments(map, false, false);
            return map;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo(
                    "result", MSG_RESULT_DESC);
        }
    }

    private static CommandHelp sHelp = new CategoryAddHelp();

    // result of this command
    private Category mResult;

    protected void setResult(Category result) {
        mResult = result;
    }

    /**
     * Returns the result of this command, which will be a populated 
     * <code>Category</code> object for the new category.
     */
    public Category getResult() {
        return mResult;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    public void execute() throws Exception {
        Category cat = new Category();
        setCategory(cat);
        // The save comes before setResult, so if save throws, getResult keeps returning its
        // previous value.
        cat.save();
        setResult(cat);
    }
}

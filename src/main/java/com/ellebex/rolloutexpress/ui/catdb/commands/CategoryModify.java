/*
 * Updates an existing category. execute loads it by the ID given through setID, overlays whichever
 * of name and description were set, saves it and stores the updated object as the result. The help
 * lists the required ID before the optional name and description, so a caller may pass the ID with
 * only one of the two fields.
 */
package com.ellebex.rolloutexpress.ui.catdb.commands;

import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.ui.CommandHelp;

import java.util.Vector;

public class CategoryModify extends CategoryEditBase {

    protected static class CategoryModifyHelp extends CategoryEditBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.cat.mod.";
        private static final String MSG_ID_DESC = COMMAND_PREFIX + "ID_DESC";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX
                + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX
                + "COMMAND_DESC";

        CategoryModifyHelp() {
            super(CategoryModify.class, MSG_COMMAND_DESC);
        }

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            // Both flags are true, so unlike CategoryAdd, name and description may be omitted, and
            // setCategory then leaves the loaded values unchanged.
            addArguments(map, true, true);
            return map;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo(
                    "result", MSG_RESULT_DESC);
        }
    }

    private static CommandHelp sHelp = new CategoryModifyHelp();

    /**
     * ID of category to modify.
     */
    private CategoryID mID;
    
    public void setID(CategoryID ID) {
        mID = ID;
    }
    
    public CategoryID getID() {
        return mID;
    }

    // result of this command
    private Category mResult;

    protected void setResult(Category result) {
        mResult = result;
    }

    /**
     * Returns the result of this command, which is an updated
     * <code>Category</code> object.
     */
    public Category getResult() {
        return mResult;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }
    
    public void execute() throws Exception {
        // Loading the stored category first is what lets fields that were not passed keep their
        // values. A null ID throws NullPointerException here, before anything is saved.
        Category category = getID().getByIDQuery().select();
        setCategory(category);
        // The save comes before setResult, so a failed save leaves the result unset.
        category.save();
        setResult(category);
    }
}

/*
 * Deletes the category whose ID was supplied through setID. Its help declares one required
 * argument, "ID", on top of whatever the base help lists. The command stores no result of its own.
 */
package com.ellebex.rolloutexpress.ui.catdb.commands;

import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command to delete a category.
 */
public class CategoryDelete extends SessionBase {

    protected static class CategoryDeleteHelp extends SessionBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.cat.del.";
        private static final String MSG_ID_DESC = COMMAND_PREFIX + "ID_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX
                + "COMMAND_DESC";

        CategoryDeleteHelp() {
            super(CategoryDelete.class, MSG_COMMAND_DESC);
        }

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // Appended after the base map's entries, so ID follows any arguments the parent help
            // already listed.
            map.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            return map;
        }
    }

    private static CommandHelp sHelp = new CategoryDeleteHelp();

    /**
     * ID of category to delete.
     */
    private CategoryID mID;
    
    public void setID(CategoryID ID) {
        mID = ID;
    }
    
    public CategoryID getID() {
        return mID;
    }
    
    public CommandHelp getHelp() {
        return sHelp;
    }
    
    public void execute() throws Exception {
        // Deletion is delegated to the ID object itself. If setID was never called, getID returns
        // null and this line throws NullPointerException.
        getID().delete();
    }
}

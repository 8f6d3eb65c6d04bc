/*
 * Holds the name and description shared by the add and modify commands and copies them onto a
 * Category through setCategory. Any value left null is skipped, so one field can be changed
 * without clearing the other. The nested help class gives subclasses addArguments, which appends
 * name and description entries as required or optional according to two flags. Subclasses call it
 * from their own getArgumentMap, after the parent's entries.
 */
package com.ellebex.rolloutexpress.ui.catdb.commands;

import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * This class holds the essential functionality 
 * of CategoryAdd and CategoryModify.
 */
public abstract class CategoryEditBase extends SessionBase {

    protected abstract static class CategoryEditBaseHelp extends SessionBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.cat.edit.";
        private static final String MSG_NAME_DESC = COMMAND_PREFIX + "NAME_DESC";
        private static final String MSG_DESCRIPTION_DESC = COMMAND_PREFIX
                + "DESCRIPTION_DESC";

        CategoryEditBaseHelp(Class classObj, String description) {
            super(classObj, description);
        }

        /**
         * Appends exactly two entries, name first and then description. Each flag picks
         * OptionalArgInfo when true and RequiredArgInfo when false, so the two fields can differ.
         */
        protected void addArguments(
            Vector map,
            boolean inNameOptional,
            boolean inDescOptional) {
            if (inNameOptional) {
                map.addElement(new OptionalArgInfo("name", MSG_NAME_DESC));
            }
            else {
                map.addElement(new RequiredArgInfo("name", MSG_NAME_DESC));
            }

            if (inDescOptional) {
                // The third argument, "desc", is passed to both the optional and the required
                // form, so the description entry carries it whichever flag is set.
                map.addElement(new OptionalArgInfo(
                        "description",
                        MSG_DESCRIPTION_DESC,
                        "desc"));
            }
            else {
                map.addElement(new RequiredArgInfo(
                        "description",
                        MSG_DESCRIPTION_DESC,
                        "desc"));
            }
        }
    }

    private String mName;

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    private String mDescription;

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets whatever non-null values are present in name, description
     * onto c.
     */
    protected void setCategory(Category c) throws Exception {
        // A null name leaves c's existing name untouched, while an empty string is not null and is
        // copied as it is.
        if (getName() != null) {
            c.setName(getName());
        }

        if (getDescription() != null) {
            c.setDescription(getDescription());
        }
    }
}

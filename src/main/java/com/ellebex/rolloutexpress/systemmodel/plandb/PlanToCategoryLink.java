/*
 * Links a category to a plan: the child side of the link is an ExecutionPlanID, which
 * getChildObjectID also returns for code that handles category links in general.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLink;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLinkTable;

class PlanToCategoryLink extends CategoryLink {

    private ExecutionPlanID mChildID;

    private PlanToCategoryLink() {
    }

    private static class IDFactory extends ObjectIDFactory {

        // register the link table for plans
        static {
            // Runs once, when IDFactory is first initialized, and registers the plan link table
            // with CategoryLinkTable together with the plan table it points at.
            PlanToCategoryLinkTable table = PlanToCategoryLinkTable.DEFAULT;
            CategoryLinkTable.registerTable(table, com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable.DEFAULT);
        }

        /**
         * Wraps each key in a new ID of this class's own private type.
         */
        public ObjectID newInstance(String key) {
            return new ID(key);
        }
    }

    private static class ID extends ObjectID {

        private ID() {
        }

        private ID(String key) {
            super(key);
        }
    }

    //
    // Accessors
    //

    public ObjectID getChildObjectID() {
        return getChildID();
    }

    public ExecutionPlanID getChildID() {
        return mChildID;
    }

    private void setChildID(ExecutionPlanID childID) {
        mChildID = childID;
    }
}

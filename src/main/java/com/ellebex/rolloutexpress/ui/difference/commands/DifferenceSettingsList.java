package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsOrder;
import com.ellebex.rolloutexpress.difference.differencedb.MultiDifferenceSettingsQuery;
import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * List the currently defined difference settings.
 */
public class DifferenceSettingsList extends SessionBase
{
    //
    //  Members
    //

    private static CommandHelp sHelp = new DifferenceSettingsListHelp();

    /**
     * Stays null until execute has run.
     */
    private DifferenceSettings[] mResult;

    /**
     * Defaults to any category, so no filter applies unless one is set.
     */
    private CategoryID mCategoryFilter = Category.ANY_CATEGORY_ID;
    
    //
    //  Public methods
    //

    /**
     * Get the category the difference settings object should be in to 
     * be in the list.
     * @return the category id
     */
    public CategoryID getCategoryFilter()
    {
        return mCategoryFilter; 
    }
    
    /**
     * Set the category the difference settings must be in to be in the list.
     * @param filter the category id to set
     */
    public void setCategoryFilter(CategoryID filter)
    {
        mCategoryFilter = filter;
    }
    
    //
    //  Protected methods
    //
    
    /**
     * Set the result of this command
     * @param result the result to set
     */
    protected void setResult(DifferenceSettings[] result)
    {
        mResult = result;
    }

    //
    //  Public methods
    //

    /**
     * Return the result from the invocation of this command
     * @return the result of this command
     */
    public DifferenceSettings[] getResult()
    {
       return mResult;
    }

    /**
     * Get help
     * @return help
     */
    public CommandHelp getHelp()
    {
        return sHelp;
    }

    /**
     * Selects the difference settings in the category filter, ordered by name.
     */
    public void execute()
        throws Exception
    {
        MultiDifferenceSettingsQuery query = MultiDifferenceSettingsQuery.all();
        //  order by name ASC
        query.setObjectOrder(DifferenceSettingsOrder.BY_NAME_ASC);

        query.setCategoryFilter(this.getCategoryFilter());

        setResult(query.select());
    }

    //
    //  Inner classes
    //

    protected static class DifferenceSettingsListHelp extends SessionBase.SessionBaseHelp
    {
        /**
         * All help message keys share this prefix.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.cmp.ds.la";

        private static final String MSG_CATEGORY_FILTER_DESC = COMMAND_PREFIX
                + ".CATEGORY_FILTER_DESC";

        private static final String MSG_RESULT_DESC = COMMAND_PREFIX
                + ".RESULT_DESC";

        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX
                + ".COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();

            // categoryFilter is the only extra argument, and it is optional.
            map.addElement(new CommandHelpBase.OptionalArgInfo("categoryFilter", MSG_CATEGORY_FILTER_DESC, "cat"));
 
            return map;
        }

        protected CommandHelpBase.ResultInfo getResultMap()
        {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        DifferenceSettingsListHelp()
        {
            super(DifferenceSettingsList.class, MSG_COMMAND_DESC);

        }
    }

}

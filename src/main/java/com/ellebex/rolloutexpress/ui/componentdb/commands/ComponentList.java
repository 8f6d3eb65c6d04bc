/*
 * Lists summary views of components by turning the command's settings into filters on a
 * MultiComponentQuery. The settings are a visibility switch, an optional category, a root folder
 * and a recursive switch. execute builds a FullPathFilter rooted at the folder and attaches it to
 * the query, then stores the summary selection as the result. With no settings changed, the query
 * has visibility set to Visibility.VISIBLE and no category filter. It also searches recursively
 * from FolderID.ROOT_FOLDER_ID. The help class declares four optional arguments and the result.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FullPathFilter;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class ComponentList
        extends    SessionBase
{
    private static CommandHelp sHelp          = new ComponentListHelp();

    /**
     * False by default, so the query is restricted to visible components unless the caller asks
     * for hidden ones.
     */
    private boolean           mShowHidden     = false;
    /**
     * Null by default; it is passed to the query unchanged, including when null.
     */
    private CategoryID          mCategoryFilter = null;
    /**
     * Search root for the path filter; it starts at the root folder.
     */
    private FolderID        mFolderID  = FolderID.ROOT_FOLDER_ID;
    /**
     * True by default; it becomes the path filter's recursive mode.
     */
    private boolean             mFlatView       = true;
    private SummaryComponent[] mResult;

    public boolean getShowHidden()
    {
        return mShowHidden;
    }

    public void setShowHidden(boolean showHidden)
    {
        mShowHidden = showHidden;
    }

    public CategoryID getCategoryFilter()
    {
        return mCategoryFilter;
    }

    public void setCategoryFilter(CategoryID inFilter)
    {
        mCategoryFilter = inFilter;
    }

    public FolderID getFolderID()
    {
        return mFolderID;
    }

    public void setFolderID(FolderID folderID)
    {
        mFolderID = folderID;
    }

    public boolean getFlatView()
    {
        return mFlatView;
    }

    public void setFlatView(boolean flatView)
    {
        mFlatView = flatView;
    }

    protected void setResult(SummaryComponent[] result)
    {
        mResult = result;
    }

    public SummaryComponent[] getResult()
    {
        return mResult;
    }

    /**
     *  Return the help for this command.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     *  Lists components under the given folder, filtered by visibility
     *  and category.
     */
    public void execute()
            throws Exception
    {
        MultiComponentQuery query = MultiComponentQuery.all();
        // showHidden true passes null as the visibility filter; false passes Visibility.VISIBLE.
        query.setVisibilityFilter( getShowHidden()
                    ? null : Visibility.VISIBLE);
        query.setCategoryFilter(getCategoryFilter());

        FullPathFilter pathFilter = new FullPathFilter();
        // The flat-view flag drives recursion: true turns recursive mode on under the search root,
        // false turns it off.
        pathFilter.setRecursiveMode(getFlatView());
        pathFilter.setSearchRoot(getFolderID());
        query.setFullPathFilter(pathFilter);

        // Only summary views are selected; the array is kept for getResult.
        setResult(query.selectSummaryView());
    }

    /**
     * Class descibing the help for this command.
     */

    protected static class ComponentListHelp extends    SessionBaseHelp
    {
        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();

            // Every argument is optional, so the command can run with its field defaults alone.
            map.addElement(new OptionalArgInfo( "showHidden",
                                                             MSG_SHOW_HIDDEN_DESC,
                                                             "sh"));

            map.addElement(new OptionalArgInfo( "categoryFilter",
                                                             MSG_CATEGORY_FILTER_DESC,
                                                             "cat"));

            // These two entries give no third argument, unlike showHidden and categoryFilter.
            map.addElement(new OptionalArgInfo( "folderID",
                                                             MSG_PARENT_FOLDER_DESC));

            map.addElement(new OptionalArgInfo( "flatView",
                                                             MSG_FLATVIEW_DESC));
            return map;
        }

        protected ResultInfo getResultMap()
        {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        ComponentListHelp() //  constructor
        {
            super(ComponentList.class, MSG_COMMAND_DESC);
        }

        /**
         * Prefix for this command's message keys, for example "KEY:ui.cdb.c.la.FLATVIEW_DESC".
         */
        private static final String COMMAND_PREFIX
                = "KEY:ui.cdb.c.la.";

        private static final String MSG_SHOW_HIDDEN_DESC
                = COMMAND_PREFIX + "SHOW_HIDDEN_DESC";

        private static final String MSG_CATEGORY_FILTER_DESC
                = COMMAND_PREFIX + "CATEGORY_FILTER_DESC";

        private static final String MSG_PARENT_FOLDER_DESC
                = COMMAND_PREFIX + "PARENT_FOLDER_DESC";

        private static final String MSG_FLATVIEW_DESC
                = COMMAND_PREFIX + "FLATVIEW_DESC";

        private static final String MSG_RESULT_DESC
                = COMMAND_PREFIX + "RESULT_DESC";

        private static final String MSG_COMMAND_DESC
                = COMMAND_PREFIX + "COMMAND_DESC";
    }
}

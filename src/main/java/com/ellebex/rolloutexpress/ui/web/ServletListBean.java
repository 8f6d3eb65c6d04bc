package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQuery;
import com.ellebex.rolloutexpress.persist.query.NoSuchOrderException;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.ResultCount;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.ui.web.categories.CategoriesBean;
import com.ellebex.util.regex.GlobPattern;
import com.ellebex.util.regex.RegEx;
import com.ellebex.util.regex.RegExSyntaxException;

/**
 * Base for paged, sortable, filterable list beans. Subclasses build a query in generateList and
 * pass it to prepQuery, which applies filters, order and paging and copies the resulting positions
 * back into this bean.
 */
public abstract class ServletListBean extends ServletBean {

    public static final int DEFAULT_PAGE      = 1;
    /**
     * Items per page unless getDefaultPageSize is overridden.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    public static final CategoryID DEFAULT_CATEGORY_FILTER =
        Category.ANY_CATEGORY_ID;

    public static final FolderID DEFAULT_FOLDER_FILTER =
        FolderID.ROOT_FOLDER_ID;

    /**
     * The number of pages of this List
     */
    private int mPageCount;

    /**
     * The current page of the List
     */
    private int mCurrentPage;

    /**
     * The first position of the List
     */
    private int mFirstPos;

    /**
     * The last position of the List
     */
    private int mLastPos;

    /**
     * The total number of Items in the List.
     */
    private int mTotalItemCount;

    /**
     * Indicates whether or not the hidden Items in the List should
     * be shown.
     */
    private boolean mShowHidden;

    /**
     * Indicates which Sort Order is being used on the list.
     */
    private String mSortName;

    /**
     * Holds the name of the item being found.
     */
    private String mFindName;

    /**
     * Holds the description of the item being found.
     */
    private String mFindDescription;

    /**
     * Indicates whether or not a find has been done on the
     * list.  This is used to set the corresponding query
     * with the NameFilter and DescriptionFilter.
     */
    private String mIsFindFiltered;

    /**
     * Indicates the Category being filtered.
     */
    private CategoryID mCategoryFilter;

    /**
     * The cached Category IDs used to determine which Items to
     * filter from the List.
     */
    private String[] mCategoryIDs;

    /**
     * The cached Category names used to determine which Items to
     * filter from the List.
     */
    private String[] mCategoryNames;

    /**
     * Indicates the current File Path Filter being used.
     */
    private String mFilePathFilter;

    /**
     * Determines if the list should be shown in Flat view.
     */
    private boolean mFlatView;

    /**
     * Indicates whether filters are read from the session or not.
     */
    private boolean mReadFiltersFromSession;


    public ServletListBean() {
        mPageCount      = 0;
        mCurrentPage    = DEFAULT_PAGE;
        mFirstPos       = 0;
        mLastPos        = 0;
        mTotalItemCount = 0;
        mShowHidden     = false;
        mSortName       = "";
        mFindName       = "";
        mFindDescription= "";
        // Kept as a String. loadFilters applies find filters only when the value equals "true", so
        // any other value means no find.
        mIsFindFiltered = "false";

        mCategoryFilter = DEFAULT_CATEGORY_FILTER;
        mCategoryIDs    = new String[0];
        mCategoryNames  = new String[0];
        // Stored as the string form of the root folder ID, the same default that the preference
        // broker seeds.
        mFilePathFilter = DEFAULT_FOLDER_FILTER.toString();

        mFlatView                = false;
        mReadFiltersFromSession  = true;
    }


    // ---------------------------------------
    //         Property Getters
    // ---------------------------------------

    /**
     * Returns the number of pages in this List.
     *
     * @return  The page count in the List.
     */
    public int getPageCount() {
        return mPageCount;
    }


    /**
     * Returns the current page being shown.
     *
     * @return  The current page in the List.
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }


    /**
     * Returns the first position in the List.
     *
     * @return  The first position in the List.
     */
    public int getFirstPos() {
        return mFirstPos;
    }


    /**
     * Returns the last position in the List.
     *
     * @return  The last position in the List.
     */
    public int getLastPos() {
        return mLastPos;
    }


    /**
     * Returns the total number of Items in this List.
     *
     * @return  The total number of Items in the List.
     */
    public int getTotalItemCount() {
        return mTotalItemCount;
    }


    /**
     * Indicates if the hidden Items in the List should be shown.
     *
     * @return  A boolean stating the with Items of the List should
     *          be shown.
     */
    public boolean getShowHidden() {
        return mShowHidden;
    }


    /**
     * Returns the column name in which the List is currently sorted on.
     *
     * @return  The name of the current column sorted on.
     */
    public String getSortName() {
        return mSortName;
    }


    /**
     * Indicates which category to filter on.
     *
     * @return  The category to filter on.
     */
    public CategoryID getCategoryFilter() {
        return mCategoryFilter;
    }

    /**
     * Accesses the identifiers of the categories in the list of categories
     * available for filtering.
     */
    public String[] getCategoryIDs() {
        return mCategoryIDs;
    }

    /**
     * Accesses the displayable names of the categories in the list of 
     * categories available for filtering.
     */
    public String[] getCategoryNames() {
        return mCategoryNames;
    }

    /**
     * Returns the name of the item being found.
     *
     * @return  Name of the item being found
     */
    public String getFindName() {
        return mFindName;
    }


    /**
     * Returns the description of the item being found.
     *
     * @return  Description of the item being found
     */
    public String getFindDescription() {
        return mFindDescription;
    }


    /**
     * Indicates whether or not a find has been done on the
     * list.  This is used to set the corresponding query
     * with the NameFilter and DescriptionFilter.
     *
     * @return  A String stating whether a find has been done on the
     *          list or not.
     */
    public String getIsFindFiltered() {
        return mIsFindFiltered;
    }


    /**
     * Accesses the current File Path Filter that will be used.
     */
    public String getFilePathFilter() {
        return mFilePathFilter;
    }

    /**
     * States whether the list should be shown in Flat view.
     *
     * @return  A boolean stating whether the list should be shown in
     *          Flat view or not.
     */
    public boolean getFlatView() {
        return mFlatView;
    }


    /**
     * Returns if the filters should be read from the session or not.
     *
     * @return  A boolean stating whether the filters should be read
     *          from the session or not.
     */
    public boolean getReadFiltersFromSession() {
        return mReadFiltersFromSession;
    }


    // ---------------------------------------
    //         Property Setters
    // ---------------------------------------

    /**
     * Saves the page count of this List.
     *
     * @param   pageCount   The number of pages in this List.
     */
    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }


    /**
     * Saves the current page of this List.
     *
     * @param   currentPage     The current page in this List.
     */
    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }


    /**
     * Saves the index position of the first item in this List.
     *
     * @param   firstPos    The index position of the first item
     *                      in this List.
     */
    public void setFirstPos(int firstPos) {
        mFirstPos = firstPos;
    }


    /**
     * Saves the index position of the last item in this List.
     *
     * @param   lastPos    The index position of the last item
     *                     in this List.
     */
    public void setLastPos(int lastPos) {
        mLastPos = lastPos;
    }


    /**
     * Saves the total number of items in this List.
     *
     * @param   totalItemCount  The total number of items in this List.
     */
    public void setTotalItemCount(int totalItemCount) {
        mTotalItemCount = totalItemCount;
    }


    /**
     * Saves if the hidden items of this List should be shown.
     *
     * @param   showHidden  A boolean stating whether or not the items
     *                      should be shown.
     */
    public void setShowHidden(boolean showHidden) {
        mShowHidden = showHidden;
    }


    /**
     * Sets the name of the current column to sort on in this List.
     *
     * @param   sortName    The column name to sort on.
     */
    public void setSortName(String sortName) {
        mSortName = sortName;
    }


    /**
     * Sets the name of the item being found.
     *
     * @param   findName    The name of the item being found.
     */
    public void setFindName(String findName) {
        mFindName = findName;
    }


    /**
     * Sets the description of the item being found.
     *
     * @param   findDescription     The description of the item being found.
     */
    public void setFindDescription(String findDescription) {
        mFindDescription = findDescription;
    }


    /**
     * Sets whether or not a find has been done on the list.
     * This is used to set the corresponding query with the
     * NameFilter and DescriptionFilter.
     *
     * @param   isFindFiltered      A String stating whether a find has been
     *                              done on the list or not.
     */
    public void setIsFindFiltered(String isFindFiltered) {
        mIsFindFiltered = isFindFiltered;
    }

    /**
     * Sets the Category to filter on.
     *
     * @param   categoryID  The Category to filter on.
     */
    public void setCategoryFilter(CategoryID categoryID) {
        mCategoryFilter = categoryID;
    }


    /**
     * Sets the current Folder path to show.
     *
     * @param   filePath  The current Folder path that is being shown.
     */
    public void setFilePathFilter(String filePath) {
        mFilePathFilter = filePath;
    }


    /**
     * States whether the list should be shown in Flat view.
     *
     * @param   isFlatView  A boolean stating whether the list should be
     *                      shown in Flat view or not.
     */
    public void setFlatView(boolean isFlatView) {
        mFlatView = isFlatView;
    }


    /**
     * Sets whether to read the filters from the session or not.
     *
     * @param   inRead  A boolean stating whether filters should be read
     *                  from the session or not.
     */
    public void setReadFiltersFromSession(boolean inRead) {
        mReadFiltersFromSession = inRead;
    }


    // ---------------------------------------
    //      Abstract Method Declarations
    // ---------------------------------------

    /**
     * This method is used to setup the List with the necessary
     * values from the ObjectQuery.
     */
    protected abstract void generateList() throws EllebexException;


    // ---------------------------------------
    //               Non-Getters
    // ---------------------------------------

    /**
     * Prepares a MultiObjectQuery for use during the generateList()
     * method.  This includes the application of any existing
     * filters, setting the ObjectOrder, and determining the
     * page counts and current positions of the List.
     *
     * @param   query       The MultiObjectQuery that is being used.
     * @param   sortOrder   The current sort order the List is using.
     *
     * @see ObjectOrder
     * @see MultiObjectQuery
     */
    protected void prepQuery(MultiObjectQuery query, ObjectOrder sortOrder)
        throws EllebexException {

        // ----- Apply filters ----------------------------------
        //
        loadFilters(query);


        // ----- Set the sort order -----------------------------
        //
        query.setObjectOrder(sortOrder);


        // ----- Setup page counts ------------------------------
        //
        query.setPageSize(getDefaultPageSize());
        // Filters were loaded first so that selectCount below counts only matching items. The
        // stored page may lie past the end of that count, for example after a filter shrinks the
        // list.
        query.setPageNum(mCurrentPage);

        // If the current page is out of bounds, move to the
        // last page.
        ResultCount count = query.selectCount();
        // A last position of -1 while items exist means the requested page is empty. Both the
        // count and the query then move to the last page, for example page 3 when the count
        // reports 3 pages. With no items at all, the page is left unchanged.
        if (count.getLastPos() == -1 &&
            count.getTotalItemCount() > 0) {
            count.setPageNum(count.getPageCount());
            query.setPageNum(count.getPageCount());
        }
        // Copy the corrected paging back, so the bean's current page matches the page the query
        // will fetch.
        setFirstPos(count.getFirstPos());
        setLastPos(count.getLastPos());
        setTotalItemCount(count.getTotalItemCount());
        setPageCount(count.getPageCount());
        setCurrentPage(count.getPageNum());
    }

    /**
     * Loads any additional filters onto the ObjectQuery.
     * This method is to be overriden by the Lists that need it.
     *
     * @param   query               The Query to apply the filters to.
     */
    protected void loadAdditionalFilters(MultiObjectQuery query)
        throws EllebexException {
    }


    /**
     * Loads any necessary find filters onto the ObjectQuery.
     * This method is to be overriden by the Lists Beans that need it
     * and is only called when a find has been done on the list.
     *
     * @param   query               The Query to apply the filters to.
     */
    protected void loadAdditionalFindFilters(MultiObjectQuery query)
        throws EllebexException {
    }


    /**
     * Overriding this method with setting a numeric value will
     * cause it to create a different number of items per
     * page in the list.
     *
     * @return  The number of items per page.
     */
    protected int getDefaultPageSize() {
        // Read on every prepQuery call, so an override takes effect the next time the list is
        // built.
        return DEFAULT_PAGE_SIZE;
    }


    /**
     * Returns the corresponding ObjectOrder with respect to the column
     * name the page is being sorted on.
     *
     * @param   factory     The ObjectOrderFactory used to return the
     *                      ObjectOrder.
     * @param   sortName    The name of the current column to sort on.
     *
     * @return  The ObjectOrder that corresponds to the column name.
     *
     * @see     ObjectOrderFactory#getObjectOrder(String)
     */
    public ObjectOrder getSortOrderByName(ObjectOrderFactory factory,
                                          String             sortName) {

        ObjectOrder order;

        // Try getting the Sort Order from the ObjectOrderFactory
        try {
            // An unknown name falls back to getDefaultSortOrder, which returns null unless a
            // subclass overrides it.
            order = factory.getObjectOrder(sortName);
        }
        catch (NoSuchOrderException nsoe) {
            // The sort order couldn't be found for the passed in
            // name, so just set to the default
            order = getDefaultSortOrder();
        }

        return order;
    }


    /**
     * Returns the default ObjectOrder that is to be used
     * by the List.
     *
     * @return  The default ObjectOrder.
     */
    public ObjectOrder getDefaultSortOrder() {
        // prepQuery passes whatever order it receives straight to the query, including this null.
        return null;
    }

    public boolean getCanBeHidden() {
        return false;
    }

    /**
     * This method is used to load any of the neccessary
     * Show Hidden and Find filters onto the ObjectQuery.
     * For the Show Hidden filtering, based on the boolean
     * it will either clear the VisibilityFilter or load it
     * onto the query (filter non-hidden).
     * If selected, also the Find filters.
     *
     * @param   query               The Query to apply the filters to.
     */
    protected void loadFilters(MultiObjectQuery query) throws EllebexException {
        // ----- Show Hidden filter -----------------------------
        //
        if (query instanceof MultiStandardObjectQuery) {
            // ----- Check Show Hidden option -----------------------------
            //
            if (mShowHidden == true) {
                ((MultiStandardObjectQuery)query).setVisibilityFilter(null);
            }
            else {
                ((MultiStandardObjectQuery)query).setVisibilityFilter(
                    Visibility.VISIBLE);
            }

            // ----- Check Find filters -----------------------------------
            //
            if (mIsFindFiltered.equals("true") == true) {
                // The default name and description filters exist only on standard queries. Other
                // query types get find filters solely from loadAdditionalFindFilters.
                loadDefaultFindFilters((MultiStandardObjectQuery)query);
            }
        }

        if (mIsFindFiltered.equals("true") == true) {
            loadAdditionalFindFilters(query);
        }

        // Runs for every query, after the visibility and find filters, whether or not a find was
        // done.
        loadAdditionalFilters(query);
    }  // end loadFilters

    /**
     * Since we support the concept of wildcards in the
     * find filters, the default filters treat the strings
     * entered as literal strings surrounded by * characters.
     *
     * Subclasses should definately override this when they
     * support fuller find filters.
     */
    protected void loadDefaultFindFilters(
        MultiStandardObjectQuery query) {

        // An empty field means no filter for that field. Each term becomes a substring match, so
        // "web" becomes the glob "*web*". Any wildcard the user typed stays inside the pattern.
        if (mFindName.equals("") == false) {
            query.setNameFilter(GlobPattern.create("*" + mFindName + "*"));
        }

        if (mFindDescription.equals("") == false) {
            query.setDescriptionFilter(
                GlobPattern.create("*" + mFindDescription + "*"));
        }
    }

    /**
     * Populates the ServletListBean with all of the Category Filters
     * that are currently set up.  This method sets the
     * String array of Category IDs and Category Names.
     *
     * @exception   EllebexException     A generalized exception that is thrown
     *                                  if the Categories are unable to be retrieved
     *                                  from the database.
     */
    public void loadCategoryFilters() throws EllebexException {
        CategoriesBean  cb = new CategoriesBean();

        cb.loadCategoryFilters();

        // Both cached arrays are replaced on every call, from a freshly loaded CategoriesBean.
        mCategoryIDs   = cb.getCategoryIDs();
        mCategoryNames = cb.getCategoryNames();
    }


    // ---------------------------------------
    //                 Utilities
    // ---------------------------------------

    /**
     * Constructs the version range to be used for our filtering
     * purposes.  The form of the version number string could be:
     *  1) <major>.<minor>
     *  2) <major>
     *  3) anything else
     * Form 1) is used as is for both ends of the range.
     * The other cases are handled as follows:
     *  2) Treat this as the range <major>.0 to <major>.32767
     *  3) Use the bogus version number -1.0
     * Returns null if the version numbers cannot be created.
     *
     *  @param versionNumber The raw string that the user
     *                       entered.
     */
    protected static VersionRange constructVersionRangeForFilter(
        String versionNumber) {

        // Stays null if VersionNumber rejects either end of the range.
        VersionRange range = null;

        // If this doesn't match anything, resort to
        // bogus numbers.
        String startVersionNumber = versionNumber;
        String endVersionNumber = versionNumber;
        // If building a pattern throws, both ends keep the raw input unchanged.
        try {
            // Input that matches the major.minor form keeps the raw string for both ends, giving a
            // single-version range.
            if (RegEx.match(
                RegEx.createPreciseWildcard("([0-9]+).([0-9]+)"),
                versionNumber) == false) {

                if (RegEx.match(RegEx.createPreciseWildcard("[0-9]+"), versionNumber)) {
                    // A bare major number spans its whole minor range: "3" gives 3.0 through
                    // 3.32767.
                    startVersionNumber = versionNumber + "." + 0;
                    endVersionNumber = versionNumber + "." + 32767;
                } else {
                    // Both will be bogus numbers
                    startVersionNumber = "-1.0";
                    // Anything else becomes the range -1.0 to -1.0.
                    endVersionNumber = "-1.0";
                }
            }
        } catch (RegExSyntaxException e) {}

        // Now create our version number object.  If an error crops up,
        // don't even create it!
        try {
            // Both ends are inclusive. A EllebexException from either VersionNumber leaves range
            // null, so callers must handle a null result.
            range = new VersionRange(new VersionNumber(startVersionNumber),
                                     true,
                                     new VersionNumber(endVersionNumber),
                                     true);
        } catch (EllebexException e) {}
        
        return range;
    }

}  // end ServletListBean

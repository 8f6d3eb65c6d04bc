/*
 * Holds the state for the category pages: three parallel arrays of IDs, names and descriptions for
 * the list, a "bulk" MultiCheckbox over those IDs, and the fields of the single category being
 * edited. generateList, generateUnpaginatedList and loadCategoryFilters each query all categories
 * in ascending name order and rebuild the arrays through generateOutputArrays. createCategory
 * prepends a blank row for a category not yet stored. It must run after the list is generated, or
 * the next rebuild discards that row. loadCategory and saveCategory move one category between the
 * store and the edit fields, and the static getCategoryNamesString joins category names into a
 * single string for display.
 */
package com.ellebex.rolloutexpress.ui.web.categories;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryOrder;
import com.ellebex.rolloutexpress.systemmodel.catdb.MultiCategoryQuery;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.util.ArrayEdit;
import com.ellebex.util.message.MessageManager;

public class CategoriesBean extends ServletListBean {

	/**
	 * These labels are resolved from the message bundle once, when the class loads.
	 */
	public static final String LABEL_UNCATEGORIZED = MessageManager.messageAsString("ui.cat.label.uncategorized");
	private static final String LABEL_ALLCATEGORIES = MessageManager.messageAsString("ui.cat.label.allcategories");
	private static final String LABEL_NOTCATEGORIZED = MessageManager.messageAsString("ui.cat.label.notcategorized");
	private static final String LABEL_SYSTEM = MessageManager.messageAsString("ui.cat.label.system");

    /**
     * Index i of the ID, name and description arrays always describes the same row. Each array
     * starts empty, so the getters return an empty array rather than null before any list is
     * built.
     */
    private String[] mCategoryIDs = new String[0];
    private String[] mCategoryNames = new String[0];
    private String[] mCategoryDescriptions = new String[0];
	private String mCategoryItemID = "";
    private String[] mCategoryItemIDs = new String[0];
    private String mRedirectURI = "";
	private boolean mIsReplaceExisting = false;
	private boolean mIsAllVersions = false;
	/**
	 * The checkbox set is replaced whenever the list arrays are rebuilt or a new row is prepended,
	 * so its options track mCategoryIDs.
	 */
	private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);

    private String mCategoryID = "";
    private String mCategoryName = "";
    private String mCategoryDescription = "";
	private String mMode = "";
    private boolean mIsNew = false;
    private int mUpdateCount = 0;

    public String[] getCategoryIDs() {
        return mCategoryIDs;
    }

    public String[] getCategoryNames() {
        return mCategoryNames;
    }

    public String[] getCategoryDescriptions() {
    	return mCategoryDescriptions;
    }

	public MultiCheckbox getMultiCheckbox() {
		return mMultiCheckbox;
	}

	public boolean getIsAllVersions() {
		return mIsAllVersions;
	}

	public boolean getIsReplaceExisting() {
		return mIsReplaceExisting;
	}

	/**
	 * Returns the flag as the text "true" or "false".
	 */
	public String getReplaceExisting() {
		return String.valueOf(mIsReplaceExisting);
	}

    public String getRedirectURI() {
        return mRedirectURI;
    }

	public String getCategoryItemID() {
		return mCategoryItemID;
	}

    public String[] getCategoryItemIDs() {
        return mCategoryItemIDs;
    }

	public String getCategoryID() {
		return mCategoryID;
	}

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getCategoryDescription() {
    	return mCategoryDescription;
    }

	public String getMode() {
		return mMode;
	}

    public boolean getIsNew() {
        return mIsNew;
    }

    public int getUpdateCount() {
        return mUpdateCount;
    }

	public void setCategoryID(String id) {
		mCategoryID = id;
	}

    public void setCategoryName(String name) {
    	mCategoryName = name;
    }

    public void setCategoryDescription(String desc) {
   		mCategoryDescription = desc;
   	}

	public void setMode(String mode) {
		mMode = mode;
	}

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    public void setUpdateCount(int updateCount) {
        mUpdateCount = updateCount;
    }

	public void setMultiCheckbox(MultiCheckbox mc) {
		mMultiCheckbox = mc;
	}

	public void setIsReplaceExisting(boolean replace) {
		mIsReplaceExisting = replace;
    }

	public void setIsAllVersions(boolean allVersions) {
		mIsAllVersions = allVersions;
    }

    public void setRedirectURI(String uri) {
        mRedirectURI = uri;
    }

    public void setCategoryItemID(String itemID) {
        mCategoryItemID = itemID;
    }

    public void setCategoryItemIDs(String[] itemIDs) {
        mCategoryItemIDs = itemIDs;
    }

    /**
     * Generates the list of categories.  The order of the list will be sorted
     * by name ascending. The arrays which represent the list will be paginated.
     * @throws EllebexException if the query fails.
     */
    protected void generateList() throws EllebexException {
        MultiCategoryQuery query = MultiCategoryQuery.all();
        // Unlike generateUnpaginatedList, this method applies the ordering through prepQuery
        // instead of setting it directly on the query.
        prepQuery(query, CategoryOrder.BY_NAME_ASC);
        generateOutputArrays(query.select());
    }

    /**
     * Lists the current categories like {@link #generateList}, only NOT paginated.
     */
    protected void generateUnpaginatedList() throws EllebexException {
        MultiCategoryQuery query = MultiCategoryQuery.all();
        query.setObjectOrder(CategoryOrder.BY_NAME_ASC);
        generateOutputArrays(query.select());
    }

    /**
     * Creates the arrays from the selected category array.
     */
    private void generateOutputArrays(Category[] categories) {
        // All three arrays are replaced rather than resized. An empty result leaves them
        // zero-length and gives a checkbox set with no options.
        int numCategories = categories.length;
        mCategoryIDs = new String[numCategories];
        mCategoryNames = new String[numCategories];
        mCategoryDescriptions = new String[numCategories];

        for( int i = 0; i < numCategories; i++ ) {
            mCategoryIDs[i] = categories[i].getID().toString();
            mCategoryNames[i] = categories[i].getName();
            mCategoryDescriptions[i] = categories[i].getDescription();
        }
		// The checkbox set is rebuilt from the new IDs so its options match the rows just listed.
		mMultiCheckbox = new MultiCheckbox("bulk", mCategoryIDs);
    }

	// handle Category View
	public void loadCategory(String id) throws EllebexException {
		// Fills only the edit fields and leaves mIsNew unchanged, so callers set that flag
		// themselves.
		Category category = (new CategoryID(id)).getByIDQuery().select();

		mCategoryID = id;
       	mCategoryName = category.getName();
		mCategoryDescription = category.getDescription();
		// The stored update count is kept so it can travel with the form and be set back on the
		// Category when it is saved.
		mUpdateCount = category.getUpdateCount();
    }

	// create Category in a view when list bean is generated
    public void createCategory(String name, String description) {
    	mCategoryName = name;
		mCategoryDescription = description;
		mIsNew = true;

		// The new row has no stored ID yet, so it gets an empty ID. Prepending to all three arrays
		// keeps them aligned; for example, names [A, B] become [typed name, A, B].
		mCategoryIDs = (String[])ArrayEdit.prepend(mCategoryIDs, "", true);
		mCategoryNames = (String[])ArrayEdit.prepend(mCategoryNames, mCategoryName, true);
		mCategoryDescriptions = (String[])ArrayEdit.prepend(mCategoryDescriptions, mCategoryDescription, true);

		// The checkbox set is rebuilt so it includes the blank-ID row.
		mMultiCheckbox = new MultiCheckbox("bulk", mCategoryIDs);
    }

    public void saveCategory() throws EllebexException {
		Category category;
		// A new category starts from a fresh Category. Otherwise the stored one is fetched by
		// mCategoryID and overwritten with the bean's name, description and update count. Any
		// failure propagates to the caller.
		if(mIsNew)
			category = new Category();
		else
        	category = (new CategoryID(mCategoryID)).getByIDQuery().select();

		category.setName(mCategoryName);
		category.setDescription(mCategoryDescription);
        category.setUpdateCount(mUpdateCount);

        category.save();
    }

	/**
	 * Loads the full category list, preceded by the "all categories"
	 * and "not categorized" filters.
	 */
	public void loadCategoryFilters() throws EllebexException {
		MultiCategoryQuery query = MultiCategoryQuery.all();
		query.setObjectOrder(CategoryOrder.BY_NAME_ASC);
		generateOutputArrays(query.select());

        // The filter rows are prepended in reverse display order: "not categorized" first, then
        // "all categories" in front of it, which gives [all, not categorized, A, B, ...]. Both
        // filter rows get an empty description so the arrays stay aligned. The checkbox set built
        // by generateOutputArrays is not rebuilt here, so it covers only the real category IDs.
        mCategoryIDs = (String[])ArrayEdit.prepend(
					mCategoryIDs, Category.NO_CATEGORY_ID.toString(), true);
        mCategoryNames = (String[])ArrayEdit.prepend(
					mCategoryNames, LABEL_NOTCATEGORIZED, true);
        mCategoryDescriptions = (String[])ArrayEdit.prepend(
					mCategoryDescriptions, "", true);

        mCategoryIDs = (String[])ArrayEdit.prepend(
					mCategoryIDs, Category.ANY_CATEGORY_ID.toString(), true);
        mCategoryNames = (String[])ArrayEdit.prepend(
					mCategoryNames, LABEL_ALLCATEGORIES, true);
        mCategoryDescriptions = (String[])ArrayEdit.prepend(
					mCategoryDescriptions, "", true);
	}

	/**
	 * Builds a comma separated String of all the Categories within
	 * a specific CategoryIDSet.
	 * @return A String representation of the names of the categories.
	 * If the set is null or empty, then the String returned will be
	 * {@link #LABEL_UNCATEGORIZED}.
	 */
	public static String getCategoryNamesString(CategoryIDSet catIDSet)
	 	throws EllebexException {

		// A null or empty set returns the label without running any query.
		if (catIDSet == null || catIDSet.toArray().length == 0) {
			return LABEL_UNCATEGORIZED;
		}

		MultiCategoryQuery query = catIDSet.getByIDsQuery();

		Category[] categories = query.select();
		// Every name except the last is followed by ", ", and the last is appended alone. For X,
		// Y, Z the loop runs for i = 0 and 1, giving "X, Y, ", and then "Z" is appended, giving
		// "X, Y, Z". With a single category the loop does not run and only that name is returned.
		int numCommas = categories.length - 1;

		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < numCommas; i++) {
			sb.append(categories[i].getName());
			sb.append(", ");
		}
		sb.append(categories[numCommas].getName());

	     return sb.toString();
	}
}

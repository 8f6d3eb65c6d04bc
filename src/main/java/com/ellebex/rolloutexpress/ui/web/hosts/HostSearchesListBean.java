/*
 * Builds parallel arrays of name, description, ID and hidden flag for every host search, for a
 * list page to read by index. generateList runs MultiHostSearchQuery.all() through prepQuery with
 * the order looked up from the current sort name. loadAllHostSearches runs the same query without
 * prepQuery. Both then call generateOutputArrays, which replaces all the arrays, the bulk checkbox
 * and the write-permission flag together.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchOrder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSearchQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSearch;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;

/**
 * Bean to represent list of host searches.
 */
public class HostSearchesListBean
	extends ServletListBean
{
	private static HostSearchOrder DEFAULT_SORT_ORDER =
		HostSearchOrder.BY_NAME_ASC;


	/**
	 * Arrays start empty, so the getters return zero-length arrays rather than null before any
	 * list is generated.
	 */
	private String[] mNames = new String[0];
	private String[] mDescriptions = new String[0];

	// IDs
	private String[] mIDs = new String[0];

	private boolean[] mIsHidden = new boolean[0];

	/**
	 * Starts with no IDs and is rebuilt from the loaded IDs each time the arrays are regenerated.
	 */
	private MultiCheckbox mMultiCheckbox =
		new MultiCheckbox("bulk", new String[0]);

	private String mMode = "";

	/**
	 * Starts true and is replaced by the permission check only when a list is generated.
	 */
	private boolean mHasWriteOnHostSearches = true;

	public String[] getSearchNames()
	{
		return mNames;
	}

	public String[] getSearchDescriptions()
	{
		return mDescriptions;
	}

	public String[] getSearchIDs()
	{
		return mIDs;
	}

	public boolean[] getIsHidden()
	{
		return mIsHidden;
	}

	public MultiCheckbox getMultiCheckbox()
	{
		return mMultiCheckbox;
	}

	public boolean getHasWriteOnHostSearches()
	{
		return mHasWriteOnHostSearches;
	}
	/**
	 * returns the mode
	 */
	public String getMode()
	{
		return mMode;
	}

	public void setMode(String mode)
	{
		mMode = mode;
	}

	public void generateList()
		throws EllebexException
	{
		MultiHostSearchQuery query = MultiHostSearchQuery.all();
		prepQuery(query, getSortOrderByName(getSortName()));

		SummaryHostSearch[] searches = query.selectSummaryView();
		generateOutputArrays(searches);
	}

	public void loadAllHostSearches()
		throws EllebexException
	{
		MultiHostSearchQuery query = MultiHostSearchQuery.all();
		SummaryHostSearch[] searches = query.selectSummaryView();
		generateOutputArrays(searches);
	}

	/**
	 * Entry i of each array describes searches[i]. An empty result gives four zero-length arrays
	 * and a checkbox with no IDs.
	 */
	private void generateOutputArrays(SummaryHostSearch[] searches)
	{
		mNames = new String[searches.length];
		mDescriptions = new String[searches.length];
		mIDs = new String[searches.length];
		mIsHidden = new boolean[searches.length];
		for (int i = 0; i < searches.length; i++)
		{
			mNames[i] = searches[i].getName();
			mDescriptions[i] = searches[i].getDescription();
			mIDs[i] = searches[i].getID().toString();
			// True only when the visibility equals HIDDEN; any other visibility reads as shown.
			mIsHidden[i] = searches[i].getVisibility().equals(Visibility.HIDDEN);
		}
		mMultiCheckbox = new MultiCheckbox("bulk", mIDs);
		mHasWriteOnHostSearches = PermissionChecker.hasWriteOnHostSearches();
	}

	protected ObjectOrder getSortOrderByName(String sortName)
	{
		// Resolves the name through the HostSearchOrder factory, so only host search orders can be
		// chosen.
		return getSortOrderByName(HostSearchOrder.FACTORY, sortName);
	}

	public ObjectOrder getDefaultSortOrder()
	{
		return DEFAULT_SORT_ORDER;
	}

	/**
	 * The list always offers hiding, whatever the current user's permissions.
	 */
	public boolean getCanBeHidden()
	{
		return true;
	}
}

/*
 * Loads every version of a component and flattens each into parallel arrays for display: ID,
 * version, label, formatted check-in date, user name, user ID and a hidden flag. Index i in every
 * array describes the same version. loadVersionHistory only reads. updateVisibilityAll first sets
 * the visibility of all versions, then selects them again so the arrays show the new state. User
 * names come from the UserManager passed to the constructor, with one lookup per version.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.Util;

public class ComponentVersionHistoryBean
{
	//-------------------------------------------------------------------------
	// Servlet Data
	//-------------------------------------------------------------------------
	
	private String [] 		mComponentIDs = new String [0];
	private String []	 	mVersions = new String [0];
	private String [] 		mLabels = new String [0];
	private String [] 		mCheckInDates = new String [0];
	private String [] 		mCheckInUsers = new String [0];
	private String [] 		mUserIDs = new String [0];
	private boolean []		mIsHidden = new boolean[0];
	
	//-------------------------------------------------------------------------
	// private variables
	//-------------------------------------------------------------------------

	private final UserManager	mUserDBInterface;
	//-------------------------------------------------------------------------
	// Constructor
	//-------------------------------------------------------------------------
	public ComponentVersionHistoryBean(UserManager userDBInterface)
	{
		// Used only to turn each version's user ID into a user name.
		mUserDBInterface = userDBInterface;
	}
	
	//-------------------------------------------------------------------------
	// Field Accessors
	//-------------------------------------------------------------------------
	public String [] 		getComponentIDs ()
    {
		return mComponentIDs;
    }

	public String [] 		getVersions ()
	{
		return mVersions;
	}

	public String [] 		getLabels()
	{
		return mLabels;
	}

	public String [] 		getCheckedInDates()
	{
		return mCheckInDates;
	}

	public String [] 		getCheckedInBys()
	{
		return mCheckInUsers;
	}
	public String [] 		getUserIDs()
	{
		return mUserIDs;
	}
	public boolean []       getIsHidden()
	{
		return mIsHidden;
	}
	/**
	 * Selects all versions of the given component and rebuilds every output array from them.
	 */
	public void loadVersionHistory (String stringComponentID)
		throws EllebexException
	{
		ComponentID cid = new ComponentID (stringComponentID);
		MultiComponentQuery mcq = cid.getAllVersionsQuery();
		SummaryComponent [] componentVersions = mcq.select ();
		generateOutputFields (componentVersions);
	}

	/**
	 * All arrays are reallocated to the new count so no entries from an earlier load remain; zero
	 * versions leaves every array empty.
	 */
	private void generateOutputFields (SummaryComponent [] componentVersions) throws EllebexException
	{
		int numComponents = componentVersions.length;
		mComponentIDs = new String [numComponents];
		mVersions = new String [numComponents];
		mLabels = new String [numComponents];
		mCheckInDates = new String [numComponents];
		mCheckInUsers = new String [numComponents];
		mUserIDs = new String [numComponents];
		mIsHidden = new boolean [numComponents];

		for (int i=0; i<numComponents; i++)
		{
			mComponentIDs [i] = componentVersions[i].getID().toString();
			mVersions [i] = componentVersions[i].getVersionNumber().getAsString();
			mLabels[i] = componentVersions[i].getLabel();
			mCheckInDates[i] = Util.formatDate(componentVersions[i].getTimeStamp());
			// One user lookup is made per version, so a user with several versions is looked up
			// each time.
			mCheckInUsers[i] = mUserDBInterface.getUser(componentVersions[i].getUserID()).getUsername();
			mUserIDs[i] = componentVersions[i].getUserID().toString();
			// Only Visibility.HIDDEN counts as hidden; any other visibility gives false.
			mIsHidden[i] = componentVersions[i].getVisibility().equals(Visibility.HIDDEN);
		}
	}

	//-------------------------------------------------------------------------
	// Set the visibility of all versions
	//-------------------------------------------------------------------------

	public void updateVisibilityAll (String stringComponentID, boolean isHiddenVal)
		throws EllebexException
	{
		ComponentID cid = new ComponentID (stringComponentID);
		MultiComponentQuery mcq = cid.getAllVersionsQuery();
		Visibility v = isHiddenVal ? Visibility.HIDDEN : Visibility.VISIBLE;
		// The update runs before the select, so the arrays reflect the visibility just set.
		mcq.updateVisibility (v);
		SummaryComponent [] componentVersions = mcq.select ();
		generateOutputFields (componentVersions);
	}
}

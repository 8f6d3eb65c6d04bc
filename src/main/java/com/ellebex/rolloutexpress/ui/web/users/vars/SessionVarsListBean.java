/*
 * Backs the session-variable list and delete-confirmation pages with parallel arrays of descriptor
 * IDs, names, display values and secure flags, where index i in every array describes the same
 * variable. generateList fills them from every stored descriptor, and loadSelectedVars refills
 * them with only the chosen IDs. deleteSelectedVars removes variables together with their
 * descriptors. All three go through the shared SessionManager, reading its variable set, changing
 * it and writing it back with setSessionVariables.
 */
package com.ellebex.rolloutexpress.ui.web.users.vars;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.userdb.MultiSessionVarDescriptorQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVarDescriptorID;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SummarySessionVarDescriptor;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;

/**
 * JavaBean for the sessionVars.jsp page.
 *
 */
public class SessionVarsListBean extends ServletListBean
{
    private String mName = "";
    private boolean mPasswordFlag = false;
    private String mValue = "";
    /**
     * IDs, names, values and flags are parallel arrays of equal length, replaced together by
     * generateList and loadSelectedVars.
     */
    private String[] mIDs = new String[0];
    private String[] mNames = new String[0];
    private String[] mValues = new String[0];
    private boolean[] mPasswordFlags = new boolean[0];
	private String mMode = "";
    /**
     * Starts with no entries until generateList rebuilds it from mIDs, so checkbox values are
     * descriptor IDs.
     */
    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);
    private SessionManager mSessionManager = null;

    private static final String STARRED_OUT="label.sessionVars.starred_out";


    public SessionVarsListBean(SessionManager sessionManager)
    {
        mSessionManager = sessionManager;
    }


    // SETTERS
    public void setName(String inValue)
    {
        mName = inValue;
    }

    public void setValue(String inValue)
    {
        mValue = inValue;
    }

    public void setPasswordFlag(boolean inValue)
    {
        mPasswordFlag = inValue;
    }

    public void setNames(String[] inValue)
    {
        mNames = inValue;
    }

    public void setValues(String[] inValue)
    {
        mValues = inValue;
    }

    public void setPasswordFlags(boolean[] inValue)
    {
        mPasswordFlags = inValue;
    }

    public void setMode(String inValue)
    {
        mMode = inValue;
    }


    // GETTERS
    public String getName()
    {
        return(mName);
    }

	public String getValue()
	{
        return(mValue);
	}

	public boolean getPasswordFlag()
	{
        return(mPasswordFlag);
	}

	public String[] getNames()
	{
		return(mNames);
	}

	public String[] getValues()
	{
		return(mValues);
	}

	public boolean[] getPasswordFlags()
	{
		return(mPasswordFlags);
	}

	public String[] getIDs()
	{
		return(mIDs);
    }

    public String getMode()
    {
        return(mMode);
    }

    public MultiCheckbox getMultiCheckbox()
    {
        return(mMultiCheckbox);
    }


    // METHODS
    /**
     * Generates the list of session variables.
     *
     * @throws EllebexException upon failure
     */
    public void generateList() throws EllebexException
    {
        // first remove any non-descriptor session variables
        SessionVariableSet svs = mSessionManager.getSessionVariables();
        // Variables without a descriptor are dropped, and the trimmed set is written back to the
        // session manager before listing.
        svs = svs.purgeNonDescriptorVars();
        mSessionManager.setSessionVariables(svs);

        // Now, generate out of the sanitized list
        SummarySessionVarDescriptor[] svds =
            MultiSessionVarDescriptorQuery.all().selectSummaryView();

        mIDs = new String[svds.length];
        mNames = new String[svds.length];
        mValues = new String[svds.length];
        mPasswordFlags = new boolean[svds.length];

        for (int i=0; i < svds.length; i++)
        {
            mIDs[i] = svds[i].getID().toString();
            mNames[i] = svds[i].getName();
            mPasswordFlags[i] = svds[i].getSecure();

            // Values are looked up by descriptor name. Example: descriptors "a" (plain, value
            // "x"), "b" (secure, value "y") and "c" (no variable set) give "x", the starred-out
            // label and "" respectively.
            SessionVariable sv = svs.getVariable(mNames[i]);
            if (sv == null)
            {
                mValues[i] = "";
            }
            else if (mPasswordFlags[i])
            {
                mValues[i] = ApplicationResources.getMessage(STARRED_OUT);
            }
            else
            {
                mValues[i] = sv.getValue();
            }
        }

        // Rebuilt last so the checkboxes match exactly the IDs just listed.
        mMultiCheckbox = new MultiCheckbox("bulk", mIDs);
    }

	/**
	 * Loads selected session vars
	 *
	 */
	public void loadSelectedVars(String[] selected)
		throws EllebexException
	{
		// One bean is reused for every ID; each loadSingleVar call overwrites the ID, name, value
		// and flag read below, so nothing carries over between iterations.
		SessionVarsBean svb = new SessionVarsBean(mSessionManager);

		mIDs = new String[selected.length];
		mNames = new String[selected.length];
		mValues = new String[selected.length];
		mPasswordFlags = new boolean[selected.length];

		for(int i = 0; i < selected.length; i++)
		{
			// Passing true makes secure values appear as the starred-out label on the confirmation
			// page.
			svb.loadSingleVar(selected[i], true);
			mIDs[i] = svb.getID();
			mNames[i] = svb.getName();
			mValues[i] = svb.getValue();
			mPasswordFlags[i] = svb.getPasswordFlag();
		}

	}

    /**
     * Deletes the selected session variables.  Deletion is done based on
     * the selected descriptor IDs
     *
     * @param selected id's (descriptor ID's) that are to be deleted.
     */
   	public void deleteSelectedVars(String[] selected) throws EllebexException
    {
		// loop over all selected elements
        for(int i = 0; i < selected.length; i++)
        {
            // load the descriptor
            SessionVarDescriptorID svdid =
                new SessionVarDescriptorID(selected[i]);
            // The descriptor is read first because its name is the key into the variable set and
            // must be known before the descriptor is deleted.
            SummarySessionVarDescriptor svd =
                svdid.getByIDQuery().selectSummaryView();

            // remove the session variable if necessary
            SessionVariableSet svs = mSessionManager.getSessionVariables();
            svs.remove(svd.getName());
            // The set is fetched, changed and written back for each ID before that ID's descriptor
            // is deleted; if a later ID fails, the earlier ones stay deleted.
            mSessionManager.setSessionVariables(svs);

            // delete the descriptor
            svdid.delete();
        }
    }
}

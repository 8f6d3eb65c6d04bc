package com.ellebex.rolloutexpress.ui.web.users.vars;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVarDescriptor;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVarDescriptorID;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SummarySessionVarDescriptor;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.ServletBean;

/**
 * JavaBean for the sessionVarDetails.jsp.  This class must
 * be initialized by the appropriate action class to reflect a single variable
 * that is either being added, edited (refreshed) or viewed.
 *
 */
public class SessionVarsBean extends ServletBean
{
    /**
     * An empty ID means no descriptor is loaded, and getID then falls back to the superclass ID.
     */
    private String mID = "";
    private String mMode = "";
    private boolean mIsNew = false;
    private String mName = "";
    private String mDescription = "";
    private String mValue = "";
    private boolean mPasswordFlag = false;
    private int mUpdateCount = 0;
    private String mCRPassword = "";
	private boolean mAllowPersist = false;

	private SessionManager mSessionManager = null;

    private static final String STARRED_OUT="label.sessionVars.starred_out";


    public SessionVarsBean(SessionManager sessionManager)
    {
        mSessionManager = sessionManager;
    }


    // SETTERS
    public void setMode(String inValue)
    {
        mMode=inValue;
    }

    public void setIsNew(boolean inValue)
    {
        mIsNew = inValue;
    }

    public void setName(String inValue)
    {
        mName = inValue;
    }

    public void setDescription(String inValue)
    {
        mDescription=inValue;
    }

    public void setValue(String inValue)
    {
        mValue=inValue;
    }

    public void setPasswordFlag(boolean inValue)
    {
        mPasswordFlag=inValue;
    }

    public void setUpdateCount(int inValue)
    {
        mUpdateCount = inValue;
    }

    public void setID(String inValue)
    {
        mID = inValue;
    }

    public void setCRPassword(String inValue)
    {
        mCRPassword = inValue;
    }

    public void setAllowPersist(boolean inValue)
    {
        mAllowPersist = inValue;
    }


    // GETTERS
    public String getID()
    {
        // mID must never be null here, since equals is called on it. setID with a null argument
        // would make this line throw.
        if (!mID.equals(""))
            return(mID);
        else
            return(super.getID());
    }

	public String getMode()
	{
        return(mMode);
	}

	public boolean getIsNew()
	{
        return(mIsNew);
	}

	public String getName()
	{
        return(mName);
	}

	public String getDescription()
	{
        return(mDescription);
	}

	public String getValue()
	{
        return(mValue);
	}

	public boolean getPasswordFlag()
	{
        return(mPasswordFlag);
	}

    public int getUpdateCount()
    {
        return(mUpdateCount);
    }

	public boolean getAllowPersist()
	{
		return(mAllowPersist);
	}

    // METHODS
    /**
     * Creates a temporary "var" for display in the UI.
     *
     * @param name the name of the variable
     * @param value the value of the variable
     * @param passwordFlag the password flag for the variable
     * @throws EllebexException upon failure
     */
    public void createVar(String name, String value, boolean passwordFlag)
        throws EllebexException
    {
        // The ID is cleared so getID falls back to the superclass. The description is not reset
        // and keeps any earlier value.
        mName = name;
        mValue = value;
        mPasswordFlag = passwordFlag;
        mIsNew = true;
        mID = "";
    }

    /**
     * Loads a single session variable by its ID
     *
     */
    public void loadSingleVar(String id, boolean hidePassword)
                throws EllebexException
    {
        // Name, flag, description and update count come from the stored descriptor, and the value
        // comes from the session set by name.
        SessionVarDescriptorID svdid = new SessionVarDescriptorID(id);
        SummarySessionVarDescriptor ssvd =
                svdid.getByIDQuery().selectSummaryView();
        mID = id;
        mIsNew = false;
        mPasswordFlag = ssvd.getSecure();
        mName = ssvd.getName();
        mDescription = ssvd.getDescription();
        mUpdateCount = ssvd.getUpdateCount();
        SessionVariableSet svs = mSessionManager.getSessionVariables();
        SessionVariable sv = svs.getVariable(mName);
        // A descriptor without a session variable shows an empty value. A secure variable shows
        // the starred-out label when hidePassword is set.
        if (sv == null)
        {
            mValue = "";
        }
        else if (hidePassword && mPasswordFlag)
        {
            mValue = ApplicationResources.getMessage(STARRED_OUT);
        }
        else
        {
            mValue = sv.getValue();
        }
    }

    /**
     * Saves the session variable.  When persisting is allowed, the
     * password is validated first and the variables are saved with it.
     *
     * @throws EllebexException upon failure
     */
    public void persist() throws EllebexException
    {
        // Validation runs before any change, so if validatePassword throws, the session set is
        // left untouched.
        if (mAllowPersist)
        {
            mSessionManager.validatePassword(mCRPassword);
        }
        // purge all non-descriptor vars
        SessionVariableSet svs = mSessionManager.getSessionVariables();
        // The purged set is stored back, and the new variable is later added to this same set.
        svs = svs.purgeNonDescriptorVars();
        mSessionManager.setSessionVariables(svs);

        if (mIsNew)
        {
            // create new descriptor
            SessionVarDescriptor svd = new SessionVarDescriptor(mName);
            svd.setSecure(mPasswordFlag);
            svd.setDescription(mDescription);
            svd.save();
        }
        else
        {
            // update existing descriptor(if changed)
            SessionVarDescriptorID svdid = new SessionVarDescriptorID(mID);
            SessionVarDescriptor svd =  svdid.getByIDQuery().select();
            // Only a changed description is saved for an existing descriptor, together with the
            // update count read from the form. The secure flag of an existing descriptor is never
            // changed here.
            if (!mDescription.equals(svd.getDescription()))
            {
                svd.setDescription(mDescription);
                svd.setUpdateCount(mUpdateCount);
                svd.save();
            }
        }
        // add session variable
        svs.add(new SessionVariable(mName, mValue, mPasswordFlag));
        mSessionManager.setSessionVariables(svs);

        // Without persist permission, the change lives only in the session manager's current set.
        if (mAllowPersist)
            mSessionManager.saveSessionVariables(mCRPassword);
    }
}

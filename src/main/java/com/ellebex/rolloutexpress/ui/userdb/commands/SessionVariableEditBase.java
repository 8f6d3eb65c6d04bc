package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVarDescriptor;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SingleSessionVarDescriptorQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Context;

/**
 * used as a base class for commands which edit session variables or descriptors.  the
 * control flow for all such commands is exactly the same, so it is implemented
 * here.  subclasses should have all the same arguments, though they may be optional
 * or required.
 */
public abstract class SessionVariableEditBase
extends SessionBase
{
    private String mName;
    private String mDescription;
    private String mValue;
    /**
     * A null secure flag means the option was not given, which is different from an explicit
     * false.
     */
    private Boolean mSecure; //since this is optional, we use a wrapper class
    private SessionVariable mResult;
    
    public void setName( String name )
    {
        mName = name;
    }
    
    /**
     * @return the name or key of the variable being edited.
     */
    public String getName()
    {
        return mName;
    }

    public void setDescription( String desc )
    {
        mDescription = desc;
    }
    
    /**
     * @return a <code>String</code> containing the description for the 
     * variable or descriptor, or null if none was given/needed.
     */
    public String getDescription()
    {
        return mDescription;
    }

    public void setValue( String value )
    {
        mValue = value;
    }
    
    /**
     * @return a <code>String</code> containing value of the variable, or null
     * if none was given/needed.
     */
    public String getValue()
    {
        return mValue;
    }

    public void setSecure( Boolean isSecure )
    {
        mSecure = isSecure;
    }

    /**
     * @return a <code>Boolean</code> indicating wether the variable or descriptor
     * is to be marked secure, or null if no value was needed/given.
     */
    public Boolean getSecure()
    {
        return mSecure;
    }

    public void setResult( SessionVariable result )
    {
        mResult = result;
    }
        
    public SessionVariable getResult()
    {
        return mResult;
    }

    /**
     * used in subclasses to set session variables.  the primary
     * advantage of using this method is that if the requested variable is
     * the same as the existing one, then this method won't even attempt
     * to save it.
     * @param oldName the old name of the session variable, if needed.
     * @throws Exception if necessary.
     */
    protected void setSessionVariable( String oldName )
    throws Exception
    {
        String name = getName();
        String value = getValue();
        Boolean sec = getSecure();
        // An omitted secure flag counts as false for a new variable; when an old name is given,
        // line 133 replaces it with the existing flag.
        boolean secure = (sec != null ? sec.booleanValue() : false );
        SessionVariable sv;
        SessionManager sm = Context.getSessionManager();
        SessionVariableSet svs = sm.getSessionVariables();
        
        //some work to do if we had an old name
        if( oldName != null )
        {
            // Modifying requires the old name to be in the set already; otherwise this throws and
            // nothing is changed.
            if(!svs.contains( oldName ) )
            {
                PackageInfo.throwSessionVarNotValid(oldName);
            }
            SessionVariable oldSV = svs.getVariable( oldName );
            // When the name, value and secure flag match the existing variable, only the descriptor is
            // touched and the set is not saved.
            if( ( value == null ? oldSV.getValue() == null : value.equals( oldSV.getValue() ) )
                && oldSV.getSecure() == secure && ( name == null || name.equals( oldName ) ) )
            {
                //if no work has to be done, return the existing variable
                //and update the descriptor.
                setSVDescriptor( oldSV, secure );
                setResult( oldSV );
                return;
            }
            else
            {
                //a little extra work now to tell the difference between no
                //change and change to unset for value and secure.
                if( value == null ) value = oldSV.getValue();
                if( sec == null ) secure = oldSV.getSecure();
                // The old entry is removed before the new one is added, so the set holds a single
                // entry for this variable.
                svs.remove( oldName );
            }
        }
        else
        {
            // Without an old name, this is a create, and an existing name is rejected. A null name
            // skips this check.
            if( name != null && svs.contains( name ) )
            {
                PackageInfo.throwSessionVarPresent( name );
            }
        }
        
        //actually set the session variable and descriptor.
        sv = new SessionVariable( name, value, secure );
        svs.add( sv );
        // The descriptor is written before saving because saveSessionVars purges variables that
        // have no descriptor.
        setSVDescriptor( sv, secure );
        saveSessionVars( svs );
        // The result is set only after the save succeeds; if the save throws, the earlier result
        // stays.
        setResult( sv );
    }
    
    /**
     * save the session variables for this user object (once it is set)
     * to disk.
     * @param svs the <code>SessionVariableSet</code> to be given to the
     * UserDB for persisting.
     * @throws Exception if necessary.
     */
    protected void saveSessionVars( SessionVariableSet svs )
    throws Exception
    {
        SessionManager sm = Context.getSessionManager();
        
        //make sure we only persist descriptor variables.
        svs.purgeNonDescriptorVars();
        
        //then, set the vars in udb and persist them to disk.
        sm.setSessionVariables( svs );
        try
        {
            sm.saveSessionVariables( getPassword() );
        }
        catch( UserDBException udbe )
        {
            // The error with this message key means nothing was stored, and it is treated as
            // success. Any other error is rethrown.
            if( udbe.getMessage().equals( "userdb.SESSION_VARS_NOT_PERSISTENT" ) )
            {
                //ignore, we just didn't save anything
            }
            else
            {
                throw( udbe );
            }
        }
    }
    
    /**
     * For an existing descriptor, only a changed description is saved and its secure flag is left
     * as it was. A missing descriptor is created with the given secure flag.
     */
    private void setSVDescriptor( SessionVariable sv, boolean secure )
    throws Exception
    {
        SessionVarDescriptor svd;
        try
        {
            svd = SingleSessionVarDescriptorQuery.byName( sv.getName() ).select();
            if( getDescription() != null && !getDescription().equals( svd.getDescription() ) )
            {
                svd.setDescription( getDescription() );
                svd.save();
            }
        }
        catch( NoResultsFoundException nrfe )
        {
            svd = new SessionVarDescriptor( sv.getName() );
            svd.setSecure( secure );
            if( getDescription() != null )
            {
                svd.setDescription( getDescription() );
            }
            svd.save();
        }
    }
}

package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;

/**
 * Contains data for a User.  This class is used by the system model userdb
 * subsystem as a container for the data that is used in the realisation
 * of a user.  The purpose of this class is to provide an interface
 * between the persistence layer and a realised user.
 */
public class PersistentUserData extends PersistentObject {
    /**
     * Constructs a new PersistentUserData.  This object is not
     * associated with a UserID.
     */
    public PersistentUserData() {
        super();
    }

    /**
     * Creates a new PersistentUserData.  An object that is instantiated with
     * a UserID is marked persistent, indicating that the
     * containing user was retrieved from the database, or otherwise
     * associated with persistent data.
     */
    public PersistentUserData( UserID inUserID ) {
        super();

        if ( inUserID != null ) {
            setPersistent( true );
            setUserID( inUserID );
        }
    }

    /**
     * Constructs a PersistentUserData with concrete data.  The ID
     * property is used to identify the user.  If the ID
     * is non-null, the container is marked persistent.
     */
    public PersistentUserData( UserID inUserID, UserData inUserData ) {
        this( inUserID );

        if ( inUserData != null ) {
            setUpdateCount( inUserData.getUpdateCount() );
            setUsername( inUserData.getUsername() );
            setPassword( toString( inUserData.getPassword() ) );
            setVisibility( inUserData.getVisibility() );
            setActive( inUserData.getActive() );
            setLoginConfiguration( inUserData.getLoginConfiguration() );
            setSessionVarDetect( !inUserData.isClearSessionVarsOnLoginConfigChange() );
        }
    }
    
    private String toString( HashedString inHashedString ) {
        return ( inHashedString == null ? null : inHashedString.toString() );
    }
    
    private HashedString toHashedString( String inString ) {
        return ( inString == null ? null : new HashedString( inString ) );
    }

    /**
     * Sets the object identifier for this PersistentUserData.
     */
    public void setObjectID( ObjectID inID ) {
        setUserID( (UserID)inID );
    }

    /**
     * Returns the UserID.
     */
    public UserID getUserID() {
        return (UserID) getObjectID();
    }

    /**
     * Sets the UserID.
     *
     * @param inUserID the UserID
     */
    public void setUserID( UserID inUserID ) {
        super.setObjectID( inUserID );
    }

    /** 
     * The username of the User.
     */
    public static final String USERNAME_PROPERTY = "Username";
    private String mUsername;
    public String getUsername() {
        return mUsername;
    }
    public void setUsername( String inUsername ) {
        mUsername = inUsername;
    }

    /** 
     * The password of the User.
     */
    public static final String PASSWORD_PROPERTY = "Password";
    private String mPassword;
    public String getPassword() {
        return mPassword;
    }
    public void setPassword( String inPassword ) {
        mPassword = inPassword;
    }


    /**
     * The active flag - false means the user is deactivated.
     */
    private boolean mActive;
    
    public boolean getActive()               { return mActive; }
    public void setActive( boolean inActive) { mActive = inActive; }

    /**
     * The name of the login configuration for this user.
     */
    private String mLoginConfiguration = null;

    public String getLoginConfiguration() {
        return mLoginConfiguration;
    }

    public void setLoginConfiguration( String inLoginConfiguration ) {
        mLoginConfiguration = inLoginConfiguration;
    }
    
    /**
     * Stored inverse of the user's flag for clearing session variables
     * when the login configuration changes.
     */
    private boolean mSessionVarDetect = true;

    public boolean isSessionVarDetect() {
        return mSessionVarDetect;
    }

    private void setSessionVarDetect(boolean inSessionVarDetect) {
        mSessionVarDetect = inSessionVarDetect;
    }

    
    /**
     * Converts our persistent information to accessible information.
     */
    public UserData toUserData() {
        UserData result = new UserData();
        result.setUpdateCount( getUpdateCount() );
        result.setUsername( getUsername() );
        result.setPassword( toHashedString( getPassword() ) );
        result.setVisibility( getVisibility() );
        result.setActive( getActive() );
        result.setLoginConfiguration( getLoginConfiguration() );
        result.setIsClearSessionVarsOnLoginConfigChange( !isSessionVarDetect() );

        return result;
    }

    //-----------------------------------------------------------------------
    // Inner class definitions
    //-----------------------------------------------------------------------

    // *****************************************************************
    // IDFactory.
    // *****************************************************************
    public static class IDFactory extends ObjectIDFactory {
        public ObjectID newInstance( String inID ) {
            return new UserID( inID );
        }

		public UserID generateUserID() {
            return (UserID)generateObjectID();
		}
    }
}

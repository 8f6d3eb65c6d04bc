package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.Visibility;

/**
 * Represents a user account.
 */
public interface User
{
    /** Returns the unique ID that the system uses within the DB to identify this
      * user. */
    public UserID getUserID();

    public int getUpdateCount();

    public void setUpdateCount(int count);

    /** Returns textual user identifier for this user. */
    public String getUsername();

    /** Returns the password for this user. */
    public HashedString getPassword();

    /**
     * Takes the password as a plain String, while getPassword returns a HashedString, so the value
     * read back is not the type passed in.
     */
    public void setPassword(String inPassword) throws UserDBException;

    /** Returns the groups to which this user belongs.
      * @throws RPCException if there is a network communication problem while
      * attempting to retrieve the groups. */
    public Group[] getGroups() throws RPCException, UserDBException;

    /** Sets the groups to which this user belongs.  The user has a local copy of
      * Group objects which this method manipulates.  You must call
      * User.save() to flush these back to the global database. */
    public void setGroups(Group[] inGroups);

    /** Persists this user to the database.
      * @throws RPCException if there is a network communication problem while
      * attempting to save the user.  Note that this operation affects the
      * groups that this user belongs to as well. */
    public void save(boolean inForceClearVars) throws RPCException, UserDBException;

    /**
     * Implementations must keep equals and hashCode consistent, so that equal users give equal
     * hash codes in hash-based collections.
     */
    public boolean equals(Object obj);

    public int hashCode();

    public void setVisibility(Visibility inVisibility);

    public Visibility getVisibility();

    public boolean getActive();

    public void setActive(boolean inActive);

    /**
     * Returns the login configuration for this user the user should log in on.
     */
    public String getLoginConfiguration();

    /**
     * Sets the name of the login configuration for this user that the should
     * log in on.
     */
    public void setLoginConfiguration(String inConfigurationName);

    /**
     * Returns a boolean indicating if the user's session variables should be
     * cleared if the user's login configuration is changed.
     */
    public boolean isClearSessionVarsOnLoginConfigChange();
}

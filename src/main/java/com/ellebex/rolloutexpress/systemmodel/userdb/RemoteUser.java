package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.Visibility;

/**
 * Remote implementation of the User interface.
 *
 */
class RemoteUser extends RemoteObject
    implements User, HasObjectID {

    /**
     * The service, cached groups and dirty flag are transient. After deserialization only m_userID
     * and m_userData remain, and setRemoteAdmin must run again to restore the user service.
     */
    private transient UserService m_userService;
    private UserID m_userID;
    private transient RemoteGroup[] m_groups;
    private transient boolean m_groupsIsDirty;

    private RemoteUser() {}

    /**
     * Creates a new user pointing to <code>remoteAdmin</code> for user
     * services.
     *
     * @param remoteAdmin   The RemoteUserDBAdmin from which remote references
     *                      are obtained.
     * @param username      The name for this user.
     */
    RemoteUser(RemoteUserDBAdmin remoteAdmin, String username)
    {
        super(remoteAdmin);
        setUserData(new UserData());
        getUserData().setUsername(username);
    }

    /**
     * Creates a new user pointing to <code>remoteAdmin</code> for user
     * services.
     *
     * @param remoteAdmin   The RemoteUserDBAdmin from which remote references
     *                      are obtained.
     * @param userID        The object id for the this user.
     * @param userData      The data for this user.
     */
    RemoteUser(RemoteUserDBAdmin remoteAdmin, UserID userID, UserData userData)
    {
        super(remoteAdmin);
        setUserID(userID);
        setUserData(userData);
    }

    /**
     * Creates a new user with the given <code>userID</code> and
     * <code>userData</code>.
     */
    RemoteUser(UserID userID, UserData userData)
    {
        setUserID(userID);
        setUserData(userData);
    }

    /**
     * Overridden so that the user service always follows the admin it came from.
     */
    void setRemoteAdmin(RemoteUserDBAdmin remoteAdmin) {
        super.setRemoteAdmin(remoteAdmin);
        setUserService(remoteAdmin.getUserService());
    }

    private UserService getUserService() {
        return m_userService;
    }

    private void setUserService(UserService userService) {
        m_userService = userService;
    }

    public UserID getUserID()
    {
        return m_userID;
    }

    private void setUserID(UserID userID) {
        m_userID = userID;
    }

    public int getUpdateCount()
    {
        return getUserData().getUpdateCount();
    }

    public void setUpdateCount(int updateCount)
    {
        getUserData().setUpdateCount(updateCount);
    }

    public String getUsername()
    {
        return getUserData().getUsername();
    }

    public void setPassword(String password) throws UserDBException
    {
        // A null password stores null. Otherwise the password is validated and then hashed
        // together with the username, so the username must already be set.
        getUserData().setPassword(hash(password));
    }

    public HashedString getPassword()
    {
        return getUserData().getPassword();
    }

    private HashedString hash(String password) throws UserDBException
    {
        HashedString result = null;
        if(password != null)
        {
            UserServicesImpl.validatePassword(password);
            result = getRemoteAdmin().hash(getUsername(), password);
        }
        return result;
    }

    public Group[] getGroups() throws RPCException, UserDBException {
        // Groups are fetched once and then cached. An unsaved user with no ID gets null unless
        // setGroups was called first.
        if(m_groups == null)
        {
            UserID userID = getUserID();
            if(userID != null)
            {
                RemoteGroup[] groups = getUserService().getGroups(userID);
                getRemoteAdmin().register(groups);
                m_groups = groups;
            }
        }
        return m_groups;
    }

    public void setGroups(Group[] groups) {
        // A non-RemoteGroup array is copied element by element. arraycopy throws
        // ArrayStoreException if any element is not a RemoteGroup, and a null array throws
        // NullPointerException.
        if(groups instanceof RemoteGroup[]) {
            m_groups = (RemoteGroup[]) groups;
        }
        else {
            RemoteGroup[] remoteGroups = new RemoteGroup[groups.length];
            System.arraycopy(groups, 0, remoteGroups, 0, groups.length);
            m_groups = remoteGroups;
        }
        // The dirty flag is what makes save send the new group list.
        m_groupsIsDirty = true;
   }

    public void save(boolean forceClearVars)
        throws RPCException, UserDBException {

        UserID userID = getUserID();

        // Verify that deactivation of a necessary user is not occurring.
        if(!getActive())
        {
            UserID.validateForDeactivation(userID, getRemoteAdmin()
                .getUserManager());
        }

        UserData userData = getUserData();
        // Stays null when the groups were not changed since the last save, so no group list is
        // sent.
        GroupID[] groups = null;
        if(m_groupsIsDirty) {
            groups = getRemoteAdmin().toIDs(m_groups);
        }

        // The returned ID replaces the current one, which is how a new user gets its ID on first
        // save.
        userID = getUserService().save(userID, userData, groups, forceClearVars);
        setUserID(userID);
        incrementUpdateCount();

        // The flag is cleared only after a successful save. If save throws, the next attempt sends
        // the groups again.
        m_groupsIsDirty = false;
    }

    public boolean equals(Object other)
    {
        if(other == this) {
            return true;
        }
        else if(other == null || !(other instanceof User))
        {
            // Go no further if other is not a User.
            return false;
        }

        UserID thisUserID = getUserID();
        // A user without an ID is equal only to itself, by the identity check above.
        if(thisUserID != null)
        {
            UserID otherUserID = ((User) other).getUserID();
            return thisUserID.equals(otherUserID);
        }
        return false;
    }

    public int hashCode() {
        UserID userID = getUserID();
        // Uses the identity hash until an ID exists, so the hash changes on first save. An unsaved
        // user must not sit in a hash collection across that save.
        return userID != null ? userID.hashCode() : super.hashCode();
    }

    public String toString()
    {
        UserID userID = getUserID();
        return "User:" + (userID != null ? userID.toString() :
            super.toString());
    }

    private UserData m_userData = null;

    private UserData getUserData()
    {
        return m_userData;
    }

    private void setUserData(UserData userData)
    {
        m_userData = userData;
    }


    public void setVisibility(Visibility inVisibility)
    {
        m_userData.setVisibility(inVisibility);
    }

    public Visibility getVisibility()
    {
        return m_userData.getVisibility();
    }

    public boolean getActive()
    {
        return m_userData.getActive();
    }

    public void setActive(boolean inActive)
    {
        // Visibility always follows the active flag: inactive users become HIDDEN.
        setVisibility(inActive ? Visibility.VISIBLE :
            Visibility.HIDDEN);
        m_userData.setActive(inActive);
    }

    public ObjectID getObjectID()
    {
        return getUserID();
    }

    /**
     * @return Login Configuration name used for this user
     */
    public String getLoginConfiguration()
    {
        return m_userData.getLoginConfiguration();
    }

    /**
     * sets the login configuration name
     * @param inConfiguration - Name of login configuration to use
     */
    public void setLoginConfiguration(String inConfiguration)
    {
        m_userData.setLoginConfiguration(inConfiguration);
    }

    /**
     * @return true if session variables should be cleared when the login
     * configuration changes.
     */
    public boolean isClearSessionVarsOnLoginConfigChange()
    {
        return m_userData.isClearSessionVarsOnLoginConfigChange();
    }

}

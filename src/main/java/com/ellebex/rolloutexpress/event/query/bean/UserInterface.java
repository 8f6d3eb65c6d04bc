package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

/**
 * Interface to be used when accessing user information
 *
 *
 */
public interface UserInterface {
    public UserID getUserID();
    public void setUserID(UserID inUserID);
    /**
     * In UserBean this may return null after a failed lookup.
     */
    public String getUsername();
    public void setUsername(String inUsername);
}

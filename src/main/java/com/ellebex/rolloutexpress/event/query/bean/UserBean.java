package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

/**
 * Bean for a User
 *
 */
public class UserBean extends ParentBean implements UserInterface {

    private UserID mUserID;
    private String mUsername;

    public UserBean() {
        //empty.  setUserID allows us to create invalid UserBean objects
    }

    /**
     * Both values are trusted as given. No lookup is made.
     */
    public UserBean(UserID inUserID, String inUsername) {
        mUserID = inUserID;
        mUsername = inUsername;
        setIsValid(true);
    }

    public UserBean(Application inApplication) {
        super(inApplication);
    }

    public void setUserID(UserID inUserID, Application inApplication) {
        if (null == inUserID) {
            throw new NullPointerException();
        }

        // Setting the same ID again skips the lookup. A new ID fetches the username at once,
        // replacing any username set earlier.
        if ((mUserID == null) || !inUserID.equals(mUserID)) {
            mUserID = inUserID;
            lookupUser(inApplication);
        }
    }

    public void setUserID(UserID inUserID) {
        setUserID(inUserID, null);
    }

    /**
     * This changes only the name, leaving the ID and validity untouched.
     */
    public void setUsername(String inUsername) {
        mUsername = inUsername;
    }

    public UserID getUserID() {
        return mUserID;
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * On failure the bean is marked invalid and the username becomes null.
     */
    private void lookupUser(Application inApplication) {
        try {
            setApp(inApplication);
            mUsername = getApp().getUserDBSubsystem().getLocalUserDBAdmin().
                getUserManager().getUser(mUserID).getUsername();
            setIsValid(true);
        } catch (Exception e) {
            logError(e);
            setIsValid(false);
            mUsername = null;
        }
    }

    public void doLookup() {
        try {
            // If user information changes, we want to get the new information.
            // A user wouldn't go invalid/valid and expect any other value to change
            if (Server.getApp().getNotificationManager().performLookup()) {
                lookupUser(null);
            }
        } catch (Exception e) {
            // If we have an error, we just won't update.  Not important.
        }
    }
}

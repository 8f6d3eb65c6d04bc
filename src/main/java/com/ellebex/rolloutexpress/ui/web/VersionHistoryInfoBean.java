package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.util.string.StringUtil;

import java.util.Date;

/**
 * Data object that holds version history information for a set of
 * resources.
 * This class will manifest the information with string objects
 *
 */
public class VersionHistoryInfoBean extends ServletBean {
    
    /**
     * Used only to look up the user name for each check-in user ID.
     */
    private final UserManager mUserDBInterface;

    private String[] mResourceIDs = new String[0];
    private String[] mResourceVersionNumber = new String[0];
    private String[] mResourceCheckInDates = new String[0];
    private String[] mResourceCheckInUsers = new String[0];
    private String[] mResourceCheckInUserIDs = new String[0];
    private int mObjectCount = -1; 
    private boolean mIsInitialized = false;

    public VersionHistoryInfoBean(UserManager inUserDBInterface) {
        mUserDBInterface = inUserDBInterface;
        mResourceIDs = new String[0];
        mResourceVersionNumber = new String[0];
        mResourceCheckInDates = new String[0];
        mResourceCheckInUsers = new String[0];
        mResourceCheckInUserIDs = new String[0];
        mIsInitialized = false;
        mObjectCount = 0;
    }
    
    /**
     * Initialize the arrays with the number of objects
     *
     * @param inNumObjects
     */
    public void initArrays(int inNumObjects) {
        // Replaces all five arrays, so any entries added before are discarded. The capacity is
        // fixed at inNumObjects, and a negative value throws NegativeArraySizeException.
        mResourceIDs = new String[inNumObjects];
        mResourceVersionNumber = new String[inNumObjects];
        mResourceCheckInDates = new String[inNumObjects];
        mResourceCheckInUsers = new String[inNumObjects];
        mResourceCheckInUserIDs = new String[inNumObjects];
        mObjectCount = 0;
        mIsInitialized = true;
    }

    /**
     * Add an object to the data structure
     *
     * @param inID - ObjectID of the object
     * @param inVersion - the version of the object
     * @param inCheckInDate - the date of check in
     * @param inCheckInUserID - userID of the user that checked in
     * @throws EllebexException if a failure occurs
     */
    public void addObjectVersion(ObjectID inID, String inVersion,
                                 Date inCheckInDate, UserID inCheckInUserID)
        throws EllebexException {

        // Unchecked guard: initArrays must run first, and adding more than its capacity fails
        // here, not with an index error.
        if (mIsInitialized == false ||
            mObjectCount == mResourceIDs.length) {
            throw new RuntimeException("tried to call VersionHistoryBean " +
                                       "without initializing or with full " +
                                       "array");
        }

        // Missing values become empty strings, so every added row has a non-null entry in all five
        // arrays.
        String sVersion = "";
        String sCheckInDate = "";
        String sCheckInUser = "";
        String sCheckInUserID = "";
            
        if (inVersion != null) {
            sVersion = inVersion;
        }
        if (inCheckInDate != null) {
            sCheckInDate = Util.formatDate(inCheckInDate);
        }
        if (inCheckInUserID != null) {
            User user = mUserDBInterface.getUser(inCheckInUserID);
            sCheckInUser = StringUtil.normalizeEmpty(user.getUsername());
            sCheckInUserID = inCheckInUserID.toString();
        }

        // inID must not be null. Any exception up to this point, including one from the user
        // lookup, leaves the arrays and count unchanged.
        mResourceIDs[mObjectCount] = inID.toString();
        mResourceVersionNumber[mObjectCount] = sVersion;
        mResourceCheckInDates[mObjectCount] = sCheckInDate;
        mResourceCheckInUsers[mObjectCount] = sCheckInUser;
        mResourceCheckInUserIDs[mObjectCount] = sCheckInUserID;

        // The count advances only after all five slots for the row are written.
        mObjectCount++;
    }

    /**
     * Add an object to the data structure
     *
     * @param inID - ObjectID of the object
     * @param inVersion - the version number of the object
     * @param inCheckinDate - the date of check in
     * @param inCheckInUser - userID of the user that checked in
     * @throws EllebexException if a failure occurs
     */
    public void addObjectVersion(ObjectID inID, VersionNumber inVersion,
                                 Date inCheckinDate, UserID inCheckInUser)
        throws EllebexException {
            
        // Converts the version to its string form and delegates, so a null version becomes an
        // empty string.
        String sVersion = "";
        if (inVersion != null) {
            sVersion = inVersion.getAsString();
        }
        addObjectVersion(inID, sVersion, inCheckinDate, inCheckInUser);
    }

    /**
     * The getters return the internal arrays, not copies. Their length is the initArrays capacity,
     * so slots past the number of added rows stay null.
     */
    public String[] getIDs() {
        return mResourceIDs;
    }

    public String[] getVersions() {
        return mResourceVersionNumber;
    }

    public String[] getCheckInTimes() {
        return mResourceCheckInDates;
    }

    public String[] getCheckInUsers() {
        return mResourceCheckInUsers;
    }

    public String[] getCheckInUserIDs() {
        return mResourceCheckInUserIDs;
    }
}

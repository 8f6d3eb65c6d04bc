/*
 * Carries what one user may do where a set of links is drawn on a page. The user's login, the kind
 * of object the links sit on, and whether they act on one item or on many are fixed at
 * construction. Twenty-two boolean flags start false, are switched on by setters, and are read
 * back through the matching getters. Separately, each int constant owns a single bit, so callers
 * can OR several into one mask and ask needsPerm whether a given need is in it. The object is
 * plain mutable state with no locking.
 */
package com.ellebex.rolloutexpress.ui.web.util;

/**
 * Represents a context of usages for a particular link on a jsp page
 */
public class LinkContext {
    /**
     * Each constant shifts 1 left by a distinct amount from 0 through 23, so no two share a bit
     * and any combination fits in one int without overlap; for example WRITE_ON_FOLDER |
     * IN_FLAT_VIEW is 2 | 256 = 258.
     */
    public static int WRITE_ON_PLUGIN = 1 << 0;
    public static int WRITE_ON_FOLDER = 1 << 1;
    public static int WRITE_ON_ANY_FOLDER = 1 << 2;
    public static int WRITE_ON_PARENT_FOLDER = 1 << 3;
    public static int EXECUTE_ON_FOLDER = 1 << 4;
    public static int EXECUTE_ON_SYSTEM_FOLDER = 1 << 5;
    public static int CHECKIN_CURRENT_ON_FOLDER = 1 << 6;
    public static int AUTORUN_ON_FOLDER = 1 << 7;
    public static int IN_FLAT_VIEW = 1 << 8;
    public static int OWNER_GROUP_MEMBERSHIP = 1 << 9;
    public static int ADMIN_GROUP_MEMBERSHIP = 1 << 10;
    public static int WRITE_ON_DIFFS = 1 << 11;
    public static int DIFF_RUN = 1 << 12;
    public static int WRITE_ON_RULES = 1 << 13;
    public static int WRITE_ON_HOSTS = 1 << 14;
    public static int WRITE_ON_HOST_SEARCHES = 1 << 15;
    public static int WRITE_ON_HOST_SETS = 1 << 16;
    public static int WRITE_ON_HOST_TYPES = 1 << 17;
    public static int WRITE_ON_USERS = 1 << 18;
    public static int WRITE_ON_GROUPS = 1 << 19;
    public static int WRITE_ON_COMPONENT_TYPES = 1 << 20;
    public static int WRITE_ON_SYSTEM_SERVICES = 1 << 21;
    public static int IS_TASK_OWNER = 1 << 22;
    public static int COMPONENT_INSTALLED = 1 << 23;


    /**
     * ANDing keeps only the bits of thisNeed that are also in allNeeded, so the result equals
     * thisNeed only when every one of its bits is present. With allNeeded 258 and thisNeed 2 the
     * AND is 2 and the answer is true; with thisNeed 16 it is 0 and false. A thisNeed holding
     * several bits needs all of them, and a thisNeed of 0 always yields true.
     */
    public static boolean needsPerm(int allNeeded, int thisNeed) {
        return ((allNeeded & thisNeed) == thisNeed) ;
    }


    /**
     * LinkContext's are always associated to a user who will view the page
     */
    private String            mUserLogin;

    /**
     * The object type on which the link is getting added
     */
    private LinkObject mObjectType;

    /**
     * Whether the link is being added on a single item or on a group of items.
     */
    private boolean           mIsSingularContext;

    /**
     * Whether the link is being created on a page representing a flat view or a hierarchical view.
     */
    private boolean mFlatView = false;

    /**
     * WRITE_ON_PLUGIN
     */
    private boolean mWriteOnPlugin = false;

    // the default values are just in-case they are not used they will be false
    // rather than not set
    // WRITE_ON_FOLDER
    private boolean mWriteOnFolder = false;
    // WRITE_ON_PARENT_FOLDER
    private boolean mWriteOnParentFolder = false;
    // EXECUTE_ON_FOLDER
    private boolean mExecuteOnFolder = false;
    // EXECUTE_ON_SYSTEM_FOLDER
    private boolean mExecuteOnSystemFolder = false;
    // WRITE_ON_ANY_FOLDER
    private boolean mWriteOnAnyFolder = false;
    // CHECKIN_CURRENT_ON_FOLDER
    private boolean mCheckinCurrentOnFolder = false;
    // AUTORUN_ON_FOLDER
    private boolean mAutoRunOnFolder = false;
    // WRITE_ON_DIFFS
    private boolean mWriteOnDiffs = false;
    // DIFF_RUN
    private boolean mDiffRun = false;
    // WRITE_ON_RULES
    private boolean mWriteOnRules = false;
    // WRITE_ON_HOSTS
    private boolean mWriteOnHosts = false;
    // WRITE_ON_HOST_SEARCHES
    private boolean mWriteOnHostSearches = false;
    // WRITE_ON_HOST_SETS
    private boolean mWriteOnHostSets = false;
    // WRITE_ON_HOST_TYPES
    private boolean mWriteOnHostTypes = false;
    // WRITE_ON_USERS
    private boolean mWriteOnUsers = false;
    // WRITE_ON_GROUPS
    private boolean mWriteOnGroups = false;
    // WRITE_ON_COMPONENT_TYPES
    private boolean mWriteOnComponentTypes = false;
    //WRITE_ON_SYSTEM_SERVICES
    private boolean mWriteOnSystemServices = false;
    // IS_TASK_OWNER
    private boolean mIsTaskOwner = false;
    // COMPONENT_INSTALLED
    private boolean mComponentInstalled = false;


    /**
     * @param inUserLogin         this context will represent the specified user's interests.
     * @param inObjectType        the type of object the links are on, one of the LinkObject constants
     * @param inIsSingularContext defines whether this group of links is on x or a group of xs
     */
    public LinkContext(String inUserLogin, LinkObject inObjectType, boolean inIsSingularContext)
    {
        // The three arguments are stored as given with no null check, and since none of them has a
        // setter they stay fixed for the life of the context.
        mUserLogin = inUserLogin;
        mIsSingularContext = inIsSingularContext;
        mObjectType = inObjectType;
    }

    /**
     * LinkObject's constructor is private, so the value here is null or one of its fourteen
     * constants and can be compared with ==.
     */
    public LinkObject getObjectType()
    {
        return mObjectType;
    }

    public boolean getIsSingularContext()
    {
        return mIsSingularContext;
    }

    public String getUserLogin()
    {
        return mUserLogin;
    }

    public boolean getWriteOnPlugin()
    {
        return mWriteOnPlugin;
    }

    public void setWriteOnPlugin(boolean inWriteOnPlugin)
    {
        // Each setter simply overwrites its flag, so setters may be called in any order and a
        // repeated call leaves the last value; a flag never set reads back as false.
        mWriteOnPlugin = inWriteOnPlugin;
    }

    public boolean getWriteOnFolder()
    {
        return mWriteOnFolder;
    }

    public void setWriteOnFolder(boolean inWriteOnFolder)
    {
        mWriteOnFolder = inWriteOnFolder;
    }

    public boolean getWriteOnParentFolder()
    {
        return mWriteOnParentFolder;
    }

    public void setWriteOnParentFolder(boolean inWriteOnParentFolder)
    {
        mWriteOnParentFolder = inWriteOnParentFolder;
    }

    public boolean getWriteOnAnyFolder()
    {
        return mWriteOnAnyFolder;
    }

    public void setWriteOnAnyFolder(boolean inWriteOnAnyFolder)
    {
        mWriteOnAnyFolder = inWriteOnAnyFolder;
    }

    public boolean getExecuteOnFolder()
    {
        return mExecuteOnFolder;
    }

    public void setExecuteOnFolder(boolean inExecuteOnFolder)
    {
        mExecuteOnFolder = inExecuteOnFolder;
    }

    public boolean getExecuteOnSystemFolder()
    {
        return mExecuteOnSystemFolder;
    }

    public void setExecuteOnSystemFolder(boolean inExecuteOnSystemFolder)
    {
        mExecuteOnSystemFolder = inExecuteOnSystemFolder;
    }

    public boolean getCheckinCurrentOnFolder()
    {
        return mCheckinCurrentOnFolder;
    }

    public void setCheckinCurrentOnFolder(boolean inCheckInCurrentOnFolder)
    {
        mCheckinCurrentOnFolder = inCheckInCurrentOnFolder;
    }

    public boolean getAutoRunOnFolder()
    {
        return mAutoRunOnFolder;
    }

    public void setAutoRunOnFolder(boolean inAutoRunOnFolder)
    {
        mAutoRunOnFolder = inAutoRunOnFolder;
    }

    public boolean getFlatView()
    {
        return mFlatView;
    }

    /**
     * The boolean flags and the int bit constants are independent: setting a flag changes no mask,
     * and needsPerm never reads these fields.
     */
    public void setFlatView(boolean inInFlatView)
    {
        mFlatView = inInFlatView;
    }

    public boolean getWriteOnDiffs()
    {
        return mWriteOnDiffs;
    }

    public void setWriteOnDiffs(boolean inWriteOnDiffs)
    {
        mWriteOnDiffs = inWriteOnDiffs;
    }

    public boolean getDiffRun()
    {
        return mDiffRun;
    }

    public void setDiffRun(boolean inDiffRun)
    {
        mDiffRun = inDiffRun;
    }

    public boolean getWriteOnRules()
    {
        return mWriteOnRules;
    }

    public void setWriteOnRules(boolean inWriteOnRules)
    {
        mWriteOnRules = inWriteOnRules;
    }

    public boolean getWriteOnHosts()
    {
        return mWriteOnHosts;
    }

    public void setWriteOnHosts(boolean inWriteOnHosts)
    {
        mWriteOnHosts = inWriteOnHosts;
    }

    public boolean getWriteOnHostSearches()
    {
        return mWriteOnHostSearches;
    }

    public void setWriteOnHostSearches(boolean inWriteOnHostSearches)
    {
        mWriteOnHostSearches = inWriteOnHostSearches;
    }

    public boolean getWriteOnHostSets()
    {
        return mWriteOnHostSets;
    }

    public void setWriteOnHostSets(boolean inWriteOnHostSets)
    {
        mWriteOnHostSets = inWriteOnHostSets;
    }

    public boolean getWriteOnHostTypes()
    {
        return mWriteOnHostTypes;
    }

    public void setWriteOnHostTypes(boolean inWriteOnHostTypes)
    {
        mWriteOnHostTypes = inWriteOnHostTypes;
    }

    public boolean getWriteOnUsers()
    {
        return mWriteOnUsers;
    }

    public void setWriteOnUsers(boolean inWriteOnUsers)
    {
        mWriteOnUsers = inWriteOnUsers;
    }

    public boolean getWriteOnGroups()
    {
        return mWriteOnGroups;
    }

    public void setWriteOnGroups(boolean inWriteOnGroups)
    {
        mWriteOnGroups = inWriteOnGroups;
    }

    public boolean getWriteOnComponentTypes() {
        return mWriteOnComponentTypes;
    }
    public void setWriteOnComponentTypes(boolean mWriteOnComponentTypes) {
        // The parameter has the same name as the field, so this. is what makes the assignment
        // reach the field; without it the parameter would be assigned to itself and the flag would
        // stay unchanged.
        this.mWriteOnComponentTypes = mWriteOnComponentTypes;
    }

    public boolean getWriteOnSystemServices() {
        return mWriteOnSystemServices;
    }

    public void setWriteOnSystemServices(boolean mWriteOnSystemServices) {
        // Same shadowing as above: the this. prefix is needed for the field to be written.
        this.mWriteOnSystemServices = mWriteOnSystemServices;
    }

    public boolean getIsTaskOwner()
    {
        // Reads back false unless setIsTaskOwner(true) was called after construction.
        return mIsTaskOwner;
    }

    public void setIsTaskOwner(boolean inIsTaskOwner)
    {
        mIsTaskOwner = inIsTaskOwner;
    }

    public boolean getComponentInstalled() {
        return mComponentInstalled;
    }

    public void setComponentInstalled(boolean mComponentInstalled) {
        // Again the parameter shadows the field, so the this. prefix carries the write.
        this.mComponentInstalled = mComponentInstalled;
    }

}

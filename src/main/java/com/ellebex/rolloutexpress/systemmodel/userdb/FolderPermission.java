package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.enum_.NoSuchEnumException;
import com.ellebex.util.logger.Logger;
import com.sun.n1.util.RPCSerializable;

/**
 * This class represents a permission to act on a folder or
 * folder-host combination.  It can be build in one of two ways.  Name
 * based format is a colon separated string that represents the access
 * that is conveyed.  Individual components are currently limited to
 * constrained substitutions for folder and target specifications.  A
 * component that is to be substituted and therefore not literal is
 * represented in braces (e.g. {folder}).  The legal substitution
 * values are as follows:
 *
 * <pre>
 * <b>{folder}</b> - (literal) FolderID
 * <b>{*}</b> - applies to all folders
 * <b>{-}</b> - applies to no folder
 *
 * <b>{*}</b> - applies to all hosts
 * <b>{-}</b> - applies to no host (no run capability)
 * </pre>
 *
 * All other component values are literal strings.<p>
 *
 * <ul>
 * <ul>
 *
 * <li>Format: folder:<b>{folder}</b>:(host:<b>{host}</b>|hostset:<b>{hostset}</b>)
 *     Applies to exactly one folder and zero to one host.  This
 *     is the general permission form and is used whenever a
 *     specific resource is being acted upon.
 *
 *     Actions: write, execute, checkin, autorun, owner, delete-history
 *
 * Examples:
 *
 * folder:/folder/directory:host:myhost          specific host
 * folder:/folder/directory:hostset:myhostset    specific hostset
 *
 * </li>
 *
 * <li>Format: folder:<b>{folder}</b>
 *     Applies to exactly one folder and zero to one host.  Right now
 *     this really only applies to shifting membership in a folder.
 *
 *     Actions: write, delete-history
 *
 * Examples:
 *
 * folder:/folder/directory
 *
 * </li>
 *
 * </ul>
 *
 * <ul>
 *
 * <li>Format: folder:<b>{*}</b>:(host:<b>{*}</b>|hostset:<b>{*}</b>)
 * Applies to all folders, all hosts and all hostsets.  This is used
 * by resources that apply to everything (e.g. can only act upon whole
 * system, not individuals).  This includes importing, doing finds,
 * creating folders, users, etc.
 *
 * Actions: *, write, execute, delete-history
 *
 * Example:
 *
 * folder:*:host:myhost
 * folder:*:hostset:myhostset
 * folder:*:host:*
 * folder:*:hostset:*
 *
 * </li>
 *
 * <li>Format: folder:<b>{-}</b>:(host:<b>{*}</b>|hostset:<b>{*}</b>)
 * Applies to all folders, all hosts and all hostsets.  This is used
 * mainly for testing membership in a group to see if they have *any*
 * privilege.
 *
 * Actions: *, write, autorun, checkin, execute, delete-history
 *
 * Example:
 *
 * folder:-:host:myhost  (bogus hosts only)
 * folder:-:host:*
 * folder:-:hostset:*
 *
 * </li>
 *
 * </ul>
 *
 * </ul>
 *
 * Cross-binding of host with folder is very important.  That is, we don't want
 * someone to be able to run something in one location and promote something
 * to another.  Also, currently, testing whether someone has execution on anything,
 * using host-anywhere notation, effectively means *any* host if they have access
 * to it.
 *
 */
public class FolderPermission
    extends ROXPermissionBase
    implements ROXPermission {

    /** The name prefix for folder */
    public static final String FOLDER_PREFIX = "folder:";
    /** The name prefix for a hostset */                         
    public static final String HOSTSET_PREFIX = ":hostset:";
    /** The name prefix for a host */
    public static final String HOST_PREFIX = ":host:";

    /** folder action */
    public static final String ACTION_WRITE = "write";
    /** folder action */
    public static final String ACTION_CHECKIN = "checkin";
    /** folder action */
    public static final String ACTION_AUTORUN = "autorun";
    /** folder action */
    public static final String ACTION_OWNER = "owner";
    /** folder action */
    public static final String ACTION_EXECUTE = "execute";
    /** folder delete-history action (deleting exec history) */
    public static final String ACTION_DELETE_HISTORY = "delete-history";
    /** always implied -- more powerful */
    public static final String ACTION_ALL = "*";

    /** name component representing all applicable hosts */
    public static final String HOST_ANYWHERE = "-";
    /** name component representing all hosts */
    public static final String HOST_ALL = "*";
    /** name component representing all folders */
    public static final String FOLDER_ALL = "*";
    /** name component representing no folders -- used to test for host membership */
    public static final String FOLDER_ANY = "-";

    /** permission to execute on all hosts */
    public static final FolderPermission PERM_EXECUTE_ANYWHERE =
        new FolderPermission(FOLDER_PREFIX + FOLDER_ANY + HOST_PREFIX + HOST_ANYWHERE, ACTION_EXECUTE);

    /** permission to execute delete history on all hosts */
    public static final FolderPermission PERM_DELETE_HISTORY_ANYWHERE = 
        new FolderPermission(FOLDER_PREFIX + FOLDER_ANY + HOST_PREFIX + HOST_ANYWHERE, ACTION_DELETE_HISTORY);


    /**
     * Parsed action; implies() compares it before the name, and it is used in equals and hashCode
     * only as its text.
     */
    private FolderPermissionAction mAction;

    private NameFolderSpec   mNameFolderSpec;
    /**
     * Null when the name has no host or hostset part. The constructor check allows a target only
     * with execute, delete-history or "*".
     */
    private NameTargetSpec   mNameTargetSpec;


    /**
     * Construct a permission from a name-based approach.
     */
    public FolderPermission(String name, String action) {
        // The name is parsed before the action. A bad name or action fails here with
        // IllegalArgumentException.
        this(new FolderPermissionNameElements(name), parseAction(action));
    }

    /**
     * Looks up the action by its text, e.g. "write". Null or an unknown name both become
     * IllegalArgumentException with the same message, not NoSuchEnumException.
     */
    private static FolderPermissionAction parseAction(String action) {
        if ( action == null ) {
            throw new IllegalArgumentException(new ROXMessage("userdb.ILLEGAL_FPERM_ACTION",
                                                              action).toString());    
        }
        try {

            return FolderPermissionAction.FACTORY.get(action);
            
        } catch (NoSuchEnumException e) {
            throw new IllegalArgumentException(new ROXMessage("userdb.ILLEGAL_FPERM_ACTION",
                                                              action).toString());    
        }
    }
    

    private FolderPermission(FolderPermissionNameElements inName, FolderPermissionAction inAction) {
        // The base keeps the raw name string, and equals and hashCode work on that string, not on
        // the parsed specs.
        super(inName.getName());
        
        // parse name, initialize name elements (set them up based on
        // parse), and set action
        initName(inName);

        mAction = inAction;

        // then simple sanity check
        if ( ! FolderPermissionAction.ALL.equals(mAction) ) {

            // Execute and delete-history must carry a target, and every other action must not. The
            // XOR is true exactly when these disagree. "*" is exempt and may appear with or
            // without a target.
            if (((FolderPermissionAction.EXECUTE.equals(mAction) ||
                  FolderPermissionAction.DELETE_HISTORY.equals(mAction)) ^
                 (mNameTargetSpec != null)) != false) {

                throw new IllegalArgumentException(new ROXMessage("userdb.ILLEGAL_FPERM_NAME_ACTION",
                                                                  inName.getName(),
                                                                  inAction.toString()).toString());
            }
        }
    }

    private void initName(FolderPermissionNameElements perm) {
        mNameFolderSpec = getFolderSpec(perm);
        mNameTargetSpec = getTargetSpec(perm);
    }

    /**
     * Returns null for a folder-only name. A hostset target is either all or one hostset; only a
     * host target has the "-" (anywhere) form.
     */
    private static NameTargetSpec getTargetSpec(FolderPermissionNameElements perm) {
        NameTargetSpec targetSpec = null;
        if ( perm.isTargetPerm() ) {
            // This is a host or hostset target permission

            if ( perm.isTargetHostSet() ) {

                // hostset
                if ( perm.isHostSetAll() ) {
                    targetSpec = HostSetTargetSpec.ALL;
                } else {
                    targetSpec = new HostSetTargetSpec(perm.getHostSetID());
                }

            } else {
                // host
                if ( perm.isHostAll() ) {
                    targetSpec = HostTargetSpec.ALL;
                } else if ( perm.isHostAny() ) {
                    targetSpec = HostTargetSpec.ANY;
                } else {
                    targetSpec = new HostTargetSpec(perm.getHostID());
                }

            }
        }
        return targetSpec;
    }

    /**
     * "*" maps to AllFolders and "-" to AnyFolder; anything else is a literal FolderID.
     */
    static NameFolderSpec getFolderSpec(FolderPermissionNameElements perm) {
        NameFolderSpec folderSpec;

        if ( perm.isFolderAll() ) {
            folderSpec = NameFolderSpec.AllFolders;
        } else if (perm.isFolderAny()) {
            folderSpec = NameFolderSpec.AnyFolder;
        } else {
            folderSpec = new NameFolderSpec(perm.getFolderID());
        }
        return folderSpec;
    }


    /**
     * Constructs a new FolderPermission object.
     * Note: this doesn't have a way of expressing host targeting.
     *
     * @param inFolderID
     * @param action
     */
    public FolderPermission(FolderID inFolderID, String action) {
        // Folder-only form with no target. Passing "execute" or "delete-history" here therefore
        // fails the constructor check.
        this(new FolderPermissionNameElements(inFolderID), parseAction(action));
    }

    /**
     *
     * Doesn't make sense to create a permission ?every folder?/?host or hostset?
     * so it is required to create an execute permission with this call.
     *
     *
     * @param inFolderID folder for this permission
     * @param inHostSetID hostset for this permission
     */
    public static FolderPermission createExecutePermission(FolderID inFolderID,
                                                           HostSetID inHostSetID) {
        return new FolderPermission(new FolderPermissionNameElements(inFolderID, inHostSetID), 
                                    FolderPermissionAction.EXECUTE);
    }

    /**
     * 
     * Create an execute permission for a single host resource
     * 
     * 
     * @param inFolderID folder for this permission
     * @param inHostID host for this permission
     */
    public static FolderPermission createExecutePermission(FolderID inFolderID, HostID inHostID) { 
        return new FolderPermission(new FolderPermissionNameElements(inFolderID, inHostID),
                                    FolderPermissionAction.EXECUTE);
    }

    /**
     * Create a delete-history permission
     */
    public static FolderPermission createDeleteHistoryPermission(FolderID inFolderID,
                                                                 HostSetID inHostSetID) {
        return new FolderPermission(new FolderPermissionNameElements(inFolderID, inHostSetID),
                                    FolderPermissionAction.DELETE_HISTORY);
    }

    /**
     * Create a delete-history permission only for explicit Host instances
     */
    public static FolderPermission createDeleteHistoryPermission(FolderID inFolderID,
                                                                 HostID inHostID) {
        return new FolderPermission(new FolderPermissionNameElements(inFolderID, inHostID),
                                    FolderPermissionAction.DELETE_HISTORY);
    }

    /**
     * Construct a execute for any host in any hostset for a given folder.
     * Made available as a convenience method for testing.
     */
    public static FolderPermission createTestExecuteAnywhere(FolderID inFolderID) {
        // Checked here so a null folder fails with IllegalArgumentException before the name is
        // built.
        if ( inFolderID == null ) {
            throw new IllegalArgumentException();
        }

        return new FolderPermission(FolderPermissionNameElements.createHostAnywhere(inFolderID),
                                    FolderPermissionAction.EXECUTE);
    }

    /**
     * Creates a permission which applies to any folder at this point.
     * Action will not be execute as that always needs host to access.
     */
    public static FolderPermission createTestAnyFolder(String action) {
        
        // Rejected up front because execute always needs a target. A null action passes this test
        // and fails later in parseAction.
        if ( ACTION_EXECUTE.equals(action) ) {
            throw new IllegalArgumentException(action);
        }

        return new FolderPermission(FolderPermissionNameElements.ANY_FOLDER, parseAction(action));
    }

    /**
     * Create a delete-history permission that applies to any host for a given
     * folder.
     */
    public static FolderPermission createTestDeleteHistoryAnywhere(
                                                                   FolderID inFolderID) {
        if (inFolderID == null) {
            throw new IllegalArgumentException();
        }

        return new FolderPermission(FolderPermissionNameElements.createHostAnywhere(inFolderID),
                                    FolderPermissionAction.DELETE_HISTORY);
    }

    /**
     * @see Object#hashCode
     */
    public int hashCode() {
        // Built on the same name string and action text as equals, so the two stay consistent.
        return getName().hashCode() ^ getActions().hashCode();
    }

    /**
     * @see Object#equals 
     */
    public boolean equals(Object obj) {
        // Equality is textual. Two permissions with the same meaning but different name strings
        // are not equal.
        if (obj == null || !(obj instanceof FolderPermission)) {
            return false;
        }

        FolderPermission perm = (FolderPermission) obj;

        return ( ObjectUtil.equals(getName(), perm.getName()) &&
                 ObjectUtil.equals(getActions(), perm.getActions()) );
    }

    /**
     * implements
     */
    public String getActions() {
        return mAction.toString();
    }

    /**
     * @see Permission
     */
    public boolean implies(java.security.Permission permission) {

        if ( permission == null ||
             !(permission instanceof FolderPermission)) {
            return false;
        }

        final FolderPermission other = (FolderPermission)permission;

        // The action is checked first so that the name check is skipped on a mismatch; the name
        // check may query hostset membership.
        return checkImpliesAction(other) && checkImpliesName(other);
    }


    /**
     * The folder must be implied first. The target is compared only when the requested action is
     * execute or delete-history. For any other action, including "*", the target is ignored even
     * if present.
     */
    private boolean checkImpliesName(FolderPermission other) {
        // take care of folder implication
        if ( !mNameFolderSpec.implies(other.mNameFolderSpec) ) {
            return false;
        }

        // folder implies, if the other's action doesn't need a target spec, then fine
        if ( !(FolderPermissionAction.EXECUTE.equals(other.getAction()) ||
               FolderPermissionAction.DELETE_HISTORY.equals(other.getAction()) ) ) {

            // does not have host
            return true;
        }

        // must have name target spec to have permission
        if ( mNameTargetSpec == null || other.mNameTargetSpec == null) {
            // A folder-only holder never grants execute or delete-history, and a request for them
            // without a target is never granted.
            return false;
        }

        return mNameTargetSpec.implies(other.mNameTargetSpec);
    }

    private boolean checkImpliesAction(FolderPermission other) {
        return getAction().implies(other.getAction());
    }


    /**
     * Return the message describing this permission
     */
    protected ROXMessage getMessageMS() {
        // isTarget is passed as 0 or 1 so the message can tell folder-only from targeted
        // permissions. The target name may need a persistence lookup.
        final String folderName = mNameFolderSpec.getFolderName();
        final String targetType;
        final String targetName;
        final int    isTarget;

        if ( mNameTargetSpec == null ) {
            isTarget = 0;
            targetType = null;
            targetName = null;
        } else {
            isTarget = 1;
            targetType = mNameTargetSpec.getTargetType();
            targetName = mNameTargetSpec.getTargetName();            
        }

        return new ROXMessage("userdb.FOLDER_PERM",
                              new Object[] { getAction().toString(),
                                             folderName,
                                             new Integer(isTarget),
                                             targetType,
                                             targetName });
    }


    FolderPermissionAction getAction() {
        return mAction;
    }

    public String toDebugString() {
        return "FolderPermission{" +
            "mAction=" + mAction +
            ", mNameFolderSpec=" + mNameFolderSpec +
            ", mNameTargetSpec=" + mNameTargetSpec +
            "}";
    }



    /**
     * Folder part of a parsed name. AllFolders implies every folder spec. AnyFolder implies none,
     * not even itself. A specific folder implies AnyFolder and the same FolderID.
     */
    static class NameFolderSpec implements RPCSerializable {

        /**
         * Its folder ID is null, so it overrides getFolderName. equals compares by class, not
         * identity, so a copy of this constant still equals it.
         */
        public static final NameFolderSpec AllFolders = new NameFolderSpec(null) {
                public boolean implies( NameFolderSpec nfID) {
                    return true;
                }
                public int hashCode() {
                    return getClass().getName().hashCode();
                }
                public boolean equals(Object obj) {
                    return obj != null && obj.getClass().equals(getClass());
                }
                String getFolderName() {
                    return FOLDER_ALL;
                }
            };

        /**
         * "-" as a request is met by any folder permission. As a holder it grants nothing.
         */
        public static final NameFolderSpec AnyFolder = new NameFolderSpec(null) {
                public boolean implies( NameFolderSpec nfID) {
                    return false;
                }
                public int hashCode() {
                    return getClass().getName().hashCode();
                }
                public boolean equals(Object obj) {
                    return obj != null && obj.getClass().equals(getClass());
                }
                String getFolderName() {
                    return FOLDER_ANY;
                }
            };

        private FolderID mFolderID;

        public NameFolderSpec(FolderID inFolderID) {
            mFolderID = inFolderID;
        }

        public boolean implies( NameFolderSpec nfID) {
            // A request for "-" (any folder) is met by every specific folder. A specific folder
            // never implies AllFolders.
            return AnyFolder.equals(nfID) ||
                mFolderID.equals(nfID.mFolderID);
        }

        FolderID getFolderID() {
            return mFolderID;
        }

        String getFolderName() {
            return mFolderID.getFullPathString();
        }

        public String toString() {
            return "NameFolderSpec{" +
                "mFolderID=" + mFolderID +
                "}";
        }
    }


    /**
     * Target part of a parsed name. Null stands for "no target", so implementations need not
     * handle it.
     */
    private interface NameTargetSpec extends RPCSerializable {

        /* provides the display name of the target type (host or hostset) */
        public String getTargetType();

        /* provides the name of the machine or hostset */
        public String getTargetName();

        /* whether this name implies the given named target spec */
        public boolean implies(NameTargetSpec inSpec);
    }

    /**
     * A specific host implies only itself and ANY, never a hostset spec. ALL implies every target
     * spec, including hostsets.
     */
    private static class HostTargetSpec implements NameTargetSpec {

        /**
         * Its host ID is null, so it overrides getTargetName. equals compares by class, like the
         * folder constants.
         */
        public static final HostTargetSpec ALL = new HostTargetSpec(null) {
                public boolean implies(NameTargetSpec inSpec) {
                    return true;
                }
                public int hashCode() {
                    return getClass().getName().hashCode();
                }
                public boolean equals(Object obj) {
                    return obj != null && obj.getClass().equals(getClass());
                }
                public String getTargetName() {
                    return HOST_ALL;
                }
            };

        /**
         * "-" (host anywhere) as a request is met by any specific host or hostset. As a holder it
         * implies nothing.
         */
        public static final HostTargetSpec ANY = new HostTargetSpec(null) {
                public boolean implies(NameTargetSpec inSpec) {
                    return false;
                }
                public int hashCode() {
                    return getClass().getName().hashCode();
                }
                public boolean equals(Object obj) {
                    return obj != null && obj.getClass().equals(getClass());
                }
                public String getTargetName() {
                    return HOST_ANYWHERE;
                }
            };


        private HostID mHostID;

        public HostTargetSpec(HostID inHostID) {
            mHostID = inHostID;
        }

        public boolean implies(NameTargetSpec inSpec) {

            // wrong instance type
            if ( inSpec == null || !(inSpec instanceof HostTargetSpec) ) {
                return false;
            }

            // any is implied by every host
            return ANY.equals(inSpec) ||
                mHostID.equals(((HostTargetSpec)inSpec).mHostID);
        }


        public String getTargetType() {
            try {
                // The display name is resolved by class name. If the class is missing, the error
                // is logged and the literal "host" is returned.
                return PersistenceManager.getObjectName(Class.forName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostImpl")).getMessageString();
            } catch (ClassNotFoundException e) {
                if ( Logger.isErrorEnabled(this)) {
                    Logger.error("Error fetching permission text", e, this);
                }
                return "host";
            }
        }

        /**
         * The name is looked up through persistence. On an RPC or persistence failure the error is
         * logged and the raw ID text is returned, so building a message never fails on the lookup.
         */
        public String getTargetName() {
            try {
                return mHostID.getByIDQuery().selectSummaryView().getName();
            } catch (RPCException e) {
                if ( Logger.isErrorEnabled(this)) {
                    Logger.error("Error fetching permission text", e, this);
                }
            } catch (PersistenceManagerException e) {
                if ( Logger.isErrorEnabled(this)) {
                    Logger.error("Error fetching permission text", e, this);
                }
            }
            return mHostID.toString();
        }

        HostID getHostID() {
            return mHostID;
        }

        public String toString() {
            return "HostTargetSpec{" +
                "mHostID=" + mHostID +
                "}";
        }
    }

    /**
     * A specific hostset implies host ANY, any member host, the same hostset, and any hostset it
     * fully contains. It never implies host ALL or hostset ALL. ALL implies every target spec.
     */
    private static class HostSetTargetSpec implements NameTargetSpec {

        public static final HostSetTargetSpec ALL = new HostSetTargetSpec(null) {
                public boolean implies(NameTargetSpec inSpec) {
                    return true;
                }
                public int hashCode() {
                    return getClass().getName().hashCode();
                }
                public boolean equals(Object obj) {
                    return obj != null && obj.getClass().equals(getClass());
                }
                public String getTargetName() {
                    return HOST_ALL;
                }
            };


        private HostSetID mHostSetID;

        public HostSetTargetSpec(HostSetID inHostSetID) {
            mHostSetID = inHostSetID;
        }

        public boolean implies(NameTargetSpec inSpec) {
            if (inSpec == null ) {
                return false;
            }

            // any represents machine not in system, its own rarified state
            if (HostTargetSpec.ANY.equals(inSpec)) {
                return true;
            }

            // a specific hostset never implies an all target
            if ( HostTargetSpec.ALL.equals(inSpec)
                 || ALL.equals(inSpec) ) {
                return false;
            }

            if ( inSpec instanceof HostTargetSpec ) {
                final HostID hostID = ((HostTargetSpec)inSpec).getHostID();
                // If the membership query fails, the error is logged and control falls through to
                // the final false, so a failed check denies.
                try {
                    return mHostSetID.contains(hostID);
                } catch (PersistenceManagerException e) {
                    flagHostResolutionError(e);
                } catch (RPCException e) {
                    flagHostResolutionError(e);
                }
            }

            if ( inSpec instanceof HostSetTargetSpec ) {

                final HostSetID hostsetID = ((HostSetTargetSpec)inSpec).mHostSetID;

                // if other is subset or equal to this hostset then return true
                try {
                    // Equality is tested first so the same hostset needs no containsAll query. A
                    // failed query denies.
                    return  mHostSetID.equals(hostsetID) ||
                        mHostSetID.containsAll(hostsetID);
                } catch (PersistenceManagerException e) {
                    flagHostResolutionError(e);
                    return false;
                } catch (RPCException e) {
                    flagHostResolutionError(e);
                    return false;
                }
            }

            return false;
        }

        public String getTargetType() {
            try {
                return PersistenceManager.getObjectName(Class.forName("com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetImpl")).getMessageString();
            } catch (ClassNotFoundException e) {
                if ( Logger.isErrorEnabled(this)) {
                    Logger.error("Error fetching permission text", e, this);
                }
                return "hostset";
            }
        }

        public String getTargetName() {
            try {
                return mHostSetID.getByIDQuery().selectSummaryView().getName();
            } catch (RPCException e) {
                if ( Logger.isErrorEnabled(this)) {
                    Logger.error("Error fetching permission text", e, this);
                }
            } catch (PersistenceManagerException e) {
                if ( Logger.isErrorEnabled(this)) {
                    Logger.error("Error fetching permission text", e, this);
                }
            }
            return mHostSetID.toString();
        }

        private void flagHostResolutionError(EllebexException inE) {
            if ( Logger.isErrorEnabled(this) ) {
                Logger.error("unable to determine hostset membership", inE, this);
            }
        }

        public String toString() {
            return "HostSetTargetSpec{" +
                "mHostSetID=" + mHostSetID +
                "}";
        }
    }

}

package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermissionBase;
import com.ellebex.util.logger.Logger;

import java.security.Permission;

/**
 * Permission for accessing hosts or hosts sets.  We support the following
 * formats for a permisson name:
 *<ul>
 * <li>host:&lt;host ID&gt;</li>
 * <li>hostset:&lt;host set ID&gt;</li>
 * <li>anyhost</li>
 * <li>allhosts</li>
 *</ul>
 *
 *
 */
public abstract class HostPermission extends ROXPermissionBase
    implements ROXPermission {

    /** permission implies all hosts */
    public static final String ALL_HOSTS = "allhosts";
    /** tests for a permission that is assess to any host */
    public static final String ANY_HOST = "anyhost";
    /** host permission prefix */
    public static final String HOST_PREFIX = "host:";
    /**
     * Cached prefix lengths, used by validateName to reject names with nothing after the prefix.
     */
    private static final int HOST_PREFIX_LEN = HOST_PREFIX.length();
    /** hostset permission prefix */
    public static final String HOSTSET_PREFIX = "hostset:";
    private static final int HOSTSET_PREFIX_LEN = HOSTSET_PREFIX.length();
    // should we imply all hosts
    private boolean mImpliesAll = false;
    // should this permission imply anyshost
    private boolean mTestAny = false;
    // host id for a specific host permission
    private HostID mHostID = null;
    // host set id for a specific host set permission
    private HostSetID mHostSetID = null;

    /**
     * Create a host permission, based on its host name.
     *
     *@param name host permission name.
     */
    public HostPermission(String name) {
        // The raw name goes to the superclass first. validateName then parses it and throws
        // IllegalArgumentException for any unsupported format, so no instance is left with an
        // unparsed name.
        super(name);
        validateName(name);
    }

    /**
     * Create a host permission for a specific host.
     *
     *@param hostID host ID.
     */
    public HostPermission(HostID hostID) {
        // The name is built from the ID's string form, so validateName turns it back into mHostID,
        // e.g. "host:" + id.
        this(HOST_PREFIX + hostID);
    }

    /**
     * Create a host permission for a specific host set.
     *
     *@param hostSetID host set ID.
     */
    public HostPermission(HostSetID hostSetID) {
        this(HOSTSET_PREFIX + hostSetID);
    }

    /**
     * Create a host permission, based on its host name and actions.
     *
     *@param name host set permission name.
     *@param actions action list
     */
    public HostPermission(String name, String actions) {
        // The actions are ignored, because every host action is encoded in the name.
        this(name);
    }

    /**
     * Validate the permission name and set internal state.
     */
    private void validateName(String name) {
        // Exact, case-sensitive matches. For "allhosts" and "anyhost" both ID fields stay null.
        if (name.equals(ALL_HOSTS)) {
            mImpliesAll = true;
        } else if (name.equals(ANY_HOST)) {
            mTestAny = true;
        } else {
            int len = name.length();
            // A name no longer than "host:" (5 chars) cannot carry an ID. "host:" alone is
            // rejected here, "hostset:" alone by the length test below, and "host:x" yields host
            // ID "x".
            if (len <= HOST_PREFIX_LEN) {
                throw invalidName(name);
            } else if (name.startsWith(HOST_PREFIX)) {
                // host permission
                mHostID = new HostID(name.substring(HOST_PREFIX_LEN));
            } else if (len > HOSTSET_PREFIX_LEN && name.startsWith(HOSTSET_PREFIX)) {
                // host set permission
                mHostSetID = new HostSetID(name.substring(HOSTSET_PREFIX_LEN));
            } else {
                // Anything else, including an unknown prefix, is rejected.
                throw invalidName(name);
            }
        }
    }

    /**
     * Create invalid permission name exception 
     */
    private IllegalArgumentException invalidName(String name) {
        return new IllegalArgumentException("invalid host name: "+name);
    }

    /**
     * All host actions have been folded into permission name, so this
     * returns an empty string.
     *
     *@return the empty string
     */
    public String getActions() {
        return "";
    }

    /**
     * Check if this permission implies another
     *
     * @param perm another permission to check if this permission implies.
     *
     * @return <code>true</code> if this permission implies
     *         <code>perm</code>, and <code>false</code> otherwise.
     */
    public boolean implies(Permission perm) {
        // Permissions only imply permissions of exactly the same concrete subclass, so two
        // subclasses never imply each other.
        if (perm == null || this.getClass() != perm.getClass()) {
            // can't imply different types
            return false;
        }
        // "allhosts" implies every permission of this class, including "anyhost" and another
        // "allhosts".
        if (impliesAllHosts()) {
            return true;
        } else {
            HostPermission hperm = (HostPermission)perm;
            if (hperm.impliesAllHosts()) {
                // only an all hosts permission implies all hosts
                return false;
            } else if (impliedByAnyHost()) {
                // an any host test implies nothing
                return false;
            } else if (hperm.impliedByAnyHost()) {
                // any specific permission satisfies an any host test
                return true;
            } else {
                // Here neither side is "allhosts" or "anyhost", so validateName guarantees each
                // side has exactly one of a host set ID or a host ID.
                HostSetID otherHostSetID = hperm.getImpliedHostSetID();
                HostSetID thisHostSetID = getImpliedHostSetID();
                if (otherHostSetID != null) {
                    // have to imply a hostset
                   return (thisHostSetID != null) &&implies(thisHostSetID,
                                                            otherHostSetID);
                } else {
                    // must be a host
                    HostID otherHostID = hperm.getImpliedHostID();
                    // otherHostID is non-null here. A host set implies a host by membership; a
                    // single host implies only the same host and never a host set.
                    if (thisHostSetID != null) {
                        // others must be host
                        return implies(thisHostSetID, otherHostID);
                    } else {
                        // need to be same host
                        return otherHostID.equals(getImpliedHostID());
                    }
                }
            }
        }
    }

    /**
     * If one host set implies another host set
     *
     * @param set1 first host set ID
     * @param set2 second host set ID
     *
     * @return <code>true</code> if <code>set1</code> implies
     *         <code>set2</code>, and <code>false</code> otherwise.
     */
    protected boolean implies(HostSetID set1, HostSetID set2) {
        // Equal IDs need no membership lookup.
        if (set1.equals(set2)) {
            return true;
        } else {
            try {
                // Membership may require remote or database access. Failures are logged and
                // treated as "not implied", so a lookup error denies rather than grants.
                return set1.containsAll(set2);
            } catch (RPCException e) {
                handleHostResolutionError(e);
            } catch (PersistenceManagerException e) {
                handleHostResolutionError(e);
            }
        }
        // Reached only after a lookup failure.
        return false;
    }

    /**
     * Handle a error resolving hosts sets to hosts by logging it.
     */
    protected void handleHostResolutionError(Exception e) {
        // Errors are only logged, never rethrown; the implies methods then return false.
        if (Logger.isErrorEnabled(this)) {
            Logger.error("unable to determine host set membership",
                         e, this);
        }
    }

    /**
     * If this permission implies another host
     *
     * @param set1 first host set ID
     * @param host second host ID
     *
     * @return <code>true</code> if set1 implies host, otherwise,
     *  <code>false</code>.
     */
    protected boolean implies(HostSetID set1, HostID host) {
        try {
            // As with host sets, a failed lookup is logged and the host counts as not contained.
            return set1.contains(host);
        } catch (RPCException e) {
            handleHostResolutionError(e);
        } catch (PersistenceManagerException e) {
            handleHostResolutionError(e);
        }
        return false;
    }

    /**
     * Does this permission imply all hosts?
     *
     *@return <code>true</code> if it implies all host, <code>false</code>
     *   otherwise.
     */
    public final boolean impliesAllHosts() {
        return mImpliesAll;
    }

    /**
     * Is this permission tested by any host?
     *
     *@return <code>true</code> if it is any anyhost, <code>false</code>
     *   otherwise.
     */
    public final boolean impliedByAnyHost() {
        return mTestAny;
    }

    /**
     * If the permission implies a host set (it can be a empty ID).
     *
     *@return the host set ID or <code>null</code> if this permission is
     *  not for a host set.
     *
     */
    public final HostSetID getImpliedHostSetID() {
        return mHostSetID;
    }

    /**
     * If the permission implies a host id (it can be a empty ID).
     *
     *@return the host ID or <code>null</code> if this permission is
     *  not for a host.
     */
    public final HostID getImpliedHostID() {
        return mHostID;
    }

    /**
     * Check if this permission is equal to another object.
     * In this case, another object of this class is equal to this one if
     * its name matches this object's name.
     *
     * @return <code>true</code> if <code>obj</code> is a
     *         <code>HostPermission</code> object with the same name
     *         as this object, and <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        // Equality needs the same concrete class and the same name. This matches hashCode, which
        // uses the name alone.
        if (obj == null || this.getClass() != obj.getClass()) {
            // not equal if not same class
            return false;
        } else {
            // equals if names are equals
            return getName().equals(((HostPermission)obj).getName());
        }
    }

    /**
     * Get a hash code for this object
     */
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Get a localizable message for this permission.  If the host or host
     * set name cannot be looked up, the raw IDs are used instead.
     *
     *@return a localizable message for this permission.
     */
    protected ROXMessage getMessageMS() {
        // For "allhosts" and "anyhost" the type stays empty and the name is the keyword itself.
        // The message arguments are always {type, name}.
        String type = "";
        String name = "";
        try {
            if (impliesAllHosts()) {
                type = "";
                name = ALL_HOSTS;
            } else if (impliedByAnyHost()) {
                type = "";
                name = ANY_HOST;
            } else if (getImpliedHostID() != null) {
                type =
                    PersistenceManager.getObjectName(HostImpl.class).getMessageString();
                name =
                    getImpliedHostID().getByIDQuery().selectSummaryView().getName();
            } else if (getImpliedHostSetID() != null) {
                type =
                    PersistenceManager.getObjectName(HostSetImpl.class).getMessageString();
                name =
                    getImpliedHostSetID().getByIDQuery().selectSummaryView().getName();
            }
            // Any exception from the name lookups skips this return and falls through to the
            // ID-based message below.
            return new ROXMessage(getMessageCode(), new Object[]{type, name});
        } catch (Exception e) {
            // don't let a failed lookup prevent the message from being shown
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Error fetching permission text", e, this);
            }
        }
        // use IDs
        if (getImpliedHostID() != null) {
            // The fallback overwrites whatever the failed branch had already assigned, using
            // literal type labels and the raw ID strings.
            type = "host";
            name = getImpliedHostID().toString();
        } else if (getImpliedHostSetID() != null) {
            type = "hostset";
            name = getImpliedHostSetID().toString();
        }
        return new ROXMessage(getMessageCode(), new Object[]{type, name});
    }

    /**
     * get the message code to return.
     */
    protected abstract String getMessageCode();

    
}

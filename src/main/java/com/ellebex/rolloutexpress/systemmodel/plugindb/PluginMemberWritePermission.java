/*
 * Java security permission for writing the members of one plugin, named by the plugin ID's string,
 * or by "*" for every plugin. implies and the matching Collection compare names exactly, and "*"
 * implies every permission of this type. Actions are ignored and reported as empty. getMessageMS
 * builds the denial message and swaps the ID for the plugin's name when the lookup succeeds.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermissionBase;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * WRITE permission on the members of a plugin.
 */
public class PluginMemberWritePermission extends ROXPermissionBase
    implements ROXPermission
{
    public static final String ALL_PLUGINS_NAME = "*";

    /**
     * Shared wildcard instance; it is also the single element a Collection lists once a wildcard
     * has been added.
     */
    public static final PluginMemberWritePermission ALL_PLUGINS_PERM =
        new PluginMemberWritePermission(ALL_PLUGINS_NAME, null);

    /**
     * Whether this permission object represents privileges for all plugins.
     */
    private boolean mIsAllPlugins;

    /**
     * Construct a permission by Plugin ID.
     */
    public PluginMemberWritePermission(PluginID pID) {
        // Uses the ID's string as the name; getMessageMS turns the name back into a PluginID to
        // look up the plugin's name.
        this(pID.toString(), null);
    }

    /**
     * Construct a permission by Plugin name.
     */
    public PluginMemberWritePermission(String name, String actions) {
        super(name);
        // The actions argument is ignored; only the name decides whether this is the wildcard.
        setIsAllPlugins(name.equals(ALL_PLUGINS_NAME));
    }

    /**
     * A "*" permission implies any permission of this type, and a permission for ID X implies only
     * another for X. A specific permission does not imply "*", because the names differ.
     */
    public boolean implies(Permission perm) {

        if ((perm == null) ||
            !(perm instanceof PluginMemberWritePermission))
        {
            return( false );
        }

        if (getIsAllPlugins()) {
            return( true );
        }

        PluginMemberWritePermission other = (PluginMemberWritePermission)perm;

        return( getName().equals( other.getName() ) );

    }

    /**
     * Equality and hashCode both use only the name, so they stay consistent, and the wildcard flag
     * follows from the name.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return( true );
        }

        if ((other == null) ||
            !(other instanceof PluginMemberWritePermission))
        {
            return( false );
        }

        PluginMemberWritePermission perm =
            (PluginMemberWritePermission)other;

        return( this.getName().equals( perm.getName() ) );
    }

    public int hashCode() {
        return( this.getName().hashCode() );
    }

    public String getActions() {
        return( "" );
    }

    protected ROXMessage getMessageMS() {
        String pluginName = getName();

        if (!getIsAllPlugins()) {
            // Any failure in the lookup is swallowed, leaving the raw ID string in the message.
            PluginID pID = new PluginID(pluginName);

            try {
                pluginName =
                    pID.getByIDQuery().selectSummaryView().getName();
            } catch (Exception ex) {}
        }

        return( new ROXMessage(
            "plg.NO_PERMISSION",
            new Object[] { pluginName } ));
    }

    public PermissionCollection newPermissionCollection() {
        return( new Collection() );
    }

    /**
     * Keeps a name set for implies and a vector for elements. After a wildcard is added, it clears
     * both, lists only ALL_PLUGINS_PERM and ignores later additions.
     */
    private static class Collection extends PermissionCollection {

        private HashSet mPluginNameSet = new HashSet();

        private Vector mPerms = new Vector();

        /**
         * Whether this collection represents privileges for all plugins.
         */
        private boolean mIsAllPlugins;

        public synchronized void add(Permission perm) {
            if (isReadOnly()) {
                throw new SecurityException();
            }

            if (perm == null) {
                throw new NullPointerException();
            }

            // Any other Permission type fails this cast with a ClassCastException.
            PluginMemberWritePermission pmwPerm =
                (PluginMemberWritePermission)perm;

            if (getIsAllPlugins()) {
                return;
            }

            if (pmwPerm.getIsAllPlugins()) {
                setIsAllPlugins();
            } else if (mPluginNameSet.add(pmwPerm.getName())) {
                mPerms.add(perm);
            }
        }

        public synchronized boolean implies(Permission perm) {
            if ((perm == null) ||
                !(perm instanceof PluginMemberWritePermission))
            {
                return( false );
            }

            if (getIsAllPlugins()) {
                return( true );
            }

            PluginMemberWritePermission other =
                (PluginMemberWritePermission)perm;

            return( mPluginNameSet.contains( other.getName() ) );
        }

        public Enumeration elements() {
            return( mPerms.elements() );
        }

        private boolean getIsAllPlugins() {
            return( mIsAllPlugins );
        }

        private void setIsAllPlugins() {
            mIsAllPlugins = true;
            mPluginNameSet.clear();
            mPerms.clear();
            mPerms.add(ALL_PLUGINS_PERM);
        }
    }

    private boolean getIsAllPlugins() {
        return( mIsAllPlugins );
    }

    private void setIsAllPlugins(boolean isAllPlugins) {
        mIsAllPlugins = isAllPlugins;
    }
}

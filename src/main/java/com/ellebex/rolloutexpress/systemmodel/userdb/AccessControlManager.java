package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.AccessControlNotAvailable;
import com.ellebex.rolloutexpress.net.rpc.AccessControlProvider;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.util.ArrayEdit;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;
import com.ellebex.util.string.StringUtil;

import java.io.FilePermission;
import java.io.SerializablePermission;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ReflectPermission;
import java.net.NetPermission;
import java.net.SocketPermission;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.DomainCombiner;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.security.SecurityPermission;
import java.security.cert.Certificate;
import java.sql.SQLPermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyPermission;
import java.util.Vector;

import javax.security.auth.AuthPermission;

/**
 * Creates an AccessControlContext for a user.
 */
public class AccessControlManager
{
    private static final String MSG_CONTEXT_ERROR = "userdb.acm.CONTEXT_ERROR";
    private static final String MSG_UNABLE_TO_REGISTER_ROX_PERMISSION = "userdb.acm.UNABLE_TO_REGISTER_ROX_PERMISSION";
    private static final String MSG_NOT_A_PERMISSION = "userdb.acm.NOT_A_PERMISSION";
    private static final String MSG_NOT_A_ROX_PERMISSION = "userdb.acm.NOT_A_ROX_PERMISSION";
    private static final String MSG_NO_SUCH_CLASS = "userdb.acm.NO_SUCH_CLASS";
    private static final String MSG_INVALID_CONSTRUCTOR = "userdb.acm.INVALID_CONSTRUCTOR";
    private static final String MSG_NO_PUBLIC_CONSTRUCTOR = "userdb.acm.NO_PUBLIC_CONSTRUCTOR";
    private static final String MSG_CONSTRUCTION_ERROR = "userdb.acm.CONSTRUCTION_ERROR";
    private static final String MSG_CONTEXT_INFO_REQUIRED = "userdb.acm.CONTEXT_INFO_REQUIRED";

    /**
     * map of UserID to AccessControlContext
     */
    private Map mContextCache = Collections.synchronizedMap(new HashMap());

    private RPCManager mRPCManager;

    /**
     * Java permissions added to every user's context, on top of the user's own ROX permissions.
     */
    private static final java.security.Permission[] DEFAULT_PERMISSIONS =
        new java.security.Permission[] {
            new FilePermission( "<<ALL FILES>>",
                "read,write,execute,delete" ),
            new NetPermission( "*" ),
            new PropertyPermission( "*", "read,write" ),
            new ReflectPermission( "suppressAccessChecks" ),
            new RuntimePermission( "*" ),
            new SecurityPermission( "*" ),
            new SerializablePermission( "*" ),
            new SocketPermission( "*", "accept,connect,listen" ),
            new SQLPermission( "setLog" ),
            new AuthPermission( "createLoginContext.*" )
};

    // java permissions granted to every user, filled at construction time.
    private Vector mDefaultPermissions = new Vector();

    /**
     * Constructor signature (String name, String actions) that a plain ROXPermission subclass must
     * declare publicly.
     */
    private static final Class[] DEFAULT_PARAMS = new Class[]
    {
        String.class,
        String.class
    };

    /**
     * Constructor signature (String name, String actions, Application) that a
     * ContextedROXPermission subclass must declare publicly.
     */
    private static final Class[] CONTEXT_PARAMS = new Class[]
    {
        String.class,
        String.class,
        Application.class
    };

    /**
     * One shared instance: the Combiner matches domains by identity (==), so a domain built with
     * any other CodeSource, even an equal one, is never extended.
     */
    private static CodeSource INTERNAL_CODESOURCE = new CodeSource(null, (Certificate[])null);

    private SessionTable mSessionTable;
    private PermissionManager mPermissionManager;
    private Application mContext;


    /**
     * initDefaultPermissions runs before the Provider is registered, so no context served through
     * the RPC manager is built without the defaults. A null rpcMan is allowed and skips
     * registration.
     */
    AccessControlManager(SessionTable sessionTable,
                         PermissionManager permissionManager,
                         RPCManager rpcMan,
                         Application context)
        throws RPCException
    {
        setSessionTable(sessionTable);
        setPermissionManager(permissionManager);
        setContext(context);

        setRPCManager(rpcMan);

        initDefaultPermissions();

        //register our access control provider with RPCManager, if we have an rpc manager.
        if (rpcMan != null)
        {
            rpcMan.registerAccessControlProvider(new Provider());
        }
    }

    private void setRPCManager(RPCManager rpcMan)
    {
        mRPCManager = rpcMan;
    }

    private RPCManager getRPCManager()
    {
        return mRPCManager;
    }

    /**
     * This creates an exception that can be sent back to the client
     */
    private AccessControlNotAvailable newAccessControlNotAvailable(Exception e)
    {
        // The cause is logged here because only the message key travels back to the client.
        if (Logger.isErrorEnabled(this))
        {
            Logger.error("error",
                         e,
                         this);
        }
        return new AccessControlNotAvailable(MSG_CONTEXT_ERROR,e);
    }

    /**
     * register DEFAULT java permissions
     */
    private void initDefaultPermissions()
    {
        for (int i = 0; i < DEFAULT_PERMISSIONS.length; i++)
        {
            registerDefaultPermission(DEFAULT_PERMISSIONS[i]);
        }
    }

    /**
     * Registers default permissions for a JVM.  Only java permissions are
     * allowed; ROX permissions are rejected.
     * NOTE: there is no facility for un-registering privileges.
     * NOTE: all default privileges are granted to every user's context.
     */
    public void registerDefaultPermission(java.security.Permission perm)
    {
        // ROX permissions cannot be registered here because they need the
        // Application to be translated for the java sandbox.
        if (perm instanceof ROXPermission)
        {
            String message = toText(MSG_UNABLE_TO_REGISTER_ROX_PERMISSION, perm);
            throw new IllegalArgumentException(message);
        }

        // Duplicates are simply added again. Contexts already cached keep the permissions they
        // were built with; a late registration reaches them only after invalidate().
        mDefaultPermissions.addElement(perm);
    }

    private Enumeration getDefaultPermissions()
    {
        return mDefaultPermissions.elements();
    }

    /**
     * get AccessControlContext for the current user.
     */
    public AccessControlContext getCurrentUserAccessControlContext()
        throws UserDBException,
               RPCException
    {
        return getAccessControlContext(getCurrentUserID());
    }

    /**
     * get AccessControlContext for a user.  Contexts are cached per user
     * until invalidate() is called.
     */
    public AccessControlContext getAccessControlContext(UserID userID)
        throws UserDBException,
               RPCException
    {
        // A null userID is a valid key, so callers without a session share one cached context. Two
        // threads missing at once may each build a context; the later put replaces the earlier.
        AccessControlContext result = (AccessControlContext)mContextCache.get(userID);
        if (result == null)
        {
            result = createAccessControlContext(userID);
            mContextCache.put(userID, result);
        }
        return result;
    }

    /**
     * Returns the current thread's context with inCollection added to every domain that uses the
     * internal CodeSource. Other domains are left as they were. inCollection is made read-only by
     * the Combiner.
     */
    public AccessControlContext addToCurrent(PermissionCollection inCollection)
    {
        // create a context that contains the original acc and the combiner
        AccessControlContext ctx = new AccessControlContext(AccessController.getContext(),new Combiner(inCollection));

        // run the getContext action as privileged within the new context so
        // that the returned context reflects the combiner.
        ctx = (AccessControlContext)
               AccessController.doPrivileged(
                    new PrivilegedAction()
                    {
                        public Object run()
                        {
                            return AccessController.getContext();
                        }
                    },
                    ctx
               );
        return ctx;
    }

    /**
     * create an AccessControlContext for a user from the user's
     * permissions plus the default permissions.
     */
    private AccessControlContext createAccessControlContext(UserID userID)
        throws UserDBException,
               RPCException
    {
        Permissions perms = getPermissions(userID);

        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("permissions for " + userID + ":" + perms, this);
        }

        //
        // now that we have the permissions for the user, we add default perms
        // because the default perms apply to every user.
        //
        addDefaultPermissions(perms);

        // One domain with the internal CodeSource, so a later addToCurrent can recognize it and
        // extend it.
        ProtectionDomain[] domains = new ProtectionDomain[] {
                getProtectionDomain(perms)
        };
        return new AccessControlContext(domains);
    }

    private void addDefaultPermissions(Permissions perms)
    {
        for (Enumeration defaultPerms = getDefaultPermissions(); defaultPerms.hasMoreElements();)
        {
            perms.add((java.security.Permission)defaultPerms.nextElement());
        }
    }

    /**
     * returns the UserID for the current context.
     */
    private UserID getCurrentUserID()
    {
        // No session means no authenticated user; null is returned and that user gets no task
        // permission.
        Session session = getSessionTable().getCurrentSession();
        if (session != null)
        {
            // if we have a session, then there is an authenticated user.
            return session.getUserID();
        }
        return null;
    }

    /**
     * returns the java permissions for a user.
     */
    private Permissions getPermissions(UserID userID)
        throws UserDBException,
               RPCException
    {
        return toJavaPermissions(getPermissionsByUser(userID), getContext());
    }

    /**
     * Convert the permissions from ROX permissions to java security
     * permissions, passing the Application to permissions that need it.
     * Permissions that cannot be created are logged and skipped.
     */
    public static Permissions toJavaPermissions(Permission[] perms, Application ctx)
    {
        // An entry that cannot be converted is logged and skipped, so the result may hold fewer
        // permissions than perms has entries. An empty array yields an empty collection.
        Permissions result = new Permissions();

        for (int i = 0; i < perms.length; i++)
        {
            try
            {
                result.add(AccessControlManager.toJavaPermission(perms[i], ctx));
            }
            catch (UserDBException e)
            {
                // Static method, so the class handle serves as the logging category in place of
                // this.
                if (Logger.isErrorEnabled(AccessControlManager.class))
                {
                    Logger.error("unable to create permission", e, AccessControlManager.class);
                }
            }
            catch (RPCException e)
            {
                // same as above
                if (Logger.isErrorEnabled(AccessControlManager.class))
                {
                    Logger.error("unable to create permission", e, AccessControlManager.class);
                }
            }
        }

        return result;
    }

    private static java.security.Permission toJavaPermission(Permission perm, Application ctx)
        throws UserDBException,
               RPCException
    {
        return AccessControlManager.toJavaPermission(perm.getClassName(), perm.getName(), perm.getActions(), ctx);
    }

    public static java.security.Permission toJavaPermission(String className, String name, String actions, Application ctx)
        throws UserDBException
    {
        try
        {
            // An empty class name is rejected before any class lookup is tried.
            if (StringUtil.isEmpty(className))
            {
                throw new UserDBException(MSG_NOT_A_PERMISSION, className);
            }

            // Class.forName also initializes the class, so a failing static initializer arrives as
            // ExceptionInInitializerError and is handled below.
            Class permClass = Class.forName (className);

            // Checked in this order so a non-permission class and a plain java permission each get
            // their own message.
            if (! java.security.Permission.class.isAssignableFrom(permClass))
            {
                throw new UserDBException(MSG_NOT_A_PERMISSION, className);
            }

            if (! ROXPermission.class.isAssignableFrom(permClass))
            {
                throw new UserDBException(MSG_NOT_A_ROX_PERMISSION, className);
            }

            Class[] params;
            Object[] args;
            // if ContextedROXPermission, pass Application also
            if ( ContextedROXPermission.class.isAssignableFrom(permClass) )
            {
                params = CONTEXT_PARAMS;
                args = new Object[] {name, actions, ctx};
            }
            else
            {
                params = DEFAULT_PARAMS;
                args = new Object[] {name, actions};
            }
            // getConstructor only sees public constructors, so a non-public one also ends up as
            // NoSuchMethodException. IllegalAccessException can still come from a public
            // constructor whose class is not accessible here.
            Object result = permClass.getConstructor(params).newInstance(args);
            return (java.security.Permission)result;
        }
        catch (ClassNotFoundException e)
        {
            throw new UserDBException(MSG_NO_SUCH_CLASS, e, className);
        }
        catch (NoSuchMethodException e)
        {
            throw new UserDBException(MSG_INVALID_CONSTRUCTOR, e);
        }
        catch (IllegalAccessException e)
        {
            throw new UserDBException(MSG_NO_PUBLIC_CONSTRUCTOR, e);
        }
        catch (IllegalArgumentException e)
        {
            throw new UserDBException(MSG_NO_PUBLIC_CONSTRUCTOR, e);
        }
        catch (InstantiationException e)
        {
            // means there was some error during construction.
            throw new UserDBException(MSG_CONSTRUCTION_ERROR, e);
        }
        catch (InvocationTargetException e)
        {
            // need to extract target exception
            throw new UserDBException(MSG_CONSTRUCTION_ERROR, e.getTargetException());
        }
        catch (ExceptionInInitializerError e)
        {
            // need to extract target exception
            throw new UserDBException(MSG_CONSTRUCTION_ERROR, e.getException());
        }
    }

    /**
     * get the permissions for a user.
     */
    private Permission[] getPermissionsByUser(UserID userID)
        throws UserDBException,
               RPCException
    {
        Permission[] perms = getPermissionManager().getPermissionsByUser(userID);

        // an authenticated user also gets a task permission for their own tasks.
        if (userID != null)
        {
            // The task permission is appended after the permissions the permission manager
            // returns, and only for a non-null user.
            RemotePermission taskPerm = (RemotePermission)getPermissionManager().newPermission();
            taskPerm.setClassName(TaskPermission.class.getName());
            taskPerm.setName(TaskPermission.getPermissionName(userID));
            perms = (RemotePermission[])ArrayEdit.add(perms, taskPerm);
        }

        return perms;
    }

    /*
     *  Creates a ProtectionDomain with the shared internal CodeSource.
     *  The Combiner recognizes such domains by this CodeSource and adds
     *  its permissions to them.
     */
    private static ProtectionDomain getProtectionDomain(PermissionCollection perms)
    {
        return new ProtectionDomain(
            INTERNAL_CODESOURCE,
            perms);
    }

    private SessionTable getSessionTable()
    {
        return mSessionTable;
    }

    private void setSessionTable(SessionTable sessionTable)
    {
        mSessionTable = sessionTable;
    }

    private PermissionManager getPermissionManager()
    {
        return mPermissionManager;
    }

    private void setPermissionManager(PermissionManager permissionManager)
    {
        mPermissionManager = permissionManager;
    }

    private Application getContext()
    {
        return mContext;
    }

    private void setContext(Application context)
    {
        mContext = context;
    }

    private static String toText(String messageKey, Object arg)
    {
        return MessageManager.messageAsString(messageKey, new Object[] {arg});
    }

    void invalidate()
    {
        // Drops every cached context. The next lookup rebuilds it from the permission manager and
        // the defaults registered by then.
        mContextCache.clear();
    }

    /**
     * Extends domains that use INTERNAL_CODESOURCE with mPermsToAdd and passes all other domains
     * through unchanged.
     */
    private static class Combiner implements DomainCombiner
    {
        private PermissionCollection mPermsToAdd;

        Combiner(PermissionCollection permsToAdd)
        {
            mPermsToAdd = permsToAdd;
            // The collection is read on every combine, so it is frozen here. The caller's own
            // collection becomes read-only, and later adds to it fail.
            mPermsToAdd.setReadOnly();
        }

        /**
         * Result is the assigned domains first (possibly extended), then the current domains that
         * are not among them, keeping their order. Example: current [A,B], assigned [B,C] gives
         * [B,C,A].
         */
        public ProtectionDomain[] combine(ProtectionDomain[] current,
                                          ProtectionDomain[] assigned)
        {
            // assigned == null means we should use current
            if (assigned == null)
            {
                return current;
            }

            // current may be null; it then counts as empty.
            int curLen = (current == null ? 0 : current.length);
            int assignedLen = assigned.length;
            ArrayList results = new ArrayList(curLen + assignedLen);

            // always add the assigned since they are at the top of the stack
            for (int i = 0; i < assignedLen; i++)
            {
                // add new perms to the assigned pd.  perms the pd already
                // implies are not added again.
                results.add(addPermsToDomain(assigned[i]));
            }

            // add all cur that are not also in the assigned
            for (int i = 0; i < curLen; i++)
            {
                ProtectionDomain cur = current[i];
                boolean alreadyExists = false;
                // Identity comparison: an equal but distinct domain is kept twice.
                for (int j = 0; j < assignedLen && !alreadyExists; j++)
                {
                    if (cur == assigned[j])
                    {
                        alreadyExists = true;
                    }
                }
                if (!alreadyExists)
                {
                    results.add(cur);
                }

            }
            return (ProtectionDomain[])results.toArray(new ProtectionDomain[results.size()]);
        }

        private ProtectionDomain addPermsToDomain(ProtectionDomain pd)
        {
            if (pd.getCodeSource() == INTERNAL_CODESOURCE)
            {
                // this is an "internal" pd.  add the extra perms to it
                Permissions perms = null;
                for (Enumeration e = mPermsToAdd.elements(); e.hasMoreElements();)
                {
                    java.security.Permission perm = (java.security.Permission)e.nextElement();
                    // Only permissions the domain does not already imply are collected. A domain
                    // that implies them all is returned as the same object.
                    if (! pd.implies(perm))
                    {
                        if (perms == null)
                        {
                            perms = new Permissions();
                        }
                        perms.add(perm);
                    }
                }
                // ProtectionDomain permissions cannot be extended in place, so a new domain merges
                // the old permissions with the missing ones. The new domain again uses
                // INTERNAL_CODESOURCE, so later combines still recognize it.
                if (perms != null)
                {
                    // we need to create a new PD because we have perms to add.
                    for (Enumeration e = pd.getPermissions().elements(); e.hasMoreElements();)
                    {
                        perms.add((java.security.Permission)e.nextElement());
                    }
                    pd = getProtectionDomain(perms);
                }
            }
            return pd;
        }

    }

    /**
     * provides access control contexts to the RPCManager.
     */
    private class Provider
        implements AccessControlProvider
    {
        /**
         * Refuses only when validation is required, no user is current, an RPC manager exists and
         * this is the server side. In every other case a context is returned, for a null user as
         * well. Lookup failures are logged and wrapped.
         */
        public AccessControlContext provideAccessControl(
                boolean sessionValidationRequired,
                String invocationTargetName)
            throws AccessControlNotAvailable
        {
            try
            {
                // throws an exception if it is the server side and the user
                // has not authenticated.
                if (sessionValidationRequired &&
                    (null == getCurrentUserID()) &&
                    (getRPCManager() != null) &&
                    (getRPCManager().getInvokerTransportInfo().isServerSide()))
                {
                    throw new AccessControlNotAvailable(
                        new ROXMessage(
                            MSG_CONTEXT_INFO_REQUIRED,
                            new Object[] {invocationTargetName}));
                }

                return getCurrentUserAccessControlContext();
            }
            catch (UserDBException e)
            {
                throw newAccessControlNotAvailable(e);
            }
            catch (RPCException e)
            {
                throw newAccessControlNotAvailable(e);
            }
        }
    }
}
// END: AccessControlManager

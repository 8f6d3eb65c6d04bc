package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.ConstraintViolationException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.TransactionManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.util.Validate;

import java.util.HashMap;

/**
 * Creates and holds the admin services and runs their transactions
 * through the persistence manager's TransactionManager.
 */
class AdminServicesManager
    implements Messages
{
    private static final String MSG_PERSISTENCE_ERROR = "userdb.PERSISTENCE_ERROR";

    private GroupServicesImpl mGroupServices;
    private PermissionServicesImpl mPermissionServices;
    private UserServicesImpl mUserServices;
    private TransactionManager mTransactionManager;


    /**
     * The subsystem and transaction manager are set before the services are built, because each
     * service receives this manager while it is being constructed.
     */
    AdminServicesManager(PersistenceManager pm, UserDBSubsystem subsystem)
        throws ClassMapException
    {
        setUserDBSubsystem(subsystem);

        setTransactionManager(pm.getTransactionManager());

        setGroupServices(new GroupServicesImpl(this));
        setPermissionServices(new PermissionServicesImpl(this));
        setUserServices(new UserServicesImpl(this));
    }

    /** Get the GroupServices API **/
    public GroupServicesImpl getGroupServices()
    {
        return mGroupServices;
    }

    /** Set the GroupServices API **/
    private void setGroupServices(GroupServicesImpl groupServices)
    {
        mGroupServices = groupServices;
    }

    /** Get the PermissionServices API **/
    public PermissionServicesImpl getPermissionServices()
    {
        return mPermissionServices;
    }

    /** Set the PermissionServices API **/
    private void setPermissionServices(PermissionServicesImpl permissionServices)
    {
        mPermissionServices = permissionServices;
    }

    /** Get the UserServices API **/
    public UserServicesImpl getUserServices()
    {
        return mUserServices;
    }

    /** Set the UserServices API **/
    private void setUserServices(UserServicesImpl userServices)
    {
        mUserServices = userServices;
    }

    /**
     * get the TransactionManager to execute a transaction.
     */
    private TransactionManager getTransactionManager()
    {
        return mTransactionManager;
    }

    private void setTransactionManager(TransactionManager transactionManager)
    {
        mTransactionManager = transactionManager;
    }

    /**
     * Persistence failures reach callers only as UserDBException, translated by toUserDBException.
     */
    public Object transact(Transaction tr)
        throws UserDBException
    {
        try
        {
            return getTransactionManager().transact(tr);
        }
        catch (PersistenceManagerException e)
        {
            throw toUserDBException(e);
        }
    }

    // maps violated constraint names to user-facing messages
    private static final HashMap MESSAGE_MAP = initMessageMap();
    /**
     * Keys are the names of the violated constraints. Any other constraint falls back to the
     * generic persistence message. Values must be ROXMessage, because toUserDBException casts them.
     */
    private static HashMap initMessageMap()
    {
        HashMap map = new HashMap();
        map.put("rox_user_c_username_key",
                MSG_UNIQUE_USERNAME_ERROR);
        map.put("rox_group_c_name_key",
                MSG_UNIQUE_GROUPNAME_ERROR);
        map.put("cyclic_groups",
                MSG_CHECK_CYCLICGROUPS_ERROR);
        return map;
    }

    /**
     * Only a ConstraintViolationException whose constraint is in MESSAGE_MAP gets a specific
     * message. Every other Throwable, including unmapped SQL errors, gets MSG_PERSISTENCE_ERROR.
     */
    public static UserDBException toUserDBException(Throwable e)
    {
        if (e instanceof ConstraintViolationException)
        {
            String constraint = ((ConstraintViolationException)e).getConstraintName();

            ROXMessage message = (ROXMessage)MESSAGE_MAP.get(constraint);
            if (message != null)
            {
                return new UserDBException(message, e, 0);
            }
        }
        return new UserDBException(MSG_PERSISTENCE_ERROR, e);
    }

    /**
     * get access control manager from the userdb subsystem.
     */
    public AccessControlManager getAccessControlManager()
    {
        return getUserDBSubsystem().getAccessControlManager();
    }

    // ********************** UserDBSubsystem mutator methods ********************

    public UserDBSubsystem getUserDBSubsystem()
    {
        return mUserDBSubsystem;
    }


    public void setUserDBSubsystem(UserDBSubsystem userDBSubsystem)
    {
        mUserDBSubsystem = userDBSubsystem;
    }

    private UserDBSubsystem mUserDBSubsystem;

    /**
     * Upper bound on name length in chars; 32 passes, 33 fails.
     */
    private static final int MAX_NAME_LENGTH = 32;

    /**
     * Checks whether a name is valid.
     *
     * @param username The name to check
     * @param maxAts The maximum number of '@' characters allowed
     * @return true if name is valid, false if not
     */
    public boolean isValidName(String username, int maxAts)
    {
        // Rules: null, empty or over MAX_NAME_LENGTH fails. The first char is judged by
        // isValidFirstCharForName alone. After that, a space fails, '@' is counted instead of
        // passed to isValidNameChar, and everything else must pass isValidNameChar. Example with
        // maxAts 1: "a@b" passes and "a@b@c" fails; maxAts 0 rejects any '@' after the first char.
        if (username == null)
        {
            return false;
        }

        int len = username.length();

        // empty string or name is too long
        if (len == 0 || len > MAX_NAME_LENGTH)
        {
            return false;
        }

        // check the first character
        if (!Validate.isValidFirstCharForName(username.charAt(0)))
        {
            return false;
        }

        int atCount = 0;

        // start at 1 so we don't re-check char 0
        for (int i=1; i<len; i++)
        {
            // a space is an error
            char ch = username.charAt(i);
            switch (ch)
            {
            case ' ':
                return false;

            case '@':
                if (++atCount>maxAts)
                {
                    return false;
                }
                break;

            default:
                if (!Validate.isValidNameChar(ch))
                {
                    return false;
                }
                break;
            }
        }

        // All is good
        return true;
    }
}
// END: AdminServicesManager

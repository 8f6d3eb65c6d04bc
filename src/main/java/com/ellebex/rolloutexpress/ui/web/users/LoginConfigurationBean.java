package com.ellebex.rolloutexpress.ui.web.users;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.WebUIApplicationInterface;
import com.ellebex.rolloutexpress.systemmodel.userdb.LoginConfiguration;
import com.ellebex.rolloutexpress.ui.web.WebServerSubsystem;

import java.util.Hashtable;

/**
 * Helper, caching bean for the login configurations.
 *
 */
public class LoginConfigurationBean {

    /** The load factor of the hashtable used to look up login configurations */
    public static final int LOGIN_HASH_TABLE_LOAD_FACTOR = 1;
    /** a hashtable that maps each login configuration name to its internal flag */
    private static Hashtable mloginConfigHashTable = null;
    /** an array of all the login configuration names */
    private static String[] mloginConfigArray = new String[0];

    /**
     * Initializes this bean.
     *
     * @param wss the WebServerSubsystem to pull the configuration from
     * @throws EllebexException upon failure
     */
    public static void init(WebServerSubsystem wss) throws EllebexException
    {
        // init must run before isLoginConfigurationValid or isLoginConfigurationInternal, because
        // the lookup table stays null until this point.
        LoginConfiguration list[] =
            ((WebUIApplicationInterface) wss.getApplication()).getUserSessionManager()
                .getLoginConfigurations();

        mloginConfigArray = new String[list.length];
        // The table is sized to the number of configurations with load factor 1, so all entries
        // fit without a rehash. An empty list gives an empty table and an empty array.
        mloginConfigHashTable =
            new Hashtable(list.length, LOGIN_HASH_TABLE_LOAD_FACTOR);

        for(int k = 0; k < list.length; k++)
        {
            mloginConfigArray[k] = list[k].getName();
            // If two configurations share a name, the array lists both but the table keeps only
            // the later flag. The flag is wrapped as a Boolean because Hashtable holds only
            // objects.
            mloginConfigHashTable.put(list[k].getName(),
                                new Boolean(list[k].includesInternal()));
        }
    }


    /**
     * Retrieves the list of login configurations.
     *
     * @return the list of login configurations
     */
    public static String[] getLoginConfigurations()
    {
        // This is the shared array itself, so any change a caller makes is seen by every later
        // caller.
        return mloginConfigArray;
    }


    /**
     * Indicates whether this login configuration is valid.
     *
     * @param name the login configuration's name
     * @return true if this is a valid login configuration, false otherwise
     */
    public static boolean isLoginConfigurationValid(String name)
    {
        return mloginConfigHashTable.containsKey(name);
    }

    /**
     * Indicates whether this login configuration is an internal configuration.
     * Note that this method will return false if called with an invalid
     * name.
     *
     * @param name the login configuration's name
     * @return true if this is an internal login configuration, false otherwise
     */
    public static boolean isLoginConfigurationInternal(String name)
    {
        // The membership check comes first, so an unknown name returns false instead of unboxing a
        // null lookup.
        if(isLoginConfigurationValid(name))
            return ((Boolean) mloginConfigHashTable.get(name)).booleanValue();
        else
            return false;
    }
}

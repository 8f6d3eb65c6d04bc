package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Permission2DisplayName is a {@link Converter} that
 * converts Permission objects to String objects.<p>
 * Example:
 * <pre>
 * Permission
 *     get user details
 * 
 * String
 *     "userdb.read"
 * </pre>
 */
public class Permission2DisplayName implements Converter {
    /**
     * Maps a permission to its display name through the shared name map. When no name is known,
     * the result is the empty string, never null.
     */
    public static String convert(Permission src) 
        throws UserDBException, 
               RPCException, 
               PersistenceManagerException {
             
        String result = getPermissionDisplayNameMap().getName(src);
            
        return (result != null) ? result : "";
    }
    
    /**
     * Shared instance, built on first use.
     */
    private static PermissionDisplayNameMap getPermissionDisplayNameMap() {
        return PermissionDisplayNameMap.getInstance();
    }
}

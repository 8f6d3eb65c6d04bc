/*
 * Turns user-entered text into a Permission, following the same trimmed "NM:"/"ID:" prefix rules
 * as the other String2 converters. ID input is checked by String2PermissionID and then fetched
 * through PermissionID2Permission. Name input is resolved through the shared
 * PermissionDisplayNameMap instead of the permission manager, and only the name path declares
 * PersistenceManagerException.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2Permission
    implements Converter,
               Prefixes
{


    public static Permission convert(String src)
        throws UserDBException, RPCException, PersistenceManagerException
    {
        src = src.trim();
        if (src.startsWith("NM:")) {
            src = src.substring("NM:".length());
            return convertByName(src);
        } else {
            if (src.startsWith("ID:")) {
                src = src.substring("ID:".length());
            }
            return convertByID(src);
        }
    }

    public static Permission convertByID(String ID)
        throws UserDBException, RPCException
    {
        // String2PermissionID.convertByID has already called PermissionID2Permission.convert once
        // to check the ID. This line calls it again, so the ID path asks the permission manager
        // for the same permission twice.
        return PermissionID2Permission.convert(
            String2PermissionID.convertByID(ID));
    }

    public static Permission convertByName(String permissionName)
        throws UserDBException, RPCException, PersistenceManagerException
    {
        // shared singleton map, so no new map is built per lookup
        PermissionDisplayNameMap map = getPermissionDisplayNameMap();

        // The name is matched through the map rather than passed to the permission manager, and a
        // null match goes to PackageInfo.throwNoSuchPermission.
        Permission result = map.getPermission(permissionName);

        if (result == null) {
            PackageInfo.throwNoSuchPermission(permissionName);
        }

        return result;
    }
    
    private static PermissionDisplayNameMap getPermissionDisplayNameMap()
    {
    	return PermissionDisplayNameMap.getInstance();
    }
}

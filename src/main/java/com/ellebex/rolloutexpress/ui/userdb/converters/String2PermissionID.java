/*
 * Turns user-entered text into a PermissionID under the same trimmed "NM:"/"ID:" prefix rules as
 * the other String2 converters. ID input is wrapped in a new PermissionID and confirmed by
 * fetching it through PermissionID2Permission. Name input is resolved through the shared
 * PermissionDisplayNameMap, which hands back the ID directly. String2Permission reuses convertByID
 * for its own ID path.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2PermissionID
    implements Converter,
               Prefixes
{


    public static PermissionID convert(String src)
        throws UserDBException, RPCException, PersistenceManagerException
    {
        src = src.trim();
        if (src.startsWith("NM:")) {
            src = src.substring("NM:".length());
            return convertByName(src);
        } else {
            // Without this strip, "ID:7" would become the ID text "ID:7". Bare text such as "7" is
            // taken as an ID unchanged, so "ID:7" and "7" give the same result.
            if (src.startsWith("ID:")) {
                src = src.substring("ID:".length());
            }
            return convertByID(src);
        }
    }

    public static PermissionID convertByID(String ID)
        throws UserDBException, RPCException
    {
        PermissionID result = new PermissionID(ID);
        // The Permission returned here is not used. Any exception from the lookup propagates, so
        // the ID is returned only after a lookup that did not throw.
        PermissionID2Permission.convert(result);
        return result;
    }

    public static PermissionID convertByName(String permissionName)
        throws UserDBException, RPCException, PersistenceManagerException
    {
        // shared singleton map, so no new map is built per lookup
        PermissionDisplayNameMap map = getPermissionDisplayNameMap();

        // The map yields the ID without fetching the Permission itself. A null result is passed to
        // PackageInfo.throwNoSuchPermission with the requested name.
        PermissionID result = map.getPermissionID(permissionName);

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

/*
 * Resolves a PermissionID to its Permission by asking the permission manager of the UI context's
 * user-database admin. The string converters in this package call it both to fetch a permission
 * and to confirm that an ID can be looked up.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

public class PermissionID2Permission implements Converter {


    public static Permission convert(PermissionID src)
        throws UserDBException, RPCException
    {
        return Context.getUserDBAdmin().getPermissionManager().getPermission(src);
    }
}

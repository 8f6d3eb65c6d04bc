package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * GroupID2Group is a {@link Converter} that
 * converts GroupID objects to Group objects.<p>
 * Example:
 * <pre>
 * GroupID
 *     "NM:foo"
 * 
 * Group
 *     (details elided)
 * </pre>
 */
public class GroupID2Group implements Converter {
    /**
     * Each call is a lookup through the current context's group manager, so it can fail with a
     * user database or RPC exception.
     */
    public static Group convert(GroupID src) 
        throws UserDBException, 
               RPCException {
            
        return Context.getUserDBAdmin().getGroupManager().getGroup(src);
    }
}

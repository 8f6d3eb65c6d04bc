package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Permission2PermissionID is a {@link Converter} that
 * converts Permission objects to PermissionID objects.<p>
 * Example:
 * <pre>
 * Permission
 *     "get user details"
 * 
 * PermissionID
 *     "ID:1"
 * </pre>
 */
public class Permission2PermissionID implements Converter {
    /**
     * Reads the ID from the permission itself without any lookup; a null permission throws
     * NullPointerException.
     */
    public static PermissionID convert(Permission src) {
        return src.getPermissionID();
    }
}

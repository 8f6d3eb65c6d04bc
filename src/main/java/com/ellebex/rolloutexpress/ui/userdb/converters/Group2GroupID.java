package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * Group2GroupID is a {@link Converter} that
 * converts Group objects to GroupID objects.<p>
 * Example:
 * <pre>
 * Group
 *     (details elided)
 * 
 * GroupID
 *     "ID:1"
 * </pre>
 */
public class Group2GroupID implements Converter {
    /**
     * Returns the ID the group already carries without any lookup; a null group throws
     * NullPointerException.
     */
    public static GroupID convert(Group src) {
        return src.getGroupID();
    }
}

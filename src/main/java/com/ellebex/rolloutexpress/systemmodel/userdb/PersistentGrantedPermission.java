package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;

/**
 * <p>Persistent link between a permission and a group it is granted
 * to.</p>
 */
public class PersistentGrantedPermission
    extends PersistentObject
{
    /**
     * These property names also name the columns in PersistentGrantedPermissionTable, so the two
     * must stay in step.
     */
    public static final String GROUP_PROPERTY = "Group";

    public static final String PERMISSION_PROPERTY = "Permission";

    /**
     * Creates IDs for PersistentGrantedPermission objects.
     *
     */
    public static class IDFactory extends ObjectIDFactory
    {
        public ObjectID newInstance(String id)
        {
            // Rebuilds a link ID from its string form.
            return new ID( id );
        }
    }

    public static class ID extends ObjectID
    {
        private ID()
        {
            // no-op
        }

        ID(String id)
        {
            super( id );
        }
    }

    /**
     * One link holds exactly one permission and one group; granting a permission to several groups
     * takes several links.
     */
    private PersistentPermissionData mPermission;

    private PersistentGroupData mGroup;

    /**
     * Gets the Permission property.
     */
    public PersistentPermissionData getPermission()
    {
        return mPermission;
    }


    /**
     * Sets the Permission property.
     */
    public void setPermission(PersistentPermissionData permission)
    {
        mPermission = permission;
    }

    /**
     * Gets the Group property.
     */
    public PersistentGroupData getGroup()
    {
        return mGroup;
    }

    /**
     * Sets the Group property.
     */
    public void setGroup(PersistentGroupData group)
    {
        mGroup = group;
    }

}
// End PersistentGrantedPermission.java

package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

/**
 * Remote (client) interface for the Group interface.
 *
 */
public interface Group
{

        /**
         * Returns the ID for this group.
         *
         * @return the ID for this group, or null if this group has not
         * yet been saved to persistent storage.
         */
        public GroupID getGroupID();

        /**
         * Returns the update count of this group.
         *
         * @return the update count.
         */
        public int getUpdateCount();

        /**
         * Sets the update count of this group.
         *
         * @param updateCount
         */
        public void setUpdateCount(int updateCount);

        /**
         * Returns the group's name, or null if this group has not
         * yet been saved to persistent storage.
         *
         * @return the name of this group, or null if this group has not
         * yet been saved to persistent storage.
         */
        public String getName();

        /**
         * Sets the group's name.
         *
         * @param inName
         */
        public void setName(String inName);

        /**
         * Returns the group's description, or null if none has
         * been set.
         *
         * @return the group's description.
         */
        public String getDescription();

        /**
         * Sets the group's description.
         *
         * @param inDescription
         */
        public void setDescription(String inDescription);

        /**
         * Returns the group's type, or null if none has
         * been set.
         *
         * @return the group's type.
         */
        public String getType();

        /**
         * Sets the group's type.
         *
         * @param inType
         */
        public void setType(String inType);

        /**
         * Returns an array of user objects for all Users that are
         * members of this group.
         *
         */
        public User[] getUsers()
                throws RPCException, UserDBException;

        /**
         * Establishes the list of members for this group.
         *
         * @param inUsers
         */
        public void setUsers(User[] inUsers);

        /**
         * Returns an array of Permission objects for all Permissions that are
         * assigned to this group.
         *
         */
        public Permission[] getPermissions()
                throws RPCException, UserDBException;

        /**
         * Establishes the list of permissions for this group.
         *
         * @param inPermissions
         */
        public void setPermissions(Permission[] inPermissions);
		
        /**
         * Returns an array of Group objects for all direct parents
         * of this group.
         */
        public Group[] getParentGroups()
        throws RPCException, UserDBException;

        /**
         * Establishes the parents of this group.
         *
         * @param inParentGroups
         */
        public void setParentGroups(Group[] inParentGroups);

        /**
         * Returns an array of Group objects for all direct descendants
         * of this group.
         */
        public Group[] getChildGroups()
        throws RPCException, UserDBException;

        /**
         * Establishes the list of children for this group.
         *
         * @param inChildGroups
         */
        public void setChildGroups(Group[] inChildGroups);

        /**
         * Saves any changes made to this group.
         *
         */
        public void save()
                throws RPCException, UserDBException;
        
        /**
         * Indicate whether some other object is "equal to" this one.
         * @param obj the reference object with which to compare.
         * @return <code>true</code> if this object is the same as the obj
         *         argument; <code>false</code> otherwise.
         */
        public boolean equals(Object obj);
        
        /**
         * Returns a hash code value for the object. This method is 
         * supported for the benefit of hashtables such as those provided by 
         * <code>java.util.Hashtable</code>.
         * @return  a hash code value for this object.
         */
        public int hashCode();

}

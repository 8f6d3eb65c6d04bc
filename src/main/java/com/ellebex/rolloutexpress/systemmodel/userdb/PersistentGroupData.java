package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;

/**
 * <p>Persistent form of the data of a group.</p>
 */
public class PersistentGroupData
    extends PersistentObject
{
    public static final String NAME_PROPERTY = "Name";

    public static final String DESCRIPTION_PROPERTY = "Description";

    public static final String TYPE_PROPERTY = "Type";

    /**
     * Creates GroupIDs for PersistentGroupData objects.
     *
     */
    public static class IDFactory extends ObjectIDFactory
    {
        public ObjectID newInstance(String id)
        {
            // Group IDs are GroupID instances, which getGroupID and setObjectID rely on when they
            // cast.
            return new GroupID( id );
        }

        public GroupID generateGroupID()
        {
            return (GroupID) generateObjectID();
        }
    }

    /**
     * Creates a new PersistentGroupData.
     */
    public PersistentGroupData()
    {
        super();
    }

    /**
     * Creates a new PersistentGroupData.
     *
     */
    public PersistentGroupData(GroupID groupID)
    {
        super();

        // A null ID leaves the object new, so saving it will insert a row.
        if ( groupID != null )
        {
            // if the group ID was supplied, we can say that this
            // object exists in the database.
            setPersistent( true );
            setGroupID( groupID );
        }
    }

    /**
     * Creates a new PersistentGroupData.
     */
    public PersistentGroupData( GroupID groupID, GroupData groupData )
    {
        this( groupID );
        if ( groupData != null )
        {
            // only set the data if group data was passed in.  so if
            // both parameters are null, we get a new PersistentGroupData object
            setUpdateCount( groupData.getUpdateCount() );
            setName( groupData.getName() );
            setDescription( groupData.getDescription() );
            setType( groupData.getType() );
        }
    }

    public void setObjectID(ObjectID id)
    {
        // Only a GroupID is accepted; any other ObjectID fails the cast.
        setGroupID( (GroupID) id );
    }

    public GroupID getGroupID()
    {
        return (GroupID) getObjectID();
    }

    public void setGroupID(GroupID groupID)
    {
        super.setObjectID( groupID );
    }

    /** 
     * The String name of the group
     */
    private String m_name;

    /**
     * Gets the Name property.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Sets the Name property.
     */
    public void setName(String name)
    {
        m_name = name;
    }

    /** 
     * The String description of the group
     */
    private String m_description;

    /**
     * Gets the Description property.
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Sets the Description property.
     */
    public void setDescription(String description)
    {
        m_description = description;
    }

    /** 
     * The String type of the group
     */
    private String mType;

    /**
     * Gets the Type property.
     */
    public String getType()
    {
        return mType;
    }

    /**
     * Sets the Type property.
     */
    public void setType(String type)
    {
        mType = type;
    }
    
    public GroupData toGroupData()
    {
        // The ID is not copied; the result holds only the update count, name, description and
        // type.
        GroupData result = new GroupData();
        result.setUpdateCount( this.getUpdateCount() );
        result.setName( this.getName() );
        result.setDescription( this.getDescription() );
        result.setType( this.getType() );
        return result;
    }

}
// End PersistentGroupData.java

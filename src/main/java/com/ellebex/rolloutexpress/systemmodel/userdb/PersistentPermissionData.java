package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;

/**
 * Contains data for a security Permission.  This class is used by the
 * system model userdb subsystem as a container for the data that is
 * used in the realisation of a permission.  The purpose
 * of this class is to provide an interface between the
 * persistence layer and a realised permission.
 */
public class PersistentPermissionData extends PersistentObject {
    /**
     * Constructs a new PersistentPermissionData.  This object is not
     * associated with a PermissionID.
     */
    public PersistentPermissionData() {
        super();
    }

    /**
     * Creates a new PersistentPermissionData.  An object that is instantiated with
     * a PermissionID is marked persistent, indicating that the
     * containing permission was retrieved from the database, or
     * otherwise associated with persistent data.
     */
    public PersistentPermissionData( PermissionID inPermissionID ) {
        super();

        if ( inPermissionID != null ) {
            setPersistent( true );
            setPermissionID( inPermissionID );
        }
    }

    /**
     * Constructs a PersistentPermissionData with concrete data.  The ID
     * property is used to identify the permission.  If the ID
     * is non-null, the container is marked persistent.
     */
    public PersistentPermissionData( PermissionID inPermissionID, PermissionData inPermissionData) {
        this(inPermissionID);

        if ( inPermissionData != null ) {
            setUpdateCount( inPermissionData.getUpdateCount() );
            setName( inPermissionData.getName() );
            setClassName( inPermissionData.getClassName() );
            setActions( inPermissionData.getActions() );
        }
    }

    /**
     * Sets the object identifier for this PersistentPermissionData.
     */
    public void setObjectID( ObjectID inID ) {
        setPermissionID( (PermissionID)inID );
    }

    /**
     * Returns the PermissionID.
     */
    public PermissionID getPermissionID() {
        return (PermissionID) getObjectID();
    }

    /**
     * Sets the PermissionID.
     *
     * @param inPermissionID the PermissionID
     */
    public void setPermissionID( PermissionID inPermissionID ) {
        super.setObjectID( inPermissionID );
    }

    /** 
     * The name of the Permission.
     */
    public static final String NAME_PROPERTY = "Name";
    private String mName;
    public String getName() {
        return mName;
    }
    public void setName( String inName ) {
        mName = inName;
    }

    /** 
     * The class name of the permission implementation.
     */
    public static final String CLASS_NAME_PROPERTY = "ClassName";
    private String mClassName;
    public String getClassName() {
        return mClassName;
    }
    public void setClassName( String inClassName ) {
        mClassName = inClassName;
    }

    /**
     * The actions that describe the protected resource access.
     */
    public static final String ACTIONS_PROPERTY = "Actions";
    private String mActions;
    public String getActions() {
        return mActions;
    }
    public void setActions( String inActions ) {
        mActions = inActions;
    }

    /**
     * Converts our persistent information to accessible information.
     */
    public PermissionData toPermissionData() {
        PermissionData result = new PermissionData();
        result.setUpdateCount( getUpdateCount() );
        result.setName( getName() );
        result.setClassName( getClassName() );
        result.setActions( getActions() );

        return result;
    }

    //-----------------------------------------------------------------------
    // Inner class definitions
    //-----------------------------------------------------------------------
	// *****************************************************************
    // IDFactory.
	// *****************************************************************
    public static class IDFactory extends ObjectIDFactory {
        public ObjectID newInstance( String inID ) {
            return new PermissionID( inID );
        }

		public PermissionID generatePermissionID() {
			return (PermissionID)generateObjectID();
		}
    }

}

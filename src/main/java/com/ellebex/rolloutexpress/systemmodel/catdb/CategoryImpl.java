/*
 * Holds a category's persisted data, its name and description, in a package-private
 * PersistentBean, so outside code reaches it only through Category. New instances come from
 * create(). getCompleteViewMS wraps an instance in a Category that shares it and copies before any
 * write. Both setters refuse null, and the description starts as an empty string. save calls
 * validate, which applies Category's static rules to both fields, before handing the bean to
 * saveRPC.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

class CategoryImpl
    extends PersistentBean
    implements Cloneable
{

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    private CategoryImpl ()
        {
    }
    
    static CategoryImpl create ()
        {
        return new CategoryImpl();
    }

    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // PROPERTY ACCESSORS/MODIFIERS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    CategoryID getID () {
        // The ID is stored by PersistentBean, and the cast relies on it being a CategoryID.
        return (CategoryID) super.getObjectID();
    }
    
    String getName ()
        {
        return mName;
    }
    
    void setName (String inName)
        {
        // Null is refused here, so the name can only be null before the first setName.
        if (inName == null) {
            throw new NullPointerException();
        }
        mName = inName;
    }
    private String mName;
    
    String getDescription ()
        {
        return mDescription;
    }
    
    void setDescription (String inDesc)
        {
        if (inDesc == null) {
            throw new NullPointerException();
        }
        mDescription = inDesc;
    }
    /**
     * Starts empty, and with the null check in setDescription, getDescription never returns null
     * through this class's own methods.
     */
    private String mDescription = "";

    /**
     * Redeclared so that Category, in this package but not a PersistentBean subclass, can reach
     * the inherited update count.
     */
    protected int getUpdateCount ()
        {
        return super.getUpdateCount();
    }
    
    /**
     * Redeclared for the same package access as getUpdateCount.
     */
    protected void setUpdateCount (int inUpdateCount)
        {
        super.setUpdateCount(inUpdateCount);
    }

    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // CONVERSIONS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    Category getCompleteViewMS () {
        // The view shares this instance, and Category clones it before any change.
        return new Category(this);
    }

    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // CLONING 
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    protected Object clone ()
        {
        try {
            // The class implements Cloneable, so the checked exception is treated as impossible
            // and turned into an InternalError.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    protected Object getObjectDataClone ()
        {
        try {
            // The same exception handling as clone, applied to PersistentBean's data clone.
            return super.getObjectDataClone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // PERSISTENCE
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    void save () throws PersistenceManagerException, RPCException
        {
        // Validation runs first, so an invalid name or description throws CategoryDBException
        // before saveRPC is reached.
        validate();
        saveRPC(null);
    }
    
    void validate () throws CategoryDBException
        {
        Category.validateName(getName());
        Category.validateDescription(getDescription());
    }
    
}

/*
 * Wraps a package-private CategoryImpl bean in a public Category that shares it copy-on-write. A
 * Category built from an existing impl (as CategoryImpl.getCompleteViewMS does) points at that
 * impl without owning it. The first setter or save call goes through getMutableCategory, which
 * clones the impl so the shared instance is never changed. A Category from the no-arg constructor
 * owns a fresh impl from the start, so its writes need no clone. Reads always go to whatever impl
 * is current. The static validators hold the name and description rules that CategoryImpl.validate
 * applies before every save.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.Validate;

public class Category implements RPCSerializable, Cloneable, HasObjectID
{
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // OBJECT ID METHODS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public static final CategoryID NO_CATEGORY_ID = new CategoryID("no categories");
    
    /**
     * Sentinel ID that CategoryLinkTable.matchesCategoryID turns into a condition that matches
     * every row.
     */
    public static final CategoryID ANY_CATEGORY_ID = new CategoryID("any category");
    
    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public Category () {
        // The new impl belongs only to this wrapper, so setters may change it in place without
        // cloning.
        setCategory(CategoryImpl.create());
        mCategoryIsCopy = true;
    }
    
    /**
     * The impl passed in may be shared with other wrappers, so it is marked as not owned and the
     * first write clones it.
     */
    Category (CategoryImpl inCategory) {
        setCategory(inCategory);
        mCategoryIsCopy = false;
    }
        
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // INSTANCE DATA
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    private CategoryImpl getCategory () {
        return mCategory;
    }
    
    private void setCategory (CategoryImpl inCategory) {
        mCategory = inCategory;
    }
    
    private CategoryImpl mCategory;

    /**
     * True when this wrapper alone holds mCategory and may change it. False means the impl must be
     * cloned before any change.
     */
    private boolean mCategoryIsCopy;
    
    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // INTERNAL UTILITIES
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    private CategoryImpl getMutableCategory ()
        {
        // The clone happens at most once per wrapper. For example, on a view from
        // getCompleteViewMS, setName clones and sets the flag, and a later setDescription writes
        // to that same private copy.
        if (!mCategoryIsCopy) {
            setCategory((CategoryImpl) getCategory().clone());
            mCategoryIsCopy = true;
        }
        return getCategory();
    }

    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // PROPERTY ACCESSORS/MODIFIERS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /**
     *  Satisfies the HasObjectID interface.
     */
    public ObjectID getObjectID()
        {
        return getID();
    }

    public CategoryID getID ()
        {
        return getCategory().getID();
    }
    
    public String getName ()
        {
        return getCategory().getName();
    }
    
    public void setName (String inName)
        {
        getMutableCategory().setName(inName);
    }

    public String getDescription ()
        {
        return getCategory().getDescription();
    }
    
    public void setDescription (String inDesc)
        {
        getMutableCategory().setDescription(inDesc);
    }

    public int getUpdateCount ()
        {
        return getCategory().getUpdateCount();
    }
    
    public void setUpdateCount (int inUpdateCount)
        {
        getMutableCategory().setUpdateCount(inUpdateCount);
    }


    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // CLONING
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public Category getDataClone ()
        {
        // The data clone is wrapped with the package constructor, so it is marked not owned and is
        // cloned again on its first write.
        return new Category((CategoryImpl) getCategory().getObjectDataClone());
    }
    
    public Object clone ()
        {
        // An owned impl is cloned so the two wrappers never share an object that one of them may
        // change in place. A shared impl is handed on still shared. Either way the new wrapper is
        // marked not owned and copies on its first write.
        if (mCategoryIsCopy) {
            return new Category((CategoryImpl) getCategory().clone());
        }
        else {
            return new Category(getCategory());
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // PERSISTENCE
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    public void save () throws CategoryDBException, PersistenceManagerException, RPCException
        {
        // Saving goes through getMutableCategory, so a shared impl is cloned before the save
        // touches it. CategoryImpl.save validates before it persists.
        getMutableCategory().save();
    }
    
    public void validate () throws CategoryDBException 
        {
        // Validation only reads the fields, so it uses the current impl without forcing a clone.
        getCategory().validate();
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // VALIDATION
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public static void validateName (String inName) throws CategoryDBException
        {
        if (!Validate.isValidObjectName(inName, 32)) {
            // The factory returns the exception with the rejected name as its message parameter,
            // and the exception is thrown here.
            throw CategoryDBException.invalidCategoryName(inName);
        }
    }
    
    public static void validateDescription (String inDesc) throws CategoryDBException
        {
        if (!Validate.isValidObjectDescription(inDesc)) {
            throw CategoryDBException.invalidCategoryDescription(inDesc);
        }
    }
    
}

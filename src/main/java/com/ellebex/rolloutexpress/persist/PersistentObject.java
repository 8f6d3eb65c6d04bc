package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;

/**
 *  PersistentObject is the superclass to all objects which can be persisted
 *  by the Persistence Manager.
 *
 */
public class PersistentObject extends PersistentBean {

    /**
     * Widens the package-private setter from PersistentBean to public.
     */
    public void setObjectID(ObjectID inID) {
        super.setObjectID(inID);
	}
	
	/**
	 * Get the update count. This is useful for doing optimistic locking.
	 */ 
	public int getUpdateCount() {
        return super.getUpdateCount();
	 }
	 
	 /**
	 * Set the update count.
	 */
	public void setUpdateCount(int inUpdateCount) {
	    super.setUpdateCount(inUpdateCount);
	}

	public void retrieve() throws PersistenceManagerException {
        PersistenceManager.getBeanManager().retrieve(this);
	}

    public void save() throws PersistenceManagerException {
        // No persist context is passed. safeSaveMS restores the ID, update count and persistent
        // flag if the save fails.
        safeSaveMS(null);
    }
    
    public void lockForUpdate() throws PersistenceManagerException {
        PersistenceManager.getBeanManager().lockForUpdate(getObjectID());
	}

	/**
	 * Tells whether this object is persistent
	 */
	public boolean isPersistent() {
        // Public so that callers outside the package can read the flag, which PersistentBean keeps
        // package-private.
        return super.isPersistent();
	}
	
	/**
	 * Notifies us that this object is persistent
	 */
	public void setPersistent(boolean inIsPersistent) {
        super.setPersistent(inIsPersistent);
    }

	
	/**
	 * Delete this persistent object from the database.
	 * You should never delete a persistent object while it is
	 * the object of an open connection or in an open transaction.
	 */
	public void delete() throws PersistenceManagerException {
		PersistenceManager.getBeanManager().delete(this);
	}
	
	/**
	 * @return the visibility of this object.
	 */
	public Visibility getVisibility() {
        return (super.getVisibility());
	}
	
	
    /**
     * Set this object's visibility to the given value. Makes this
     * object's current version visible or invisible.
     */
    public void setVisibility(Visibility visibility) {
        // The superclass rejects null with NullPointerException.
        super.setVisibility(visibility);
    }
    
    /**
     * Get the ClassMap for this object.  This is the information needed to persist the object.
     */
    public ClassMap getClassMap()
        throws PersistenceManagerException, ClassMapException {
        return PersistenceManager.getBeanManager().getClassMap(this);
    }

    public String toString() {
        // The output is the class name followed by the flags, for example
        // "...Foo:persistent:true:updCnt:4".
        return new StringBuffer(getClass().getName()).append(":persistent:")
                                                     .append(isPersistent())
                                                     .append(":updCnt:")
                                                     .append(getUpdateCount())
                                                     .toString();
    }


}

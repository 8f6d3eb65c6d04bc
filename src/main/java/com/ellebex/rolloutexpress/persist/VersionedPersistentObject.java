package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.query.RetrieveAllVersionsQuery;
import com.ellebex.rolloutexpress.persist.query.RetrieveVersionedObjectQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.logger.Logger;

import java.util.Date;

/**
 * Base class for persistent objects whose data is versioned.
 */
public abstract class VersionedPersistentObject extends VersionedPersistentBean implements RPCSerializable, Messages, VersionedData
{

   /**
    *  Returns the user ID associated with this object.
    *
    *  @return    The userID value
    */
    public UserID getUserID(){
        // Makes the inherited protected accessor public without changing it.
        return super.getUserID();
    }


    /**
    * Returns the root ID.  The root ID is used to ID the lineage of this object.
    */
    public ObjectID getRootID()
    {
        ObjectID result = getRootObjectID();
        if(Logger.isDebugEnabled(this)) {
            // The root ID is logged only when debug logging is enabled.
            Logger.debug("Returing root id:" + result, this);
        }
        return result;
    }

    /**
     * Returns the time-stamp associated with the creation of this object.
     */
    public Date getTimeStamp(){
        return super.getTimeStamp();
    }


    /**
    *  This method gets the version number associated with this
    * object.
    *
    *  @return    The Version value
    */
    public VersionNumber getVersionNumber(){
        return super.getVersionNumber();
    }

    /**
    *  Returns the object identifier for this object
    *
    *  @return    The objectID value
    */
    public ObjectID getObjectID(){
        return super.getObjectID();
    }

    /**
    * Set the object ID for the persistent object.  You should only
    * set the object ID if you know that is the correct ID.  The
    * Persistence Manager automatically sets the object ID of the
    * object when it retrieves the data from the database.
    *
    *  @param  inID  The new object ID value
    */
    public void setObjectID(ObjectID inID){
        super.setObjectID(inID);
    }

    /**
     * Retrieves the Visibility associated with this object.
     *
     * @return    The visibility value
     */
    public Visibility getVisibility(){
        return super.getVisibility();
    }

    /**
     * Sets the Visibility associated with this object.
     * Note: this does not save the object. It must be saved before
     * the change will appear on the database/search-result.
     * Note too: visibility may be overrident on the next save.
     */
    public void setVisibility(Visibility visibility) {
        super.setVisibility(visibility);
    }


    /**
     *  Saves this object to the persistant data store.
     */
    public void save() throws PersistenceManagerException{
       // Passes null, which asks for a default save context.
       save(null);
    }


    /**
     *  Saves this object to the persistent data store.
     *  @param  inContext the save context, or null for a default one
     */
    public void save(VersionedSaveContext inContext)
        throws PersistenceManagerException
    {
        safeSaveMS(inContext);
    }

    /**
    *  Retrieves this object from the persistant data store.  This
    * method uses the ObjectID stored within this object to look for
    * this data, it fills in this object with all the retrieved
    * data.
    *
    */
    public void retrieve()
        throws PersistenceManagerException{
         // Fills this instance in place, looking it up by its object ID.
         PersistenceManager.getBeanManager().retrieve(this);
    }


    /**
    * Retrieves a specific version of themslves from the persistant
    * data store.
    *
    *  @param  inVersionNumber  The version that we are looking for
    *  @return                 the requested version of the object
    */
    public VersionedPersistentObject retrieve( VersionNumber inVersionNumber )
        throws PersistenceManagerException
    {
        // Looks the version up by root ID, so any version in the lineage can be fetched from any
        // other.
        ClassMap classMap = getClassMap();

        //Create the new Select statement
        RetrieveVersionedObjectQuery theQuery =
            new RetrieveVersionedObjectQuery(classMap.getDatabase(),
                                             classMap, getRootID(), inVersionNumber);

        //Execute the query against the database
        theQuery.runQuery();

        return theQuery.getRetrievedObject();
    }

    /**
    * Retrieves the latest version of the object from the
    * persistant data store.
    *
    *  @return                 the latest version of the object
    */
    public VersionedPersistentObject retrieveLatest()
        throws PersistenceManagerException
    {
        // Finds the latest version by this object's root ID.
        return (VersionedPersistentObject)retrieveLatestMS();
    }

    /**
     * Retrieves all versions of the object from the persistant data
     * store.
     *
     * @return  all versions of the object
     */
    public VersionedPersistentObject[] retrieveAllVersions()
        throws PersistenceManagerException
    {
        ClassMap classMap = getClassMap();

        //  Create the new Select statement
        RetrieveAllVersionsQuery theQuery
            = new RetrieveAllVersionsQuery(classMap.getDatabase(), classMap,
                                           getRootID());

        //  Execute the query against the database
        theQuery.runQuery();

        // The cast works only if the query builds an array of type VersionedPersistentObject[]. A
        // plain Object[] would throw ClassCastException.
        return theQuery.getRetrievedObjects();
    }


    /**
    *  Returns the class map for the current object
    *
    *  @return    The classMap value
    */
    public ClassMap getClassMap() throws PersistenceManagerException {
        return getClassMapMS();
    }


    /**
    *   Determine if the object is in the database.
    *
    *   @return    a <CODE>boolean</CODE> true or false
    */
    public boolean isPersistent() {
        return super.isPersistent();
    }

    /**
    *   Implementation of the toString function
    *
    *   @return    a <CODE>String</CODE>
    */
    public String toString() {
        // Shows only the class, persistence flag and update count; no IDs or version appear.
        return getClass().getName() + ":persistent:" + isPersistent() + ":updCnt:" + getUpdateCount();
    }


}

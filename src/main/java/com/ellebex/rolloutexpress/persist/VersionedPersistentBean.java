package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.query.RetrieveLatestVersionQuery;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotSavedQueryException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Session;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionTable;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.logger.Logger;

import java.util.Date;

/**
 * Bean for a PersistentObject with Versioned data.
 */
public class VersionedPersistentBean extends PersistentBean
{
    public static final String VERSION_COL_NAME      = "VERSION";
    public static final String VERSION_ATTRIB_NAME   = "Version";

    public static final String ROOT_ID_ATTRIB_NAME   = "RootID";
    public static final String ROOT_ID_COL_NAME      = "ROOT_ID";

    public static final String USER_ID_ATTRIB_NAME   = "UserID";
    public static final String USER_ID_COL_NAME      = "USER_ID";

    public static final String TIMESTAMP_COLNAME     = "C_TIMESTAMP";
    public static final String TIMESTAMP_ATTRIBNAME  = "TimeStamp";


    /**
     *  This is the default constructor for VersionedPersistentBean.
     */
    protected VersionedPersistentBean() {
        super();
    }

    protected UserID getUserID()
    {
        return mUserID;
    }

    private void setUserID(UserID userID)
    {
        mUserID = userID;
    }

    protected ObjectID getRootObjectID()
    {
        return mRootID;
    }

    private void setRootObjectID(ObjectID rootID)
    {
        mRootID = rootID;
    }

    private void setTimeStamp(Date inTimeStamp)
    {
        mTimeStamp = inTimeStamp;
    }

    protected Date getTimeStamp()
    {
        // Returns a copy so callers cannot change the stored timestamp; a null timestamp stays
        // null.
        return (mTimeStamp == null ? null : (Date)mTimeStamp.clone());
    }

    /**
     * @return the version number of this object.
     */
    protected VersionNumber getVersionNumber()
    {
        return mVersionNumber;
    }

    private void setVersionNumber(VersionNumber versionNumber)
    {
        mVersionNumber = versionNumber;
    }

    private int getVersion()
    {
        return mVersionNumber.getSingleVersionNumber();
    }

    private void setVersion(int inVersion)
    {
        mVersionNumber = new VersionNumber(inVersion);
    }

    void setObjectID(ObjectID inID)
    {
        super.setObjectID(inID);

        // Only the first ID given becomes the root ID. Later IDs keep the existing root, so every
        // version in a lineage shares the root of its first save.
        if(getRootObjectID()==null)
        {
            setRootObjectID(inID);
        }
    }

    protected Object getObjectDataClone() throws CloneNotSupportedException
    {
        // The clone counts as a new object, not a new version of this one. With its root ID
        // cleared, its first ID assignment becomes its own root, and saving it starts a separate
        // lineage at ROOT.
        VersionedPersistentBean result = (VersionedPersistentBean)super.getObjectDataClone();

        //new objects are not yet versioned
        result.setRootObjectID(null);
        result.setUserID(null);
        result.setTimeStamp(null);
        result.setVersionNumber(VersionNumber.ROOT);

        return result;
    }

    protected final void saveRPC(PersistContext ctx) throws RPCException, PersistenceManagerException
    {
        // Any context passed in must be a VersionedSaveContext or null; any other type fails here
        // with ClassCastException.
        saveRPC((VersionedSaveContext)ctx);
    }

    protected void saveRPC(VersionedSaveContext ctx) throws RPCException, PersistenceManagerException
    {
        super.saveRPC(ctx);
    }

    protected final void saveMS(PersistContext ctx) throws PersistenceManagerException
    {
        saveMS((VersionedSaveContext)ctx);
    }


    /**
     * Saves this object over the top of itself. Normally, an object is "versioned" meaning
     * that a new version is created when saved. Calling this method causes the element
     * to be updated without any new version becoming created.
     */
    protected void saveSameVersionMS() throws PersistenceManagerException {
        // check whether object is not yet persistent
        if(! isPersistent()) {
            // An in-place update needs a stored row to overwrite, so an object that is not yet
            // persistent is rejected.
            throw new PersistenceManagerException(new ROXMessage("pm.INVALID_VERSIONED_UPDATE"));
        }

       transactMS(
           new Transaction(){
               public Object execute() throws PersistenceManagerException{
                   trSaveSameVersionMS();
                   return null;
               }
           });
    }

    private void trSaveSameVersionMS() throws PersistenceManagerException {
        //Make sure the update count is consistent, and increment.  Also save.
        super.saveMS((PersistContext)null);
        // No new version row is written here, so this one-row select of this object's ID is built
        // to tell dependent tables that the row changed.
        Table t = getClassMapMS().getTable();
        Select thisID = Table.anonSelect(Table.sList(Table.v(getObjectID())));
        t.notifyDependenciesOfUpdate(thisID);
    }

    /**
     * saveMS implementation for VersionedPersistentBean
     * @param saveContext a VersionedSaveContext
     */
    protected void saveMS(final VersionedSaveContext saveContext) throws PersistenceManagerException
    {
       // check for a supplied save-context
       final VersionedSaveContext theContext = getValidContext(saveContext);

       // Marking the object as not persistent makes the save write it as a new version instead of
       // updating the stored row.
       setPersistent( false );

       // set to make sure object belongs to current user
       setUserID(getCurrentUserID());

       // request and wait until we have transactional access to the database
       transactMS(
           new Transaction(){
               public Object execute() throws PersistenceManagerException{
                   VersionedPersistentBean vpo = null;
                   // Only an object that already has a lineage needs the lock and checks; a first
                   // save has no root ID and leaves vpo null. The root is locked before the latest
                   // version is read, so the latest cannot change between that read and the write.
                   if(mRootID!=null) {
                       mRootID.lockForUpdateMS();
                       vpo = retrieveLatestMS();
                       checkAndMarkObjectDirtyMS();
                   }

                   // When vpo is null, trSaveMS expects the context's latest version to be null as
                   // well.
                   trSaveMS(vpo, theContext);
                   return null;
               }
           });

    }


    /**
     * Increments the update count for this object with a single SQL update,
     * failing if the stored update count no longer matches this object's.
     */
    private void checkAndMarkObjectDirtyMS() throws PersistenceManagerException {

        // The update changes the count only when both the ID and this object's update count match
        // the stored row.
        Table table = getClassMapMS().getTable();

        //Perform the update, obtaining a write lock in the process.
        int rowsAffected = Table.execute(
             table.incrUpdateCountWhere(
                Table.and(
                    Table.equals(table.ID, getObjectID()),
                    Table.equals(table.UpdateCount, getUpdateCount()))));

        // Any count other than one means the stored update count has changed since this object was
        // read, so the save is refused.
        if(rowsAffected != 1)  {
             throw new ObjectNotSavedQueryException(
                new ROXMessage(
                    "pm.OBJECT_COULD_NOT_BE_SAVED",
                    new String[]{PersistenceManager.getObjectName(getClass()).toString()},
                    ROXMessage.VALIDATION_ERROR));
        }
    }

   /**
    * Obtains the userID for the calling user.
    * @return the userID for the user requesting this object to be saved on this thread
    */
   private UserID getCurrentUserID(){
        // Stays null if there is no session table or no current session. It is also null, and the
        // failure is logged, when the user DB subsystem is unavailable.
        UserID result = null;
        try {
            SessionTable sTable =
                PersistenceManager.getInstance().getApplication()
                .getUserDBSubsystem().getSessionTable();
            if (sTable != null) {
                Session session = sTable.getCurrentSession();
                if (session != null) {
                    result = session.getUserID();
                }
            }
        } catch (UnsupportedSubsystemException use) {
            if(Logger.isErrorEnabled(this)) {
                Logger.error("Cannot get the UserDBSubsystem to set the userID for the VersionedObject, Setting user-id to null", use, this );
            }
        }
        return result;
    }


    /**
     * An object saved inside a transaction
     * @param latest the latest version of the object, passed through
     * from the method which obtained the locks to the method inside the transaction.
     * @param ctx the context in which the object is saved
     */
    protected void trSaveMS(VersionedPersistentBean latest, VersionedSaveContext ctx) throws PersistenceManagerException
    {

        // Null means no version of this lineage is stored yet.
        VersionNumber latestVersion = latest == null ? null : latest.getVersionNumber();

        //make sure that the versioned-object we are updating was, at context-validation time,
        //the latest version. Otherwise, this will result in a branched-model.
        if(!ObjectUtil.equals(latestVersion, ctx.getLatestVersion()))
        {
            String objectName = PersistenceManager.getObjectName(getClass()).getMessageString();
            String versionStr = getAsString(latestVersion);

            ROXMessage msg = new ROXMessage("pm.vo.VERSION_NUMBER_INVALID",
                                            new Object[]{ objectName, versionStr });
            throw new IllegalVersion(msg);
        }

        // set the version to the specified value
        setVersionNumber(ctx.getVersionToSaveAs());
        setTimeStamp(new Date());

        // The version and timestamp must be set before the base save so they are written with the
        // row.
        super.saveMS(ctx);

        // Hiding happens only after the new version is stored. When called from saveMS, it runs in
        // the same transaction.
        VersionedObjectID hideID = ctx.getHideObjectID();
        if(hideID!=null) {
            hideID.updateVisibilityMS(Visibility.HIDDEN, null);
        }

        // The hide-latest flag has no effect on a first save, because there is no latest version
        // to hide.
        if(latest!=null && ctx.getHideLatest()) {
            VersionedObjectID latestID = (VersionedObjectID)latest.getObjectID();
            latestID.updateVisibilityMS(Visibility.HIDDEN, null);
        }
    }

   /**
    *  Gets the latest version of a versionable bean
    *
    *  @return  The latest version of this bean object
    */
    protected VersionedPersistentBean retrieveLatestMS() throws PersistenceManagerException
    {
        ClassMap classMap = getClassMapMS();

        //Create the new Select statement
        RetrieveLatestVersionQuery theQuery =
            new RetrieveLatestVersionQuery(classMap.getDatabase(),
                                           classMap, getRootObjectID());

        //Execute the query against the database
        theQuery.runQuery();
        return theQuery.getRetrievedObject();
    }

    ClassMap getClassMapMS() throws PersistenceManagerException {
        return PersistenceManager.getBeanManager().getClassMap(this);
    }


    /**
     * a translation of the provided VersionNumber to a string.
     * translates null to "0.0"
     **/
    protected static String getAsString(VersionNumber version)
    {
        return (version == null ? "0.0" : version.getAsString());
    }

     protected SaveResult createSaveResult() throws PersistenceManagerException
     {
         return new VersionedSaveResult(this, true);
     }


    protected void setSaveResult(SaveResult saveResult) throws PersistenceManagerException
    {
        // The result must be a VersionedSaveResult, as createSaveResult produces. The base state
        // is applied first, then the versioned fields are copied back onto this bean.
        VersionedSaveResult vsr = (VersionedSaveResult)saveResult;
        super.setSaveResult(saveResult);
        setRootObjectID(vsr.getRootObjectID());
        setUserID(vsr.getUserID());
        setTimeStamp(vsr.getTimeStamp());
        setVersionNumber(vsr.getVersionNumber());
    }

    protected void incrementUpdateCountInSave() throws PersistenceManagerException
    {
        getClassMapMS().getBeanManager().incrementUpdateCount(this);
    }


    protected VersionedSaveContext getValidContext(VersionedSaveContext cxt) {
        // A null context is replaced by one built from this bean. It expects this bean's version
        // to be the latest, or no version at all if the bean has no root ID.
        return (cxt==null) ? new VersionedSaveContext(this): cxt;
    }



    /////////////////////////////////
    // PRIVATE METHODS / MEMBERS
    /////////////////////////////////


    //  This is the overall version number of the Versioned object.
    private VersionNumber mVersionNumber = VersionNumber.ROOT;

    //  Identifies the ROOT ID of this object.  The root ID is the
    // same across objects which have different version numbers of
    // the same underlying data
    private ObjectID mRootID;

    //  The user who saved this object.
    private UserID mUserID;

    // The time that this object was created
    private Date   mTimeStamp;


}

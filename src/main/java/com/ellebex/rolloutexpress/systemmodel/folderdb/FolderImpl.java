package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ConstraintViolationException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessControlManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;

import java.security.AccessControlException;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is the actual implementation class for the Folder object.  One
 * advantage of keeping the implementation separate from the public interface
 * is that we can encapsulate the additional details necessary to retrieve
 * information from external sources into the Impl class--leaving the Folder
 * class nice and clean.
 * <p>
 * Note: JavaDocs from the Folder class should be re-used for the FolderImpl
 * class.
 *
 */
class FolderImpl extends PersistentBean implements Cloneable
{
    /**
     * Private, so code outside the class gets new instances only through create().
     */
    private FolderImpl()
    {}

    /**
     * A new folder has no ID and no access data yet, so it starts with its external data marked as
     * loaded. A later loadExternalDataMS() then returns at once instead of looking up access data
     * by a null ID.
     */
    static FolderImpl create()
    {
        FolderImpl result = new FolderImpl();
        result.resetExternalData(true);
        return result;
    }

    // =====================================================================
    // Identification Methods
    // =====================================================================
    FolderID getID()
    {
        // Null until the first save assigns an ID; trSaveMS and loadExternalDataMS both branch on
        // that.
        return (FolderID)super.getObjectID();
    }

    // =====================================================================
    // Name Accessor Methods
    // =====================================================================
    public String getName()
    {
        return mCachedName;
    }

    /**
     * Null is rejected, but any other value is ignored. getName() returns the name cached by
     * setFullPathString().
     */
    void setName(String inName)
    {
        if ( inName == null ) { throw new NullPointerException(); }
        // no-op, name is derived from the full path
    }


    // =====================================================================
    // Accessor Methods for the Description Property
    // =====================================================================
    String getDescription()
    {
        return mDescription;
    }

    void setDescription(String inDesc)
    {
        // Null is rejected, and the field starts as "", so the description is never null.
        if ( inDesc == null ) { throw new NullPointerException(); }
        mDescription = inDesc;
    }


    // =====================================================================
    // Visibility Accessor Methods
    // =====================================================================
    protected Visibility getVisibility()
    {
        // Always VISIBLE, whatever is passed to setVisibility().
        return Visibility.VISIBLE;
    }

    /**
     * Visibility is not a publicly settable property on a Folder.  If
     * folder visibility ever does become a user-settable property, then it
     * should be added to the 'Folder' object as well as 'SummaryFolder'.
     */
    protected void setVisibility(Visibility visibility)
    {
    }


    // =====================================================================
    // Accessor methods for the FolderAccessData
    // =====================================================================
    public FolderAccessData getFolderAccessData()
    {
        // Null until external data is loaded, and also when the lookup found no access data for
        // this ID.
        if ( mFolderAccessData == null ) { return null; }
        // Returns a copy, so a caller's changes never reach the data held here.
        return (FolderAccessData)mFolderAccessData.clone();
    }

    public void setFolderAccessData(FolderAccessData inFolderAccessData)
    {
        // A copy is stored, so later changes to the caller's object don't affect this folder. A
        // null argument throws NullPointerException on the clone call.
        mFolderAccessData = (FolderAccessData)inFolderAccessData.clone();

        // We must manually keep references to owner ID in sync
        mGroupID = mFolderAccessData.getOwnerID();
    }

    
    
    // ---------------------------------------------------------------------
    // Update Count Accessor Methods
    // ---------------------------------------------------------------------
    /**
     * @see PersistentBean#getUpdateCount()
     * Implemented in order to make it visible to this package.
     */
    protected int getUpdateCount()
    {
        return super.getUpdateCount();
    }

    
/**
 * @see PersistentBean#setUpdateCount(int)
 * Implemented in order to allow it to be set from
 * within this package.
 */
    protected void setUpdateCount(int updateCount)
    {
        super.setUpdateCount(updateCount);
    }
    // =====================================================================
    // Accessor methods for the full folder path
    // =====================================================================
    public String getFullPathString()
    {
        return mFullPath;
    }

    /**
     * The path must end with a separator. An empty string makes the substring below throw
     * StringIndexOutOfBoundsException.
     */
    void setFullPathString(String inFullPath)
    {
        if ( inFullPath == null ) { throw new NullPointerException(); }
        mFullPath = inFullPath;

        // Set our cached name
        String thePathSansTrailingSeparator =
                mFullPath.substring(0, mFullPath.length() - 1);
        // For example, "/folder2/foo/" becomes "/folder2/foo", and the cached name is "foo".
        mCachedName =
                ResourceStringUtils.getURLFileName(thePathSansTrailingSeparator);
    }

    
    // =====================================================================
    // Parent Accessor Methods
    // =====================================================================
    FolderID getParentFolderID()
    {
        return mParentFolderID;
    }

    void setParentFolderID(FolderID parentFolderID)
    {
        mParentFolderID = parentFolderID;
    }


    // =====================================================================
    // GroupID Accessor Methods
    // =====================================================================
    public GroupID getGroupID()
    {
        return mGroupID;
    }

    void setGroupID(GroupID inGroupID)
    {
        // This ID is controlled by the folder access data.
        mGroupID = inGroupID;
    }


    // =====================================================================
    // PluginID Accessor Methods
    // =====================================================================
    public PluginID getPluginID()
    {
        return mPluginID;
    }

    void setPluginID(PluginID inPluginID)
    {
        mPluginID = inPluginID;
    }

    
    
    // ---------------------------------------------------------------------
    // Read-Only Accessor Methods
    // ---------------------------------------------------------------------

    // This data is simply stored on the Folder for convenience, but it is
    // handled by a different domain/manager altogether.  We can call
    // this data 'external' to the Folder domain/table.
    private FolderAccessData    mFolderAccessData;

    // ---
    // This is the actual name of the folder without the rest of the
    // path.  We store a name like this so that we can limit how much
    // we hit the database--this data has been denormalized, but it is
    // for a good reason.  This member should be cached anytime the
    // full path string is set.
    private String              mCachedName;

    // This member is the ID of the Folder that is the parent of this Folder.
    private FolderID            mParentFolderID;

    // This member is the full folder path.  It holds the complete path
    // including both the Folder name for this Folder, and the name of
    // this Folder's parent folder, all the way to the root folder.  In other
    // words, if we have "/" (root), and folder1 and folder 2, then folder1
    // would hold "/folder1/", and folder2 would hold "/folder2/".  folder2
    // may have a child called "foo", so then it would hold the full path
    // "/folder2/foo/"
    private String              mFullPath;

    // The group ID of this folder
    private GroupID             mGroupID;

    // The Plugin ID of this folder
    private PluginID            mPluginID;


    // =====================================================================
    // Local Data Members
    // =====================================================================
    private String              mDescription = "";

    // =====================================================================
    // Conversions to other views
    // =====================================================================
    
    SummaryFolder getSummaryView()
    {
        // Built on first use and reused. clone() clears it so a copy never shares the original's
        // view.
        if ( mSummaryView == null )
        {
            mSummaryView = new SummaryFolder( this );
        }
        return mSummaryView;
    }
    
    // This holds our corresponding summary object, created on demand.
    private transient SummaryFolder mSummaryView;

    
    // =====================================================================
    // Data loading - for populating read-only data members
    // =====================================================================

    private boolean mExternalDataLoaded = false;

    private boolean isExternalDataLoaded()
    {
        return mExternalDataLoaded;
    }

    /**
     * Clears the access data. Passing false leaves the loaded flag as it was; it does not clear
     * it.
     */
    private void resetExternalData(boolean isLoadComplete)
    {
        mFolderAccessData = null;

        if (isLoadComplete) 
        {
            setExternalDataLoaded();
        }
    }

    private void setExternalDataLoaded()
    {
        mExternalDataLoaded = true;
    }

    /**
     * Runs at most once per object. A folder without an ID has nothing to look up, so it is marked
     * loaded with no access data.
     */
    private void loadExternalDataMS()
            throws PersistenceManagerException
    {
        if (isExternalDataLoaded())
        {
            // Done!
            return;
        }
        
        // We can only load external data if we have an ID on this object
        if (getID() != null)
        {
            try
            {
                // Load the folder access data
                setExternalDataMS(getFolderAccessMgr().get(getID()));
            }
            catch (UserDBException ude)
            {
                // UserDBException is rethrown as FolderDBException, with the original as its
                // cause.
                throw new FolderDBException(ude);
            }
        }
        else
        {
            resetExternalData(true);
        }
    }


    /**
     * Loads external data for the passed in FolderImpls
     *
     * <p><b>CONCURRENCY NOTE: the inFolderImpls are already locked for transaction at
     * scope higher up, so we do NOT initiate locking within this method.</b>
     *
     * @param inFolderImpls the list of FolderImpls for which the external data should be loaded.
     * @throws PersistenceManagerException if anything goes wrong
     */
    static void loadExternalDataMS(List inFolderImpls)
       throws PersistenceManagerException
    {
        // Batch form: all unloaded folders are fetched with one access-manager call instead of one
        // call each. An empty list returns without contacting the access manager.
        int size = inFolderImpls.size();
        if (size == 0)
        {
            // Nothing to load
            return;
        }

        FolderIDSet theUnloadedFolderIDSet = new FolderIDSet();
        ArrayList   theUnloadedFolderImpls = new ArrayList();
        for (int i=0; i<size; i++)
        {
            FolderImpl theFolderImpl = (FolderImpl)inFolderImpls.get(i);

            // Populate the lists with FolderImpls that have external data to load.
            if (!theFolderImpl.isExternalDataLoaded())
            {
                // Folders already loaded are skipped here and again in the second pass.
                theUnloadedFolderIDSet.add(theFolderImpl.getID());
                theUnloadedFolderImpls.add(theFolderImpl);
            }
        }

        // All folders were already loaded, so no lookup is needed.
        if (theUnloadedFolderIDSet.isEmpty())
        {
            // There are no unloaded FolderImpls, so we can bail
            return;
        }

        // Use the batch method for loading External Data, by passing
        // in all of the unloaded folder IDs.
        Map theIDToFADMap = null;
        try
        {
            theIDToFADMap = getFolderAccessMgr().get(theUnloadedFolderIDSet);
        }
        catch (UserDBException ude)
        {
            throw new FolderDBException(ude);
        }

        // Now, set the values that correspond to the returned FADs.
        for (int i=0; i<size; i++)
        {
            FolderImpl theFolderImpl = (FolderImpl)inFolderImpls.get(i);
            // Checked again here, and once more inside setExternalDataMS, which keeps the first
            // value if the folder was loaded in the meantime.
            if (!theFolderImpl.isExternalDataLoaded())
            {
                // A folder missing from the returned map gets null access data, but it is still
                // marked loaded.
                theFolderImpl.setExternalDataMS((FolderAccessData)theIDToFADMap.get(theFolderImpl.getID()));
            }
        }
    }

    Folder getCompleteViewMS()
            throws PersistenceManagerException
    {
        // External data must be present before the Folder view copies from this object.
        loadExternalDataMS();
        return new Folder(this);
    }

    /**
     * Sets all external read-only data on this object.
     */
    private synchronized void setExternalDataMS( FolderAccessData inFAD )
    {
        // Synchronized, and the first value wins. Later calls are ignored, even with different
        // data.
        if (isExternalDataLoaded())
        {
            // Done!
            return;
        }
        mFolderAccessData = inFAD;
        setExternalDataLoaded();
    }


    // =====================================================================
    // Clone Support
    // =====================================================================

    /**
     * Implemented to control the cloning of this object
     */
    protected Object clone()
    {
        try
        {
            // The copy is shallow: it shares the access data object and the ID objects with the
            // original.
            FolderImpl result = (FolderImpl)super.clone();

            // Be sure to null out the Summary View, since each clone should
            // create a legitimate Summary View on demand.
            result.mSummaryView = null;

            return result;
        }
        catch (CloneNotSupportedException cnse)
        {
            // Should never happen
            throw new InternalError();
        }
    }



    // =====================================================================
    // Persistence Methods
    // =====================================================================
    void save()
            throws FolderDBException,
                   PersistenceManagerException,
                   RPCException
    {
        // Perform any non-tx validation first to minimize any rolling back
        // and any unnecessary overhead in the case that a failure occurs.
        nonTxValidate();

        // Now, proceed with normal persistence.  We save local data first,
        // then we delegate off to any external systems to save data as necessary
        // on their own.
        saveRPC(null);
    }

    void nonTxValidate()
            throws FolderDBException
    {
        // These checks need no database, so they run before the transaction starts. The root must
        // have exactly "/" as its path. Every other folder must pass Folder.validateName on its
        // derived name.
        if ( FolderID.ROOT_FOLDER_ID.equals( getID() ))
        {
            // If this is the root folder ID, we want to ensure that the path
            // is the root path
            if ( !"/".equals(mFullPath) )
            {
                throw FolderDBException.folderNameInvalid(mFullPath);
            }
        }
        else
        {
            // All other folders can be more restrictive
            Folder.validateName(getName());
        }

        // The description is checked for every folder, root included.
        Folder.validateDescription(getDescription());
    }

    protected void saveMS(PersistContext context)
            throws PersistenceManagerException
    {
        // trSaveMS runs as a single Transaction: the parent check, the row write, the access data
        // and the links.
        transactMS(new Transaction()
        {
            public Object execute()
                    throws PersistenceManagerException
            {
                trSaveMS();
                return null;
            }
        });
    }

    private void txValidate()
            throws PersistenceManagerException
    {
        // The root has no parent to compare against. For any other folder, the parent's current
        // path must equal the parent part of this folder's stored path. This catches a parent that
        // was renamed or moved after the path was built.
        if ( !FolderID.ROOT_FOLDER_ID.equals(getID()) )
        {
            // Ensure we are allowing saving of the proper tree.
            SummaryFolder theParentSummary = null;
            try
            {
                theParentSummary =
                        new SingleFolderQuery(mParentFolderID).selectSummaryView();
            }
            catch (RPCException rpce)
            {
                throw new PersistenceManagerException(
                        new ROXMessage("folderdb.PARENT_UNREADABLE",
                            new String[]{mParentFolderID.toString()}),
                        rpce
                );
            }

            String theCurParentPath = theParentSummary.getFullPathString();
            String theOrigFullPathSansSeparator =
                    mFullPath.substring(0, mFullPath.length()-1);
            // For example, "/folder2/foo/" becomes "/folder2/foo". The last '/' is at index 8, so
            // theOrigPath is "/folder2/".
            int theLastSepIdx = theOrigFullPathSansSeparator.lastIndexOf("/");
            String theOrigPath =
                theOrigFullPathSansSeparator.substring(0, theLastSepIdx+1);

            if ( !theOrigPath.equals(theCurParentPath) )
            {
                // We have a problem, the paths don't match
                throw new FolderDBException(
                        new ROXMessage("folderdb.PARENT_CHANGED",
                                new String[] {theOrigPath,
                                    theCurParentPath}));
            }
        }
    }

    
    /**
     * The order matters. An existing folder checks write permission, locks its row, then saves the
     * row and its access data. A new folder saves its row first, because the access data and the
     * links need the ID that this save assigns.
     */
    private void trSaveMS()
            throws PersistenceManagerException
    {
        // Check within the transaction that the parent path is unchanged.
        txValidate();
        
        try
        {
            FolderID theID = getID();

            if ( theID != null )
            {
                // -----------------------------------------------------------
                // This is a modified folder.  Ensure the old folder has the
                // appropriate access to be allowed to be shifted into a
                // new location in the namespace
                // -----------------------------------------------------------
                final FolderPermission theWritePerm =
                    new FolderPermission(theID, "write");
                try
                {
                    // Checked before the row lock, so a denied save takes no lock.
                    AccessController.checkPermission(theWritePerm);
                }
                catch (AccessControlException ace)
                {
                    // Wrapped here, so the outer AccessControlException handler sees only
                    // exceptions thrown by later calls.
                    throw new PersistenceManagerException(ace);
                }

                // First, set the lock on the row, so that no one else
                // modifies it from underneath us.  We must be able to
                // expect that only we will be writing this row for this
                // transaction.
                theID.lockForUpdateMS();
                
                // Save our persistent data to the table.
                super.saveMS(null);

                // -----------------------------------------------------------
                // Second, save our User Access Data
                // -----------------------------------------------------------
                try
                {
                    getFolderAccessMgr().save(
                            theID,
                            mFolderAccessData,
                            /* isCreating */ false);
                }
                catch (UserDBException ude)
                {
                    throw new FolderDBException(ude);
                }
                
            }
            else
            {
                // Save our persistent data to the table.
                super.saveMS(null);
                
                // Set the ID reference on this object.
                theID = getID();
                
                // -----------------------------------------------------------
                // Second, save our User Access Data
                // -----------------------------------------------------------
                try
                {
                    // Runs only after super.saveMS(), once theID holds the new ID.
                    getFolderAccessMgr().save(
                            theID,
                            mFolderAccessData,
                            /* isCreating */ true);
                }
                catch (UserDBException ude)
                {
                    throw new FolderDBException(ude);
                }

                // Now, we must ensure the links are setup for this folder.
                // It is linked to its parent and to all of its parent's
                // ancestors.
                
                Link[] theNewParentLinks1 =
                        FolderToFolderLinkTable.DEFAULT.getByChildIDs(
                                new ObjectID[] { mParentFolderID });
                // A null result counts as no ancestors, and the array then holds only the parent.
                int theNumNewParents1 =
                        theNewParentLinks1 == null ? 0 : theNewParentLinks1.length;
                // The array is a FolderID[] behind an ObjectID[] reference. Storing any other
                // ObjectID type throws ArrayStoreException.
                ObjectID[] theParentIDs = new FolderID[theNumNewParents1 + 1];
                for (int theLinkIdx=0; theLinkIdx<theNumNewParents1; theLinkIdx++)
                {
                    // Populate our parent object IDs
                    theParentIDs[theLinkIdx] =
                            theNewParentLinks1[theLinkIdx].getParentObjectID();
                }
                theParentIDs[theNumNewParents1] = mParentFolderID;

                FolderToFolderLinkTable.DEFAULT.addLinks(theParentIDs,theID);
            }
        }
        catch (AccessControlException ace)
        {
            throw new FolderDBException(
                    new ROXMessage("folderdb.PERMISSIONS_SAVE_ERROR",
                        new String[]{getFullPathString()}),
                    ace
            );
        }
        catch (ConstraintViolationException cve)
        {
            // Only a violation of the unique full-path constraint becomes a name-collision error.
            // Any other violation is rethrown unchanged.
            if ( "rox_folder_c_full_path_key".equals(cve.getConstraintName()) )
            {
                throw new FolderDBException(
                        new ROXMessage("folderdb.NAME_COLLISION",
                            new String[]{getFullPathString()})
                );
            }
            else
            {
                // Otherwise, we have no idea what this violation is, so just
                // re-throw the thing
                throw cve;
            }
        }
    }

    // =====================================================================
    // Folder Access Manager
    // =====================================================================
    private static FolderAccessControlManager   sFolderAccessMgr = null;

    /**
     * Looked up on first use and kept in a static field. A failure caches nothing, so the next
     * call tries again.
     */
    private static FolderAccessControlManager getFolderAccessMgr()
            throws FolderDBException
    {
        if ( sFolderAccessMgr == null )
        {
            try
            {
                sFolderAccessMgr =
                    PersistenceManager.getInstance().getApplication().getUserDBSubsystem().getFolderAccessControlManager();
            }
            catch (UnsupportedSubsystemException use)
            {
                throw new FolderDBException(use);
            }
        }
        return sFolderAccessMgr;
    }
}

package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;

/**
 * Data bean used to collect information from and report responses
 * to the NewFolderAction servlet.
 */
public class NewFolderBean extends ServletBean {
    private String mSelectedFolder;
    private String mNewFolder = "";
    private boolean mRequestingWindowClose = false;
    private boolean mBadSelectedFolder = false;
    private FolderID mNewFolderID;
    
    public NewFolderBean() {
    }

    /**
     * Getter of selected folder which is the parent of the 
     * new folder.
     */   
    public String getSelectedFolder() {
        return mSelectedFolder;
    }

    /**
     * Setter of selected folder parent
     * @param selectedFolder - the parent of the new folder.
     */
    public void setSelectedFolder(String selectedFolder) {
        mSelectedFolder = selectedFolder;
    }
    
    /**
     * Getter of the new folder
     */ 
    public String getNewFolder() {
        return mNewFolder;
    }

    /**
     * Setter of the new folder
     * @param newFolder - the new folder
     */
    public void setNewFolder(String newFolder) {
        mNewFolder = newFolder;
    }
   
    /**
     * True if this window should be closed by the browser.
     */
    public boolean isRequestingWindowClose() {
        return mRequestingWindowClose;
    }
    
    /**
     * When true, the browser should close this window.
     */
    public void setRequestingWindowClose( boolean requestingWindowClose ) {
        mRequestingWindowClose = requestingWindowClose;
    }

    /**
     * True when the parent folder is improper.
     */    
    public boolean isBadSelectedFolder() {
        return mBadSelectedFolder;
    }

    /**
     * When true, the given parent folder is incorrect in some way.
     */
    public void setBadSelectedFolder(boolean badSelectedFolder) {
        mBadSelectedFolder = badSelectedFolder;
    }

    /**
     * Retrieve the ID of the new folder
     */
    public FolderID getNewFolderID() {
        return mNewFolderID;
    }

    /**
     * Set the ID of the new folder
     * @param newFolderID - the ID of the new folder
     */
    public void setNewFolderID(FolderID newFolderID) {
        mNewFolderID = newFolderID;
    }
}

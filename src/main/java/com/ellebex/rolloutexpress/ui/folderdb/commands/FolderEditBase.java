/*
 * Holds the fullname and description arguments shared by the folder add and modify commands.
 * setFolder applies the description to a folder that a subclass then saves.
 */
package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

public abstract class FolderEditBase extends SessionBase
{
  //
  // Instance Data
  //

  private String mDescription;
  private String mFullname;

  //
  // Methods
  //


  public void setDescription(String description) {
    mDescription = description;
  }

  public String getDescription() {
    return mDescription;
  }


  public void setFullname(String fullname) {
    mFullname = fullname;
  }

  public String getFullname() {
    return mFullname;
  }


  // copies the description onto the folder when one was given
  protected void setFolder(Folder f)
  {
    // A null description leaves the folder's existing description untouched, so an unset argument
    // never clears it.
    if (getDescription() != null)
      f.setDescription(getDescription());
  }
}

/*
 * Changes the owning group of a folder. execute loads the folder by ID, sets the new owner in its
 * access data, writes that data back, saves, and keeps the folder as the result. Both the folder
 * ID and the group ID must be set before execute. The help class lists both as required arguments
 * and describes the single result.
 */
package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/*<--------------------------------------------------------------------->
  Description:
  
  This is the implementation class for the FolderChangeOwner command.
  
<--------------------------------------------------------------------->*/

public class FolderChangeOwner extends SessionBase
{
  //
  // Instance Data
  //

  private static CommandHelp    sHelp = new FolderChangeOwnerHelp();
  
  private FolderID mID;
  /**
   * Read directly by execute, so it must be set through setGroupID before the command runs.
   */
  private GroupID mGroupID;
  private Folder    mResult;
  
  //
  // Methods
  //

  //
  // local methods
  //

  public void setID(FolderID ID) { mID = ID; }

  public FolderID getID() { return mID; }

  public void setGroupID(GroupID ID) { mGroupID = ID; }

  public GroupID getGroupID() { return mGroupID; }



  protected void        setResult(Folder result) { mResult = result; }

  //
  // public methods
  //

  public Folder    getResult() { return mResult; }


  //
  // implementations of API
  //


  public CommandHelp    getHelp() { return sHelp; }
  public void   execute() throws Exception {
    // A null ID throws a NullPointerException here, before any query runs.
    Folder f = getID().getByIDQuery().select();
    FolderAccessData fad = f.getFolderAccessData();
    // The changed access data is passed back through setFolderAccessData, so the new owner reaches
    // the folder whether or not the getter handed out a copy.
    fad.setOwnerID(mGroupID);
    f.setFolderAccessData(fad);
    // Nothing is stored until this save; an exception from it leaves the result unset.
    f.save();

    setResult(f);
  }


  //
  // static inner class
  //


  //<--------------------------------------------------------------------->
  // class FolderChangeOwnerHelp
  //<--------------------------------------------------------------------->
  protected static class FolderChangeOwnerHelp extends SessionBaseHelp
  {
    private static final String     COMMAND_PREFIX = "KEY:ui.fdb.f.co";
    private static final String MSG_ID_DESC = COMMAND_PREFIX+".ID_DESC";
    private static final String MSG_GROUP_ID_DESC = COMMAND_PREFIX+".GROUP_ID_DESC";
    private static final String MSG_RESULT_DESC = COMMAND_PREFIX+".RESULT_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX+".COMMAND_DESC";

    /**
     * Adds ID and groupID, both required, to the arguments from the session base.
     */
    protected Vector      getArgumentMap()
    {
      Vector v = super.getArgumentMap();
      
      // add any argument descriptions

      v.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
      v.addElement(new RequiredArgInfo("groupID", MSG_GROUP_ID_DESC));

      return(v);
    }

    protected ResultInfo  getResultMap()
    {
      return(new ResultInfo("result", MSG_RESULT_DESC));
    }

    FolderChangeOwnerHelp()
    {
      super(FolderChangeOwner.class,
            MSG_COMMAND_DESC);
    }
  }


  
}

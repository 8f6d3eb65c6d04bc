/*
 * Deletes a folder by its ID. execute calls delete on the ID directly, without loading the folder
 * first, and produces no result. The help class lists the ID as the only added argument and
 * defines no result map.
 */
package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/*<--------------------------------------------------------------------->
  Description:
  
  This is the implementation class for the FolderDelete command.
  
<--------------------------------------------------------------------->*/

public class FolderDelete extends SessionBase
{
  //
  // Instance Data
  //

  private static CommandHelp    sHelp = new FolderDeleteHelp();
  
  private FolderID mID;
  
  //
  // Methods
  //

  //
  // local methods
  //

  public void setID(FolderID ID) { mID = ID; }

  public FolderID getID() { return mID; }


  //
  // implementations of API
  //


  public CommandHelp    getHelp() { return sHelp; }
  public void   execute() throws Exception {
    // A null ID throws a NullPointerException here; the folder is never selected or checked before
    // the delete call.
    getID().delete();
  }


  //
  // static inner class
  //


  //<--------------------------------------------------------------------->
  // class FolderDeleteHelp
  //<--------------------------------------------------------------------->
  protected static class FolderDeleteHelp extends SessionBaseHelp
  {
    private static final String     COMMAND_PREFIX = "KEY:ui.fdb.f.del";
    private static final String MSG_ID_DESC = COMMAND_PREFIX+".ID_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX+".COMMAND_DESC";

    /**
     * Only the required ID is added to the arguments from the session base.
     */
    protected Vector      getArgumentMap()
    {
      Vector v = super.getArgumentMap();
      
      // add any argument descriptions

      v.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));

      return(v);
    }

    FolderDeleteHelp()
    {
      super(FolderDelete.class,
            MSG_COMMAND_DESC);
    }
  }


  
}

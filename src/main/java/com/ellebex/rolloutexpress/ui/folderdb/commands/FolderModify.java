/*
 * Updates an existing folder. execute loads it by ID, lets FolderEditBase.setFolder copy the
 * description when one was given, saves the folder, and keeps it as the result. The fullname
 * inherited from FolderEditBase is not read here. The help class lists ID as required and
 * description as optional.
 */
package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.ui.CommandHelp;

import java.util.Vector;

/*<--------------------------------------------------------------------->
  Description:
  
  This is the implementation class for the FolderModify command.
  
<--------------------------------------------------------------------->*/

public class FolderModify extends FolderEditBase
{
  //
  // Instance Data
  //

  private static CommandHelp    sHelp = new FolderModifyHelp();
  
  private FolderID mID;
  private Folder    mResult;
  
  //
  // Methods
  //

  //
  // local methods
  //

  public void setID(FolderID ID) { mID = ID; }

  public FolderID getID() { return mID; }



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

    super.setFolder(f);
    // The folder is saved even when no description was given, in which case its stored state is
    // rewritten unchanged.
    f.save();

    setResult(f);
  }


  //
  // static inner class
  //


  //<--------------------------------------------------------------------->
  // class FolderModifyHelp
  //<--------------------------------------------------------------------->
  protected static class FolderModifyHelp extends SessionBaseHelp
  {
    private static final String     COMMAND_PREFIX = "KEY:ui.fdb.f.mod";
    private static final String MSG_ID_DESC = COMMAND_PREFIX+".ID_DESC";
    private static final String MSG_DESCRIPTION_DESC = COMMAND_PREFIX+".DESCRIPTION_DESC";
    private static final String MSG_RESULT_DESC = COMMAND_PREFIX+".RESULT_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX+".COMMAND_DESC";

    /**
     * Adds the required ID and the optional description to the arguments from the session base.
     */
    protected Vector      getArgumentMap()
    {
      Vector v = super.getArgumentMap();
      
      // add any argument descriptions

      v.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
      v.addElement(new OptionalArgInfo("description", MSG_DESCRIPTION_DESC,
                                       "desc"));

      return(v);
    }

    protected ResultInfo  getResultMap()
    {
      return(new ResultInfo("result", MSG_RESULT_DESC));
    }

    FolderModifyHelp()
    {
      super(FolderModify.class,
            MSG_COMMAND_DESC);
    }
  }


  
}

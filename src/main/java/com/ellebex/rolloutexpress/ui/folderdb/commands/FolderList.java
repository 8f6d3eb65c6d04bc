/*
 * Lists summary records of the folders under a starting folder. execute builds a query over all
 * folders and narrows it with a full path filter rooted at the chosen folder. It then runs the
 * summary select and stores the returned array as the result. With no folder ID set, the root
 * folder is used. The flat view flag sets the filter's recursive mode. The help class marks both
 * folderID and flatView as optional and describes the result.
 */
package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FullPathFilter;
import com.ellebex.rolloutexpress.systemmodel.folderdb.MultiFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/*<--------------------------------------------------------------------->
  Description:
  
  This is the implementation class for the FolderList command.
  
<--------------------------------------------------------------------->*/

public class FolderList extends SessionBase
{
  //
  // Instance Data
  //

  private static CommandHelp    sHelp = new FolderListHelp();
  
  private FolderID    mFolderID;
  /**
   * Defaults to true, so the path filter runs in recursive mode unless flatView is set to false.
   */
  private boolean     mFlatView = true;

  private SummaryFolder[] mResult;
  
  //
  // Methods
  //

  //
  // local methods
  //

  public void setFolderID(FolderID folderID) {
    mFolderID = folderID;
  }

  public FolderID getFolderID() {
    return mFolderID;
  }


  public void setFlatView(boolean flatView) {
    mFlatView = flatView;
  }

  public boolean getFlatView() {
    return mFlatView;
  }

  protected void        setResult(SummaryFolder[] result) { mResult = result; }

  //
  // public methods
  //

  public SummaryFolder[]    getResult() { return mResult; }


  //
  // implementations of API
  //


  public CommandHelp    getHelp() { return sHelp; }
  public void   execute() throws Exception {
    MultiFolderQuery q = MultiFolderQuery.all();
    FullPathFilter pathFilter = new FullPathFilter();
    // The default is written back through setFolderID, so after execute getFolderID returns the
    // root ID, not null.
    if (getFolderID() == null)
      setFolderID(FolderID.ROOT_FOLDER_ID);
    pathFilter.setSearchRoot(getFolderID());
    // flatView true maps directly to recursive mode true and false to false.
    pathFilter.setRecursiveMode(getFlatView());
    // The filter must be attached before the select so the query uses it.
    q.setPathFilter(pathFilter);
    SummaryFolder[] folderList = q.selectSummaryView();

    setResult(folderList);
  }


  //
  // static inner class
  //


  //<--------------------------------------------------------------------->
  // class FolderListHelp
  //<--------------------------------------------------------------------->
  protected static class FolderListHelp extends SessionBaseHelp
  {
    private static final String     COMMAND_PREFIX = "KEY:ui.fdb.f.la";
    private static final String MSG_PARENT_FOLDER_DESC = COMMAND_PREFIX+".PARENT_FOLDER_DESC";
    private static final String MSG_RESULT_DESC = COMMAND_PREFIX+".RESULT_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX+".COMMAND_DESC";
    private static final String MSG_FLATVIEW_DESC = COMMAND_PREFIX+".FLATVIEW_DESC";

    /**
     * Adds the optional folderID and flatView arguments to those from the session base.
     */
    protected Vector      getArgumentMap()
    {
      Vector v = super.getArgumentMap();
      
      // add any argument descriptions
      v.addElement(new OptionalArgInfo("folderID", MSG_PARENT_FOLDER_DESC,
                                     "folderID"));
      v.addElement(new OptionalArgInfo("flatView", MSG_FLATVIEW_DESC,
                                     "flatView"));

      return(v);
    }

    protected ResultInfo  getResultMap()
    {
      return(new ResultInfo("result", MSG_RESULT_DESC));
    }

    FolderListHelp()
    {
      super(FolderList.class,
            MSG_COMMAND_DESC);
    }
  }


  
}

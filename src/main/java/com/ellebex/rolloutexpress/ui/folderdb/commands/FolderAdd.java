/*
 * Creates a folder from a full name that must start with a slash. execute splits the name into a
 * parent path and a short name, and creates the parent path first when parents is set. It then
 * saves a new Folder under that parent and keeps it as the result. Fullname and description come
 * from FolderEditBase, whose setFolder copies the description onto the new folder before it is
 * first saved. The nested help class describes the fullname, description and parents arguments and
 * the result, using message keys built on one prefix.
 */
package com.ellebex.rolloutexpress.ui.folderdb.commands;

import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.web.Util;

import java.util.Vector;

/*<--------------------------------------------------------------------->
  Description:
  
  This is the implementation class for the FolderAdd command.
  
<--------------------------------------------------------------------->*/

public class FolderAdd extends FolderEditBase
{
  //
  // Instance Data
  //

  private static CommandHelp sHelp = new FolderAddHelp();
  
  private Folder    mResult;

  /**
   * When true, execute creates a missing parent path before selecting the parent; when false, no
   * path is created.
   */
  private boolean mParents = false;
  
  //
  // Methods
  //

  //
  // local methods
  //

  protected void        setResult(Folder result) { mResult = result; }

  //
  // public methods
  //

  public Folder    getResult() { return mResult; }


  //
  // implementations of API
  //


  public CommandHelp    getHelp() { return sHelp; }

  public void   execute() throws Exception
  {
    // Names without a leading slash are rejected before any lookup or creation.
    if (!getFullname().startsWith("/"))
      PackageInfo.throwFwdSlashRequired();

    // Util splits the full name into the path used to find the parent here and the short name used
    // when the folder is built below.
    String parentFolderString = Util.fullNameToPath(getFullname());
    SingleFolderQuery sfq = SingleFolderQuery.byPath(parentFolderString);
    // selectExists is always evaluated first; createPath runs only when the parent is absent and
    // parents was requested. It must run before the select below reuses the same query.
    if (!sfq.selectExists() && mParents)
      Folder.createPath(parentFolderString);

    Folder parentFolder = sfq.select();

    // The folder is built under the parent's ID. setFolder then applies any description, so the
    // first save already holds it.
    Folder f = new Folder(Util.fullNameToShortName(getFullname()), parentFolder.getID(), null);
    super.setFolder(f);
    f.save();

    setResult(f);
  }
  
 
  //
  // setters and getters
  //

  public boolean getParents() {
    return mParents;
  }

  public void setParents(boolean parents) {
    mParents = parents;
  }


  //
  // static inner class
  //


  //<--------------------------------------------------------------------->
  // class FolderAddHelp
  //<--------------------------------------------------------------------->
  protected static class FolderAddHelp extends SessionBaseHelp
  {
    private static final String     COMMAND_PREFIX = "KEY:ui.fdb.f.add";
    private static final String MSG_NAME_DESC = COMMAND_PREFIX+".NAME_DESC";
    private static final String MSG_DESCRIPTION_DESC = COMMAND_PREFIX+".DESCRIPTION_DESC";
    private static final String MSG_RESULT_DESC = COMMAND_PREFIX+".RESULT_DESC";
    private static final String MSG_COMMAND_DESC = COMMAND_PREFIX+".COMMAND_DESC";
    private static final String MSG_PARENTS_DESC = COMMAND_PREFIX+".PARENTS_DESC";

    /**
     * Adds fullname as required and description and parents as optional to the arguments from the
     * session base.
     */
    protected Vector      getArgumentMap()
    {
      Vector v = super.getArgumentMap();
      
      // add any argument descriptions

      v.addElement(new RequiredArgInfo("fullname", MSG_NAME_DESC));
      v.addElement(new OptionalArgInfo("description", MSG_DESCRIPTION_DESC, "desc"));
      v.addElement(new OptionalArgInfo("parents", MSG_PARENTS_DESC, "parents"));

      return(v);
    }

    protected ResultInfo  getResultMap()
    {
      return(new ResultInfo("result", MSG_RESULT_DESC));
    }

    FolderAddHelp()
    {
      super(FolderAdd.class,
            MSG_COMMAND_DESC);
    }
  }


  
}

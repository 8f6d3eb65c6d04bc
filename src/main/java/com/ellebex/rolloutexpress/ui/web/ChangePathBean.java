package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.CachedFolderTreeNode;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contains the helper methods for actually modifying the displayed filePath.
 */
public class ChangePathBean extends ServletBean
{

  // the path to navigate around
  private String mFilePath = "/";
  /**
   * These defaults point at the root folder, so a bean that is never set still names a valid
   * location.
   */
  private String mOriginalPath = "/";
  private String mFolderID = FolderID.ROOT_FOLDER_ID.toString();

  private boolean mCloseWindow = false;
  
  // the tree for navigating.
  private UITree mTree = null;

  // whether we are launched standalone or embedded
  // it is set on the bean because it needs to be output on buttons after 'back'
  private String mLaunchMode = "navigate";

  // the name of the object we are selecting
  private String mObjectType = "folders";

/*
 *
 * Accessors
 *
 */
  public boolean getCloseWindow()
  {
    return mCloseWindow;
  }

  public String getFilePath() {
    return mFilePath;
  }

  public String getOriginalPath()
  {
    return mOriginalPath;
  }

  public String getFolderID() {
    return mFolderID;
  }

  public UITree getTree()
  {
    return mTree;
  }

  public String getLaunchMode()
  {
    return mLaunchMode;
  }

  public String getObjectType()
  {
    return mObjectType;
  }

  public void setCloseWindow(boolean inBoo)
  {
    mCloseWindow = inBoo;
  }

  public void setFilePath(String inPath) {
    mFilePath = inPath;
  }

  public void setOriginalPath(String inPath)
  {
    mOriginalPath = inPath;
  }

  public void setFolderID(String inFolderID) {
    mFolderID = inFolderID;
  }

  public void setTree(UITree inTree)
  {
    mTree = inTree;
  }

  public void setLaunchMode(String inMode)
  {
    mLaunchMode = inMode;
  }

  public void setObjectType(String inType)
  {
    mObjectType = inType;
  }

  /**
   * Verify a node's path by walking up its parents,
   * and returning the deepest existing node.
   *
   * @param inNode the node to check string value of
   * @return deepest valid node, or the root node if none exists.
   */
  protected static UIFolderNode verifyNode(UIFolderNode inNode)
  {
    // The loop stops only at a node whose string is "/" or at an existing folder, so every walk up
    // the parents must reach a node that prints as "/".
    UIFolderNode checkNode = inNode;
    while (true)
    {
      if (checkNode.toString().equals("/"))
      {
        return checkNode;
      }
      if (testOneFolder(checkNode.toString()))
      {
        return checkNode;
      }
      checkNode = checkNode.getParent();
    }
  }

  /**
   * Check validity of a file path and
   * return the longest leading part of it that exists.
   *
   * @param inFilePath the file path to check
   * @return new (possibly corrected) file path
   */
  public static String verifyFilePath(String inFilePath)
  {
    boolean openSuccess = true;
    StringBuffer testFolder = new StringBuffer("");
    String cumulativeFilePath = "/";

    // Delimiters are returned as tokens, so each "/" triggers a check on the prefix built so far.
    // For "/a/x/b/", with "/a/" present and "/a/x/" missing, the result is "/a/". Checking stops
    // at the first miss, and if "/" fails, "/" is still returned.
    StringTokenizer st = new StringTokenizer(inFilePath, "/", true);
    while (st.hasMoreTokens() && openSuccess)
    {
      String oneToken = st.nextToken();
      testFolder.append(oneToken);
      if (oneToken.equals("/"))
      {
        if (testOneFolder(testFolder.toString()))
        {
          cumulativeFilePath = testFolder.toString();
        }
        else
        {
          openSuccess = false;
        }
      }
    }

    return cumulativeFilePath;
  }

  /**
   * Verify that a folderID exists, helper to handle the session vars.
   * @param inFolderID the thing to verify
   * @return the folderID if it exists, otherwise the root folder ID
   */
  public static String verifyFolderID(String inFolderID)
  {
    // A nonexistent ID and a EllebexException both fall back to the root folder ID, so callers
    // always get a usable ID.
    FolderID cumulativeFolderID = FolderID.ROOT_FOLDER_ID;
    try {
      if (new FolderID(inFolderID).getByIDQuery().selectExists())
      {
        cumulativeFolderID = new FolderID(inFolderID);
      }
    } catch (EllebexException e)
    {
      if (Logger.isDebugEnabled(ChangePathBean.class)) {
        Logger.debug("*** verifyFolderID ***", ChangePathBean.class);
        Logger.debug("folderID: "+inFolderID+" not found", ChangePathBean.class);
      }
    }

    return cumulativeFolderID.toString();
  }

  protected static boolean testOneFolder(String inPath)
  {
    boolean exists = false;
    try
    {
      // Persistence and RPC failures count as "does not exist", which makes callers fall back to
      // an ancestor.
      if (SingleFolderQuery.byPath(inPath).selectExists())
        exists = true;
      else
        exists = false;
    } catch (PersistenceManagerException e)
    {
      exists = false;
    } catch (RPCException e)
    {
      exists = false;
    }

    return exists;
  }

  /**
   * Maps a file path to a path of child indexes in the tree.
   * Selects items out of a get children call.  If a node is not found,
   * just keep going.
   * @param inFilePath the filepath to map
   */
  protected static String filePathToTreePath(String inFilePath)
    throws EllebexException
  {
    // The result is the root string plus a separator and a child index for each matched name. If
    // "a" is child 2 and "b" is child 0 of "a", "/a/b" gives the root string, then "2", then "0".
    // A name that is not found is skipped, and the next name is searched among the same folder's
    // children.
    StringBuffer treePath =
      new StringBuffer(UITree.PATH_ROOT_STRING);
    String[] pathPieces = StringUtil.split(inFilePath, "/", "");

    CachedFolderTreeNode folder =
      new CachedFolderTreeNode(
        FolderID.ROOT_FOLDER_ID.getByIDQuery().selectSummaryView());
    // load the real children from the model
    folder.retrieveChildren();

    for (int i = 0; i < pathPieces.length; i++)
    {
      String onePath = pathPieces[i];
      if (onePath.equals("")) continue;

      CachedFolderTreeNode children[] = folder.getChildren();
      for (int j = 0; j < children.length; j++)
      {
        if (children[j].getFolder().getName().equals(onePath))
        {
          folder = children[j];
          treePath.append(
            UITree.PATH_SEPARATOR_STRING + j);
        }
      }
    }

    return treePath.toString();
  }

  /**
   * Convert a folder ID to a file model path.
   * Finds the folder by ID in the database and returns its full path.
   *
   * @param in_folderID
   * @return filepath corresponding to id
   */
  public static String folderIDtoFilePath(String in_folderID)
    throws EllebexException
  {
    return
      new FolderID(in_folderID).
      getByIDQuery().
      selectSummaryView().
      getFullPathString();
  }

  /**
   * transform a filepath to a folder id.
   * handles root folder specially.
   */
  public static String filePathToFolderID(String inFilePath)
  throws EllebexException {
    // Null and "/" map to the root without a query.
    if (inFilePath == null || inFilePath.equals("/"))
      return FolderID.ROOT_FOLDER_ID.toString();

    return SingleFolderQuery.byPath(inFilePath).selectSummaryView().getID()
    .toString();
  }

  /**
   * Transform a folderID to a path into the model.  Just find all the path
   * components of the item, and display them in a flat string array.
   */
  public static String[] getFolderPathIDs(FolderID inID) throws EllebexException {
    Vector folderIDList = new Vector();
    FolderID folderID = inID;
    // The walk stops before adding the root, which is added once afterwards. After reversing, the
    // list runs root first, down to inID.
    while (!folderID.equals(FolderID.ROOT_FOLDER_ID))
    {
      folderIDList.add(folderID.toString());
      SummaryFolder folder =
        folderID.getByIDQuery().selectSummaryView();
      folderID = folder.getParentFolderID();
    }
    folderIDList.add(FolderID.ROOT_FOLDER_ID.toString());

    Collections.reverse(folderIDList);
    return (String[]) folderIDList.toArray(new String[0]);
  }

  /**
   * Transform a folderID to a path into the model.  Just find all the path
   * components of the item, and display them in a flat string array.
   */
  public static String[] getFolderPathNames(FolderID inID) throws EllebexException {
    Vector folderNameList = new Vector();
    FolderID folderID = inID;
    while (!folderID.equals(FolderID.ROOT_FOLDER_ID))
    {
      SummaryFolder folder =
        folderID.getByIDQuery().selectSummaryView();
      String folderName = folder.getName();

      // add in the folder components
      folderNameList.add(folderName);
      folderID = folder.getParentFolderID();
    }
    // For a folder "b" inside "a", the result is ["[top]", "a", "b"].
    folderNameList.add(ChangePathAction.FILE_PATH_PREFIX);

    Collections.reverse(folderNameList);
    return (String[]) folderNameList.toArray(new String[0]);
  }
}

package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.util.string.StringEscapedTokenizer;

import org.w3c.dom.Element;

/**
 * One folder entry of a plugin descriptor. The name is an absolute path such as "/a/b/c", and
 * every level of it is created if missing.
 */
public class FolderItem extends PluginItem
{
  //// CONSTANTS
  static final String ELEMENT_NAME = "folder";

  private static final String NAME_ATTR = "name";
  private static final String DESCRIPTION_ATTR = "description";

  //// ATTRIBUTES
  private String mName;
  private String mDescription;

  //// CONSTRUCTION
  private FolderItem()
  {
  }

  FolderItem(Element element)
  {
    setName(XMLUtil.getAttribute(element, NAME_ATTR));
    setDescription(XMLUtil.getAttribute(element, DESCRIPTION_ATTR));
  }

  //// ACCESSOR METHODS
  public String getName()
  {
    return mName;
  }

  private void setName(String newValue)
  {
    mName = newValue;
  }

  public String getDescription()
  {
    return mDescription;
  }

  private void setDescription(String newValue)
  {
    mDescription = newValue;
  }

  /**
   * For "/a/b/c" the tokens are a, b and c, and the paths looked up are "/a/", "/a/b/" and
   * "/a/b/c/". Only c is the leaf. The first character is dropped, so the name must start with
   * "/".
   */
  PluginMember generateFromXML(PluginImpl plugin)
    throws PersistenceManagerException, RPCException
  {
    // Parse the folder path, we ignore the leading / because we want
    // the first token to be the top-level folder, not "".
    int pathLength = mName.length();
    StringEscapedTokenizer st = new StringEscapedTokenizer(mName.substring(1, pathLength), "/", "");

    // For each token, traverse down the path of folders by name,
    // creating or updating the folders as we go.  Make sure that
    // a folder is created with this plugin as its owner.  As we
    // create folders, allocate new IDs and fill in the correct
    // parent IDs.
    FolderID parentFolderID = FolderID.ROOT_FOLDER_ID;
    SummaryFolder parentFolder = null;
    Folder folder = null;
    String totalPath = "/";
    PluginID owningPluginID = null;
    boolean interiorFolder = true;
    boolean saveFolder = false;

    // get the group id for administrators group, which becomes the
    // owner of newly created folders.
    UserDBSubsystem udb = null;
    GroupID adminGroup = null;

    try
    {
      udb = PluginDBSubsystem.getInstance().getApplication().getUserDBSubsystem();
    }
    catch ( UnsupportedSubsystemException e )
    {
      throw PluginException.unexpectedError( e );
    }

    // Newly created folders at any level are owned by the local admin group.
    adminGroup = 
      udb.getLocalUserDBAdmin().getGroupManager().getAdminGroupID();

    while (st.hasMoreTokens())
    {
      String folderName = st.nextToken();

      if (!st.hasMoreTokens())
        interiorFolder = false; // this is the folder to create/update

      totalPath += folderName + "/";

      // get parent folder and its owning plugin
      parentFolder = parentFolderID.getByIDQuery().selectSummaryView();
      owningPluginID = parentFolder.getPluginID();

      SingleFolderQuery q = SingleFolderQuery.byPath(totalPath);

      try
      {
        folder = q.select();

        // only resync the description of leaf folders
        if ( ( interiorFolder == false ) && 
             ( mDescription != null ) )
        {
          saveFolder = true;
          folder.setDescription( mDescription );
        }
      }
      catch (NoResultsFoundException e)
      {
        // An interior folder is created with no plugin owner and only under an unowned parent. The
        // leaf belongs to this plugin, and its parent must be unowned, owned by this plugin, or
        // owned by one of its dependencies.
        saveFolder = true;

        // create an interior folder if we are not leaf
        if (interiorFolder)
        {
          // an interior folder can only be created under a parent
          // that is not owned by a plugin.
          if (owningPluginID == null)
          {
            folder = new Folder(folderName, parentFolderID, null);
          }
          else
            throw PluginException.folderCreationError(
              plugin.getName(),
              plugin.getVersionNumber().getAsString(),
              mName);
        }
        // else create folder in the plugin declared by the folder entry
        else
        {
          // the parent must be unowned, owned by the declaring plugin,
          // or owned by one of its dependencies.
          if (owningPluginID == null ||
              (plugin.getID().equals(owningPluginID)) ||
              (plugin.getDependencies().contains(owningPluginID)))
          {
            // create folder owned by this plugin
            folder = new Folder(folderName, parentFolderID, plugin.getID());
          }
          else
            throw PluginException.folderCreationError(
              plugin.getName(),
              plugin.getVersionNumber().getAsString(),
              mName);
        }

        FolderAccessData data = new FolderAccessData();
        // start without any ACLs
        data.clearACLs();

        data.setOwnerID( adminGroup );
 
        folder.setFolderAccessData( data );

        if ( mDescription != null )
        {
            folder.setDescription( mDescription );
        }
      }

      // Validate that the leaf folder may be owned by this plugin.
      if ( interiorFolder == false )
      {
          validatePluginOwnership( plugin, folder.getPluginID(),
                                   "folder", folder.getName() );
      }


      // save new or changed folders
      if (saveFolder)
      {
        folder.save();
      }

      // make parent of next level folder
      parentFolderID = folder.getID();
    }

    plugin.addFolder(folder.getID());

    return folder;
  }

  String getObjectType()
  {
    return PersistenceManager.getObjectName(FolderImplTable.DEFAULT.getJavaClass())
        .toString();
  }

  String getObjectIdentifier()
  {
    return mName;
  }
}

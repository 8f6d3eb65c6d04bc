package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.migrate.EntityMigrator;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderImplTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderToFolderLinkTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.MultiFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringEscapedTokenizer;

import java.util.HashMap;

/**
 * Makes sure that every folder path has all of its ancestor folders.
 * <p>
 * Consider the following situation with folders:  A folder
 * "/my/folder/s1" exists, but its ancestor folders "/my" and
 * "/my/folder" do not.  Likewise for "/my/folder/s2", "/my/folder/s3",
 * etc.  During the migration the missing ancestor folders are created
 * and every existing folder is attached to its parent, giving the
 * following structure:
 * </p>
 * <pre>
 * /
 * -my
 *  -folder
 *   -s1
 *   -s2
 *   -s3
 *   <etc>
 * </pre>
 * <p>
 * This then allows the admin to set up security on the top level folders
 * without having to individually apply security to each folder.
 * </p>
 */
public class FolderMigrator implements EntityMigrator
{

  /**
   * @see com.ellebex.rolloutexpress.migrate.EntityMigrator#migrate()
   */
  public int migrate()
    throws PersistenceManagerException
  {
    // create a select query.
    MultiFolderQuery theMFQ = MultiFolderQuery.all();

    // now execute the query.
    SummaryFolder[] theQueriedFolders = null;

    try
    {
      theQueriedFolders = theMFQ.selectSummaryView();
    }
    catch (RPCException e)
    {
      // Wrapping the RPC failure lets migrate() declare only PersistenceManagerException.
      throw new PersistenceManagerException(e);
    }

    return doErrorTabulationPhase(theQueriedFolders);
  }


  /**
   * First maps the full path string of every queried folder to its
   * summary folder object.  This hashmap tells us which folders already
   * exist.  Then, for each folder, walks its path from the root, creating
   * missing folders and attaching existing ones to their parent.
   *
   * @return the number of errors encountered
   */
  private int doErrorTabulationPhase(SummaryFolder [] inQueriedFolders)
  {
    // Keys are the stored full path strings. Later lookups use keys of the form "/a/b/", so a
    // folder counts as pre-existing only if its stored path has both the leading and the trailing
    // slash.
    HashMap thePreExistingFolderHash = new HashMap();

    for (int i=0;i<inQueriedFolders.length;i++)
    {
      SummaryFolder theFolder = inQueriedFolders[i];

      thePreExistingFolderHash.put(theFolder.getFullPathString(),theFolder);
    }

    // this mapping maps full path strings to their respective materialized
    // folders.
    HashMap theSavedFolderHash = new HashMap();
    int theNumErrs = 0;

    for (int i=0;i<inQueriedFolders.length;i++)
    {
      SummaryFolder theFolder = inQueriedFolders[i];

      // skip the root folder, it's always OK.
      if (theFolder.getID().equals(FolderID.ROOT_FOLDER_ID))
      {
        continue;
      }

      String theFullPath = theFolder.getFullPathString();

      // Stripping the outer slashes leaves only the inner separators to split on. For example,
      // "/my/folder/s1/" becomes "my/folder/s1".
      if (theFullPath.startsWith("/"))
      {
        theFullPath = theFullPath.substring(1,theFullPath.length());
      }
      if (theFullPath.endsWith("/"))
      {
        theFullPath = theFullPath.substring(0,theFullPath.length()-1);
      }


      // loop over the full path string and see if all the lesser order
      // folders exist.  If they do not, then create them.
      StringEscapedTokenizer theTokenizer = new StringEscapedTokenizer(
        theFullPath,"/","");

      // For tokens my, folder and s1, the walk builds "/my/", then "/my/folder/", then
      // "/my/folder/s1/".
      String theCurFullPath = "/";
      FolderID theCurParentID = FolderID.ROOT_FOLDER_ID;

      while (theTokenizer.hasMoreTokens())
      {
        String theCurDir = theTokenizer.nextToken();
        // append the next directory and a trailing slash
        theCurFullPath = theCurFullPath + theCurDir + "/";

        // A shared ancestor such as "/my/" is handled once for s1 and reused for s2 and s3.
        SummaryFolder theSavedFolder =
          (SummaryFolder) theSavedFolderHash.get(theCurFullPath);

        if (theSavedFolder == null)
        {
          // then check to see if a folder currently exists at this path.
          SummaryFolder thePreExistingFolder =
            (SummaryFolder) thePreExistingFolderHash.get(theCurFullPath);

          if (thePreExistingFolder == null)
          {
            // then create it.
            Folder theNewFolder = null;

            try
            {
              // The new folder hangs under the folder resolved in the previous step, or under the
              // root for the first token.
              theNewFolder = new Folder(theCurDir,theCurParentID,null);
              theNewFolder.save();

              theSavedFolder = theNewFolder;
            }
            catch (RPCException e)
            {
              if (Logger.isErrorEnabled(this))
              {
                Logger.error("Unable to create new folder " + theCurFullPath,
                             e,this);
              }
              theNumErrs ++;
              // The deeper segments need this folder's ID as their parent, so the rest of this
              // path is abandoned. Nothing is cached for it, so later folders with the same
              // ancestor try again.
              break;
            }
            catch (PersistenceManagerException e)
            {
              if (Logger.isErrorEnabled(this))
              {
                Logger.error("Unable to create new folder " + theCurFullPath,
                             e,this);
              }
              theNumErrs ++;
              break;
            }
          }
          else
          {
            // it already exists, so set its parent and name with sql,
            // then add links from each of the new parent's ancestors
            // and the new parent itself to the folder.

            try
            {
              FolderImplTable t = FolderImplTable.DEFAULT;

              // The row is matched by full path, and its parent and name are rewritten to match
              // the walked path. This also applies to the folder's own final segment.
              QueryBuilder.execute(QueryBuilder.update(
                t,
                QueryBuilder.uList(
                  QueryBuilder.set(t.ParentFolderID,theCurParentID),
                  QueryBuilder.set(t.Name,theCurDir)),
                QueryBuilder.where(
                  QueryBuilder.equals(t.FullPathString,theCurFullPath))));

              // These are the links whose child is the new parent, so their parents are the new
              // parent's ancestors.
              Link[] theNewParentLinks =
                FolderToFolderLinkTable.DEFAULT.getByChildIDs(
                  new ObjectID[]{theCurParentID});

              // A null result counts as no ancestors, which leaves only the parent itself.
              int theNumNewParents = theNewParentLinks == null?0:
                theNewParentLinks.length;

              // The extra slot holds the direct parent last. For example, two ancestor links give
              // three IDs.
              ObjectID[] theParentIDs = new FolderID[theNumNewParents+1];
              for (int theLinkIdx=0;theLinkIdx < theNumNewParents;theLinkIdx++)
              {
                theParentIDs[theLinkIdx] =
                  theNewParentLinks[theLinkIdx].getParentObjectID();
              }

              theParentIDs[theNumNewParents] = theCurParentID;

              FolderToFolderLinkTable.DEFAULT.addLinks(theParentIDs,
                thePreExistingFolder.getID());

              theSavedFolder = thePreExistingFolder;
            }
            catch (PersistenceManagerException e)
            {
              if (Logger.isErrorEnabled(this))
              {
                Logger.error("Unable to modify existing folder " +
                             theCurFullPath,e,this);
              }
              theNumErrs ++;
              break;
            }
          }

          // A folder is cached only after it was created or updated successfully.
          theSavedFolderHash.put(theCurFullPath,theSavedFolder);
        }

        // it exists now, set theCurParent to it for the next go round.
        theCurParentID = theSavedFolder.getID();
      }
    }

    // Each path that failed adds exactly one to this count.
    return theNumErrs;
  }
}

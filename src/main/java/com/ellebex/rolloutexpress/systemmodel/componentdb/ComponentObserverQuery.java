package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRef;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

import java.util.ArrayList;

/**
 * The static-singleton implementation of MultiCompObserverQuery, to facilitate
 * storing, retrieving, and removing observers of Components based on their
 * names and paths.
 */
class ComponentObserverQuery implements MultiCompObserverQuery
{
   private static ComponentObserverQuery sInstance = null;
   
   private ComponentObserverQuery()
   {
      // private -- use singleton method getInstance
   }
   
   /**
    * Method to access the singleton instance of ComponentObserverQuery.
    * @return The singleton instance you're looking for
    */
   static public ComponentObserverQuery getInstance()
   {
      // Created on the first call; every later call returns that same instance.
      if (sInstance == null)
      {
         sInstance = new ComponentObserverQuery();
      }
      return sInstance;
   }
   
   /**
    * @see MultiCompObserverQuery#selectCompObservers(String, SummaryFolder)
    */
   public ComponentObserver[] selectCompObservers(String name,
                                                  SummaryFolder path)
      throws PersistenceManagerException
   {
      try
      {
         // First lookup ComponentRefs in the persistence layer that match the
         // supplied name and path.
         String pathStr = path.getFullPathString();
         // Matches on the folder's full path string, not its ID, so the table is queried by name
         // plus path text.
         NameRef[] nrs =
            ComponentToComponentNameRefTable.DEFAULT.getByChildNameAndPath(name,
                                                                           pathStr);
         
         // build a set of ID's for those ComponentRef's
         ComponentIDSet id = new ComponentIDSet();
         NameRef.parentIDSet(nrs, id);
         
         // query all the referring components at once using those ID's
         Component[] comps = id.getByIDsQuery().select();
         
         // build up list of the ComponentImpls of all Components and return
         // them as an array.
         ArrayList al = new ArrayList();
         for(int i = 0; i < comps.length; i++)
         {
            // Each element must be a ComponentImpl, or the typed toArray below throws
            // ArrayStoreException.
            al.add(comps[i].getComponent());
         }
         // The typed zero-length array makes toArray return a ComponentImpl[], so the cast cannot
         // fail.
         return (ComponentImpl[]) al.toArray(new ComponentImpl[0]);
      }
      catch (RPCException ex)
      {
         // RPC failures are wrapped so that callers only handle the declared
         // PersistenceManagerException.
         throw new PersistenceManagerException(ex);
      }
   }
   
   /**
    * @see MultiCompObserverQuery#updateCompRefTable(String, FolderID, String, SummaryFolder)
    *
    * Delegates the update of the name refs to the table.
    */
   public void updateCompRefTable(String oldName, FolderID oldPath,
                                  String newName, SummaryFolder newPath)
      throws PersistenceManagerException
   {
      // The old path is given by folder ID and the new one as a folder view; both are passed on
      // unchanged.
      ComponentToComponentNameRefTable.DEFAULT.updateNameRefs(oldName, oldPath,
                                                              newName, newPath);
   }
   
}

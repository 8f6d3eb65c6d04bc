/*
 * Finds which execution plans refer, by name and folder path, to a component or to another plan,
 * and rewrites those name references after a rename. Both select methods run the same three steps
 * against one of two name-reference tables. They fetch the reference rows that match the child's
 * name and full path string, turn the rows' parent IDs into an ID set, and load those plans. The
 * plans come back as ExecutionPlanImpl, which serves as both component observer and plan observer.
 * The two update methods pass a rename straight to the matching table, and getInstance hands out
 * one shared instance.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentObserver;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiCompObserverQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

import java.util.ArrayList;

/**
 * Given an old name and path of a changing plan or a componet,
 * determines all the observers of the change.
 *
 */
class ExecutionPlanObserverQuery
   implements MultiCompObserverQuery,
              MultiPlanObserverQuery
{
   /**
    * Created on the first getInstance call and kept for the life of the class.
    */
   private static ExecutionPlanObserverQuery sInstance = null;

   private ExecutionPlanObserverQuery() {
      //single instance
   }

   public static ExecutionPlanObserverQuery getInstance() {
      if (sInstance == null)
         sInstance = new ExecutionPlanObserverQuery();
      return sInstance;
   }

   /**
    * @inheritDoc
    */
   public ComponentObserver[] selectCompObservers(String inName,
                                                 SummaryFolder inPath)
      throws PersistenceManagerException {

      try {
         // The lookup matches the folder by its full path string, not by its ID.
         String pathStr = inPath.getFullPathString();
         NameRef[] nrs =
               ExecutionPlanToComponentNameRefTable.DEFAULT.getByChildNameAndPath(inName, pathStr);
         ExecutionPlanIDSet id = new ExecutionPlanIDSet();
         // Fills the set with the parent plan IDs of the matched rows, and that set then drives a
         // single select by ID.
         NameRef.parentIDSet(nrs, id);
         ExecutionPlan[] plans = id.getByIDsQuery().select();
         ArrayList al = new ArrayList();
         for (int i = 0; i < plans.length; i++) {
            // getPlan gives the ExecutionPlanImpl behind each query result, which the array cast
            // below relies on.
            al.add(plans[i].getPlan());
         }
         return (ExecutionPlanImpl[]) al.toArray(new ExecutionPlanImpl[0]);
      } catch (RPCException e) {
         // RPC failures from the lookup or the select are rewrapped so callers only see the
         // declared persistence exception.
         throw new PersistenceManagerException(e);
      }
   }

   /**
    * @inheritDoc
    */
   public ExecutionPlanObserver[] selectPlanObservers(String inName,
                                                     SummaryFolder inPath)
      throws PersistenceManagerException {

      try {
         String pathStr = inPath.getFullPathString();
         // Same steps as selectCompObservers, but against the plan-to-plan reference table.
         NameRef[] nrs =
               ExecutionPlanToExecutionPlanNameRefTable.DEFAULT.getByChildNameAndPath(inName, pathStr);
         ExecutionPlanIDSet id = new ExecutionPlanIDSet();
         NameRef.parentIDSet(nrs, id);
         ExecutionPlan[] plans = id.getByIDsQuery().select();
         ArrayList al = new ArrayList();
         for (int i = 0; i < plans.length; i++) {
            al.add(plans[i].getPlan());
         }
         return (ExecutionPlanImpl[]) al.toArray(new ExecutionPlanImpl[0]);
      } catch (RPCException e) {
         throw new PersistenceManagerException(e);
      }
   }

   /**
    * Rewrites the rows that still name the old child and old folder ID so they carry the new name
    * and folder.
    */
   public void updateCompRefTable(String inOldName, FolderID inOldPathID,
                                  String inNewName, SummaryFolder inNewFolder)
      throws PersistenceManagerException {
      ExecutionPlanToComponentNameRefTable.DEFAULT.
         updateNameRefs(inOldName, inOldPathID, inNewName, inNewFolder);
   }

   public void updatePlanRefTable(String inOldName, FolderID inOldPathID,
                                  String inNewName, SummaryFolder inNewFolder)
      throws PersistenceManagerException {
      ExecutionPlanToExecutionPlanNameRefTable.DEFAULT.
         updateNameRefs(inOldName, inOldPathID, inNewName, inNewFolder);
   }
}

package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

/**
 * Query interface to manipulate the execution plan reference table.
 */
public interface MultiPlanObserverQuery {
    /**
     * @return list of plan references for the given plan
     * @param planName name of the plan in question
     * @param subFolder requested sub folder (folder holding this plan)
     */
    public ExecutionPlanObserver[] selectPlanObservers(String planName,SummaryFolder subFolder) throws PersistenceManagerException;

    /**
     * Updates the plan reference table for the given plan.
     * @param planName existing plan name of the plan in question
     * @param subFolderID existing plan's sub folder identifier
     * @param newPlanName new plan name
     * @param newFolder new plan's sub folder
     */
    public void updatePlanRefTable(String planName,FolderID subFolderID,String newPlanName,SummaryFolder newFolder) throws PersistenceManagerException ;
}

/*
 * Typed object ID for TargetStatus records: it builds the queries that load a status either by
 * this ID or by a task-and-target pair, and wraps itself in a TargetStatusIDSet so the persistence
 * layer can resolve it in bulk. The nested factory turns stored ID strings into instances of this
 * class.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.SingleTargetStatusQuery;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 *
 *  Class that provides access to automaticly generated ID's for
 *  instances of TargetStatus.
 *
 */

public class TargetStatusID extends ObjectID {

	public static class IDFactory extends ObjectIDFactory {
		public ObjectID newInstance(String id){
			// Lets the shared ID factory machinery produce a TargetStatusID, not a plain ObjectID,
			// from a stored string.
			return new TargetStatusID(id);
		}

		public TargetStatusID generateTargetStatusID(){
			return (TargetStatusID) generateObjectID();
		}
	} 
		
    private TargetStatusID(){
    }

    public TargetStatusID(String ID){
        super(ID);
    }
    
    public SingleTargetStatusQuery getByIDQuery(){
        return new SingleTargetStatusQuery(this);
    }
    
    public static SingleTargetStatusQuery getByTaskAndTarget(TaskID inTaskID,
    				                                         TargetID inTargetID){
        // Finds a status by its task and target pair instead of by ID, so no TargetStatusID is
        // needed to look one up.
        return new SingleTargetStatusQuery(inTaskID,inTargetID);
    }                                         

    public void findDependentObjects(DeleteSessionContext inContext,
                         DeleteSessionDependentContainer inDependentContainer,
                         DeleteSessionDependentContainer inPostDependentContainer)
                         throws PersistenceManagerException {

        //no foreign keys to check
    }

    //
    // Internal Methods
    //

    protected IDResolvingTypedSet getIDResolvingTypedSet()
    throws PersistenceManagerException {
        TargetStatusIDSet idset = new TargetStatusIDSet();
        // A one-element set whose resolveIDs turns this single ID into a MultiTargetStatusQuery by
        // ID.
        idset.add(this);
        return idset;
    }
}

package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.query.MultiEventQuery;
import com.ellebex.rolloutexpress.executor.query.MultiExecNativeOutputQuery;
import com.ellebex.rolloutexpress.executor.query.SingleStepInfoQuery;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * StepID is the primary key for step objects.
 */
public class StepID extends ObjectID {
	
	/**
	 * For the persistence and RPC layers; application code builds IDs from a string or with
	 * generateStepID().
	 */
	private StepID() {}

	public StepID(String inID) {
		super(inID);
	}
	
	/**
	 * Generates a new StepID object with a unique ID string.
	 *
	 * @return a new StepID with a unique ID string
	 */
	public static StepID generateStepID() {
		// The cast relies on idFactory producing StepID instances through
		// StepIDFactory.newInstance.
		return (StepID) idFactory.generateObjectID();
	}
	
	public SingleStepInfoQuery getByIDQuery() {
		return SingleStepInfoQuery.byID(this);
	}

	private static StepIDFactory idFactory = new StepIDFactory();
	
	public static class StepIDFactory extends ObjectIDFactory {
		protected ObjectID newInstance(String inID) {
			return new StepID(inID);	
		}
	}
	
	public void findDependentObjects
		(DeleteSessionContext inContext,
		 DeleteSessionDependentContainer inDependentContainer,
		 DeleteSessionDependentContainer inPostDependentContainer)
		throws PersistenceManagerException 
	{
		// Native output and events belong to this step and are added as dependents, so they are
		// deleted along with it.
		try {
			//native output and events of this step are deleted with it
			inDependentContainer.addAllDependentObjects(
				MultiExecNativeOutputQuery.byStepID(this).selectObjects());
			inDependentContainer.addAllDependentObjects(
				MultiEventQuery.byStepID(this).selectObjects());
		}
		catch (RPCException rpce) {
			// Query failures are reported as PersistenceManagerException, the only checked
			// exception this method declares.
			throw new PersistenceManagerException(rpce);
		}
		//no out-going dependencies
	}
	
	protected IDResolvingTypedSet getIDResolvingTypedSet()
		throws PersistenceManagerException
	{
		// A one-element set, so this ID resolves through the same path as a multi-ID set.
		StepIDSet idset = new StepIDSet();
		idset.add(this);
		return idset;
	}
}

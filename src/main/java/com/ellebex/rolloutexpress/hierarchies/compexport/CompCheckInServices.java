package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * APIs used for managing CompCheckIns.
 *
 */
public interface CompCheckInServices extends RPCInterface {
	/**
	 * Returns a reference to the CompCheckInServices.
	 */
	public static final CompCheckInServices		INSTANCE =
			CompCheckInManager.getInstance ();

	////////////////////////////////////////////////////////////////
	// Info methods
	////////////////////////////////////////////////////////////////

	/**
	 * Returns an array of CompCheckInInfo objects, containing information
	 * about all recent check-in processes.
	 *
	 * @throws	RPCException
	 */
	public CompCheckInInfo[] getRecentCheckIns()
		throws RPCException;

	/**
	 * Attempts to get CompCheckInInfo objects containing information about
	 * the speficied CompCheckIn IDs.
	 *
	 * @param	ids Array of CompCheckInIDs of which to obtain information.
	 *
	 * @throws	RPCException
	 */
	public CompCheckInInfo[] getRecentCheckIns(CompCheckInID [] ids)
		throws RPCException;
		
	 /**
     	 * Gets the current status for a given check-in process.
     	 *
     	 * @param    id - the check-in process.
     	 *
     	 * @return the status of the check-in process.
     	 */
	public CompStatus getStatus(CompCheckInID id) 
            throws RPCException;
    
        /**
         * Fetches details of the check-in process.
         *
         * @param   id The CompCheckInID ID of the check-in for which
         * information should be obtained.
         *
         * @throws  CompCheckInException
         */
		public CompCheckInInfo getCompCheckInInfo (CompCheckInID id)
        	throws CompCheckInException, RPCException;
	
	/**
         * Returns an array of CompCheckInInfo objects, containing information
         * about all the selected check-in processes.
         *
         * @param   ids Array of CompCheckInIDs for which information should be
         * obtained.
         */
	public CompCheckInInfo[] getCompCheckInInfo (CompCheckInID[] ids)
		throws RPCException;

    ////////////////////////////////////////////////////////////////
    // Cancellation methods
    ////////////////////////////////////////////////////////////////

    /**
     * Stops a running check-in process that started the specified job.
     *
     * @param   id CompCheckInID of the check-in to stop.
     *
     * @throws  PersistenceManagerException
	 */
    public CompCheckInInfo cancel (CompCheckInID id)
        throws CompCheckInException, PersistenceManagerException, RPCException;

    /**
     * Stops running check-in processes that started the specified jobs.
     *
     * @param   ids Array of CompCheckInID with CheckInJobInfos tied to them.
	 */
    public CompCheckInInfo [] cancel (CompCheckInID [] ids)
        throws RPCException;
}

package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.difference.Difference;
import com.ellebex.rolloutexpress.difference.DifferenceID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * Remote interface for saving and reading difference settings and difference results. Every call
 * can fail with RPCException because it crosses the RPC layer; storage problems surface as
 * DifferenceDBException. Saving creates a new object version and returns its ID. The lookup by
 * settings ID and the single difference lookup return null when nothing matches. The "all" lookups
 * return an empty array instead. Batch lookups take an array of IDs and return the matching
 * results.
 */
public interface DifferenceDBInterface extends RPCInterface {
  /**
   * Save the given difference settings.  This will create an object version.
   *
   * @param inDiffSettings Difference Settings to be saved in the system.
   * @return The ID of the created difference settings.
   * @throws RPCException The remote call failed.
   * @throws DifferenceDBException An error occurred while creating the object.
   */   
  public DifferenceSettingsID saveDifferenceSettings(DifferenceSettings inDiffSettings) 
    throws RPCException, DifferenceDBException;

  /**
   * Retrieve the current difference settings by the given ID.
   *    
   * @param inDifferenceSettingsID the unique ID of the difference settings to retrieve.
   * @return DifferenceSettings the found Difference settings, null if not found.
   * @throws RPCException
   * @throws DifferenceDBException
   */
  public DifferenceSettings getDifferenceSettings(DifferenceSettingsID inDifferenceSettingsID) 
    throws RPCException, DifferenceDBException;

  /**
   * Find a difference setting by its name
   * @param inDifferenceSettingsName unique name of the difference settings.
   * @return DifferenceSettings
   * @throws RPCException
   * @throws DifferenceDBException
   */
  public DifferenceSettings getDifferenceSettings(String inDifferenceSettingsName) 
    throws RPCException, DifferenceDBException;
   
  /**
   * @return the IDs for all of the difference settings in the system.
   * Can be empty if none found.
   * @throws RPCException
   * @throws DifferenceDBException
   */
  public DifferenceSettingsID[] getAllDifferenceSettingsIDs()
    throws RPCException, DifferenceDBException;
   
  /**
   * @return the Difference Settings for all of the difference settings in the system.
   * Can be empty if none found.
   * @throws RPCException
   * @throws DifferenceDBException
   */
  public DifferenceSettings[] getAllDifferenceSettings()
    throws RPCException, DifferenceDBException;
   
  /**
   * Fetch the given difference results.
   *
   * @param differenceID the unique ID of the desired results.
   * @return the difference results with the given id, or null if not found..
   */
  public Difference getDifference(DifferenceID differenceID)
    throws RPCException, DifferenceDBException;
   
  /**
   * Fetch the given difference results.
   *
   * @param differenceIDs the unique IDs of the desired results.
   * @return the list of difference results requested.
   */
  public Difference[] getDifferences(DifferenceID[] differenceIDs)
    throws RPCException, DifferenceDBException;
}

package com.ellebex.rolloutexpress.command.stickydata;

import com.ellebex.rolloutexpress.SubsystemID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * Each call acts on the table of one subsystem, which is created empty if it does not exist yet.
 */
public interface StickyInterface extends RPCInterface
{
   //////
   ////// METHODS
   //////

   /**
    * Removes everything from the bag.
    * @param subsysID The subsystem ID.
    * @param bagID The bag ID.
    */
   public void removeInsideBag(SubsystemID subsysID, BagID bagID) throws RPCException;

   /**
    * Removes everything from the table except the contents of the
    * given bags.
    * @param subsysID The subsystem ID.
    * @param keeperBags The bags whose contents are kept.
    */
   public void removeOutsideBags(SubsystemID subsysID, BagID[] keeperBags) throws RPCException;

} // end of interface
// ----------------------------------------------------------------------------

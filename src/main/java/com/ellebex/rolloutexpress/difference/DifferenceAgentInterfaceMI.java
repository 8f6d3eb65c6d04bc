/*
 * Declares one RPC call that diffs a snapshot along an MIDifferencePath into the state item named
 * by oStateID.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

interface DifferenceAgentInterfaceMI extends RPCInterface {

    public void diffSnapshot(ItemID oStateID, MIDifferencePath iPath)
        throws RPCException, DifferenceException;

}

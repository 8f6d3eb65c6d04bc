/*
 * Declares the RPC calls that create an agent-side state item for a task bag, settings and job,
 * and delete it again by the ItemID that createState returns.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

interface DifferenceAgentInterface extends RPCInterface {

    /**
     * The returned ItemID is the same type that deleteState and the oStateID parameters of the
     * other agent interfaces take.
     */
    public ItemID createState(BagID taskBag, DifferenceSettings outSettings, DifferenceJobID inJobID) throws RPCException, DifferenceException;

    public void deleteState(ItemID id) throws RPCException;

}

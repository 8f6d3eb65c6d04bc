/*
 * Declares RPC operations that work along an IIDifferencePath. They test whether the path's end
 * matches a state item, extend the path by a name, and diff either one source/target file pair or
 * a batch of files into the state item named by oStateID.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

interface DifferenceAgentInterfaceII extends RPCInterface {

    public boolean matchImpreciseEnd(ItemID oStateID, IIDifferencePath iPath)
        throws RPCException, DifferenceException;

    /**
     * Declared to return DifferencePath, not IIDifferencePath, so callers get the more general
     * type back.
     */
    public DifferencePath extend(IIDifferencePath iPath, String name)
        throws RPCException, DifferenceException;

    public void diffSingleFile(ItemID oStateID, FileSpec source, FileSpec target, IIDifferencePath iPath)
        throws RPCException, DifferenceException;

    public void diffBatch(ItemID oStateID, IIDifferencePath iPath, FileSpec[] files)
        throws RPCException, DifferenceException;

}

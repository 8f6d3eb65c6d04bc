/*
 * Lists the hosts that belong to a host set, either all of them or only the visible ones.
 * execute() wraps the ID and the showHidden flag in an ExecMSTransaction and passes it to
 * transactRPC. The transaction's executeMS() runs the ID's all-hosts query with a visibility
 * filter and wraps the selected hosts in a HostArrayContext. execute() then unwraps that array
 * into the result. setID must come before execute(), while showHidden is optional and defaults to
 * false.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Lists all hosts contained in the target host set.
 *
 */
public class HostSetExpand extends SessionBase {

    /**
     * Help metadata with a required ID and an optional showHidden flag, plus a result entry.
     */
    protected static class HostSetExpandHelp extends SessionBase.SessionBaseHelp {

        private static final String COMMAND_PREFIX = "KEY:ui.hdb.hs.le";

        private static final String MSG_ID_DESC =
            "KEY:ui.hdb.hs.le.ID_DESC";
        private static final String MSG_SHOWHIDDEN_DESC =
            "KEY:ui.hdb.hs.le.SHOWHIDDEN_DESC";
        private static final String MSG_RESULT_DESC =
            "KEY:ui.hdb.hs.le.RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
            "KEY:ui.hdb.hs.le.COMMAND_DESC";

        /**
         * Appends to the inherited argument vector, so the parent's entries come first, then ID,
         * then showHidden.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(
                new CommandHelpBase.RequiredArgInfo(
                    "ID",
                    MSG_ID_DESC));
            map.addElement(
                new CommandHelpBase.OptionalArgInfo(
                    "showHidden",
                    MSG_SHOWHIDDEN_DESC,
                    "sh"));
            return map;
        }

        protected ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo(
                "result",
                MSG_RESULT_DESC);
        }

        HostSetExpandHelp() {
            super(
                HostSetExpand.class,
                MSG_COMMAND_DESC);
        }

        /**
         * A protected constructor that lets a subclass reuse this argument and result layout under
         * its own command class and description key.
         */
        protected HostSetExpandHelp(Class helpclass, String msgCmdDesc) {
            super(helpclass, msgCmdDesc);
        }
    }

    /********************************************************************************
     *
     * Member vars
     *
     ********************************************************************************/

    private HostSetID mID;

    /**
     * Defaults to false, so unless a caller opts in, the query keeps only VISIBLE hosts.
     */
    private boolean mShowHidden = false;

    /**
     * Null until execute() finishes. Afterwards it holds the array from the HostArrayContext
     * returned through transactRPC.
     */
    private Host[] mResult;

    /**
     * Static help shared by all instances.
     */
    static private CommandHelp sHelp = new HostSetExpandHelp();

    //---------------------------------------------

    /**
     * Sets the HostSet id that represents the HostSet
     * expanding.
     *
     * @parameter ID the HostSetID
     *
     */
    public void setID(HostSetID ID) {
        mID = ID;
    }

    /**
     * Returns the HostSet ID
     *
     * @return the HostSetID
     *
     */
    public HostSetID getID() {
        return mID;
    }

    //---------------------------------------------

    /**
     * Sets whether the result should contain hidden hosts.
     * Defaulted to false so that hidden hosts are not shown.
     *
     * @param showHidden true if hidden hosts should be in
     * the final expanded HostSet.
     *
     */
    public void setShowHidden(boolean showHidden) {
        // Only the value held when execute() runs matters, because execute() copies it into the
        // transaction at that point.
        mShowHidden = showHidden;
    }

    /**
     * Gets whether the result should contain hidden hosts.
     *
     * @return true if hidden hosts should be in the final expanded
     * HostSet.
     *
     */
    public boolean getShowHidden() {
        return mShowHidden;
    }

    //---------------------------------------------

    protected void setResult(Host[] result) {
        mResult = result;
    }

    public Host[] getResult() {
        return mResult;
    }

    //---------------------------------------------

    public CommandHelp getHelp() {
        return sHelp;
    }

    //---------------------------------------------

    public void execute() throws Exception {
        // The ID and flag are copied into the transaction object, so it carries its own inputs.
        // The cast relies on the returned context being the HostArrayContext that executeMS()
        // builds.
        HostArrayContext result = (HostArrayContext)
            transactRPC(new ExecMSTransaction(getID(), getShowHidden()));
        // The result is set only after transactRPC returns. An exception from the transaction
        // leaves mResult as it was.
        setResult(result.getValue());
    }

    //---------------------------------------------

    static private class ExecMSTransaction extends RPCTransaction {

        /**
         * Copies of the command's inputs, read in executeMS().
         */
        HostSetID mID;
        boolean mShowHidden;

        private ExecMSTransaction() {
        }

        /**
         * Captures the inputs taken by executeMS(). The false argument is passed unchanged to the
         * RPCTransaction constructor.
         */
        ExecMSTransaction(HostSetID id, boolean showHidden) {
            super(false);
            mID = id;
            mShowHidden = showHidden;
        }

        /**
         * Builds the host list and narrows failures. Any RPCException from the query is rethrown
         * as a PersistenceManagerException, so callers only need to handle the declared type.
         */
        public PersistContext executeMS()
            throws PersistenceManagerException {
            try {
                // Asks the ID for a query covering every host in the set, before any visibility
                // narrowing.
                MultiHostQuery q = mID.getAllHostsQuery();
                // With mShowHidden true the filter is null, so no visibility restriction is set.
                // With false, only VISIBLE hosts are kept.
                q.setVisibilityFilter(mShowHidden ? null : Visibility.VISIBLE);
                // Wraps the selected Host array in a HostArrayContext, which is the type execute()
                // casts the transaction result to.
                return new HostArrayContext(q.select());
            } catch (RPCException e) {
                // Keeps the original RPCException as the cause, so the underlying failure is not
                // lost.
                throw new PersistenceManagerException(e);
            }
        }
    }

}

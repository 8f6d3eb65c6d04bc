package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Expand a HostSearch
 */
public class HostSearchExpand extends SessionBase {
    /**
     * Null until setID is called; the transaction dereferences it without a check.
     */
    private HostSearchID       mID;
    private boolean            mShowHidden = false;
    private Host[]             mResult;
    private static CommandHelp sHelp = new HostSearchExpandHelp();

    /**
     * Update the ID of the HDB that we want to expand.
     *
     * @param  ID the ID of the object to expand
     */
    public void setID(HostSearchID ID) {
        mID = ID;
    }

    /**
     * Return the ID of the HDB we want to expand.
     *
     * @return  the ID of the object to expand
     */
    public HostSearchID getID() {
        return mID;
    }

    /**
     * Set value for hidden filter.
     *
     * @param  showHidden value for hidden filter
     */
    public void setShowHidden(boolean showHidden) {
        mShowHidden = showHidden;
    }
        
    /**
     * Get value for hidden filter.
     * @return value for hidden filter
     */
    public boolean getShowHidden() {
        return mShowHidden;
    }

    /**
     * Update the result.
     *
     * @param  result result
     */
    protected void setResult(Host[] result) {
        mResult = result;
    }

    /**
     * Return the result.
     *
     * @return  result
     */
    public Host[] getResult() {
        return mResult;
    }

    /**
     * Get the command's {@link CommandHelp}.
     *
     * @return  help
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Executes the command, throws exceptions
     *
     * @exception Exception If problem during execution
     */
    public void execute() throws Exception {
        // The query runs inside transactRPC; the returned context is cast to HostArrayContext,
        // which matches the type executeMS builds.
        HostArrayContext result = (HostArrayContext)
            transactRPC(new ExecMSTransaction(getID(), getShowHidden()));
        // The result is replaced only after the transaction returns.
        setResult(result.getValue());
    }

    private static class ExecMSTransaction extends RPCTransaction {
        HostSearchID mID;
        boolean      mShowHidden;
            
        private ExecMSTransaction() {
        }
            
        ExecMSTransaction(HostSearchID id, boolean showHidden) {
            super(false);
            mID = id;
            mShowHidden = showHidden;
        }

        /**
         * RPCException is wrapped because this method may throw only PersistenceManagerException.
         */
        public PersistContext executeMS() throws PersistenceManagerException {
            try {
                MultiHostQuery q = mID.getAllHostsQuery();
                // Same visibility rule as the other commands: null includes hidden hosts,
                // otherwise only VISIBLE hosts are returned.
                q.setVisibilityFilter(mShowHidden ? null : Visibility.VISIBLE);
                return new HostArrayContext(q.select());
            } catch (RPCException e) {
                throw new PersistenceManagerException(e);
            }
        }
    }

    protected static class HostSearchExpandHelp extends SessionBase.SessionBaseHelp {
        private static final String COMMAND_PREFIX 
            = "KEY:ui.hdb.hr.le"; /*L10N*/
        private static final String MSG_COMMAND_DESC   
            = "KEY:ui.hdb.hr.le.COMMAND_DESC"; /*L10N*/
        private static final String MSG_ID_DESC     
            = "KEY:ui.hdb.hr.le.ID_DESC" /*L10N*/;
        private static final String MSG_SHOWHIDDEN_DESC 
            = "KEY:ui.hdb.hr.le.SHOWHIDDEN_DESC"; /*L10N*/
        private static final String MSG_RESULT_DESC  
            = "KEY:ui.hdb.hr.le.RESULT_DESC"; /*L10N*/

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // "ID" is required; "showHidden" defaults to false, hiding hidden hosts.
            map.addElement(new RequiredArgInfo("ID", MSG_ID_DESC)); /*L10N*/
            map.addElement(new OptionalArgInfo("showHidden",
                                                MSG_SHOWHIDDEN_DESC,
                                                "sh") /*L10N*/);
            return map;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC); /*L10N*/
        }

        HostSearchExpandHelp() {
            super(HostSearchExpand.class, MSG_COMMAND_DESC /*L10N*/);
        }
    }
}

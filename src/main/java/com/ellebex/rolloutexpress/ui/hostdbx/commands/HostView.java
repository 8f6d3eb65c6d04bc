package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Returns a Host by ID.
 */
public class HostView extends SessionBase {

    /**
     * A single help object is shared by all HostView commands and created when the class loads.
     */
    private static CommandHelp sHelp = new HostViewHelp();
    
    /**
     * ID to view
     */
    private HostID      mID;        
    
    /**
     * Host result
     */
    private Host        mResult;    

    /**
     * Returns the ID associated with this command.
     * 
     * @return HostID
     */
    public HostID getID() {
        return (mID);
    }

    /**
     * Sets the ID associated with this command.
     * 
     * @param ID
     */
    public void setID(HostID ID) {
        mID = ID;
    }

    /**
     * Sets the Host result returned by this command.
     * 
     * @param result
     */
    protected void setResult(Host result) {
        mResult = result;
    }

    /**
     * Returns the Host found by this command.
     * @return the Host
     */
    public Host getResult() {
        return (mResult);
    }

    /**
     * Returns the help associated with this command.
     * 
     * @return CommandHelp
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * @see com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase#execute()
     */
    public void execute()
            throws Exception
    {
        // Only reads; no save follows. A null ID throws a NullPointerException here, and if select
        // throws, getResult keeps returning its previous value.
        setResult(getID().getByIDQuery().select());
    }

    protected static class HostViewHelp extends SessionBase.SessionBaseHelp {
        protected Vector getArgumentMap()
        {
            // Keeps the session arguments from the superclass and adds ID after them.
            Vector argInfo = super.getArgumentMap();

            argInfo.addElement(
                    new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
            return argInfo;
        }

        protected CommandHelpBase.ResultInfo getResultMap()
        {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        /** Construct an empty help argument object describing this command. */
        HostViewHelp()
        {
            // The description key passed here resolves to "KEY:ui.hdb.h.lo.COMMAND_DESC".
            super(HostView.class, MSG_COMMAND_DESC);
        }

        /** This command's resource message key prefix. */
        private final static String COMMAND_PREFIX = "KEY:ui.hdb.h.lo";
        /** Resource message keys for this command. */
        private final static String 
            MSG_ID_DESC          = COMMAND_PREFIX + ".ID_DESC",
            MSG_RESULT_DESC      = COMMAND_PREFIX + ".RESULT_DESC",
            MSG_COMMAND_DESC     = COMMAND_PREFIX + ".COMMAND_DESC";
    }
        
}

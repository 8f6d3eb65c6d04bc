package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Returns a HostType by ID.
 */
public class HostTypeView extends SessionBase {

    /**
     * Built once when the class loads and shared by all HostTypeView commands.
     */
    private static CommandHelp sHelp = new HostTypeViewHelp();
    
    /**
     * ID to view
     */
    private HostTypeID      mID;        
    
    /**
     * HostType result
     */
    private HostType        mResult;    

    /**
     * Returns the ID associated with this command.
     * 
     * @return HostTypeID
     */
    public HostTypeID getID() {
        return (mID);
    }

    /**
     * Sets the ID associated with this command.
     * 
     * @param ID
     */
    public void setID(HostTypeID ID) {
        mID = ID;
    }

    /**
     * Sets the HostType result returned by this command.
     * 
     * @param result
     */
    protected void setResult(HostType result) {
        mResult = result;
    }

    /**
     * Returns the HostType found by this command.
     * @return the HostType
     */
    public HostType getResult() {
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
        // Read-only lookup; nothing is saved. The ID must be set first, since a null ID throws a
        // NullPointerException. An exception from select leaves the result unset.
        setResult(getID().getByIDQuery().select());
    }

    protected static class HostTypeViewHelp extends SessionBase.SessionBaseHelp {
        protected Vector getArgumentMap()
        {
            // Appends to the superclass arguments, so ID follows whatever the session base already
            // lists.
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
        HostTypeViewHelp()
        {
            // Registers the command class with its description key, which resolves to
            // "KEY:ui.hdb.ht.lo.COMMAND_DESC".
            super(HostTypeView.class, MSG_COMMAND_DESC);
        }

        /** This command's resource message key prefix. */
        private final static String COMMAND_PREFIX = "KEY:ui.hdb.ht.lo";
        /** Resource message keys for this command. */
        private final static String 
            MSG_ID_DESC          = COMMAND_PREFIX + ".ID_DESC",
            MSG_RESULT_DESC      = COMMAND_PREFIX + ".RESULT_DESC",
            MSG_COMMAND_DESC     = COMMAND_PREFIX + ".COMMAND_DESC";
    }
        
}

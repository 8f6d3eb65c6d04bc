package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Modifies a HostType in the persistence layer.
 */
public class HostTypeModify extends HostTypeEditBase {

    /**
     * One help instance is built when the class loads and is shared by every HostTypeModify
     * command.
     */
    private static CommandHelp sHelp = new HostTypeModifyHelp();
    
    /**
     * ID to modify
     */
    private HostTypeID      mID;        
        
    /**
     * modified HostType
     */
    private HostType        mResult;    

    /**
     * Associates the supplied ID with this command
     * 
     * @param ID The ID to set.
     */
    public void setID(HostTypeID ID)
    {
        mID = ID;
    }

    /**
     * Returns the ID associated with this command.
     * 
     * @return HostTypeID
     */
    public HostTypeID getID()
    {
        return mID;
    }

    /**
     * Sets the HostType result returned by this command.
     * 
     * @param result The result to set.
     */
    protected void setResult(HostType result)
    {
        mResult = result;
    }

    /**
     * Returns the HostType after update
     * @return the modified HostType
     */
    public HostType getResult()
    {
        return mResult;
    }

    public CommandHelp getHelp()
    {
        return sHelp;
    }

    /**
     * Loads the stored HostType, passes it to setHostType, saves it, then publishes it as the
     * result. If any step throws, getResult keeps its earlier value, which is null for a fresh
     * command.
     */
    public void execute()
            throws Exception
    {
        // The ID must be set before execute. A null ID fails here with a NullPointerException
        // before anything is loaded or saved.
        HostType hostType = getID().getByIDQuery().select();
        setHostType( hostType );
        hostType.save( false );
        // Set only after save returns, so a result is never reported for a save that threw.
        setResult( hostType );
    }
    
    protected static class HostTypeModifyHelp extends SessionBase.SessionBaseHelp {

        protected Vector getArgumentMap()
        {
            // Appends to the superclass list rather than replacing it, so the session arguments
            // stay listed ahead of ID and the optional fields.
            Vector argInfo = super.getArgumentMap();

            argInfo.addElement(
                    new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
            argInfo.addElement(
                    new CommandHelpBase.OptionalArgInfo("name", MSG_NAME_DESC));
            argInfo.addElement(
                    new CommandHelpBase.OptionalArgInfo("description", MSG_DESCRIPTION_DESC, 
                                        "desc"));
            argInfo.addElement(
                    new CommandHelpBase.OptionalArgInfo("attributes", MSG_ATTRIBUTES_DESC,
                                        "attr"));
            argInfo.addElement(
                    new CommandHelpBase.OptionalArgInfo("isHidden", MSG_ISHIDDEN_DESC,
                                        "hide"));

            return argInfo;
        }

        protected CommandHelpBase.ResultInfo getResultMap()
        {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        /** Construct an empty help argument object describing this command. */
        HostTypeModifyHelp()
        {
            // Ties this help to the command class. The description key resolves to
            // "KEY:ui.hdb.ht.mod.COMMAND_DESC".
            super(HostTypeModify.class, MSG_COMMAND_DESC);
        }

        /** This command's resource message key prefix. */
        private final static String COMMAND_PREFIX = "KEY:ui.hdb.ht.mod";
        /** Resource message keys for this command. */
        private final static String 
            MSG_ID_DESC          = COMMAND_PREFIX + ".ID_DESC",
            MSG_NAME_DESC        = COMMAND_PREFIX + ".NAME_DESC",
            MSG_DESCRIPTION_DESC = COMMAND_PREFIX + ".DESCRIPTION_DESC",
            MSG_ATTRIBUTES_DESC  = COMMAND_PREFIX + ".ATTRIBUTES_DESC",
            MSG_ISHIDDEN_DESC    = COMMAND_PREFIX + ".ISHIDDEN_DESC",
            MSG_RESULT_DESC      = COMMAND_PREFIX + ".RESULT_DESC",
            MSG_COMMAND_DESC     = COMMAND_PREFIX + ".COMMAND_DESC";
    }
}

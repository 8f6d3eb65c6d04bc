package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Lookup the specified Difference Settings object. An
 * ID must be provided.
 */
public class DifferenceSettingsView
    extends SessionBase
{
    private DifferenceSettingsID    mID;
    private DifferenceSettings      mResult;

    private static CommandHelp sHelp = new DifferenceSettingsViewHelp();


    /**
     *  Set the ID that will be used to retrieve the DiffSet. 
     */
    public void setID (DifferenceSettingsID ID)
        { mID = ID; }

     /**
     * Retrieves the ID that will be used to retrieve.
     */
    public DifferenceSettingsID getID()
    {
        return mID;
    }

    /**
     * Sets the result of this request.
     */
    protected void setResult(DifferenceSettings result)
    {
        mResult = result;
    }

    /**
     * Null until execute has run. After that it holds whatever the lookup returned for the ID.
     */
    public DifferenceSettings getResult()
    {
        return mResult;
    }

    public CommandHelp getHelp()
    {
        return sHelp;
    }

    /**
     *  Executes the command on the server
     */
    public void execute()
        throws Exception
    {
        // The ID is passed to the lookup unchecked, and the lookup's value is stored unchanged.
        setResult(Context.getDifferenceDBInterface().getDifferenceSettings( getID() ));
    }

    /**
     *  Help for this command
     */
    protected static class DifferenceSettingsViewHelp
        extends SessionBase.SessionBaseHelp
    {
        //The command prefix
        private static final String COMMAND_PREFIX = "KEY:ui.cmp.ds.lo";

        //Difference specific arguments
        private static final String MSG_ID_DESC = 
            COMMAND_PREFIX +".ID_DESC"; 

        //Command specific result description
        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX +".RESULT_DESC";

        //Command specific command description
        private static final String MSG_COMMAND_DESC = 
            COMMAND_PREFIX + ".COMMAND_DESC";


        /** 
         *  Add component specific arguments
         */
        protected Vector getArgumentMap() {

            // The session arguments from the base come before ID.
            Vector map = super.getArgumentMap();

            // ID is the only argument this command adds.
            map.addElement( new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));

            return map;
        }
        
        /** 
         * Add command specific result to help
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            // The name "result" matches the getResult accessor.
            return new CommandHelpBase.ResultInfo( "result", MSG_RESULT_DESC );
        }
        
        DifferenceSettingsViewHelp () {
            super(DifferenceSettingsView.class, MSG_COMMAND_DESC);
        }

    }
}

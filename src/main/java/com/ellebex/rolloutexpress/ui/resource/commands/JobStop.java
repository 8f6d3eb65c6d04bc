/*
 * Cancels a check-in job through the context's check-in services and keeps the CompCheckInInfo
 * that cancel returns as the result. The ID property must be set before execute, and it is passed
 * to the service as is. The help class registers one required ID argument and a result
 * description. All of its message keys are built from one prefix.
 */
package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInInfo;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Stops a running job.
 */
public class JobStop extends SessionBase
{
    private static CommandHelp sHelp = new JobStopHelp();
  
    /**
     * The check-in job to cancel, set through the required ID argument.
     */
    private CompCheckInID mCheckInID;
    private CompCheckInInfo mResult;

    public void setID(CompCheckInID inID) { 
        mCheckInID = inID; 
    }
    
    public CompCheckInID getID() { 
        return mCheckInID;
    }

    protected void setResult(CompCheckInInfo inResult) { 
        mResult = inResult;
    }

    public CompCheckInInfo getResult() { 
        return mResult;
    }
    
    public CommandHelp getHelp() { 
        return sHelp; 
    }

    public void execute()
        throws Exception {
    
        // If cancel throws, setResult is never reached and mResult keeps whatever value it held
        // before.
        setResult(Context.getCompCheckInServices().cancel(getID()));
    }

    protected static class JobStopHelp extends SessionBase.SessionBaseHelp 
    {
        /**
         * The prefix has no trailing dot, so each constant below adds its own; for example,
         * ID_DESC becomes "KEY:ui.cdb.cj.stop.ID_DESC".
         */
        private static final String COMMAND_PREFIX = 
            "KEY:ui.cdb.cj.stop";

        private static final String MSG_ID_DESC = 
            COMMAND_PREFIX + ".ID_DESC";

        private static final String MSG_RESULT_DESC = 
            COMMAND_PREFIX + ".RESULT_DESC";

        private static final String MSG_COMMAND_DESC = 
            COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Appends the required "ID" argument to the base session arguments, so it is listed after
         * them.
         */
        protected Vector getArgumentMap() 
        {
            Vector map = super.getArgumentMap();
            map.addElement(new CommandHelpBase.RequiredArgInfo("ID", 
                                               MSG_ID_DESC));
            return map;
        }
        
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", 
                                  MSG_RESULT_DESC);
        }

        JobStopHelp() {
            super(JobStop.class, MSG_COMMAND_DESC);
        }
    }
}

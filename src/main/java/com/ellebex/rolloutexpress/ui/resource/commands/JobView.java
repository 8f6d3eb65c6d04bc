/*
 * Fetches the current status of one check-in job from the context's check-in services and exposes
 * it through getResult. The ID property must be set before execute, and it is handed to the
 * service unchanged. The nested help class declares one required ID argument and a "result"
 * output. All of its message keys are built from one shared prefix.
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
 * Gives the detail about the status of a job.
 */   
public class JobView extends SessionBase
{
    private static CommandHelp sHelp = new JobViewHelp();
    /**
     * Identifies the job to report on; it is set from the required ID argument.
     */
    private CompCheckInID mCompCheckInID;
    /**
     * Null until execute completes; it then holds the status object returned for the requested ID.
     */
    private CompCheckInInfo mResult;

    public void setID(CompCheckInID inID) { 
        mCompCheckInID = inID; 
    }

    public CompCheckInID getID() { 
        return mCompCheckInID;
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
    
        // If getCompCheckInInfo throws, the result is not updated and the exception reaches the
        // caller.
        setResult(Context.getCompCheckInServices().getCompCheckInInfo(getID()));
    }

    protected static class JobViewHelp extends SessionBase.SessionBaseHelp
    {
        /**
         * The suffixes below supply their own leading dot, giving keys such as
         * "KEY:ui.cdb.cj.lo.RESULT_DESC".
         */
        private static final String COMMAND_PREFIX = 
            "KEY:ui.cdb.cj.lo";

        private static final String MSG_ID_DESC = 
            COMMAND_PREFIX + ".ID_DESC";

        private static final String MSG_RESULT_DESC = 
            COMMAND_PREFIX + ".RESULT_DESC";

        private static final String MSG_COMMAND_DESC = 
            COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Lists the required "ID" argument after the base session arguments.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();    
            map.addElement(new CommandHelpBase.RequiredArgInfo("ID", 
                                               MSG_ID_DESC));
            return map;
        }
 
        protected CommandHelpBase.ResultInfo getResultMap() {
           return new CommandHelpBase.ResultInfo("result", 
                                 MSG_RESULT_DESC);
        }

        JobViewHelp() {
            super(JobView.class, MSG_COMMAND_DESC);
        }
    }
}

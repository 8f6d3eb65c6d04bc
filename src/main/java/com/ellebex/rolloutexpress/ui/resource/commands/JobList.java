/*
 * Asks the context's check-in services for the recent check-in jobs and exposes the returned array
 * through getResult. It needs no command-specific arguments. Its help class only adds a
 * description for the "result" output.
 */
package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInInfo;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class JobList extends SessionBase
{
    private static CommandHelp sHelp = 
        new JobListHelp();

    /**
     * Null until execute runs; after that it holds exactly the array the service returned, without
     * copying or filtering.
     */
    private CompCheckInInfo[] mResult;

    protected void setResult(CompCheckInInfo[] inResult) { 
        mResult = inResult;
    }

    public CompCheckInInfo[] getResult() { 
        return mResult;
    }

    public CommandHelp getHelp() { 
        return sHelp; 
    }
    
    public void execute()
        throws Exception {
        
        setResult(Context.getCompCheckInServices().getRecentCheckIns());
    }
    
    protected static class JobListHelp 
        extends SessionBase.SessionBaseHelp {

        private static final String COMMAND_PREFIX = 
            "KEY:ui.cdb.cj.la.";

        JobListHelp() {
            super(JobList.class, 
                  COMMAND_PREFIX + "COMMAND_DESC");
        }

        /**
         * Returns the base map unchanged, because this command takes no arguments of its own.
         */
        protected Vector getArgumentMap() {
            return super.getArgumentMap();
        }  
        
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result",
                                  COMMAND_PREFIX + "RESULT_DESC");
        }
    }
}

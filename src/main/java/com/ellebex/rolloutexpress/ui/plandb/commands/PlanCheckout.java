package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.io.OutputStream;

/**
 * This command retrieves the ROX XML contents for the given plan object.
 *
 *
 */

public class PlanCheckout extends SessionBase implements OutputCommand
{
    //the plan whose XML will be written
    private ExecutionPlan mPlan;

    //additional member data
    private OutputStream mOutputStream;
    
    //command's help and arg definitions
    private static CommandHelp sHelp = new PlanCheckoutHelp();


    /** Sets the stream that the ROXML will be written to */
    public void setOutputStream(OutputStream outStream)
    {
        mOutputStream = outStream;
    }

    /** Returns the stream that the ROXML will be written to */
    public OutputStream getOutputStream()
    {
        return mOutputStream;
    }

    /** Returns the ExecutionPlan that will be written to XML */
    public ExecutionPlan getPlan()
    {
        return mPlan;
    }

    /** Sets the ExecutionPlan that will be written to XML */
    public void setPlan(ExecutionPlan plan)
    {
        mPlan = plan;
    }

    /**
     * One static help object is shared by every PlanCheckout instance.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }


    /**
     * Writes the plan's XML to the output stream.
     *
     * @exception Exception Various exceptions can be thrown.
     */
    public void execute() throws Exception {
        //if no outputstream has been passed in, then use standard out as default
        if(getOutputStream() == null) {
            // When no stream was set, System.out is stored as the stream, so getOutputStream
            // returns System.out after execute, and later runs reuse it.
            setOutputStream(System.out);
        }
        //the plan handles the details of stream writing for us
        getPlan().writeToXML(getOutputStream());
    }


    protected static class PlanCheckoutHelp extends SessionBaseHelp {
        /**
         * This prefix has no trailing dot, so each message key below adds its own leading dot.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.pdb.p.co";
        private static final String MSG_PLAN_DESC = COMMAND_PREFIX + ".PLAN_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        protected java.util.Vector getArgumentMap() {
            java.util.Vector outVector = super.getArgumentMap();
            // The required "plan" argument is appended after the arguments that the session base
            // defines.
            outVector.addElement(new RequiredArgInfo("plan", MSG_PLAN_DESC));
            return outVector;
        }

        //construct the help object with the command class object and the command help message
        PlanCheckoutHelp() {
            super(PlanCheckout.class, MSG_COMMAND_DESC);
        }
    }
}

package com.ellebex.rolloutexpress.command.commandresult;

import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.regex.RegEx;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Information about a process. ProcessSpecs are returned in ps-style queries.
 * 
 */
public class ProcessSpec implements Serializable, RPCSerializable {

    private static final String LOGGER_NAME = ProcessSpec.class.getName();

    // Pinned to the value computed before hashCode was added, so RPC peers of earlier builds
    // still read and send ProcessSpecs.
    static final long serialVersionUID = -3075293255221444034L;
    
    protected String mUser;
    protected int mProcessID;
    protected String mCommand;

    /**
     * No-argument constructor.
     */
    private ProcessSpec() { }
    
    /**
     * Constructor
     * 
     * @param inUser        Username PS entry
     * @param inPID        PID of process
     * @param inCommand    Full command of the process
     */
    public ProcessSpec(String inUser, int inPID, String inCommand) {
        mUser = inUser;
        mProcessID = inPID;
        mCommand = inCommand;
    }
    
    
    
    public void setUser(String inUser) {mUser = inUser;}
    
    public void setProcessID(int inPID) {mProcessID = inPID;}
    
    public void setCommand(String inCommand) {mCommand = inCommand;}
    
    public String getUser() {return mUser;}
    
    public int getProcessID() {return mProcessID;}
    
    public String getCommand() {return mCommand;}
    
    /**
     * Return a String representation of ProcessSpec. 
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Process (").append(mUser).append(", ");
        sb.append(mProcessID).append(", ");
        sb.append(mCommand).append(")");
        return sb.toString();
    }
    
    
    /**
     * Find the ProcessSpecs of the processes matching the RE for the 
     * user and command. Processes must match both REs to be returned. 
     * 
     * @param allProcs          Process specs to search
     * @param inUser               Regexp pattern of user name to match
     * @param inCommand            Regexp pattern of command to match
     * 
     * @return The processes that matched both the REs, or null if
     * none matched.
     */
    public static Vector getSpecForProcess(ProcessSpec[] allProcs, RegEx inUser, 
                                     RegEx inCommand)     
    {
        
        // if no command specificed, return null as no process can be found
        // if no process information avaialable on target host, return null.
        if (inCommand == null || allProcs == null) {
            // This returns null, never an empty Vector, when there is no command pattern, no
            // process list or no match, so callers must check for null.
            return null;
        }
        
        ProcessSpec oneSpec;
        ProcessSpec spec = null;
        Vector result;
        int nProcs = allProcs.length;
        String procCommand = null;
        
        result = new Vector(5);
        
        if (Logger.isDebugEnabled(LOGGER_NAME)) {
            Logger.debug("Looking for process: user " + inUser + ", cmd: " +
                         inCommand, LOGGER_NAME);
        }
        
        for (int i=0; i < nProcs; i++) {
            oneSpec = allProcs[i];
            
            // A null user pattern accepts every user. With a pattern set, processes with a null
            // user are skipped.
            if (inUser != null) {
                // Check the user...
                if ((oneSpec.getUser() == null) || 
                    !inUser.match(oneSpec.getUser())) {
                    continue;
                }
            }
            
            procCommand = oneSpec.getCommand();
            
            // A process with a null command can never match.
            if (procCommand != null) {
                if (Logger.isDebugEnabled(LOGGER_NAME)) {
                    Logger.debug("fullCmd: " + procCommand, LOGGER_NAME);
                }
                
                if (inCommand.match(procCommand)) {
                    // Every matching process is kept, in the order of allProcs.
                    spec = oneSpec;
                    // This one matches... it could match more than one.
                    result.add(spec);
                }
            }
        }
        
        int size = result.size();
        if (size == 0) {
            return null;
        }
        return result;
    }
    
    /**
     * prettyPrintProcessSpecForOutput
     * 
     * This pretty prints the ProcessSpec array. Because of the format of the process
     * names (ie a ProcessSpec object that describes a parent and child but only returns
     * the parent with a system command as the full command) we really have no way of 
     * organizing the return of the process spec objects. Thus, we can only pretty
     * print a simple listing.
     * 
     * @param procs - the array of ProcessSpec objects to be printed
     * @return a properly formated String with the process objects able to be output
     * to STDOUT 
     */
    public static String prettyPrintProcessSpecForOutput(Object[] procs) 
    {
        ProcessSpec spec;
        StringBuffer output = new StringBuffer(512);
        
        for(int i = 0; i < procs.length; i++) 
        {
            // Each element must be a ProcessSpec. Each entry prints as, for example, "cmd (PID 42,
            // root, )" with a trailing ", " before the ')'.
            spec = (ProcessSpec)procs[i];
            output.append(spec.getCommand()).append(" (PID ").append(spec.getProcessID());
            output.append(", ").append(spec.getUser()).append(", ").append(")\n");
        }
        return output.toString();
    }

    /**
     * Parse and create a ProcessSpec from a single line
     * of ps command output.
     * 
     * @param line          One line of ps output
     *
     * @param inCmdOffset   Character offset into this entry where it
     *                      specifies the command and optional arguments.
     *                      
     * @return ProcessSpec for the parsed line.
     * @throws CommandExecutionErrorException 
     */
    public static ProcessSpec parsePSOutputLine(String line, int inCmdOffset) throws CommandExecutionErrorException
    {
        if (line == null) {
            throw new CommandExecutionErrorException("cmd.ERR_NULL_PS_CMD_LINE");
        }      

        // Break line into tokens based on ' '
        StringTokenizer st = new StringTokenizer(line, " ");

        if (Logger.isDebugEnabled(LOGGER_NAME)) {
            Logger.debug("Parsing ps output:" + line, LOGGER_NAME);
        }
        
        String user = st.nextToken();
        String pid = st.nextToken();
        // The command is cut at a character offset, not by token, so it keeps its internal spaces.
        // For example, "root 42 /bin/x -a" with offset 8 gives user "root", PID 42 and command
        // "/bin/x -a".
        String cmd = line.substring(inCmdOffset);

        int pidInt;
        try {
            pidInt = Integer.parseInt(pid);
        } catch (NumberFormatException ex) {
            // A non-numeric PID field becomes 0 instead of failing the whole parse.
            pidInt = 0;
        }

        return new ProcessSpec(user, pidInt, cmd);
    }
    
            

    /**
     * Compare two ProcessSpecs. They are equal if all user, pid, and command
     * are the same.
     * 
     * @param inObj
     */
    public boolean equals(Object inObj) {
        if(inObj != null && inObj instanceof ProcessSpec) {
            ProcessSpec inSpec = (ProcessSpec) inObj;
            // A null user or command equals only a null user or command.
            return (ObjectUtil.equals(mUser, inSpec.getUser()) && 
                    mProcessID == inSpec.getProcessID() &&
                    ObjectUtil.equals(mCommand, inSpec.getCommand()));
        }
        
        return false;
    }

    /**
     * Hash code consistent with equals.
     */
    public int hashCode() {
        int h = ObjectUtil.hashCode(mUser);
        h = 31 * h + mProcessID;
        h = 31 * h + ObjectUtil.hashCode(mCommand);
        return h;
    }
}

package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.CommandUtil;
import com.ellebex.rolloutexpress.command.PosixNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.commandresult.ExecNativeResult;
import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.command.commandresult.ProcessSpec;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.NativeCommandErrorException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.util.file.RecursiveChmod;
import com.ellebex.util.file.RecursiveChown;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.regex.RegEx;

import java.io.File;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The posix-platform-specific implementation of {@link
 * PosixNativePlatformIntegration}.   This class is the target specific
 * implementation of PosixNativePlatformIntegration on Posix-like platforms.
 *
 */
public class PosixNativePlatformIntegrationImpl
    extends NativePlatformIntegrationImpl
{
    public PosixNativePlatformIntegrationImpl( Application inApp,
                                               PosixNativePlatformIntegration inPosixNativeSubsystem )
        throws UnsupportedSubsystemException
    {
        // Later casts of mNativeSubsystem to PosixNativePlatformIntegration rely on this
        // constructor taking that type.
        super(inApp, inPosixNativeSubsystem);
    }


    //////////////////////////////////////////
    //   PosixNativePlatformIntegrationInterface    //
    //////////////////////////////////////////
    
    /**
     * Get a listing of the processes running on this machine.  The
     * exact output structure is undefined, since the underlying OS
     * can vary.
     *
     * @param inUser The user to filter the listing for, or null to
     * show processes for all users.
     * 
     * @return A collection of ProcessSpec objects 
     * describing the running processes on this machine.
     * 
     * @throws NativeCommandErrorException if the command was
     * executed, but returned an error condition. 
     * @throws CommandExecutionErrorException if an internal error occurs. 
     * @throws RPCException if a communication error occurs
     */
    public ProcessSpec[] listProcesses( String inUser )
        throws NativeCommandErrorException,
               CommandExecutionErrorException,
               RPCException
    {
        RegEx            userRE = null;

        try
        {
            String              commandLine    = null;
            int                 parseCmdOffset = 0;
            
            try
            {
                commandLine =
                    ((PosixNativePlatformIntegration)
                     mNativeSubsystem).getConfigFullProcessListCommand();
                // This is the column at which each ps line's command text starts;
                // ProcessSpec.parsePSOutputLine uses it below.
                parseCmdOffset =
                    ((PosixNativePlatformIntegration)
                     mNativeSubsystem).getConfigParseCmdOffset();
            }
            catch (ConfigurationException ex)
            {
                ROXMessage msg =
                    new ROXMessage( "cmd.ERR_PROC_CMD_CONFIG" );
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error( msg.toString(), ex, this );
                }
                // A missing list command or offset is reported with the same message key that was
                // logged.
                throw new NativeCommandErrorException( "cmd.ERR_PROC_CMD_CONFIG", ex );
            }
            
            // The listing command runs with the default native timeout.
            ExecNativeResult         result = execNative( commandLine );
            String                   theResult = null;
            
            // Any non-zero exit status is treated as a failed listing.
            if (result == null ||
                result.getExitValue() != 0)
            {
                ROXMessage msg = new ROXMessage( "cmd.ERR_PS_CMD",
                                                 result.getErrorOutput() );
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error( msg.toString(), this );
                }
                throw new NativeCommandErrorException( msg );
            }

            // ok. The command was executed successfully.
            // now process the output. 
            theResult = result.getOutput();

            // StringTokenizer merges consecutive newlines, so blank lines never reach the loop.
            // The first token is then discarded as the header. Output with no lines makes that
            // discard throw NoSuchElementException, which the outer catch wraps.
            Vector              processes = new Vector();
            StringTokenizer     lines = new StringTokenizer(theResult,
                                                            "\n");
            
            // skip the first line - it contains column headings
            lines.nextToken();

            // Do this here once, rather than on every iteration below.
            boolean            fCheckUser = inUser != null && inUser.length() > 0;
            
            // The user expression is built only when filtering, so with no user it stays null and
            // is never consulted.
            if (fCheckUser)
            {
                userRE = CommandUtil.createRegEx( inUser );
            }

            ProcessSpec       theSpec = null;
            String            line = null;
            
            while (lines.hasMoreTokens())
            {
                line = lines.nextToken();

                // For sanity sake let's make sure the length of the line is greater
                // than or equal to offset.
                if (line.length() >= parseCmdOffset)
                {
                    try 
                    {
                        // A malformed line aborts the whole listing, naming the line that could
                        // not be parsed.
                        theSpec = ProcessSpec.parsePSOutputLine(line , parseCmdOffset);
                        // With no filter every parsed line is kept; otherwise the line's user must
                        // match the expression built from inUser.
                        if (!fCheckUser ||
                            (userRE != null &&
                             userRE.match( theSpec.getUser() )))
                        {
                            processes.addElement( theSpec );
                        }
                    }
                    catch (NoSuchElementException nseex)
                    {
                        throw new CommandExecutionErrorException( "cmd.ERR_PARSE_PS_OUTPUT",nseex,line );
                    }
                }
                else
                {
                    // The returned line from ps is not parseable.
                    // Log it as a warning instead of throwing a command exec error.
                    if (Logger.isWarnEnabled(this))
                    {
                        // Lines shorter than the command offset are logged and skipped rather than
                        // failing the listing.
                        Logger.warn( new ROXMessage( "cmd.ERR_PARSE_PS_OUTPUT",line ).toString(),this );
                    }
                }
            } // while (lines.hasMoreTokens())

            // Processes keep the order in which ps printed them.
            ProcessSpec[]    resultArray = new ProcessSpec[ processes.size() ];
            
            processes.copyInto( resultArray );

            return resultArray;
        }
        catch ( Exception ex )
        {
            // Every failure in the block, including the NativeCommandErrorException thrown above,
            // reaches the caller as CommandExecutionErrorException with cmd.ERR_PS_CMD.
            throw new CommandExecutionErrorException( "cmd.ERR_PS_CMD", ex );
        }
    }

    
    /**
      * Change the access mode of a given file.
      *
      * @param inPath The file to change the access for.
      *
      * @param inOctet The octet value to set for the path.  See
      * chmod(1) for information about allowable values.
      *
      * @param inIsRecursive Iff true then set recursively below a
      * directory.
      * 
      * @throws NativeCommandErrorException if the command was
      * executed, but returned an error condition. 
      * @throws CommandExecutionErrorException if an internal error occurs.
      */
    public void chmod( String inPath, int inOctet, boolean inIsRecursive)
        throws NativeCommandErrorException,
               CommandExecutionErrorException
    {
        if (inPath == null)
        {
            throw new CommandExecutionErrorException( "cmd.INVALID_INCOMING_PATH_NULL" );
        }

        // Separators are converted to the local form before the path is used.
        inPath = FileSpec.convertPathSeparatorToLocal( inPath );

        try
        {
            RecursiveChmod.change( inPath, inOctet, inIsRecursive );
        }
        catch (Throwable ex)
        {
            // The mode is shown in octal in the message. For example, 493 is shown as "755".
            ROXMessage msg =
                new ROXMessage( "cmd.ERR_CHMOD_FAILED",
                                new Object[]
                                {
                                    Integer.toString(inOctet,8),
                                    inPath,
                                    ex.getMessage()
                                } );
            if (Logger.isErrorEnabled(this))
            {
                Logger.error( msg.toString(), ex, this );
            }
            throw new NativeCommandErrorException( msg, ex );
        }
    }

    
    /**
     * Change the ownership of a given file.
     *
     * @param inPath The file to change the ownership for. Must not be null.
     *
     * @param inNewOwner The new owner for the file.  Must not be null.
     *
     * @param inNewGroup the new group for the file. Specify null for
     * no change.
     *
     * @param inIsRecursive Iff true then set recursively below a
     * directory.
     *
     * @throws NativeCommandErrorException if the command was
     * executed, but returned an error condition.
     * @throws CommandExecutionErrorException if an internal error occurs.
     * @throws RPCException if a communication error occurs
     */
    public void chown( String inPath,
                       String inNewOwner,
                       String inNewGroup,
                       boolean inIsRecursive )
        throws NativeCommandErrorException,
               CommandExecutionErrorException,
               RPCException
    {
        if (inPath == null)
        {
            throw new CommandExecutionErrorException( "cmd.INVALID_INCOMING_PATH_NULL" );
        }
        else if (inNewOwner == null)
        {
            throw new CommandExecutionErrorException( "cmd.ERR_CHOWN_OWNER_NULL" );
        }

        inPath = FileSpec.convertPathSeparatorToLocal( inPath );
        File inFile = new File(inPath);
        // Only chown checks that the path exists up front; chmod and chgrp leave that to
        // RecursiveChown and RecursiveChmod.
        if (!inFile.exists())
        {
            throw new CommandExecutionErrorException("cmd.ERR_CHOWN_FILE_DNE",inPath);
        }

        try
        {
            RecursiveChown.change( inPath, inNewOwner, inNewGroup,
                                   inIsRecursive, false );
        }
        catch (Throwable ex)
        {
            // Unlike chmod, this failure is thrown without being logged first.
            ROXMessage msg =
                new ROXMessage( "cmd.ERR_CHOWN_FAILED",
                                new Object[]
                                {
                                    inNewOwner,
                                    inPath,
                                    ex.getMessage()
                                } );

            throw new NativeCommandErrorException( msg,ex );
        }
    }

    
    /**
     * Change the group of a given file.
     *
     * @param inPath The file to change the group for.
     *
     * @param inGroup the new group for the file
     *
     * @param inIsRecursive Iff true then set recursively below a
     * directory.
     *
     * @throws NativeCommandErrorException if the command was
     * executed, but returned an error condition. 
     * @throws CommandExecutionErrorException if an internal error occurs. 
     * @throws RPCException if a communication error occurs
     */
    public void chgrp( String inPath,
                       String inGroup,
                       boolean inIsRecursive )
        throws NativeCommandErrorException,
               CommandExecutionErrorException,
               RPCException
    {
        if (inPath == null)
        {
           throw new CommandExecutionErrorException( "cmd.INVALID_INCOMING_PATH_NULL" );
        }
        else if (inGroup == null)
        {
            throw new CommandExecutionErrorException( "cmd.ERR_CHGRP_GROUP_NULL" );
        }

        inPath = FileSpec.convertPathSeparatorToLocal( inPath );

        try
        {
            // A null owner with a group makes this a group-only change.
            RecursiveChown.change( inPath, null, inGroup,
                                   inIsRecursive, false );
        }
        catch (Throwable ex)
        {
            // The chown failure message is reused, with the group in the place of the owner.
            ROXMessage msg =
                new ROXMessage( "cmd.ERR_CHOWN_FAILED",
                                new Object[]
                                {
                                    inGroup,
                                    inPath,
                                    ex.getMessage()
                                } );
            throw new NativeCommandErrorException( msg, ex );
        }
    }

    /**
     * Perform the actual reboot of the underlying os.
     *
     * @throws CommandExecutionErrorException if an internal error occurs. 
     */
    protected void doReboot()
        throws CommandExecutionErrorException
    {
        // Reboot is not supported here. Because reboot() calls doReboot first, sRebootPending
        // stays false on this platform.
        throw new CommandExecutionErrorException(
            "cmd.ERR_OPERATION_NOT_SUPPORTED",
            new Object[] { "reboot" });
    }
}

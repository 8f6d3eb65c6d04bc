package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.CommandUtil;
import com.ellebex.rolloutexpress.command.WindowsNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.commandresult.ProcessSpec;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.windows.WinProcessInfo;
import com.ellebex.util.platform.windows.WindowsServices;
import com.ellebex.util.regex.RegEx;
import com.ellebex.util.string.StringUtil;

import java.util.Vector;

/**
 * WindowsNativePlatformIntegrationImpl provides a Windows specific implementer
 * for the NativePlatformIntegration interface
 */
public class WindowsNativePlatformIntegrationImpl extends NativePlatformIntegrationImpl
{
    /**
     * Constructor
     *
     * @param inApp the application
     * @param inNativeSubsystem the owning native subsystem
     */
    public WindowsNativePlatformIntegrationImpl(Application inApp, 
                                                 WindowsNativePlatformIntegration inNativeSubsystem)
      throws UnsupportedSubsystemException
    {
        super(inApp, inNativeSubsystem);
    }

    /**
     * List all of the processes running on the machine being monitored.
     *
     * @param inUser if not an empty String, restrict to the process list to
     *        only those processes owned by this user.
     * @return an array of ProcessSpecs
     */
    public ProcessSpec[] listProcesses(String inUser)
      throws CommandExecutionErrorException
    {
        RegEx regEx = null;

        // An empty user leaves regEx null, which per the contract above means no restriction by
        // owner.
        if (!StringUtil.isEmpty(inUser))
        {
            // createRegEx runs outside the try, so its failures are not rewrapped as ERR_PS_CMD.
            regEx = CommandUtil.createRegEx(inUser);
        }

        try
        {
            Vector v = WindowsServices.getInstance().getProcessInfo(regEx);
            Vector results = new Vector();

            for (int i=0; i < v.size(); i++)
            {
                WinProcessInfo pi = (WinProcessInfo)v.get(i);

                // The process ID is narrowed to int to fit ProcessSpec.
                ProcessSpec s = new ProcessSpec(pi.getOwnerUser(),
                                                (int)pi.getProcessID(),
                                                pi.getCommandLine());

                results.addElement(s);
            }

            // mapClass turns the vector into a ProcessSpec[] array, so an empty process list yields
            // an empty array.
            return (ProcessSpec[]) CollectionUtil.mapClass(results, ProcessSpec[].class);
        }
        catch (Exception ex)
        {
            // Every exception, runtime ones included, is reported as ERR_PS_CMD with the cause's
            // message.
            throw new CommandExecutionErrorException("cmd.ERR_PS_CMD", ex, ex.getMessage());
        }
    }

    /**
     * Modify a file's permissions using Unix-style privilege octets.
     * Not supported on Windows; always throws.
     *
     * @param   inPath        Which file to modify.
     * @param   inOctet       The integral permission setting.
     * @param   inIsRecursive perform the chmod recursively.
     */
    public void chmod(String inPath, int inOctet, boolean inIsRecursive)
      throws CommandExecutionErrorException
    {
        // Always throws, whatever the arguments. Callers on Windows must expect
        // ERR_OPERATION_NOT_SUPPORTED.
        throw new CommandExecutionErrorException("cmd.ERR_OPERATION_NOT_SUPPORTED", new String[] { "chmod" });
    }

    /**
     * Change the owner of a file.
     * Not supported on Windows; always throws.
     *
     * @param   inPath        Which file to modify.
     * @param   inNewOwner    Who to make the owner the file.  May be null.
     * @param   inNewGroup    Who the make the group the file.  May be null.
     * @param   inIsRecursive perform the chown recursively.
     */
    public void chown(String inPath, String inNewOwner, String inNewGroup, boolean inIsRecursive)
      throws CommandExecutionErrorException
    {
        throw new CommandExecutionErrorException("cmd.ERR_OPERATION_NOT_SUPPORTED", new String[] { "chown" });
    }

    /**
     * Change the group of a file.
     * Not supported on Windows; always throws.
     *
     * @param   inPath        Which file to modify
     * @param   inGroup       Who the make the group the file.
     * @param   inIsRecursive perform the chgrp recursively.
     */
    public void chgrp(String inPath, String inGroup, boolean inIsRecursive)
      throws CommandExecutionErrorException
    {
        throw new CommandExecutionErrorException("cmd.ERR_OPERATION_NOT_SUPPORTED", new String[] { "chgrp" });
    }

    /**
     * Actually perform the reboot command.
     */
    protected void doReboot() throws CommandExecutionErrorException
    {
        try
        {
            // On success this may not return, since the machine is going down.
            WindowsServices.getInstance().doReboot();
        }
        catch (Exception ex)
        {
            if (Logger.isErrorEnabled(this))
            {
                Logger.error("Reboot failed", ex, this);
            }
            throw new CommandExecutionErrorException("cmd.ERR_REBOOT_CMD", ex, ex.getMessage());
        }
    }
}

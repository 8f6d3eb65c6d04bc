package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Agent;
import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.CommandMessages;
import com.ellebex.rolloutexpress.command.commandresult.ExecNativeResult;
import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.InvalidUserGroupException;
import com.ellebex.rolloutexpress.command.exceptions.RANoRootPrivilegesException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.MEMIXInterface;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.command.stickydata.Table;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.executor.PlanSubsystem;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.executor.task.ExecNativeStepDescriptor;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.resource.AbsoluteFileSpec;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceProcessException;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.aix.AixHost;
import com.ellebex.util.memix.commands.SessionCommand;
import com.ellebex.util.memix.commands.SessionFactory;
import com.ellebex.util.memix.filesystem.DirectoryNode;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.FileNode;
import com.ellebex.util.memix.filesystem.Node;
import com.ellebex.util.memix.posix.PosixHost;
import com.ellebex.util.memix.solaris.SolarisHost;
import com.ellebex.util.memix.users.UserTableEntry;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Environ;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Implementation of the commands.
 *
 */

public class MEMIXImpl extends DeployImplBase
    implements MEMIXInterface, CommandMessages
{
    /**
     * The component name that the subsystem will use for this
     * agent.
     */
    private static final String HOST_NAME   = "agent";

    /**
     * The table that we use for storing our sticky data.
     */
    private Table               mStickyTable;

    /**
     * The last ItemID that was created.
     */
    private ItemID              mLastID;

    /**
     * If true the keep the simulators around even after the clients
     * asks us to delete them.
     */
    private boolean             mKeep;

    private NotificationManager mNotificationMgr;

    /**
     * Constructor for our subsystem.
     */

    public MEMIXImpl(Application app)
        throws UnsupportedSubsystemException
    {
        super(app);
        mNotificationMgr = app.getNotificationManager();
        // Simulators are kept in the plan subsystem's sticky table and are found again only
        // through the ItemID handed back to callers.
        mStickyTable = ((Agent)app).getStickySubsystem().getTable(
                           PlanSubsystem.CLASS_SUBSYSTEM_ID);
    }

    /**
     * State of a simulator.
     */

    private static class Simulator implements DeploySimulator
    {
        /**
         * All fields are filled by createSimulator. mSession is the session commands run in, and
         * the writers capture its standard output and error output.
         */
        public Host        mHost;

        /**
         * The session we use for executing the simulated tasks.
         */
        public SessionCommand mSession;

        /**
         * This allows us to capture the output of sessions.
         */
        public StringWriter        mSessionStrOut;
        public PrintWriter mSessionPrOut;
        public StringWriter        mSessionStrErr;
        public PrintWriter mSessionPrErr;

    }

    /**
     * Retrieve the simulator associated with the specified handle.
     */

    private Simulator getSimulator(ItemID handle)
        throws CommandExecutionErrorException
    {
        Simulator cmd;
        try
        {
            // The table signals an unknown handle with IllegalArgumentException, which is reported
            // as ERR_MEMIX_HANDLE.
            cmd = (Simulator)mStickyTable.getItem(handle);
        }
        catch(IllegalArgumentException ex)
        {
            throw new CommandExecutionErrorException(
                      "cmd.ERR_MEMIX_HANDLE", handle);
        }

        return cmd;
    }

    /**
     * Execute the command in the simulator's session.
     *
     * @param    inCommand     The command to execute
     *
     * @return   An object that has the result of executing the command -- a
     *         dummy exit status, stdout and stderr output.
     */

    private ExecNativeResult execNative(Simulator s, String inCommand)
        throws CommandExecutionErrorException, RPCException
    {
        //
        // Clear the stream buffers
        //
        s.mSessionStrOut.getBuffer().setLength(0);
        s.mSessionStrErr.getBuffer().setLength(0);
        // Output from earlier commands was discarded just above, so the result holds only this
        // command's output.
        try
        {
            s.mSession.exec(inCommand);
        }
        catch (Exception ex)
        {
            throw new CommandExecutionErrorException(
                "cmd.ERR_EXEC_NATIVE", ex,
                new Object[]{
                    ex.getMessage(),
                    inCommand
                });
        }

        // The writers are flushed so everything the command printed has reached the string buffers
        // before they are read. The exit status is always 0, so a failing command shows up only as
        // an exception or in the error text.
        s.mSessionPrOut.flush();
        s.mSessionPrErr.flush();
        return new ExecNativeResult(
                0, // Use dummy value to satisfy ExecNativeResult constructor
                s.mSessionStrOut.toString(),
                s.mSessionStrErr.toString());
    }

    /**
     * Drops everything up to and including the first colon, wherever it appears, then turns
     * backslashes into slashes. For example, "C:\opt\app" becomes "/opt/app". With no colon,
     * indexOf gives -1 and the whole string is kept.
     */
    private String memixify(String inString)
    {
        int theIdx = inString.indexOf(":");
        String theTruncString = inString.substring(theIdx+1,
                                                   inString.length());

        return theTruncString.replace('\\','/');
    }

    public ItemID createSimulator(BagID bagID)
        throws CommandExecutionErrorException,
               RPCException
    {
        Simulator s = new Simulator();

        // Solaris and AIX are tested before the generic POSIX branch so they get their own host
        // types. Any other platform gets a plain Host and no user switch below.
        if (PlatformUtil.isSolaris())
        {
            s.mHost = new SolarisHost(HOST_NAME, "/");
        }
        else if (PlatformUtil.isAix())
        {
            s.mHost = new AixHost(HOST_NAME, "/");
        }
        else if (PlatformUtil.isPOSIX())
        {
            s.mHost = new PosixHost(HOST_NAME, File.separator,
                                    File.separator);
        }
        else
        {
            s.mHost = new Host(HOST_NAME);
        }

        try
        {
            s.mSession = s.mHost.getRootSession();

            // On POSIX the checks should reflect the user the agent process runs as, not root. So
            // a child session is spawned from the root session and switched with su to the name
            // mapped from the agent's UID. The session stored here is the one all later checks and
            // commands use.
            if (PlatformUtil.isPOSIX())
            {
                UserTableEntry entry = s.mHost.getUsers().getEntry(
                 ((PosixHost)s.mHost).getUserID(
                     com.ellebex.util.platform.posix.Process.getUID()));

                s.mSession
                    = (SessionCommand)s.mSession.exec(
                        SessionFactory.FILE_ID.toString())[0];

                s.mSession.exec("su " + entry.getName());
            }
        }
        catch (Exception ex)
        {
            // Any failure while building the sessions is reported as ERR_MEMIX_CREATE, and nothing
            // is stored in the table.
            throw new CommandExecutionErrorException(
                      "cmd.ERR_MEMIX_CREATE", ex, ex.getMessage());
        }

        //
        // This allows us to easily capture the output and error output
        // of the command.
        //
        s.mSessionStrOut = new StringWriter();
        s.mSessionPrOut  = new PrintWriter(s.mSessionStrOut);

        s.mSessionStrErr = new StringWriter();
        s.mSessionPrErr  = new PrintWriter(s.mSessionStrErr);

        // Output is attached to the final session, after the su, because that is the session
        // execNative runs commands in.
        s.mSession.getProcessEntry().setStdout(s.mSession, s.mSessionPrOut);
        s.mSession.getProcessEntry().setStderr(s.mSession, s.mSessionPrErr);

        // The handle is also kept as the last one created, for getLastHandle.
        mLastID = mStickyTable.addItem(s, bagID, null);
        return mLastID;
    }

    public void deleteSimulator(ItemID handle)
        throws RPCException
    {
        // Once keepSimulators has been called this stays true for the life of this object, and
        // every deletion is ignored.
        if (mKeep)
        {
            return;
        }

        mStickyTable.removeItem(handle);
    }

    public ExecNativeResult execNative(
              ItemID handle,
              String inCommand)
        throws CommandExecutionErrorException, RPCException
    {
        return execNative(getSimulator(handle), inCommand);
    }

    public void execNative(
            ItemID handle, ExecNativeStepDescriptor stepDescriptor)
        throws CommandExecutionErrorException, RPCException
    {
        SessionCommand agentSession       = null;
        SessionCommand commandSession     = null;

        Simulator s = getSimulator(handle);

        try
        {
            // Read and write checks use the simulator's own session. The directory and command
            // checks use the session of the user the step runs as. With no such user, both are the
            // same session.
            agentSession   = s.mSession;

            if (stepDescriptor.getUserToRunAs() == null)
            {
                commandSession = s.mSession;
            }
            else
            {
                // A fresh child of the root session is switched to the requested user on each
                // call, and the simulator's main session is left unchanged.
                commandSession =
                    (SessionCommand)s.mHost.getRootSession().exec(
                    SessionFactory.FILE_ID.toString())[0];

                commandSession.exec("su " + stepDescriptor.getUserToRunAs());
            }

            simulateExecNative(
                    stepDescriptor, commandSession, agentSession);
        }
        catch (Exception ex)
        {
            // Every failure, including the permission errors from the checks, is logged and
            // rewrapped under one message naming the command.
            if (Logger.isErrorEnabled( this ) )
            {
                Logger.error("Error simulating execNative", ex, this);
            }

            throw new CommandExecutionErrorException(
                    new ROXMessage("cmd.ENATIVE_ERR_SIMULATE",
                                   stepDescriptor.getCommandStringForErrMsg()),
                    ex);
        }
    }

    public void uninstallDeployedFiles(ItemID handle,
                                       String [][] inPaths)
        throws CommandExecutionErrorException, RPCException
    {
        deleteFiles(handle, resolvePathPairs(inPaths));
    }

    public void deleteFiles(ItemID handle,
                            String [] inPaths)
        throws CommandExecutionErrorException,
               RPCException
    {
        for (int i = 0; i < inPaths.length; ++i)
        {
            String local = FileSpec.convertPathSeparatorToLocal(
                inPaths[i]);
            // Deletion is recursive. A failure on one path stops the loop, and paths removed
            // before it stay removed.
            execNative(handle, "rm -R "+local);
        }
    }

    /**
     * Simulate the work that Unix does in its execNative step.
     */
    private void simulateExecNative(ExecNativeStepDescriptor descriptor,
                                    SessionCommand userSession,
                                    SessionCommand agentSession)
        throws UnsupportedSubsystemException,
               ConfigurationException,
               CommandExecutionErrorException
    {
        File dir = null;

        // preflightInit must run before the execution directory and the file lists are read from
        // the descriptor.
        descriptor.preflightInit(getApplication().getNativeSubsystem());
        dir = descriptor.getExecutionDir();

        // A relative working directory is rejected outright rather than resolved against anything.
        if (! dir.isAbsolute())
        {
            throw new CommandExecutionErrorException
                (new ROXMessage("cmd.ENATIVE_WDIR_NOT_ABSOLUTE",
                                dir.toString(),
                                descriptor.getCommandStringForErrMsg()));
        }

        // The checks run in this order and the first failure is thrown, so a step reports only its
        // first problem.
        checkDirectoryExecutePerm(userSession, dir);

        File file = descriptor.getFileForReadPermCheck();
        if (file != null)
        {
           checkReadPerm(agentSession, file);
        }

        File [] files = descriptor.getFilesForWritePermCheck();

        for (int i = 0; i < files.length; ++i)
        {
            checkWritePerm(agentSession, files[i]);
        }

        checkCmdExecutable(userSession, descriptor.getCommandNameForPermCheck());
    }

    public void transformFile(ItemID handle,
                              Transformation inTransformation,
                              String[] archiveSuffix)
        throws CommandExecutionErrorException, RPCException
    {
        File file = null;

        SessionCommand s = getSimulator(handle).mSession;

        //
        // The transformation input file needs to be readable...
        //
        if ((file = inTransformation.getInputFile()) != null)
        {
            // Input and output may lie inside an archive, so they are checked with the archive
            // suffixes. The source file is checked as a plain path only.
            checkReadPerm(s, file, archiveSuffix);
        }

        //
        // The transformation source file needs to read...
        //
        if ((file = inTransformation.getSourceFile()) != null)
        {
            checkReadPerm(s, file);
        }

        //
        // The transformation output file needs to be writable or have
        // a writable parent...
        //
        if ((file = inTransformation.getOutputFile()) != null)
        {
            checkWritePerm(s, file, archiveSuffix);
        }
    }

    public void installDeployedResources(ItemID handle,
                                         ResourceEventData inEventData,
                                         ResourceDefinition[] inAllRsrcDefns,
                                         InstalledResource[] inInstalledResources,
                                         PushID inPushID)
        throws CommandExecutionErrorException, RPCException
    {
        Simulator s = getSimulator(handle);

        int nRsrcToInstall = inAllRsrcDefns.length;
        // Definitions and installed resources are paired by index, so both arrays must have the
        // same length. Nothing is installed when they differ.
        if(nRsrcToInstall != inInstalledResources.length)
        {
            throw new CommandExecutionErrorException(
                "cmd.ERR_RSRC_INSTALL_WRONG_NUMBER_ARGS",
                new Object[] {
                new Integer(inAllRsrcDefns.length),
                new Integer(inInstalledResources.length)
                });
        }

        for(int i = 0; i < nRsrcToInstall; i++)
        {
            // A failure on one resource stops the loop, and resources installed before it are not
            // undone here.
            installOneResource(inEventData, s, inAllRsrcDefns[i],
                               inInstalledResources[i], inPushID);
        }
    }

    /**
     * This will externalize the resource to the memix file system.
     * @see DeployImplBase#externalize
     */
    protected void externalize(ResourceID inResourceID,
                               PushID inPushID,
                               DeployMode inDeployMode,
                               AbsoluteFileSpec inDst,
                               NodePerms inOverridePerms,
                               DeploySimulator inSim)
        throws ResourceException, RPCException
    {
        Simulator sim = (Simulator)inSim;
        // Files are written through the simulator's main session, the same one the permission
        // checks use.
        mRsrcMgr.externalizeToMemix(inResourceID, inPushID,
                                    inDeployMode, inDst,
                                    sim.mSession, inOverridePerms);
    }

    /**
     * This will be used to set the permissions of files in the memix
     * file system.
     * @see DeployImplBase#getResourcePermissionSetter
     */
    protected ResourcePermissionSetter getResourcePermissionSetter(
        ResourceEventData inRED,
        DeploySimulator inSim,
        String inUser,
        String inGroup,
        int inPerms)
        throws InvalidUserGroupException, RANoRootPrivilegesException
    {
        return new MEMIXPermissionSetter(
            inUser, inGroup, inPerms,
            inRED.getDefaultParentDirUser(),
            inRED.getDefaultParentDirGroup(),
            (Simulator)inSim);
    }

    /**
     * Implementation of ResourcePermissionSetter that uses the memix
     * implementation for chown and chgrp.
     */
    private class MEMIXPermissionSetter extends ResourcePermissionSetter
    {
        private Simulator mSim;

        protected MEMIXPermissionSetter(String inInstallUser,
                                        String inInstallGroup,
                                        int inOctet,
                                        String inDefaultParentUser,
                                        String inDefaultParentGroup,
                                        Simulator inSim)
            throws InvalidUserGroupException,
                   RANoRootPrivilegesException
        {
            super(inInstallUser,
                  inInstallGroup,
                  inOctet,
                  inDefaultParentUser,
                  inDefaultParentGroup);
            mSim = inSim;
        }

        protected String preparePath(String inString)
        {
            // Everything through the first colon is dropped and backslashes become slashes before
            // ownership is changed.
            return memixify(inString);
        }

        protected void performChownChgrp(String inPath,
                                         String inInstallUser,
                                         String inInstallGroup)
            throws ResourceProcessException
        {
            try
            {
                // A null user or group skips that step. Both changes are recursive and run in the
                // simulator's main session.
                if (inInstallUser != null)
                {
                    execNative(mSim, "chown -R " + inInstallUser + " " + inPath);
                }
                if (inInstallGroup != null)
                {
                    execNative(mSim, "chgrp -R " + inInstallGroup + " " + inPath);
                }
            }
            catch (EllebexException ex)
            {
                throw new ResourceProcessException(ex);
            }
        }
    }

    /**
     * @see checkWritePerm
     */

    private static void checkWritePerm(SessionCommand s,
                                       File file)
        throws CommandExecutionErrorException
    {
        checkWritePerm(s, file, null);
    }

    /**
     * Check if we have write permissions for the user defined by the
     * specified session on the file (or on the file's parent
     * directory if the file doesn't exist).
     *
     * @param s The memix session with the permissions to use.
     *
     * @param file The File object representing the file to check
     * the permission on.
     *
     * @param archiveSuffix Archive suffixes that have been mapped.  If
     * this is a generalized path, then the file is also considered to be
     * writable if the archive is readable and writable.
     *
     * @throws CommandExecutionErrorException if the file is not writable,
     * the parent directory is not executable or writable, or the file
     * could not be found.
     */
    private static void checkWritePerm(
        SessionCommand s,
        File file,
        String[] archiveSuffix)
        throws CommandExecutionErrorException
    {
        try
        {
            FileNode tmp =
                s.getHost().getFileSystem().getFileNode(s, new FID(file.getPath()));
            if (tmp.canWrite(s) == false)
            {
                CommandExecutionErrorException ex = new CommandExecutionErrorException(
                    new ROXMessage("cmd.ERR_FILE_NOT_WRITABLE",
                                   new String[]{getUserName(s), file.toString()}));
                throw ex;
            }
            return;
        }
        catch(IllegalArgumentException iaeFile)
        {
            // Reaching here means the file itself is missing; the lookup signals that with
            // IllegalArgumentException. A permission error thrown above is not caught and passes
            // straight out. A missing file counts as writable when its parent directory can be
            // entered and written.
            try
            {
                DirectoryNode dirNode =
                    s.getHost().getFileSystem().getDirectoryNode(
                        s, new FID(file.getParent()));
                if (dirNode.canExecute(s) == false)
                {
                    throw new CommandExecutionErrorException(
                        new ROXMessage( "cmd.ERR_PARENT_DIR_NOT_EXECUTABLE",
                                   new String[]{getUserName(s), file.toString()}));
                }
                if (dirNode.canWrite(s) == false)
                {
                    throw new CommandExecutionErrorException(
                        new ROXMessage("cmd.ERR_PARENT_DIR_NOT_WRITABLE",
                                   new String[]{getUserName(s), file.toString()}));
                }
                return;
            }
            catch(IllegalArgumentException iaeParent)
            {
                // Only when the parent is missing too is the path treated as lying inside an
                // archive. The archive itself then has to be both readable and writable.
                if (archiveSuffix != null)
                {
                    String archivePath =
                        getArchivePathFromGeneralizedPath(
                            file.getPath(), archiveSuffix);
                    if (archivePath != null)
                    {
                        File aFile = new File(archivePath);
                        checkReadPerm(s, aFile);
                        checkWritePerm(s, aFile);
                        return;
                    }
                }
                throw new CommandExecutionErrorException(
                    new ROXMessage("cmd.ERR_FILE_NOT_FOUND",
                        new String[]{file.toString()}));
            }
        }
    }

    /**
     * @see checkReadPerm
     */

    private static void checkReadPerm(SessionCommand s,
                                      File file)
        throws CommandExecutionErrorException
    {
        checkReadPerm(s, file, null);
    }

    /**
     * @see checkNodeReadPerm
     *
     * @param archiveSuffix If the file path is a generalized path, then
     * this should be the array of archive suffixes that will be part
     * of the generalized path if the archive is involved.
     *
     */

    private static void checkReadPerm(
        SessionCommand s,
        File file,
        String[] archiveSuffix)
        throws CommandExecutionErrorException
    {
        try
        {
            FileNode tmp =
                s.getHost().getFileSystem().getFileNode(s, new FID(file.getPath()));
            if (tmp.canRead(s) == false)
            {
                throw new CommandExecutionErrorException(
                    new ROXMessage("cmd.ERR_FILE_NOT_READABLE",
                                   new String[]{getUserName(s),
                                   file.toString()}));
            }
        }
        catch(IllegalArgumentException iae)
        {
            // A missing file may lie inside an archive, and then only the archive's readability is
            // checked.
            if (archiveSuffix != null)
            {
                String archivePath =
                    getArchivePathFromGeneralizedPath(
                        file.getPath(), archiveSuffix);
                if (archivePath != null)
                {
                    checkReadPerm(s, new File(archivePath));
                    return;
                }
            }
            throw new CommandExecutionErrorException(
                new ROXMessage("cmd.ERR_FILE_NOT_FOUND",
                    new String[]{file.toString()}));
        }
    }

    /**
     * Check if we can execute in the passed in directory.
     *
     * @param c SessionCommand containing the user to test against
     *
     * @param dir The File object representing the directory to check
     * the permission on
     *
     * @throws CommandExecutionErrorException if the directory is not
     * executable by the user
     *
     */

    private static void checkDirectoryExecutePerm(SessionCommand c,
                                                  File dir)
        throws CommandExecutionErrorException
    {
        try
        {
            DirectoryNode tmp
                = c.getHost().getFileSystem().getDirectoryNode(
                      c, new FID(dir.getPath()));

            if (! tmp.canExecute(c))
            {
                throw new CommandExecutionErrorException(
                    new ROXMessage("cmd.MSG_DIR_NOT_EXECUTABLE",
                                   getUserName(c),
                                   dir.toString()));
            }
        }
        catch (IllegalArgumentException iae)
        {
            // A missing directory is reported as not found, with the lookup error kept as the
            // cause.
            throw new CommandExecutionErrorException(
                      new ROXMessage("cmd.MSG_DIR_NOT_FOUND",
                             new String[]{dir.toString()}), iae);
        }
    }

    /**
     * Resolve location of the archive.
     *
     * @param path Path that could contain an archive path to resolve.  For
     * example, "<some-path>/my.jar/<another-path>"
     *
     * @param archiveSuffix The set of archive suffixes to use in resolving
     * the path.
     *
     * @return The path resolved to the first archive it finds matching an
     * archive suffix.  Null if the path is not part of an archive.
     */
    private static String getArchivePathFromGeneralizedPath(
        String path, String[] archiveSuffix)
    {
        String archivePath = null;
        int idx = 0;
        for(int i=0; i<archiveSuffix.length; i++)
        {
            // The suffix must be followed by a separator, so it only matches an archive used as a
            // directory in the path. Suffixes are tried in array order, and the first one found
            // anywhere in the path wins. For example, "/opt/lib/my.jar/a/B.class" with {".jar"}
            // gives "/opt/lib/my.jar". No match, or an empty array, gives null.
            idx = path.indexOf(archiveSuffix[i]+File.separator);
            if(idx >= 0)
            {
                archivePath = path.substring(0, idx) + archiveSuffix[i];
                break;
            }
        }
        return archivePath;
    }

    /**
     * @see checkReadPerm
     */

    private static void checkNodeReadPerm(SessionCommand s,
                                          File file)
        throws CommandExecutionErrorException
    {
        try
        {
            // Unlike checkReadPerm, this looks up any kind of node and has no archive fallback.
            Node tmp =
                s.getHost().getFileSystem().getNode(
                    s, new FID(file.getPath()), true);

            if (tmp.canRead(s) == false)
            {
                throw new CommandExecutionErrorException(
                    new ROXMessage("cmd.ERR_FILE_NOT_READABLE",
                                   new String[]{getUserName(s),
                                   file.toString()}));
            }
        }
        catch (IllegalArgumentException iae)
        {
            throw new CommandExecutionErrorException(
                new ROXMessage("cmd.ERR_FILE_NOT_FOUND",
                    new String[]{file.toString()}));
        }
    }

    /**
     * Check if the command can be executed. The following rule
     * applies to finding the executable.
     *  o If command is an absolute path use it as-is else .....
     *  o Search the PATH for a file that matches the command name.
     *    If found stop and check that it is executable, else keep
     *    searching. If not found at end of search then throw a
     *    cmdNotFound message.
     *
     * @param s The memix session with the permissions to use.
     *
     * @param cmdToExec the name of the executable.
     * @throws CommandExecutionErrorException if the command is not found
     * or not executable by the user
     *
     */
    private static void checkCmdExecutable(SessionCommand s, String cmdToExec)
        throws CommandExecutionErrorException
    {
        File cmd = new File(cmdToExec);
        FileNode tmp = null;

        // An absolute command is checked directly, and PATH is not consulted.
        if (cmd.isAbsolute() == true)
        {
            try
            {
                tmp = s.getHost().getFileSystem().getFileNode(
                    s, new FID(cmdToExec));

                if (tmp.canExecute(s) == false)
                {
                    throw new CommandExecutionErrorException(
                    new ROXMessage("cmd.MSG_CMD_NOT_EXECUTABLE",
                                   getUserName(s),
                                   cmdToExec));
                }
            }
            catch (IllegalArgumentException iae)
            {
                throw new CommandExecutionErrorException(
                    new ROXMessage("cmd.MSG_CMD_NOT_FOUND", cmdToExec));
            }
        }
        else
        {
            // PATH comes from the agent process environment, not from the simulated user. When it
            // is unset or blank, no check is made at all.
            String   path = Environ.getValue("PATH");
            if (path != null && path.trim().length() > 0)
            {
                String[] pathComponents
                    = Util.splitString(path, File.pathSeparator);

                // Only the first PATH entry that holds a file with this name is used. If that one
                // is not executable the check fails, even when a later entry would pass.
                for (int i=0; i < pathComponents.length; ++i)
                {
                    try
                    {
                        tmp =
                            s.getHost().getFileSystem().getFileNode(
                                s, (new FID(pathComponents[i])).append(
                                       cmdToExec));
                        break;
                    }
                    catch(IllegalArgumentException iae)
                    {
                        continue;
                    }
                }
                if (tmp != null)
                {
                    if (tmp.canExecute(s) == false)
                    {
                        throw new CommandExecutionErrorException(
                            new ROXMessage("cmd.MSG_CMD_NOT_EXECUTABLE",
                                           getUserName(s),
                                           cmdToExec));
                    }
                }
                else
                {
                    throw new CommandExecutionErrorException(
                        new ROXMessage("cmd.MSG_CMD_NOT_FOUND", cmdToExec));
                }
            }
            // OK if there is no path we will just assume that the cmd is
            // executable
        }
    }

    private static String getUserName(SessionCommand s)
    {
        String uname = "";

        // Any failure to resolve the user yields an empty name, so building an error message never
        // fails for want of a user name.
        try
        {
            uname = s.getHost().getUsers().getEntry(s.getUserID()).getName();
        }
        catch (Exception noname ) { /* ignore */ }

        return uname;
    }

    public void keepSimulators()
        throws RPCException
    {
        // Nothing resets this flag.
        mKeep = true;
    }

    public ItemID getLastHandle()
    {
        return mLastID;
    }
}

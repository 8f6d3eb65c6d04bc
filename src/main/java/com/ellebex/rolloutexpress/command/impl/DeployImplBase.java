package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.InvalidUserGroupException;
import com.ellebex.rolloutexpress.command.exceptions.NativeCommandErrorException;
import com.ellebex.rolloutexpress.command.exceptions.RANoRootPrivilegesException;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.resource.AbsoluteFileSpec;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.PosixNodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;

import java.io.File;

/**
 * This class is a base class for implementations of the Deploy command,
 * containing logic that is shared among platforms.
 */
public abstract class DeployImplBase extends CommandImpl
{
    /**
     * The ResourceManager to use for acquiring resources.
     */
    protected ResourceSubsystem mRsrcMgr;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    public
    DeployImplBase(Application inApp)
        throws UnsupportedSubsystemException
    {
        super(inApp);
        // The resource subsystem is fetched once here. The CommandImpl constructor throws nothing,
        // so an UnsupportedSubsystemException can only come from this lookup, and it aborts
        // construction.
        mRsrcMgr       = inApp.getResourceSubsystem();
    }


    //-----------------------------------------------------------------------
    // Abstract Methods
    //-----------------------------------------------------------------------

    /**
     * Externalizes the resource to the given destination.
     *
     * This allows platform-specific child classes to intercept the data before
     * externalization.
     */
    protected abstract void externalize(ResourceID inRsrcID,
                                        PushID pushID,
                                        DeployMode inDeployMode,
                                        AbsoluteFileSpec inDestSpec,
                                        NodePerms inNodePerms,
                                        DeploySimulator inSim)
        throws ResourceException, RPCException;

    /**
     * This method is responsible for returning a ResourcePermissionSetter for a
     * resource being installed in this OS.
     *
     * @param inInstallUser    The user name as it was given in the install
     * string.
     * @param inInstallGroup   The group name as it was given in the isntall
     * string.
     * @param inInstallPerms   The permission integer as it was given in the
     * install string.
     * @throws InvalidUserGroupException if the given user or group name
     * cannot be found in the system's ID tables.
     * @throws RANoRootPrivilegesException if the Agent lacks root privileges
     */
    protected abstract ResourcePermissionSetter getResourcePermissionSetter(ResourceEventData inRED,
                                          DeploySimulator inSim,
                                          String inInstallUser,
                                          String inInstallGroup,
                                          int inInstallPerms)
        throws InvalidUserGroupException, RANoRootPrivilegesException, NativeCommandErrorException;

    /**
     * Installs one resource at its install path, converted to local separators. A path with no
     * parent directory is rejected before any install work starts. A ResourceException is logged
     * and rethrown as CommandExecutionErrorException with the key "cmd.ERR_INSTALL_RSRC".
     */
    protected final void
        installOneResource(ResourceEventData          inRED,
                           DeploySimulator inSim,
                           ResourceDefinition         inRsrcDefn,
                           InstalledResource          inResource,
                           PushID pushID)
        throws CommandExecutionErrorException, RPCException
    {

        // we only care about the net-relative path here...
        // we'll expand it by the app paths locally...

        String     destPath =
            FileSpec.convertPathSeparatorToLocal(inResource.getInstallPath());

        // we need the destination file object to determine the parent
        // directory
        File      theFile = new File(destPath);

        // determine the parent.  if null, then go no further
        String    parentPath = theFile.getParent();

        // A bare name such as "app.jar" has no parent in java.io.File. Such a path is refused
        // before anything is written, with the install name and the path as message arguments.
        if(parentPath == null)
        {
            throw
                new CommandExecutionErrorException(
                    "cmd.ERR_INSTALL_PARENT_PATH_NULL",
                    new Object[] {
                        inRsrcDefn.getInstallName(),
                        destPath
                    });
        }

        try
        {
            performInstallToDisk(inRED,
                                 inRsrcDefn,
                                 inResource,
                                 pushID,
                                 destPath, inSim);
        }
        catch(ResourceException e)
        {
            // The full exception is logged here because the rethrown exception keeps only the key
            // and the cause.
            if(Logger.isErrorEnabled(this))
            {
                Logger.error("Error: ", e, this);
            }

            // A CommandExecutionErrorException raised while building the permission setter is not
            // caught here and propagates unchanged.
            throw new CommandExecutionErrorException("cmd.ERR_INSTALL_RSRC", e);
        }
    }

    /**
     * Resolves an array of path pair arrays (dir, file) into
     * localized string paths.
     *
     * @param   inPathPairs     Array of arrays in which the outer
     *                          array elements consist of file specs
     *                          that are tuples consisting of
     *                          the path and the file name
     *
     * @return  Array where each element represents a localized
     *          path to the corresponding pair.
     */
    public static final String[]
        resolvePathPairs(String[][] inPathPairs)
    {
        // A null outer array throws NullPointerException, and an empty one yields an empty result.
        String[]        generated = new String[inPathPairs.length];

        // Each inner array must hold at least two elements, and only the first two are read. For
        // example, {"/opt/app", "bin"} gives "/opt/app/bin" on POSIX. A null directory makes File
        // use the file name alone.
        for(int i = 0; i < generated.length; i++)
        {
            // the java.io.File constructor takes the parent path
            // and the child path in separate arguments.
            generated[i] =
                new File(inPathPairs[i][0],
                         inPathPairs[i][1]).getPath();
        }

        return generated;
    }

    /**
     * Installs the resource onto the disk.
     */
    private void
        performInstallToDisk(ResourceEventData  inRED,
                             ResourceDefinition inRsrcDefn,
                             InstalledResource  inResource,
                             PushID             inPushID,
                             String             inDestPath,
                             DeploySimulator    inSim)
        throws ResourceException, CommandExecutionErrorException
    {
        // PlatformUtil.isPOSIX() picks the installer. On POSIX, building the installer already
        // resolves user, group and permissions and registers the setter with the push, so a bad
        // user or group fails before access() writes any data. The Windows installer applies only
        // default node perms.
        ResourceAccessor installer =
            createResourceInstaller(inRED,
                                    inRsrcDefn,
                                    new AbsoluteFileSpec(inDestPath),
                                    inResource,
                                    inPushID,
                                    inSim);

        installer.access();
    }

    /**
     * Returns the ResourceAccessor to do the work of installing a given
     * resource.
     *
     * This method exists so that we can use platform-specific child classes of
     * the ResourceAccessor class.
     *
     * @throws CommandExecutionErrorException if the permission setter for a
     * POSIX-style installer cannot be created.
     */
    private ResourceAccessor
        createResourceInstaller(ResourceEventData  inRED,
                                ResourceDefinition inRsrcDefn,
                                AbsoluteFileSpec   inDestSpec,
                                InstalledResource  inResource,
                                PushID             inPushID,
                                DeploySimulator     inSim)
        throws ResourceException, CommandExecutionErrorException
    {
        // check for POSIX-compatible system
        return
            PlatformUtil.isPOSIX() ?
                (ResourceAccessor)new PosixResourceInstaller(inRED,
                                                             inRsrcDefn,
                                                             inDestSpec,
                                                             inResource,
                                                             inPushID,
                                                             inSim) :
                (ResourceAccessor)new WindowsResourceInstaller(inRsrcDefn,
                                                               inDestSpec,
                                                               inResource,
                                                               inPushID,
                                                               inSim) ;
    }

    /**
     * An implementation of the internal mechanics of installing a resource.
     */
    private class PosixResourceInstaller extends ResourceAccessor
    {
        /**
         * Resolved once in the constructor. The same setter is registered with the push and read
         * by innerAccess, so the perms written match the registered process.
         */
        private ResourcePermissionSetter mSetter;
        private ResourceDefinition       mRsrcDefn;
        private AbsoluteFileSpec         mDestSpec;
        private InstalledResource        mResource;
        private PushID                   mPushID;
        private DeploySimulator           mSim;

        PosixResourceInstaller(ResourceEventData  inRED,
                               ResourceDefinition inRsrcDefn,
                               AbsoluteFileSpec   inDestSpec,
                               InstalledResource  inResource,
                               PushID             inPushID,
                               DeploySimulator    inSim)
            throws ResourceException, CommandExecutionErrorException
        {
            // mRsrcMgr is the enclosing DeployImplBase's field, already set by its constructor
            // before any installer can exist.
            super(mRsrcMgr);

            mRsrcDefn = inRsrcDefn;
            mDestSpec = inDestSpec;
            mResource = inResource;
            mPushID   = inPushID;
            mSim      = inSim;
            // User and group are passed as given in the resource definition, and permissions as
            // the int from getInstallPermissionsAsOctalInt. The subclass validates them.
            // Registration with the push, keyed by this resource's ID, happens only after this
            // call returns, so a rejected user or group never leaves a process attached to the
            // push.
            mSetter   =
                getResourcePermissionSetter(inRED,
                                            inSim,
                                            inRsrcDefn.getInstallUser(),
                                            inRsrcDefn.getInstallGroup(),
                                            inRsrcDefn.getInstallPermissionsAsOctalInt());

            // register the setter process with the resource
            // push.
            mRsrcMgr.getRsrcPush(inPushID).addProcess(mSetter,
                                                      inResource
                                                          .getResourceID());

        }

        /**
         * The cast assumes createDefaultNodePerms returns a PosixNodePerms, which this installer
         * relies on since it is built only when isPOSIX() is true. Owner, group and mode all come
         * from the setter and are then externalized. Always returns null.
         */
        public Object
        innerAccess()
            throws ResourceException
        {
            // create the node perms object to store
            // info about this resource
            PosixNodePerms            thePerms =
                (PosixNodePerms)mRsrcMgr.createDefaultNodePerms();
            ResourceID resourceID  = mResource.getResourceID();

            // Each debug message is guarded so the string is only built when debug logging is on.
            if(Logger.isDebugEnabled(this))
            {
                Logger.debug("Changing owner of " + resourceID +
                             " to " + mSetter.getInstallUser(), this);

            }

            thePerms.setOwnerName(mSetter.getInstallUser());

            if(Logger.isDebugEnabled(this))
            {
                Logger.debug("Changing group of " + resourceID +
                             " to " + mSetter.getInstallGroup(), this);
            }

            thePerms.setGroupName(mSetter.getInstallGroup());

            if(Logger.isDebugEnabled(this))
            {
                Logger.debug("Changing permissions of " + resourceID +
                             " to " + mSetter.getInstallPermissions(), this);

            }

            // The permission bits come from the setter, not from the definition directly, so they
            // match what the setter resolved.
            thePerms.setPermBits(mSetter.getInstallPermissions());

            try
            {
                externalize(mResource.getResourceID(),
                            mPushID,
                            mRsrcDefn.getDeployMode(),
                            mDestSpec,
                            thePerms, mSim);
            }
            catch(RPCException e)
            {
                // RPC failures are wrapped so that innerAccess throws only ResourceException.
                throw new ResourceException(e);
            }

            return null;
        }
    }

    /**
     * An implementation of the internal mechanics of installing a resource.
     *
     * THis implementation lacks support for a few details of the install
     * operation.
     */
    private class WindowsResourceInstaller extends ResourceAccessor
    {
        private ResourceDefinition mRsrcDefn;
        private AbsoluteFileSpec   mDestSpec;
        private InstalledResource  mResource;
        private PushID             mPushID;
        private DeploySimulator     mSim;

        WindowsResourceInstaller(ResourceDefinition inRsrcDefn,
                                 AbsoluteFileSpec   inDestSpec,
                                 InstalledResource  inResource,
                                 PushID             pushID,
                                 DeploySimulator    inSim)
        {
            // No permission setter is built or registered here. The definition's install user,
            // group and permissions are not applied, and externalize receives default node perms.
            super(mRsrcMgr);

            mRsrcDefn = inRsrcDefn;
            mDestSpec = inDestSpec;
            mResource = inResource;
            mPushID   = pushID;
            mSim      = inSim;
        }

        public Object
        innerAccess()
            throws ResourceException
        {
            // create the node perms object to store
            // info about this resource
            NodePerms thePerms = mRsrcMgr.createDefaultNodePerms();

            try
            {
                externalize(mResource.getResourceID(),
                            mPushID,
                            mRsrcDefn.getDeployMode(),
                            mDestSpec,
                            thePerms, mSim);
            }
            catch(RPCException e)
            {
                // RPC failures are wrapped as on POSIX so that innerAccess throws only
                // ResourceException.
                throw new ResourceException(e);
            }

            return null;
        }
    }

    /**
     * A simple interface to provide type-safety to a simple state-passing
     * operation.
     */
    static protected interface DeploySimulator{}
}

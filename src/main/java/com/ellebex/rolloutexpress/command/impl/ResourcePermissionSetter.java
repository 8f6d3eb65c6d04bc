package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.command.CommandMessages;
import com.ellebex.rolloutexpress.command.exceptions.InvalidUserGroupException;
import com.ellebex.rolloutexpress.command.exceptions.RANoRootPrivilegesException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceProcess;
import com.ellebex.rolloutexpress.resource.exception.ResourceProcessException;
import com.ellebex.util.Security;
import com.ellebex.util.file.RecursiveChown;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.File;

/**
 * Helper class that assists with chowning a given file/directory.
 */
public class ResourcePermissionSetter
    extends ResourceProcess
    implements CommandMessages

{
  
    //////////////
    //  fields  //
    //////////////

    private String            mInstallUser = null;
    private String            mInstallGroup = null;
    private String            mParentDirUser = null;
    private String            mParentDirGroup = null;
    private int               mInstallPermissions = 0;

    ////////////////////
    //  constructors  //
    ////////////////////
    
    /**
     * Creates a new ResourcePermissionSetter instance.
     */
    public ResourcePermissionSetter( String inInstallUser,
                                     String inInstallGroup,
                                     int inInstallPermissions,
                                     String inDefaultParentUser,
                                     String inDefaultParentGroup )
        throws InvalidUserGroupException,
               RANoRootPrivilegesException
    {
        // Install user and group are stored as given and not verified here, unlike the parent
        // directory user and group.
        mInstallUser = inInstallUser;
        mInstallGroup = inInstallGroup;
        setInstallPermissions( inInstallPermissions );
        // Parent user and group are verified at construction, so an invalid name or missing
        // privilege fails the constructor. A null result means no change is needed.
        mParentDirUser = verifyUserValid( inDefaultParentUser );
        mParentDirGroup = verifyGroupValid( inDefaultParentGroup );
    }

    /**
     * Placeholder for subclasses to override when they have to
     * modify the path passed to a native subsystem method.
     */
    protected String preparePath(String inString)
    {
        // Returns the path unchanged; subclasses override this where a native method needs another
        // path form.
        return inString;
    }
    
    /**
     * Verify that given user is valid on this platform.
     *
     * @param ioInstallUser the user to check
     *
     * @return the user, or null if it is empty or the same as the
     * process owner.
     *
     * @throws InvalidUserGroupException if user is invalid
     *
     * @throws RANoRootPrivilegesException if current process is
     * running as a user other than the one we specify, and that user
     * is not root.
     */
    protected String verifyUserValid( String ioInstallUser )
        throws InvalidUserGroupException,
               RANoRootPrivilegesException
    {
        if (!StringUtil.isEmpty(ioInstallUser))
        {
            // Validity is checked first, so an unknown user is always rejected, even when the
            // process is root.
            if (!Security.isUserValid(ioInstallUser))
            {
                throw new InvalidUserGroupException(
                    new ROXMessage("cmd.ERR_USER_INVALID",
                                   new Object[] { ioInstallUser }) );
            }
            
            // A user equal to the process owner needs no chown, so it is reported as null.
            if (Security.isProcessOwnerSameAsUser(ioInstallUser))
            {
                // in this case nothing to do. 
                ioInstallUser = null;
            }
            else if (!Security.isRootOrHasSetuidPrivileges())
            {
                // in this case we are running as a user other than the one
                // we want to become, and we are not running as root.
                throw new RANoRootPrivilegesException();
            }            
        }
        else
        {
            ioInstallUser = null;
        }

        // The result is non-null only for a valid user other than the process owner, with root or
        // setuid privileges present.
        return ioInstallUser;
    }


    /**
     * Verify that given group is valid on this platform.
     *
     * @param ioInstallGroup the group to check
     *
     * @return the group, or null if it is empty or the same as the
     * process group.
     */
    protected String verifyGroupValid(String ioInstallGroup)
        throws InvalidUserGroupException,
               RANoRootPrivilegesException
    {
        if (!StringUtil.isEmpty(ioInstallGroup))
        {
            // An unknown group is rejected before any ownership comparison.
            if (!Security.isGroupValid(ioInstallGroup))
            {
                throw new InvalidUserGroupException(
                    new ROXMessage("cmd.ERR_GROUP_INVALID",
                                   new Object[] { ioInstallGroup }) );
            }
            
            // A group equal to the process group needs no change, so it is reported as null.
            if (Security.isProcessGroupSameAsGroup(ioInstallGroup))
            {
                // in this case nothing to do. 
                ioInstallGroup = null;
            }
            else if (!Security.isRootOrHasSetuidPrivileges())
            {
                // in this case the process group differs from the one
                // we want, and we are not running as root.
                throw new RANoRootPrivilegesException();
            }            
        }
        else
        {
            ioInstallGroup = null;
        }

        // The result is non-null only for a valid group other than the process group, with root or
        // setuid privileges present.
        return ioInstallGroup;
    }


    /**
     * Setter for mInstallPermisions
     *
     * @param inInstallPermissions Value in octal.
     *
     */
    protected void setInstallPermissions( int inInstallPermissions)
    {
        mInstallPermissions = inInstallPermissions;
    }


    /**
     * Getter for mInstallUser. This method returns a null
     * if mInstallUser is null or length 0. (null or "" is ignored).
     *
     * @return the installation user.
     */
    protected String getInstallUser()
    {
        // An empty user name is treated the same as null.
        return ((null != mInstallUser) &&
                (0 != mInstallUser.length())) ?
            mInstallUser : null;
    }

    /**
     * Getter for mInstallGroup. This method returns a null
     * if mInstallGroup is null or of length 0. (null or "" is ignored)
     *
     * @return the installation group.
     */
    protected String getInstallGroup()
    {
        // An empty group name is treated the same as null.
        return ((null != mInstallGroup) &&
                (0 != mInstallGroup.length())) ?
            mInstallGroup : null;
    }

    /**
     * Getter for mInstallPermissions
     *
     * @return the install permissions in octal.
     */
    protected int getInstallPermissions()
    {
        return mInstallPermissions;
    }

    /**
     * Changes the user and group of a created enclosing directory to
     * the default parent user and group, if any are set.
     *
     * @param inResourceID
     *            The id of the ResourceType from which
     *            inResourceDstRoot is derived
     * @param inResourceDstRoot
     *            The file object under which the resource should be
     *            created.
     * @param inEnclosingDir
     *            The enclosing directory that was created along the
     *            path to inResourceDstRoot.
     * 
     * @exception ResourceProcessException if any error occurs.
     */
    public void afterEnclosingDirCreations(
        ResourceID inResourceID,  File inResourceDstRoot,
        File inEnclosingDir)
        throws ResourceProcessException
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Changing perms for parent dir: " +
                         inEnclosingDir.getAbsolutePath(), this);
        }
        
        // now chown parent dirs if needed
        if ((null != mParentDirUser) ||
            (null != mParentDirGroup))
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Changing " + inEnclosingDir.getAbsolutePath() + " user to " + mParentDirUser, this);
            }

            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Changing " + inEnclosingDir.getAbsolutePath() + " group to " + mParentDirGroup, this);
            }

            // Reached only when at least one of the two is set. A null value here was either empty
            // or already the process's own user or group.
            performChownChgrp(preparePath(
                inEnclosingDir.getAbsolutePath()), mParentDirUser,
                              mParentDirGroup);
        }
    }

    /**
     * This is implementation of Os specific method to change the user and group
     * of the specified target.
     *
     *@param inPath            target file to chown / chgrp.
     *
     *@param inInstallUser     User who should own the target file.
     *
     *@param inInstallGroup    Group to which the target file should belong to.       
     *
     *@exception ResourceProcessException if any error while changing user / group.
     *
     */
    protected void performChownChgrp(String inPath, String inInstallUser, String inInstallGroup)
        throws ResourceProcessException
    {
        try
        {
            // The recursive flag is false, so only the enclosing directory itself changes, not its
            // contents.
            RecursiveChown.change( inPath, inInstallUser, inInstallGroup,
                                   false, false, true );
        }
        catch( IllegalArgumentException ex)
        {
            // Only IllegalArgumentException is converted; any other exception from RecursiveChown
            // passes through unchanged.
            throw new ResourceProcessException( "cmd.ERR_CHNG_PERMS_PARENT_DIR",ex,
                                                new String[] 
                                                {
                                                    inPath
                                                } );
        }
    }
}

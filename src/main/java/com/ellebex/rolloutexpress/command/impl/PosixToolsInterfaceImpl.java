package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.exceptions.InvalidUserGroupException;
import com.ellebex.rolloutexpress.command.exceptions.RANoRootPrivilegesException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.Security;
import com.ellebex.util.platform.posix.Passwd;
import com.ellebex.util.string.StringUtil;

/**
 * Impelmentation of the PosixToolsInterface.  This class facilitates
 * performing tasks of interest to the Toolkit on POSIX systems.
 *
 */
public class PosixToolsInterfaceImpl
    extends ToolsInterfaceImpl
{
    ////////////////////
    //  constructors  //
    ////////////////////

    /**
     * Creates a new PosixToolsInterfaceImpl instance.
     *
     * @param inApp the owning application instance.  Not null.  */
    public PosixToolsInterfaceImpl( Application inApp )
    {
        super( inApp );
    }
    
    /**
     * Returns a flag as to whether a Roll-outExpress operation installing as
     * the specified user may choose to use the "-s<user> flag to
     * indicate the "set user id" should be used when performing the
     * installation.  The rules are:
     *
     *   <ul>
     *   <li> If the user is empty, the "-s" flag is not needed.
     *   <li> The current process must be able to create a
     *        {@link Passwd} structure for the passed user.  If it
     *        cannot, then an {@link InvalidUserGroupException} is
     *        thrown.
     *   <li> If the running user is the same as the user to run the
     *        installation as, the "-s" flag is not needed.
     *   <li> Otherwise the current process must be running as root
     *        or have setuid privileges, and the "-s" flag is needed.
     *   </ul>
     *
     * @param inUserToRunAs The potential "set user id" to use, which
     * is the same as the identity to run an ROX installation.
     *
     * @return Whether the "-s" user flag should be specified for any
     * installations performed as this user.
     *
     * @throws RANoRootPrivilegesException if the current process is
     * not running as root, and the passed user is a different user
     * than the current process.  In this case a "-s" flag could
     * potentially be specified, however the current process would not
     * have the privileges to actually use it.
     *
     * @throws InvalidUserGroupException if the passed user id is not
     * valid for the current platform.
     */
    public boolean shouldSpecifyUserToRunAs( String inUserToRunAs )
        throws RANoRootPrivilegesException, InvalidUserGroupException
    {
        boolean        retVal = false;

        // A null or empty user needs no "-s" flag and skips every check below.
        if (!StringUtil.isEmpty(inUserToRunAs))
        {
            // make sure the user is valid.
            Passwd passwd = Security.createPasswd(inUserToRunAs);
            // A null Passwd means the user is unknown on this platform.
            if (passwd == null)
            {
                // user not found.
                throw new InvalidUserGroupException(
                    new ROXMessage("pe.INVALID_USER",
                                   inUserToRunAs));
            }
            
            // This same-user test comes before the privilege test, so a root process installing as
            // root returns false, not true.
            if (Security.isProcessOwnerSameAsUser(inUserToRunAs))
            {
                // in this case nothing to do. 
                retVal = false;
            }
            else if (Security.isRootOrHasSetuidPrivileges())
            {
                // in this case we are running as root which is always allowed
                // to switch users without validating them.
                retVal = true;
            }
            else
            {
                // in this case we are running as a user other than the one
                // we want to become, and we are not running as root.
                throw new RANoRootPrivilegesException();
            }            
        }

        // Returns true only when the user exists, differs from the process owner, and the process
        // is root or has setuid privileges.
        return retVal;
    }

    /**
     * Indicates if given user is a valid name on this OS.
     * Only wrapping the call to
     * {@link Security#isUserValid(String)}.
     *
     * @param inUser a user on the system (required)
     *
     * @return true if a valid user, false otherwise.
     */
    public boolean isUserValid(String inUser)
    {
        // The answer comes entirely from Security.isUserValid.
        return Security.isUserValid(inUser);
    }
}

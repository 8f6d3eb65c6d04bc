package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;

/**
 * WindowsToolsInterfaceImpl provides a Windows specific implementer
 * for the ToolsInterface interface
 */
public class WindowsToolsInterfaceImpl extends ToolsInterfaceImpl
{
    /**
     * Constructor
     *
     * @param inApp the application
     */
    public WindowsToolsInterfaceImpl(Application inApp)
    {
        super(inApp);
    }

    /**
     * Whether a user is required to be specified to run agent commands as
     * a non-agent user.  
     *
     * There is no such concept in Windows, so we
     * always return false.
     *
     * @param   inUserToRunAs the name of a user to run new processes under.
     * @return  always false.
     */
    public boolean shouldSpecifyUserToRunAs(String inUserToRunAs)
    {
      // Returns false for every argument, null included, so no run-as user is ever required on
      // Windows.
      return false;
    }

    /**
     * Given a username, does that user exist on the
     * system the agent is running on.
     *
     * Since we can't be sure of what domains that a user may belong
     * to, we always return false.
     *
     * @param   inUser  The name of the user to check.
     * @return  always false.
     */
    public boolean isUserValid(String inUser)
    {
      // Returns false for every user, so any caller that checks validity treats every user as
      // unknown on Windows.
      return false;
    }
}

package com.ellebex.rolloutexpress.ui;

import com.ellebex.rolloutexpress.net.rpc.ContextException;
import com.ellebex.rolloutexpress.net.rpc.ContextServices;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionID;

/**
 * The context services for UI related interfaces.
 */
public class UIContextServices
extends ContextServices
{
    /**
     * Clears the context if ID is null.
     */
    public void setSessionID(SessionID ID)
    throws ContextException
    {
        if (ID == null)
            clearContext();
        else
            setContext(createContext(ID));
    }

    /**
     * Returns null if no session ID set.
     */
    public SessionID getSessionID()
    throws ContextException
    {
        com.ellebex.rolloutexpress.net.rpc.Context theContext = getContext();
        if (theContext == null)
            return null;
        return theContext.getData();
    }
}

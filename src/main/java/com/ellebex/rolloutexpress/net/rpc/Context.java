package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.systemmodel.userdb.SessionID;

/**
 * <code>Context</code> defines the data that is passed along a chain of
 * remote invocations.
 *
 */
public class Context implements RPCSerializable
{
    private SessionID data;

    private Context()
    {
    }

    Context(SessionID data)
    {
        this.data = data;
    }

    public SessionID getData()
    {
        return data;
    }

    public String toString()
    {
        return "Context:" + data;
    }
}

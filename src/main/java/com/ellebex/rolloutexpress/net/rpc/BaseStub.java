/*
 * Forwards a stub's calls to RPCManager.invokeRemote with the stored remote address. The manager
 * and address are set through package-private setters, which must run before invoke, since a null
 * manager fails with NullPointerException.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;

/**
 * Base class for stubs that forward calls to a remote address.
 */
public abstract class BaseStub
{
    private RPCManager rpcManager;
    private RoxAddress ra = null;

    protected BaseStub()
    {
    }

    protected abstract Class[] getClasses();

    void setRoxAddress(RoxAddress ra)
    {
        this.ra = ra;
    }

    public RoxAddress getRoxAddress()
    {
        return ra;
    }

    void setRPCManager(RPCManager manager)
    {
        this.rpcManager = manager;
    }

    protected Object invoke(String interfaceName,
                            String methodName,
                            Class[] parameterTypes,
                            Object[] parameters)
        throws RPCException
    {
        return rpcManager.invokeRemote(ra, interfaceName,
                                       methodName, parameterTypes, parameters);
    }

    protected abstract String getInterfaceName();

    public String toString()
    {
        // With interface name Foo this gives "Stub:Foo:@" followed by the address, or "null" if
        // none was set.
        return "Stub:" + getInterfaceName() + ":" + "@" + ra;
    }
}

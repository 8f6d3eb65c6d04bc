/*
 * Base class through which a context provider creates, sets, reads and clears thread contexts. It
 * works only after ContextManager.activateServices has bound it to a manager; until then each
 * final helper throws ContextException with RPC_CONTEXT_SERVICE_NOT_REGISTERED.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionID;

/**
 * <code>ContextServices</code> define a set of services for fresh off the truck contexts,
 * as well as validations to be completed on context.
 *
 */
public abstract class ContextServices
{
    private ContextManager ctxManager;

    protected ContextServices()
    {
    }

    protected final Context createContext(SessionID data)
            throws ContextException
    {
        if (ctxManager == null)
        {
            throw new ContextException(NetMessageCode.RPC_CONTEXT_SERVICE_NOT_REGISTERED);
        }

        // Context's constructor is package-private, so subclasses in other packages obtain
        // contexts only through this method.
        return new Context(data);
    }

    /**
     * Accepts every context unless a subclass overrides it.
     */
    protected void validateContext(Context ctx) throws InvalidContext
    {
    }

    protected final void setContext(Context ctx) throws ContextException
    {
        if (ctxManager == null)
        {
            throw new ContextException(NetMessageCode.RPC_CONTEXT_SERVICE_NOT_REGISTERED);
        }

        // The manager validates the context before storing it, so this can throw InvalidContext.
        ctxManager.setContext(ctx);
    }

    protected final void clearContext() throws ContextException
    {
        if (ctxManager == null)
        {
            throw new ContextException(NetMessageCode.RPC_CONTEXT_SERVICE_NOT_REGISTERED);
        }

        ctxManager.clearContext();
    }

    protected final Context getContext() throws ContextException
    {
        if (ctxManager == null)
        {
            throw new ContextException(NetMessageCode.RPC_CONTEXT_SERVICE_NOT_REGISTERED);
        }

        return ctxManager.getContext();
    }

    final void setContextManager(ContextManager ctxMgr)
    {
        this.ctxManager = ctxMgr;
    }
}

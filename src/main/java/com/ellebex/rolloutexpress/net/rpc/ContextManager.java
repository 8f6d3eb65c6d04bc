/*
 * Holds the current invocation Context per thread and guards it with at most one registered
 * ContextValidator. setContext validates before storing, and clearContext resets the slot to null.
 * activateServices binds one ContextServices instance to this manager so it can reach these
 * methods.
 */
package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.util.logger.Logger;

/**
 * <code>ContextManager</code> keeps track of the current context on a thread.
 *
 */
public class ContextManager
{
    /**
     * Because it is inheritable, threads started while a context is set begin with their parent's
     * context.
     */
    private static class ContextWrapper extends InheritableThreadLocal
    {
        public Object initialValue()
        {
            return null;
        }

        public Context getContext()
        {
            return (Context) get();
        }

    }

    /**
     * Static, so every ContextManager instance reads and writes the same per-thread slot, while
     * the validator and services stay per instance.
     */
    private static ContextWrapper contextWrapper = new ContextWrapper();

    private ContextServices registeredServices = null;
    private ContextValidator validator = null;

    ContextManager()
    {
    }

    void setContext(Context ctx) throws InvalidContext
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Set context:" + ctx + ":for:" + Thread.currentThread(), this);
        }

        // Validation runs first, so an InvalidContext leaves the thread's previous context in
        // place.
        validateContext(ctx);
        contextWrapper.set(ctx);
    }

    void clearContext()
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Cleared context for:" + Thread.currentThread(), this);
        }

        contextWrapper.set(null);
    }

    public Context getContext()
    {
        return contextWrapper.getContext();
    }

    /**
     * Registers a context validator locally with the context manager
     */
    public void registerValidator(ContextValidator ctxValidator)
            throws ContextException
    {
        if (validator == null)
        {
            validator = ctxValidator;
        } else
        {
            throw new ContextException(NetMessageCode.RPC_CONTEXT_VALIDATOR_ALREADY_REGISTERED,
                    new String[]
                    {validator.toString(), ctxValidator.toString()});
        }
    }

    public void activateServices(ContextServices ctxServ)
            throws ContextException
    {
        if (registeredServices == null)
        {
            // The services are bound to this manager before being recorded; a second registration
            // throws with both names and keeps the first.
            ctxServ.setContextManager(this);
            registeredServices = ctxServ;
        } else
        {
            throw new ContextException(NetMessageCode.RPC_CONTEXT_SERVICES_ALREADY_REGISTERED,
                    new String[]
                    {registeredServices.toString(), ctxServ.toString()});
        }
    }

    void validateContext(Context ctx) throws InvalidContext
    {
        if (validator != null)
        {
            validator.validate(ctx);
        }
    }
}

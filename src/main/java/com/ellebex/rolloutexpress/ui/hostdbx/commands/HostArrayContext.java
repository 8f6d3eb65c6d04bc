package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;

/**
 * This is the context class that is used as auxilary information about
 * a collection of host instances.
 *
 */
class HostArrayContext
    extends PersistContext
{
    /**
     * Holds the value for this context.
     */
    private Host[] mValue;

    /**
     * Initializes this context
     *
     * @param value the value for this context.
     */
    HostArrayContext(Host[] value)
    {
        // Keeps the array reference as given and makes no copy. Later changes to the caller's
        // array show through getValue(). Null is accepted.
        setValue(value);
    }

    /**
     * The default constructor will never be called as it is private.
     */
    private HostArrayContext() { }

    /**
     * Returns the host instances held by this context.
     *
     * @return the host instances held by this context.
     * @nowarn
     */
    public Host[] getValue()
    {
        // Returns the held array itself, so callers share its contents with this context.
        return mValue;
    }

    /**
     * Sets the host instances held by this context.
     *
     * @param value the host instances held by this context.
     */
    private void setValue(Host[] value)
    {
        mValue = value;
    }
}

/*
 * Common contract for resources that release what they hold when closed.
 */
package com.ellebex.util.iowrappers;

import java.io.IOException;

public interface Closable
{
    public abstract
    void
    close()
        throws IOException;
}

/*
 * Collects Closable resources and closes them together, most recently registered first. Any
 * IOException is logged instead of propagated, so one failing close does not stop the rest.
 */
package com.ellebex.util.iowrappers;

import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class Closer
{
    private LinkedList mClosables = new LinkedList();

    public
    Closer()
    {
    }

    public
    void
    register(Closable closable)
    {
        // Adding at the front makes closeAll run in reverse registration order.
        mClosables.addFirst(closable);
    }

    public
    void
    closeAll()
    {
        for (Iterator i = mClosables.iterator(); i.hasNext();)
        {
            try
            {
                ((Closable)i.next()).close();
            }
            catch(IOException ex)
            {
                if (Logger.isErrorEnabled(this))
                {
                    Logger.error(PackageInfo.createNoClose(), ex, this);
                }
            }
        }
    }
}

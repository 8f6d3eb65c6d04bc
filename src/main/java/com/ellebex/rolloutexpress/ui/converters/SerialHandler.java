package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.ConverterHandler;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides a default delegate handler that stores a list of procedures and traverses
 * them in the order added, executing the first one that can handle the requested
 * conversion.  If no procedure is available, a ((com.ellebex.rolloutexpress.ui.ConverterNotFoundException)) is thrown.
 * This handler is most commonly used as the core to a larger context-specific set
 * of handlers that may apply to a UI context, or any other execution context where
 * a more specific handler can be applied.
 */
public class SerialHandler implements ConverterHandler
{
    /**
     * The list of handlers
     */
    private Vector mHandlers = new Vector();

    /**
     * Adds a handler to the handler list.  It will be added to the end, and run
     * after those added earlier.
     */
    public void addHandler(ConverterHandler c)
    {
        // Order matters: earlier handlers are always asked first.
        mHandlers.addElement(c);
    }

    /**
     * Converts the object into the specified destination, iterating through
     * the elements of the handler list, calling each element's convert()
     * method.  If no element can perform the required conversion, a
     * ConverterNotFoundException is thrown.
     *
     * @param src {@inheritDoc}
     * @param dstClass {@inheritDoc}
     * @return {@inheritDoc}
     * @throws Exception {@inheritDoc}
     */
    public Object convert(Object src, Class dstClass)
        throws Exception
    {
        // Get an enumeration of all of the available handlers, and execute
        // the first one that supports the action.

        Enumeration e = mHandlers.elements();

        while (e.hasMoreElements())
        {
            // Only ConverterNotFoundException moves on to the next handler. Any other exception
            // ends the search and reaches the caller.
            try
            {
                ConverterHandler h = (ConverterHandler) e.nextElement();
                // Whatever the first willing handler returns is final, including null.
                return h.convert(src, dstClass);
            }
            catch (ConverterNotFoundException ex)
            {
                // do nothing, but try the next handler in the list.
                // if none matches, it will throw another exception below.
            }
        }

        // If we got to here, then no handler was found
        PackageInfo.throwConverterNotFound(src == null ? null : src.getClass(), dstClass);
        // Also reached at once when no handlers were added. A null src is named as null in the
        // message.
        return null;
    }
}

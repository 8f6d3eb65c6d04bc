package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.ConverterHandler;

/**
 * Null handler
 */
public class NullHandler implements ConverterHandler
{
    /**
     * The non Null handler
     */
    private ConverterHandler mNonNullHandler;

    /**
     * Creates a null handler
     * 
     * @param nonNullHandler the non null handler
     */
    public NullHandler(ConverterHandler nonNullHandler)
    {
        // The delegate is not checked here. A null delegate only shows up when the first non-null
        // source arrives.
        mNonNullHandler = nonNullHandler;
    }

    /**
     * Determines if the source is null, and if so returns null, otherwise
     * forwards the conversion to the non null handler specified in the constructor.
     * 
     * @param src {@inheritDoc}
     * @param dstClass {@inheritDoc}
     * @return {@inheritDoc}
     * @throws Exception {@inheritDoc}
     */
    public Object convert(Object src, Class dstClass) throws Exception
    {
        // If a null was passed in, just return null
        if (null == src)
        {
            // A null source never reaches the delegate, so the delegate need not handle null.
            return null;
        }
        // Otherwise, forward the call on to the non-null handler
        else
        {
            // dstClass is passed through unchanged.
            return mNonNullHandler.convert(src, dstClass);
        }
    }
}

package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.ConverterHandler;
import com.ellebex.util.reflect.ClassUtil;

/**
 * Handler that only falls back to conversion when the source is not
 * already of the destination class
 */
public class SafeHandler implements ConverterHandler
{
    /**
     * Value used to resemble null in toString
     */
    private final String NULL_STRING = "<null>";

    /**
     * The unsafe handler
     */
    private ConverterHandler mUnsafeHandler;

    /**
     * Creates a safe handler
     *
     * @param unsafeHandler the unsafe handler
     */
    public SafeHandler(ConverterHandler unsafeHandler)
    {
        mUnsafeHandler = unsafeHandler;
    }

    /**
     * Converts the object, should it be necessary.  Null and the null
     * string convert to null.  If the source object is already an
     * instance of the destination class, it is returned unchanged;
     * otherwise the conversion is forwarded to the unsafe handler.
     * Primitive destination classes are treated as their Object
     * classes.
     *
     * @param src {@inheritDoc}
     * @param dstClass {@inheritDoc}
     * @return {@inheritDoc}
     * @throws Exception {@inheritDoc}
     */
    public Object convert(Object src, Class dstClass) throws Exception
    {
        // Straight null => straight null
        // NULL_STRING => straight  null
        if (src == null)
        {
            // Null passes through without reaching the unsafe handler.
            return null;
        }
        else if (NULL_STRING.equals(src))
        {
            // The text "<null>" also converts to null, so a real string with that content can
            // never be passed through.
            return null;
        }

        // If the destination is assignable from the src object,
        // then just return the object, otherwise, forward the
        // call on to the unsafe handler
        dstClass = ClassUtil.getObjectClass(dstClass);
        // The destination is boxed first, so an Integer passes unchanged for int.class.
        if (dstClass.isAssignableFrom(src.getClass()))
        {
            // The same object is returned, not a copy.
            return src;
        }
        else
        {
            // The boxed class is forwarded, not the primitive one.
            return mUnsafeHandler.convert(src, dstClass);
        }
    }
}

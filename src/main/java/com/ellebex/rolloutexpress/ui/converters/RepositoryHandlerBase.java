package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.ConverterHandler;
import com.ellebex.util.reflect.ClassUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Creates an extensible converter handler
 */
public abstract class RepositoryHandlerBase implements ConverterHandler
{
    /**
     * List of converters.
     */
    private Vector mConverters = new Vector();

    /**
     * Searches the repository, in the order the converters were added, for the
     * first converter that matches the source and destination classes.
     * Primitive classes are treated as their object classes.
     *
     * @param srcClass the source class
     * @param dstClass the dest class
     * @return the converter wrapper that matches, or null
     */
    protected ConverterWrapper search(Class srcClass, Class dstClass)
    {
        // convert primitives to object classes for compatibility
        srcClass = ClassUtil.getObjectClass(srcClass);
        // Both sides are boxed, so a lookup for int.class finds converters registered for Integer.
        dstClass = ClassUtil.getObjectClass(dstClass);

        // Find the best converter
        Enumeration e = mConverters.elements();
        // The first match in insertion order wins. Converters must be added from most specific to
        // most general, because an earlier general match hides later ones.
        while (e.hasMoreElements())
        {
            ConverterWrapper w = (ConverterWrapper) e.nextElement();
            if (w.matches(srcClass, dstClass))
            {
                // Found the matching converter, so break out
                return w;
            }
        }
        // No match gives null. convert() turns that into ConverterNotFoundException.
        return null;
    }

    /**
     * Finds the specified converter wrapper
     *
     * @param srcClass the source clss
     * @param dstClass the destination class
     * @return the converter wrapper, or null if none was found
     */
    protected abstract ConverterWrapper find(Class srcClass, Class dstClass);

    /**
     * Adds a converter to the list of converters
     *
     * @param w the converter wrapper to add
     */
    public void addConverter(ConverterWrapper w)
    {
        // No duplicate check is made. A later wrapper for the same classes is reached only if no
        // earlier one matches.
        mConverters.addElement(w);
    }

    /**
     * Adds a converter to the list of converters
     *
     * @param c the converter to add
     */
    public void addConverter(Converter c)
    {
        // Each call wraps c in a new ConverterWrapper.
        addConverter(new ConverterWrapper(c));
    }

    /**
     * Converts the source object to the target class.  The
     * source class is discerned by calling scr.getClass() and
     * the converted object is returned.
     *
     * @param src {@inheritDoc}
     * @param dstClass {@inheritDoc}
     * @return {@inheritDoc}
     * @throws Exception {@inheritDoc}
     */
    public Object convert(Object src, Class dstClass) throws Exception
    {
        // Get the source class
        Class srcClass = src.getClass();

        // Get the converter wrapper
        ConverterWrapper w = find(srcClass, dstClass);

        if (w != null)
        {
            // src must be non-null here, because its class was read to find w.
            return w.apply(src);
        }

        // We have an issue
        else
        {
            // This call always throws, so the return after it is never reached. It is there only
            // because the throw happens inside another method.
            PackageInfo.throwConverterNotFound(srcClass, dstClass);
            return null;
        }
    }
}

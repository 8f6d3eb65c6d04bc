package com.ellebex.util.proxy;

import com.ellebex.util.iowrappers.ReaderWrapper;
import com.ellebex.util.iowrappers.WriterWrapper;
import com.ellebex.util.unicode.UnicodeInputStreamReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * class to create IO wrappers as appropriate
 *
 * <pre>
 *
 * Converts public streams, readers and writers into the private
 * ReaderWrapper and WriterWrapper classes.
 *
 * </pre>
 *
 **/
class StreamConverter extends ProxyConverter
{
    /**
     * One wrapping rule: any instance of mPublicAssignable, subclasses included, becomes an
     * instance of mPrivateClass.
     */
    abstract static class WrapperConverter {
        Class mPublicAssignable, mPrivateClass;
        Constructor mPrivateClassConstructor;

        boolean isConverterForPublic(Class inPublicClass)
        {
            return mPublicAssignable.isAssignableFrom(inPublicClass);
        }

        /**
         * The public side matches by assignability, the private side only by exact class.
         */
        boolean isConverterFor(Class inPublicClass, Class inPrivateClass)
        {
            return isConverterForPublic(inPublicClass) &&
                mPrivateClass.equals(inPrivateClass);
        }

        WrapperConverter(Class inPublicAssignable, Class inPrivateClass)
        {
            mPublicAssignable = inPublicAssignable;
            mPrivateClass     = inPrivateClass;
        }

        abstract Object publicToPrivateInstance(Object inPublicObject);
    }

    /**
     * Searched front to back and the first match wins. InputStream, OutputStream, Reader and
     * Writer are unrelated classes, so no class matches two entries.
     */
    private static final WrapperConverter sWrappers[] =
    {
        new WrapperConverter(InputStream.class, ReaderWrapper.class) {
            Object publicToPrivateInstance(Object inPublicObject) {
                // Bytes are decoded through UnicodeInputStreamReader first, so an input stream
                // always reaches the private side as a ReaderWrapper.
                return new ReaderWrapper(new UnicodeInputStreamReader((InputStream)inPublicObject));
            }
        },
        new WrapperConverter(OutputStream.class, WriterWrapper.class) {
            Object publicToPrivateInstance(Object inPublicObject) {
                // OutputStreamWriter without a charset encodes with the platform default charset.
                return new WriterWrapper(new OutputStreamWriter((OutputStream)inPublicObject));
            }
        },
        new WrapperConverter(Reader.class, ReaderWrapper.class) {
            Object publicToPrivateInstance(Object inPublicObject) {
                return new ReaderWrapper((Reader)inPublicObject);
            }
        },
        new WrapperConverter(Writer.class, WriterWrapper.class) {
            Object publicToPrivateInstance(Object inPublicObject) {
                return new WriterWrapper((Writer)inPublicObject);
            }
        }
    };

    /**
     * Construct a converter for the given proxy manager
     *
     * @param inProxyMgr the proxy manager
     */
    StreamConverter(final ProxyManager inProxyMgr)
    {
        super(inProxyMgr);
    }

    /**
     * initFinish of stream converter, which has to register
     *   all of the class conversions.
     *
     * @see ProxyManager#initFinish
     */
    void initFinish()
    {
        // Only the four base types are registered. findAlternativeForPublic maps a subclass to its
        // base type, e.g. FileInputStream to InputStream.
        for(int i=0; i<sWrappers.length; i++) {
            mProxyMgr.initFinishRegister
            (sWrappers[i].mPublicAssignable,
            sWrappers[i].mPrivateClass,
            this, true);
        }
    }

    /**
     * Determine if this class converts the two classes.
     *
     * @param inPublicClass the public class in question
     * @param inPrivateClass the private class in question
     *
     * @return true if this converter converts between the two.
     */
    boolean isConverterFor(Class inPublicClass, Class inPrivateClass)
    {
        for(int i=0; i<sWrappers.length; i++)
        {
            if(sWrappers[i].isConverterFor(inPublicClass, inPrivateClass)) return true;
        }
        return false;
    }

    /**
     * Convert a private object to a public object
     *
     * @param inPrivateObject the object to convert
     *
     * @return       always null; private wrappers are not converted back
     */
    protected Object privateToPublicInstanceSelf(Object inPrivateObject)
    {
        return null;
    }

    /**
     * find the public class which should be used for the input
     *   public class.
     *
     * @param inPublicClass
     *
     * @return       a different class which should be used for
     *              conversions, or null if this class can't convert it
     */
    Class findAlternativeForPublic(Class inPublicClass)
    {
        for(int i=0; i<sWrappers.length; i++)
        {
            if(sWrappers[i].isConverterForPublic(inPublicClass))
                return sWrappers[i].mPublicAssignable;
        }

        return null;
    }

    /**
     * Convert a public object to a private object
     *
     * @param inPublicObject the object to convert
     *
     * @return       the converted object, or null if no wrapper applies
     */
    protected Object publicToPrivateInstanceSelf(Object inPublicObject)
        throws IllegalAccessException, InvocationTargetException, InstantiationException
    {
        for(int i=0; i<sWrappers.length; i++)
        {
            // Matching uses the runtime class, so a null argument throws NullPointerException
            // here. A null result means no wrapper applies.
            if(sWrappers[i].isConverterForPublic(inPublicObject.getClass()))
                return sWrappers[i].publicToPrivateInstance(inPublicObject);
        }

        return null;
    }

}

package com.ellebex.util.collections;

import com.ellebex.util.reflect.ClassUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class for dealing with various collection
 * classes in a general manner.
 * 
 * <P>There are certain classes that provide
 * some similar functionality with regards to
 * collections of objects -- the JDK provides
 * two different collection
 * interfaces {@link Collection} and {@link Enumeration},
 * and built-in language support for primitive
 * (and object) arrays.  Lacking shared interfaces,
 * having special methods for determining when there are
 * more elements in a collection versus retrieving the
 * next one, and having no shared method for adding to
 * a collection makes it difficult to build general
 * methods for doing things like searching and comparing
 * two different collections (regardless of type).
 *
 * <P>This class, together with {@link Mapper} and {@link Stuffer},
 * lets user code deal with all three types as if they were a single
 * "enumerable" object type.  Other utilities such as {@link Compare}
 * are built on top of this class.
 *
 * @see Stuffer
 * @see Compare
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * This is a class-based test.
     */
    private static boolean isEnumerationClass(Class classOf) {
        return Enumeration.class.isAssignableFrom(classOf);
    }

    private static boolean isEnumeration(Object object) {
        return (object instanceof Enumeration);
    }

    private static boolean isCollectionClass(Class classOf) {
        return Collection.class.isAssignableFrom(classOf);
    }

    private static boolean isCollection(Object object) {
        return (object instanceof Collection);
    }

    private static boolean isArrayClass(Class classOf) {
        return (classOf.isArray());
    }

    /**
     * object must not be null, since getClass on null throws NullPointerException.
     */
    private static boolean isArray(Object object) {
        return (isArrayClass(object.getClass()));
    }

    /**
     * A Collection class is instantiated empty and size is ignored. An array class such as
     * String[] yields a new String[size]. Any other class is taken as the element type, so
     * String.class with size 3 also gives String[3].
     */
    private static Object getCollection(Class outputClass, int size) {
        if (isCollectionClass(outputClass))
            return (ClassUtil.createObject(outputClass));
        else if (isArrayClass(outputClass))
            return (java.lang.reflect.Array.newInstance(outputClass.getComponentType(), size));
        else
            return (java.lang.reflect.Array.newInstance(outputClass, size));
    }

    /**
     * An Enumeration can be walked only once and getSize consumes it, so callers that need its
     * size copy it into a Vector first.
     */
    private static Vector cacheEnumeration(Enumeration enumeration) {
        Vector cache = new Vector();

        while (enumeration.hasMoreElements())
            cache.addElement(enumeration.nextElement());

        return (cache);
    }

    /**
     * Sentinels for sliceClass: 0 as fromIndex slices from the start, and -1 as toIndex slices to
     * the end.
     */
    public static int FIRST_INDEX = 0;
    public static int LAST_INDEX = -1;

    public static boolean isEnumerableClass(Class classOf) {
        return (isCollectionClass(classOf) || isArrayClass(classOf) || isEnumerationClass(classOf));
    }

    public static boolean isEnumerable(Object object) {
        return (isEnumerableClass(object.getClass()));
    }


    /**
     * An Enumeration is returned as is, not copied, so reading the result advances the caller's
     * enumeration.
     */
    public static Enumeration getEnumeration(Object enumerable) {
        if (isEnumeration(enumerable))
            return ((Enumeration) enumerable);
        else if (isCollection(enumerable))
            return (new IteratorEnumeration(((Collection) enumerable).iterator()));
        else if (isArray(enumerable))
            return (new ArrayEnumeration(enumerable));
        else
            PackageInfo.throwNotEnumerable(enumerable);

        // throwNotEnumerable always throws, so this is never reached; the method still needs a
        // return because the language does not know that call never returns.
        return (null);
    }


    /**
     * Only Collections and arrays can receive elements; an Enumeration is rejected with
     * IllegalArgumentException.
     */
    public static Stuffer getStuffer(Object enumerable) {
        if (isCollection(enumerable))
            return (new CollectionStuffer((Collection) enumerable));
        else if (isArray(enumerable))
            return (new ArrayStuffer(enumerable));
        else
            PackageInfo.throwNotEnumerable(enumerable);

        return (null);
    }


    public static int getSize(Object enumerable) {
        // Counting an Enumeration consumes it, and afterwards it reports no more elements.
        if (isEnumeration(enumerable)) {
            Enumeration enumeration = (Enumeration) enumerable;
            int size = 0;

            while (enumeration.hasMoreElements()) {
                enumeration.nextElement();
                ++size;
            }

            return (size);
        } else if (isCollection(enumerable))
            return (((Collection) enumerable).size());
        else if (isArray(enumerable))
            return (java.lang.reflect.Array.getLength(enumerable));
        else
            PackageInfo.throwNotEnumerable(enumerable);

        return (0);
    }


    /**
     * Only arrays have a known element type. A Collection gives null and an Enumeration is
     * rejected.
     */
    public static Class getElementType(Object enumerable) {
        if (isArray(enumerable))
            return (enumerable.getClass().getComponentType());
        else if (isCollection(enumerable))
            return (null); // element type of a collection is not known
        else
            PackageInfo.throwNotEnumerable(enumerable);

        return (null);
    }


    public static void map(Object inputEnumerable, Object outputEnumerable,
            Mapper mapper) throws Exception {
        // The output's element type, or null for a Collection, reaches the mapper before any
        // element is mapped.
        mapper.setMappedClass(getElementType(outputEnumerable));

        // An array output is filled from index 0, so it must hold at least as many elements as the
        // input or Array.set throws.
        Stuffer stuffer = getStuffer(outputEnumerable);
        Enumeration enumeration = getEnumeration(inputEnumerable);

        while (enumeration.hasMoreElements()) {
            Object ret = mapper.map(enumeration.nextElement());

            stuffer.append(ret);
        }
    }

    public static void map(Object inputEnumerable, Object outputEnumerable) {
        Stuffer stuffer = getStuffer(outputEnumerable);
        Enumeration enumeration = getEnumeration(inputEnumerable);

        while (enumeration.hasMoreElements())
            stuffer.append(enumeration.nextElement());
    }

    /**
     * Map the collection into a new collection object of 
     * the given class type (or, if the class is neither a
     * collection nor an array class, an array with elements
     * of that class).
     */
    public static Object mapClass(Object inputEnumerable,
                                      Class outputClass, 
				      Mapper mapper) 
		    throws Exception
    {
        // The enumeration is cached so that sizing the output does not exhaust the input before it
        // is mapped.
        if (isEnumeration(inputEnumerable))
            inputEnumerable = cacheEnumeration((Enumeration) inputEnumerable);

        Object outputEnumerable = getCollection(outputClass, getSize(inputEnumerable));

        map(inputEnumerable, outputEnumerable, mapper);

        return (outputEnumerable);
    }

    public static Object mapClass(Object inputEnumerable,
                                  Class outputClass) {
        if (isEnumeration(inputEnumerable))
            inputEnumerable = cacheEnumeration((Enumeration) inputEnumerable);

        Object outputEnumerable = getCollection(outputClass, getSize(inputEnumerable));

        map(inputEnumerable, outputEnumerable);

        return (outputEnumerable);
    }

    /**
     * Place a slice of the given input enumerable into an output enumerable
     * of the specified class.  The elements from <tt>fromIndex</tt>
     * (inclusive) up to <tt>toIndex</tt> (exclusive) are copied.
     * <tt>CollectionUtil.FIRST_INDEX</tt> can be given as <tt>fromIndex</tt>
     * to slice from the start, and <tt>CollectionUtil.LAST_INDEX</tt> as
     * <tt>toIndex</tt> to slice up to the end.
     *
     * @see #FIRST_INDEX
     * @see #LAST_INDEX
     *
     * @see ClassUtil
     */
    public static Object sliceClass(Object inputEnumerable,
                                    Class outputClass, 
				    int fromIndex, 
				    int toIndex) {
        if (isEnumeration(inputEnumerable))
            inputEnumerable = cacheEnumeration((Enumeration) inputEnumerable);

        int size = getSize(inputEnumerable);

        // fromIndex equal to size is allowed and yields an empty slice.
        if (fromIndex > size || fromIndex < 0)
            PackageInfo.throwOutOfBounds(fromIndex, size);

        // Example: with size 5, fromIndex 1 and LAST_INDEX, toIndex becomes 5 and four elements
        // are copied.
        if (toIndex == LAST_INDEX)
            toIndex = size;
        else if (toIndex > size || toIndex < 0)
            PackageInfo.throwOutOfBounds(toIndex, size);

        int outSize = toIndex - fromIndex;
        // A fromIndex past toIndex yields an empty output instead of a negative array size.
        if (outSize < 0)
            outSize = 0;

        Object outputEnumerable = getCollection(outputClass, outSize);
        Stuffer stuffer = getStuffer(outputEnumerable);

        Enumeration enumeration = getEnumeration(inputEnumerable);

        // Leading elements are skipped one by one, because enumerations have no random access.
        for (int i = 0; i < fromIndex; ++i)
            enumeration.nextElement();

        for (int i = fromIndex; i < toIndex; ++i)
            stuffer.append(enumeration.nextElement());

        return (outputEnumerable);
    }

    public static Object toPrimitiveArray(Object enumerable) {
        return (mapClass(enumerable, ClassUtil.getPrimitiveClass(getElementType(enumerable))));
    }

    public static Object toObjectArray(Object enumerable) {
        return (mapClass(enumerable, ClassUtil.getObjectClass(getElementType(enumerable))));
    }

    /**
     * Example: elements "a", null and 3 with the defaults give 'a',<null>,'3'. A null element is
     * written without qualifiers, and nested enumerables use the default qualifier and separator
     * rather than the ones passed here.
     */
    public static String toString(Object enumerable, String elementQualifier,
            String separator) {
        if (enumerable == null)
            return ("[null]");

        StringBuffer buffer = new StringBuffer();

        Enumeration enumeration = getEnumeration(enumerable);

        while (enumeration.hasMoreElements()) {
            Object el = enumeration.nextElement();

            if (el == null)
                buffer.append("<null>");
            else {
                buffer.append(elementQualifier);
                if (isEnumerable(el))
                    buffer.append(toString(el));
                else
                    buffer.append(el);
                buffer.append(elementQualifier);
            }

            // The separator goes only between elements, never after the last one.
            if (enumeration.hasMoreElements())
                buffer.append(separator);
        }

        return (buffer.toString());
    }

    public static String toString(Object enumerable) {
        return (toString(enumerable, "'", ","));
    }

    /**
     * A null element counts as 1, and nested enumerables hash order-insensitively. With
     * orderSensitive, element k (counted from 1) is weighted by k: element hashes 10 and 20 give
     * 1*10 + 2*20 = 50, against 30 without order. The sums wrap on int overflow.
     */
    public static int hashCode(Object enumerable, boolean orderSensitive) {
        if (enumerable == null)
            return (0);

        int code = 0;
        int i = 0;

        Enumeration enumeration = getEnumeration(enumerable);

        while (enumeration.hasMoreElements()) {
            Object el = enumeration.nextElement();
            int elcode = 1;
                            
            if (el != null) {
                if (isEnumerable(el)) 
                    elcode = hashCode(el, false);
                else
                    elcode = el.hashCode();
            }

            if (orderSensitive) 
                code += (++i * elcode);
            else
                code += elcode;
        }

        return (code);
    }

    public static int hashCode(Object enumerable) {
        return (hashCode(enumerable, true));
    }
}
